/*
 * Screen where the user enters a six-character SMS code for a phone number. It takes a
 * verification id and the number from the launching intent. The code field is a SpacedEditText
 * with a CodeTextWatcher, so the verify button is on only when all six places are filled.
 * Verifying builds a PhoneAuthCredential and signs in with FirebaseAuth; on success it deletes the
 * signed-in user and finishes with RESULT_OK. A countdown of 59 seconds, ticking every 500 ms,
 * holds back the resend link. Resending asks for a new code and stores the new verification id and
 * resend token.
 */
package com.welriria.android.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.welriria.android.R;

import java.util.concurrent.TimeUnit;

public class PhoneVerifyCodeActivity extends AppCompatActivity {

    private TextView resendText;
    /**
     * Null until onCodeSent runs in this activity, so the first resend passes a null token.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private ProgressDialog progressDialog;

    SpacedEditText codeInput;
    TextView phoneNumberText;
    Button verifyButton;
    private FirebaseAuth auth;
    /**
     * Starts with the intent's id and is replaced on every onCodeSent, so verifying uses the
     * latest id.
     */
    String verifyId;
    private TextView tickerText;

    private CustomCountDownTimer countDownTimer;
    /**
     * Updated on each tick; saved in onSaveInstanceState so a recreated screen resumes the
     * countdown.
     */
    private long millisUntilFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.Utils.PhoneVerifyCodeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_verify_code_layout);
        auth = FirebaseAuth.getInstance();

        verifyId = getIntent().getStringExtra("verifyId");
        String phoneNumber = getIntent().getStringExtra("phoneNumber");

        codeInput = (SpacedEditText) findViewById(R.id.verifyCode);
        tickerText = (TextView) findViewById(R.id.ticker);
        resendText = (TextView) findViewById(R.id.resend_code);
        verifyButton = (Button) findViewById(R.id.verifyBtn);
        phoneNumberText = (TextView) findViewById(R.id.phone_number);

        phoneNumberText.setText(phoneNumber);
        setupCodeInput();
        setupVerifyButton();
        // 59000 ms makes the ticker show 59 at once, before the first tick.
        startTimer(59000);
        // Must come after startTimer, because it adjusts the timer object that startTimer creates.
        if (savedInstanceState != null) {
            countDownTimer.setMillisUntilFinished(savedInstanceState.getLong(com.welriria.android.Utils.PhoneVerifyCodeActivity.EXTRA_MILLIS_UNTIL_FINISHED));
        }

        setupResendListener(phoneNumber);
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.Utils.PhoneVerifyCodeActivity");
        super.onResume();

    }

    @Override
    public void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.Utils.PhoneVerifyCodeActivity");
        super.onStart();
        // Focuses the code field and opens the keyboard each time the screen becomes visible.
        codeInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(codeInput, 0);

    }

    private void setupVerifyButton() {
        // Stays disabled until the watcher reports a full code.
        verifyButton.setEnabled(false);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress("Loading, please wait...");
                // Reads the unspaced text, so the credential gets plain characters without the
                // display spaces.
                String code = codeInput.getUnspacedText().toString();
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verifyId, code);
                signIn(credential);
            }
        });
    }

    /**
     * Both outcomes close the progress dialog. A failure shows the error message in a toast. A
     * success deletes the signed-in user, and only after that deletion succeeds does the screen
     * return RESULT_OK. All listeners are scoped to this activity.
     */
    private void signIn(PhoneAuthCredential credential) {
                auth.signInWithCredential(credential)
                        .addOnFailureListener(PhoneVerifyCodeActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                dismissProgress();
                                Log.d("test", e.getMessage());

                                Toast.makeText(PhoneVerifyCodeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        })
                        .addOnSuccessListener(PhoneVerifyCodeActivity.this, new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                //signed in successfully
                                authResult.getUser().delete().addOnSuccessListener(PhoneVerifyCodeActivity.this, new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        dismissProgress();
                                        Intent intent = new Intent();

                                        // The result intent carries no extras; callers learn only
                                        // that verification succeeded.
                                        setResult(RESULT_OK, intent);
                                        finish();


                                    }
                                }).addOnFailureListener(PhoneVerifyCodeActivity.this, new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        dismissProgress();
                                        Log.d("test", e.getMessage());
                                        Toast.makeText(PhoneVerifyCodeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        });
    }

    private void setupCodeInput() {
        // Six mask characters match the watcher's length of 6 and mask of "-". The watcher is
        // added after this, so this first setText does not trigger it.
        codeInput.setText("------");
        CodeTextWatcher codeTextWatcher = createCodeWatcher();
        codeInput.addTextChangedListener(codeTextWatcher);
    }

    private com.welriria.android.Utils.CodeTextWatcher createCodeWatcher() {
        return new com.welriria.android.Utils.CodeTextWatcher(codeInput, 6, "-",
                createButtonStateListener(verifyButton));
    }

    private com.welriria.android.Utils.CodeTextWatcher.CodeStateListener createButtonStateListener(final Button button) {
        return new com.welriria.android.Utils.CodeTextWatcher.CodeStateListener() {
            @Override
            public void onCodeComplete() {
                button.setEnabled(true);
            }

            @Override
            public void onCodeIncomplete() {
                button.setEnabled(false);
            }
        };
    }

    private void startTimer(long waitTimeMillis) {
        updateTicker(waitTimeMillis);
        countDownTimer = createCountDownTimer(tickerText, resendText, waitTimeMillis);
        startCountDown();
    }

    /**
     * Rounds up, so 58500 ms shows 59 and 500 ms shows 1 instead of 0.
     */
    private int secondsFromMillis(double millis) {
        return (int) Math.ceil(millis / 1000);
    }

    private void updateTicker(long millis) {
        tickerText.setText(String.format(
                getString(R.string.resend_code_in),
                secondsFromMillis(millis)));
    }

    private CustomCountDownTimer createCountDownTimer(final TextView tickerText,
                                               final TextView resendText, long millisInFuture) {
        // Ticks every mCountdownInterval (500 ms), so the display updates twice a second.
        return new CustomCountDownTimer(millisInFuture, mCountdownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Qualified with the outer class because the parameter has the same name.
                com.welriria.android.Utils.PhoneVerifyCodeActivity.this.millisUntilFinished = millisUntilFinished;
                updateTicker(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // When time runs out, the ticker is hidden and the resend link takes its place.
                tickerText.setText("");
                tickerText.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        };
    }


    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private static final String EXTRA_MILLIS_UNTIL_FINISHED = "EXTRA_MILLIS_UNTIL_FINISHED";

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open dialog whenever the screen leaves the foreground.
        dismissProgress();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first, so no further ticks touch this activity's views.
        cancelCountDown();
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(com.welriria.android.Utils.PhoneVerifyCodeActivity.EXTRA_MILLIS_UNTIL_FINISHED, millisUntilFinished);
    }

    private void setupResendListener(final String phoneNumber) {
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The watcher is attached by now, so this reset calls onCodeIncomplete and
                // disables the verify button.
                codeInput.setText("------");
                resendCode(phoneNumber, true);
                resendText.setVisibility(View.GONE);
                tickerText.setVisibility(View.VISIBLE);
                // Shows 59 at once, matching the countdown's starting value, before the restarted
                // timer ticks.
                tickerText.setText(String.format(getString(R.string.resend_code_in), 59L));
                countDownTimer.restart();
            }
        });
    }

    void resendCode(String phoneNumber, boolean isRequestingFreshCode) {
        showProgress("Resend, please wait...");
        requestVerificationCode(phoneNumber, isRequestingFreshCode);
    }

    private static final long mCountdownInterval = 500;

    private void requestVerificationCode(String phoneNumber, boolean isResend) {
        // Requests an SMS with a 60-second timeout; the callbacks are tied to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60L,
                TimeUnit.SECONDS,
                this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        // When the code is verified without manual entry, the credential goes
                        // straight to signIn.
                        signIn(phoneAuthCredential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        } else if (e instanceof com.google.firebase.FirebaseTooManyRequestsException) {
                        }
                        // Every failure ends the same way: the progress dialog closes and the
                        // error message is shown.
                        dismissProgress();
                        Toast.makeText(PhoneVerifyCodeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

                        // A new code invalidates the old id, so both the id and the token are
                        // replaced here.
                        dismissProgress();
                        resendToken = token;
                        verifyId = verificationId;
                    }
                },
                isResend ? resendToken : null);
    }

    private void showProgress(String message) {
        // Any dialog already showing is closed and dropped first, so each call usually creates a
        // new dialog.
        dismissProgress();
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(PhoneVerifyCodeActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("");
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void dismissProgress() {
        // The dialog is closed and cleared only while it is showing and the activity is not
        // finishing; otherwise the reference is kept.
        if (!isFinishing() && null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
