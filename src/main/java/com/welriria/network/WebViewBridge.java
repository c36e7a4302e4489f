package com.welriria.network;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Exposed to the incentive program's page (listGameApi) under Constants.externalCallAction: when
 * the page has handed out the chosen item it calls done(), which answers the page handler and
 * closes the screen.
 */
public class WebViewBridge {

    private final Activity activity;
    private final WebView webView;

    public WebViewBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void done() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WelriRia.VoidCallback handler = WelriRia.getInstance().getPageHandler();
                if (handler != null) {
                    handler.onDone();
                }
                webView.stopLoading();
                activity.finish();
            }
        });
    }
}
