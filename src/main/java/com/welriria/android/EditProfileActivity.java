/*
 * Shows the user's profile photo and three rows (PlayID, Gender, Birthday), filled from the
 * profile cached in PlayPassPreferences. Tapping the photo offers the camera or the picker. The
 * returned image is scaled, turned upright for picked files, and uploaded to Firebase Storage. On
 * success the Auth profile, users/<uid>/photoURL and the cached profile are updated in turn, and
 * both this screen and ProfileActivity are refreshed. Most state is static so the static
 * loadProfile and refreshProfile can run without an instance. userPrefs must be set before
 * loadProfile, and loadProfile must run before setupViews.
 */
package com.welriria.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.welriria.model.UserData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EditProfileActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    public static String[] profileInfo = {"", "", ""};
    public static String photoUrl;
    /**
     * profileImage and profileAdapter are static so refreshProfile can reach them; both stay null
     * until setupViews has run.
     */
    static ImageView profileImage;
    ArrayList<String> labels;
    ArrayList<String> rowStates;
    ArrayList<Drawable> rowIcons;

    public static FirebaseUser firebaseUser;
    private static EditProfileAdapter profileAdapter;
    public static PlayPassPreferences userPrefs;
    public static ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.EditProfileActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_layout);
        // Assigned before loadProfile because loadProfile reads the cached profile through it.
        userPrefs = new PlayPassPreferences(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, Please wait...");
        // loadProfile must come first: setupViews compares photoUrl with "", and photoUrl is null
        // before the first load.
        loadProfile();
        setupViews();
    }

    private void setupViews() {

        profileImage = (CircleImageView) findViewById(R.id.profilePhoto);
        // With no stored URL the bundled as_icon is shown; refreshProfile shows playid_icon in the
        // same case.
        if (!photoUrl.equals("")) {
            if (profileImage != null) {
                new ImageLoadTask(profileImage).execute(photoUrl);
            }
        } else {
            if (profileImage != null) {
                profileImage.setImageResource(R.drawable.as_icon);
            }
        }


        recyclerView = (RecyclerView) findViewById(R.id.recycler1);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        profileAdapter = new EditProfileAdapter(getApplicationContext(), EditProfileActivity.this);
        recyclerView.setAdapter(profileAdapter);

        labels = new ArrayList<>();
        rowStates = new ArrayList<>();
        rowIcons = new ArrayList<>();

        // The labels are in the same order as the profileInfo slots: name, sex, birthday.
        labels.add("PlayID");
        labels.add("Gender");
        labels.add("Birthday");


        rowIcons.add(getResources().getDrawable(R.drawable.contacts_icon));
        rowIcons.add(getResources().getDrawable(R.drawable.gender_icon));
        rowIcons.add(getResources().getDrawable(R.drawable.birthday_icon));

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 0 starts the camera with request code 556 and item 1 starts the image
                // picker with 555; onActivityResult branches on these two codes.
                String[] option = {"Take a photo", "Choose from device"};
                AlertDialog.Builder dialog = new AlertDialog.Builder(EditProfileActivity.this)
                        .setTitle("Upload Image")
                        .setItems( option, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Log.d("test", "selected : " + which);
                                if (which == 0) { //take photo
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(takePictureIntent, 556);
                                } else { // pick photo
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 555);
                                }

                            }
                        });
                dialog.show();

            }
        });




    }

    /**
     * Reloads the cached profile and the current FirebaseAuth user into the static fields. The
     * cached profile must be non-null, because its getters are called directly.
     */
    public static void loadProfile() {

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        UserData user = new UserData();
        new com.google.gson.Gson();
        user = userPrefs.getUserProfile();
        // Null fields become "" so later equals checks and row text never see null.
        photoUrl = (user.getPhotoURL() == null) ? "" : user.getPhotoURL();
        profileInfo[0] = (user.getDisplayName() == null) ? "" : "@" + user.getDisplayName();
        profileInfo[1] = (user.getProfile() == null) ? "" : user.getProfile().getSex();
        // When getProfile is null, both the sex and the birthday fall back to "".
        profileInfo[2] = (user.getProfile() == null) ? "" : user.getProfile().getBirthday();
    }

    public static void refreshProfile() {
        // Does nothing until setupViews has created the adapter, so it can be called while this
        // screen is not open.
        if (profileAdapter != null) {
            loadProfile();

            if (!photoUrl.equals("")) {
                if (profileImage != null) {
                    new ImageLoadTask(profileImage).execute(photoUrl);
                }
            } else {
                if (profileImage != null) {
                    profileImage.setImageResource(R.drawable.playid_icon);
                }
            }
            profileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker path: decode the picked content, scale it, find a file path to read EXIF
        // orientation from, rotate the bitmap, then upload it.
        if (requestCode == 555 && resultCode == RESULT_OK) {
            if (data != null) {
                try {

                    // The stream is closed in the finally block even when decoding throws.
                    InputStream stream = getContentResolver().openInputStream(data.getData());
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(stream);
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                    }
                    bitmap = ProfileActivity.scaleBitmap(bitmap, 200f, true);

                    Uri selectedImage = data.getData();
                    String filePath = ProfileActivity.getImagePath(EditProfileActivity.this, selectedImage);
                    // getRealPathFromUri is tried only when getImagePath returns null. If both
                    // fail, the orientation stays normal.
                    if(filePath == null) {
                        filePath = ProfileActivity.getRealPathFromUri(EditProfileActivity.this, selectedImage);
                    }

                    // Orientation comes from the file's EXIF data, and a missing tag or no path
                    // counts as normal. Any IOException here skips the upload.
                    int mOrientation = ExifInterface.ORIENTATION_NORMAL;
                    if (filePath != null && !filePath.equals("")) {
                        ExifInterface exif = new ExifInterface(filePath);
                        mOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }

                    bitmap = ProfileActivity.rotateBitmap(bitmap, mOrientation);



                    uploadImage(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        } else if (requestCode == 556 && resultCode == RESULT_OK) {
            // ACTION_IMAGE_CAPTURE without an output URI returns a small bitmap in the "data"
            // extra. That bitmap is scaled but has no file, so no EXIF rotation is applied.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            photo = ProfileActivity.scaleBitmap(photo, 200f, true);
            uploadImage(photo);
        }
    }

    /**
     * Shows the progress dialog, then chains the steps so that each starts only after the previous
     * one succeeds: upload the JPEG bytes, set the Auth photo URI, write users/<uid>/photoURL,
     * update the cached profile and refresh both screens.
     */
    public void uploadImage(Bitmap bitmap) {

        progressDialog.show();

        // The object is keyed by firebaseUser.getUid() under images, so every upload for the same user
        // writes to the same path.
        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example/").child("images");
        final StorageReference profileImageRef = storageRef.child(firebaseUser.getUid());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG at full quality; the bitmap has already been scaled by the
        // caller.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();
        UploadTask uploadTask = profileImageRef.putBytes(data);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Log.d("test", exception.toString());
                progressDialog.dismiss();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL from the upload snapshot is used for the Auth profile, the
                // database and the cache alike.
                final Uri downloadUri = taskSnapshot.getDownloadUrl();

                UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setPhotoUri(downloadUri).build();

                firebaseUser.updateProfile(profileUpdates)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // An unsuccessful update skips the database write; the failure
                                // listener attached below dismisses the dialog in that case.
                                if (task.isSuccessful()) {
                                    Log.d("test", "User profile updated.");

                                    // Storing the URL as a string under the user's node keeps the
                                    // database value in step with the Auth photo URI.
                                    FirebaseDatabase.getInstance().getReference().child("users").child(firebaseUser.getUid()).child("photoURL").setValue(String.valueOf(downloadUri))
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    UserData user = new UserData();
                                                    new com.google.gson.Gson();
                                                    // The cached profile is saved with the new URL
                                                    // before refreshProfile runs, because loadProfile
                                                    // reads photoUrl from that cache; in the reverse
                                                    // order the old photo would reappear.
                                                    user = userPrefs.getUserProfile();
                                                    user.setPhotoURL(String.valueOf(downloadUri));
                                                    userPrefs.setUserProfile(user);
                                                    refreshProfile();
                                                    // ProfileActivity gets the same refresh, so its
                                                    // photo also shows the new image.
                                                    ProfileActivity.refreshProfile();
                                                    // The dialog is dismissed on database success, on
                                                    // database failure and on upload or profile-update
                                                    // failure.
                                                    progressDialog.dismiss();
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            Log.d("test", "update url to database failed");
                                            progressDialog.dismiss();
                                        }
                                    });


                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("test", "error = " + e.toString());
                        progressDialog.dismiss();
                    }
                });

            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.EditProfileActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.EditProfileActivity");
        super.onStart();
    }
}
