/*
 * Shows one web page inside the app. The page comes from the launching intent's "url" extra and
 * the toolbar title from its "title" extra, as SupportActivity supplies them. The WebView is
 * configured before the first load, links open inside the WebView, and the hardware back key steps
 * back through page history before closing the screen. The intent must carry an extras bundle;
 * getExtras() returns null without one and onCreate would throw.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.R;

public class SupportWebView extends AppCompatActivity {
    private WebView webView;
    private TextView titleText;

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.SupportWebView");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_web_view);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        bindViews();
        bindBackButton();
        // Settings and clients must be in place before loadPageUrl, so the very first page load
        // already has JavaScript and the in-view navigation.
        configureWebView();
        loadPageUrl();
        titleText.setText(getIntent().getExtras().getString("title"));        
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.webViewSupport);
        backButton = (ImageView) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.titleActivityTextView);

    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow closes the screen at once, unlike the hardware back key, which
                // first walks the page history.
                SupportWebView.this.finish();
            }
        });
    }

    private void loadPageUrl() {
        webView.loadUrl(getIntent().getExtras().getString("url"));
    }

    private void configureWebView() {
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        // Replaces the WebView's default user agent, so pages see this string instead.
        webViewSettings.setUserAgentString("Mozilla/5.0 Google");
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.canGoBack();
        webView.canGoForward();
        webView.getSettings().setSupportZoom(true);
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        // Handles only key-down back presses: go back one page if there is history, otherwise
        // close; returning true stops the default back handling. Other keys fall through to super.
        if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (pKeyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack() == true) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(pKeyCode, pEvent);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.SupportWebView");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.SupportWebView");
        super.onStart();
    }
}
