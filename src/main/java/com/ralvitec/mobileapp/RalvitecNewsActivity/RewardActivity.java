/*
 * Sets no content view. Each of its three lifecycle methods records its time for the Firebase
 * Performance app start trace before calling the framework method.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;

public class RewardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.RewardActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.RewardActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.RewardActivity");
        super.onStart();
    }
}
