/*
 * Runs the e-mail change screen against a freshly created Firebase account whose stored profile
 * holds an old address. The screen first starts an activity for result carrying that old address.
 * The test then types the old and new addresses and confirms. It checks three things: the
 * verification screen is started with the new address, the preferences and
 * users/<uid>/profile/playIDEmail both hold the new address, and an OK answer from verification
 * finishes the screen. Each step uses Pump.until to wait on the condition the next step depends
 * on.
 */
package com.welriria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.welriria.model.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import testsupport.Pump;

/** Changing the account email of a PlayID login, then on to its verification. */
@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {
    private Application app;
    private String tag;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A base-36 nanosecond stamp makes the sign-up and profile addresses differ on every run,
        // so an account left from an earlier run with the same e-mail cannot make
        // createUserWithEmailAndPassword fail.
        tag = Long.toString(System.nanoTime(), 36);
        // Signing out first means getCurrentUser after the sign-up returns the account this test
        // made, not one left by another test.
        FirebaseAuth.getInstance().signOut();
        SdkManager.getInstance().init(app);
    }


    @Test
    public void changeEmailStoresItAndAsksForItsVerification() {
        // A one-element array lets the completion lambda set the flag, since a captured local must
        // be effectively final.
        final boolean[] done = new boolean[1];
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("PP." + tag + "@playpass.example", "pw" + tag)
                .addOnCompleteListener(task -> done[0] = true);
        Pump.until(() -> done[0]);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        PlayPassPreferences prefs = new PlayPassPreferences(app);
        prefs.setUserLogin("EMAIL");
        UserData user = new UserData();
        user.setProfile(new UserData.Profile());
        user.getProfile().setPlayIDEmail("old" + tag + "@x.example");
        prefs.setUserProfile(user);

        EmailActivity screen = Robolectric.buildActivity(EmailActivity.class).setup().get();
        // The screen starts an activity for result as soon as it is set up. Taking it with
        // getNextStartedActivityForResult empties the queue, so the peek after the confirm click
        // only sees the verification start.
        Pump.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals("old" + tag + "@x.example", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("email"));

        ((EditText) screen.findViewById(R.id.txtOldEmail)).setText("old" + tag + "@x.example");
        ((EditText) screen.findViewById(R.id.txtEmail)).setText("new" + tag + "@x.example");
        screen.findViewById(R.id.confirmEmailBtn).performClick();
        Pump.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult verify = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(VerifyEmailActivity.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals("new" + tag + "@x.example", verify.intent.getStringExtra("email"));
        assertEquals("new" + tag + "@x.example", prefs.getUserProfile().getProfile().getPlayIDEmail());
        assertEquals("new" + tag + "@x.example", Pump.read("users/" + uid + "/profile/playIDEmail"));

        // The screen is expected to finish only once verification answers RESULT_OK for the intent
        // it started.
        shadowOf(screen).receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }
}
