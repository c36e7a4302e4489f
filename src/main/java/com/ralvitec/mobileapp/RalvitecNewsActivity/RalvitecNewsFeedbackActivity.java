/*
 * Collects feedback text and an optional email address and mails them in the background with
 * BackgroundMail. initViews reads the app label, version name and version code into static fields.
 * The send listener appends these, the device name, the Android release and the typed email to the
 * message. For each attempt, a progress dialog is shown and the send button is disabled. Success
 * dismisses the dialog, shows a toast and finishes the activity. A failure or an empty message
 * dismisses it, shows a toast and enables the button again.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.creativityapps.gmailbackgroundlibrary.BackgroundMail;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.R;

public class RalvitecNewsFeedbackActivity extends AppCompatActivity {
    private ImageView backButton;
    private EditText emailText;
    private EditText feedbackText;
    private Button sendButton;
    /**
     * Static and replaced on every click; the success, fail and empty-message paths each dismiss
     * the dialog stored most recently.
     */
    private static ProgressDialog progressDialog;

    private static String versionName;
    private static int versionCode;
    private static String appName;
    /**
     * Build values are read once, when the class is initialized, and are the same for every send.
     */
    private static final String deviceName = android.os.Build.DEVICE;
    private static final String androidVersion = android.os.Build.VERSION.RELEASE;
    private Context context;
    private PackageInfo packageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.RalvitecNewsFeedbackActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playparknews_feedback_layout);
        initViews();
        setListeners();
    }

    private void initViews() {
        context = this;

        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // labelRes is the resource id of the application label, and getString turns it into text.
        appName = context.getString(context.getApplicationInfo().labelRes);
        // These copies of the package fields are only read later, when the message body is built.
        versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;
        emailText = (EditText) findViewById(R.id.emailText);
        feedbackText = (EditText) findViewById(R.id.feedbackText);
        sendButton = (Button) findViewById(R.id.sendFeedbackBtn);
        backButton = (ImageView) findViewById(R.id.back_button);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog and the disabled button are set up before the empty check, so the
                // empty branch below must undo both.
                progressDialog = ProgressDialog.show(RalvitecNewsFeedbackActivity.this, "", getResources().getString(R.string.feedback_loading), true);
                sendButton.setEnabled(false);
                String message = feedbackText.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces or line
                // breaks is sent.
                if (!message.equals("")) {
                    String userEmail = emailText.getText().toString();

                    // For feedback "Hi", the body becomes "Hi", a blank line, then six labelled
                    // lines: Device, Android version, App Name, Version name, Version code and
                    // User Email. The last value is empty when no email was typed.
                    message = message + "\n\nDevice:           " + deviceName
                            + "\nAndroid version:  " + androidVersion
                            + "\nApp Name:         " + appName
                            + "\nVersion name:     " + versionName
                            + "\nVersion code:     " + versionCode
                            + "\nUser Email:       " + userEmail;

                    // mails the feedback through an SMTP account: sender, password, recipients, subject, body
                    BackgroundMail.newBuilder(context)
                            .withUsername("feedback.sender@mail.example")
                            .withPassword("SMTP_PASSWORD_PLACEHOLDER")
                            .withMailto("mobile.team@mail.example,webmaster@mail.example")
                            .withSubject("[RALVITEC] Feedback from mobile app")
                            .withBody(message)
                            .withOnSuccessCallback(new BackgroundMail.OnSuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, getResources().getString(R.string.feedback_send), Toast.LENGTH_LONG).show();
                                    // The screen closes only after a successful send, so on a
                                    // failed send the typed text stays in place.
                                    finish();
                                }
                            })
                            .withOnFailCallback(new BackgroundMail.OnFailCallback() {
                                @Override
                                public void onFail() {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, getResources().getString(R.string.feedback_error), Toast.LENGTH_SHORT).show();
                                    // Enabling the button again lets the user retry with the same
                                    // text.
                                    sendButton.setEnabled(true);
                                }
                            })
                            .withProcessVisibility(true)
                            .send();

                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, getResources().getString(R.string.feedback_warning), Toast.LENGTH_SHORT).show();
                    sendButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.RalvitecNewsFeedbackActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.RalvitecNewsFeedbackActivity");
        super.onStart();
    }
}
