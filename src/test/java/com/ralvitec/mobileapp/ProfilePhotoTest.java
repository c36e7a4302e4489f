package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Pump;

/**
 * Waits for MainTabActivity.onActivityResult (555 picker, 556 camera: upload as the SDK's
 * ProfileActivity does, then ProfileFragment.refreshProfile()), census B §0.3 and slip 6.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ProfilePhotoTest {
    private Application app;
    private String alice;
    private MainTabActivity main;

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        SeededAccounts.startSdk(app);
        alice = SeededAccounts.create(SeededAccounts.email("alice"), SeededAccounts.u("alice"), "Alice");
        SeededAccounts.signIn(app, SeededAccounts.email("alice"), alice);
        new com.ralvitec.mobileapp.Utils.PreferenceStore(app).putString("CountrySelected", "2");
    }

    private RecyclerView profileTab() {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ProfileFragment tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                tab = (ProfileFragment) fragment;
            }
        }
        if (tab == null) {
            tab = ProfileFragment.newInstance("", "");
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        }
        RecyclerView list = tab.getView().findViewById(R.id.RecyclerView);
        Pump.until(() -> list.getChildCount() == 12);
        return list;
    }

    @Test
    public void aNewPhotoFromTheCameraIsUploadedAndShownInTheHeader() {
        RecyclerView list = profileTab();
        // The camera permission is asked for by the tab, which opens the choice once granted.
        list.getChildAt(0).findViewById(R.id.profilePhoto).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);

        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        Pump.until(() -> Pump.read("users/" + alice + "/photoURL") instanceof String
                && !((String) Pump.read("users/" + alice + "/photoURL")).isEmpty());
        Pump.until(() -> Pump.read("users/" + alice + "/photoURL").equals(ProfileFragment.photoUrl));
    }
}
