/*
 * Lets the user change their profile name and shows a live character count beside the input.
 * initViews reads the cached UserData from PlayPassPreferences, pre-fills the field and wires a
 * TextWatcher and a confirm button. Confirm writes the text to users/<uid>/profile/name in the
 * Firebase Realtime Database. Only when that write succeeds is the cached profile updated and
 * saved, ProfileActivity.refreshProfile called and the activity finished. A failed write shows a
 * toast and logs, leaving the cache unchanged and the screen open.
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

public class NameActivity extends android.support.v7.app.AppCompatActivity {
    EditText nameInput;
    Button confirmButton;
    UserData user;
    TextView countText;
    com.google.firebase.auth.FirebaseUser firebaseUser;
    public static PlayPassPreferences manager;
    private com.google.firebase.database.DatabaseReference database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.NameActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_layout);
        getSupportActionBar().hide();
        initViews();
    }

    private void initViews() {
        manager = new PlayPassPreferences(this);
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        user = new UserData();
        new com.google.gson.Gson();
        // Replaces the empty UserData built above with the cached profile, which supplies the
        // current name and is written back after a successful change.
        user = manager.getUserProfile();

        nameInput = findViewById(R.id.txtName);
        // With no profile object the field starts empty, so the counter below starts at "0".
        nameInput.setText(user.getProfile()==null? "":user.getProfile().getName());
        countText = findViewById(R.id.txtCount);
        // The counter is the plain character count followed by the R.string.status_length text;
        // for example "Anna" shows "4" and then that string.
        String text = String.valueOf(nameInput.getText().length()) + getResources().getString(R.string.status_length);
        countText.setText(text);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the whole field after each edit rather than from the callback
                // arguments.
                String count = String.valueOf(nameInput.getText().toString().length())+getResources().getString(R.string.status_length);
                countText.setText(count);
            }
        });

        confirmButton = findViewById(R.id.confirmNameBtn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the field text exactly as typed, with no trimming, under the signed-in
                // user's uid.
                database.child("users").child(firebaseUser.getUid()).child("profile").child("name").setValue(nameInput.getText().toString())
                        .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(NameActivity.this, "Change name success!", Toast.LENGTH_LONG).show();
                                UserData.Profile profile;
                                // A user with no profile yet gets a new Profile, so setName has an
                                // object to write into.
                                if (user.getProfile()==null) {
                                    profile = new UserData.Profile();
                                }else {
                                    profile = user.getProfile();
                                }
                                // The name is read from the field again at the moment the server
                                // confirms the write.
                                profile.setName(nameInput.getText().toString());
                                user.setProfile(profile);
                                // Saved before the static ProfileActivity.refreshProfile call and
                                // before finish, in that order.
                                manager.setUserProfile(user);
                                ProfileActivity.refreshProfile();
                                finish();
                            }
                        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The cached profile and the field stay as they are, so the user can press
                        // confirm again.
                        Toast.makeText(NameActivity.this, "Change name failed", Toast.LENGTH_LONG).show();
                        Log.d("test", "Change name error : " + e.toString());
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.NameActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.NameActivity");
        super.onStart();
    }
}
