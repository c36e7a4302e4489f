/*
 * Shows a sign-in popup and reports each outcome to the handler from
 * WelriRia.getInstance().getResultHandler(), or shows an error dialog when that handler is null.
 * The companion-app button hands off to com.ralvitec.mobileapp or SignInActivity, and the guest
 * button delegates to SdkManager.signInAnonymously. Facebook and Google logins run provider
 * sign-in, then Firebase signInWithCredential, then a signed POST. Its error_code 0 leads to
 * registerOneSignalUser, which calls saveLoginData once and writes the database user record, and
 * then to syncProviderSession. These steps share the static session preferences, ralvitecMasterId,
 * loginDataSaved and the single progressDialog.
 */
package com.welriria.android;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.LoginEvent;
import com.facebook.ProfileTracker;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.onesignal.OneSignal;
import com.welriria.network.Constants;
import com.welriria.network.HttpRequest;
import com.welriria.network.WelriRia;
import com.welriria.model.UserData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Login popup that offers the companion app or PlayID, Facebook, Google and guest sign-in.
 * Outcomes go to the WelriRia result handler. When no handler is set, an error dialog is shown
 * instead.
 */
public class GameLoginPopupActivity extends android.support.v4.app.FragmentActivity {

    /**
     * The four sign-in buttons. initViews finds all of them and wires the companion-app and guest
     * ones, while initFacebook and initGoogle attach the other two listeners, so both must run
     * after initViews.
     */
    CircleImageView asLogo;
    CircleImageView googleLogo;
    CircleImageView facebookLogo;
    CircleImageView guestLogo;
    /**
     * Created in initFacebook. onActivityResult forwards every result to it, which is how a
     * Facebook login started by a click reaches the registered FacebookCallback.
     */
    com.facebook.CallbackManager callbackManager;
    com.facebook.AccessTokenTracker accessTokenTracker;
    com.facebook.AccessToken currentAccessToken;
    ProfileTracker profileTracker;
    /**
     * Public and static, so it holds the client built by the most recently created popup.
     * initGoogle builds it, and the Google click listener passes it to getSignInIntent.
     */
    public static GoogleApiClient googleApiClient;
    ImageView closeButton;
    ImageView bannerImage;
    /**
     * Set to the provider-prefixed master id only after the server answers error_code 0.
     * saveLoginData and both database branches of registerOneSignalUser read it, so it stays null
     * until then.
     */
    private String ralvitecMasterId;
    /**
     * Starts false for each instance. saveLoginData sets it, and registerOneSignalUser checks it
     * before calling saveLoginData.
     */
    private boolean loginDataSaved; //the game hears onPair once, not again on the re-run for a new user
    /**
     * Starts true but is overwritten whenever the intent has an extras bundle. Bundle.getBoolean
     * yields false for a missing key, so a bundle without guestIdEnableKey hides the guest button.
     */
    private boolean guestEnabled = true;
    /**
     * These identifiers come from the launching intent and stay null when it has no extras. They
     * are forwarded to the companion app or SignInActivity, and serviceId and uid also go into the
     * signed server bodies.
     */
    private String gameCode;
    private String extraCode;
    private String serviceId;
    private String partnerCode;
    private String uid;
    /**
     * Static and replaced in every onCreate. Login paths write the login type, linked accounts,
     * profile and game mobile id into it, and applyLanguageOverride reads the selected country id
     * from it.
     */
    public static PlayPassPreferences session;

    /** ALL TEXTVIEW HERE */
    private TextView selectWayTextView;
    private TextView countryTextView;

    /** ALL LINEARLAYOUT BUTTON HERE*/
    private LinearLayout selectCountryButton;
    /**
     * Its click acts only while bannerImage is visible, and loadBanner decides that from the
     * fetchClientIp result.
     */
    private LinearLayout downloadButton;

    /**
     * Read from the "isBindAcc" extra. When it is true, the guest button is hidden, the
     * companion-app button always opens SignInActivity, and saveLoginData skips setGameMobileId.
     */
    boolean isBindAccount;
    /**
     * One shared dialog. dismissProgress sets it to null only when it was showing, and
     * showProgress then builds a new one.
     */
    private ProgressDialog progressDialog;

    /**
     * Used by both credential sign-ins. mAuthListener only logs state changes; it is attached in
     * onStart and removed in onStop.
     */
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Assigned to the database root in registerOneSignalUser each time the OneSignal ids arrive.
     */
    private com.google.firebase.database.DatabaseReference userDatabaseRef;

