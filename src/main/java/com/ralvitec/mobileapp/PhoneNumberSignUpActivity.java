/*
 * Shows the phone-number sign-up screen and moves the user on to VerifySignUpActivity. onCreate
 * inflates the layout and calls initViews, which finds the two buttons and then calls setListeners
 * to attach their click handlers, so the buttons are always looked up before listeners are set.
 * Each lifecycle callback first reports its timing to Firebase Performance's AppStartTrace under
 * this activity's fully qualified name, and only then calls the superclass.
 */
package com.ralvitec.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.firebase.perf.metrics.AppStartTrace;

public class PhoneNumberSignUpActivity extends AppCompatActivity {

    Button sendCodeButton, skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.PhoneNumberSignUpActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_number_signup_layout);

        initViews();
    }

    private void initViews(){
        sendCodeButton = (Button)findViewById(R.id.sendConfirmCodeBtn);
        skipButton = (Button)findViewById(R.id.skipBtn);

        setListeners();
    }

    /**
     * Both buttons start the same VerifySignUpActivity with no extras, so send and skip lead to
     * the same screen. This activity is not finished, so pressing back returns here.
     */
    private void setListeners(){
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneNumberSignUpActivity.this, VerifySignUpActivity.class);
                startActivity(intent);
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhoneNumberSignUpActivity.this, VerifySignUpActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.PhoneNumberSignUpActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.PhoneNumberSignUpActivity");

        super.onStart();
    }
}
