/*
 * Covers the settings screen: where each row leads, the intro sound switch and its stored value,
 * and the result codes of the back key versus the back arrow. It also follows the logout chain
 * through the SDK's Google sign-out activity back to the splash. open builds a fresh screen before
 * each test, and the helper opens clicks a row and names what it launched.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.SplashScreenActivity;
import com.ralvitec.mobileapp.Utils.PreferenceStore;
import com.google.firebase.auth.FirebaseAuth;
import com.welriria.android.PlayPassPreferences;
import com.welriria.android.SdkManager;
import com.welriria.android.SignOutGoogleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity settings;

    @Before
    public void open() {
        Pump.server();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns the started activity's class name; for an intent with no component, such as the
     * store link, it returns the data URI instead.
     */
    private String opens(int row) {
        settings.findViewById(row).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString();
    }

    @Test
    public void eachRowOpensItsScreen() {
        assertEquals(GameNotiSettingActivity.class.getName(), opens(R.id.rowNotification));
        assertEquals(RegionSettingActivity.class.getName(), opens(R.id.rowRegion));
        assertEquals(About.class.getName(), opens(R.id.rowFollowGame));
        assertEquals(RalvitecNewsFeedbackActivity.class.getName(), opens(R.id.rowFeedback));
        assertEquals(SupportActivity.class.getName(), opens(R.id.rowSupport));
        assertEquals("market://details?id=com.ralvitec.mobileapp", opens(R.id.rowRateUS));
    }

    @Test
    public void theSoundSwitchShowsAndStoresTheIntroSound() {
        PreferenceStore prefs = new PreferenceStore(settings);
        Switch sound = settings.findViewById(R.id.btnOnOffSound);
        // With nothing stored the switch is on; one click turns it off and stores that, and a
        // newly built screen reads it back unchecked.
        assertTrue("on by default", sound.isChecked());
        sound.performClick();
        assertFalse(prefs.isSoundIntro());
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((Switch) reopened.findViewById(R.id.btnOnOffSound)).isChecked());
    }

    @Test
    public void logoutSignsOutClearsTheFollowedGamesAndReturnsToTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        final boolean[] done = new boolean[1];
        // A Firebase account must exist and be signed in, so that logout has a user to sign out.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("leaver@mail.example", "secret1")
                .addOnCompleteListener(task -> done[0] = true);
        Pump.until(() -> done[0]);
        SdkManager.getInstance().init(app);
        NewsDetailActivityTest.signIn(app, "PP.leaver", "leaver");
        // Storing Thai as the language and one followed game under the Thai key lets the test show
        // which keys logout drops and which it keeps.
        new PreferenceStore(app).putStringValue("Language", "th");
        new PreferenceStore(app).edit().putStringSet(app.getString(R.string.key_follow_game_th),
                new HashSet<>(Arrays.asList("{\"gameid\":\"1001\"}"))).commit();
        // This local hides the field built in open, and it is built after the sign-in so it sees
        // the signed-in state.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.btnLogOut).performClick();
        final Intent[] started = new Intent[1];
        // The intent is assigned inside the condition so the one found is kept; logout first
        // starts the SDK's Google sign-out activity.
        Pump.until(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(SignOutGoogleActivity.class.getName(), started[0].getComponent().getClassName());
        // Robolectric does not launch activities from started intents, so the sign-out activity is
        // built by hand; it then starts the splash.
        Robolectric.buildActivity(SignOutGoogleActivity.class, started[0]).setup();
        Pump.until(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null);

        assertEquals(SplashScreenActivity.class.getName(), started[0].getComponent().getClassName());
        // Masking ignores any other flags; both flags must be present, so the splash opens in a
        // new task with the old back stack cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                started[0].getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(new PlayPassPreferences(app).getUserProfile());
        assertFalse(new PreferenceStore(app).getPreferences().contains(app.getString(R.string.key_follow_game_th)));
        // Logout removes the followed games kept under the current language's key but keeps the
        // language itself.
        assertEquals("the language stays", "th", new PreferenceStore(app).getStringValue("Language"));
    }

    @Test
    public void backKeyReportsOkAndTheBackArrowDoesNot() {
        // The back key sets RESULT_OK; the back arrow only finishes, which leaves the default
        // RESULT_CANCELED.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        other.findViewById(R.id.back_button).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
