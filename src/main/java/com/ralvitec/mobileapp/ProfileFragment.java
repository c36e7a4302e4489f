/*
 * Builds the data for a profile screen in static parallel lists and shows it through a
 * RecyclerView with a ProfileAdapter. onCreateView first sets the shared static session,
 * preference store and progress dialog, then reads the app version. It fills the lists with
 * loadProfileData and only then attaches the adapter. The lists and the adapter are static, so
 * refreshProfile can rebuild them and notify the adapter without a fragment instance; onResume
 * calls it each time. When permission request 900 is granted, the adapter's photo picker opens.
 */
package com.ralvitec.mobileapp;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.welriria.android.PlayPassPreferences;
import com.welriria.android.SdkManager;
import com.welriria.model.UserData;
import com.ralvitec.mobileapp.Utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {
    /**
     * titles, labelIcons and values are parallel by index. Entry 0 is the display-name row and
     * entry 1 is the row that depends on the login type.
     */
    public static List<String> titles = new ArrayList();
    public static List<String> labels = new ArrayList();
    public static List<String> menuTitles = new ArrayList();
    public static List<Integer> menuIcons = new ArrayList();
    public static List<Integer> labelIcons = new ArrayList();
    public static List<Integer> detailIcons = new ArrayList();
    /**
     * Holds plain text, except for Facebook and Google logins, where entry 1 is a drawable
     * resource id written as a decimal string.
     */
    public static List<String> values = new ArrayList();
    /**
     * Parallel to labels and detailIcons: five entries for name, status, country, blocked users
     * and devices history.
     */
    public static List<String> detailValues = new ArrayList();
    public static String photoUrl;
    public static ProgressDialog progressDialog;
    public static PlayPassPreferences session;
    public String[] sectionNames = new String[]{"Blocked users", "Devices history"};
    public int[] sectionIcons = new int[]{R.drawable.ico_blocked_users, R.drawable.ico_devices_history};
    public static PreferenceStore prefsHelper;
    public static FirebaseUser firebaseUser;
    public static ProfileAdapter profileAdapter;
    static String versionName;
    public static String accountTag = "@wonka";
    private View rootView;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    int defaultIcon = R.drawable.ico_profile_photo;
    PackageInfo packageInfo;

    /**
     * Puts both strings into the arguments bundle under the keys "param1" and "param2".
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_layout, container, false);

        com.facebook.FacebookSdk.sdkInitialize(this.getActivity().getApplicationContext());
        // These statics must be assigned before loadProfileData below, which reads session
        // and, through getCountryName, prefsHelper.
        session = new PlayPassPreferences(this.getActivity());
        prefsHelper = new PreferenceStore(this.getActivity());
        progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setMessage("Loading, Please wait...");

        // Flags 0 ask only for the basic package fields, which include versionName.
        try {
            this.packageInfo = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Stored statically; it is an empty string when the package declares no version name.
        versionName = this.packageInfo.versionName != null ? this.packageInfo.versionName : "";
        // The lists are loaded before the adapter is created, so its first layout already sees
        // full data.
        loadProfileData();
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Runtime.getRuntime().gc();
        // The static profileAdapter keeps its value after this, so a later refreshProfile still
        // reloads the lists and notifies it.
        this.recyclerView.setAdapter(null);
    }

    /**
     * Clears every list first, so repeated calls from onResume replace the rows instead of
     * appending duplicates. Afterwards titles, labelIcons and values hold two entries each, the
     * three detail lists hold five, and the two menu lists hold two.
     */
    private static void loadProfileData() {
        titles.clear();
        labels.clear();
        labelIcons.clear();
        detailIcons.clear();
        values.clear();
        detailValues.clear();
        menuTitles.clear();
        menuIcons.clear();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        UserData userData = new UserData();
        new com.google.gson.Gson();
        // The session profile may be null. Every read below checks for that and falls back to "".
        userData = session.getUserProfile();
        // loginType must not be null, because a switch on a null String throws
        // NullPointerException.
        String loginType = SdkManager.getInstance().getLoginType();
        titles.add(MasterApplication.getInstance().getResources().getString(R.string.profile_playid));
        labelIcons.add(R.drawable.ico_playidtag);
        values.add(userData == null ? "" : (userData.getDisplayName() == null ? "" : userData.getDisplayName()));
        String contactValue = "";

        switch(loginType) {
            case "FACEBOOK":
                if(userData != null && userData.getProfile() != null) {
                    userData.getProfile().getFacebookEmail();
                }

                // The social row shows the provider's logo instead of an address: values gets the
                // drawable id of the Facebook circle.
                titles.add(MasterApplication.getInstance().getResources().getString(R.string.profile_social_connect));
                labelIcons.add(R.drawable.ico_social);
                values.add(String.valueOf(R.drawable.facebook_circle));
                break;
            case "GOOGLE":
                if(userData != null && userData.getProfile() != null) {
                    userData.getProfile().getGoogleEmail();
                }

                titles.add(MasterApplication.getInstance().getResources().getString(R.string.profile_social_connect));
                labelIcons.add(R.drawable.ico_social);
                values.add(String.valueOf(R.drawable.googleplus_circle));
                break;
            case "PHONE":
                // The PHONE branch and the default branch both read getPlayIDEmail, but they label
                // the row differently.
                contactValue = userData == null?"":(userData.getProfile() == null?"":userData.getProfile().getPlayIDEmail());
                titles.add(MasterApplication.getInstance().getResources().getString(R.string.profile_phone));
                labelIcons.add(R.drawable.ico_mobile_number);
                values.add(contactValue);
                break;
            // Any login type other than the three listed gets the email title and icon.
            default:
                contactValue = userData == null?"":(userData.getProfile() == null?"":userData.getProfile().getPlayIDEmail());
                titles.add(MasterApplication.getInstance().getResources().getString(R.string.profile_email));
                labelIcons.add(R.drawable.ico_profile_email);
                values.add(contactValue);
        }

        photoUrl = userData == null?"":(userData.getPhotoURL() == null?"":userData.getPhotoURL());
        detailValues.add(userData == null?"":(userData.getProfile() == null?"":userData.getProfile().getName()));
        detailValues.add(userData == null?"":(userData.getProfile() == null?"":userData.getProfile().getStatusMessage()));
        detailValues.add(getCountryName());
        // Blocked users and devices history have no detail text. The empty strings keep
        // detailValues aligned by index with labels and detailIcons.
        detailValues.add("");
        detailValues.add("");
        labels.add(MasterApplication.getInstance().getResources().getString(R.string.profile_name));
        labels.add(MasterApplication.getInstance().getResources().getString(R.string.profile_status));
        labels.add(MasterApplication.getInstance().getResources().getString(R.string.profile_country));
        labels.add(MasterApplication.getInstance().getResources().getString(R.string.profile_blocked_users));
        labels.add(MasterApplication.getInstance().getResources().getString(R.string.profile_devices_history));
        detailIcons.add(R.drawable.ico_name);
        detailIcons.add(R.drawable.ico_status);
        detailIcons.add(R.drawable.ico_country);
        detailIcons.add(R.drawable.ico_blocked_users);
        detailIcons.add(R.drawable.ico_devices_history);
        menuTitles.add("Rewards");
        menuTitles.add("Top up");
        menuIcons.add(R.drawable.ico_gift);
        menuIcons.add(R.drawable.ico_topup);
    }

    /**
     * Maps the id stored under "CountrySelected" to a name; for example "15" gives MALAYSIA. Any
     * unlisted id falls back to THAILAND, and a null id throws in the switch. prefsHelper must
     * already be set by onCreateView.
     */
    private static String getCountryName() {
        String countryId = prefsHelper.getString("CountrySelected");

        String countryName;
        switch(countryId) {
            case "9":
                countryName = "INDONESIA";
                break;
            case "15":
                countryName = "MALAYSIA";
                break;
            case "3":
                countryName = "SINGAPORE";
                break;
            case "5":
                countryName = "VIETNAM";
                break;
            case "13":
                countryName = "PHILIPPINES";
                break;
            default:
                countryName = "THAILAND";
        }

        return countryName;
    }

    private void setupRecyclerView() {
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.RecyclerView);
        if(this.recyclerView != null) {
            this.recyclerView.setHasFixedSize(true);
        }

        // The adapter gets the account tag, the placeholder icon, the activity and this fragment.
        // It is kept in a static field so that refreshProfile and the permission callback can
        // reach it.
        profileAdapter = new ProfileAdapter(accountTag, this.defaultIcon, this.getActivity(), this);
        this.recyclerView.setAdapter(profileAdapter);
        this.layoutManager = new LinearLayoutManager(this.getActivity().getApplicationContext());
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    /**
     * Does nothing until the first onCreateView has created the adapter, so an earlier call never
     * reads the unset session.
     */
    public static void refreshProfile() {
        if(profileAdapter != null) {
            loadProfileData();
            profileAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshProfile();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case 900:
                // 0 is PackageManager.PERMISSION_GRANTED. An empty result array, which a cancelled
                // request produces, is skipped.
                if(grantResults.length > 0 && grantResults[0] == 0) {
                    if(profileAdapter != null) {
                        profileAdapter.showPhotoPicker();
                    }
                }
            default:
        }
    }
}
