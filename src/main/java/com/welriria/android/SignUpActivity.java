/*
 * Creates an account by email and password, or by a phone number collected on a separate screen,
 * and reports the outcome to the calling game. For email, the form is checked locally, then
 * checkEmailDuplicate, registerEmail and the verify-email screen run in turn. For phone, request
 * code 1112 returns the number, checkPhoneDuplicate clears it, request code 700 returns a
 * password, and registerPhone creates the account. A Google result (9001) goes through Firebase
 * credential sign-in, a server login, then a profile sync in the Firebase realtime database,
 * ending in finishWithSuccess or finishWithError. The number, email, loginUid, the static
 * sessionStore and one shared progress dialog carry state between these asynchronous steps.
 */
package com.welriria.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.welriria.android.Utils.PhoneRegisterActivity;
import com.welriria.network.Constants;
import com.welriria.network.HttpRequest;
import com.welriria.network.WelriRia;
import com.welriria.model.UserData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * Sign-up screen for creating a new account by email or by phone number.
 */

public class SignUpActivity extends AppCompatActivity {

    /**
     * Pattern for validation password rules
     */
    private static final Pattern passwordPatterns[] = new Pattern[3];

    static {
        // Password must contain an upper case letter, a lower case letter and a digit
        passwordPatterns[0] = Pattern.compile(".*[A-Z].*");
        // matchesPasswordRules calls matches(), which must cover the whole input, so each pattern
        // wraps its character class in .* to find it anywhere; for example "Secret1" passes all
        // three, while "secret1" fails the upper case pattern.
        passwordPatterns[1] = Pattern.compile(".*[a-z].*");
        passwordPatterns[2] = Pattern.compile(".*\\d.*");
    }

    /**
     * Session preferences storing local values.
     */
    public static PlayPassPreferences sessionStore;

    /**
     * Progress bar dialog interface
     */
    public ProgressDialog progressDialog;
    /**
     * FirebaseAuth initialization
     */
    private FirebaseAuth firebaseAuth;

    /**
     * Partner code passed by the caller.
     */
    String partnerCode;
    /**
     * Service ID passed by the caller.
     */
    String serviceId;
    /**
     * Package name of the calling game.
     */
    String gamePackageName;
    /**
     * Device id passed by the caller, or the android id of this device.
     */
    String uid;
    /**
     * Referrer passed by the caller.
     */
    String referrer;
    /**
     * Callback manager facebook of login result
     */
    CallbackManager callbackManager;
    /**
     * String value referred to Email input from user
     */
    private String email;
    /**
     * Whether the caller asked to bind an account.
     */
    boolean isBindAccount;
    /**
     * Only logs sign-in changes; onStart registers it and onStop removes it, so it is active only
     * while the screen is visible.
     */
    private FirebaseAuth.AuthStateListener authStateListener;
    /*
     * Firebase database reference
     */
    private DatabaseReference mDatabase;
    /**
     * View fields are filled by bindViews during onCreate and are null before that; applyHints
     * reads them on every onStart.
     */
    private Button createButton;
    private EditText emailField, confirmPasswordField;
    private EditText passwordField;
    private TextView signUpFreeText;
    private TextView alreadyHaveIdText;
    private TextView signInText;
    private LoginButton facebookButton;
    Button googleButton;
    /**
     * Holds the number from the phone register screen with any '+' removed; it is set on request
     * 1112 and read again on request 700, when registerPhone sends it with the chosen password.
     */
    private String phoneNumber = "";
    private LinearLayout phoneSignUpButton;
    /**
     * Sent as the country code by registerPhone; nothing in this class reassigns it.
     * checkEmailDuplicate takes a parameter of the same name that hides this field.
     */
    private String countryCode = "0";
    /**
     * Set to the prefixed Google id once the server login succeeds; saveUserProfile writes it into
     * the profile node when it creates a new database user.
     */
    private String loginUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's creation time for the Firebase Performance app start trace,
        // keyed by the class name string; onStart and onResume record the matching later stages.
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.SignUpActivity");
        super.onCreate(savedInstanceState);
        // Set View
        setContentView(R.layout.signup_layout);
        // Firebase Initialization
        firebaseAuth = FirebaseAuth.getInstance();
        // Get intent strings
        Bundle bundle = getIntent().getExtras();
        // With extras present, partnerCode, serviceId and uid each fall back to a default when the
        // key is missing or holds null. gamePackageName and referrer have no fallback and may stay
        // null.
        if (bundle != null) {
            partnerCode = (bundle.containsKey("partnerCode") && bundle.getString("partnerCode") != null) ? bundle.getString(
                    "partnerCode") : Constants.sdkName;
            serviceId = (bundle.containsKey("serviceID") && bundle.getString("serviceID") != null) ? bundle.getString(
                    "serviceID") : Constants.sdkVersion;
            uid = (bundle.containsKey("uid") && bundle.getString("uid") != null) ? bundle.getString(
                    "uid") : WelriRia.getInstance().getAndroidId(getApplicationContext());
            // gamePackageName later decides how the result is delivered: finishWithSuccess and
            // finishWithError compare it with this app's own package, so a null value always takes
            // the broadcast path.
            gamePackageName = bundle.getString(SdkManager.getInstance().gamePackageNameKey);
            referrer = bundle.getString("referrer");
            isBindAccount = bundle.getBoolean("isBindAcc", false);
            Log.d(Constants.logTag, "PartnerCode : " + partnerCode);
        } else {
            // Without extras, gamePackageName is left null, so completion is reported by broadcast
            // rather than through the in-process result handler.
            partnerCode = Constants.sdkName;
            serviceId = Constants.sdkVersion;
            uid = WelriRia.getInstance().getAndroidId(getApplicationContext());
            isBindAccount = false;
        }

