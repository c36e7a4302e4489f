/*
 * Shows a login prompt for the game that launched this screen, then either hands the login to
 * SdkManager or broadcasts a failure back to that game. Known partner codes get a bundled logo at
 * once. Any other code, or a bare referrer package name, is resolved through the Firebase "apps"
 * node, and for these the icon comes from Firebase Storage. The first query's callback starts
 * independent reads for packageName, title and, for unresolved partners, the icon, and these fill
 * the shared fields partnerCode and packageName. The click handlers and sendResult read those
 * fields later, so their values depend on which callbacks have already returned.
 */
package com.ralvitec.mobileapp.gamelogin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.welriria.android.SdkManager;

public class GameLoginActivity extends AppCompatActivity {
    /**
     * Comes from the launching intent, or on the referrer path from the key of the first database
     * match, so the click handler may still see null before that match arrives.
     */
    String partnerCode;
    String lookupKey;
    String lookupValue;
    String serviceId;
    String deviceId;
    ImageView gameLogoView;
    TextView gameTextView;
    TextView cancelButton;
    Button loginButton;
    String referrer;
    /**
     * True when no bundled logo exists; then the loading dialog stays up until the app_icon read
     * answers.
     */
    private boolean unknownPartner;
    /**
     * Filled only by the asynchronous apps/<code>/packageName read, and null until it returns;
     * sendResult and the login call pass whatever it holds at that moment.
     */
    String packageName;
    private DatabaseReference database;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records launch timing for Firebase Performance before the activity is created; onStart
        // and onResume record their own points the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.gamelogin.GameLoginActivity");
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.game_login_layout);
        // Shown before any lookup; known partners dismiss it within this method, others wait for a
        // database callback.
        this.showLoading("Loading, please wait...");
        // Without extras all four fields stay null, which leads to the finish branch below.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            partnerCode = extra.getString("partnerCode");
            serviceId = extra.getString("serviceID");
            deviceId = extra.getString("deviceID");
            referrer = extra.getString("referrer");
        }
        database = FirebaseDatabase.getInstance().getReference();
        gameLogoView = (ImageView) this.findViewById(R.id.gameLogo);
        gameTextView = (TextView) this.findViewById(R.id.gameText);
        loginButton = (Button) this.findViewById(R.id.loginPlayIDBtn);
        cancelButton = (TextView) this.findViewById(R.id.cancelBtn);
        Drawable drawable;
        if (partnerCode != null) {
            int resId;
            lookupKey = "partnerCode";
            lookupValue = partnerCode;
            unknownPartner = false;
            // Maps each known code to a drawable looked up by name, e.g. "WOH" resolves
            // @drawable/warofheroes; matching is exact and case-sensitive.
            switch (partnerCode) {
                case "DICELEGENDS":
                    resId = getResources().getIdentifier("@drawable/dicelegends", null, getPackageName());
                    break;
                case "WOH":
                    resId = getResources().getIdentifier("@drawable/warofheroes", null, getPackageName());
                    break;
                case "HEROESFLICK":
                    resId = getResources().getIdentifier("@drawable/heroesflick", null, getPackageName());
                    break;
                case "THEHEROES":
                    resId = getResources().getIdentifier("@drawable/theheroes", null, getPackageName());
                    break;
                case "TOYKART":
                    resId = getResources().getIdentifier("@drawable/toykart", null, getPackageName());
                    break;
                case "DOT":
                    resId = getResources().getIdentifier("@drawable/dot", null, getPackageName());
                    break;
                case "DRAGONENCOUNTER":
                    resId = getResources().getIdentifier("@drawable/dragonencounter", null, getPackageName());
                    break;
                case "PUZZLEGUARDIAN":
                    resId = getResources().getIdentifier("@drawable/puzzleguardian", null, getPackageName());
                    break;
                // Any other code gets resId 0 and is never passed to getDrawable; its logo comes
                // from the app_icon read instead.
                default:
                    unknownPartner = true;
                    resId = 0;
                    break;
            }

            if (!unknownPartner) {
                dismissLoading();
                drawable = getResources().getDrawable(resId);
                gameLogoView.setImageDrawable(drawable);
            }
            // The raw code is a placeholder until the title read replaces it.
            gameTextView.setText(partnerCode);
        } else if (referrer != null) {
            lookupKey = "packageName";
            lookupValue = referrer;
            unknownPartner = true;
        } else {
            dismissLoading();
            finish();
            return;
        }


        // Single-shot query, e.g. lookupKey "partnerCode" with value "DOT" matches apps children
        // whose partnerCode child equals "DOT".
        database.child("apps").orderByChild(lookupKey).equalTo(lookupValue).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // On the referrer path the first matching child's key becomes partnerCode, and
                    // the reads below and the login call then use that key as the code.
                    if (partnerCode == null) partnerCode = dataSnapshot.getChildren().iterator().next().getKey();
                    // The three reads are issued together and answer in no fixed order, so
                    // packageName may still be null when a later failure callback sends its
                    // result.
                    database.child("apps").child(partnerCode).child("packageName").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                packageName = dataSnapshot.getValue().toString();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            dismissLoading();
                        }
                    });
                    database.child("apps").child(partnerCode).child("title").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                gameTextView.setText(dataSnapshot.getValue().toString());
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            dismissLoading();
                            sendResult(packageName, databaseError.getMessage());
                        }
                    });

                    // Only unknown partners fetch the icon, and this callback is what dismisses
                    // their loading dialog.
                    if (unknownPartner) {
                        database.child("apps").child(partnerCode).child("app_icon").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot icon) {
                                dismissLoading();
                                if (icon.exists()) {
                                    String app_icon = (String) icon.getValue();
                                    if (app_icon != null) {
                                        try {
                                            // app_icon holds a storage URL; getReferenceFromUrl
                                            // throws on a value it cannot parse, which the catch
                                            // below handles.
                                            FirebaseStorage.getInstance().getReferenceFromUrl(app_icon).getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                                                @Override
                                                public void onComplete(Task<Uri> task) {
                                                    if (task.isSuccessful()) {
                                                        String uri = task.getResult().toString();
                                                        ImageLoader.getInstance().displayImage(uri, gameLogoView, MainTabActivity.imageOptions);
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    ImageLoader.getInstance().displayImage("", gameLogoView, MainTabActivity.imageOptions);
                                                }
                                            });
                                        } catch (Exception e) {
                                            ImageLoader.getInstance().displayImage("", gameLogoView, MainTabActivity.imageOptions);
                                        }
                                    } else
                                        ImageLoader.getInstance().displayImage("", gameLogoView, MainTabActivity.imageOptions);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                dismissLoading();
                                sendResult(packageName, databaseError.getMessage());
                            }
                        });
                    }

                } else {
                    // No matching app: a failure is broadcast to the game, but the activity stays
                    // open.
                    Log.d("test", "Don't have game with this partner code");
                    dismissLoading();
                    sendResult(packageName, "Don't have game with this partner code");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                dismissLoading();
                sendResult(packageName, databaseError.getMessage());
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the code and serviceId from the intent together with the packageName
                // resolved from the database, so a click made before the reads finish sends
                // whatever values are set so far.
                SdkManager.getInstance().loginFromGame(getApplicationContext(), partnerCode, serviceId, GameLoginActivity.this, packageName);

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The game is told of the cancel before the screen closes.
                sendResult(packageName, "User cancel");
                finish();
            }
        });

    }


    /**
     * Every broadcast built here reports isSuccess false. It carries this app's package as
     * "packageName" and the given message, and is limited to the target package when one is known.
     */
    private void sendResult(String packageName, String errMessage) {
        Intent intentReceive = new Intent();
        intentReceive.setAction("com.ralvitec.mobileapp");
        intentReceive.setPackage(packageName);
        intentReceive.putExtra("packageName", "com.ralvitec.mobileapp");
        intentReceive.putExtra("isSuccess", false);
        intentReceive.putExtra("errorMessage", errMessage);
        getApplicationContext().sendBroadcast(intentReceive);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super closes the activity first; the game is still told of the cancel afterwards.
        sendResult(packageName, "User cancel");
    }

    /**
     * Any dialog already showing is closed and dropped first, so one that exists but is not
     * showing is reused with the new message; it is not cancelable, so back cannot close it.
     */
    private void showLoading(String msg) {
        dismissLoading();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("");
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void dismissLoading() {
        // The field is cleared only after a dialog that was showing, which lets the next
        // showLoading build a fresh one; later callbacks calling this when it is null do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Prevents the dialog from outliving the visible window when the activity leaves the
        // screen before the database answers.
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.gamelogin.GameLoginActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.gamelogin.GameLoginActivity");
        super.onStart();
    }
}
