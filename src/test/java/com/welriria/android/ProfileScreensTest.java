/*
 * Tests the SDK's profile screens on a user made by signedIn. signedIn creates the Firebase
 * account, writes users/<uid>, reads it back into UserData and stores it with the EMAIL login.
 * Each editor is opened next to an already running profile screen. Its save must reach the
 * database, the stored profile, and the text on that older screen without recreating it. Lookups
 * use shows, which forces a layout, and find, which searches the view tree for exact text. Other
 * tests cover the block list and device list, the QR reader callback, the incentive web page and
 * its bridge, photo uploads from camera and content uris, linking a guest to e-mail, and logging
 * out.
 */
package com.welriria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welriria.model.UserData;
import com.welriria.network.Constants;
import com.welriria.network.WebViewBridge;
import com.welriria.network.WelriRia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;
import testsupport.Pump;

/** The SDK's profile screens and editors, devices, block list, QR reader and incentive page, on a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ProfileScreensTest {
    private Application app;
    private String tag;
    /**
     * uid is set by signedIn and used afterwards to build every database path the tests read.
     */
    private String uid;
    private PlayPassPreferences prefs;

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        tag = Long.toString(System.nanoTime(), 36);
        // The device id "dev"+tag is the key the device list test expects under
        // users/<uid>/devices.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + tag);
        FirebaseAuth.getInstance().signOut();
        SdkManager.getInstance().init(app);
        prefs = new PlayPassPreferences(app);
    }

    /** A PlayPass user as an e-mail sign-in leaves it: auth account, users/<uid>, and USERPROFILE/USERLOGIN stored from it. */
    private void signedIn(String playId, Map<String, Object> extra) {
        final boolean[] done = new boolean[1];
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("p" + tag + "@example.com", "secret1")
                .addOnCompleteListener(task -> done[0] = true);
        Pump.until(() -> done[0]);
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        // A null playId leaves displayName unwritten, which the PlayID tests rely on to start with
        // no name.
        if (playId != null) user.put("users/" + uid + "/displayName", playId);
        user.put("users/" + uid + "/online", true);
        user.put("users/" + uid + "/profile/name", "Name " + tag);
        user.put("users/" + uid + "/profile/playIDEmail", "p" + tag + "@example.com");
        user.put("users/" + uid + "/profile/sex", "Male");
        user.put("users/" + uid + "/profile/birthday", "5/01/2530");
        user.put("users/" + uid + "/profile/country/countryCode", "2");
        user.put("users/" + uid + "/profile/country/countryName/en", "Thailand");
        // extra can also write paths under other users, which lets the block list test create the
        // user it blocks in the same update.
        if (extra != null) user.putAll(extra);
        // Every field goes in one multi-path updateChildren, so the read below sees either none of
        // them or all of them.
        FirebaseDatabase.getInstance().getReference().updateChildren(user);
        Pump.settle(50);
        final UserData[] stored = new UserData[1];
        // Reading back the whole users/<uid> node makes the stored profile match exactly what the
        // database holds, including fields added through extra.
        FirebaseDatabase.getInstance().getReference().child("users/" + uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored[0] = snapshot.getValue(UserData.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // onCancelled does nothing, so a failed read leaves stored[0] null and the test ends only
        // through this wait.
        Pump.until(() -> stored[0] != null);
        prefs.setUserProfile(stored[0]);
        prefs.setUserLogin("EMAIL");
    }


    /** Lays the screen out and tells whether a TextView in it shows the text. */
    private static boolean shows(Activity activity, String text) {
        // The short settle lets pending callbacks update text before the check.
        Pump.settle(30);
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at a fixed 1080 by 6000 makes lists create rows
        // that sit far down the screen, so find can reach them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        // The match is an exact equality on the whole text. For example, "Indonesia" does not hit
        // a row labelled "Indonesia - Bahasa Indonesia".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        // The search is depth-first in child order and returns the first hit, or null when no
        // TextView matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static <T extends Activity> T openStarted(Class<T> type) {
        // This takes and removes the next activity started on the application, so each call
        // consumes one start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps whatever extras the caller put on it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void nameAndStatusEditorsSaveAndTheProfileShowsThem() {
        signedIn("pid" + tag, null);
        // The profile screen stays open throughout. The later shows calls prove it refreshes after
        // each editor finishes.
        ProfileActivity profile = open(ProfileActivity.class);
        assertTrue(shows(profile, "Name " + tag));

        NameActivity name = open(NameActivity.class);
        ((EditText) name.findViewById(R.id.txtName)).setText("Zed " + tag);
        name.findViewById(R.id.confirmNameBtn).performClick();
        Pump.until(name::isFinishing);
        assertEquals("Zed " + tag, Pump.read("users/" + uid + "/profile/name"));
        assertEquals("Zed " + tag, prefs.getUserProfile().getProfile().getName());
        assertTrue(shows(profile, "Zed " + tag));

        StatusMessageActivity status = open(StatusMessageActivity.class);
        ((EditText) status.findViewById(R.id.editText1)).setText("Away " + tag);
        status.findViewById(R.id.sendStatusBtn).performClick();
        Pump.until(status::isFinishing);
        assertEquals("Away " + tag, Pump.read("users/" + uid + "/profile/statusMessage"));
        assertEquals("Away " + tag, prefs.getUserProfile().getProfile().getStatusMessage());
        assertTrue(shows(profile, "Away " + tag));
    }

    @Test
    public void genderAndBirthdayEditorsSaveAndTheEditProfileScreenShowsThem() {
        signedIn("pid" + tag, null);
        EditProfileActivity edit = open(EditProfileActivity.class);
        assertTrue(shows(edit, "Male"));

        GenderActivity gender = open(GenderActivity.class);
        assertTrue(shows(gender, "Female"));
        View female = find(gender.getWindow().getDecorView(), "Female");
        ((View) female.getParent()).performClick();
        Pump.until(gender::isFinishing);
        assertEquals("Female", Pump.read("users/" + uid + "/profile/sex"));
        assertEquals("Female", prefs.getUserProfile().getProfile().getSex());
        assertTrue(shows(edit, "Female"));

        BirthdayActivity birthday = open(BirthdayActivity.class);
        ((Spinner) birthday.findViewById(R.id.spinner_day)).setSelection(30);
        ((Spinner) birthday.findViewById(R.id.spinner_month)).setSelection(2);
        ((Spinner) birthday.findViewById(R.id.spinner_year)).setSelection(31);
        // The wait lets the spinners' selection callbacks run before the button reads them.
        Pump.settle(500);
        birthday.findViewById(R.id.birthdayBtn).performClick();
        Pump.until(birthday::isFinishing);
        assertEquals("31/03/2531", Pump.read("users/" + uid + "/profile/birthday"));
        assertEquals("31/03/2531", prefs.getUserProfile().getProfile().getBirthday());
        assertTrue(shows(edit, "31/03/2531"));
    }

    @Test
    public void countryChosenFromTheProfileIsSavedAndShown() {
        signedIn("pid" + tag, null);
        WelriRia.getInstance().setUserHandler(null);
        ProfileActivity profile = open(ProfileActivity.class);
        assertTrue(shows(profile, "Thailand"));
        ((View) find(profile.getWindow().getDecorView(), "Country").getParent()).performClick();
        CountryActivity country = openStarted(CountryActivity.class);
        // The result is ignored; the call only lays the list out so the next find can reach the
        // row.
        shows(country, "Indonesia - Bahasa Indonesia");
        ((View) find(country.getWindow().getDecorView(), "Indonesia - Bahasa Indonesia").getParent()).performClick();
        Pump.until(country::isFinishing);
        // Choosing the Indonesia row is expected to store code "9" and the English name
        // "Indonesia".
        assertEquals("9", Pump.read("users/" + uid + "/profile/country/countryCode"));
        assertEquals("Indonesia", Pump.read("users/" + uid + "/profile/country/countryName/en"));
        assertEquals("9", prefs.getUserProfile().getProfile().getCountry().getCountryCode());
        assertTrue(shows(profile, "Indonesia"));
    }

    @Test
    public void countryPickerAnswersTheCallerWithTheCode() {
        signedIn("pid" + tag, null);
        final String[] code = new String[1];
        Activity caller = open(Activity.class);
        // "2" is passed as the current code, and the picked row's code is sent back through
        // MessageCallback; for Vietnam that is "5".
        SdkManager.getInstance().openCountryPicker(caller, "2", new WelriRia.MessageCallback() {
            @Override
            public void onMessage(String message) {
                code[0] = message;
            }
        });
        CountryActivity country = openStarted(CountryActivity.class);
        shows(country, "Vietnam - Tiếng việt");
        ((View) find(country.getWindow().getDecorView(), "Vietnam - Tiếng việt").getParent()).performClick();
        Pump.until(() -> code[0] != null);
        assertEquals("5", code[0]);
    }

    @Test
    public void playIdIsSetOnceAndAFreeOneIsShownOnTheProfile() {
        signedIn(null, null);
        ProfileActivity profile = open(ProfileActivity.class);
        PlayIDActivity playId = open(PlayIDActivity.class);
        ((EditText) playId.findViewById(R.id.txtName)).setText("New" + tag);
        playId.findViewById(R.id.confirmBtn).performClick();
        Pump.until(playId::isFinishing);
        // The typed "New"+tag is saved in lower case, and the profile shows it with an "@" prefix.
        assertEquals("new" + tag, Pump.read("users/" + uid + "/displayName"));
        assertEquals("new" + tag, prefs.getUserProfile().getDisplayName());
        assertTrue(shows(profile, "@new" + tag));
    }

    @Test
    public void aTakenPlayIdIsRefused() {
        // Another user already holds the lower-case name, so the typed "Taken"+tag collides with
        // it after lowercasing.
        FirebaseDatabase.getInstance().getReference().child("users/other" + tag + "/displayName").setValue("taken" + tag);
        signedIn(null, null);
        PlayIDActivity playId = open(PlayIDActivity.class);
        ((EditText) playId.findViewById(R.id.txtName)).setText("Taken" + tag);
        playId.findViewById(R.id.confirmBtn).performClick();
        Pump.until(() -> "This username is exist!".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the screen must stay open and this user's displayName must still be
        // unwritten.
        assertFalse(playId.isFinishing());
        assertEquals(null, Pump.read("users/" + uid + "/displayName"));
    }

    @Test
    public void devicesListTheSignedInDevice() {
        signedIn("pid" + tag, null);
        DevicesActivity devices = open(DevicesActivity.class);
        // DevicesActivity.devices is static, so the wait checks the list the screen fills, not a
        // view.
        Pump.until(() -> DevicesActivity.devices.size() == 1);
        // The device is stored under its ANDROID_ID key, and its name is the build model.
        assertEquals(Build.MODEL, Pump.read("users/" + uid + "/devices/dev" + tag + "/name"));
        assertTrue(shows(devices, Build.MODEL));
    }

    @Test
    public void unblockRemovesTheUserFromTheBlockList() {
        String other = "blocked" + tag;
        Map<String, Object> extra = new HashMap<>();
        extra.put("users/" + other + "/profile/name", "Blocked " + tag);
        signedIn("pid" + tag, extra);
        // The friend entry carries the other uid and block "block"; the profile name for that uid
        // came in through extra.
        FirebaseDatabase.getInstance().getReference().child("users/" + uid + "/friends/" + other + "/uid").setValue(other);
        FirebaseDatabase.getInstance().getReference().child("users/" + uid + "/friends/" + other + "/block").setValue("block");
        Pump.settle(50);

        BlockListActivity list = open(BlockListActivity.class);
        Pump.until(() -> BlockListActivity.blockedUsers.size() == 1);
        assertTrue(shows(list, "Blocked " + tag));
        list.findViewById(R.id.unblockButton).performClick();
        Pump.until(() -> list.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        // Unblocking overwrites the flag with "unblock" instead of deleting the entry. The empty
        // list then shows emptyView and hides recycler1.
        assertEquals("unblock", Pump.read("users/" + uid + "/friends/" + other + "/block"));
        assertEquals(View.GONE, list.findViewById(R.id.recycler1).getVisibility());
    }

    @Test
    public void aScannedTextReachesTheCallerAlsoAfterAPause() {
        // The camera permission is granted before the reader opens, so it starts without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        final String[] text = new String[1];
        SdkManager.getInstance().openQrCodeReader(app, new WelriRia.TextCallback() {
            @Override
            public void onText(String t) {
                text[0] = t;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<QRCodeReaderActivity> controller = Robolectric.buildActivity(QRCodeReaderActivity.class, intent).setup();
        // A pause and resume cycle runs before the scan, and the callback must still be reached
        // afterwards.
        controller.pause().resume();
        QRCodeReaderView reader = controller.get().findViewById(R.id.qrdecoderview);
        // deliverText returns true here, and the reader is expected to pass the text to the
        // TextCallback and finish.
        assertTrue(reader.deliverText("ORDER-" + tag));
        assertEquals("ORDER-" + tag, text[0]);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theQrReaderAsksForTheCameraAgainAfterADenial() {
        // Without a grant and with the rationale flag on, opening the reader must request the
        // camera with request code 79.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        QRCodeReaderActivity reader = open(QRCodeReaderActivity.class);
        assertEquals(79, shadowOf(reader).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theIncentivePageLoadsAndItsBridgeAnswersTheCaller() throws Exception {
        final boolean[] done = new boolean[1];
        SdkManager.getInstance().openIncentiveProgram(app, "1001", new WelriRia.VoidCallback() {
            @Override
            public void onDone() {
                done[0] = true;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebViewSelectItemForIncentiveProgramActivity page =
                Robolectric.buildActivity(WebViewSelectItemForIncentiveProgramActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        Pump.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The host depends on Constants.verboseLog (baseUrl when true, backupBaseUrl otherwise),
        // and the path is listGameApi followed by an access key parameter.
        assertTrue(url, url.startsWith((Constants.verboseLog ? Constants.baseUrl : Constants.backupBaseUrl) + Constants.listGameApi));
        assertTrue(url, url.contains(Constants.keyAccessKey + "="));

        // The test fetches the page URL itself and expects a 200 answer whose body mentions the
        // bridge name.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertTrue(s.next().contains(Constants.externalCallAction));
        }

        // a link to another site opens outside, away from the bridge; the program's own links stay
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page");
        // The off-site link must leave the web view on its previous URL and open through an
        // ACTION_VIEW intent instead.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/page", outside.getDataString());
        // A link under baseUrl is loaded in the web view itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constants.baseUrl + "Item");
        assertEquals(Constants.baseUrl + "Item", shadowOf(web).getLastLoadedUrl());

        // The bridge is registered under externalCallAction. Calling done() on it answers the
        // VoidCallback and finishes the page.
        WebViewBridge bridge = (WebViewBridge) shadowOf(web).getJavascriptInterface(Constants.externalCallAction);
        assertNotNull(bridge);
        bridge.done();
        Pump.until(() -> done[0]);
        assertTrue(page.isFinishing());
    }

    /**
     * The callback does nothing; only the intent that openIncentiveProgram starts on the
     * application is needed.
     */
    private Intent incentivePage() {
        SdkManager.getInstance().openIncentiveProgram(app, "1001", new WelriRia.VoidCallback() {
            @Override
            public void onDone() {
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theIncentivePageMadeAgainLoadsTheSameGameAndTheOldPagesTimerShowsNothing() {
        long timeout = Constants.requestTimeoutMs;
        // requestTimeoutMs is a static shared by every test, so it is shortened to 200 ms here and
        // put back in the finally block.
        Constants.requestTimeoutMs = 200;
        try {
            ActivityController<WebViewSelectItemForIncentiveProgramActivity> controller =
                    Robolectric.buildActivity(WebViewSelectItemForIncentiveProgramActivity.class, incentivePage()).setup();
            WebView first = controller.get().findViewById(R.id.web_view);
            Pump.until(() -> shadowOf(first).getLastLoadedUrl() != null);
            // Reporting a page start on the first web view starts that page's timer before the
            // activity is recreated.
            shadowOf(first).getWebViewClient().onPageStarted(first, shadowOf(first).getLastLoadedUrl(), null);

            controller.recreate();
            WebView web = controller.get().findViewById(R.id.web_view);
            Pump.until(() -> shadowOf(web).getLastLoadedUrl() != null);
            // The recreated page must load the same game URL as the first one.
            assertEquals(shadowOf(first).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl());
            // 500 ms is longer than the 200 ms timeout, so the old page's timer has fired by the
            // check below and must not show the "Failed to load" dialog.
            Pump.settle(500);
            assertNotEquals("Failed to load", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            Constants.requestTimeoutMs = timeout;
        }
    }

    @Test
    public void theIncentivePageTellsWhenTheIpLookupFails() throws Exception {
        URL lookup = new URL(Constants.ip2LocationUrl);
        // outage returns the handler it replaced for the lookup host and path, and the finally
        // block routes that handler back so later tests reach the lookup normally.
        StubServer.Handler server = Pump.outage(lookup.getHost(), lookup.getPath());
        try {
            Robolectric.buildActivity(WebViewSelectItemForIncentiveProgramActivity.class, incentivePage()).setup();
            Pump.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            StubServer.route(lookup.getHost(), lookup.getPath(), server);
        }
        // The title is checked after the route is restored, on the dialog that was already shown.
        assertEquals("Failed to load", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aGuestLinksAnEmailAndBecomesAnEmailLogin() {
        final boolean[] done = new boolean[1];
        // An anonymous sign-in with an empty profile and the GUEST login sets up the guest state
        // the link screen starts from.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> done[0] = true);
        Pump.until(() -> done[0]);
        prefs.setUserProfile(new UserData());
        prefs.setUserLogin("GUEST");
        SocialConnectActivity social = open(SocialConnectActivity.class);
        shows(social, "Email");
        View row = (View) find(social.getWindow().getDecorView(), "Email").getParent();
        ((Switch) row.findViewById(R.id.switch1)).setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_username)).setText("g" + tag + "@example.com");
        ((EditText) dialog.findViewById(R.id.et_password)).setText("secret1");
        dialog.findViewById(R.id.loginButton).performClick();
        // The link counts as done when EMAIL appears in the linked accounts; the null check covers
        // the time before any are stored.
        Pump.until(() -> prefs.getLinkedAccounts() != null && prefs.getLinkedAccounts().contains("EMAIL"));
        assertEquals("EMAIL", prefs.getUserLogin());
        assertEquals("g" + tag + "@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void aPhotoTakenAfterTheCameraGrantIsUploadedAndStored() {
        signedIn("pid" + tag, null);
        ProfileActivity profile = open(ProfileActivity.class);
        shows(profile, "@pid" + tag);
        profile.findViewById(R.id.profilePhoto).performClick();
        // The camera permission is not granted yet, so tapping the photo requests it with code
        // 900.
        assertEquals(900, shadowOf(profile).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by calling onRequestPermissionsResult directly, which then shows
        // the source picker.
        profile.onRequestPermissionsResult(900, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first picker item starts the camera with request code 556. The second item, used in
        // the next tests, starts the gallery with 555.
        picker.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(556, camera.requestCode);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The camera answers with a 400 by 300 bitmap in the "data" extra.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Pump.until(() -> prefs.getUserProfile().getPhotoURL() != null);
        String url = prefs.getUserProfile().getPhotoURL();
        assertEquals(url, Pump.read("users/" + uid + "/photoURL"));
        assertEquals(url, String.valueOf(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl()));
        // The uploaded URL must be the same in the stored profile, the database, the auth user and
        // the static ProfileActivity.photoUrl.
        assertEquals(url, ProfileActivity.photoUrl);
    }

    @Test
    public void aPickedPhotoWithoutAFilePathIsUploaded() {
        signedIn("pid" + tag, null);
        // The shared uri has no file path behind it, so the upload has to read the image through
        // the content resolver.
        Uri uri = SharedPhotoProvider.share(app, "photo.png");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ProfileActivity profile = open(ProfileActivity.class);
        shows(profile, "@pid" + tag);
        profile.findViewById(R.id.profilePhoto).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(555, picker.requestCode);
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Pump.until(() -> prefs.getUserProfile().getPhotoURL() != null);
        assertEquals(prefs.getUserProfile().getPhotoURL(), Pump.read("users/" + uid + "/photoURL"));
    }

    @Test
    public void aPhotoPickedOnTheEditScreenWithoutAFilePathIsUploaded() {
        signedIn("pid" + tag, null);
        Uri uri = SharedPhotoProvider.share(app, "edit.png");
        EditProfileActivity edit = open(EditProfileActivity.class);
        edit.findViewById(R.id.profilePhoto).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Pump.until(() -> prefs.getUserProfile().getPhotoURL() != null);
        assertEquals(prefs.getUserProfile().getPhotoURL(), Pump.read("users/" + uid + "/photoURL"));
    }

    /** Shares a picture as apps' file providers do: one row, no _data column. */
    public static class SharedPhotoProvider extends ContentProvider {
        /** Serves a small PNG at content://shared.example/name; its uri. */
        public static Uri share(Context app, String name) {
            Uri uri = Uri.parse("content://shared.example/" + name);
            // Registering the provider under the authority makes queries on the uri reach query
            // below.
            Robolectric.setupContentProvider(SharedPhotoProvider.class, uri.getAuthority());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // The PNG bytes are what the content resolver hands out when the uri is opened for
            // reading.
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            return uri;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Whatever projection is asked for, the cursor has only the DISPLAY_NAME column, with the
         * uri's last path segment as its single row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Only reads are used; insert, delete and update change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void logOutTakesTheUserOfflineAndClearsTheSession() {
        signedIn("pid" + tag, null);
        ProfileActivity profile = open(ProfileActivity.class);
        shows(profile, "Log out");
        ((View) find(profile.getWindow().getDecorView(), "Log out").getParent()).performClick();
        Pump.until(profile::isFinishing);
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Boolean.FALSE, Pump.read("users/" + uid + "/online"));
        // Logging out must clear the auth user, write online false for the old uid and remove the
        // stored profile.
        assertEquals(null, prefs.getUserProfile());
    }
}
