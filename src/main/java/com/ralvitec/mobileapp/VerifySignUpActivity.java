/*
 * Screen whose single button opens MainTabActivity. onCreate inflates verify_signup_layout before
 * initViews, because the button lookup needs the inflated layout. The create, start and resume
 * hooks also record launch timing with Firebase Performance's AppStartTrace.
 */
package com.ralvitec.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.firebase.perf.metrics.AppStartTrace;

public class VerifySignUpActivity extends AppCompatActivity {

    Button createPlayIdButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.VerifySignUpActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_signup_layout);


        initViews();
    }

    private void initViews() {

        // Setup Views
        createPlayIdButton = (Button)findViewById(R.id.createPlayIDBtn);
        setupCreateButton();
    }

    /**
     * This activity is not finished when the main tab opens, so pressing Back there returns here.
     */
    private void setupCreateButton() {

        createPlayIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent(VerifySignUpActivity.this, MainTabActivity.class);
                startActivity(newActivity);
            }
        });
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.VerifySignUpActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.VerifySignUpActivity");
        super.onStart();
    }
}
