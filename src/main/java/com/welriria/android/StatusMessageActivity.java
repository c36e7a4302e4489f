/*
 * Lets the user edit their status message and saves it to the Firebase Realtime Database under
 * users/<uid>/profile/statusMessage. initViews loads the cached profile from preferences into the
 * text field and shows its length. setListeners wires up the send button and a live length
 * counter. The cached profile is updated, the profile screen asked to refresh and this screen
 * closed only after the database write succeeds; on failure the screen stays open and shows a
 * toast.
 */
package com.welriria.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.model.UserData;

public class StatusMessageActivity extends android.support.v7.app.AppCompatActivity {

    EditText statusEditText;
    TextView lengthText;
    Button sendButton;
    UserData userInfo;
    com.google.firebase.auth.FirebaseUser currentUser;
    /**
     * Static, and replaced with a new instance each time initViews runs.
     */
    public static PlayPassPreferences userManager;
    private com.google.firebase.database.DatabaseReference databaseRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.StatusMessageActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_message_layout);

        getSupportActionBar().hide();

        initViews();
    }

    private void initViews() {

        userManager = new PlayPassPreferences(this);
        databaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        // Read once here. The send click uses its uid, so sending needs a signed-in user.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        userInfo = new UserData();
        new com.google.gson.Gson();

        //Get user profile
        userInfo = userManager.getUserProfile();

        sendButton = (Button) findViewById(R.id.sendStatusBtn);
        statusEditText = (EditText) findViewById(R.id.editText1);

        // A missing profile or a missing status both give an empty field.
        statusEditText.setText(
                (userInfo.getProfile() == null) ? "" :
                        (userInfo.getProfile().getStatusMessage() == null) ? "" : userInfo.getProfile().getStatusMessage());

        lengthText = (TextView) findViewById(R.id.statusLength);

        // The counter is the character count followed by the status_length string; for example, 12
        // characters give "12" plus that text.
        String statusLength = String.valueOf(statusEditText.getText().length()) + getResources().getString(R.string.status_length);
        lengthText.setText(statusLength);

        setListeners();


    }

    private void setListeners() {

        //Press button "Send"
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes only the statusMessage child, so other profile fields in the database are
                // left as they are.
                databaseRef.child("users").child(currentUser.getUid()).child("profile").child("statusMessage").setValue(statusEditText.getText().toString())
                        .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                Toast.makeText(StatusMessageActivity.this, "Change status success!", Toast.LENGTH_LONG).show();

                                //Store profile in shared preferences
                                UserData.Profile profile;
                                // A cached user without a profile gets a new Profile so the status
                                // can be stored.
                                if (userInfo.getProfile() == null) {
                                    profile = new UserData.Profile();
                                } else {
                                    profile = userInfo.getProfile();
                                }

                                //Set statusMsg
                                profile.setStatusMessage(statusEditText.getText().toString());

                                userInfo.setProfile(profile);

                                //Store in share preference
                                userManager.setUserProfile(userInfo);

                                // Refresh profile activity at onResume
                                ProfileActivity.refreshProfile();

                                // The cached text is read from the field again at success time, so
                                // it is whatever the field holds when the write finishes, not
                                // necessarily what was sent.
                                finish();
                            }
                        })
                        .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // The screen stays open so the user can send again.
                                Toast.makeText(StatusMessageActivity.this, "Change status failed", Toast.LENGTH_LONG).show();
                                Log.d("test", "Change name error : " + e.toString());
                            }
                        });
            }
        });

        statusEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit, the same way as in initViews.
                String statusLength = statusEditText.getText().toString().length() + getResources().getString(R.string.status_length);
                lengthText.setText(statusLength);

            }
        });

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.StatusMessageActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.StatusMessageActivity");
        super.onStart();
    }

}