    /**
     * Extras are read first because initViews sets guest visibility from guestEnabled and
     * isBindAccount. With no extras bundle, isBindAccount is false, guestEnabled stays true and
     * the string identifiers stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.GameLoginPopupActivity");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.game_login_popup_layout);
        // Slides the popup up. The close button, back and menu paths play the push_down pair to
        // reverse it.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            gameCode = extra.getString("gameCode");
            partnerCode = extra.getString(SdkManager.getInstance().gamePartnerCodeKey);
            serviceId = extra.getString(SdkManager.getInstance().serviceIdKey);
            uid = extra.getString(SdkManager.getInstance().deviceIdKey);
            extraCode = extra.getString(SdkManager.getInstance().gamePackageNameKey);
            guestEnabled = extra.getBoolean(SdkManager.getInstance().guestIdEnableKey);
            isBindAccount = extra.getBoolean("isBindAcc", false);
        } else {
            isBindAccount = false;
        }

        // The Facebook SDK is initialized before initFacebook creates the CallbackManager and
        // trackers.
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        mAuth = FirebaseAuth.getInstance();
        // session must exist before applyLanguageOverride reads the country id and before any
        // login path writes to it.
        session = new PlayPassPreferences(this);
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                com.google.firebase.auth.FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.d("login", "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    Log.d("login", "onAuthStateChanged:signed_out");
                }
            }
        };

        // Order matters here. initViews finds the logos that initFacebook and initGoogle attach
        // listeners to, and applyLanguageOverride calls updateTexts on views found in initViews.
        // loadBanner comes last and keeps the progress dialog up until the IP fetch answers.
        initViews();
        initFacebook();
        initGoogle();

        applyLanguageOverride();
        loadBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game_menu, menu);
        return true;
    }

    /**
     * Only the close_icon item finishes the popup. Any item, handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.close_icon) {
            this.finish();
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        }

        return true;
    }

    /**
     * super.onBackPressed finishes the activity before the handler is told "User Cancel", the same
     * string the close button sends.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
        if (playPassResultHandler != null) {
            playPassResultHandler.onFailure("User Cancel");
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        } else {
            showErrorDialog("Error!", "Please restart app and try again.");
        }
    }

    /**
     * Finds the views and wires the download, close, companion-app, guest and country buttons. The
     * Facebook and Google logos are found here, but they get their listeners later in initFacebook
     * and initGoogle.
     */
    public void initViews() {
        asLogo = (CircleImageView) findViewById(R.id.logo_as);
        facebookLogo = (CircleImageView) findViewById(R.id.logo_fb);
        googleLogo = (CircleImageView) findViewById(R.id.logo_gg);
        guestLogo = (CircleImageView) findViewById(R.id.logo_guest);
        // Guest stays visible only when guestEnabled is true and isBindAccount is false. For
        // example, guestEnabled true with isBindAccount true ends at GONE, because the second
        // check overrides the first.
        if (guestEnabled) {
            guestLogo.setVisibility(View.VISIBLE);
        } else {
            guestLogo.setVisibility(View.GONE);
        }

        if (isBindAccount) {
            guestLogo.setVisibility(View.GONE);
        }

        closeButton = (ImageView) findViewById(R.id.closeBtn);
        bannerImage = (ImageView) findViewById(R.id.ralvitec_banner);
        selectWayTextView = (TextView) findViewById(R.id.textSelectWay);
        countryTextView = (TextView) findViewById(R.id.textSelectCountry);
        selectCountryButton = (LinearLayout) findViewById(R.id.selectCountryBtn);
        downloadButton = (LinearLayout) findViewById(R.id.downloadBtn);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerImage.getVisibility() == View.VISIBLE) {
                    openDownloadLink();
                }
            }
        });

        // With a handler, the game receives onFailure("User Cancel") and the popup closes with the
        // slide-down animation. Without one, the popup stays open and shows the error dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                if (playPassResultHandler != null) {
                    playPassResultHandler.onFailure("User Cancel");
                    GameLoginPopupActivity.this.finish();
                    overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);

                } else {
                    showErrorDialog("Error!", "Please restart app and try again.");
                }
            }
        });

        asLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The companion app is used only when it is installed and the popup is not
                // binding. Binding always goes to SignInActivity, even if the app is present.
                boolean isAppInstalled = isPackageInstalled("com.ralvitec.mobileapp");
                if (isAppInstalled && !isBindAccount) {
                    // The launch intent is a text/plain ACTION_SEND that carries the SdkManager
                    // keys this activity read, plus gameRequestLoginKey set to true. NEW_TASK and
                    // CLEAR_TOP start it in its own task before this popup finishes.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.ralvitec.mobileapp");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.setAction(Intent.ACTION_SEND);
                    launchIntent.putExtra(SdkManager.getInstance().gamePartnerCodeKey,partnerCode);
                    launchIntent.putExtra(SdkManager.getInstance().gameRequestLoginKey,true);
                    launchIntent.putExtra(SdkManager.getInstance().gamePackageNameKey, extraCode);
                    launchIntent.putExtra(SdkManager.getInstance().serviceIdKey, serviceId);
                    launchIntent.putExtra(SdkManager.getInstance().deviceIdKey, uid);
                    launchIntent.setType("text/plain");
                    startActivity(launchIntent);
                    GameLoginPopupActivity.this.finish();
                    Log.d("test", "App is already installed on your phone");
                } else {
                    Log.d("test", "App is not currently installed on your phone");
                    // SignInActivity receives the literal keys "partnerCode", "serviceID" and
                    // "uid", not the SdkManager keys this activity reads. Both sides must
                    // agree on these names.
                    Intent intent = new Intent(GameLoginPopupActivity.this, SignInActivity.class);
                    // gamePackageNameKey and isBindAcc use the same keys this activity reads, so
                    // SignInActivity sees the binding mode.
                    intent.putExtra("gameCode", gameCode);
                    intent.putExtra("partnerCode", partnerCode);
                    intent.putExtra("serviceID", serviceId);
                    intent.putExtra("uid", uid);
                    intent.putExtra(SdkManager.getInstance().gamePackageNameKey, extraCode);
                    intent.putExtra("isBindAcc", isBindAccount);
                    startActivity(intent);
                    GameLoginPopupActivity.this.finish();
                }
            }
        });

        // Guest login keeps the progress dialog up until signInAnonymously, called with
        // partnerCode and serviceId, calls back. onPair passes the master id and token to the game
        // unchanged and records GUEST as the session login type. onFailure passes the error string
        // through.
        guestLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress("Loading, please wait...");
                SdkManager.getInstance().signInAnonymously(GameLoginPopupActivity.this, partnerCode, serviceId, new WelriRia.PairCallback() {
                    @Override
                    public void onPair(String masterId, String token) {

                        WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                        if (playPassResultHandler != null) {
                            com.crashlytics.android.answers.Answers.getInstance().logLogin(new LoginEvent().putMethod("Login Guest").putSuccess(true));
                            playPassResultHandler.onPair(masterId, token);
                            session.setUserLogin("GUEST");
                            dismissProgress();
                            GameLoginPopupActivity.this.finish();
                            overridePendingTransition(R.anim.push_down_in,R.anim.push_down_out);
                        } else {
                            showErrorDialog("Error!", "Please restart app and try again.");
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                        WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                        if (playPassResultHandler != null) {
                            com.crashlytics.android.answers.Answers.getInstance().logLogin(new LoginEvent().putMethod("Login Guest").putSuccess(false));
                            playPassResultHandler.onFailure(error);
                            dismissProgress();
                            GameLoginPopupActivity.this.finish();

                        } else {
                            showErrorDialog("Error!", "Please restart app and try again.");
                        }
                    }
                });
            }
        });

        // Opens LanguageActivity. When the popup comes back to the front, onStart and onResume
        // refresh the texts and the banner from the current resources and default locale.
        selectCountryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameLoginPopupActivity.this, LanguageActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs the incentive program first and opens a download page only from onDone. The page
     * address ends with gameCode. If no activity can handle it, ActivityNotFoundException leads to
     * the store page of com.ralvitec.mobileapp instead, and either way the popup finishes.
     */
    private void openDownloadLink() {
        SdkManager.getInstance().openIncentiveProgram(this, Constants.INCENTIVE_PROGRAM_ID, new WelriRia.VoidCallback() {
            @Override
            public void onDone() {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://download-links.example/" + gameCode)));
                    GameLoginPopupActivity.this.finish();
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralvitec.mobileapp")));
                    GameLoginPopupActivity.this.finish();
                }
            }

            // Only the superclass behaviour runs, so the popup stays open.
            @Override
            public void onFailure(String error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
     * GET_ACTIVITIES only widens the returned info, and that info is discarded.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Sets up Facebook login. The CallbackManager created here receives activity results through
     * onActivityResult, and the profile tracker only logs old and new profile ids.
     */
    private void initFacebook() {
        callbackManager = com.facebook.CallbackManager.Factory.create();

        accessTokenTracker = new com.facebook.AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(com.facebook.AccessToken oldAccessToken, com.facebook.AccessToken currentAccessToken) {
            }
        };
        // If the access token is available already assign it.
        currentAccessToken = com.facebook.AccessToken.getCurrentAccessToken();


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

        facebookLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The login starts before the callback is registered, but the result only arrives
                // later through onActivityResult and callbackManager, so the callback is in place
                // by then. Success leads to firebaseSignInWithFacebook, while cancel and error
                // only log.
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(GameLoginPopupActivity.this, Arrays.asList("email", "public_profile", "user_friends"));
                com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {

                        Log.d("facebook", loginResult.toString());
                        firebaseSignInWithFacebook(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("facebook", "cancel");
                    }

                    @Override
                    public void onError(com.facebook.FacebookException exception) {

                        Log.d("facebook", exception.toString());
                    }
                });
            }
        });
    }

    /**
     * Requests an ID token for web_client_id_2. firebaseSignInWithGoogle turns that token into a
     * Firebase credential, and loginToServerWithGoogle hashes it into the password, so both depend
     * on requestIdToken.
     */
    private void initGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.web_client_id_2))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestEmail().build();

        // enableAutoManage ties the client's connect and disconnect to this FragmentActivity's
        // lifecycle. Connection failures are ignored.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
            }
        }).addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso).build();

        googleLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The failure paths of onActivityResult and firebaseSignInWithGoogle dismiss the
                // dialog shown here.
                showProgress("Loading, please wait...");

                Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // 9001 is the request code that onActivityResult matches to recognise the Google
                // result.
                startActivityForResult(signInIntent, 9001);
            }
        });
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential. On success the session
     * records FACEBOOK and the Graph profile request follows; on failure the handler gets the
     * exception message.
     */
    private void firebaseSignInWithFacebook(final com.facebook.login.LoginResult loginResult) {

        final com.facebook.AccessToken accessToken = loginResult.getAccessToken();
        Log.d(Constants.LOG_TAG, "Facebook User ID : " + accessToken.getUserId());

        showProgress("Loading, please wait...");
        com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.FacebookAuthProvider.getCredential(accessToken.getToken());
        // The catch covers only exceptions thrown while starting sign-in. Asynchronous failures
        // arrive in the listener as an unsuccessful task.
        try {

            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) {
                            Log.d("facebook", "signInWithCredential:onComplete:" + task.isSuccessful());

                            // The two checks on task.isSuccessful() are exclusive, so exactly one branch runs
                            // per completion.
                            if (!task.isSuccessful()) {

                                Log.w("test", "signInWithCredential", task.getException());
                                Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication failed.",
                                        Toast.LENGTH_SHORT).show();

                                WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                                if (playPassResultHandler != null) {
                                    playPassResultHandler.onFailure(task.getException().getMessage());
                                    dismissProgress();
                                    GameLoginPopupActivity.this.finish();
                                } else {
                                    showErrorDialog("Error!", "Please restart app and try again.");
                                }
                            }

                            if (task.isSuccessful()) {
                                session.setUserLogin("FACEBOOK");
                                Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication Facebook Success.",Toast.LENGTH_SHORT).show();
                                requestFacebookProfile(accessToken, loginResult);
                            }
                        }
                    });
        } catch (final Exception ex) {
            ex.printStackTrace();
            WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
            if (playPassResultHandler != null) {
                playPassResultHandler.onFailure(ex.getMessage());
                // On a synchronous failure the Facebook session is logged out, so the next click
                // starts a fresh login.
                facebookLogOut();
                GameLoginPopupActivity.this.finish();

            } else {
                showErrorDialog("Error!", "Please restart app and try again.");
            }
        }
    }

    /**
     * accessToken and loginResult.getAccessToken() are the same token, as passed by
     * firebaseSignInWithFacebook. The Graph "me" request runs asynchronously and hands the
     * returned JSON and response to loginToServerWithFacebook.
     */
    private void requestFacebookProfile(final com.facebook.AccessToken accessToken, final com.facebook.login.LoginResult loginResult) {

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                loginToServerWithFacebook(accessToken, object, response);
            }
        });
        Bundle parameters = new Bundle();
        // The field names requested here are the ones loginToServerWithFacebook reads with
        // object.has. A field left out here is sent to the server as an empty string.
        parameters.putString("fields", "id,name,first_name,last_name,link,birthday,gender,email,timezone,locale,is_verified");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds the signed Facebook login body and posts it. error_code 0 stores the master id and
     * hands inmd to registerOneSignalUser. The three named error codes pass the code string to the
     * handler, and any other code passes "40000". Non-success branches with a handler present also
     * log out of Facebook.
     */
    private void loginToServerWithFacebook(final com.facebook.AccessToken accessToken, JSONObject object,
                                           GraphResponse response) {

        // A LinkedHashMap keeps the put order, so joinValuesWithKey sees the fields in exactly the
        // order below, and moving a put changes the signed payload. The signature is computed over
        // the entries before it is added, so it never covers itself.
        LinkedHashMap<String, String> body = new LinkedHashMap<>();
        // The prefix is followed directly by the user id: with prefix P and user id 123, the
        // master id is P123.
        final String masterId = Constants.FACEBOOK_MASTER_ID_PREFIX + accessToken.getUserId();

        try {
            body.put(Constants.FACEBOOK_ID_KEY, accessToken.getUserId());
            // Each profile field falls back to "" when the Graph object lacks it; for example, a
            // user who shares no birthday sends an empty birthday. A null object makes the first
            // object.has call throw, and the catch below reports that to the handler.
            body.put(Constants.FACEBOOK_FIRST_NAME_KEY, object.has("first_name") ? object.getString("first_name") : "");
            body.put(Constants.FACEBOOK_NAME_KEY, object.has("name") ? object.getString("name") : "");
            body.put(Constants.FACEBOOK_LAST_NAME_KEY, object.has("last_name") ? object.getString("last_name") : "");
            body.put(Constants.FACEBOOK_LINK_KEY, object.has("link") ? object.getString("link") : "");
            body.put(Constants.FACEBOOK_BIRTHDAY_KEY, object.has("birthday") ? object.getString("birthday") : "");
            body.put(Constants.FACEBOOK_GENDER_KEY, object.has("gender") ? object.getString("gender") : "");
            body.put(Constants.FACEBOOK_EMAIL_KEY, object.has("email") ? object.getString("email") : "");
            body.put(Constants.FACEBOOK_TIMEZONE_KEY, object.has("timezone") ? object.getString("timezone") : "");
            body.put(Constants.FACEBOOK_LOCALE_KEY, object.has("locale") ? object.getString("locale") : "");
            // org.json getString also returns non-string values in string form, so a boolean
            // is_verified is sent as "true" or "false".
            body.put(Constants.FACEBOOK_VERIFIED_KEY, object.has("is_verified") ? object.getString("is_verified") : "");
            body.put(Constants.FACEBOOK_IP_ADDRESS_KEY, "");
            body.put(Constants.FACEBOOK_SERVICE_ID_KEY, serviceId);
            body.put(Constants.FACEBOOK_MASTER_ID_KEY, masterId);
            body.put(Constants.DEVICE_ID_KEY, uid);

            String payload = WelriRia.getInstance().joinValuesWithKey(body);
            body.put(Constants.SIGNATURE_KEY, WelriRia.getInstance().hash(payload));

            List<NameValuePair> nameValuePairs = WelriRia.getInstance().toNameValuePairs(body);

            // USE_LIVE_SERVER picks the live or the test host, and the login path is appended to
            // it.
            final String host = Constants.USE_LIVE_SERVER ? Constants.LIVE_SERVER_URL : Constants.TEST_SERVER_URL;
            final String url = host + Constants.FACEBOOK_LOGIN_PATH;
            WelriRia.getInstance().getHttpRequest().post(url, nameValuePairs, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject response) {

                    Log.d(Constants.LOG_TAG, "Login with : " + response.toString());
                    final int STATUS_ERROR_EXISTING_ACCOUNT = 10002;
                    final int STATUS_ERROR_ALREADY_LINKED = 10003;
                    final int STATUS_ERROR_EMAIL_EXISTING= 30004;

                    // error_code is read as an int, and 0 is the only success value.
                    if (response.get("error_code").getAsInt() == 0) {

                        com.crashlytics.android.answers.Answers.getInstance().logLogin(new LoginEvent().putMethod("Login Facebook").putSuccess(true));
                        // The master id must be stored before registerOneSignalUser runs, because
                        // saveLoginData and the database writes both read ralvitecMasterId.
                        GameLoginPopupActivity.this.ralvitecMasterId = masterId;
                        // inmd becomes the id given to the game's onPair and, inside
                        // saveLoginData, the session's game mobile id.
                        String InMd = response.get("inmd").getAsString();

                        session.setUserLogin("FACEBOOK");
                        registerOneSignalUser(InMd); // get and set user data here
                        // Runs after registerOneSignalUser has started its asynchronous work. It
                        // records every linked provider of the current Firebase user.
                        syncProviderSession();

                        finish();

                    } else if (response.get("error_code").getAsInt() == STATUS_ERROR_EXISTING_ACCOUNT ||
                            response.get("error_code").getAsInt() == STATUS_ERROR_ALREADY_LINKED ||
                            response.get("error_code").getAsInt() == STATUS_ERROR_EMAIL_EXISTING) {

                        WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                        if (playPassResultHandler != null) {
                            // The handler receives the numeric code as a string, for example
                            // "10003" for STATUS_ERROR_ALREADY_LINKED.
                            playPassResultHandler.onFailure(response.get("error_code").getAsString());
                            facebookLogOut();
                            finish();
                        } else {
                            showErrorDialog("Error!", "Please restart app and try again.");
                        }

                    } else {
                        facebookLogOut();
                        WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                        if (playPassResultHandler != null) {
                            playPassResultHandler.onFailure("40000");
                            finish();
                        } else {
                            showErrorDialog("Error!", "Please restart app and try again.");
                        }

                    }
                }

                @Override
                public void onError(String error) {
                    // On a transport failure, the failure is logged to Answers and toasted and
                    // passed to the handler when one is set. After the Facebook logout the popup
                    // finishes, and no error dialog is shown on this path.
                    super.onError(error);
                    com.crashlytics.android.answers.Answers.getInstance().logLogin(new LoginEvent().putMethod("Login Facebook").putSuccess(false));
                    Log.d(Constants.LOG_TAG, "Login(Failure) with : " + error);
                    Toast.makeText(AppContextHolder.getInstance().getContext(), error,
                            Toast.LENGTH_SHORT).show();

                    WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                    if (playPassResultHandler != null) {
                        playPassResultHandler.onFailure(error);
                    }
                    facebookLogOut();
                    finish();
                }
            });
        } catch (final Exception ex) {
            ex.printStackTrace();
            com.crashlytics.android.answers.Answers.getInstance().logLogin(new LoginEvent().putMethod("Login Facebook").putSuccess(false));
            WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
            if (playPassResultHandler != null) {
                playPassResultHandler.onFailure(ex.getMessage());
                facebookLogOut();
                finish();
            } else {
                showErrorDialog("Error!", "Please restart app and try again.");
            }
        }
    }

    /**
     * Every result goes to callbackManager first so a pending Facebook login completes. Only
     * request code 9001 is then read as a Google sign-in result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9001) {
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            try {
                Log.d("text", "resultCode = " + result.getStatus().toString());
                // A successful result moves on to Firebase sign-in with the account. Any other
                // status is toasted, and its toString is what the handler receives.
                if (result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    firebaseSignInWithGoogle(account);
                } else {
                    Toast.makeText(AppContextHolder.getInstance().getContext(), "result = " + result.getStatus().toString(),
                            Toast.LENGTH_SHORT).show();

                    dismissProgress();
                    WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                    if (playPassResultHandler != null) {
                        playPassResultHandler.onFailure(result.getStatus().toString());
                        finish();
                    } else {
                        showErrorDialog("Error!", "Please restart app and try again.");
                    }
                }
            } catch (final Exception ex) {
                Toast.makeText(AppContextHolder.getInstance().getContext(), "result = " + ex.getMessage(),
                        Toast.LENGTH_SHORT).show();
                dismissProgress();
                WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                if (playPassResultHandler != null) {
                    playPassResultHandler.onFailure(ex.getMessage());
                    finish();
                } else {
                    showErrorDialog("Error!", "Please restart app and try again.");
                }
            }
        }

    }

    /**
     * Signs into Firebase with the Google ID token and no access token. Success records GOOGLE in
     * the session before the server login, so registerOneSignalUser later picks the googleEmail
     * field.
     */
    private void firebaseSignInWithGoogle(final GoogleSignInAccount account) {
        Log.d("login", "firebaseAuthWithGoogle:" + account.getId());

        com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        try {

            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) {
                            Log.d(Constants.LOG_TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                            if (!task.isSuccessful()) {
                                Log.d(Constants.LOG_TAG, "signInWithCredential", task.getException());
                                Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication failed.",
                                        Toast.LENGTH_SHORT).show();

                                dismissProgress();
                                WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                                if (playPassResultHandler != null) {
                                    playPassResultHandler.onFailure(task.getException().getMessage());
                                    finish();
                                } else {
                                    showErrorDialog("Error!", "Please restart app and try again.");
                                }
                            }

                            if (task.isSuccessful()) {
                                session.setUserLogin("GOOGLE");

                                GameLoginPopupActivity.this.loginWithGoogleAccount(account);
                                Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication Google+ Success.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (final Exception ex) {
            ex.printStackTrace();
            WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
            if (playPassResultHandler != null) {
                playPassResultHandler.onFailure(ex.getMessage());
                finish();
            } else {
                showErrorDialog("Error!", "Please restart app and try again.");
            }
        }
    }

    /**
     * Only forwards to loginToServerWithGoogle.
     */
    private void loginWithGoogleAccount(GoogleSignInAccount account) {
        loginToServerWithGoogle(account);

    }

    /**
     * Builds the signed Google login body and posts it. The success and error-code branches match
     * loginToServerWithFacebook but call signOutGoogle instead of facebookLogOut.
     */
    private void loginToServerWithGoogle(final GoogleSignInAccount account) {
        LinkedHashMap<String, String> body = new LinkedHashMap<>();
        // The master id is GOOGLE_MASTER_ID_PREFIX followed by account.getId().
        final String masterId = Constants.GOOGLE_MASTER_ID_PREFIX + account.getId();
        // Derived password. account.getIdToken(), PASSWORD_SEPARATOR and the SDK salt are joined, then
        // hashed. For example, with getIdToken() = "t", separator ":" and salt "s", the hash input is
        // "t:s". A different salt gives a different password for the same account.
        final String passwordForGoogle = account.getIdToken() + Constants.PASSWORD_SEPARATOR + WelriRia.getInstance().getPasswordSalt();
        // The hash of the joined string is sent under GOOGLE_ACCESS_TOKEN_KEY, not the raw ID
        // token.
        final String hashGooglePassword = WelriRia.getInstance().hash(passwordForGoogle);

        try {
            body.put(Constants.GOOGLE_ID_KEY, account.getId());
            body.put(Constants.GOOGLE_EMAIL_KEY, account.getEmail());
            // Fields the account object does not supply are sent as fixed "0" or empty values.
            body.put(Constants.GOOGLE_VERIFIED_EMAIL_KEY, "0");
            body.put(Constants.GOOGLE_NAME_KEY, account.getDisplayName());
            body.put(Constants.GOOGLE_GIVEN_NAME_KEY, account.getGivenName());
            body.put(Constants.GOOGLE_FAMILY_NAME_KEY, account.getFamilyName());
            body.put(Constants.GOOGLE_LINK_KEY, "");
            // getPhotoUrl is null when the account has no photo, and that case is sent as "".
            body.put(Constants.GOOGLE_PICTURE_KEY, account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
            body.put(Constants.GOOGLE_GENDER_KEY, "0");
            body.put(Constants.GOOGLE_LOCALE_KEY, "");
            body.put(Constants.GOOGLE_MOBILE_KEY, "");
            body.put(Constants.GOOGLE_MOBILE_COUNTRY_KEY, "");

            body.put(Constants.GOOGLE_MOBILE_STATUS_KEY, "0");
            body.put(Constants.GOOGLE_ACCESS_TOKEN_KEY, hashGooglePassword);// hashed password
            body.put(Constants.GOOGLE_IP_ADDRESS_KEY, "");
            body.put(Constants.GOOGLE_LOGIN_DATE_KEY, WelriRia.getInstance().getFormattedDate());
            body.put(Constants.GOOGLE_SERVICE_ID_KEY, serviceId);
            body.put(Constants.GOOGLE_MASTER_ID_KEY, masterId);// generate masterId
            body.put(Constants.DEVICE_ID_KEY, uid);
            String payload = WelriRia.getInstance().joinValuesWithKey(body);
            body.put(Constants.SIGNATURE_KEY, WelriRia.getInstance().hash(payload));
            List<NameValuePair> nameValuePairs = WelriRia.getInstance().toNameValuePairs(body);
            final String host = Constants.USE_LIVE_SERVER? Constants.LIVE_SERVER_URL : Constants.TEST_SERVER_URL;
            final String url = host + Constants.GOOGLE_LOGIN_PATH;

            WelriRia.getInstance().getHttpRequest().post(url, nameValuePairs, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject response) {
                    Log.d(Constants.LOG_TAG, "Login with : " + response.toString());
                    final int STATUS_ERROR_EXISTING_ACCOUNT = 10002;
                    final int STATUS_ERROR_ALREADY_LINKED = 10003;
                    final int STATUS_ERROR_EMAIL_EXISTING= 30004;

                    // Uses the same three named codes as the Facebook path.
                    if (response.get("error_code").getAsInt() == 0) {

                        com.crashlytics.android.answers.Answers.getInstance().logLogin(new LoginEvent().putMethod("Login Google").putSuccess(true));
                        // Stored before registerOneSignalUser for the same reason as the Facebook
                        // path: later steps read ralvitecMasterId.
                        GameLoginPopupActivity.this.ralvitecMasterId = masterId;
                        String InMd = response.get("inmd").getAsString();
                        session.setUserLogin("GOOGLE");

                        registerOneSignalUser(InMd); // get and set user data here
                        syncProviderSession();
                        finish();

                    } else if (response.get("error_code").getAsInt() == STATUS_ERROR_EXISTING_ACCOUNT ||
                            response.get("error_code").getAsInt() == STATUS_ERROR_ALREADY_LINKED ||
                            response.get("error_code").getAsInt() == STATUS_ERROR_EMAIL_EXISTING) {

                        WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                        if (playPassResultHandler != null) {
                            playPassResultHandler.onFailure(response.get("error_code").getAsString());
                            signOutGoogle(getApplicationContext());
                            finish();
                        } else {
                            showErrorDialog("Error!", "Please restart app and try again.");
                        }

                    } else {
                        WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
                        if (playPassResultHandler != null) {
                            playPassResultHandler.onFailure("40000");
                            signOutGoogle(getApplicationContext());
                            finish();
                        } else {
                            showErrorDialog("Error!", "Please restart app and try again.");
                        }
                    }

                }

                @Override
                public void onError(String error) {
                    // A transport failure is logged to Answers and toasted, then the sign-out
                    // activity starts.
                    super.onError(error);
                    com.crashlytics.android.answers.Answers.getInstance().logLogin(new LoginEvent().putMethod("Login Google").putSuccess(false));
                    Log.d(Constants.LOG_TAG, "Login(Failure) with : " + error);
                    Toast.makeText(AppContextHolder.getInstance().getContext(), error,
                            Toast.LENGTH_SHORT).show();

                    signOutGoogle(getApplicationContext());
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            com.crashlytics.android.answers.Answers.getInstance().logLogin(new LoginEvent().putMethod("Login Google").putSuccess(false));

            WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
            if (playPassResultHandler != null) {
                playPassResultHandler.onFailure(ex.getMessage());
                finish();
            } else {
                showErrorDialog("Error!", "Please restart app and try again.");
            }
        }
    }

    /**
     * Saves the login data on the first call only, then waits for the OneSignal ids and writes the
     * Firebase user record. A missing record gets a first multi-path write and then a second pass.
     * An existing record gets its provider email, master id and device entry updated, and is
     * copied into the session.
     */
    private void registerOneSignalUser(final String InnerMd) {
        // The Firebase user is captured once per call, so the idsAvailable callback uses the user
        // who was signed in when registration started.
        final com.google.firebase.auth.FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (!loginDataSaved) saveLoginData(InnerMd);

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // setSubscription(false) turns off push subscription for this device, while the
                // OneSignal user id is still stored below.
                OneSignal.setSubscription(false);
                Log.d("debug", "User:" + userId);
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);

                if (currentUser != null) {
                    String uId = currentUser.getUid();
                    // ANDROID_ID is the key under onesignalId, so each device of a user keeps its
                    // own OneSignal id; a user on two devices gets two entries.
                    String androidID = Settings.System.getString(GameLoginPopupActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                    userDatabaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();

                    // A single-value read decides between creating the record and updating it.
                    userDatabaseRef.child("users").child(uId).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                        @Override
                        public void onDataChange(com.google.firebase.database.DataSnapshot userSnapshot) {

                            if (!userSnapshot.exists()) {
                                Map<String, Object> userMap = new HashMap<>();
                                // updateChildren with root-relative paths writes all five values
                                // in one atomic update.
                                userMap.put("users/" + uId + "/onesignalId/" + androidID, userId);
                                userMap.put("users/" + uId + "/online/", true);
                                userMap.put("users/" + uId + "/photoURL/", currentUser.getPhotoUrl() == null ? "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/images%2Fas_icon.png?alt=media&token=YOUR_STORAGE_TOKEN" : currentUser.getPhotoUrl().getSchemeSpecificPart().startsWith("https:") ? currentUser.getPhotoUrl().getSchemeSpecificPart() : "https:" + currentUser.getPhotoUrl().getSchemeSpecificPart());
                                userMap.put("users/" + uId + "/profile/name/", currentUser.getDisplayName() == null ? "" : currentUser.getDisplayName());
                                userMap.put("users/" + uId + "/profile/" + Constants.MASTER_ID_FIELD + "/", ralvitecMasterId);

                                userDatabaseRef.updateChildren(userMap, new com.google.firebase.database.DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(com.google.firebase.database.DatabaseError databaseError, com.google.firebase.database.DatabaseReference databaseReference) {
                                        if (databaseError != null) {
                                            Log.d("test", databaseError.getMessage());
                                        } else {
                                            // After the first multi-path write succeeds, the whole
                                            // registration runs again from the top, except
                                            // saveLoginData. On that second pass the record
                                            // exists, so the branch below fills in the provider
                                            // email.
                                            registerOneSignalUser(InnerMd);
                                        }
                                    }
                                });
                            } else {
                                // The snapshot is mapped to UserData, and the code relies on it
                                // having a profile.
                                UserData user = userSnapshot.getValue(UserData.class);
                                UserData.Profile tempProfile = user.getProfile();


                                // The email goes into the field for the session's login type.
                                // GUEST, or any value other than FACEBOOK and GOOGLE, lands in
                                // playIDEmail.
                                switch (session.getUserLogin()) {
                                    case "FACEBOOK":
                                        userDatabaseRef.child("users").child(uId).child("profile").child("facebookEmail").setValue(currentUser.getEmail());
                                        tempProfile.setFacebookEmail(currentUser.getEmail());
                                        break;
                                    case "GOOGLE":
                                        userDatabaseRef.child("users").child(uId).child("profile").child("googleEmail").setValue(currentUser.getEmail());
                                        tempProfile.setGoogleEmail(currentUser.getEmail());
                                        break;
                                    default:
                                        userDatabaseRef.child("users").child(uId).child("profile").child("playIDEmail").setValue(currentUser.getEmail());
                                        tempProfile.setPlayIDEmail(currentUser.getEmail());
                                        break;
                                }

                                // The master id is written on every login, replacing any earlier
                                // value.
                                userDatabaseRef.child("users").child(uId).child("profile").child(Constants.MASTER_ID_FIELD).setValue(ralvitecMasterId);
                                user.getProfile().setRalvitec_masterID(ralvitecMasterId);

                                // The device's OneSignal id is written to the database and merged
                                // into the local copy, so the session profile matches the database
                                // without a second read.
                                userDatabaseRef.child("users").child(uId).child("onesignalId").child(androidID).setValue(userId);
                                Map<String, String> onesignalIdList;
                                if (user.getOnesignalId() != null) {
                                    onesignalIdList = user.getOnesignalId();
                                    onesignalIdList.put(androidID, userId);
                                } else {
                                    onesignalIdList = new HashMap<String, String>();
                                    onesignalIdList.put(androidID, userId);
                                }
                                user.setOnesignalId(onesignalIdList);

                                user.setProfile(tempProfile);

                                // set setUser data
                                session.setUserProfile(user);
                                // The session now holds the full profile, replacing the minimal
                                // one saved by saveLoginData. The recordDevice outcome is ignored.
                                SdkManager.getInstance().recordDevice(GameLoginPopupActivity.this, new SdkManager.LogoutCallback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailure(String error) {

                                    }
                                });

                            }

                        }

                        @Override
                        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                            Log.w("testdb", "getUser:onCancelled", databaseError.toException());
                        }
                    });

                    // These two calls run as soon as the read is started, before its result
                    // arrives. When currentUser is null neither runs here, and the callers' own
                    // finish calls close the popup.
                    dismissProgress();

                    finish();
                }
            }

        });
    }

    /**
     * Maps each provider of the current Firebase user to a linked-account name: facebook.com to
     * FACEBOOK, google.com to GOOGLE and password to EMAIL. Other provider ids are skipped, and
     * nothing happens when no user is signed in.
     */
    private void syncProviderSession() {
        //getting current user
        final com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            for (UserInfo userInfo : user.getProviderData()) {
                Log.d("test", "ProvideId = " + userInfo.getProviderId() + " , UID = "
                        + userInfo.getUid() + " , Email = " + userInfo.getEmail());
                if (userInfo.getProviderId().equals("facebook.com")) {
                    session.addLinkedAccount("FACEBOOK");
                } else if (userInfo.getProviderId().equals("google.com")) {
                    session.addLinkedAccount("GOOGLE");
                } else if (userInfo.getProviderId().equals("password")) {
                    session.addLinkedAccount("EMAIL");
                }
            }
        }
    }

    /**
     * Callers pass the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start an
     * activity from it. SignOutGoogleActivity performs the sign-out.
     */
    private void signOutGoogle(Context context) {
        final Intent intent = new Intent(context, SignOutGoogleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Clears the Facebook login, so the next Facebook click asks for login again.
     */
    private void facebookLogOut() {
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    /**
     * Attaches the logging auth listener, which onStop removes again. It also refreshes the texts
     * and banner for the current locale and orientation.
     */
    @Override
    public void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.GameLoginPopupActivity");
        super.onStart();
        if (mAuth != null && mAuthListener != null) {
            mAuth.addAuthStateListener(mAuthListener);
        }
        updateTexts();
        updateBannerImage();
    }

    /**
     * Refreshes the texts and banner again on every resume, for example when LanguageActivity
     * returns.
     */
    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.GameLoginPopupActivity");
        super.onResume();
        updateTexts();
        updateBannerImage();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            if (mAuth != null) {
                mAuth.removeAuthStateListener(mAuthListener);
            }
        }
    }

    /**
     * Called only when the activity handles configuration changes itself. In that case a rotation
     * swaps the banner between the landscape and portrait drawables without recreating the
     * activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTexts();
        updateBannerImage();
    }

    /**
     * The banner shows only when fetchClientIp answers through onErrorCode, whatever code it
     * carries. onFailure hides it, which also turns off the download button. Both paths dismiss
     * the progress dialog shown here.
     */
    private void loadBanner() {

        showProgress("Loading, please wait...");
        SdkManager.getInstance().fetchClientIp(this, new WelriRia.ErrorCodeCallback() {
            @Override
            public void onErrorCode(int errorCode) {
                bannerImage.setVisibility(View.VISIBLE);
                dismissProgress();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                bannerImage.setVisibility(View.GONE);
                dismissProgress();
            }
        });
    }

    /**
     * Picks one of four drawables by default language and orientation. For example, Thai in
     * portrait gives sdkads_port_th, and any language other than "th" in landscape gives
     * sdkads_lan_eng.
     */
    private void updateBannerImage() {
        if (Locale.getDefault().getLanguage().equals("th")) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.sdkads_lan_th));
            } else {
                bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.sdkads_port_th));
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.sdkads_lan_eng));
            } else {
                bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.sdkads_port_eng));
            }
        }
    }

    /**
     * Texts are loaded by resource id, so they follow whatever configuration applyLanguageOverride
     * set. Any exception is only logged.
     */
    private void updateTexts() {
        try {
            selectWayTextView.setText(R.string.game_login_popup_text);
            countryTextView.setText(R.string.select_country);

        } catch (Exception ex) {
            Log.d("error",ex.toString());
        }
    }

    /**
     * An empty country id keeps the system language, "2" switches to Thai, and any other id
     * changes nothing.
     */
    private void applyLanguageOverride() {
        String languageToLoad = session.getCountrySelectedId();

        if(languageToLoad.equals("")) {
            return;
        }

        if (languageToLoad.equals("2"))
        {
            Configuration cfg = getBaseContext().getResources().getConfiguration();
            Locale locale = new Locale("th");
            // Locale.setDefault is process-wide, so the language check in updateBannerImage also
            // sees "th" afterwards.
            Locale.setDefault(locale);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cfg.setLocale(locale);
            } else {
                cfg.locale = locale;
            }

            // Updating the base context's resources makes later getString and setText(resId) calls
            // resolve the Thai strings.
            getBaseContext().getResources().updateConfiguration(cfg,getBaseContext().getResources().getDisplayMetrics());

            updateTexts();
        }
    }

    /**
     * The dialog is dismissed directly here because dismissProgress skips its work whenever
     * isFinishing is true.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Hides the dialog when another activity, such as a sign-in screen or LanguageActivity, comes
     * to the front, unless the popup is finishing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
    }

    /**
     * Does nothing once the popup is finishing. The OK button only closes the dialog and leaves
     * the popup open.
     */
    private void showErrorDialog(String title, String massage) {
        if (isFinishing()) {
            return;
        }
        new android.support.v7.app.AlertDialog.Builder(GameLoginPopupActivity.this)
                .setTitle(title)
                .setMessage(massage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Dismissing first clears a dialog that is showing, so a second call while one is up builds a
     * fresh dialog with the new message. Nothing is shown once the popup is finishing.
     */
    private void showProgress(String message) {
        dismissProgress();
        if (isFinishing()) {
            return;
        }
        if(progressDialog ==null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("");
        }

        progressDialog.setMessage(message);


        progressDialog.show();
    }
    /**
     * Skipped while finishing. The dialog is set to null only when it was showing, so a hidden
     * instance is kept for showProgress to reuse.
     */
    private void dismissProgress() {
        if (isFinishing())
            return;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The ralvitec id is saved to the session only when not binding an account. The stored
     * UserData carries only the master id. The handler's onPair receives the server's inmd value
     * and the literal "Success".
     */
    private UserData saveLoginData(String ralvitecId) {

        // ralvitecId is the server's inmd value, and the game mobile id keeps it only outside
        // binding mode.
        if (!isBindAccount) {
            session.setGameMobileId(ralvitecId);
        }

        // currently only the ralvitec masterId is stored
        UserData sdkUser = new UserData();
        sdkUser.setProfile(new UserData.Profile());

        // The stored profile's master id is whatever ralvitecMasterId holds at this moment.
        sdkUser.getProfile().setRalvitec_masterID(ralvitecMasterId);
        session.setUserProfile(sdkUser);
        // The flag is set before the handler runs, so the second registerOneSignalUser pass skips
        // this method.
        loginDataSaved = true;


        // show success
        WelriRia.PairCallback playPassResultHandler = WelriRia.getInstance().getResultHandler();
        if (playPassResultHandler != null) {
            playPassResultHandler.onPair(ralvitecId, "Success");
        } else {
            showErrorDialog("Error!", "Please restart app and try again.");
        }

        return sdkUser;
    }
}
