/*
 * Lets a signed-in user replace the email stored for their current login type after typing the old
 * one. setupForm takes the expected old email from the cached profile, chosen by login type, and
 * opens VerifyEmailActivity if the address counts as unverified. A RESULT_OK from that screen
 * closes this one. The confirm button leads to updateEmail and then reauthenticateAndUpdate, which
 * changes the auth user's email. On a recent-login error it re-authenticates with a password
 * dialog or a Facebook or Google token and retries itself. On success the DoneCallback writes the
 * new address to the database and the cached profile, then starts verification again.
 */
package com.welriria.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.model.UserData;

import java.util.Collections;

public class EmailActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Static, so every new instance replaces it in onCreate; setupForm and the DoneCallback in
     * updateEmail read the profile and login type from it.
     */
    public static PlayPassPreferences session;
    /**
     * Static and kept across instances; signInWithGoogle releases any earlier client before
     * building a new one.
     */
    public static GoogleApiClient googleClient;
    /**
     * Request code for every VerifyEmailActivity launch; onActivityResult compares it to decide
     * whether to finish.
     */
    private static int verifyRequestCode = 902;

    ProgressDialog progressDialog;
    com.google.firebase.auth.FirebaseUser currentUser;
    private com.google.firebase.database.DatabaseReference database;
    /**
     * Stays null until signInWithFacebook creates it; onActivityResult forwards results only when
     * it is set, and that is how the Facebook login result reaches its registered callback.
     */
    private com.facebook.CallbackManager callbackManager;

    EditText oldEmailInput, newEmailInput;
    Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Performance trace hooks record the lifecycle times of this screen under its class name;
        // onStart and onResume do the same.
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.EmailActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_layout);
        getSupportActionBar().hide();

        // Must be created before setupForm, which reads the cached profile and login type from it.
        session = new PlayPassPreferences(this);

        // Created here but shown only when the confirm button passes both input checks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, Please wait...");

        setupForm();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from verification closes this screen; a cancel leaves the form open.
        if (requestCode == verifyRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
        // Forwarded for every request code so the Facebook login, started with this activity, can
        // deliver its result.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupForm() {
        // setupForm assumes a signed-in user; the non-EMAIL branch below calls getUid on this
        // value.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();

        UserData userInfo = session.getUserProfile();

        String email = "";
        String loginType = session.getUserLogin();

        // Example: for login type "GOOGLE" the expected email is the profile's googleEmail. Any
        // type other than FACEBOOK or GOOGLE, such as EMAIL, uses playIDEmail. With no profile the
        // expected email is the empty string.
        switch (loginType) {
            case "FACEBOOK":
                email = (userInfo.getProfile() == null ? "" : userInfo.getProfile().getFacebookEmail());
                break;
            case "GOOGLE":
                email = (userInfo.getProfile() == null ? "" : userInfo.getProfile().getGoogleEmail());
                break;
            default:
                email = (userInfo.getProfile() == null ? "" : userInfo.getProfile().getPlayIDEmail());
                break;
        }

        oldEmailInput = (EditText) findViewById(R.id.txtOldEmail);
        newEmailInput = (EditText) findViewById(R.id.txtEmail);

        confirmButton = (Button) findViewById(R.id.confirmEmailBtn);

        // A final local copy, so both the click listener and the database listener capture the
        // email as it was when the form was built.
        String expectedEmail = email;
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (newEmailInput != null && oldEmailInput != null) {

                    if (expectedEmail.equals(oldEmailInput.getText().toString())) {

                        String newEmail = newEmailInput.getText().toString();

                        // Only an empty entry is rejected here; a value made only of spaces
                        // passes, and the format is not checked.
                        if (!newEmail.equals("")) {
                            progressDialog.show();
                            updateEmail();
                        } else {
                            Toast.makeText(EmailActivity.this, "Please enter new email", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(EmailActivity.this, "Old email not match!", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        // EMAIL logins ask the auth layer for the verification state. Other logins read the
        // boolean at users/<uid>/profile/isVerifyEmail once.
        if(loginType.equals("EMAIL"))
            checkEmailVerification(email);
        else
            database.child("users").child(currentUser.getUid()).child("profile").child("isVerifyEmail").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                    // A missing flag or a true flag leaves the form in place; only an explicit
                    // false opens verification.
                    if (dataSnapshot.exists()) {
                        if (!dataSnapshot.getValue(boolean.class)) {
                            Intent certifyIntent = new Intent(EmailActivity.this, VerifyEmailActivity.class);
                            certifyIntent.putExtra("email", expectedEmail);
                            startActivityForResult(certifyIntent, verifyRequestCode);
                        }
                    }
                }

                @Override
                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                }
            });



    }

    /**
     * Reloads the user through SdkManager. If the callback reports the address as unverified, it
     * opens VerifyEmailActivity with this email under verifyRequestCode. A failure shows the error
     * text.
     */
    private void checkEmailVerification(final String email)
    {
        SdkManager.getInstance().reloadUser(new AuthHelper.ReloadCallback() {
            @Override
            public void onSuccess(boolean emailVerified) {
                if (!emailVerified) {
                    Intent certifyIntent = new Intent(EmailActivity.this, VerifyEmailActivity.class);
                    certifyIntent.putExtra("email", email);
                    startActivityForResult(certifyIntent, verifyRequestCode);
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Toast.makeText(EmailActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Passes the new address to reauthenticateAndUpdate. The DoneCallback runs only after the auth
     * email change succeeds, and it then stores the address in the database and in the cached
     * profile.
     */
    private void updateEmail() {

        String newEmail = newEmailInput.getText().toString();
        if (!newEmail.equals("")) {
            reauthenticateAndUpdate(EmailActivity.this, newEmailInput.getText().toString(), new DoneCallback() {
                @Override
                public void onDone() {
                    Toast.makeText(EmailActivity.this, "Update email completed!", Toast.LENGTH_LONG).show();

                    // The profile is re-read at callback time; a fresh Profile is made when none
                    // is cached, so the setters below have a target.
                    UserData userInfo = session.getUserProfile();
                    UserData.Profile profile;

                    if (userInfo.getProfile() == null)
                        profile = new UserData.Profile();
                    else
                        profile = userInfo.getProfile();

                    String loginType = session.getUserLogin();
                    // The field written here matches the one setupForm picks for this login type,
                    // so the next visit expects the new address. Database writes are asynchronous
                    // and do not delay the steps below.
                    switch (loginType) {
                        case "FACEBOOK":
                            profile.setFacebookEmail(newEmailInput.getText().toString());

                            // A failed write shows the error text as a toast.
                            database.child("users").child(currentUser.getUid()).child("profile").child("facebookEmail").setValue(newEmailInput.getText().toString()).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(EmailActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                                }
                            });

                            break;
                        case "GOOGLE":
                            profile.setGoogleEmail(newEmailInput.getText().toString());

                            database.child("users").child(currentUser.getUid()).child("profile").child("googleEmail").setValue(newEmailInput.getText().toString()).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(EmailActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                                }
                            });

                            break;
                        default:
                            profile.setPlayIDEmail(newEmailInput.getText().toString());

                            database.child("users").child(currentUser.getUid()).child("profile").child("playIDEmail").setValue(newEmailInput.getText().toString()).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(EmailActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                                }
                            });

                            break;
                    }

                    // The cached profile is saved at once, whether or not the database writes
                    // above later succeed.
                    userInfo.setProfile(profile);
                    session.setUserProfile(userInfo);
                    ProfileActivity.refreshProfile();
                    // Dismissed before the verification step, which may open another screen.
                    progressDialog.dismiss();

                    // EMAIL logins reload the user: a verified address finishes this screen, an
                    // unverified one opens verification for the new address.
                    if(loginType.equals("EMAIL")) {
                        SdkManager.getInstance().reloadUser(new AuthHelper.ReloadCallback() {
                            @Override
                            public void onSuccess(boolean emailVerified) {
                                if (emailVerified) {
                                    finish();
                                } else {
                                    Intent certifyIntent = new Intent(EmailActivity.this, VerifyEmailActivity.class);
                                    certifyIntent.putExtra("email", newEmailInput.getText().toString());
                                    startActivityForResult(certifyIntent, verifyRequestCode);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                super.onFailure(error);
                                Toast.makeText(EmailActivity.this, error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    else
                    {
                        // Clears the flag that setupForm reads. The complete listener fires on
                        // both success and failure, so verification opens either way, and later
                        // visits open it again while the flag is false.
                        database.child("users").child(currentUser.getUid()).child("profile").child("isVerifyEmail").setValue(Boolean.valueOf(false)).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                            }
                        }).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                                Intent certifyIntent = new Intent(EmailActivity.this, VerifyEmailActivity.class);
                                certifyIntent.putExtra("email", newEmailInput.getText().toString());
                                startActivityForResult(certifyIntent, verifyRequestCode);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Calls updateEmail on the current auth user; a successful task runs doneCallback. A
     * recent-login failure re-authenticates, EMAIL logins through the dialog and others through
     * their provider, then calls this method again with the same arguments. Any other failure
     * dismisses the progress dialog and shows the error. With no signed-in user it only logs.
     */
    public void reauthenticateAndUpdate(final Activity activity, final String newEmail, final DoneCallback doneCallback) {
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            currentUser.updateEmail(newEmail).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                    // An unsuccessful task is handled by the failure listener, so nothing happens
                    // here in that case.
                    if (task.isSuccessful()) {
                        Log.d("test", "User email address updated.");
                        doneCallback.onDone();
                    }
                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    if (exception instanceof com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException) {
                        // The login type comes from ProfileActivity.authSession, not from this
                        // class's session.
                        final String loginType = ProfileActivity.authSession.getUserLogin();

                        if (loginType.equals("EMAIL")) {// re-authentication by email
                            showCredentialDialog(activity, new CredentialCallback() {
                                @Override
                                public void onCredentials(String email, String password) {
                                    com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.EmailAuthProvider.getCredential(email, password);
                                    currentUser.reauthenticate(credential).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                                            // A failed re-authentication ends the retry chain and
                                            // shows the exception text.
                                            if (!task.isSuccessful()) {
                                                progressDialog.dismiss();
                                                Toast.makeText(EmailActivity.this, String.valueOf(task.getException()), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            Log.d("test", "User re-authenticated.");
                                            // Retries the whole update; currentUser is fetched
                                            // again at the top of the method.
                                            reauthenticateAndUpdate(activity, newEmail, doneCallback);
                                        }
                                    });
                                }

                                // Cancelling the dialog triggers no further call, so the progress
                                // dialog stays on screen.
                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                        else  // re-authentication by provider
                        {
                            reauthenticateWithProvider(activity, loginType, new AuthCredentialCallback() {
                                @Override
                                public void onCredential(com.google.firebase.auth.AuthCredential credential) {
                                    currentUser.reauthenticate(credential).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                                            // The retry runs once re-authentication completes,
                                            // without checking the task result.
                                            Log.d("test", "User re-authenticated.");
                                            reauthenticateAndUpdate(activity, newEmail, doneCallback);
                                        }
                                    });
                                }
                            });
                        }

                    } else {
                        // Any other exception type ends the flow here.
                        progressDialog.dismiss();
                        String errorMsg = exception.toString();
                        Toast.makeText(EmailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        Log.d("test",errorMsg);
                    }
                }
            });
        } else {
            Log.d("test", "No user is signed in");
        }
    }

    /**
     * Builds an alert dialog with an email field and a masked password field stacked vertically.
     * OK passes both raw texts, possibly empty, to onCredentials. The Cancel button calls onCancel
     * and then cancels the dialog. Dismissing it with back or by touching outside calls neither
     * callback.
     */
    public void showCredentialDialog(Context context, final CredentialCallback callback)
    {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
        dialog.setTitle("Sign In");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(context);
        final EditText password = new EditText(context);
        email.setInputType(InputType.TYPE_CLASS_TEXT);
        email.setHint("Email");
        // A text entry with the password variation, so the entry is masked.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setHint("Password");
        layout.addView(email);
        layout.addView(password);

        dialog.setView(layout);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onCredentials(email.getText().toString(), password.getText().toString());
            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                callback.onCancel();
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * FACEBOOK logins get a Facebook access-token credential; every other login type here is
     * treated as Google and gets a credential from the ID token.
     */
    public void reauthenticateWithProvider(Activity activity, final String loginType, final AuthCredentialCallback callback)
    {
        if(loginType.equals("FACEBOOK")) {
            signInWithFacebook(activity, new TokenCallback() {
                @Override
                public void onToken(String token) {
                    com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.FacebookAuthProvider.getCredential(token);
                    callback.onCredential(credential);
                }
            });
        }
        else {  // re-authentication by google
            signInWithGoogle(new TokenCallback() {
                @Override
                public void onToken(String token) {
                    // Google credential built from the ID token alone, with no access token.
                    com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
                    callback.onCredential(credential);
                }
            });
        }
    }

    /**
     * Creates a fresh CallbackManager in the field that onActivityResult forwards to, then starts
     * a login asking for public_profile. Only onSuccess passes a token on; cancel and error call
     * nothing back, so the progress dialog is left shown.
     */
    public void signInWithFacebook(Activity activity, final TokenCallback callback)
    {
        callbackManager = com.facebook.CallbackManager.Factory.create();
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        // Registering after the login starts still works, because the result comes back later
        // through onActivityResult and callbackManager.
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult)
            {
                callback.onToken(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel()
            {

            }

            @Override
            public void onError(com.facebook.FacebookException exception) {
                Log.d("facebook", "FacebookException : " + exception.toString());
            }

        });
    }

    /**
     * Asks for an ID token for the web client id resource plus the email. It builds a new
     * GoogleApiClient auto-managed by this activity and tries a silent sign-in. A found account
     * passes its ID token on, and no account dismisses the progress dialog.
     */
    public void signInWithGoogle(final TokenCallback callback)
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.web_client_id_2))
                .requestEmail()
                .build();

        // enableAutoManage on the same activity fails while an earlier client is still
        // auto-managed there, so the old client is released first.
        if (googleClient != null) {
            googleClient.stopAutoManage(this);
            googleClient.disconnect();
        }
        googleClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull com.google.android.gms.common.ConnectionResult connectionResult) {

                    }
                })
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        com.google.android.gms.common.api.OptionalPendingResult<com.google.android.gms.auth.api.signin.GoogleSignInResult> pendingResult =
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.silentSignIn(googleClient);

        // A silent sign-in can finish at once when a cached result exists; otherwise the result
        // arrives through the callback below.
        if (pendingResult.isDone()) {
            GoogleSignInAccount account = pendingResult.get().getSignInAccount();
            if (account != null) {
                callback.onToken(account.getIdToken());
            } else {
                // With no account the re-authentication ends here.
                progressDialog.dismiss();
            }
        } else {
            pendingResult.setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.auth.api.signin.GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull com.google.android.gms.auth.api.signin.GoogleSignInResult signInResult) {
                    GoogleSignInAccount account = signInResult.getSignInAccount();

                    if (account != null) {
                        callback.onToken(account.getIdToken());
                    } else {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Result of showCredentialDialog: onCredentials for the OK button, onCancel for the Cancel
     * button.
     */
    public interface CredentialCallback
    {
         void onCredentials(String email, String password);
         void onCancel();
    }

    /**
     * Receives the provider credential that reauthenticateWithProvider builds.
     */
    public interface AuthCredentialCallback
    {
        void onCredential(com.google.firebase.auth.AuthCredential credential);
    }

    /**
     * Run by reauthenticateAndUpdate once the auth email change succeeds.
     */
    public interface DoneCallback
    {
         void onDone();
    }

    /**
     * Receives the provider token from signInWithFacebook or signInWithGoogle.
     */
    public interface TokenCallback
    {
         void onToken(String token);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.EmailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.EmailActivity");
        super.onStart();
    }
}
