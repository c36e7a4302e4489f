/*
 * Opens a password-reset web page in the layout's WebView, and records Firebase Performance
 * app-start times in onCreate, onStart and onResume.
 */
package com.welriria.android;

import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.perf.metrics.AppStartTrace;

public class WebForgotPasswordActivity extends android.support.v7.app.AppCompatActivity
{
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.WebForgotPasswordActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_forgot_password_layout);

        // The page is loaded once, in onCreate, and no WebView settings are changed before
        // loading.
        webView = (WebView) findViewById(R.id.webview);

        // Load the website
        webView.loadUrl("https://secure2.member-portal.example/Member/resetSelect.aspx");
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.WebForgotPasswordActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.WebForgotPasswordActivity");
        super.onStart();
    }

}
