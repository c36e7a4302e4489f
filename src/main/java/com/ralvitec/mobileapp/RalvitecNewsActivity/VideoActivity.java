/*
 * Screen that inflates the video layout and records start-up trace times at create, start and
 * resume. onCreate reads the "url", "title" and "thumbnail" string extras from the launching
 * intent.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.R;

public class VideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.VideoActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);

        // getStringExtra returns null for a missing key rather than throwing, so launching without
        // these extras does not fail here.
        getIntent().getStringExtra("url");
        getIntent().getStringExtra("title");
        getIntent().getStringExtra("thumbnail");
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.VideoActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.VideoActivity");
        super.onStart();
    }
}
