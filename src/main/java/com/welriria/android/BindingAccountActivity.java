/*
 * Runs the account-binding login screen: it signs a user in by play ID and password, by Facebook
 * or by Google, links that sign-in to Firebase Auth, and then reports the result to the hosting
 * game. Each login path posts a signed form to the login server through the WelriRia HTTP client,
 * and a nonzero server error code stops the path there. Every path that gets through converges on
 * saveOneSignalUser, which reads or writes the user's Firebase Realtime Database record and ends
 * in finishWithSuccess or finishWithError. The steps are chained through asynchronous callbacks
 * rather than run in sequence. They share firebaseUser, kept current by an auth-state listener,
 * masterId, written by the server responses, the static progress dialog and the static session
 * preferences.
 */
package com.welriria.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import com.welriria.model.UserData;
import com.welriria.network.Constants;
import com.welriria.network.HttpRequest;
import com.welriria.network.WelriRia;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Fields hold the launch parameters from the intent, the SDK clients and the views; masterId and
 * firebaseUser are written by asynchronous callbacks and read later in the same login chain.
 */
public class BindingAccountActivity extends AppCompatActivity {
    /**
     * Sent as the app key in every login request; comes from the "uid" extra or, failing that, the
     * device's Android id.
     */
    String userUid;
    /**
     * Set from the server response (or from the Google prefix and account id) before
     * saveOneSignalUser runs, because insertUserProfile writes it into the new user's profile.
     */
    String masterId;
    // Menu View
    private EditText id_input;
    private EditText password_input;
    private Button login_playID_button;
    private LoginButton login_facebook_button;
    private LinearLayout selectCountryRow;
    private TextView textForgotPassword;
    private TextView textOr;
    private TextView textSignUp;
    private TextView textSelectCountry;
    private ImageView countryImg;
    /**
     * Static, so the same preferences object stays reachable from outside this instance; it is
     * replaced on every onCreate.
     */
    public static PlayPassPreferences sessionManager;
    /**
     * Receives every activity result in onActivityResult so the LoginButton's registered callback
     * is invoked after the Facebook dialog returns.
     */
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;
    AccessToken accessToken;
    ProfileTracker profileTracker;

    /**
     * Root database reference assigned in saveOneSignalUser; insertUserProfile and
     * updateUserProfile use it, so they only work after that assignment.
     */
    private DatabaseReference databaseRef;
    Button signInButton;
    /**
     * Static Google client, rebuilt in each onCreate and auto-managed against this activity's
     * lifecycle.
     */
    public static GoogleApiClient googleApiClient;

    String partnerCode;
    String serviceId;
    /**
     * Stays null when the launching intent has no extras or lacks the key; finishWithSuccess
     * compares it with this app's package to choose how to report success.
     */
    String gamePackageName;
    String referrer;
    private FirebaseAuth.AuthStateListener authStateListener;

    /**
     * Only the auth-state listener assigns this, so it reflects Firebase's current user only while
     * the listener is registered between onStart and onStop.
     */
    FirebaseUser firebaseUser = null;
    /**
     * Static, so showProgress can dismiss a dialog left showing by an earlier instance before
     * creating a new one.
     */
    public static ProgressDialog progressDialog;