        Log.d(Constants.logTag, "Singup Activity");
        Log.d(Constants.logTag, "PartnerCode : " + partnerCode);
        Log.d(Constants.logTag, "ServiceID : " + serviceId);

        // Initialization SessionStore
        sessionStore = new PlayPassPreferences(SignUpActivity.this);

        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d("test", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d("test", "onAuthStateChanged:signed_out");
                }
            }
        };
        // Order matters: bindViews must run before applyLocale, because applyLocale may call
        // applyHints, which writes to the bound views. applyLocale also reads sessionStore, which
        // is created just above.
        bindViews();
        applyLocale();
    }

    /**
     * Binding views of activity
     */
    private void bindViews() {
        createButton = (Button) findViewById(R.id.createPlayIDBtn);
        phoneSignUpButton = (LinearLayout) findViewById(R.id.createPlayIDByPhoneBtn);
        emailField = (EditText) findViewById(R.id.textID);
        passwordField = (EditText) findViewById(R.id.textPass);
        signUpFreeText = (TextView) findViewById(R.id.textSignUpFree);
        alreadyHaveIdText = (TextView) findViewById(R.id.textAlreadyHavePlayID);
        signInText = (TextView) findViewById(R.id.textSignIn);

        // Listeners are attached here, after every findViewById has assigned its field, so the
        // click handlers never see an unbound view.
        setListeners();
    }

    /**
     * Setting listeners of views
     */
    private void setListeners() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boolean (0:Unsuccess,1:Success) : classify validation rules passed
                int validateStatus = 0;
                // Storing strings of editText
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                String errMsg = "";

                // Check validation
                if (email.equals("") || password.equals("") ) {
                    errMsg = errMsg.concat("Please fill required area.");
                } else {
                    if (!email.contains("@") || !email.contains(".")) {
                        errMsg = errMsg.concat("Please fill the correct email form.");
                    } else {
                        if (password.length() < 6 || !matchesPasswordRules(password)) {
                            errMsg = errMsg.concat("Password should be at less 6 characters, contains [A-Z], [a-z], [0,9]");
                        } else {
                            // set validate status is success
                            validateStatus = 1;
                        }
                    }
                }

                if (validateStatus == 0) {
                    // Set instance of Toast
                    Toast.makeText(AppContextHolder.getInstance().getContext(), errMsg, Toast.LENGTH_LONG).show();
                }

                // Only input that passes validation reaches the server. It is sent with country
                // code "0" and Constants.sdkName as the partner code, not the partnerCode field
                // read from the extras.
                if (validateStatus != 0) {
                    checkEmailDuplicate(email, password, "0", Constants.sdkName, serviceId);
                }
            }
        });

        // Phone sign-up starts by opening the number entry screen; the rest of the flow continues
        // in onActivityResult under request code 1112.
        phoneSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhoneRegister();
            }
        });

    }

    /**
     * Checks on the server whether the email is already registered,
     * and registers it when it is not.
     */
    private void checkEmailDuplicate(final String email, final String password, final String countryCode, final String partnerCode, final String serviceId) {
        // Kept in a field because openVerifyEmail runs later from an asynchronous callback and
        // passes this address to the verify screen.
        this.email = email;
        showProgress("Loading, please wait...");
        try {
            // sslEnabled chooses between the main and backup register hosts; the same choice is
            // repeated for every register endpoint in this class.
            String url = (Constants.sslEnabled ? Constants.registerUrl : Constants.backupRegisterUrl) + Constants.checkEmailApi;
            //Setup parameter
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put(Constants.keyEmail, email);

            // Send request and asynchronous
            List<NameValuePair> nameValuePairs = WelriRia.getInstance().toNameValuePairs(params);
            // The request runs asynchronously, so this method returns before any reply arrives.
            // Every callback branch, and the catch block, dismisses the progress dialog shown
            // above.
            WelriRia.getInstance().getHttpRequest().execute(
                    url,
                    nameValuePairs,
                    new HttpRequest.Callback() {
                        @Override
                        public void onSuccess(JsonObject response) {
                            Log.d(Constants.logTag, "Check-Duplicate-Email with " + response.toString());
                            Toast.makeText(AppContextHolder.getInstance().getContext(), response.get("Result").getAsString(), Toast.LENGTH_SHORT).show();
                            // Result 14000 moves on to registration. 14001, 14002 and 14003 each
                            // show a string resource looked up by the error prefix plus that code,
                            // and any other value shows the message for 14099.
                            if (response.get("Result").getAsString().equals("14000")) {
                                dismissProgress();
                                registerEmail(email, password, "0", partnerCode, serviceId);
                            } else if (response.get("Result").getAsString().equals("14001") || response.get("Result").getAsString().equals("14002") || response.get("Result").getAsString().equals("14003")) {
                                dismissProgress();
                                showAlert(getString(R.string.playpass_title_dialog), WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + response.get("Result").getAsString()));
                            } else {
                                dismissProgress();
                                showAlert(getString(R.string.playpass_title_dialog), WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + "14099"));
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // A transport failure shows the error text as returned by the request
                            // layer and leaves the form on screen so the user can retry.
                            super.onError(error);
                            Log.d(Constants.logTag, "Check-Duplicate-Email (onFailure) with " + error);
                            showAlert(getString(R.string.playpass_title_dialog), error);
                            dismissProgress();
                        }
                    }
            );

        } catch (Exception e) {
            // handle error
            showAlert(getString(R.string.playpass_title_dialog), e.getMessage());
            dismissProgress();
        }
    }

    /**
     * Registers a new user by email on the server.
     */
    private void registerEmail(final String email, final String password, final String countryCode
            , final String partnerCode, final String serviceId) {
        // Parameters go into a LinkedHashMap because joinValuesWithKey walks them in insertion
        // order, and the API key hashed from that string must match the order the server expects.
        try {
            // Create string name value pair
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put(Constants.keyEmail, email);
            params.put(Constants.keyCountryCode, countryCode);
            // Only the hashed form of the password is sent. The local uid two lines below is this
            // device's android id, not the uid field taken from the extras.
            String passwordMd5 = WelriRia.getInstance().hash(password);
            params.put(Constants.keyPassword, passwordMd5);
            String uid = WelriRia.getInstance().getAndroidId(getApplicationContext());
            params.put(Constants.keyIp, uid);
            params.put(Constants.keyPartnerCode, partnerCode);
            String date = WelriRia.getInstance().getFormattedDate();
            params.put(Constants.keyDate, date);
            params.put(Constants.keyServiceId, serviceId);
            String signature = Constants.appKey;
            params.put(Constants.keySignature, signature);
            // Generate API key
            String valueWithKey = WelriRia.getInstance().joinValuesWithKey(params);
            // The API key hashes every earlier value, including the app key sent as the signature.
            // It is added only after the join, so it is never part of its own input.
            String apiKey = WelriRia.getInstance().hash(valueWithKey);
            // Put API key to pair of string
            params.put(Constants.keyApiKey, apiKey);
            List<NameValuePair> nameValuePairs = WelriRia.getInstance().toNameValuePairs(params);
            // Format URI
            String url = (Constants.sslEnabled ? Constants.registerUrl : Constants.backupRegisterUrl) + Constants.registerEmailApi;
            // Sending string in async
            WelriRia.getInstance().getHttpRequest().execute(url, nameValuePairs, new HttpRequest.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    dismissProgress();
                    Log.d(Constants.logTag, "Register-Email with " + response.toString());
                    // Both 11300 and 11301 count as success: the sign-up is logged to Answers, the
                    // address is stored as waiting for verification, and the verify screen opens.
                    // Any other code shows the message for 19999 and logs no Answers event.
                    if (response.get("Result").getAsString().equals("11300") || response.get("Result").getAsString().equals("11301")) {
                        Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Signup Email").putSuccess(true));
                        String message = getString(R.string.ralvitec_error_prefix) + "11300";
                        Toast.makeText(AppContextHolder.getInstance().getContext(), WelriRia.getInstance().getStringResource(getApplicationContext(), message), Toast.LENGTH_SHORT).show();
                        sessionStore.setEmailWaitingForVerify(email);
                        openVerifyEmail();
                    } else {
                        showAlert(getString(R.string.playpass_title_dialog), WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + "19999"));
                    }
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Signup Email").putSuccess(false));
                    Log.d(Constants.logTag, "Register-Email (onFailure) with " + error);
                    showAlert(getString(R.string.playpass_title_dialog), error);
                    dismissProgress();
                }
            });
        } catch (Exception e) {
            Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Signup Email").putSuccess(false));
            Log.d(Constants.logTag, "Register-Email (onFailure) with " + e.getMessage());
            showAlert(getString(R.string.playpass_title_dialog), e.getMessage());
            dismissProgress();
        }
    }

    /**
     * Call verify email activity
     */
    private void openVerifyEmail() {
        // Uses the email field set by checkEmailDuplicate. finish() removes this screen from the
        // back stack, so Back from the verify screen does not return to the form.
        Intent intent = new Intent(this, VerifyEmailActivity.class);
        intent.putExtra("email", email);
        startActivity(intent);
        finish();
    }

    private void openPhoneRegister() {
        Intent phoneRegisterIntent = new Intent(this, PhoneRegisterActivity.class);
        // Request code 1112 routes the returned phone number to checkPhoneDuplicate in
        // onActivityResult.
        startActivityForResult(phoneRegisterIntent, 1112);
    }

    /**
     * Opens the screen that sets the password of the new phone account.
     */
    private void openSetPassword() {
        // Request code 700 brings back the chosen password, which onActivityResult passes to
        // registerPhone together with the stored phoneNumber.
        Intent intent = new Intent(this, SetPasswordForRegisterWithPhoneActivity.class);
        // Call activity
        startActivityForResult(intent, 700);
    }

    /**
     * Mirrors checkEmailDuplicate for phones. 13000 opens the password screen, 13001 and 13002
     * show their own messages, and any other code shows the message for 13099.
     */
    private void checkPhoneDuplicate(final String phoneNumber) {
        showProgress("Loading, please wait...");
        //debug
        Log.d(Constants.logTag, "Check-Duplicate-Phone with Number " + phoneNumber);

        try {
            // Create string name value pair
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put(Constants.keyPhone, phoneNumber);
            List<NameValuePair> nameValuePairs = WelriRia.getInstance().toNameValuePairs(params);
            // Generate string for URI
            String url = (Constants.sslEnabled ? Constants.registerUrl : Constants.backupRegisterUrl) + Constants.checkMobileApi;
            // Sending async to server
            WelriRia.getInstance().getHttpRequest().execute(url, nameValuePairs, new HttpRequest.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    dismissProgress();
                    Log.d(Constants.logTag, "Check-Duplicate-Phone with " + response.toString());
                    if (response.get("Result").getAsString().equals("13000")) {
                        openSetPassword();

                    } else if (response.get("Result").getAsString().equals("13001") || response.get("Result").getAsString().equals("13002")) {
                        showAlert(getString(R.string.playpass_title_dialog), WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + response.get("Result").getAsString()));
                    } else {
                        showAlert(getString(R.string.playpass_title_dialog), WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + "13099"));
                    }
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    Log.d(Constants.logTag, "Check-Duplicate-Phone (onFailure) with " + error);
                    dismissProgress();
                    showAlert(getString(R.string.playpass_title_dialog), error);
                }
            });
        } catch (Exception e) {
            dismissProgress();
            showAlert(getString(R.string.playpass_title_dialog), e.getMessage());
        }
    }

    /**
     * Registers a new user by verified phone number on the server.
     */
    private void registerPhone(final String phoneNumber, final String password) {
        // Builds and signs its request the same way registerEmail does. It takes the country code
        // from the field and always uses Constants.sdkName as the partner code, whatever partner
        // code the caller passed.
        showProgress("Loading, please wait...");
        //debug
        Log.d(Constants.logTag, "Register-Phone with Number " + phoneNumber);
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put(Constants.keyPhone, phoneNumber);
            params.put(Constants.keyCountryCode, countryCode);

            String passwordMD5 = WelriRia.getInstance().hash(password);
            params.put(Constants.keyPassword, passwordMD5);

            String uid = WelriRia.getInstance().getAndroidId(getApplicationContext());
            params.put(Constants.keyIp, uid);

            params.put(Constants.keyPartnerCode, Constants.sdkName);

            String date = WelriRia.getInstance().getFormattedDate();
            params.put(Constants.keyDate, date);

            params.put(Constants.keyServiceId, serviceId);

            String signature = Constants.appKey;
            params.put(Constants.keySignature, signature);
            // Generate API key
            String valueWithKey = WelriRia.getInstance().joinValuesWithKey(params);
            String apiKey = WelriRia.getInstance().hash(valueWithKey);
            params.put(Constants.keyApiKey, apiKey);

            List<NameValuePair> nameValuePairs = WelriRia.getInstance().toNameValuePairs(params);
            String url = (Constants.sslEnabled ? Constants.registerUrl : Constants.backupRegisterUrl) + Constants.registerMobileApi;

            // Sending request to server
            WelriRia.getInstance().getHttpRequest().execute(url, nameValuePairs, new HttpRequest.Callback() {
                @Override
                public void onSuccess(JsonObject response) {
                    Log.d(Constants.logTag, "Register-Phone with " + response.toString());
                    dismissProgress();
                    // Only 12000 counts as success. The screen then closes through finishSignUp
                    // without calling the game's result handler; any other code shows the 13099
                    // message and keeps the screen open.
                    if (response.get("Result").getAsString().equals("12000")) {
                        Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Signup Phone").putSuccess(true));
                        String message = getString(R.string.ralvitec_error_prefix) + response.get("Result").getAsString();
                        Toast.makeText(AppContextHolder.getInstance().getContext(), WelriRia.getInstance().getStringResource(getApplicationContext(), message), Toast.LENGTH_SHORT).show();
                        finishSignUp();
                    } else {
                        showAlert(getString(R.string.playpass_title_dialog), WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + "13099"));
                    }
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Signup Phone").putSuccess(false));
                    Log.d(Constants.logTag, "Register-Phone (onFailure) with " + error);
                    dismissProgress();
                    showAlert(getString(R.string.playpass_title_dialog), error);
                }
            });

        } catch (Exception e) {
            dismissProgress();
            showAlert(getString(R.string.playpass_title_dialog), e.getMessage());
        }
    }

    /**
     * Closes the screen and sends nothing to the caller, unlike finishWithSuccess and
     * finishWithError. Phone registration and onSignInClick both end here.
     */
    private void finishSignUp() {
        finish();
    }

    /**
     * Process the result from call intent.
     * <b>various result from activity <br></b>
     * 1.facebook login activity <br>
     * 2.google plus login activity (9001) <br>
     * 3.email verification (900, 950) <br>
     * 4.set password (700) <br>
     * 5.phone register (1112)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed to the Facebook callback manager only when one has been set; each
        // request code below then leads to its own next step.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result back to the Facebook SDK
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Checks the request code and take actions
        if (requestCode == 9001) {
            // Obtained a GoogleSignInResult from result of asks the user to select a Google account.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d("text", "resultCode = " + result.getStatus().toString());
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);

                dismissProgress();
            } else {
                Toast.makeText(AppContextHolder.getInstance().getContext(), "result = " + result.getStatus().toString(), Toast.LENGTH_SHORT).show();
                finishWithError(result.getStatus().getStatusMessage());
                dismissProgress();
            }
        } else if (requestCode == 900) {
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                finishWithSuccess("", "");
            }
        } else if (requestCode == 950) {
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                finishWithSuccess("", "");
            }
            // Set password from phone register activity
        } else if (requestCode == 700) {
            // If the user cancels the password screen, the flow stops here and nothing is
            // registered.
            if (resultCode == RESULT_OK) {
                String password = data.getStringExtra("password");
                registerPhone(phoneNumber, password);
            }
        } else if (requestCode == 1112) {     // Retrieve phone number from phone register
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Any '+' is removed before the duplicate check, so "+15550100" is checked and
                    // later registered as "15550100". A RESULT_OK with null data ends the whole
                    // screen with an error.
                    phoneNumber = data.getStringExtra("phoneNumber").replace("+", "");
                    checkPhoneDuplicate(phoneNumber);
                } else {
                    finishWithError("Phone number is invalid. Please try again.");
                }
            }
        }

    }

    // ------------- Google

    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {

        Log.d("login", "firebaseAuthWithGoogle:" + account.getId());
        // Only the Google ID token is used for the Firebase credential; the access token argument
        // is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        try {
            // The completion listener is bound to this activity, so it is dropped if the activity
            // stops before the task completes. Synchronous failures are caught below and handled
            // the same way as a failed task.
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    Log.d("login", "signInWithCredential:onComplete:" + task.isSuccessful());
                    if (!task.isSuccessful()) {
                        Log.w("login", "signInWithCredential", task.getException());
                        Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication failed : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                        finishWithError(task.getException().getMessage());
                    }
                    // On success the session records GOOGLE as the login provider before the
                    // server login, which saveUserProfile later reads to decide which profile
                    // email to set.
                    if (task.isSuccessful()) {
                        //set login provider in session
                        sessionStore.setUserLogin("GOOGLE");
                        handleGoogleAccount(account);
                        Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication Google+ Success.", Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication failed : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            dismissProgress();
            finishWithError(e.getMessage());
        }
    }

    /**
     * Passes the account straight to loginWithGoogle and does nothing else.
     */
    private void handleGoogleAccount(GoogleSignInAccount account) {
        // Get User profile infomation from Google+
        loginWithGoogle(account);
    }

    private void loginWithGoogle(final GoogleSignInAccount account) {
        showProgress("Loading, please wait...");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // ggUid is the account id with the Google prefix; it becomes loginUid once the server
        // accepts the login.
        final String ggUid = Constants.ggPrefix + account.getId();
        // The raw ID token is not sent. It is joined with the record separator and the password
        // salt, then hashed.
        String ggToken = WelriRia.getInstance().hash(account.getIdToken() + Constants.recordSeparator + WelriRia.getInstance().getPasswordSalt());

        params.put(Constants.keyGgId, account.getId());
        params.put(Constants.ggKeyEmail, account.getEmail());
        params.put(Constants.ggKeyVerifiedEmail, "0");
        params.put(Constants.ggKeyName, account.getDisplayName());
        params.put(Constants.ggKeyGivenName, account.getGivenName());
        params.put(Constants.ggKeyFamilyName, account.getFamilyName());
        params.put(Constants.ggKeyLink, "");
        params.put(Constants.ggKeyPicture, account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
        params.put(Constants.ggKeyGender, "0");
        params.put(Constants.ggKeyLocale, "");
        params.put(Constants.ggKeyMobile, "");
        params.put(Constants.ggKeyMobileCountry, "");
        params.put(Constants.ggKeyMobileStatus, "0");
        params.put(Constants.ggKeyAccessToken, ggToken);
        params.put(Constants.ggKeyIpAddress, "");
        params.put(Constants.ggKeyLoginDate, WelriRia.getInstance().getFormattedDate());
        params.put(Constants.ggKeyGameId, serviceId);
        params.put(Constants.ggKeyMasterId, ggUid);
        // keyAppKey carries the uid field, which holds the caller's device id or this device's
        // android id. The API key is hashed from all the values above, in insertion order, and
        // appended last.
        params.put(Constants.keyAppKey, uid);
        String valueWithKey = WelriRia.getInstance().joinValuesWithKey(params);
        params.put(Constants.keyApiKey, WelriRia.getInstance().hash(valueWithKey));

        List<NameValuePair> nameValuePairs = WelriRia.getInstance().toNameValuePairs(params);
        String url = (Constants.sslEnabled ? Constants.loginUrl : Constants.backupLoginUrl) + Constants.ggLoginApi;
        WelriRia.getInstance().getHttpRequest().execute(url, nameValuePairs, new HttpRequest.Callback() {
            @Override
            public void onSuccess(JsonObject response) {
                dismissProgress();
                Log.d(Constants.logTag, "Login with : " + response.toString());
                // error_code 0 starts the profile sync. 10002, 10003 and 30004 end the screen with
                // that code and sign out of Google; any other code shows the message for 40000 and
                // signs out, but leaves the screen open.
                if (response.get("error_code").getAsInt() == 0) {
                    loginUid = ggUid;
                    // login notification
                    String inmd = response.get("inmd").getAsString();
                    sessionStore.setUserLogin("GOOGLE");
                    // saveUserProfile completes later, on the OneSignal callback, while
                    // syncSignInProviders runs at once, so linked providers are stored before the
                    // profile is.
                    saveUserProfile(inmd);
                    syncSignInProviders();
                } else if (response.get("error_code").getAsInt() == 10002 || response.get("error_code").getAsInt() == 10003 || response.get("error_code").getAsInt() == 30004) {
                    // finish with error
                    finishWithError(response.get("error_code").getAsString());
                    signOutGoogle(getApplicationContext());
                } else {
                    showAlert("Gamehub", WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + "40000"));
                    signOutGoogle(getApplicationContext());
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                Log.d(Constants.logTag, "Login(Failure) with : " + error);
                // On a network failure the user sees a toast and is signed out of Google, but this
                // activity stays open.
                Toast.makeText(AppContextHolder.getInstance().getContext(), error, Toast.LENGTH_SHORT).show();
                dismissProgress();
                signOutGoogle(getApplicationContext());
            }
        });

    }

    private void saveUserProfile(final String inmd) {

        // The Firebase user is captured once, before the OneSignal callback. If it is null, the
        // callback does nothing and no result is ever reported.
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(final String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                if (registrationId != null) {
                    Log.d("debug", "registrationId:" + registrationId);
                }
                /*
                 * Get reference Realtime Firebase database
                 */
                if (currentUser != null) {
                    final String firebaseUid = currentUser.getUid();
                    mDatabase = FirebaseDatabase.getInstance().getReference();
                    ValueEventListener userListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.exists()) {
                                // First login: create the user node, then read it again
                                Map<String, Object> childUpdates = new HashMap<>();
                                // A first login writes all initial fields in one updateChildren
                                // call, so they are created together or not at all. The OneSignal
                                // id is stored under this device's uid.
                                childUpdates.put("users/" + firebaseUid + "/onesignalId/" + uid, userId);
                                childUpdates.put("users/" + firebaseUid + "/online/", true);
                                childUpdates.put("users/" + firebaseUid + "/photoURL/", currentUser.getPhotoUrl() == null ? "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/images%2Fas_icon.png?alt=media&token=YOUR_STORAGE_TOKEN" : currentUser.getPhotoUrl().getSchemeSpecificPart().startsWith("https:") ? currentUser.getPhotoUrl().getSchemeSpecificPart() : ("https:" + currentUser.getPhotoUrl().getSchemeSpecificPart()));
                                childUpdates.put("users/" + firebaseUid + "/profile/name/", currentUser.getDisplayName() == null ? "" : currentUser.getDisplayName());
                                childUpdates.put("users/" + firebaseUid + "/profile/" + Constants.masterIdPrefKey + "/", loginUid);
                                mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError != null) {
                                            Log.d("test", databaseError.getMessage());
                                            finishWithError(databaseError.getMessage());
                                        } else {
                                            // After the node is written, the method calls itself
                                            // so the new node is read back and the existing-user
                                            // branch below finishes the login. A write error ends
                                            // the screen instead.
                                            saveUserProfile(inmd);
                                        }
                                    }
                                });
                            } else {
                                UserData user = dataSnapshot.getValue(UserData.class);
                                UserData.Profile profile = user.getProfile();
                                final String loginType = sessionStore.getUserLogin();
                                // The session login type picks which profile email field takes the
                                // Firebase user's email: GOOGLE and FACEBOOK have their own
                                // fields, and any other value writes the play ID email.
                                switch (loginType){
                                    case "GOOGLE":
                                        mDatabase.child("users").child(firebaseUid).child("profile").child("googleEmail").setValue(currentUser.getEmail());
                                        profile.setGoogleEmail(currentUser.getEmail());
                                        break;
                                    case "FACEBOOK":
                                        mDatabase.child("users").child(firebaseUid).child("profile").child("facebookEmail").setValue(currentUser.getEmail());
                                        profile.setFacebookEmail(currentUser.getEmail());
                                        break;
                                    default:
                                        mDatabase.child("users").child(firebaseUid).child("profile").child("playIDEmail").setValue(currentUser.getEmail());
                                        profile.setPlayIDEmail(currentUser.getEmail());
                                        break;
                                }

                                // The OneSignal id is written to the database and also merged into
                                // the local UserData map, so the profile saved in the session
                                // matches what was stored remotely.
                                mDatabase.child("users").child(firebaseUid).child("onesignalId").child(uid).setValue(userId);

                                Map<String, String> onesignalIds;
                                if (user.getOnesignalId() == null) {
                                    onesignalIds = new HashMap<>();
                                } else {
                                    onesignalIds = user.getOnesignalId();
                                }
                                onesignalIds.put(uid, userId);

                                user.setOnesignalId(onesignalIds);
                                user.setProfile(profile);
                                sessionStore.setUserProfile(user);

                                // The device is recorded as a side effect; both callbacks are
                                // empty, so its outcome does not affect the login result.
                                SdkManager.getInstance().recordDevice(SignUpActivity.this, new SdkManager.LogoutCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure(String message) {

                                    }
                                });

                                // Email logins must be verified. A verified user finishes at once;
                                // otherwise the verify screen opens with request code 900, whose
                                // result then finishes with empty data. Other login types finish
                                // immediately with the server's inmd.
                                if (loginType.equals("EMAIL")) {
                                    SdkManager.getInstance().sendEmailVerification(new AuthHelper.EmailVerificationCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Toast.makeText(AppContextHolder.getInstance().getContext(), "Please verify your email address.", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            super.onFailure(error);
                                            Toast.makeText(AppContextHolder.getInstance().getContext(), "Cannot send email verification, please try again. " + error, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    SdkManager.getInstance().reloadUser(new AuthHelper.ReloadCallback() {
                                        @Override
                                        public void onSuccess(boolean isVerified) {
                                            if (isVerified) {
                                                finishWithSuccess(inmd, "Success");
                                            } else {
                                                Intent intent = new Intent(SignUpActivity.this, VerifyEmailActivity.class);
                                                startActivityForResult(intent, 900);
                                            }
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            super.onFailure(error);
                                        }
                                    });
                                } else {
                                    finishWithSuccess(inmd, "Success");
                                }
                            }
                        }

                        // A cancelled read, such as one refused by database rules, ends the screen
                        // with the database error message.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Getting Post failed, log a message
                            Log.w("testdb", "getUser:onCancelled", databaseError.toException());
                            finishWithError(databaseError.toException().getMessage());
                            dismissProgress();
                        }
                    };
                    // The single-value listener fires once with the current data and is then
                    // removed, so the retry from the create branch makes a fresh read.
                    mDatabase.child("users").child(firebaseUid).addListenerForSingleValueEvent(userListener);

                }
            }
        });
    }

    /**
     * Maps each Firebase provider id to the label the session uses. Providers other than
     * facebook.com, google.com and password are skipped.
     */
    private void syncSignInProviders() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            for (UserInfo userInfo : firebaseUser.getProviderData()) {
                Log.d("test", "ProvideId = " + userInfo.getProviderId() + " , UID = " + userInfo.getUid() + " , Email = " + userInfo.getEmail());
                if (userInfo.getProviderId().equals("facebook.com")) {
                    sessionStore.addLinkedAccount("FACEBOOK");
                } else if (userInfo.getProviderId().equals("google.com")) {
                    sessionStore.addLinkedAccount("GOOGLE");
                } else if (userInfo.getProviderId().equals("password")) {
                    sessionStore.addLinkedAccount("EMAIL");
                }
            }
        }

    }

    /**
     * Public and taking a View; it simply closes the screen through finishSignUp, sending no
     * result to the caller.
     */
    public void onSignInClick(View v) {
        finishSignUp();
    }

    /**
     * If the caller is this same app, the result goes to the registered handler and inmd is stored
     * as the game mobile id. Otherwise a GAME_LOGIN broadcast is sent to a fixed receiver package.
     * The activity finishes in both cases.
     */
    private void finishWithSuccess(String inmd, String message) {
        // Login Success and retrieve data
        dismissProgress();
        String appPacakename = getApplication().getPackageName();
        Log.d(Constants.logTag, "appPacakename : " + appPacakename);
        Log.d(Constants.logTag, "mGamePackageName : " + gamePackageName);

        if (appPacakename.equals(gamePackageName)) {
            Log.d(Constants.logTag, "finishActivityWithSuccess-Login at itselft with " + inmd);
            // Retrieve result handler from the SDK
            WelriRia.PairCallback resultHandler = WelriRia.getInstance().getResultHandler();
            // The current user is fetched again before the handler is told, so the game sees the
            // updated state when onPair runs.
            SdkManager.getInstance().fetchCurrentUser();
            if (resultHandler != null) {
                resultHandler.onPair(inmd,message);
            } else {
                // Show alert with invalid
                showAlert("Error!", "Please restart app and try again.");
            }
            sessionStore.setGameMobileId(inmd);
        } else {
            Log.d(Constants.logTag, "finishActivityWithSuccess-Login from other app " + inmd);
            Intent intent = new Intent();
            intent.setAction("com.ralvitec.mobileapp" + ".GAME_LOGIN");
            intent.setPackage("com.ralvitec.mobileapp");
            intent.putExtra("playpassLoginGameResult", "true");
            // The broadcast carries the result as the string "true", with the partner code and
            // game package so the receiver can tell which caller it concerns.
            intent.putExtra("partnerCode", partnerCode);
            intent.putExtra(SdkManager.getInstance().gamePackageNameKey, gamePackageName);
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * The context passed in is the application context, and starting an activity from a
     * non-activity context needs FLAG_ACTIVITY_NEW_TASK.
     */
    private void signOutGoogle(Context context) {
        Intent restartApp = new Intent(context, SignOutGoogleActivity.class);
        restartApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(restartApp);
    }

    /**
     * Same routing as finishWithSuccess. A null message is replaced with fixed text before
     * reaching the handler, and the broadcast carries "false" without a partner code.
     */
    private void finishWithError(String message) {
        dismissProgress();
        String appPacakename = getApplication().getPackageName();
        Log.d(Constants.logTag, "appPacakename : " + appPacakename);
        Log.d(Constants.logTag, "mGamePackageName : " + gamePackageName);
        if (appPacakename.equals(gamePackageName)) {
            // Retrieve result handler from the SDK
            WelriRia.PairCallback resultHandler = WelriRia.getInstance().getResultHandler();
            if (resultHandler != null) {
                resultHandler.onFailure(message == null ? "message = null" : message);
            } else {
                // Show alert with error
                showAlert("Error!", "Please restart app and try again.");
            }
        } else {
            Intent intent = new Intent();

            intent.setAction("com.ralvitec.mobileapp" + ".GAME_LOGIN");
            intent.setPackage("com.ralvitec.mobileapp");
            intent.putExtra("playpassLoginGameResult", "false");
            intent.putExtra(SdkManager.getInstance().gamePackageNameKey, gamePackageName);
            sendBroadcast(intent);
        }
        finish();
    }

    /**
     * applyHints runs on every start, so labels follow the current locale even when the activity
     * returns from another screen.
     */
    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.SignUpActivity");
        super.onStart();
        if (firebaseAuth != null) {
            if (authStateListener != null) {
                firebaseAuth.addAuthStateListener(authStateListener);
            }
        }
        applyHints();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null && firebaseAuth != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    /**
     * super.onBackPressed() already starts finishing, so inside finishWithError the isFinishing
     * guards stop dismissProgress and any alert. The cancellation is still reported to the caller.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // report the cancellation to the caller
        finishWithError("User Cancel");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Returns false at the first pattern that fails and true only when all three match. An empty
     * string fails every pattern; length is checked separately by the caller.
     */
    public boolean matchesPasswordRules(String password) {
        for (Pattern pattern : passwordPatterns) {
            if (!pattern.matcher(password).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Labels are set from resources at call time, so after applyLocale changes the configuration
     * they resolve in the new language. Any exception, for example from a view that is not yet
     * bound, is only logged.
     */
    private void applyHints() {
        try {
            emailField.setHint(R.string.signup_edittext_hint1);
            passwordField.setHint(R.string.signup_edittext_hint2);
            createButton.setText(R.string.signup_button_create);
            signUpFreeText.setText(R.string.signup_title);
            alreadyHaveIdText.setText(R.string.signup_have_id);
            signInText.setText(R.string.signup_signin);
        } catch (Exception ex) {
            Log.d("error", ex.toString());
        }
    }

    private void applyLocale() {
        // Switch to Thai when the stored language is "2"
        final String language = sessionStore.getCountrySelectedId();
        // Locale.setDefault changes the default locale for the whole process, not just this
        // screen. Any other stored value leaves the current configuration unchanged.
        if (!language.equals("") && language.equals("2")) {
            Configuration config = getBaseContext().getResources().getConfiguration();

            Locale locale = new Locale("th");
            Locale.setDefault(locale);

            // API 17 and later use setLocale; older releases assign the public locale field. In
            // both cases updateConfiguration applies the change to this context's resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            applyHints();
        }
    }

    /**
     * The dialog closes whenever the screen leaves the foreground, even if a request is still
     * pending; a later dismissProgress from the callback finds nothing showing and does nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissProgress();
    }

    /**
     * Skipped once the activity is finishing, so no dialog opens on a closing window. The OK
     * button has no action of its own beyond closing the dialog.
     */
    private void showAlert(String title, String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Any current dialog is closed first, so at most one is shown. dismissProgress clears the
     * field, so a new, non-cancelable dialog is usually built here. No dialog is shown while the
     * activity is finishing.
     */
    private void showProgress(String message) {
        dismissProgress();
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("");
        }
        progressDialog.setMessage(message);
        progressDialog.show();

    }

    /**
     * The field is cleared after dismissal so the next showProgress builds a fresh dialog. While
     * finishing, it returns before touching the dialog.
     */
    private void dismissProgress() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        // Records the resume stage of the app start trace under the same class name string used in
        // onCreate and onStart.
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.SignUpActivity");
        super.onResume();
    }
}
