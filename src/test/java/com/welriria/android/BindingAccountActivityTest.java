/*
 * Robolectric tests for BindingAccountActivity. setUp gives each test a new device id, signs
 * Firebase out, initialises SdkManager, and registers a result handler that records each mobile
 * id, or the failure message, in answers. binding opens the activity for this app's package with
 * service 1001. Each test sets an account property and presses the Google or Facebook button.
 * assertBound then requires exactly one answer that is not a failure, equal to the stored game
 * mobile id, with the login type recorded and linked and a master id carrying the matching prefix.
 */
package com.welriria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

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

/** Binding a game's account to Facebook or Google: the server logs the user in and the game hears its mobile id. */
@RunWith(RobolectricTestRunner.class)
public class BindingAccountActivityTest {
    private Application app;
    private String tag;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        // Nano time written in base 36 gives each test a new device id and new account emails, so
        // no test binds an account an earlier one already used.
        tag = Long.toString(System.nanoTime(), 36);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + tag);
        FirebaseAuth.getInstance().signOut();
        SdkManager.getInstance().init(app);
        answers.clear();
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
        // Each test sets one account property. Clearing both after every test keeps that account
        // from staying set for the next test.
        System.clearProperty("stub.facebook.account");
        System.clearProperty("stub.google.account");
    }

    private BindingAccountActivity binding() {
        Intent intent = new Intent(app, BindingAccountActivity.class)
                .putExtra(SdkManager.gamePackageNameKey, app.getPackageName())
                .putExtra("serviceID", "1001");
        return Robolectric.buildActivity(BindingAccountActivity.class, intent).setup().get();
    }

    private void assertBound(BindingAccountActivity activity, String login, String masterIdPrefix) {
        Pump.until(activity::isFinishing);
        // The handler's answer is awaited separately from finishing, since the code here does not
        // fix which of the two comes first.
        Pump.until(() -> !answers.isEmpty());
        PlayPassPreferences prefs = new PlayPassPreferences(app);
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).isEmpty() || answers.get(0).startsWith("failure:"));
        assertEquals(answers.get(0), prefs.getGameMobileId());
        assertEquals(login, prefs.getUserLogin());
        assertTrue(prefs.getLinkedAccounts().contains(login));
        assertTrue(prefs.getUserProfile().getProfile().getRalvitec_masterID().startsWith(masterIdPrefix));
    }

    @Test
    public void bindsGoogle() {
        System.setProperty("stub.google.account", "bind." + tag + "@mail.example");
        BindingAccountActivity activity = binding();
        activity.findViewById(R.id.sign_in_button).performClick();
        // Google sign-in starts an activity for a result. Passing the same intent back as
        // RESULT_OK data completes it.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, chooser);
        assertBound(activity, "GOOGLE", "GG.");
    }

    @Test
    public void bindsFacebook() {
        System.setProperty("stub.facebook.account", "bindfb." + tag + "@mail.example");
        BindingAccountActivity activity = binding();
        // The Facebook path needs no activity result here: the click alone leads to the binding.
        activity.findViewById(R.id.login_button).performClick();
        assertBound(activity, "FACEBOOK", "FB.");
    }
}
