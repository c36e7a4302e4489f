/*
 * Activity that only shows touch_id_layout. Its create, start and resume hooks record timing for
 * this activity's name with Firebase Performance's AppStartTrace and then call the superclass.
 */
package com.ralvitec.mobileapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;

public class TouchIDActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.TouchIDActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touch_id_layout);

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.TouchIDActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.TouchIDActivity");
        super.onStart();
    }
}
