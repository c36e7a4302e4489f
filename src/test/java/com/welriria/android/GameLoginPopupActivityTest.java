/*
 * Opens the login popup a game uses, with an intent carrying game, partner, service and device ids
 * and the guest switch on. The test records every answer sent to the result handler registered on
 * WelriRia. Guest, Facebook and Google logins must each produce exactly one answer, and that
 * answer is the mobile id kept in the preferences. The Facebook and Google accounts are chosen
 * through system properties that tearDown clears. The close button must answer with a cancel
 * failure.
 */
package com.welriria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.welriria.network.WelriRia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.Pump;

/** The login popup a game opens: guest, Facebook and Google each answer the game once. */
@RunWith(RobolectricTestRunner.class)
public class GameLoginPopupActivityTest {
    private Application app;
    private String tag;
    /** Everything the game's result handler heard, in order. */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        // The stamp keeps the device id and the social account addresses unique per run.
        tag = Long.toString(System.nanoTime(), 36);
        // The same "dev"+tag id is passed as the deviceIdKey extra and is expected under
        // users/<uid>/onesignalId, which ties the stored record to this run's device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + tag);
        // the popup reads it through Settings.System, which Android hands on to Secure and Robolectric does not
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + tag);
        FirebaseAuth.getInstance().signOut();
        SdkManager.getInstance().init(app);
        // answers is an instance field and is cleared again here, so counts only cover the current
        // test.
        answers.clear();
        // mobile ids are stored as they arrive, while failures get a "failure:" prefix, so a
        // single list can tell the two apart and the order of answers is kept.
        WelriRia.getInstance().setResultHandler(new WelriRia.PairCallback() {
            @Override
            public void onPair(String mobileId, String message) {
                answers.add(mobileId);
            }

            @Override
            public void onFailure(String message) {
                answers.add("failure:" + message);
            }
        });
    }

    @After
    public void tearDown() {
        // Clearing both properties stops an account chosen by one test from reaching the next
        // test's login.
        System.clearProperty("stub.facebook.account");
        System.clearProperty("stub.google.account");
    }

    private GameLoginPopupActivity popup() {
        Intent intent = new Intent(app, GameLoginPopupActivity.class)
                .putExtra("gameCode", "1001")
                .putExtra(SdkManager.gamePartnerCodeKey, "partner")
                .putExtra(SdkManager.serviceIdKey, "1001")
                .putExtra(SdkManager.deviceIdKey, "dev" + tag)
                .putExtra(SdkManager.guestIdEnableKey, true);
        // setup() runs create, start and resume, so the popup is on screen and clickable when it
        // is returned.
        return Robolectric.buildActivity(GameLoginPopupActivity.class, intent).setup().get();
    }


    /** After the server login and the user's record (written in two passes for a new user): the game heard the mobile id once. */
    private String assertLoggedInOnce(String login) {
        // This waits for the first answer, then waits for users/<uid>/devices. That node is the
        // later of the two writes made for a new user.
        Pump.until(() -> !answers.isEmpty());
        PlayPassPreferences prefs = new PlayPassPreferences(app);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Pump.until(() -> Pump.read("users/" + uid + "/devices") != null);
        // The extra 300 ms gives a second, late answer time to arrive, so the size check below
        // would catch it.
        Pump.settle(300);
        assertEquals(1, answers.size());
        assertEquals(prefs.getGameMobileId(), answers.get(0));
        assertEquals(login, prefs.getUserLogin());
        assertTrue(prefs.getLinkedAccounts().contains(login));
        // The master id read from the stored profile must equal the one written to the database.
        String masterId = prefs.getUserProfile().getProfile().getRalvitec_masterID();
        assertEquals(masterId, Pump.read("users/" + uid + "/profile/ralvitec_masterID"));
        // The key dev+tag is the ANDROID_ID set in setUp.
        assertNotNull(Pump.read("users/" + uid + "/onesignalId/dev" + tag));
        return uid;
    }

    @Test
    public void guestLoginAnswersTheGame() {
        GameLoginPopupActivity activity = popup();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo_guest).getVisibility());
        activity.findViewById(R.id.logo_guest).performClick();
        Pump.until(activity::isFinishing);
        assertEquals(1, answers.size());
        // A guest login only has to answer with something other than a failure; no particular
        // mobile id is checked.
        assertTrue(!answers.get(0).startsWith("failure:"));
        assertEquals("GUEST", new PlayPassPreferences(app).getUserLogin());
    }

    @Test
    public void facebookLoginThroughTheStandIn() {
        // The Facebook login signs in with the address given in this property.
        System.setProperty("stub.facebook.account", "fbpop." + tag + "@mail.example");
        popup().findViewById(R.id.logo_fb).performClick();
        assertLoggedInOnce("FACEBOOK");
    }

    @Test
    public void googleLoginThroughTheStandIn() {
        System.setProperty("stub.google.account", "ggpop." + tag + "@mail.example");
        GameLoginPopupActivity activity = popup();
        activity.findViewById(R.id.logo_gg).performClick();
        // The Google button starts an activity for result. The test answers it with RESULT_OK and
        // passes the same intent back as the result data.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, chooser);
        String uid = assertLoggedInOnce("GOOGLE");
        assertEquals("ggpop." + tag + "@mail.example", Pump.read("users/" + uid + "/profile/googleEmail"));
    }

    @Test
    public void closeTellsTheGameTheUserCancelled() {
        GameLoginPopupActivity activity = popup();
        activity.findViewById(R.id.closeBtn).performClick();
        // No waiting is needed: closing finishes the popup and answers the game synchronously
        // within performClick.
        assertTrue(activity.isFinishing());
        assertEquals("failure:User Cancel", answers.get(0));
    }
}
