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
import com.google.firebase.auth.s;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Screen that links the current account with Google or Facebook and lists the three sign-in
 * providers.
 */
public class SocialConnectActivity extends android.support.v7.app.d_2 {

    com.facebook.f_2 callbackManager;
    public PlayPassPreferences userManager;
    GoogleApiClient googleApiClient;
    Switch toggle;
    String userType;
    HashSet<String> linkedProviders;
    ArrayList<Drawable> icons;
    ArrayList<String> labels;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SocialConnectAdapter adapter;
    /**
     * Static and replaced on every onCreate. The callbacks below always use the latest instance.
     */
    public static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.SocialConnectActivity");
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.social_connect_layout);

        g().b();
        userManager = new PlayPassPreferences(this);

        // Init progressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, Please wait...");

        // Init GoogleApiClient
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.d)
                .a(getResources().getString(AppResources.StringRes.web_client_id_2))
                .b()
                .d();

        googleApiClient = new GoogleApiClient.a_2(this)
                .a(this, new GoogleApiClient.c_2() {
                    @Override
                    public void a(com.google.android.gms.common.a_2 connectionResult) {
                    }
                })
                .a(com.google.android.gms.auth.api.a_2.e, gso)
                .b();

        initData();
        initRecyclerView();
    }

    // Init RecyclerView
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(AppResources.IdRes.recycler1);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SocialConnectAdapter(this, this);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {

        userType = userManager.getUserLogin();
        // A missing linked-accounts set is treated as empty so later lookups need no null check.
        linkedProviders = (userManager.getLinkedAccounts() == null) ? new HashSet<String>() : userManager.getLinkedAccounts();

        labels = new ArrayList<>();
        icons = new ArrayList<>();

        // Labels and icons are matched by index, so both lists must keep the same order: Email,
        // Facebook, Google+.
        labels.add("Email");
        labels.add("Facebook");
        labels.add("Google+");

        icons.add(getResources().getDrawable(AppResources.DrawableIds.mail_icon));
        icons.add(getResources().getDrawable(AppResources.DrawableIds.facebook_circle));
        icons.add(getResources().getDrawable(AppResources.DrawableIds.googleplus_circle));
    }

    /**
     * Asks only for "public_profile". Success and cancel go to the callback, while an error shows
     * a toast and does not notify the callback.
     */
    public void loginWithFacebook(final LoginCallback callback) {
        com.facebook.o.a(getApplicationContext());

        callbackManager = com.facebook.f_2.a_2.a();
        com.facebook.login.i.a().a(this, Collections.singletonList("public_profile"));
        com.facebook.login.i.a().a(callbackManager, new com.facebook.i<com.facebook.login.k>() {
            @Override
            public void a(com.facebook.login.k loginResult) {
                Log.d("Success", "Login");
                callback.onSuccess(loginResult.a());

            }

            @Override
            public void a() {
                callback.onCancel();
            }

            @Override
            public void a(com.facebook.k exception) {
                Toast.makeText(SocialConnectActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void linkGoogle(Switch turnOnOff) {
        this.toggle = turnOnOff;
        Intent signInIntent = com.google.android.gms.auth.api.a_2.h.a(googleApiClient);
        startActivityForResult(signInIntent, 9001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 9001 must match the request code used in linkGoogle. Every other request code goes to
        // the Facebook callback manager, which loginWithFacebook sets up.
        if (requestCode == 9001) {
            // Google Sign In Result
            com.google.android.gms.auth.api.signin.b_2 result = com.google.android.gms.auth.api.a_2.h.a(data);
            if (result.c()) {
                // this.toggle is the switch passed to linkGoogle just before the sign-in intent
                // was started.
                handleSignInResult(result, this.toggle);
            } else {
                //change toggle switch
                Toast.makeText(SocialConnectActivity.this, "Link with Google+ failed : " + result.a().toString(), Toast.LENGTH_SHORT).show();

                // The tag is "false" only while the switch is moved here, then back to "true".
                // Keep this bracket around every programmatic setChecked so code reading the tag
                // can tell it from a user toggle.
                this.toggle.setTag("false");
                this.toggle.setChecked(false);
                this.toggle.setTag("true");
            }
        } else {
            // Facebook Sign In Result
            callbackManager.a(requestCode, resultCode, data);
        }
    }

    public void handleSignInResult(com.google.android.gms.auth.api.signin.b_2 result, final Switch toggle) {

        if (result != null) {
            Log.d("test", "handleSignInResult:" + result.c());

            // With no account in the result, an empty token is used and the link then fails in the
            // Firebase callback.
            String googleToken = (result.b() == null) ? "" : result.b().b();

            com.google.firebase.auth.a_2 credential = s.a(googleToken, null);

            // Firebase Auth
            final FirebaseAuth mAuth = FirebaseAuth.getInstance();

            // Linking needs a signed-in Firebase user. Without one nothing happens: no dialog, and
            // the switch is left as the user set it.
            if (mAuth.a() != null) {
                progressDialog.show();
                mAuth.a().b(credential)
                        .a(new com.google.android.gms.f.c_2() {
                            @Override
                            public void a(Exception e) {
                                Log.d("test", e.toString());
                                Toast.makeText(SocialConnectActivity.this, "Link with Google+ failed : " + e.toString(), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        })
                        .a(new com.google.android.gms.f.b_2<com.google.firebase.auth.b_2>() {
                            @Override
                            public void a(com.google.android.gms.f.f_2<com.google.firebase.auth.b_2> task) {

                                Log.d("test", "linkWithCredential:onComplete:" + task.b());

                                if (!task.b()) {
                                    Log.w("test", "signInWithCredential", task.d());
                                    Toast.makeText(SocialConnectActivity.this, "Link with Google+ failed : " + task.d().toString(), Toast.LENGTH_SHORT).show();

                                    //change toogle switch
                                    toggle.setTag("false");
                                    toggle.setChecked(false);
                                    toggle.setTag("true");

                                }

                                if (task.b()) {
                                    //set check google account linked
                                    Toast.makeText(SocialConnectActivity.this, "Link with Google+ Success.", Toast.LENGTH_SHORT).show();

                                    //set switch to be be linked
                                    toggle.setTag("false");
                                    toggle.setChecked(true);
                                    toggle.setTag("true");

                                    // Records the link locally. A guest account is also promoted
                                    // to a Google login, and the profile screen is refreshed.
                                    userManager.addLinkedAccount("GOOGLE");
                                    String accountType = userManager.getUserLogin();

                                    if (accountType.equals("GUEST")) {
                                        //change user type
                                        userManager.setUserLogin("GOOGLE");
                                        //refresh profile activity
                                        ProfileActivity.refreshProfile();
                                    }
                                }
                                // Runs on both outcomes so the dialog never stays up after
                                // completion. The failure listener dismisses it separately.
                                progressDialog.dismiss();
                            }
                        });

            }
        } else {
            // A null result resets the switch to off, the same as a failed sign-in.
            Toast.makeText(this, "Link with Google+ failed.", Toast.LENGTH_SHORT).show();

            //change toggle switch
            toggle.setTag("false");
            toggle.setChecked(false);
            toggle.setTag("true");
        }
    }

    /**
     * Result of loginWithFacebook, delivered on success or cancel only.
     */
    public interface LoginCallback {
        void onSuccess(com.facebook.a_2 loginResult);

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
}
