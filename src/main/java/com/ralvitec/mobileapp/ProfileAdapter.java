/*
 * Drives the profile screen's RecyclerView from static lists held on ProfileFragment, splitting
 * the scroll into a photo header, account rows, a divider, menu rows, a second divider and detail
 * rows. getItemViewType turns a position into one of five row kinds, and createHolder inflates the
 * matching layout. bindProfileHolder turns the position back into an index into the right list and
 * wires up click handling. Row taps are routed by the text tag set during binding and open
 * screens, a country picker, a web view or a database query. The header handles photo upload
 * through a camera permission check and result codes 555 and 556.
 */
package com.ralvitec.mobileapp;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.RalvitecNewsActivity.IncentiveHistoryFragment;
import com.ralvitec.mobileapp.RalvitecNewsActivity.QRCodeDefaultActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.SettingActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.SupportWebView;
import com.welriria.android.BirthdayActivity;
import com.welriria.android.BlockListActivity;
import com.welriria.android.DevicesActivity;
import com.welriria.android.GenderActivity;
import com.welriria.android.HexagonMaskView;
import com.welriria.android.NameActivity;
import com.welriria.android.PlayIDActivity;
import com.welriria.android.StatusMessageActivity;
import com.welriria.android.SdkManager;
import com.welriria.network.Constants;
import com.welriria.network.WelriRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no row data of its own: every count and label is read live from ProfileFragment's static
 * lists, so those lists must be filled before the adapter is attached, and later changes need a
 * notify call before they show.
 */
class ProfileAdapter extends RecyclerView.Adapter {
    Context context;
    private String userKey;
    private int defaultIcon;
    /**
     * Supplies the activity that receives photo-pick results and the fragment that receives
     * permission results.
     */
    ProfileFragment profileFragment;
    /**
     * Set only when the phone row is tapped.
     */
    com.google.firebase.database.DatabaseReference database;

