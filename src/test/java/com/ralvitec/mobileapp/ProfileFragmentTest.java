/*
 * Tests the profile tab inside a full MainTabActivity. setUp seeds and signs in one account and
 * stores country "2"; profileTab builds the main screen, finds the ProfileFragment and waits for
 * twelve rows. The helpers row and opens find a row by its title and report which activity a click
 * starts. The tests cover each row's screen, the top-up confirmation and its URL, the country
 * picker writing back into the preferences, and a camera and a picker photo path that both end
 * with a non-empty photoURL in the store.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welriria.android.BlockListActivity;
import com.welriria.android.CountryActivity;
import com.welriria.android.DevicesActivity;
import com.welriria.android.NameActivity;
import com.welriria.android.ProfileScreensTest;
import com.welriria.android.StatusMessageActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.IncentiveHistoryFragment;
import com.ralvitec.mobileapp.RalvitecNewsActivity.QRCodeDefaultActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.SettingActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.SupportWebView;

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
 * The tall screen qualifier gives the list room to attach all twelve rows, which profileTab waits
 * for and row searches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ProfileFragmentTest {
    private Application app;
    private String alice;
    /**
     * Set by profileTab; it stays null until that is called, and the tests use it for results,
     * permissions and the country picker intent.
     */
    private MainTabActivity main;

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        SeededAccounts.startSdk(app);
        alice = SeededAccounts.create(SeededAccounts.email("alice"), SeededAccounts.u("alice"), "Alice");
        SeededAccounts.signIn(app, SeededAccounts.email("alice"), alice);
        // Thailand, as chosen on the first start.
        new com.ralvitec.mobileapp.Utils.PreferenceStore(app).putString("CountrySelected", "2");
    }

    /** The profile tab of the main screen. */
    private RecyclerView profileTab() {
        // Each call builds a new main screen and overwrites main.
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ProfileFragment tab = null;
        // Keeps the last ProfileFragment found; if there is none, tab stays null and the next line
        // throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                tab = (ProfileFragment) fragment;
            }
        }
        RecyclerView list = tab.getView().findViewById(R.id.RecyclerView);
        Pump.until(() -> list.getChildCount() == 12);
        return list;
    }

    /**
     * Returns the first attached row whose textview1 text equals the title exactly; rows without
     * that view are skipped, and no match fails the test with the title in the message.
     */
    private View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textview1);
            if (text != null && text.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Clicks and returns the class name of the next activity started on the application, or null
     * when the click started none.
     */
    private String opens(View view) {
        view.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        RecyclerView list = profileTab();
        View header = list.getChildAt(0);
        assertEquals("Alice", ((TextView) header.findViewById(R.id.profilePhotoId)).getText().toString());
        // The Play ID row shows the value in textview2, its title in textview1.
        assertEquals(SeededAccounts.u("alice"), ((TextView) row(list, app.getString(R.string.profile_playid)).findViewById(R.id.textview2)).getText().toString());

        assertEquals(SettingActivity.class.getName(), opens(header.findViewById(R.id.icoSettings)));
        assertEquals(QRCodeDefaultActivity.class.getName(), opens(header.findViewById(R.id.icoQRCode)));
        assertEquals(NameActivity.class.getName(), opens(row(list, app.getString(R.string.profile_name))));
        assertEquals(StatusMessageActivity.class.getName(), opens(row(list, app.getString(R.string.profile_status))));
        assertEquals(BlockListActivity.class.getName(), opens(row(list, app.getString(R.string.profile_blocked_users))));
        assertEquals(DevicesActivity.class.getName(), opens(row(list, app.getString(R.string.profile_devices_history))));
        // Rewards, like Top up below, is matched by literal text, not a string resource.
        assertEquals(IncentiveHistoryFragment.class.getName(), opens(row(list, "Rewards")));

        row(list, "Top up").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog leads to the web view, which is read only after the settle.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pump.settle(50);
        Intent topUp = shadowOf(app).getNextStartedActivity();
        assertEquals(SupportWebView.class.getName(), topUp.getComponent().getClassName());
        // The lang=th-TH suffix matches the country stored in setUp.
        assertTrue(topUp.getStringExtra("url").endsWith("Mobile=1&LoginType=PLAYID&lang=th-TH"));
    }

    @Test
    public void theCountryChosenInTheSdksPickerIsStored() {
        RecyclerView list = profileTab();
        row(list, app.getString(R.string.profile_country)).performClick();
        // The picker is started from main, so its intent is read from main's shadow, not the
        // application's.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(CountryActivity.class.getName(), picker.getComponent().getClassName());
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, picker).setup().get();
        RecyclerView countries = country.findViewById(R.id.recycler1);
        countries.getChildAt(1).performClick(); // Malaysia
        // The choice first shows in the static country code, and only then is the preference
        // checked.
        Pump.until(() -> "15".equals(MainTabActivity.countryCode));
        assertEquals("15", new com.ralvitec.mobileapp.Utils.PreferenceStore(app).getString("CountrySelected"));
    }

    @Test
    public void aNewPhotoFromTheCameraIsUploadedAndShownInTheHeader() {
        RecyclerView list = profileTab();
        // The camera permission is asked for by the tab, which opens the choice once granted.
        list.getChildAt(0).findViewById(R.id.profilePhoto).performClick();
        // The tab asks for the camera permission instead of opening the choice at once.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The callback is replayed by hand; the new int array is all zeros, and zero is
        // PackageManager.PERMISSION_GRANTED, so every permission reads as granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the choice is the camera.
        choice.getListView().performItemClick(null, 0, 0);

        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The camera result carries a 400 by 300 bitmap as the "data" extra.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The first wait only needs some non-empty URL in the store.
        Pump.until(() -> Pump.read("users/" + alice + "/photoURL") instanceof String
                && !((String) Pump.read("users/" + alice + "/photoURL")).isEmpty());
        // The second wait needs the stored URL to equal the static ProfileFragment.photoUrl, which
        // the header shows.
        Pump.until(() -> Pump.read("users/" + alice + "/photoURL").equals(ProfileFragment.photoUrl));
    }

    @Test
    public void aPickedPhotoWithoutAFilePathIsUploaded() {
        // The shared content Uri has no file path behind it.
        Uri uri = ProfileScreensTest.SharedPhotoProvider.share(app, "photo.png");
        // Granted before the click, so no permission request comes and the choice dialog opens
        // directly.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        profileTab().getChildAt(0).findViewById(R.id.profilePhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The choice at index 1, clicked above, starts the picker for a result.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result carries only the Uri, which the upload must read through the content
        // resolver.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        Pump.until(() -> Pump.read("users/" + alice + "/photoURL") instanceof String
                && !((String) Pump.read("users/" + alice + "/photoURL")).isEmpty());
    }
}
