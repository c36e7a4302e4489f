/*
 * Checks that the account-linking screen links a provider when its row's switch is turned on and
 * unlinks it when the switch is turned off. Firebase's provider list, the linked-account list in
 * PlayPassPreferences and the switches must stay in step. Each test starts from a newly signed-in
 * anonymous Firebase user and cleared preferences. The Facebook and Google stubs find an account
 * only when their system property names one. tearDown clears both properties, so a test that sets
 * neither sees the login cancelled.
 */
package com.welriria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Pump;

/** Linking and unlinking sign-in providers to the signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class SocialConnectActivityTest {
    private Application app;
    private PlayPassPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInAnonymously();
        // signInAnonymously is asynchronous; waiting here keeps the tests from reading a null
        // current user.
        Pump.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        prefs = new PlayPassPreferences(app);
        prefs.clearAll();
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.facebook.account");
        System.clearProperty("stub.google.account");
    }

    /** The switch of a row: 0 Email, 1 Facebook, 2 Google+. */
    private static Switch toggle(SocialConnectActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.recycler1);
        return list.getChildAt(row).findViewById(R.id.switch1);
    }

    /**
     * Reads the provider list of the current Firebase user, so a signed-in user is required;
     * returns true at the first matching provider id.
     */
    private static boolean linked(String providerId) {
        for (UserInfo info : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
            if (info.getProviderId().equals(providerId)) return true;
        }
        return false;
    }

    @Test
    public void guestLinksFacebookThenUnlinksIt() {
        // A unique address, so the Facebook stub gives an account that no earlier test has linked.
        System.setProperty("stub.facebook.account", "link." + System.nanoTime() + "@mail.example");
        prefs.setUserLogin("GUEST");
        SocialConnectActivity activity = Robolectric.buildActivity(SocialConnectActivity.class).setup().get();
        Switch facebook = toggle(activity, 1);
        assertFalse(facebook.isChecked());

        facebook.setChecked(true);
        // Linking ends asynchronously, and getLinkedAccounts may be null before any link, hence
        // the null check.
        Pump.until(() -> prefs.getLinkedAccounts() != null && prefs.getLinkedAccounts().contains("FACEBOOK"));
        assertTrue(linked(FacebookAuthProvider.PROVIDER_ID));
        assertTrue(facebook.isChecked());
        assertEquals("FACEBOOK", prefs.getUserLogin());

        facebook.setChecked(false);
        Pump.until(() -> !prefs.getLinkedAccounts().contains("FACEBOOK"));
        assertFalse(linked(FacebookAuthProvider.PROVIDER_ID));
        assertEquals("Unlink success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGoogleLinkAnsweredAfterTheScreenWasMadeAgainTurnsTheNewSwitchOn() {
        System.setProperty("stub.google.account", "relink." + System.nanoTime() + "@mail.example");
        prefs.setUserLogin("GUEST");
        ActivityController<SocialConnectActivity> controller = Robolectric.buildActivity(SocialConnectActivity.class).setup();
        toggle(controller.get(), 2).setChecked(true);
        // The Google chooser request is captured before the screen is recreated, because its
        // answer has to reach the new instance.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        controller.recreate();
        // Only the recreated activity gets the answer, under request code 9001 with the captured
        // intent as data; its own switch must still turn on.
        shadowOf(controller.get()).callOnActivityResult(9001, Activity.RESULT_OK, chooser);
        Pump.until(() -> prefs.getLinkedAccounts() != null && prefs.getLinkedAccounts().contains("GOOGLE"));
        Pump.until(() -> toggle(controller.get(), 2).isChecked());
        assertEquals("GOOGLE", prefs.getUserLogin());
    }

    @Test
    public void firstLoginStaysOnAndACancelledLoginTurnsTheSwitchBackOff() {
        prefs.setUserLogin("EMAIL");
        prefs.addLinkedAccount("EMAIL");
        SocialConnectActivity activity = Robolectric.buildActivity(SocialConnectActivity.class).setup().get();
        Switch email = toggle(activity, 0);
        assertTrue(email.isChecked());
        email.setChecked(false);
        // Turning the first-login row off is undone at once, before any wait, and a toast explains
        // why.
        assertTrue(email.isChecked());
        assertEquals("Cannot unlink account that's first login.", ShadowToast.getTextOfLatestToast());

        // no Facebook account on this device: the login is cancelled and nothing is linked
        Switch facebook = toggle(activity, 1);
        facebook.setChecked(true);
        // No stub.facebook.account is set in this test, so the login is cancelled and the switch
        // goes back off.
        Pump.until(() -> !facebook.isChecked());
        assertFalse(linked(FacebookAuthProvider.PROVIDER_ID));
        assertFalse(prefs.getLinkedAccounts().contains("FACEBOOK"));
    }
}
