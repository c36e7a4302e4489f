/*
 * Shows an about screen that displays the app name followed by the installed version, with a back
 * button that finishes the activity. onCreate, onStart and onResume each record their time with
 * AppStartTrace under this class name before calling super.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.R;

public class About extends AppCompatActivity {
    private static String buildCode = "1750";
    Context context;
    ImageView backButton;
    TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The timestamp is taken before super.onCreate, so it marks the start of creation.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.About");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.context = this;
        this.backButton = (ImageView) findViewById(R.id.back_button);
        setupBackButton();
        this.versionText = (TextView) findViewById(R.id.txtNextVersion);
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to an empty version when the package lookup fails.
        String versionName = packageInfo != null ? packageInfo.versionName : "";
        String appName = getResources().getString(R.string.app_name);
        // For example, an app name of "News" and version "2.1" give "News ver.2.1".
        appName += " ver." + versionName;
        this.versionText.setText(appName);
    }

    /**
     * backButton must already be found, which onCreate does just before calling this.
     */
    public void setupBackButton() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.About");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.About");
        super.onStart();
    }
}