    /**
     * Reads the launch extras, creates the preferences and the Firebase listener, then sets up
     * Facebook, Google and the views in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.BindingAccountActivity");
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.binding_layout);
        Bundle b = this.getIntent().getExtras();
        // With extras, each of the three main keys falls back to its default when it is absent or
        // maps to null; for example a missing "serviceID" gives Constants.sdkVersion.
        if (b != null) {
            partnerCode = b.containsKey("partnerCode")&& b.getString("partnerCode")!=null? b.getString("partnerCode"): Constants.sdkName;
            serviceId = b.containsKey("serviceID") && b.getString("serviceID")!=null? b.getString("serviceID"): Constants.sdkVersion;
            userUid = b.containsKey("uid") && b.getString("uid")!=null? b.getString("uid"): WelriRia.getInstance().getAndroidId(getApplicationContext());
            SdkManager.getInstance();
            // gamePackageName and referrer have no fallback and are null if the extras omit them.
            gamePackageName = b.getString(SdkManager.gamePackageNameKey);
            referrer = b.getString("referrer");
        } else {
            partnerCode = Constants.sdkName;
            serviceId = Constants.sdkVersion;
            userUid = WelriRia.getInstance().getAndroidId(getApplicationContext());
        }
        sessionManager = new PlayPassPreferences(BindingAccountActivity.this);
        // The listener is only built here; onStart registers it and onStop removes it.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser != null) {
                    // User is signed in
                    Log.d("login", "onAuthStateChanged:signed_in:" + firebaseUser.getUid());
                } else {
                    // User is signed out
                    Log.d("login", "onAuthStateChanged:signed_out");
                    firebaseUser = null;
                }
            }
        };

        // initGoogleSignIn must finish before bindViews, because applyTexts, reached from
        // bindViews through applyLocale, sets the text of signInButton, which initGoogleSignIn
        // looks up.
        initFacebook();
        initGoogleSignIn();

         bindViews();
        // Runs after bindViews because applyLocale may call applyTexts, which needs every view
        // field bound.
        applyLocale();
    }

    /**
     * Creates the callback manager used by the Facebook login button and two trackers; onDestroy
     * stops both trackers.
     */
    private void initFacebook() {

        callbackManager = CallbackManager.Factory.create();
        // The token tracker ignores changes; only the profile tracker logs anything.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        accessToken = AccessToken.getCurrentAccessToken();
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (oldProfile != null) {
                    Log.d("facebook", "oldProfile = " + oldProfile.getId());
                }
                if (currentProfile != null) {
                    Log.d("facebook", "currentProfile = " + currentProfile.getId());
                }
            }
        };
    }

    /**
     * Configures Google sign-in to request an ID token for the web client id in the resources, two
     * scopes and the email, which firebaseAuthWithGoogle and sendGoogleLogin rely on.
     */
    private void initGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.web_client_id_2))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestEmail().build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    // Connection failures are swallowed; a failed sign-in instead surfaces through
                    // onActivityResult.
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        signInButton = (Button) findViewById(R.id.sign_in_button);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // Request code 9001 is the value onActivityResult tests to recognise the Google
                // sign-in result.
                startActivityForResult(signInIntent, 9001);
            }
        });
    }

    /**
     * Binds the remaining views and then attaches their listeners, so setupListeners never sees
     * unbound fields.
     */
    private void bindViews() {
        id_input = (EditText) findViewById(R.id.txtID);
        password_input = (EditText) findViewById(R.id.txtPass);
        login_playID_button = (Button) findViewById(R.id.loginPlayIDBtn);

        login_facebook_button = (LoginButton) findViewById(R.id.login_button);

        selectCountryRow = (LinearLayout) findViewById(R.id.selectCountryRow);

        textForgotPassword = (TextView) findViewById(R.id.textForgotPassword);
        textOr = (TextView) findViewById(R.id.textOr);
        textSignUp = (TextView) findViewById(R.id.textSignUp);
        textSelectCountry = (TextView) findViewById(R.id.textSelectCountry);
        countryImg = (ImageView) findViewById(R.id.countryImg);

        setupListeners();
    }


     /**
      * Takes a View so it can serve as a layout onClick handler; it opens the reset screen and
      * leaves this activity running.
      */
     public void forgotPassword(View view){
         startActivity(new Intent(this,ForgotPasswordActivity.class));
     }






    /**
     * Wires the three entry points: the play ID form, the Facebook login button and the country
     * row.
     */
    private void setupListeners() {

        login_playID_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean completeForm = true;
                String id = id_input.getText().toString();
                String password = password_input.getText().toString();
                // An empty ID or password only shows a toast; no request is sent and no progress
                // dialog appears.
                if (id.equals("") || password.equals("")) {
                    Toast.makeText(AppContextHolder.getInstance().getContext(), "Please fill required area.", Toast.LENGTH_SHORT).show();
                    completeForm = false;
                }
                if (completeForm == true)
                    loginWithPlayId(id, password, userUid, partnerCode, serviceId);

            }
        });



        // Read permissions include email so the Graph request in requestFacebookProfile can return
        // the email field.
        login_facebook_button.setReadPermissions("email", "public_profile");
        // Callback registration
        login_facebook_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // A successful Facebook login first goes through Firebase in signInWithFacebook; the
            // server call comes after the profile request.
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("facebook", loginResult.toString());
                signInWithFacebook(loginResult);
            }

            @Override
            public void onCancel() {
                Log.d("facebook", "cancel");
                // Cancelling or failing the Facebook dialog reports a failure and closes this
                // activity instead of returning to the form.
                finishWithError("user cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("facebook", e.toString());
                finishWithError(e.toString());
            }
        });

        // Opens the country picker without finishing; the new choice is read by applyLocale only
        // when this activity is created again.
        selectCountryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BindingAccountActivity.this, CountrySelectActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Fetches the signed-in user's Graph profile with the listed fields and forwards it to
     * sendFacebookLogin; a null object or a response error ends the flow with an error message.
     */
    private void requestFacebookProfile(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object == null || (response != null && response.getError() != null)) {
                            showProgress(false);
                            // Uses the Graph error text when there is one, otherwise a fixed
                            // message for the case where only the object is null.
                            finishWithError(response != null && response.getError() != null ? response.getError().getErrorMessage() : "Facebook profile request failed");
                            return;
                        }
                        sendFacebookLogin(object, response);
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name,link,birthday,gender,email,timezone,locale,is_verified");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds the Facebook login form from the Graph profile and the current access token, posts it
     * and, on error code 0, continues into saveOneSignalUser.
     */
    private void sendFacebookLogin(JSONObject object, GraphResponse response) {
        showProgress(true);
        // LinkedHashMap keeps insertion order, so the entries reach joinValuesWithKey and
        // toNameValuePairs in exactly the order they are put here; reordering them changes what is
        // hashed.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Reads the SDK's current token rather than the one in the LoginResult; both the Facebook
        // id and the master id below are taken from it.
        AccessToken token = AccessToken.getCurrentAccessToken();
        try {
            map.put(Constants.keyFbId, token.getUserId());
            map.put(Constants.keyName, object.has("name") ? object.getString("name") : "");
            map.put(Constants.keyFirstName, object.has("first_name") ? object.getString("first_name") : "");
            map.put(Constants.keyLastName, object.has("last_name") ? object.getString("last_name") : "");
            map.put(Constants.keyLink, object.has("link") ? object.getString("link") : "");
            map.put(Constants.keyBirthday, object.has("birthday") ? object.getString("birthday") : "");
            map.put(Constants.keyGender, object.has("gender") ? object.getString("gender") : "");
            map.put(Constants.keyEmailField, object.has("email") ? object.getString("email") : "");
            map.put(Constants.keyTimezone, object.has("timezone") ? object.getString("timezone") : "");
            map.put(Constants.keyLocale, object.has("locale") ? object.getString("locale") : "");
            map.put(Constants.keyVerify, object.has("is_verified") ? object.getString("is_verified") : "");
        } catch (org.json.JSONException e) {
            // A JSON exception stops the profile fields at the failing key, but the fixed fields
            // below are still added and the request is still sent.
            Log.d(Constants.logTag, e.toString());
        }
        map.put(Constants.keyIpAddress, "");
        map.put(Constants.keyGameId, serviceId);
        map.put(Constants.keyMasterIdLower, Constants.fbPrefix + token.getUserId());
        map.put(Constants.keyAppKey, userUid);
        // The API key is put last and is the hash of the value joinValuesWithKey derives from all
        // entries put before it, so it cannot include itself.
        map.put(Constants.keyApiKey, WelriRia.getInstance().hash(WelriRia.getInstance().joinValuesWithKey(map)));
        List<NameValuePair> params = WelriRia.getInstance().toNameValuePairs(map);
        // sslEnabled chooses between the primary and the backup login base URL, and the endpoint
        // path is appended to either one.
        final String url = (Constants.sslEnabled ? Constants.loginUrl : Constants.backupLoginUrl) + Constants.fbLoginApi;
        WelriRia.getInstance().getClient().execute(url, params, new HttpRequest.Callback() {

            @Override
            public void onSuccess(JsonObject jsonObject) {
                Log.d(Constants.logTag, "Login with : " + jsonObject.toString());
                // Error code 0 continues the login; the five listed codes each show their own
                // resource text (the prefix string plus the code, e.g. prefix + "20004"); any
                // other code shows the 20099 text.
                if (jsonObject.get("error_code").getAsInt() == 0) {
                    masterId = jsonObject.get("master_id").getAsString();
                    String inmd = jsonObject.get("inmd").getAsString();



                    // The login type is stored before saveOneSignalUser, because updateUserProfile
                    // switches on it to decide which email field to write.
                    sessionManager.setUserLogin("FACEBOOK");
                    saveOneSignalUser(inmd);

                    // Runs as soon as saveOneSignalUser has queued its OneSignal callback, so the
                    // linked accounts are recorded before the database step completes.
                    updateLoginProvider();
                } else if (jsonObject.get("error_code").getAsInt() == 20003 || jsonObject.get("error_code").getAsInt() == 20004 || jsonObject.get("error_code").getAsInt() == 20008 || jsonObject.get("error_code").getAsInt() == 20009 || jsonObject.get("error_code").getAsInt() == 30001) {
                    showProgress(false);
                    showAlert("Arcadia", WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + jsonObject.get("error_code").getAsString()));
                } else {
                    showProgress(false);
                    showAlert("Arcadia", WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + 20099));
                }
            }

            @Override
            public void onFailure(String arg0) {
                super.onFailure(arg0);
                Log.d(Constants.logTag, "Login(Failure) with : " + arg0);
                Toast.makeText(AppContextHolder.getInstance().getContext(), arg0, Toast.LENGTH_SHORT).show();
                showProgress(false);
            }
        });
    }

    /**
     * Posts the play ID and hashed password with the launch parameters; on success it derives
     * Firebase email credentials from master_id and hands them to checkEmailRegistered.
     */
    private void loginWithPlayId(final String id, String password, String userUid, String partnerCode, String serviceId) {
        showProgress(true);
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(Constants.keyId, id);
        // Only a hash of the password goes into the form; the raw password never leaves this
        // method.
        map.put(Constants.keyToken, WelriRia.getInstance().hash(password));
        map.put(Constants.keyAppKey, userUid);
        map.put(Constants.keyPartnerCode, partnerCode);
        map.put(Constants.keyServiceId, serviceId);
        // The formatted date is put before the API key, so it is part of the hashed value.
        map.put(Constants.keyDate, WelriRia.getInstance().getFormattedDate());
        String hashString = WelriRia.getInstance().joinValuesWithKey(map);
        map.put(Constants.keyApiKey, WelriRia.getInstance().hash(hashString));
        List<NameValuePair> params = WelriRia.getInstance().toNameValuePairs(map);
        final String url = (Constants.sslEnabled ? Constants.loginUrl : Constants.backupLoginUrl) + Constants.loginApi;
        WelriRia.getInstance().getClient().execute(url, params, new HttpRequest.Callback() {

            @Override
            public void onSuccess(JsonObject jsonObject) {
                Log.d(Constants.logTag, "Login with : " + jsonObject.toString());
                if (jsonObject.get("error_code").getAsInt() == 0) {
                    masterId = jsonObject.get("master_id").getAsString();
                    // The Firebase password is the second dot-separated segment of master_id; for
                    // "a.b.c" it is "b", and a master_id with no dot throws
                    // ArrayIndexOutOfBoundsException here.
                    String playId = masterId.split("\\.")[1];
                    // The Firebase email is the whole master_id with Constants.emailDomain
                    // appended.
                    String email = jsonObject.get("master_id").getAsString() + Constants.emailDomain;
                    String inmd = jsonObject.get("inmd").getAsString();

                    // On error code 0 the progress dialog stays up; it is closed only when a later
                    // step ends the chain.
                    checkEmailRegistered(email, playId, inmd);
                } else if (jsonObject.get("error_code").getAsInt() == 20003 || jsonObject.get("error_code").getAsInt() == 20004 || jsonObject.get("error_code").getAsInt() == 20008 || jsonObject.get("error_code").getAsInt() == 20009 || jsonObject.get("error_code").getAsInt() == 30001) {
                    showProgress(false);
                    showAlert("Arcadia", WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + jsonObject.get("error_code").getAsString()));
                } else {
                    showProgress(false);
                    showAlert("Arcadia", WelriRia.getInstance().getStringResource(getApplicationContext(), getString(R.string.ralvitec_error_prefix) + 20099));
                }
            }

            @Override
            public void onFailure(String arg0) {
                super.onFailure(arg0);
                Log.d(Constants.logTag, "Login(Failure) with : " + arg0);
                Toast.makeText(AppContextHolder.getInstance().getContext(), arg0, Toast.LENGTH_SHORT).show();
                showProgress(false);
            }
        });
    }

    /**
     * Asks Firebase which sign-in methods the derived email already has: one or more means sign
     * in, none means create the account.
     */
    private void checkEmailRegistered(final String email, final String password, final String inmd) {
        SdkManager.firebaseAuth.fetchSignInMethodsForEmail(email).addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {

            @Override
            public void onComplete(Task<SignInMethodQueryResult> task) {
                if (task.isSuccessful()) {
                    java.util.List<String> signInMethods = task.getResult().getSignInMethods();
                    if (signInMethods.size() >= 1) {
                        Log.d(Constants.logTag, "This email Alrady registed in firebase");
                        signInWithEmail(email, password, inmd);
                    } else {
                        Log.d(Constants.logTag, "This email doesn't regist in firebase yet");
                        createAccountWithEmail(email, password, inmd);
                    }
                } else {
                    // A failed lookup is treated like an unregistered email, so account creation
                    // is attempted; if the account exists, that creation fails and shows a toast.
                    Log.d(Constants.logTag, "Something wrong - Error in step check email regist in firebase yet ");
                    createAccountWithEmail(email, password, inmd);
                }
            }

        });
    }

    /**
     * Signs in with the derived credentials; on success it stores EMAIL, the email and the
     * password in the preferences before moving on to the database step.
     */
    private void signInWithEmail(String email, String password, final String inmd) {
        SdkManager.firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(BindingAccountActivity.this, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    Log.d(Constants.logTag, "Login With firebase - signInWithEmail:Not Successful : " + task.getException());
                    Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication failed : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    showProgress(false);
                } else {
                    Log.d(Constants.logTag, "Login With firebase - signInWithEmail:Successful : ");
                    // Runs only after a successful sign-in, so the stored credentials are ones
                    // Firebase has just accepted.
                    sessionManager.setUserLogin("EMAIL");
                    sessionManager.setUserEmail(email);
                    sessionManager.setUserPassword(password);
                    saveOneSignalUser(inmd);

                    updateLoginProvider();
                }
            }
        });
    }

    /**
     * Creates the Firebase account and then signs in with the same credentials, so the auth-state
     * listener sets firebaseUser before saveOneSignalUser reads it.
     */
    private void createAccountWithEmail(final String email, final String password, final String inmd) {
        showProgress(true);
        FirebaseAuth mAuth = SdkManager.getInstance().firebaseAuth;
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(BindingAccountActivity.this, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {

                Log.d("test", "createUserWithEmail:onComplete:" + task.isSuccessful());
                if (!task.isSuccessful()) {
                    // Takes the text after the first colon of the exception's string form; for
                    // "SomeException: The email is badly formatted" it shows " The email is badly
                    // formatted".
                    String errorMessage[] = task.getException().toString().split(":");
                    Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication failed : " + errorMessage[1], Toast.LENGTH_SHORT).show();
                    showProgress(false);
                }

                if (task.isSuccessful()) {
                    FirebaseAuth mAuth = SdkManager.firebaseAuth;
                    // Creation is followed by an explicit sign-in, and only that sign-in's success
                    // stores the credentials.
                    mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(BindingAccountActivity.this, new OnCompleteListener<AuthResult>() {

                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            Log.d("test", "signUpWithEmail:onComplete:" + task.isSuccessful());

                            if (!task.isSuccessful()) {
                                Log.w("test", "signUpWithEmail", task.getException());
                                Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication failed : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                showProgress(false);
                            }

                            if (task.isSuccessful()) {
                                sessionManager.setUserLogin("EMAIL");
                                sessionManager.setUserEmail(email);
                                sessionManager.setUserPassword(password);
                                saveOneSignalUser(inmd);

                                updateLoginProvider();
                            } // end if authenticate Firebase

                        }
                    });

                } // end first if
            }
        });
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential; only after Firebase accepts
     * it is the Graph profile requested.
     */
    private void signInWithFacebook(LoginResult loginResult) {
        AccessToken token = loginResult.getAccessToken();
        Log.d(Constants.logTag, "Facebook User ID : " + token.getUserId());
        showProgress(true);

        final AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth auth = SdkManager.firebaseAuth;
        auth.signInWithCredential(credential).addOnCompleteListener(BindingAccountActivity.this, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {
                Log.d("facebook", "signInWithCredential:onComplete:" + task.isSuccessful());

                // A Firebase failure closes the activity through finishWithError, unlike the
                // Google path, which only dismisses the dialog.
                if (!task.isSuccessful()) {
                    Log.w("test", "signInWithCredential", task.getException());
                    Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication failed : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    showProgress(false);
                    finishWithError(task.getException().getMessage());
                }
                if (task.isSuccessful()) {
                    Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication Facebook - Firebase Success.", Toast.LENGTH_SHORT).show();
                    requestFacebookProfile(loginResult);
                }
            }
        });
    }

    /**
     * Forwards the launch parameters to the sign-up screen with isBindAcc set, then closes this
     * screen without calling the result handler.
     */
    public void goSignUp(View view) {

        Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
        intent.putExtra("partnerCode", partnerCode);
        SdkManager.getInstance();
        intent.putExtra(SdkManager.gamePackageNameKey, gamePackageName);
        intent.putExtra("referrer", referrer);
        intent.putExtra("serviceID", serviceId);
        intent.putExtra("uid", userUid);
        intent.putExtra("isBindAcc", true);
        startActivity(intent);
        finish();
    }

    /**
     * Forwards every result to the Facebook callback manager, then handles the Google request and
     * request 901.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Facebook
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Google SignIn
        if (requestCode == 9001) {
            // Parses the Google result from the returned intent; any non-success status shows a
            // toast and ends through finishWithError.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d("text", "resultCode = " + result.getStatus().toString());
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                Log.d(Constants.logTag, "Google Account ID : " + acct.getId());
                firebaseAuthWithGoogle(acct);
            } else {
                Toast.makeText(AppContextHolder.getInstance().getContext(), "result = " + result.getStatus().toString(), Toast.LENGTH_SHORT).show();
                showProgress(false);
                finishWithError(result.getStatus().getStatusMessage());
            }
        } else if (requestCode == 901 && resultCode == RESULT_OK) {
            // A RESULT_OK for request 901 finishes successfully with an empty mobile id and
            // message.
            finishWithSuccess("","");
        }
    }

    /**
     * Signs in to Firebase with the Google ID token; on success it posts the Google login and
     * records linked accounts.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("login", "firebaseAuthWithGoogle:" + acct.getId());
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        FirebaseAuth auth = SdkManager.firebaseAuth;
        auth.signInWithCredential(credential).addOnCompleteListener(BindingAccountActivity.this, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {
                Log.d("login", "signInWithCredential:onComplete:" + task.isSuccessful());
                if (!task.isSuccessful()) {
                    Log.w("login", "signInWithCredential", task.getException());
                    Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication failed : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    showProgress(false);
                }
                if (task.isSuccessful()) {
                    // sendGoogleLogin only sends the request, so updateLoginProvider on the next
                    // line runs before the server replies.
                    sendGoogleLogin(acct);
                    updateLoginProvider();
                    Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication Google+ Success.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the Google profile with fixed values for fields the account does not supply; error
     * code 0 leads into saveOneSignalUser, any other code or a transport failure ends through
     * finishWithError.
     */
    private void sendGoogleLogin(GoogleSignInAccount account) {
        // The master id is built locally from the prefix and the Google account id instead of
        // being read from the response.
        final String googleMasterId = Constants.ggPrefix + account.getId();
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(Constants.keyGgId, account.getId());
        map.put(Constants.ggKeyEmail, account.getEmail());
        map.put(Constants.ggKeyVerifiedEmail, "0");
        map.put(Constants.ggKeyName, account.getDisplayName());
        map.put(Constants.ggKeyGivenName, account.getGivenName());
        map.put(Constants.ggKeyFamilyName, account.getFamilyName());
        map.put(Constants.ggKeyLink, "");
        map.put(Constants.ggKeyPicture, account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
        map.put(Constants.ggKeyGender, "0");
        map.put(Constants.ggKeyLocale, "");
        map.put(Constants.ggKeyMobile, "");
        map.put(Constants.ggKeyMobileCountry, "");
        map.put(Constants.ggKeyMobileStatus, "0");
        // The access token field holds a hash of the ID token, the record separator and the token
        // suffix, not the raw ID token.
        map.put(Constants.ggKeyAccessToken, WelriRia.getInstance().hash(account.getIdToken() + Constants.recordSeparator + WelriRia.getInstance().getTokenSuffix()));
        map.put(Constants.ggKeyIpAddress, "");
        map.put(Constants.ggKeyLoginDate, WelriRia.getInstance().getFormattedDate());
        map.put(Constants.ggKeyGameId, serviceId);
        map.put(Constants.ggKeyMasterId, googleMasterId);
        map.put(Constants.keyAppKey, userUid);
        // As in the other login forms, the API key is appended last over the entries already in
        // insertion order.
        map.put(Constants.keyApiKey, WelriRia.getInstance().hash(WelriRia.getInstance().joinValuesWithKey(map)));
        final String url = (Constants.sslEnabled ? Constants.loginUrl : Constants.backupLoginUrl) + Constants.ggLoginApi;
        WelriRia.getInstance().getClient().execute(url, WelriRia.getInstance().toNameValuePairs(map), new HttpRequest.Callback() {

            @Override
            public void onSuccess(JsonObject jsonObject) {
                Log.d(Constants.logTag, "Login with : " + jsonObject.toString());
                if (jsonObject.get("error_code").getAsInt() == 0) {
                    masterId = googleMasterId;
                    sessionManager.setUserLogin("GOOGLE");
                    saveOneSignalUser(jsonObject.get("inmd").getAsString());
                } else {
                    showProgress(false);
                    // The raw error code string becomes the failure message; no resource lookup
                    // happens on this path.
                    finishWithError(jsonObject.get("error_code").getAsString());
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                showProgress(false);
                finishWithError(error);
            }
        });
    }

    /**
     * Gets the OneSignal id, then checks whether users/<uid> exists: a new user is inserted, a
     * known one is updated; with no Firebase user the flow ends as "Null User".
     */
    private void saveOneSignalUser(final String inmd) {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {

            @Override
            public void idsAvailable(String oneSignalId, String registrationId) {

                Log.d(Constants.logTag, "OneSignal ID:" + oneSignalId);

                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);
                else Log.d("debug", "registrationId: null");

                // firebaseUser comes from the auth-state listener, so this branch depends on that
                // listener having fired after the sign-in.
                if (firebaseUser != null) {
                    final String uid = firebaseUser.getUid();
                    final String androidId = WelriRia.getInstance().getAndroidId(getApplicationContext());

                    // The root reference is stored in the field because insertUserProfile and
                    // updateUserProfile write through it.
                    databaseRef = FirebaseDatabase.getInstance().getReference();
                    databaseRef.child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A single read decides the path; a missing record is inserted and
                            // then read again by the repeat call in insertUserProfile.
                            if (!dataSnapshot.exists()) {
                                // User not registered user. => Insert it into
                                // firebase database
                                Log.d(Constants.logTag, "New user In firebase");
                                insertUserProfile(uid, androidId, oneSignalId, masterId, inmd);
                            } else {
                                // Already registered user. => Update data at
                                // onesignalID zone
                                Log.d(Constants.logTag, "Old user In firebase");
                                updateUserProfile(dataSnapshot, uid, androidId, oneSignalId, inmd);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.w("testdb", "getUser:onCancelled", databaseError.toException());
                            showProgress(false);
                            finishWithError(databaseError.getMessage());
                        }
                    });
                } else {
                    showProgress(false);
                    finishWithError("Null User");
                }

            }
        });
    }

    /**
     * Writes the new user's starting record in one multi-path update, then calls saveOneSignalUser
     * again; the record now exists, so that call reaches updateUserProfile, which finishes the
     * login.
     */
    private void insertUserProfile(String uid, String androidId, String onesignalId, String masterId, final String inmd) {
        Log.d(Constants.logTag, "insertUserProfileToFirebase");

        java.util.Map<String, Object> userUpdates = new HashMap<String, Object>();
        // Each path is relative to the root reference, so all fields land under users/<uid> in a
        // single write.
        userUpdates.put("users/" + uid + "/onesignalId/" + androidId, onesignalId);
        userUpdates.put("users/" + uid + "/online/", true);
        userUpdates.put("users/" + uid + "/photoURL/", firebaseUser.getPhotoUrl() == null ? "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/images%2Fas_icon.png?alt=media&token=YOUR_STORAGE_TOKEN" : (firebaseUser.getPhotoUrl().getSchemeSpecificPart().startsWith("https:") ? firebaseUser.getPhotoUrl().getSchemeSpecificPart() : "https:" + firebaseUser.getPhotoUrl().getSchemeSpecificPart()));
        userUpdates.put("users/" + uid + "/profile/" + "name/", firebaseUser.getDisplayName() == null ? "" : firebaseUser.getDisplayName());

        // Write master Id to firebase
        userUpdates.put("users/" + uid + "/profile/" + Constants.masterIdPrefKey + "/", masterId);

        // On an error the chain ends with finishWithError; on success it re-enters
        // saveOneSignalUser, which now finds the record.
        databaseRef.updateChildren(userUpdates, new DatabaseReference.CompletionListener() {

            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference arg1) {
                if (databaseError != null) {
                    Log.d("test", databaseError.getMessage());
                    showProgress(false);
                    finishWithError(databaseError.getMessage());
                } else {
                    // This second pass re-reads the record and takes the update branch, so
                    // finishing always goes through updateUserProfile.
                    saveOneSignalUser(inmd);
                }
            }
        });
    }

    /**
     * Updates the existing record's provider email and this device's OneSignal id in both the
     * database and a local UserData copy, saves that copy in the preferences and finishes
     * successfully.
     */
    private void updateUserProfile(DataSnapshot dataSnapshot, String uid, String androidId, String onesignalId, String inmd) {
        Log.d(Constants.logTag, "updateUserDataIntoUserClass");
        UserData userData = dataSnapshot.getValue(UserData.class);

        UserData.Profile currentProfile = userData.getProfile();

        if (currentProfile == null) {
            currentProfile = new UserData.Profile();
        }
        // Update googleEmail, facebookEmail or playIDEmail and set it into firebase DB
        switch (sessionManager.getUserLogin()) {
            // GOOGLE and FACEBOOK write their own email fields; every other stored login value,
            // EMAIL included, writes playIDEmail.
            case "GOOGLE":
                databaseRef.child("users").child(uid).child("profile").child("googleEmail").setValue(firebaseUser.getEmail());
                currentProfile.setGoogleEmail(firebaseUser.getEmail());
                break;
            case "FACEBOOK":
                databaseRef.child("users").child(uid).child("profile").child("facebookEmail").setValue(firebaseUser.getEmail());
                currentProfile.setFacebookEmail(firebaseUser.getEmail());
                break;
            default:
                databaseRef.child("users").child(uid).child("profile").child("playIDEmail").setValue(firebaseUser.getEmail());
                currentProfile.setPlayIDEmail(firebaseUser.getEmail());
        }

        // Update OneSignal ID under the android id in firebase DB
        databaseRef.child("users").child(uid).child("onesignalId").child(androidId).setValue(onesignalId);

        // The local map mirrors the database write above, keyed by Android id, so a second device
        // adds a key instead of replacing the first.
        Map<String, String> onesignalIdMap;
        if (userData.getOnesignalId() == null) {
            onesignalIdMap = new HashMap<String, String>();
        } else {
            onesignalIdMap = userData.getOnesignalId();
        }
        onesignalIdMap.put(androidId, onesignalId);

        // Add or update OneSignal id in the user data
        userData.setOnesignalId(onesignalIdMap);

        userData.setProfile(currentProfile);
        // Set user profile
        sessionManager.setUserProfile(userData);
        // The device-recording callbacks do nothing, and finishWithSuccess below does not wait for
        // them.
        SdkManager.getInstance().recordDevice(this, new SdkManager.LogoutCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String msg) {

            }
        });
        // The inmd value from the server becomes the mobile id reported to the game.
        finishWithSuccess(inmd, "Login Success");
    }

    /**
     * Adds a linked-account entry for each provider of the current Firebase user; other provider
     * ids are ignored, and nothing happens while firebaseUser is null.
     */
    private void updateLoginProvider() {

        if (firebaseUser != null) {
            for (UserInfo user : firebaseUser.getProviderData()) {
                // Id of the provider (ex: google.com)
                String providerId = user.getProviderId();
                // UID specific to the provider
                String uid = user.getUid();
                // Email address
                String email = user.getEmail();

                Log.d("test", "ProvideId = " + providerId + " , UID = " + uid + " , Email = " + email);

                // The provider ids facebook.com, google.com and password map to FACEBOOK, GOOGLE
                // and EMAIL, the same labels that setUserLogin stores.
                if (providerId.equals("facebook.com"))
                    sessionManager.addLinkedAccount("FACEBOOK");
                if (providerId.equals("google.com"))
                    sessionManager.addLinkedAccount("GOOGLE");
                if (providerId.equals("password"))
                    sessionManager.addLinkedAccount("EMAIL");
            }
        }
    }

    /**
     * Reports success either in-process or by broadcast, chosen by comparing this app's package
     * with the requested game package, then closes the screen.
     */
    private void finishWithSuccess(String mobileId, String msg) {

        showProgress(false);
        String appPackageName = getApplication().getPackageName();
        Log.d(Constants.logTag, "appPacakename : " + appPackageName);
        Log.d(Constants.logTag, "mGamePackageName : " + gamePackageName);
        // When gamePackageName is null, because the extra was not supplied, equals is false and
        // the broadcast branch runs.
        if (appPackageName.equals(gamePackageName)) {
            Log.d(Constants.logTag, "finishActivityWithSuccess-Login at itselft with " + mobileId);
            WelriRia.getInstance().getResultHandler().onPair(mobileId,msg);
            sessionManager.setGameMobileId(mobileId);
        } else {
            // The broadcast goes to one fixed package with that package's GAME_LOGIN action and
            // carries the partner code and game package; the mobile id is only logged.
            Log.d(Constants.logTag, "finishActivityWithSuccess-Login from other app " + mobileId);
            Intent intent = new Intent();
            SdkManager.getInstance();
            intent.setAction("com.ralvitec.mobileapp" + ".GAME_LOGIN");
            SdkManager.getInstance();
            intent.setPackage("com.ralvitec.mobileapp");
            intent.putExtra("playpassLoginGameResult", "true");
            intent.putExtra("partnerCode", partnerCode);
            SdkManager.getInstance();
            intent.putExtra(SdkManager.gamePackageNameKey, gamePackageName);
            sendBroadcast(intent);
        }


        finish();
    }

    /**
     * Every failure path calls the shared result handler before closing, so the caller learns of
     * the failure before the activity finishes.
     */
    private void finishWithError(String errMsg) {
        WelriRia.getInstance().getResultHandler().onFailure(errMsg);
        finish();
    }


    /**
     * Stops the two Facebook trackers created in initFacebook.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    /**
     * Registers the auth-state listener so firebaseUser is updated while the screen is visible,
     * and reapplies the texts.
     */
    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.BindingAccountActivity");
        super.onStart();
        SdkManager.firebaseAuth.addAuthStateListener(authStateListener);
        applyTexts();
    }

    /**
     * Removes the listener added in onStart; firebaseUser then keeps its last value.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (authStateListener != null) {
            SdkManager.firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    /**
     * The superclass call finishes the activity; the failure is still reported through the result
     * handler before finish is called again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithError("User Cancel");
    }

    /**
     * Sets every view's text from resources, so a locale change applied before this call is
     * reflected; any exception, for example from a view missing in the layout, is only logged.
     */
    private void applyTexts() {
        try {
            id_input.setHint(R.string.signin_edittext_hint1);
            password_input.setHint(R.string.signin_edittext_hint2);
            login_playID_button.setText(R.string.signin_button);
            textForgotPassword.setText(R.string.signin_forgot_password);
            textOr.setText(R.string.signin_or);
            textSignUp.setText(R.string.signup);
            textSelectCountry.setText(R.string.select_country);
            login_facebook_button.setText(R.string.signin_button_facebook);
            countryImg.setImageResource(R.drawable.country_device);

            signInButton.setText(R.string.common_signin_button_text_long);


        } catch (Exception ex) {
            Log.d("error", ex.toString());
        }
    }

    /**
     * Reads the stored country id; only the id "2" switches the app locale, to the language code
     * th, and an empty id leaves it unchanged.
     */
    private void applyLocale() {
        String selected = sessionManager.getCountrySelectedId();
        if (!selected.equals("")) {
            if (selected.equals("2")) {
                Configuration config = getBaseContext().getResources().getConfiguration();

                String lang = "th";
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);

                // From API 17 the locale is set through setLocale; older versions assign the
                // public locale field.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                // Updates the base context's resources before applyTexts, so the following text
                // lookups use the new locale.
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                applyTexts();
            }
        }
    }

    /**
     * Shows or hides the shared progress dialog; while the activity is finishing the call does
     * nothing, so no dialog is attached to a closing window.
     */
    private void showProgress(boolean show) {
        if (!isFinishing()) {
            // Any dialog still showing is dismissed first, so repeated true calls replace the
            // dialog instead of stacking them.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (show) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading, Please wait...");
                // Not cancellable, so the user cannot close it with back while a request is
                // pending.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Shows a modal alert whose OK button only closes it; the activity stays open for another
     * attempt.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert);

        builder.show();
    }

    /**
     * Records the resume time for the start-up trace, as onCreate and onStart do for their phases.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.BindingAccountActivity");
        super.onResume();
    }


}
