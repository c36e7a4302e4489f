/*
 * Shows the address from the intent's "email" extra and asks the server whether it has been
 * verified, both when Verify is pressed and each time the screen resumes. A 60-second countdown
 * runs on the resend text. Once it ends, tapping the text asks the server to resend the
 * verification mail, and closing the result dialog starts a new countdown. When a check reports
 * the address verified, a dialog appears whose OK returns RESULT_OK to the caller and closes the
 * screen. Both requests use WelriRia's shared client and share one progress dialog, managed by
 * showProgress and dismissProgress.
 */
package com.welriria.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.network.Constants;
import com.welriria.network.HttpRequest;
import com.welriria.network.WelriRia;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

public class VerifyEmailActivity extends android.support.v7.app.AppCompatActivity {

    //Views
    Button verifyButton;
    TextView emailText;
    TextView resendText;

    //vars
    String email = "";
    /**
     * True while the countdown runs and false after it ends; resending is allowed only while it is
     * false.
     */
    private boolean canResend = true;
    PlayPassPreferences userManager;
    private ProgressDialog progressDialog;
    /**
     * Only one timer lives at a time, because startResendTimer cancels the old one before making a
     * new one.
     */
    private CountDownTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time for the Firebase Performance app-start trace before
        // super.onCreate.
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.VerifyEmailActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_email_layout);

        //get Email
        email = getIntent().getStringExtra("email");
        userManager = new PlayPassPreferences(this);
        initViews();
    }

    private void initViews() {

        emailText = (TextView) findViewById(R.id.emailText);
        resendText = (TextView) findViewById(R.id.resendText);
        verifyButton = (Button) findViewById(R.id.verifyBtn);

        emailText.setText(email);

        startResendTimer();
        setListeners();
    }

    //timer resend verify email
    private void startResendTimer() {
        // Blocks resending until this countdown finishes.
        canResend = true;
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        // Runs for 60000 ms and ticks every 1000 ms, so the text counts down from about "0 : 59".
        resendTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                resendText.setText(getString(R.string.verify_email_resend) + " " + formatTime(millisUntilFinished));
            }

            public void onFinish() {
                // From here on, a tap on the text sends the mail again.
                resendText.setText("RESEND VERIFY EMAIL");
                canResend = false;
            }
        }.start();
    }

    //format time from milisec to minute and sec
    private String formatTime(long millis) {
        // Prints whole minutes, then the seconds left over, with no zero padding. For example,
        // 75000 ms gives 1 minute and 75 - 60 = 15 seconds, so "1 : 15"; 5000 ms gives "0 : 5".
        return String.format(Locale.US, "%d : %d",
                TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    private void setListeners() {

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //resend verify mail
                if (!canResend) {
                    // Reached only after the countdown has ended; taps during the countdown do
                    // nothing.
                    resendVerifyEmail();
                }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check verify email
                checkVerifyEmail();
            }
        });

    }

    // Resend verify email
    private void resendVerifyEmail() {
        showProgress("Loading, please wait...");
        Log.d(Constants.logTag, "Call Check Verify Emial");
        try {
            // Uses the main resend URL when Constants.sslEnabled is set and the backup one
            // otherwise, then appends the reactivate path.
            final String url = ((Constants.sslEnabled) ? Constants.resendMailUrl : Constants.backupResendMailUrl) + Constants.reactivateMailApi;
            // The email is the only parameter.
            HashMap<String, String> map = new LinkedHashMap<>();
            map.put(Constants.keyEmail, email);
            List<NameValuePair> params = WelriRia.getInstance().toNameValuePairs(map);

            WelriRia.getInstance().getClient().execute(url, params, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject json) {
                    dismissProgress();
                    // The progress is dismissed first, and nothing more is shown if the screen is
                    // closing.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Log.d(Constants.logTag, "Resend Verifty email with " + json.toString());
                    Log.d(Constants.logTag, "Resend Verifty email from API : " + json.get("Result").getAsString());
                    // A Result of "15000" shows the sent dialog, and any other value shows the
                    // failure dialog. Either dialog restarts the countdown on OK, so the user
                    // waits again before the next resend.
                    if (json.get("Result").getAsString().equals("15000")) {

                        new android.support.v7.app.AlertDialog.Builder(VerifyEmailActivity.this)
                                .setTitle("GameHub")
                                .setMessage(getString(R.string.ralvitec_sent_verify_email_complete))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        //restart timer
                                        startResendTimer();
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    } else {

                        new android.support.v7.app.AlertDialog.Builder(VerifyEmailActivity.this)
                                .setTitle("GameHub")
                                .setMessage("Send Verify email failure . Please try again")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        //restart timer
                                        startResendTimer();
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }

                @Override
                public void onError(String error) {
                    // On a network error only the progress goes away. The countdown is not
                    // restarted, so canResend stays false and the user can tap again at once.
                    super.onError(error);
                    Log.d(Constants.logTag, "Check Verify Email (onFailure) with " + error);
                    dismissProgress();
                }
            });


        } catch (Exception e) {
            // A failure while building or sending the request is logged and the progress is
            // hidden, the same as in onError.
            Log.d(Constants.logTag, "Check Verify Email (onFailure) with " + e.getMessage());
            dismissProgress();
        }
    }

    //Check Verify email
    private void checkVerifyEmail() {
        showProgress("Loading, please wait...");
        Log.d(Constants.logTag, "Call Check Verify Emial");
        try {
            // Makes the same main-or-backup URL choice as the resend, but with the check-email
            // path.
            final String url = ((Constants.sslEnabled) ? Constants.registerUrl : Constants.backupRegisterUrl) + Constants.checkEmailApi;
            HashMap<String, String> map = new LinkedHashMap<>();
            map.put(Constants.keyEmail, email);
            List<NameValuePair> params = WelriRia.getInstance().toNameValuePairs(map);

            WelriRia.getInstance().getClient().execute(url, params, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject json) {
                    dismissProgress();
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    Log.d(Constants.logTag, "Check Verify Email with " + json.toString());
                    Log.d(Constants.logTag, "Check Verify email from API : " + json.get("Result").getAsString());
                    //check to finish Activity
                    if (json.get("Result").getAsString().equals("14001")) {

                        // Only a Result of "14001" gets a response; for any other value the
                        // progress is gone and nothing else is shown.
                        new android.support.v7.app.AlertDialog.Builder(VerifyEmailActivity.this)
                                .setTitle("GameHub")
                                .setMessage(getString(R.string.ralvitec_verify_email_complete))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // RESULT_OK tells the caller the address is verified
                                        // before the screen closes.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    Log.d(Constants.logTag, "Check Verify Email (onFailure) with " + error);
                    dismissProgress();
                }
            });


        } catch (Exception e) {
            Log.d(Constants.logTag, "Check Verify Email (onFailure) with " + e.getMessage());
            dismissProgress();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.VerifyEmailActivity");
        super.onResume();
        // This also runs on the first show after onCreate and again whenever the user comes back,
        // for example from a mail app. A null or empty email skips the check.
        Log.d(Constants.logTag, "onResume - VerifyEmail Activity");

        //Check verify email immidiatlly
        if(email != null && !email.equals(""))
            checkVerifyEmail();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A request still running leaves no dialog behind, and its callback's later
        // dismissProgress finds nothing to close.
        dismissProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish no longer touch the views.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        dismissProgress();
    }

    private void showProgress(String message) {
        // Any dialog still showing is closed first, so at most one is shown.
        dismissProgress();
        if (!isFinishing()) {
            // A kept dialog is reused. dismissProgress clears the field whenever it closes a
            // dialog, so a new one is usually made here.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("");
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Does nothing while the activity is finishing or when no dialog is showing; the field is
        // cleared only after a dismiss.
        if (!isFinishing() && progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.VerifyEmailActivity");
        super.onStart();
    }
}
