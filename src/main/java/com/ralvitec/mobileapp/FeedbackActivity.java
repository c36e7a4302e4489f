/*
 * Shows the static feedback layout and reports its create, start and resume times to Firebase
 * Performance start tracing, with no other behavior.
 */
package com.ralvitec.mobileapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;

public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle hook logs its time before calling super, tagged with this class's full
        // name.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.FeedbackActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.FeedbackActivity");
        super.onResume();

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.FeedbackActivity");
        super.onStart();
    }
}
