/*
 * Opens a full-screen web page for picking an incentive-program item, building its URL from the
 * device id, the public IP address, the event values passed in the Intent and an access key
 * computed over those values. onCreate reads the extras, prepares the WebView and calls buildUrl,
 * whose IP lookup callback completes the URL and calls loadPage. PlayWebViewClient shows a
 * progress dialog and starts a timeout for each page load, while pageFinished and redirecting tell
 * a redirect apart from the page's real end. TimeoutTask stops the load and shows an error if no
 * page finished in time. The close button, back press and cancelling the progress dialog each
 * report "user cancel" to the page handler before finishing.
 */
package com.welriria.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.network.Constants;
import com.welriria.network.HttpRequest;
import com.welriria.network.WelriRia;
import com.welriria.network.WebViewBridge;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewSelectItemForIncentiveProgramActivity extends Activity {

    private WebView webView;
    private ProgressDialog progressDialog;
    private boolean debugMode = Constants.verboseLog;
    /**
     * Starts as the bare API path; buildUrl replaces it and the IP callback appends the rest.
     */
    private String url = Constants.listGameApi;
    /**
     * False while a load is in progress; set false on each page start and on each in-app
     * navigation.
     */
    private boolean pageFinished = true;
    /**
     * Set when a navigation begins before the current page finished, so the next onPageFinished is
     * taken as the end of a redirect, not of the page.
     */
    private boolean redirecting = false;
    private Timer timer;
    /**
     * Stays 0, and the three strings stay null, when the Intent has no extras; getInt also gives 0
     * for a missing key.
     */
    private int eventType;
    private String masterId;
    private String gameServiceId;
    private String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.WebViewSelectItemForIncentiveProgramActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_new_playid_layout);

        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            eventType = intent.getInt("eventtype");
            masterId = intent.getString("masterID");
            gameServiceId = intent.getString("gameServiceID");
            countryCode = intent.getString("countryCode");
        }

        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelriRia.VoidCallback handler = WelriRia.getInstance().getPageHandler();
                if (handler != null) {
                    handler.onFailure("user cancel");
                }

                finish();
            }
        });

        TextView actionBarTitleTextView = (TextView) findViewById(R.id.action_bar_title_text_view);
        // The title falls back to an empty string when the extra is missing.
        String title = getIntent().getExtras().getString("title", "");
        actionBarTitleTextView.setText(title);

        setupWebView();

        // The page isn't loaded here; buildUrl loads it only after the IP lookup returns.
        buildUrl();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        WebViewBridge webViewBridge = new WebViewBridge(this, webView);
        // Page scripts reach the bridge under the name held in Constants.externalCallAction.
        webView.addJavascriptInterface(webViewBridge, Constants.externalCallAction);
        webView.setWebViewClient(new PlayWebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Scale 1 with overview mode and a wide viewport makes the page start zoomed out to fit
        // the screen width.
        webView.setInitialScale(1);
        webView.setWebChromeClient(new WebChromeClient());

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        // With caching off, every load fetches the page again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
    }

    private void buildUrl() {
        // debugMode true selects baseUrl, otherwise backupBaseUrl, and the API path follows either
        // one.
        url = (debugMode ? Constants.baseUrl : Constants.backupBaseUrl) + Constants.listGameApi;

        String uuid = WelriRia.getInstance().getAndroidId(getApplicationContext());
        url += "?" + Constants.keyUuid + "=" + uuid;

        // This lookup decides whether the page opens at all: without an IP field in the result, or
        // on error, the user gets the load error and no page loads.
        new HttpRequest(false).execute(Constants.ip2LocationUrl, null, new HttpRequest.Callback() {
            @Override
            public void onSuccess(com.google.gson.JsonObject result) {
                if (result.has("IP")) {
                    String ipAddress = result.get("IP").getAsString();
                    url += "&" + Constants.keyUserIpAddress + "=" + ipAddress;

                    url += "&" + Constants.keyEventType + "=" + eventType;
                    url += "&" + Constants.keyGameServiceId + "=" + gameServiceId;
                    // The event master id and country code are sent only when eventType equals
                    // Constants.statusTwo.
                    if (eventType == Constants.statusTwo) {
                        url += "&" + Constants.keyEventMasterId + "=" + masterId;
                        url += "&" + Constants.keyEventCountryCode + "=" + countryCode;
                    }
                    url += "&" + Constants.keyOs + "=" + Constants.osAndroid;

                    // Access key computed from the query parameters
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    // The map repeats the URL's parameters in the order they were appended, and
                    // LinkedHashMap keeps that order for joinValuesWithKey; uuid comes first and
                    // os last.
                    params.put(Constants.keyUuid, uuid);
                    params.put(Constants.keyUserIpAddress, ipAddress);
                    params.put(Constants.keyEventType, String.valueOf(eventType));
                    params.put(Constants.keyGameServiceId, gameServiceId);
                    if (eventType == Constants.statusTwo) {
                        params.put(Constants.keyEventMasterId, masterId);
                        params.put(Constants.keyEventCountryCode, countryCode);
                    }
                    params.put(Constants.keyOs, Constants.osAndroid);

                    String paramString = WelriRia.getInstance().joinValuesWithKey(params);
                    // The access key goes last and is not among the values it is computed from.
                    url += "&" + Constants.keyAccessKey + "=" + WelriRia.getInstance().createAccessKey(paramString);

                    loadPage();
                } else {
                    showLoadError();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                showLoadError();
            }
        });
    }

    private void loadPage() {
        if (url != null) {
            Log.i(Constants.logTag, "URL select item : " + url);
            webView.loadUrl(url);
        } else {
            // With no URL the user gets an alert whose only button finishes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewSelectItemForIncentiveProgramActivity.this);
            builder.setTitle("Invalid action mode");
            builder.setMessage("Please see instruction document");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        WelriRia.VoidCallback handler = WelriRia.getInstance().getPageHandler();
        if (handler != null) {
            handler.onFailure("user cancel");
        }

        finish();
    }

    @Override
    public void finish() {
        // Every exit path, including the cancel handlers, passes through here, so the dialog and
        // any pending timeout are dropped before the activity closes.
        dismissProgress();
        cancelTimeout();

        super.finish();
    }

    private void startTimeout() {
        // Any earlier timer is cancelled first, so at most one timeout is pending.
        cancelTimeout();

        timer = new Timer();
        // The task runs on the Timer's own thread after Constants.requestTimeoutMs milliseconds.
        timer.schedule(new TimeoutTask(), Constants.requestTimeoutMs);
    }

    private void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showLoadError() {
        // No alert is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Failed to load");
        builder.setMessage("Sorry, but we had a problem to loading this screen. Please try again.");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setCancelable(false);
        // OK only closes the alert; the activity stays open.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    private void showProgress(boolean force) {
        // force drops a showing dialog so a new one is built; without it an existing dialog is
        // reused and not shown again.
        if (force) {
            dismissProgress();
        }

        // A dialog is built and shown only when none exists; dismissProgress clears the field so a
        // later page start builds a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Ralvitec");
            progressDialog.setMessage("Loading..");
            progressDialog.setIndeterminate(true);
            // Cancelling the dialog, e.g. with back, counts as the user leaving the page.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    WelriRia.VoidCallback handler = WelriRia.getInstance().getPageHandler();
                    if (handler != null) {
                        handler.onFailure("user cancel");
                    }

                    finish();
                }
            });

            if (!isFinishing()) {
                progressDialog.show();
            }
        }
    }

    private void dismissProgress() {
        // While the activity is finishing, the dialog is left untouched.
        if (isFinishing()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            // Only a showing dialog is dismissed and cleared; one that exists but isn't showing
            // stays referenced, so showProgress won't build another.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPause() {
        // The dialog goes when the screen leaves the foreground; the next page start shows a new
        // one.
        dismissProgress();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        cancelTimeout();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.WebViewSelectItemForIncentiveProgramActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.WebViewSelectItemForIncentiveProgramActivity");
        super.onStart();
    }

    private class PlayWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start, redirects included, shows the dialog if none exists and restarts
            // the timeout.
            showProgress(false);
            startTimeout();

            pageFinished = false;
        }

        @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
        @Override
        public void onPageFinished(WebView view, String url) {
            // Trace: page A starts, a navigation to B arrives before A finishes, so redirecting is
            // true; A's finish leaves pageFinished false and only clears redirecting; B's finish
            // then sets pageFinished, cancels the timer and hides the dialog.
            if (!redirecting) {
                pageFinished = true;
            }

            if (pageFinished && !redirecting) {
                cancelTimeout();
                dismissProgress();
            } else {
                redirecting = false;
            }

            // An object added to a WebView becomes visible to page scripts only from the next page
            // load on.
            view.addJavascriptInterface(WebViewSelectItemForIncentiveProgramActivity.this, "Android");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the incentive program's own pages get the bridge; any other site opens outside.
            if (!Uri.parse(Constants.baseUrl).getHost().equals(Uri.parse(url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // A navigation requested before the current page finished is marked as a redirect.
            if (!pageFinished) {
                redirecting = true;
            }

            pageFinished = false;
            // The URL is loaded here and true is returned, so the WebView doesn't load it a second
            // time.
            view.loadUrl(url);
            return true;
        }

    }

    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            // The timer fires on a background thread, so the check and the UI work are moved to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the page finished before the timeout fired, nothing happens.
                    if (!pageFinished) {
                        if (webView != null) {
                            webView.stopLoading();
                        }

                        // Cancelling here also ends the Timer's thread, and showLoadError keeps
                        // the activity open.
                        cancelTimeout();
                        showLoadError();
                    }
                }
            });
        }

    }

}
