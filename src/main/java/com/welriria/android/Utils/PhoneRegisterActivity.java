/*
 * Collects a phone number from a country spinner and a number field, runs Firebase phone
 * verification, and returns the number to the caller as the "phoneNumber" extra with RESULT_OK.
 * The send button builds the full number and starts verifyPhoneNumber with the callbacks made in
 * setupCallbacks. If a code is sent, PhoneVerifyCodeActivity opens, and its OK result finishes
 * this screen. If verification completes without a code, the credential is used to sign in, the
 * resulting user is deleted, and then the screen finishes. The phoneNumber field carries the
 * number from the start of verification to each of these exits.
 */
package com.welriria.android.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.android.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PhoneRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "VerifyPhoneFragment";
    /**
     * Request code for a phone-number hint result, which fills the number and country.
     */
    private static final int SMART_LOCK_PHONE_NUMBER = 22;
    /**
     * Number last sent for verification. It is set in startVerification and returned to the
     * caller.
     */
    private String phoneNumber;
    /**
     * Request code for the code-entry screen started from onCodeSent.
     */
    private static final int SMART_LOCK_PHONE_NUMBER_REGISTERED = 222;
    private FirebaseAuth auth;
    private CountryListSpinner countrySpinner;
    private EditText phoneInput;
    private TextView errorText;
    private Button sendButton;
    private ProgressDialog progressDialog;
    private Context context;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Saved in onCodeSent, and passed back only when a resend is forced.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.Utils.PhoneRegisterActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_register_layout);

        auth = FirebaseAuth.getInstance();
        context = this;

        countrySpinner = (CountryListSpinner) findViewById(R.id.country_list);
        phoneInput = (EditText) findViewById(R.id.phone_number);
        errorText = (TextView) findViewById(R.id.phone_number_error);
        sendButton = (Button) findViewById(R.id.send_code);


        setupCountrySpinner();
        setupSendButton();
        // The callbacks must exist before startVerification runs. All setup happens in onCreate,
        // before any click can arrive.
        setupCallbacks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == SMART_LOCK_PHONE_NUMBER){
            // The hint's id is normalized against this context and then parsed. Number and country
            // are filled only when normalization succeeds.
            if(data != null){
                Credential credentials = data.getParcelableExtra(Credential.EXTRA_KEY);
                if(credentials != null){
                    String phoneNumber = credentials.getId();
                    String parsedPhoneNumber = PhoneNumberHelper.normalizePhoneNumber(phoneNumber, context);
                    if(parsedPhoneNumber != null) {
                        PhoneNumber parsedPhone = PhoneNumberHelper.parsePhoneNumber(parsedPhoneNumber);
                        fillPhoneNumber(parsedPhone);
                        selectCountry(parsedPhone);
                    }else
                        Log.e(TAG, "Unable to normalize phone number from hint selector:" + phoneNumber);

                }
            }
        }
        if(requestCode == SMART_LOCK_PHONE_NUMBER_REGISTERED){
            // Only an OK result from the code screen ends this screen. Any other result leaves the
            // user here to try again.
            if(resultCode == RESULT_OK) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("phoneNumber",phoneNumber);
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Null when the number field is empty, in which case nothing is sent.
        String phoneNumber = getFullPhoneNumber();
        if (phoneNumber != null)
            sendCode(phoneNumber, false);
    }

    void sendCode(String phoneNumber, boolean forceResending) {
        startVerification(phoneNumber, forceResending);
        // The progress dialog is closed later by onVerificationFailed, onCodeSent or the sign-in
        // listeners.
        showProgress("Loading, please wait...");
    }

    private void startVerification(String phoneNumber, boolean forceResending) {
        this.phoneNumber = phoneNumber;
        // Uses a 60 second timeout. Passing the activity ties the callbacks to its lifecycle.
        // Without forceResending, the token is null and a new verification starts.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber,60L, TimeUnit.SECONDS
                ,this,verificationCallbacks,forceResending ? resendToken : null);
    }

    private void setupCallbacks() {
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks(){
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d(TAG, "onVerificationCompleted:" + credential);
                signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w(TAG, "onVerificationFailed", e);

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                } else if (e instanceof com.google.firebase.FirebaseTooManyRequestsException) {
                }

                // The progress dialog is closed and the error message is shown. The user stays on
                // this screen.
                hideProgress();
                Toast.makeText(PhoneRegisterActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCodeSent(String verifyId, PhoneAuthProvider.ForceResendingToken token) {
                Log.d(TAG, "onCodeSent:" + verifyId);
                hideProgress();
                // Kept for a later sendCode with forceResending true. The code screen's result
                // comes back under request code 222.
                resendToken = token;

                Intent intent = new Intent(PhoneRegisterActivity.this,PhoneVerifyCodeActivity.class);
                intent.putExtra("verifyId",verifyId);
                intent.putExtra("phoneNumber",phoneNumber);
                startActivityForResult(intent,SMART_LOCK_PHONE_NUMBER_REGISTERED);
            }

        };
    }

    /**
     * After a successful sign-in, the user just signed in is deleted. The number is returned only
     * after the delete succeeds, and either failure shows its message and keeps the screen open.
     * The listeners are registered with the activity, so they are removed when it stops.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        // Sign in with phone credential via Firebase.
        auth.signInWithCredential(credential)
                .addOnFailureListener(PhoneRegisterActivity.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        hideProgress();
                        Log.d("test",e.getMessage());
                        Toast.makeText(PhoneRegisterActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                })
                .addOnSuccessListener(PhoneRegisterActivity.this,new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        authResult.getUser().delete().addOnSuccessListener(PhoneRegisterActivity.this,new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                hideProgress();
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("phoneNumber",phoneNumber);
                                setResult(Activity.RESULT_OK,returnIntent);
                                finish();
                            }
                        }).addOnFailureListener(PhoneRegisterActivity.this,new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                hideProgress();
                                Log.d("test",e.getMessage());
                                Toast.makeText(PhoneRegisterActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }


    private String getFullPhoneNumber(){
        // The spinner's tag holds the selected Country, which sets the calling code.
        final Country country = (Country) countrySpinner.getTag();
        String phoneNumber = phoneInput.getText().toString();
        // One leading zero is dropped before formatting. For example, "0712345678" becomes
        // "712345678" and is then combined with the spinner country by formatPhoneNumber.
        return TextUtils.isEmpty(phoneNumber) ? null :
                PhoneNumberHelper.formatPhoneNumber(phoneNumber.startsWith("0") ?
                        phoneNumber.replaceFirst("0","") :
                        phoneNumber, country);
    }

    private void setupCountrySpinner(){
        countrySpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any previous error. The spinner calls this after opening its own dialog.
                errorText.setText("");
            }
        });
    }

    private void setupSendButton(){
        sendButton.setOnClickListener(this);
    }

    private void fillPhoneNumber(PhoneNumber parsedPhone) {
        // Fills only a valid number and puts the cursor at its end.
        if (PhoneNumber.isValid(parsedPhone)) {
            phoneInput.setText(parsedPhone.getPhoneNumber());
            phoneInput.setSelection(parsedPhone.getPhoneNumber().length());
        }
    }

    private void selectCountry(PhoneNumber parsedPhone) {
        if (PhoneNumber.isCountryValid(parsedPhone)) {
            // A Locale with an empty language and the parsed ISO region. setCountry parses the
            // code string as an integer.
            countrySpinner.setCountry(
                    new Locale("", parsedPhone.getCountryIso()),
                    parsedPhone.getCountryCode());
        }

    }

    private void showProgress(String message){

        // Any dialog that is showing is closed and dropped first, so a new dialog is built with
        // the new message.
        hideProgress();

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("");
        }

        progressDialog.setMessage(message);

        progressDialog.show();
    }

    private void hideProgress() {
        // Does nothing while the activity is finishing, or when no dialog is showing.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is not shown again in onResume. Pausing during verification therefore leaves
        // the screen without progress until a callback arrives.
        hideProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.Utils.PhoneRegisterActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.Utils.PhoneRegisterActivity");
        super.onStart();
    }
}
