/*
 * Sends a password-reset email for the address typed on this screen. A click with a non-empty
 * field calls SdkManager.sendPasswordResetEmail. Success shows a short toast and closes the
 * screen, and failure shows the error text and stays.
 */
package com.welriria.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;

public class ForgotPasswordActivity extends android.support.v7.app.AppCompatActivity
{
    Button resetButton;
    EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace hooks record this screen's lifecycle times under its class name.
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.ForgotPasswordActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_layout);
        setupResetButton();
    }

    private void setupResetButton()
    {
        emailField = (EditText) findViewById(R.id.textEmail);
        resetButton = (Button) findViewById(R.id.resetPasswordBtn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is ignored with no message; spaces-only input is sent as typed.
                if(emailField.getText() != null && !emailField.getText().toString().equals("")) {
                    SdkManager.getInstance().sendPasswordResetEmail(emailField.getText().toString(), new SdkManager.CompletionCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(ForgotPasswordActivity.this, "Password reset email sent.", Toast.LENGTH_SHORT).show();
                            // Closing only on success keeps the typed address available for
                            // another try after a failure.
                            finish();
                        }

                        @Override
                        public void onFailure(String error) {
                            Toast.makeText(ForgotPasswordActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.ForgotPasswordActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.ForgotPasswordActivity");
        super.onStart();
    }
}
