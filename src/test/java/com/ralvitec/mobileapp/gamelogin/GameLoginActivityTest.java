/*
 * Robolectric tests for GameLoginActivity, the screen a game reaches by sending the GAME_LOGIN
 * broadcast. setUp starts the SDK and writes a Sky Kingdom record under apps/SKYKINGDOM.
 * openFromGame sends the broadcast, builds the activity from the intent it started, and waits for
 * the title to load. Each test then acts on the screen and reads the reply with answerToGame. The
 * tests cover cancel and back, a game named only by its package, a login that returns the guest's
 * mobile id, and a Google login whose account is gone.
 */
package com.ralvitec.mobileapp.gamelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.SeededAccounts;
import com.welriria.android.PlayPassPreferences;
import com.welriria.android.SdkManager;
import com.welriria.model.UserData;
import com.welriria.network.WelriRia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class GameLoginActivityTest {
    /**
     * Used both as the package in the seeded record and as the package that every answer must be
     * addressed to.
     */
    private static final String GAME = "com.example.skykingdom";
    private Application app;

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        SeededAccounts.startSdk(app);
        // The record ties partner code SKYKINGDOM to the package and title. openFromGame finds it
        // by code; the package-only test finds it through the referrer extra.
        Map<String, Object> game = new HashMap<>();
        game.put("partnerCode", "SKYKINGDOM");
        game.put("packageName", GAME);
        game.put("title", "Sky Kingdom");
        game.put("app_icon", "gs://apps.example/icons/skykingdom.png");
        SeededAccounts.write("apps/SKYKINGDOM", game);
    }

    /** The game's broadcast, received as the manifest registers GameLoginReciever, opens the screen. */
    private GameLoginActivity openFromGame() {
        app.sendBroadcast(new Intent("com.ralvitec.mobileapp.GAME_LOGIN")
                .putExtra("playpassLoginGameResult", "true").putExtra("partnerCode", "SKYKINGDOM"));
        Pump.settle(50);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GameLoginActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the intent the receiver starts, so the test builds the activity
        // from that captured intent itself.
        GameLoginActivity activity = Robolectric.buildActivity(GameLoginActivity.class, started).setup().get();
        TextView title = activity.findViewById(R.id.gameText);
        Pump.until(() -> title.getText().toString().equals("Sky Kingdom"));
        return activity;
    }

    /**
     * Scans from the end, so when a test has caused several answers, the newest one is returned.
     * It returns null when no broadcast has the app's package as its action, and callers then fail
     * on a NullPointerException.
     */
    private Intent answerToGame() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.ralvitec.mobileapp".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void cancelAndBackAnswerTheGameThatTheUserCancelled() {
        GameLoginActivity activity = openFromGame();
        activity.findViewById(R.id.cancelBtn).performClick();
        Intent answer = answerToGame();
        assertEquals(GAME, answer.getPackage());
        assertFalse(answer.getBooleanExtra("isSuccess", true));
        assertEquals("User cancel", answer.getStringExtra("errorMessage"));
        assertTrue(activity.isFinishing());

        GameLoginActivity again = openFromGame();
        // Counting the broadcasts before pressing back proves that back sends exactly one new
        // answer, not just that the earlier cancel answer is still there.
        int before = shadowOf(app).getBroadcastIntents().size();
        again.onBackPressed();
        assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("User cancel", answerToGame().getStringExtra("errorMessage"));
    }

    @Test
    public void aGameKnownOnlyByItsPackageGetsTheLoginScreen() {
        app.sendBroadcast(new Intent("com.ralvitec.mobileapp.GAME_LOGIN")
                .putExtra("playpassLoginGameResult", "true").putExtra("referrer", GAME));
        Pump.settle(50);
        Intent started = shadowOf(app).getNextStartedActivity();
        GameLoginActivity activity = Robolectric.buildActivity(GameLoginActivity.class, started).setup().get();
        TextView title = activity.findViewById(R.id.gameText);
        Pump.until(() -> title.getText().toString().equals("Sky Kingdom"));
        // After the title appears, the newest dialog, the loading one, must also close.
        // getLatestDialog must not be null here.
        Pump.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** An earlier use: on this device the user played as a guest through the SDK and gave a name. */
    private String playedAsGuest() {
        // The device id is set before the SDK sign-in, which uses a bare Activity as its host.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, SeededAccounts.u("device"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // onPair writes the paired id into the array, and the wait below blocks until it arrives.
        // The id is returned so the login test can compare it with the answer.
        final String[] mobileId = new String[1];
        SdkManager.getInstance().signInAnonymously(host, "RALVITEC", "100", new WelriRia.PairCallback() {
            @Override
            public void onPair(String id, String message) {
                mobileId[0] = id;
            }
        });
        Pump.until(() -> mobileId[0] != null);
        // Saving a profile named Alice leaves PlayPassPreferences in the state of a guest who has
        // already played.
        UserData user = new UserData();
        user.setProfile(new UserData.Profile());
        user.getProfile().setName("Alice");
        new PlayPassPreferences(app).setUserProfile(user);
        return mobileId[0];
    }

    @Test
    public void loginAnswersTheGameWithTheSignedInAccount() {
        String mobileId = playedAsGuest();
        GameLoginActivity activity = openFromGame();
        activity.findViewById(R.id.loginPlayIDBtn).performClick();
        Pump.until(activity::isFinishing);
        Intent answer = answerToGame();
        assertEquals(GAME, answer.getPackage());
        assertTrue(answer.getBooleanExtra("isSuccess", false));
        // The mobileID sent back equals the id from the guest sign-in, so the login answers with
        // that same account.
        assertEquals(mobileId, answer.getStringExtra("mobileID"));
    }

    @Test
    public void aGoogleUserWithoutHisGoogleAccountHearsTheFailure() {
        playedAsGuest();
        // The session claims a GOOGLE login, but with stub.google.account cleared, the login step
        // fails. isSuccess defaults to true in the check, so only an explicit false passes.
        new PlayPassPreferences(app).setUserLogin("GOOGLE");
        System.clearProperty("stub.google.account"); // no Google account on the device any more
        GameLoginActivity activity = openFromGame();
        activity.findViewById(R.id.loginPlayIDBtn).performClick();
        Pump.until(activity::isFinishing);
        assertFalse(answerToGame().getBooleanExtra("isSuccess", true));
    }
}
