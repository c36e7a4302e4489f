/*
 * Shows the sso_layout screen and does nothing beyond reporting its create, start and resume times
 * to the Firebase Performance app start trace.
 */
package com.welriria.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SSOActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.SSOActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_layout);


    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.SSOActivity");
        super.onResume();
    }
    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.SSOActivity");
        super.onStart();
    }
}
