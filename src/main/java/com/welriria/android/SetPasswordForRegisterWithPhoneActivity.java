/*
 * Collects a password for phone registration and returns it to the caller through the activity
 * result. The register button submits the field. An empty field cancels with an empty password,
 * and any other text succeeds with that text.
 */
package com.welriria.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class SetPasswordForRegisterWithPhoneActivity extends AppCompatActivity {

    Button registerButton;
    EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.SetPasswordForRegisterWithPhoneActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_password_for_register_with_phone_layout);

        registerButton = findViewById(R.id.registerBtn);
        passwordEdit = findViewById(R.id.password_edittext);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitPassword();
            }
        });

    }

    /**
     * A null Editable and "" both count as empty; text that is only whitespace is not trimmed and
     * is returned as the password.
     */
    private void submitPassword() {

        if(passwordEdit.getText() == null || passwordEdit.getText().toString().equals("")){

            finishWithPassword(false, "");

        }else{

            finishWithPassword(true, passwordEdit.getText().toString());

        }

    }

    private void finishWithPassword(boolean success, String password) {

        // The launching intent is reused as the result data, so whatever extras it arrived with go
        // back to the caller along with "password".
        Intent intent = getIntent();

        intent.putExtra("password", password);

        if (success) {

            setResult(Activity.RESULT_OK, intent);

        }else{

            setResult(Activity.RESULT_CANCELED, intent);

        }

        finish();

    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.SetPasswordForRegisterWithPhoneActivity");
        super.onResume();
    }
    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.SetPasswordForRegisterWithPhoneActivity");
        super.onStart();
    }
}
