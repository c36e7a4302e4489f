/*
 * Fills the profile screen's RecyclerView with a fixed sequence of rows: a header with the photo,
 * a separator, four icon rows, another separator, then single-line rows. getItemViewType maps each
 * position to one of four row types. onCreateViewHolder inflates the matching layout, ViewHolder
 * looks up that layout's views, and onBindViewHolder fills them from the constructor's arrays
 * using position offsets. Row clicks open edit screens, run phone verification through Digits and
 * the Firebase database, or sign out at position 14. Tapping the header photo opens a camera or
 * gallery picker after a camera permission check. Static fields on ProfileActivity (photoUrl,
 * authSession, currentUser) are shared with that activity, which also receives the picker and
 * permission results.
 */
package com.welriria.android;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.welriria.model.UserData;
import com.welriria.network.Constants;
import com.welriria.network.WelriRia;
import com.twitter.sdk.android.core.TwitterCore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {
    /**
     * Both are set by startPhoneVerification: the database root reference and the callback for the
     * current Digits run.
     */
    com.google.firebase.database.DatabaseReference databaseRef;
    com.digits.sdk.android.AuthCallback digitsCallback;
    Context context;
    /**
     * Serves as host for startActivityForResult and permission requests so their results reach
     * ProfileActivity. context launches the other screens.
     */
    ProfileActivity activity;

    private int[] menuIcons;
    private int placeholderImage; //default placeholder image for header
    private String[] menuTitles;
    private String headerSubtitle;
    private String[] groupTitles;
    /**
     * Parallel to menuTitles and groupTitles. Index 0 of menuValues and of groupValues also
     * supplies the header's title and subtitle.
     */
    private String[] menuValues;
    private String[] groupValues;

    /**
     * Keeps references to the passed arrays. To stay in bounds, the three menu arrays need at
     * least four entries (positions 2 to 5). groupTitles and groupValues need one entry for each
     * position from 7 up to getItemCount() minus one.
     */
    ProfileAdapter(String[] t1, int[] icons, String[] t2, String[] v1, String[]v2, String title, int placeholder, Context c, ProfileActivity a) {
        menuTitles = t1;
        menuIcons = icons;
        groupTitles = t2;
        menuValues = v1;
        groupValues = v2;
        headerSubtitle = title;
        placeholderImage = placeholder;
        context = c;
        activity = a;
    }

    @Override
    public ProfileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ProfileAdapter.ViewHolder vh = null;

        // getItemViewType only returns 0 to 3, so exactly one branch builds the holder.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_photo_card_row, parent, false);
            vh = new ProfileAdapter.ViewHolder(v, viewType);
        }
        else if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_menu_icon_row, parent, false);
            vh = new ProfileAdapter.ViewHolder(v, viewType);
        }
        else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_menu_row, parent, false);
            vh = new ProfileAdapter.ViewHolder(v, viewType);
        }
        else if (viewType == 3) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_menu_cutgroup, parent, false);
            vh = new ProfileAdapter.ViewHolder(v, viewType);
        }

        return vh;
    }

    /**
     * Binds by the holder's rowType, then attaches a click listener keyed on position. Header and
     * separator holders have no rowLayout, so for them setRowClickListener gets null and attaches
     * nothing.
     */
    @Override
    public void onBindViewHolder(ProfileAdapter.ViewHolder holder, int position) {
        ProfileAdapter.ViewHolder vh = holder;

        if (vh.rowType == 2) {
            // Single-line rows start at position 7, so position 7 binds groupTitles[0] and
            // groupValues[0].
            vh.titleView.setText(groupTitles[position - 7]);
            vh.subtitleView.setText(groupValues[position - 7]);

            // Rows at position 13 and beyond lose the trailing icon. Both branches set visibility
            // because a recycled holder keeps whatever state its previous position gave it.
            if (position > 12) {
                vh.extraIconView.setVisibility(View.GONE); //hides the trailing icon
            } else {
                vh.extraIconView.setVisibility(View.VISIBLE);
            }
        }
        else if (vh.rowType == 1) {
            // Icon rows occupy positions 2 to 5, so position 2 binds index 0 of each menu array.
            vh.titleView.setText(menuTitles[position - 2]);
            vh.iconView.setImageResource(menuIcons[position - 2]);
            vh.subtitleView.setText(menuValues[position - 2]);
        }
        else if (vh.rowType == 0) { //sets header
            // An empty photoUrl shows the placeholder. Otherwise ImageLoadTask receives the header
            // image view and the URL to load into it.
            if (ProfileActivity.photoUrl.equals(""))
            {
                vh.iconView.setImageResource(placeholderImage);
            }
            else
            {
                new ImageLoadTask(vh.iconView).execute(ProfileActivity.photoUrl);
            }

            vh.titleView.setText(menuValues[0]);
            vh.subtitleView.setText(groupValues[0]);
            // Opens the picker immediately when the camera is already allowed. Otherwise it only
            // requests the permission, whose result is delivered to the activity.
            vh.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasCameraPermission()) {
                        showImagePicker();
                    } else {
                        requestCameraPermission();
                    }
                }
            });
        }
        // Assign default listener to view...
        setRowClickListener(vh.rowLayout,position);
    }
    public void showImagePicker()
    {
        final String[] items = new String[]{"Take a photo", "Choose from device"};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle("Upload Image")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("test","selected : " + String.valueOf(which));
                        if (which == 0)
                        {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            activity.startActivityForResult(intent , 556);
                        }
                        else {
                            Intent intent = new Intent();
                            //Pick image from gallery
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 555);
                        }
                    }
                })
                .show();
    }
    private boolean hasCameraPermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        // shouldShowRequestPermissionRationale is true after an earlier denial, so that case shows
        // an explanatory toast first. Both branches then request CAMERA with code 900.
        if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    900);
        } else {
            Toast.makeText(context, "Camera permission is needed to take a photo.", Toast.LENGTH_LONG).show();
            android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    900);
        }
    }
    /**
     * rowId is the adapter position captured at bind time, matching the layout from
     * getItemViewType: 2 to 5 are icon rows and 7 onward single-line rows. Position 13 has no
     * branch, so clicking it does nothing.
     */
    public void setRowClickListener(LinearLayout row, final int rowId){
        if(null != row){
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rowId == 2) //Click PlayID
                    {
                        Log.d("test", "click PlayID");
                        // Go To Edit Playid Activity
                        if (menuValues[0].equals("")) {
                            Intent i = new Intent(context, PlayIDActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK lets context start a screen even when it
                            // isn't an Activity context. Every launch below uses the same flag.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } else {
                            Toast.makeText(context, "You can change PlayID once!", Toast.LENGTH_SHORT).show();
                        }
                    } else if (rowId == 3) {
                        Log.d("test", "click Phone");
                        startPhoneVerification();
                    } else if (rowId == 4) {
                        //Click Email
                        Log.d("test", "click Email");
                        Intent i = new Intent(context, EmailActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else if (rowId == 5) {
                        //Click Social connect
                        Log.d("test", "click Social connect");
                        Intent i = new Intent(context, SocialConnectActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else if (rowId == 7) {
                        //Click Name
                        Log.d("test", "click Name");
                        Intent i = new Intent(context, NameActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else if (rowId == 8) {
                        //Click Message click
                        Log.d("test", "click Status message");
                        Intent i = new Intent(context, StatusMessageActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else if (rowId == 9) {
                        //Click Country
                        Log.d("test", "click Country");
                        Intent i = new Intent(context, CountryActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else if (rowId == 10) {
                        //Click Edit profile
                        Log.d("test", "click Edit profile");
                        Intent i = new Intent(context, EditProfileActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else if (rowId == 11) {
                        //Click Block
                        Log.d("test", "click Block list");
                        Intent i = new Intent(context, BlockListActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else if (rowId == 12) {
                        //Click Connected Devices
                        Log.d("test", "click Devices");
                        Intent i = new Intent(context, DevicesActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else if (rowId == 14) {
                        //Click Log out
                        final ProgressDialog dialog = new ProgressDialog(context);
                        dialog.setMessage("Loading, please wait...");
                        dialog.setCancelable(false);
                        dialog.show();

                        SdkManager.getInstance().setUserOffline(context, new WelriRia.RefreshCallback() {
                            @Override
                            public void onRefresh() {
                                // Sign-out happens only after setUserOffline succeeds. The
                                // Firebase and Facebook sessions end, all stored preferences are
                                // cleared, the photo URL is reset and the activity closes.
                                dialog.dismiss();
                                FirebaseAuth.getInstance().signOut();
                                Toast.makeText(context, "Log out!", Toast.LENGTH_LONG).show();
                                ProfileActivity.authSession.clearAll();
                                com.facebook.login.LoginManager.getInstance().logOut();
                                ProfileActivity.photoUrl = null;
                                activity.finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                // On failure the user stays signed in; the dialog closes and the
                                // message is shown in a toast.
                                super.onFailure(msg);
                                Log.d("test", msg);
                                dialog.dismiss();
                                Toast.makeText(context, "Error! please try again." + msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // A guest gets one position fewer, which drops the log-out row. Example: four menu titles
        // and eight group titles give 4+1+8+2 = 15 positions (0 to 14, log out at 14) when signed
        // in, and 14 positions (0 to 13) for a guest.
        if (ProfileActivity.authSession.getUserLogin().equals("GUEST"))
        {
            return  menuTitles.length + 1 + groupTitles.length + 1;
        }
        else
        {
            return menuTitles.length + 1 + groupTitles.length + 2;
        }

    }

    @Override
    public int getItemViewType(int position) {
        //0 = header, 1= menu item, 2 = single line menu, 3 = grouping
        if (position == 0){
            return 0;
        }
        else if (position == 1){
            return 3;
        }
        else if (position > 1 && position < 6){
            return 1;
        }
        else if (position == 6){
            return 3; //style/separate group two
        }
        else{
            return 2;
        }
    }

    /**
     * Each call initialises Fabric with TwitterCore and Digits using the keys from Constants,
     * builds a fresh callback, then starts Digits authentication. The outcome arrives later in
     * digitsCallback.
     */
    public void startPhoneVerification(){
        com.twitter.sdk.android.core.TwitterAuthConfig authConfig = new com.twitter.sdk.android.core.TwitterAuthConfig(Constants.signingKey, Constants.apiSecretKey);
        io.fabric.sdk.android.Fabric.with(context, new TwitterCore(authConfig), new Digits.Builder().build());
        databaseRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        digitsCallback = new com.digits.sdk.android.AuthCallback() {
            @Override
            public void success(DigitsSession digitsSession, String phoneNumber) {
                // The Digits session id is converted to a string so it is stored next to the
                // verified number.
                String digitsId = String.valueOf(digitsSession.getId()); //as String
                String number = phoneNumber;
                Map<String, Object> childUpdates = new HashMap<String, Object>();

                // Both paths sit under users/<uid> of the signed-in user and go out in one
                // updateChildren call. They are therefore written together or not at all.
                childUpdates.put("users/" + ProfileActivity.currentUser.getUid() + "/" + "profile//phone/" , number);
                childUpdates.put("users/" + ProfileActivity.currentUser.getUid() + "/" + "digitsId/" , digitsId);

                databaseRef.updateChildren(childUpdates, new com.google.firebase.database.DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(com.google.firebase.database.DatabaseError databaseError, com.google.firebase.database.DatabaseReference databaseReference) {
                        if (databaseError != null){
                            Log.d("test","Phone verify error : " + databaseError.getMessage());
                            Toast.makeText(context, "Error! please try again." + databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The cached profile is updated only after the database write
                            // succeeds. The phone is set on the existing Profile, or on a new one
                            // if none exists. The profile is then saved back through authSession
                            // and the screen refreshed.
                            UserData userProfile = new UserData();
                            userProfile = ProfileActivity.authSession.getUserProfile();
                            UserData.Profile profile;
                            if (userProfile.getProfile() == null)
                            {
                                profile = new UserData.Profile();
                            }
                            else {
                                profile = userProfile.getProfile();
                            }
                            profile.setPhone(number);
                            userProfile.setProfile(profile);
                            ProfileActivity.authSession.setUserProfile(userProfile);

                            ProfileActivity.refreshProfile();

                            // Clearing the Digits session after saving means the next verification
                            // doesn't reuse this one.
                            Digits.getSessionManager().clearActiveSession();
                        }
                    }
                });

            }

            @Override
            public void failure(DigitsException digitsException) {
                // Failures are only logged; the user sees no message.
                Log.d("test","Change phone error : "  + digitsException.toString());
            }
        };

        //Call digits api
        Digits.authenticate(new com.digits.sdk.android.AuthConfig.Builder().withAuthCallBack(digitsCallback).build());

    }

    public void logoutDigits()
    {
        Digits.logout();
    }

    /**
     * Holds only the views its layout provides. Icon rows get title, icon, subtitle and row
     * layout. Single-line rows get title, subtitle, row layout and a trailing icon. Separators get
     * none, and the header gets title, subtitle and the circular photo but no row layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        ImageView extraIconView;
        int rowType;


        /**
         * viewType comes from onCreateViewHolder and is copied into rowType, which
         * onBindViewHolder branches on.
         */
        public ViewHolder(View v, int viewType) {
            super(v);
            if (viewType == 1) {
                titleView = (TextView) v.findViewById(R.id.textview1);
                iconView = (ImageView) v.findViewById(R.id.image1);
                rowType = 1;
                rowLayout = (LinearLayout) v.findViewById(R.id.row1);
                subtitleView = (TextView) v.findViewById(R.id.textview2);
            }
            else if (viewType == 2) {
                titleView = (TextView) v.findViewById(R.id.textview1);
                rowType = 2;
                rowLayout = (LinearLayout) v.findViewById(R.id.row1);
                subtitleView = (TextView) v.findViewById(R.id.textview2);
                extraIconView = (ImageView) v.findViewById(R.id.image2);
            }
            else if (viewType == 3) {
                rowType = 3; //separator
            }
            else {
                titleView = (TextView) v.findViewById(R.id.profilePhotoId);
                subtitleView = (TextView) v.findViewById(R.id.profilePhotoName);
                iconView = (CircleImageView) v.findViewById(R.id.profilePhoto);
                rowType = 0;
            }

        }
    }
}