    /**
     * avatar becomes defaultIcon, the header image used while ProfileFragment.photoUrl is empty.
     */
    ProfileAdapter(String userKey, int avatar, Context context, ProfileFragment profileFragment) {
        this.userKey = userKey;
        this.defaultIcon = avatar;
        this.context = context;
        this.profileFragment = profileFragment;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindProfileHolder((ProfileViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Adds three fixed rows to the three list sizes: the header and the two dividers. For
        // example, 3 titles, 2 menu titles and 4 labels give 12 rows, at positions 0 to 11.
        return ProfileFragment.titles.size() + ProfileFragment.labels.size() + ProfileFragment.menuTitles.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 1;

        // Kinds are 0 header, 1 account row, 4 menu row, 2 detail row and 3 divider. With 3
        // titles, 2 menu titles and 4 labels: position 0 is the header, 1 to 3 are account rows, 4
        // is a divider, 5 and 6 are menu rows, 7 is a divider and 8 to 11 are detail rows.
        if (position == 0) {
            viewType = 0;
        } else if (position >= 1 && position <= ProfileFragment.titles.size()) {
            viewType = 1;
        } else if (position == ProfileFragment.titles.size() + 1) {
            viewType = 3;
        } else if (position >= ProfileFragment.titles.size() + 2 && position < ProfileFragment.titles.size() + 2 + ProfileFragment.menuTitles.size()) {
            viewType = 4;
        } else if (position == ProfileFragment.titles.size() + 2 + ProfileFragment.menuTitles.size()) {
            viewType = 3;
        } else if ((position >= ProfileFragment.titles.size() + 3 + ProfileFragment.menuTitles.size() && position < ProfileFragment.titles.size() + 3 + ProfileFragment.menuTitles.size() + ProfileFragment.labels.size())) {
            viewType = 2;
        } else {
            viewType = 3;
        }

        return viewType;
    }

    /**
     * Looks up only the views its row kind uses and leaves the other fields null. Header and
     * divider holders therefore have no rowLayout and get no row click listener, and only account
     * rows have socialRow.
     */
    public static class ProfileViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        TextView titleText;
        ImageView iconView;
        LinearLayout rowLayout;
        TextView valueText;
        ImageView arrowView;
        LinearLayout socialRow;
        ImageView socialIcon;

        public ProfileViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                titleText = (TextView) itemView.findViewById(R.id.textview1);
                iconView = (ImageView) itemView.findViewById(R.id.image1);
                this.viewType = 1;
                rowLayout = (LinearLayout) itemView.findViewById(R.id.row1);
                valueText = (TextView) itemView.findViewById(R.id.textview2);
                arrowView = (ImageView) itemView.findViewById(R.id.image2);
                socialRow = (LinearLayout) itemView.findViewById(R.id.rowSocial);
                socialIcon = (ImageView) itemView.findViewById(R.id.iconSocial);
            } else if (viewType == 2) {
                titleText = (TextView) itemView.findViewById(R.id.textview1);
                iconView = (ImageView) itemView.findViewById(R.id.image1);
                this.viewType = 2;
                rowLayout = (LinearLayout) itemView.findViewById(R.id.row1);
                valueText = (TextView) itemView.findViewById(R.id.textview2);
                arrowView = (ImageView) itemView.findViewById(R.id.image2);
            } else if (viewType == 4) {
                titleText = (TextView) itemView.findViewById(R.id.textview1);
                iconView = (ImageView) itemView.findViewById(R.id.image1);
                this.viewType = 4;
                rowLayout = (LinearLayout) itemView.findViewById(R.id.row1);
                valueText = (TextView) itemView.findViewById(R.id.textview2);
                arrowView = (ImageView) itemView.findViewById(R.id.image2);
            } else if (viewType == 3) {
                this.viewType = 3;
            } else {
                // Any kind other than 1, 2, 3 and 4 lands here and is treated as the header:
                // titleText and valueText hold the two header lines, arrowView the settings icon
                // and socialIcon the QR icon.
                titleText = (TextView) itemView.findViewById(R.id.profilePhotoId);
                valueText = (TextView) itemView.findViewById(R.id.profilePhotoName);
                iconView = (ImageView) itemView.findViewById(R.id.profilePhoto);
                this.viewType = 0;
                arrowView = (ImageView) itemView.findViewById(R.id.icoSettings);
                socialIcon = (ImageView) itemView.findViewById(R.id.icoQRCode);

            }
        }
    }

    /**
     * Kinds 1, 2 and 4 share one row layout and differ only in what bindProfileHolder puts into
     * them; an unknown kind returns null.
     */
    public ProfileViewHolder createHolder(ViewGroup parent, int viewType) {
        ProfileViewHolder holder = null;
        if (viewType == 0) {
            View controlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_photo_card_row, parent, false);
            holder = new ProfileViewHolder(controlView, viewType);
        } else if (viewType == 1) {
            View controlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_menu_icon_row, parent, false);
            holder = new ProfileViewHolder(controlView, viewType);
        } else if (viewType == 2) {
            View controlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_menu_icon_row, parent, false);
            holder = new ProfileViewHolder(controlView, viewType);
        } else if (viewType == 4) {
            View controlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_menu_icon_row, parent, false);
            holder = new ProfileViewHolder(controlView, viewType);
        } else if (viewType == 3) {
            View controlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_menu_cutgroup, parent, false);
            holder = new ProfileViewHolder(controlView, viewType);
        }
        return holder;
    }

    /**
     * Chooses by the holder's stored kind, which createHolder took from getItemViewType for this
     * position, then subtracts that kind's offset to index its list.
     */
    public void bindProfileHolder(ProfileViewHolder holder, int position) {

        if (holder.viewType == 2) {
            // Detail rows read labels, detailValues and detailIcons at the same index, so those
            // lists must stay parallel. With 3 titles and 2 menu titles, position 8 gives index 0.
            int detailIndex = position - 3 - ProfileFragment.titles.size() - ProfileFragment.menuTitles.size();
            holder.titleText.setText(ProfileFragment.labels.get(detailIndex));
            holder.valueText.setText(ProfileFragment.detailValues.get(detailIndex));
            holder.iconView.setImageResource(ProfileFragment.detailIcons.get(detailIndex));
            holder.rowLayout.setTag(ProfileFragment.labels.get(detailIndex));
        } else if (holder.viewType == 1) {
            // Account rows start at position 1, so position 1 reads index 0 of titles, labelIcons
            // and values.
            int index = position - 1;
            holder.titleText.setText(ProfileFragment.titles.get(index));
            holder.iconView.setImageResource(ProfileFragment.labelIcons.get(index));
            holder.valueText.setText(ProfileFragment.values.get(index));
            holder.rowLayout.setTag(ProfileFragment.titles.get(index));
            // Visibility is reset on every bind because a recycled holder may still carry the
            // hidden arrow or the social row set for another account row.
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.valueText.setVisibility(View.VISIBLE);
            holder.socialRow.setVisibility(View.GONE);

            // Titles are compared with the current localized string resources, so the Play ID and
            // contact rows are recognized only when the title text equals those strings exactly.
            if (ProfileFragment.titles.get(index).equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_playid))) {
                // Once values[0] is filled the arrow is hidden. This matches the click handler,
                // which opens the Play ID screen only while values[0] is empty.
                if (!ProfileFragment.values.get(0).equals("")) {
                    holder.arrowView.setVisibility(View.GONE);
                }
            } else {
                if (ProfileFragment.titles.get(index).equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_email)) || ProfileFragment.titles.get(index).equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_phone))) {
                    // Both the email row and the phone row look at values[1], not at their own
                    // index, so they show or hide the arrow together.
                    if (!ProfileFragment.values.get(1).equals("")) {
                        holder.arrowView.setVisibility(View.GONE);
                    }
                } else {
                    // Every other account row shows an icon instead of a value for Facebook and
                    // Google logins; any other login type keeps the text and arrow set above.
                    String loginType = SdkManager.getInstance().getLoginType();
                    if (loginType.equals("FACEBOOK")) {
                        holder.valueText.setVisibility(View.GONE);
                        holder.socialRow.setVisibility(View.VISIBLE);
                        // For these logins the row's value must be a drawable resource id written
                        // as decimal text; Integer.parseInt throws NumberFormatException on
                        // anything else.
                        holder.socialIcon.setImageResource(Integer.parseInt(ProfileFragment.values.get(index)));
                        holder.arrowView.setVisibility(View.GONE);
                    } else if (loginType.equals("GOOGLE")) {
                        holder.valueText.setVisibility(View.GONE);
                        holder.socialRow.setVisibility(View.VISIBLE);
                        holder.socialIcon.setImageResource(Integer.parseInt(ProfileFragment.values.get(index)));
                        holder.arrowView.setVisibility(View.GONE);
                    }
                }
            }

        } else if (holder.viewType == 0) {
            // An empty photoUrl falls back to the avatar given to the constructor; otherwise the
            // image loader fetches the URL into the same view using MainTabActivity's display
            // options.
            if (ProfileFragment.photoUrl.equals("")) {
                holder.iconView.setImageResource(this.defaultIcon);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ProfileFragment.photoUrl, holder.iconView, MainTabActivity.imageOptionsAlt);
            }

            // The header's two text lines read the first two entries of detailValues, the same
            // list detail rows index from 0, so the first two detail rows show these same values.
            holder.titleText.setText(ProfileFragment.detailValues.get(0));
            holder.valueText.setText(ProfileFragment.detailValues.get(1));

            // Tapping the photo opens the picker at once when camera permission is already
            // granted; otherwise it asks for permissions first.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasCameraPermission()) {
                        showPhotoPicker();
                    } else {
                        requestCameraPermission();
                    }
                }
            });

            holder.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sideMenuIntent = new Intent(context, SettingActivity.class);
                    context.startActivity(sideMenuIntent);
                }
            });

            holder.socialIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent qrIntent = new Intent(context, QRCodeDefaultActivity.class);
                    context.startActivity(qrIntent);
                }
            });
        } else if (holder.viewType == 4) {
            // Menu rows follow the first divider, so with 3 titles position 5 reads index 0 of
            // menuTitles and menuIcons. valueText is cleared because these rows show no value.
            int index = position - 2 - ProfileFragment.titles.size();
            holder.titleText.setText(ProfileFragment.menuTitles.get(index));
            holder.iconView.setImageResource(ProfileFragment.menuIcons.get(index));
            holder.valueText.setText("");
            holder.rowLayout.setTag(ProfileFragment.menuTitles.get(index));
        }

        // Runs for every kind, but header and divider holders have a null rowLayout, which
        // setRowClickListener skips.
        this.setRowClickListener(holder.rowLayout, position);
    }

    /**
     * Lists two choices: index 0 starts the camera and any other index opens the content chooser.
     * Both go through the hosting activity's startActivityForResult, so results arrive in that
     * activity with request code 556 for the camera and 555 for the gallery.
     */
    public void showPhotoPicker() {
        String[] photoCases = {"Take a photo", "Choose from device"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Upload Image").setItems(photoCases, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("test", "selected : " + which);
                if (which == 0) {
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera is started only while the fragment is set and its activity is not
                    // finishing.
                    if (profileFragment != null &&
                            !profileFragment.getActivity().isFinishing()) {
                        profileFragment.getActivity().startActivityForResult(cameraIntent, 556);
                    }

                } else {
                    Intent mediaIntent = new Intent();
                    mediaIntent.setType("image/*");
                    mediaIntent.setAction(Intent.ACTION_GET_CONTENT);
                    profileFragment.getActivity().startActivityForResult(Intent.createChooser(mediaIntent,
                                    "Select Picture"),
                            555);
                }
            }
        }).show();
    }

    /**
     * Checks CAMERA only, so camera access granted with storage access denied still counts as
     * permitted.
     */
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the request list: CAMERA always, plus READ_EXTERNAL_STORAGE from API 16, the level
     * where that permission first exists.
     */
    private void requestCameraPermission() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // When this check returns true for CAMERA, a short explanation is shown before the
        // request. Both permissions go in one request under code 900.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(profileFragment.getActivity(), Manifest.permission.CAMERA)) {
            // Requesting through the fragment rather than the activity sends the result to the
            // fragment's onRequestPermissionsResult.
            profileFragment.requestPermissions(permissions.toArray(new String[permissions.size()]),
                    900);
        } else {
            // The array is built before the dialog because the anonymous listener needs a final
            // value. Cancelling only closes the dialog and sends no request.
            final String[] requested = permissions.toArray(new String[permissions.size()]);
            new AlertDialog.Builder(context)
                    .setMessage("Camera access is needed to take a profile photo.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            profileFragment.requestPermissions(requested, 900);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Dispatches on the tag that bindProfileHolder stored, which is the row's own title or label
     * text, so a row is identified by what it displays rather than by its position. The tag is
     * read at tap time, so a recycled row follows its latest binding.
     */
    public void setRowClickListener(final LinearLayout rowButton, final int rowType) {

        if (rowButton != null) {
            rowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rowTag = rowButton.getTag().toString();
                    if (rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_playid))) {
                        if (ProfileFragment.values.get(0).equals("")) {
                            Intent playIDIntent = new Intent(context, PlayIDActivity.class);
                            // Every screen started here uses FLAG_ACTIVITY_NEW_TASK, which Android
                            // requires when the context passed in is not an Activity.
                            playIDIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(playIDIntent);
                        }
                    } else if (rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_phone))) {
                        // The phone row only runs a one-time query for users whose displayName
                        // equals demo_user. It writes a log line when a match exists or the query
                        // is cancelled, and it changes no state and shows nothing.
                        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
                        database.child("users").orderByChild("displayName").equalTo("demo_user").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                            @Override
                            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Log.d("test", "test");
                                }
                            }

                            @Override
                            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                                Log.d("test", "test");
                            }
                        });

                    } else {
                        // Taps on the email and social connect rows have no effect.
                        if (rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_email)) ||
                                rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_social_connect))) {
                        } else if (rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_name))) {
                            Intent nameIntent = new Intent(context, NameActivity.class);
                            nameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(nameIntent);
                        } else if (rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_status))) {
                            Intent statusIntent = new Intent(context, StatusMessageActivity.class);
                            statusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(statusIntent);
                        } else if (rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_country))) {

                            // The picker starts from the stored selection. On a pick, the callback
                            // saves the new code, copies it into MainTabActivity.countryCode,
                            // reapplies the country config and tags the push service with the
                            // matching region; for example, "3" becomes SG.
                            SdkManager.getInstance().openCountryPicker(context, ProfileFragment.prefsHelper.getString("CountrySelected"), new WelriRia.MessageCallback() {
                                @Override
                                public void onMessage(String message) {
                                    ProfileFragment.prefsHelper.putString("CountrySelected", message);
                                    MainTabActivity.countryCode = message;
                                    MainTabActivity.applyCountryConfig(context);

                                    OneSignal.sendTag("currentRegion", getRegionCode(message));
                                }
                            });
                        } else if (rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_gender))) {
                            Intent genderIntent = new Intent(context, GenderActivity.class);
                            genderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(genderIntent);
                        } else if (rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_birthday))) {
                            Intent birthdatyIntent = new Intent(context, BirthdayActivity.class);
                            birthdatyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(birthdatyIntent);
                        } else if (rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_blocked_users))) {
                            Intent blockedIntent = new Intent(context, BlockListActivity.class);
                            blockedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(blockedIntent);

                        } else if (rowTag.equals(MasterApplication.getAppContext().getResources().getString(R.string.profile_devices_history))) {
                            Intent devicesIntent = new Intent(context, DevicesActivity.class);
                            devicesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(devicesIntent);
                        } else if (rowTag.equals("Rewards")) {
                            Intent rewardsHistoryIntent = new Intent(context, IncentiveHistoryFragment.class);
                            rewardsHistoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(rewardsHistoryIntent);
                        } else if (rowTag.equals("Top up")) {

                            // LoginType is the part of the master id before the first dot: for an
                            // id "abc.123" it is "abc", and an id without a dot is used whole.
                            String loginType = SdkManager.getInstance().getMasterId().split("\\.")[0];
                            // The parameters are appended directly to refillStoreUrl with no
                            // separator of their own, and lang comes from getLanguageCode, giving
                            // for example ...Mobile=1&LoginType=abc&lang=th-TH for selection "2".
                            final String topUpUrl = Constants.refillStoreUrl + "Mobile=1&LoginType=" + loginType + "&lang=" + getLanguageCode();

                            Log.d("test", "lang = " + getLanguageCode());

                            // The web view opens only after the user confirms; cancel just closes
                            // the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.top_up_alert_head))
                                    .setMessage(context.getResources().getString(R.string.top_up_alert))
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent rewardsHistoryIntent = new Intent(context, SupportWebView.class);
                                            rewardsHistoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            rewardsHistoryIntent.putExtra("title", "Top up");
                                            rewardsHistoryIntent.putExtra("url", topUpUrl);
                                            context.startActivity(rewardsHistoryIntent);
                                        }
                                    })
                                    .setIcon(R.mipmap.ic_launcher)
                                    .show();


                        }
                    }
                }
            });
        }
    }

    /**
     * Maps the stored country selection to a language tag; selections outside the listed cases
     * keep en-US, so "7" gives en-US and "9" gives id-ID. A null selection would make the string
     * switch throw NullPointerException.
     */
    private String getLanguageCode() {
        String languageCode = "en-US";

        String countryCode = ProfileFragment.prefsHelper.getString("CountrySelected");

        switch (countryCode) {
            case "2":
                languageCode = "th-TH";
                break;
            case "3":
                languageCode = "en-US";
                break;
            case "9":
                languageCode = "id-ID";
                break;
            case "5":
                languageCode = "vi-VN";
                break;
            case "13":
                languageCode = "en-US";
                break;
            case "15":
                languageCode = "en-US";
                break;
        }
        return languageCode;
    }

    /**
     * Maps a country selection code to the region sent with the push tag. Unlisted codes fall back
     * to TH, the same value as code "2", so the receiver cannot tell "2" from an unknown code.
     */
    private String getRegionCode(String countryCode) {
        String regionCode = "TH";

        switch (countryCode) {
            case "2":
                regionCode = "TH";
                break;
            case "3":
                regionCode = "SG";
                break;
            case "9":
                regionCode = "IN";
                break;
            case "5":
                regionCode = "VI";
                break;
            case "13":
                regionCode = "PH";
                break;
            case "15":
                regionCode = "MY";
                break;
        }
        return regionCode;
    }
}
