/*
 * Shows a list of sign-in methods (Email, Facebook, Google+), runs Facebook login for a
 * caller-supplied callback, and links a Google account to the signed-in Firebase user. onCreate
 * builds the Google sign-in client and fills the label and icon lists before the RecyclerView
 * adapter is created. Facebook login starts in loginWithFacebook, and its answer comes back
 * through onActivityResult to the callback manager that method created. Google linking starts in
 * linkGoogle; its result arrives under request code 9001 and goes on to handleSignInResult, which
 * links the credential. The Switch passed to linkGoogle is kept in toggle so the outcome can turn
 * it on or off.
 */
package com.welriria.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class SocialConnectActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * A new one is created on each loginWithFacebook call, and onActivityResult passes every
     * result that is not Google's to it.
     */
    com.facebook.CallbackManager callbackManager;
    public PlayPassPreferences userManager;
    GoogleApiClient googleApiClient;
    /**
     * The switch of the row being linked. linkGoogle sets it, or onActivityResult looks it up
     * again when it is null.
     */
    Switch toggle;
    String userType;
    /**
     * Never null after initData, because an empty set is used when preferences hold none.
     */
    HashSet<String> linkedProviders;
    /**
     * Parallel lists: index 0 is Email, 1 is Facebook and 2 is Google+, so both lists must be
     * added to in the same order.
     */
    ArrayList<Drawable> icons;
    ArrayList<String> labels;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SocialConnectAdapter adapter;
    /**
     * This activity's own dialog. The callbacks below use the dialog of the activity that started
     * them.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time for the Firebase Performance app-start trace before
        // super.onCreate; onStart and onResume do the same for their own times.
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.SocialConnectActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_connect_layout);

        getSupportActionBar().hide();
        userManager = new PlayPassPreferences(this);

        // Init progressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, Please wait...");

        // Init GoogleApiClient
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.web_client_id_2))
                .requestEmail()
                .build();

        // The ID token requested in gso is what handleSignInResult turns into a Firebase
        // credential. enableAutoManage ties the client's connect and disconnect to this activity's
        // lifecycle, and connection failures reach an empty listener, so they are ignored.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
                    }
                })
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // initData runs first so labels, icons and linkedProviders are already filled when the
        // adapter is built.
        initData();
        initRecyclerView();
    }

    // Init RecyclerView
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler1);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SocialConnectAdapter(this, this);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {

        userType = userManager.getUserLogin();
        // getLinkedAccounts is read twice: once for the null test and once for the value.
        linkedProviders = (userManager.getLinkedAccounts() == null) ? new HashSet<String>() : userManager.getLinkedAccounts();

        labels = new ArrayList<>();
        icons = new ArrayList<>();

        labels.add("Email");
        labels.add("Facebook");
        labels.add("Google+");

        // Each icon sits at the same index as its label.
        icons.add(getResources().getDrawable(R.drawable.mail_icon));
        icons.add(getResources().getDrawable(R.drawable.facebook_circle));
        icons.add(getResources().getDrawable(R.drawable.googleplus_circle));
    }

    /**
     * Asks only for "public_profile". Success goes to the callback; cancel and error (after a
     * toast) go to its onCancel.
     */
    public void loginWithFacebook(final LoginCallback callback) {
        // The SDK is initialised on every call, before the CallbackManager and LoginManager are
        // used.
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = com.facebook.CallbackManager.Factory.create();
        // The login screen opens here. Its answer returns later through onActivityResult, so the
        // callback registered on the next line is in place before any result arrives.
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                Log.d("Success", "Login");
                // Only the access token is handed to the caller, not the whole LoginResult.
                callback.onSuccess(loginResult.getAccessToken());

            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(com.facebook.FacebookException exception) {
                Toast.makeText(SocialConnectActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                // Errors reach the caller as a cancel, after the toast.
                callback.onCancel();
            }
        });
    }

    public void linkGoogle(Switch turnOnOff) {
        // Kept so that onActivityResult and handleSignInResult can set the switch to match the
        // outcome.
        this.toggle = turnOnOff;
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Request code 9001 is the value onActivityResult tests to send the answer to the Google
        // branch.
        startActivityForResult(signInIntent, 9001);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is treated as Facebook's and handed to callbackManager, so
        // loginWithFacebook must have run before it.
        if (requestCode == 9001) {
            if (this.toggle == null) {
                // Made again while Google's screen was open: the answer waits for this screen's
                // Google+ row to be laid out.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        toggle = (Switch) recyclerView.findViewWithTag("Google+").findViewById(R.id.switch1);
                        // Runs this method again with the same arguments. toggle is now set, so
                        // the call goes on to the Google branch.
                        onActivityResult(requestCode, resultCode, data);
                    }
                });
                return;
            }
            // Google Sign In Result
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // On failure the switch is turned off and the status is shown in a toast.
            if (result.isSuccess()) {
                handleSignInResult(result, this.toggle);
            } else {
                //change toggle switch
                Toast.makeText(SocialConnectActivity.this, "Link with Google+ failed : " + result.getStatus().toString(), Toast.LENGTH_SHORT).show();

                // The tag reads "false" only while the checked state changes here, and "true"
                // again afterwards. handleSignInResult uses the same three steps, so keep them in
                // this order.
                this.toggle.setTag("false");
                this.toggle.setChecked(false);
                this.toggle.setTag("true");
            }
        } else {
            // Facebook Sign In Result
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns the Google ID token into a Firebase credential and links it to the signed-in Firebase
     * user, showing progress until the link task ends. If no Firebase user is signed in, nothing
     * happens: there is no dialog or toast, and the switch is left as it is. A null result turns
     * the switch off and shows a toast.
     */
    public void handleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result, final Switch toggle) {

        if (result != null) {
            Log.d("test", "handleSignInResult:" + result.isSuccess());

            // An empty token is used when the result carries no account.
            String googleToken = (result.getSignInAccount() == null) ? "" : result.getSignInAccount().getIdToken();

            com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(googleToken, null);

            // Firebase Auth
            final FirebaseAuth mAuth = FirebaseAuth.getInstance();

            if (mAuth.getCurrentUser() != null) {
                // Shown before linking. It is dismissed in both the failure listener and the
                // completion listener.
                progressDialog.show();
                mAuth.getCurrentUser().linkWithCredential(credential)
                        .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d("test", e.toString());
                                Toast.makeText(SocialConnectActivity.this, "Link with Google+ failed : " + e.toString(), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        })
                        .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) {

                                Log.d("test", "linkWithCredential:onComplete:" + task.isSuccessful());

                                if (!task.isSuccessful()) {
                                    Log.w("test", "signInWithCredential", task.getException());
                                    Toast.makeText(SocialConnectActivity.this, "Link with Google+ failed : " + task.getException().toString(), Toast.LENGTH_SHORT).show();

                                    //change toogle switch
                                    toggle.setTag("false");
                                    toggle.setChecked(false);
                                    toggle.setTag("true");

                                }

                                // On success "GOOGLE" is added to the linked accounts. Only a
                                // "GUEST" login type is changed to "GOOGLE", followed by a profile
                                // refresh; other login types are kept.
                                if (task.isSuccessful()) {
                                    //set check google account linked
                                    Toast.makeText(SocialConnectActivity.this, "Link with Google+ Success.", Toast.LENGTH_SHORT).show();

                                    //set switch to be be linked
                                    toggle.setTag("false");
                                    toggle.setChecked(true);
                                    toggle.setTag("true");

                                    userManager.addLinkedAccount("GOOGLE");
                                    String accountType = userManager.getUserLogin();

                                    if (accountType.equals("GUEST")) {
                                        //change user type
                                        userManager.setUserLogin("GOOGLE");
                                        //refresh profile activity
                                        ProfileActivity.refreshProfile();
                                    }
                                }
                                progressDialog.dismiss();
                            }
                        });

            }
        } else {
            Toast.makeText(this, "Link with Google+ failed.", Toast.LENGTH_SHORT).show();

            //change toggle switch
            toggle.setTag("false");
            toggle.setChecked(false);
            toggle.setTag("true");
        }
    }

    /**
     * Result of loginWithFacebook: success, or onCancel when the login is cancelled or fails.
     */
    public interface LoginCallback {
        void onSuccess(com.facebook.AccessToken loginResult);

        void onCancel();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.SocialConnectActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.SocialConnectActivity");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Closes this activity's dialog before the activity goes away.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
