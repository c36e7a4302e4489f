/*
 * Lets a signed-in user set a PlayID exactly once, requiring it to be unique across users. A click
 * checks the length, shows a progress dialog and lowercases the input, then runs a chain of
 * asynchronous database steps. It reads the user's own displayName, refusing if one exists. It
 * then queries users for the same displayName, refusing on a match. Otherwise it writes the PlayID
 * and, when the profile has no name, writes the PlayID as the name too. Each final path saves the
 * cached UserData, refreshes the profile screens, dismisses the dialog and finishes, while every
 * failure or cancel path only dismisses the dialog.
 */
package com.welriria.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.model.UserData;

public class PlayIDActivity extends android.support.v7.app.AppCompatActivity{
    EditText nameInput;
    Button confirmButton;
    UserData user;
    com.google.firebase.auth.FirebaseUser firebaseUser;
    public static PlayPassPreferences manager;
    private com.google.firebase.database.DatabaseReference database;
    /**
     * Static and shared with onDestroy; the owner set in onCreate decides whether this instance
     * may clear it.
     */
    public static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.PlayIDActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playid_layout);
        getSupportActionBar().hide();
        progressDialog = new ProgressDialog(this);
        progressDialog.setOwnerActivity(this);
        progressDialog.setMessage("Loading, please wait...");
        initViews();
    }

    private void initViews() {
        manager = new PlayPassPreferences(this);
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        user = new UserData();
        new com.google.gson.Gson();
        user = manager.getUserProfile();

        nameInput = findViewById(R.id.txtName);
        // Pre-fills with the current PlayID, or empty when none is cached.
        nameInput.setText(user.getDisplayName()==null? "" : user.getDisplayName());
        confirmButton = findViewById(R.id.confirmBtn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check counts raw characters before lowercasing and without trimming. "a" is
                // rejected with the toast below, while "ab", or even two spaces, passes.
                if (!nameInput.getText().toString().equals("")&&nameInput.getText().toString().length()>1){
                    progressDialog.show();
                    // Lowercased before both the uniqueness query and the write, so "Alex" is
                    // searched for and stored as "alex".
                    final String playId = nameInput.getText().toString().toLowerCase();
                    // A PlayID may only be set once, and must not already be taken
                    database.child("users").child(firebaseUser.getUid()).child("displayName")
                            .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                                @Override
                                public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                    // Any existing value refuses, even one equal to the new
                                    // PlayID.
                                    if (dataSnapshot.getValue()!=null){
                                        dismissProgressDialog();
                                        Toast.makeText(PlayIDActivity.this, "You can change PlayID once!", Toast.LENGTH_SHORT).show();
                                    }else {
                                        // A single-shot query across all users for a displayName
                                        // equal to playId; with no match the snapshot's value is
                                        // null.
                                        database.child("users").orderByChild("displayName").equalTo(playId).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                                            @Override
                                            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                                // A null snapshot only dismisses the dialog, with no
                                                // message shown.
                                                if (dataSnapshot!=null){
                                                    if (dataSnapshot.getValue()!=null){
                                                        dismissProgressDialog();
                                                        Toast.makeText(PlayIDActivity.this, "This username is exist!", Toast.LENGTH_SHORT).show();
                                                    }else {
                                                        // Reached only after both reads found nothing.
                                                        // Failure just logs and dismisses, leaving the
                                                        // activity open for another try.
                                                        database.child("users").child(firebaseUser.getUid()).child("displayName").setValue(playId)
                                                                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(Exception e) {
                                                                        Log.d("test", e.toString());
                                                                        dismissProgressDialog();
                                                                    }
                                                                })
                                                                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                                                                    @Override
                                                                    public void onSuccess(Void aVoid) {
                                                                        Toast.makeText(PlayIDActivity.this, "PlayID changed!", Toast.LENGTH_SHORT).show();
                                                                        // The new PlayID goes into the in-memory user here;
                                                                        // both branches below save it through
                                                                        // setUserProfile.
                                                                        user.setDisplayName(playId);

                                                                        // The name counts as missing when there is no
                                                                        // profile, the name is null, or the name is empty.
                                                                        if (user.getProfile()==null || user.getProfile().getName()==null || user.getProfile().getName().equals("")) {
                                                                            // No profile name yet: use the PlayID as the name
                                                                            database.child("users").child(firebaseUser.getUid()).child("profile").child("name").setValue(playId)
                                                                                    .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                                                                        @Override
                                                                                        public void onFailure(Exception e) {
                                                                                            Log.d("test", e.toString());
                                                                                            dismissProgressDialog();
                                                                                        }
                                                                                    })
                                                                                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                                                                        @Override
                                                                                        public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                                                                            // Falls back to a new Profile when the user has
                                                                                            // none, so setName below has an object to write
                                                                                            // into.
                                                                                            UserData.Profile profile = user.getProfile();
                                                                                            if (profile == null) {
                                                                                                profile = new UserData.Profile();
                                                                                            }
                                                                                            // The name is kept locally only when the server took it.
                                                                                            if (task.isSuccessful()) {
                                                                                                profile.setName(playId);
                                                                                                user.setProfile(profile);
                                                                                            }
                                                                                            // Saved even when the name write failed, so the new
                                                                                            // displayName is still cached locally.
                                                                                            manager.setUserProfile(user);
                                                                                            ProfileActivity.refreshProfile();
                                                                                            // EditProfileActivity is refreshed only when its
                                                                                            // static photoUrl is non-null.
                                                                                            if (EditProfileActivity.photoUrl!=null)
                                                                                                EditProfileActivity.refreshProfile();
                                                                                            dismissProgressDialog();
                                                                                            finish();
                                                                                        }
                                                                                    });
                                                                        }else {
                                                                            // The profile already has a name, so only the
                                                                            // displayName changes in the cache and no second
                                                                            // write is made.
                                                                            manager.setUserProfile(user);
                                                                            ProfileActivity.refreshProfile();
                                                                            if (EditProfileActivity.photoUrl!=null)
                                                                                EditProfileActivity.refreshProfile();
                                                                            dismissProgressDialog();
                                                                            finish();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }else {
                                                    dismissProgressDialog();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                                                // A cancelled uniqueness query logs the error and
                                                // dismisses, with no message shown to the user.
                                                Log.d("test", databaseError.toString());
                                                dismissProgressDialog();
                                            }
                                        });

                                    }
                                }

                                @Override
                                public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                                    // A cancelled first read dismisses the dialog silently.
                                    dismissProgressDialog();
                                }
                            });
                }else {
                    Toast.makeText(PlayIDActivity.this, "PlayID must have at least 2 characters", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.PlayIDActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.PlayIDActivity");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the static field cleared only while this instance owns it,
        // since a later instance may have replaced it.
        if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Dismisses whatever dialog the static field holds, without checking the owner. The field is
     * kept, so the next valid click can show the same dialog again.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
