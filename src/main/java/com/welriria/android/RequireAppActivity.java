/*
 * Asks the user to get a companion app for a game. The download button appends the game code from
 * the launching intent to a link and opens it. When no app can handle the link, it opens a store
 * page instead. Either button closes the screen.
 */
package com.welriria.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RequireAppActivity extends AppCompatActivity {

    Button downloadButton;

    private String gameCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.RequireAppActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.require_app_layout);

        // With no extras, gameCode stays null and the concatenation then appends the text "null"
        // to the link.
        Bundle bundle = getIntent().getExtras(); // capture the Intent
        if (bundle != null){
            gameCode = bundle.getString("gameCode");
        }

        initViews();
    }

    private void initViews(){
        downloadButton = findViewById(R.id.downloadBtn);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when nothing handles the view
                // intent, and only then is the store listing opened.
                try {
                    Intent openCompanionApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/" + gameCode));
                    startActivity(openCompanionApp);
                    RequireAppActivity.this.finish();
                } catch (ActivityNotFoundException e) {
                    Intent openCompanionAppInStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.mobileapp"));
                    startActivity(openCompanionAppInStore);
                    RequireAppActivity.this.finish();
                }

            }
        });

        TextView remindLater = findViewById(R.id.textRemindLater);
        remindLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequireAppActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.RequireAppActivity");
        super.onResume();
    }
    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.RequireAppActivity");
        super.onStart();
    }
}
