/*
 * Shows the signed-in user's profile as a list and lets the user replace the profile photo.
 * onCreate builds the shared session and progress dialog and reads the app version. loadUserData
 * then copies the stored UserData into the static profileValues and profileDetails arrays, and
 * setupRecyclerView hands those arrays to a ProfileAdapter. A picked or captured image returns
 * through onActivityResult, is scaled into a 200-pixel box, turned upright by its EXIF orientation
 * and passed to uploadPhoto. uploadPhoto chains a Storage upload, a Firebase user update, a
 * database write and a session update, and refreshProfile then rebuilds the rows.
 */
package com.welriria.android;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.welriria.model.UserData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProfileActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    /**
     * Set from FirebaseAuth on each loadUserData call; uploadPhoto uses its uid for both the
     * storage path and the database node, so it must be non-null before an upload starts.
     */
    public static FirebaseUser currentUser;

    /**
     * rowLabels and rowIcons line up index by index with profileValues, and rowTitles lines up
     * with profileDetails, where index 6 is the Version row.
     */
    private final String rowLabels[] = { "PlayID", "Phone", "Email", "Social connect" };
    private final String rowTitles[] = { "Name", "Status message", "Country", "Edit profile", "Block list", "Devices", "Version", "Log out" };
    private final int rowIcons[] = { R.drawable.contacts_icon, R.drawable.phone_icon, R.drawable.mail_icon, R.drawable.facebook_icon };
    int defaultIcon = R.drawable.as_icon;
    /**
     * Static and filled in place by loadUserData, so the array objects handed to the adapter stay
     * the same across refreshes; the literals only show in indexes that loadUserData never
     * overwrites or before the first load.
     */
    public static String profileValues[] = { "@wonka", "","user@example.com","" };
    public static String profileDetails[] = { "willi wonka", "play harder ;-)", "Thailand", "","","","1.0.0","" };
    public static String defaultPlayId = "@wonka";
    public static String photoUrl;
    static String appVersion;
    /**
     * Also marks a live profile screen: refreshProfile does nothing while it is null, and
     * onDestroy clears it only when it belongs to the instance being destroyed.
     */
    private static ProfileAdapter profileAdapter;

    /**
     * Created in onCreate and read by loadUserData and the upload success path; loadUserData is
     * static but depends on this being set first.
     */
    public static PlayPassPreferences authSession;

    public static ProgressDialog progressDialog;
    PackageInfo packageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle method in these activities passes its own fully qualified class name to
        // the Firebase Performance app start trace before calling super.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.ProfileActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);

        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        // Must come before loadUserData, which reads the stored profile and login type through
        // this session.
        authSession = new PlayPassPreferences(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, Please wait...");

        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A null versionName is stored as "", and loadUserData copies the value into index 6 of
        // profileDetails.
        appVersion = packageInfo.versionName != null?packageInfo.versionName:"";

        // Loading first means the arrays already hold the stored profile when the adapter is
        // created from them.
        loadUserData();
        setupRecyclerView();

    }

    /**
     * Rebuilds the displayed strings from the profile saved in authSession; each field falls back
     * to "" when the nested profile is null, so a session without a profile shows blank rows
     * rather than the sample literals.
     */
    private static void loadUserData(){

        currentUser = FirebaseAuth.getInstance().getCurrentUser();


        UserData user = new UserData();
        new com.google.gson.Gson();
        user = authSession.getUserProfile();

        String email = "";

        // The position of default does not matter: "FACEBOOK" and "GOOGLE" select those stored
        // emails, and any other login value uses the PlayID email.
        switch (authSession.getUserLogin()){
            default: email = user.getProfile()==null?"":user.getProfile().getPlayIDEmail();
                break;
            case "FACEBOOK": email = user.getProfile()==null?"":user.getProfile().getFacebookEmail();
                break;
            case "GOOGLE": email = user.getProfile()==null?"":user.getProfile().getGoogleEmail();
                break;
        }

        photoUrl = user.getPhotoURL()==null?"":user.getPhotoURL();
        // A display name "wonka" becomes "@wonka"; a null name gives "" with no prefix.
        profileValues[0] = user.getDisplayName()==null?"":"@"+user.getDisplayName();
        profileValues[1] = user.getProfile()==null?"": user.getProfile().getPhone();
        profileValues[2] = email;

        profileDetails[0] = user.getProfile()==null?"": user.getProfile().getName();
        profileDetails[1] = user.getProfile()==null?"": user.getProfile().getStatusMessage();
        // Nested ternary: no profile or no country gives "", otherwise the country's English name.
        profileDetails[2] = user.getProfile()==null?"": user.getProfile().getCountry()==null?"":user.getProfile().getCountry().getCountryName().getEn();
        profileDetails[6] = appVersion;

    }

    /**
     * setHasFixedSize tells the RecyclerView that its own size does not depend on the adapter
     * contents, so data changes need not relayout the view itself.
     */
    private void setupRecyclerView() {

        recyclerView = findViewById(R.id.RecyclerView);
        if(recyclerView!=null)
            recyclerView.setHasFixedSize(true);

        profileAdapter = new ProfileAdapter(rowLabels, rowIcons, rowTitles, profileValues, profileDetails, defaultPlayId, defaultIcon, this, this);
        recyclerView.setAdapter(profileAdapter);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Static entry point used after a photo upload: reloads the arrays from the session, then
     * tells the adapter its data changed; with no live adapter it skips the reload too.
     */
    public static void refreshProfile(){
        if (profileAdapter!=null){
            loadUserData();
            profileAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request 555 returns a content Uri for a chosen image: it is decoded and scaled first,
        // then resolved to a file path so the EXIF orientation can be read.
        if (requestCode == 555 && resultCode == RESULT_OK){
            if (data!=null){
                Bitmap bitmap = null;
                try {
                    // The stream is closed in finally whether or not decoding succeeds, before the
                    // Uri is queried again for a path.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    try {
                        bitmap = scaleBitmap(BitmapFactory.decodeStream(in),200,true);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }

                    Uri uri = data.getData();

                    // getImagePath tries the MediaStore DATA column, and only a null result falls
                    // back to getRealPathFromUri, so an empty string from a query with no cursor
                    // skips the fallback.
                    String filePath = ProfileActivity.getImagePath(this,uri);
                    if( filePath == null){
                        filePath = getRealPathFromUri(this, uri);
                    }
                    // Without a file path the image is treated as upright.
                    int orientation = ExifInterface.ORIENTATION_NORMAL;
                    if (filePath != null) {
                        ExifInterface ei = new ExifInterface(filePath);
                        orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }


                    // Rotation is applied to the already scaled bitmap, so rotating a 200x150
                    // result by 90 degrees uploads a 150x200 image.
                    uploadPhoto(rotateBitmap(bitmap,orientation));

                } catch (IOException e) {
                    // If reading the path or EXIF data fails after decoding, the scaled bitmap is
                    // still uploaded unrotated; if the failure came before a bitmap existed,
                    // nothing is uploaded.
                    e.printStackTrace();
                    if (bitmap != null) {
                        uploadPhoto(bitmap);
                    }
                }

            }
        }else if (requestCode == 556 && resultCode == RESULT_OK){

            // Request 556 delivers the image itself as a Bitmap under the "data" extra, so it is
            // scaled and uploaded with no orientation step.
            Bitmap photo = (Bitmap) data.getExtras().get("data");

            uploadPhoto(scaleBitmap(photo, 200, true));

        }

    }

    /**
     * Each of the four asynchronous steps starts only from the previous one's success: upload the
     * JPEG bytes, set the Firebase user's photo URI to the download URL, write that URL to
     * users/<uid>/photoURL, then save it into the session's UserData and refresh the list. Each
     * failure listener and the final success dismiss the dialog shown here.
     */
    public void uploadPhoto(Bitmap bm){

        progressDialog.show();

        // The object path is images/ followed by the uid, so each upload for a user writes to the
        // same object.
        com.google.firebase.storage.StorageReference userPhotoRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl("gs://photos.example/").child("images").child(currentUser.getUid());

        Bitmap bmp = bm;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Callers pass bitmaps already fitted into 200 pixels, so even quality 100 keeps the byte
        // array small.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        userPhotoRef.putBytes(stream.toByteArray()).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Log.d("test",exception.toString());
                dismissProgress();
            }
        }).addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(com.google.firebase.storage.UploadTask.TaskSnapshot taskSnapshot) {
                // This download URL is the one value stored on the user profile, in the database
                // and in the session.
                final Uri downloadUrl = taskSnapshot.getDownloadUrl();
                UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                        .setPhotoUri(downloadUrl)
                        .build();

                currentUser
                        .updateProfile(profileUpdates)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.d("test", "User profile updated.");

                                    // The Object cast selects the value setter instead of the child lookup
                                    com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child(currentUser.getUid()).child("photoURL")
                                            .setValue(String.valueOf(downloadUrl)).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                            UserData user = new UserData();
                                            new com.google.gson.Gson();
                                            // The stored profile is read again at this point, so
                                            // the photo URL is set on the session's current copy
                                            // before it is saved back.
                                            user = authSession.getUserProfile();
                                            user.setPhotoURL(String.valueOf(downloadUrl));

                                            authSession.setUserProfile(user);

                                            // Goes through the static adapter, so it does nothing
                                            // once onDestroy has cleared that adapter.
                                            ProfileActivity.refreshProfile();

                                            dismissProgress();

                                        }
                                    })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    Log.d("test", "update url to database failed");
                                                    dismissProgress();
                                                }
                                            });

                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d("test", "error = "+e.toString());
                                dismissProgress();
                            }
                        });
            }
        });

    }

    /**
     * Fits the bitmap inside a maxSize square and keeps its aspect ratio by using the smaller of
     * the two ratios. For 800x600 and 200 the ratios are 0.25 and 0.33, giving 200x150. A 100x50
     * image is enlarged by 2 to 200x100.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float maxSize, boolean filter) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final float widthRatio = maxSize / width;
        final float heightRatio = maxSize / height;
        final float ratio = Math.min(widthRatio, heightRatio);

        return Bitmap.createScaledBitmap(bitmap, Math.round(width * ratio), Math.round(height * ratio), filter);
    }

    /**
     * Returns the DATA column of the first row, "" when the query yields no cursor, or null when
     * there is no row or no DATA column. The cursor is closed on every path.
     */
    public static String getImagePath(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };

            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            if( cursor != null ){
                int column_index  = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index < 0 || !cursor.moveToFirst()) {
                    return null;
                }
                return cursor.getString(column_index);
            }
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only the three rotation values change the bitmap, by drawing it through a matrix rotated 90,
     * 180 or 270 degrees; the flip, transpose and transverse cases break out of the switch and,
     * like normal and unknown values, return the input as is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                // createBitmap returns a new bitmap sized to the rotated bounds, so 90 and 270
                // swap width and height; true turns on filtering of the rotated pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                break;
            default:
                return bitmap;
        }

        return bitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 900 and 901 are handled alike: a grant reopens the adapter's image picker, while a
        // denial or an empty result array does nothing.
        switch (requestCode) {
            case 900: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (profileAdapter!=null){
                        profileAdapter.showImagePicker();
                    }
                }
                return;

            }
            case 901: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (profileAdapter!=null){
                        profileAdapter.showImagePicker();
                    }
                }
                return;
            }
        }
    }

    /**
     * Turns a Uri into a filesystem path, or null when none is found. On API 19 and up, document
     * Uris are matched by provider authority. Other Uris go by scheme: content Uris are queried
     * for _data and file Uris give their path directly.
     */
    @TargetApi(19)
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String filePath = null;

        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, contentUri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                // A document id such as "primary:DCIM/a.jpg" splits into type "primary" and the
                // relative path; only the primary volume is mapped, to the external storage
                // directory plus "/DCIM/a.jpg".
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            }
            else if (isDownloadsDocument(contentUri)) {

                // The id is parsed as a long, so a non-numeric id leaves filePath null.
                String id = DocumentsContract.getDocumentId(contentUri);
                try {
                    Uri contentUriA = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    filePath = getDataColumn(context, contentUriA, null, null);
                } catch (NumberFormatException e) {
                    filePath = null;
                }
            }
            else if (isMediaDocument(contentUri)) {
                // An id such as "image:42" picks the MediaStore table from its type and queries
                // that table for _id 42.
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                String type = split[0];

                Uri contentUriA = null;
                if ("image".equals(type)) {
                    contentUriA = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("video".equals(type)) {
                    contentUriA = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                else if ("audio".equals(type)) {
                    contentUriA = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "_id=?";
                String[] selectionArgs = new String[]{ split[1] };

                filePath = getDataColumn(context, contentUriA, selection, selectionArgs);
            }
        }

        else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            filePath = getDataColumn(context, contentUri, null, null);
        }
        else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            filePath = contentUri.getPath();
        }

        return filePath;
    }

    /**
     * Returns the _data value of the first row, or null when there is no cursor, no rows or no
     * _data column. The cursor is always closed.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndex(column);
                return columnIndex < 0 ? null : cursor.getString(columnIndex);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * These three checks compare only the Uri authority with fixed provider names.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.ProfileActivity");
        super.onResume();
    }
    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.ProfileActivity");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Another instance may have set the statics since; only this instance's are released.
        if (profileAdapter != null && profileAdapter.activity == this) {
            dismissProgress();
            progressDialog = null;
            profileAdapter = null;
        }
        super.onDestroy();
    }

    /**
     * Static and null-checked because upload callbacks can fire after onDestroy has cleared the
     * dialog.
     */
    private static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
