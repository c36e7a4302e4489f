/*
 * Runs the app's start through the StartFlow helpers: a first run through the country list,
 * onboarding, Facebook sign-in, the reward alert and the tabs; a later run that picks up games
 * followed in Firebase and a login request sent by a game; a splash that holds while stopped; and
 * a login server that fails. Each test gets its own tag, so the device id and account emails
 * differ from one test to the next. tearDown always calls StartFlow.leave, which clears the
 * Facebook account property and puts back any server route that an outage replaced.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.ralvitec.mobileapp.Utils.GameFollowManager;
import com.ralvitec.mobileapp.Utils.PreferenceStore;
import com.ralvitec.mobileapp.gamelogin.GameLoginActivity;
import com.welriria.android.SdkManager;
import com.welriria.network.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.time.Duration;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private Application app;
    private String tag;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // nanoTime in base 36 gives a short tag, such as 1295 becoming "zz", that no other test in
        // the run shares.
        tag = Long.toString(System.nanoTime(), 36);
        StartFlow.device(tag);
    }

    @After
    public void tearDown() {
        StartFlow.leave();
    }

    @Test
    public void firstRunGoesThroughCountryOnboardingAndLoginToTheTabs() {
        SplashScreenActivity splash = StartFlow.launch();
        StartFlow.countryAndOnboarding(splash);
        // Once onboarding is done, the stored preferences no longer ask for a country, so a later
        // launch skips that screen.
        assertFalse(new PreferenceStore(app).needsCountrySelection());

        StartFlow.signIn();
        // a new account gets the new-game reward: its code in the alert, OK opens the history
        Dialog reward = StartFlow.rewardAlert();
        String text = ((TextView) reward.findViewById(R.id.txtDetail2)).getText().toString();
        // The alert text is passed as the message, so a failure shows what the alert actually
        // said.
        assertTrue(text, text.contains("RO-NG-"));
        reward.findViewById(R.id.btnAccept).performClick();
        Intent history = shadowOf(app).getNextStartedActivity();
        assertEquals(com.ralvitec.mobileapp.RalvitecNewsActivity.IncentiveHistoryFragment.class.getName(), history.getComponent().getClassName());
        // The item code that the history screen receives must be part of the code shown in the
        // alert.
        assertTrue(text.contains(history.getStringExtra("itemCode")));

        MainTabActivity tabs = StartFlow.mainTabs(splash);
        assertEquals(StartFlow.TAB_TITLES, StartFlow.tabTitles(tabs));
        assertTrue(SdkManager.getInstance().isLoggedIn(app));
    }

    @Test
    public void laterRunGoesStraightToTheTabsWithTheFollowedGamesAndTheGamesLoginRequest() {
        // an earlier run: onboarding done, signed in, games followed on another device
        String uid = StartFlow.signedInEarlier("later" + tag + "@mail.example");
        // The followed games for the "th" key are written to Firebase as a comma list under the
        // account's uid, as another device would leave them.
        FirebaseDatabase.getInstance().getReference().child("GameFollow").child(uid).child("th").setValue("1001,1004");
        Pump.settle(50);

        // Built the way a game asks for a login: a text/plain SEND carrying the request flag and
        // the game's partner, package, service and device ids.
        Intent fromGame = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(SdkManager.gameRequestLoginKey, true)
                .putExtra(SdkManager.gamePartnerCodeKey, "DICELEGENDS")
                .putExtra(SdkManager.gamePackageNameKey, "com.example.dicelegends")
                .putExtra(SdkManager.serviceIdKey, "206")
                .putExtra(SdkManager.deviceIdKey, "dev" + tag);
        SplashScreenActivity splash = StartFlow.launch(fromGame);
        MainTabActivity tabs = StartFlow.mainTabs(splash);

        // Game 1004 comes from the Firebase value, so this shows the remote follow list reached
        // the local GameFollowManager under the th key.
        assertTrue(new GameFollowManager(app).isGameFollowed(app.getString(R.string.key_follow_game_th), "1004"));
        // The boolean flag from the game reaches the tabs as the string "true", so it is compared
        // as a string.
        assertEquals("true", tabs.getIntent().getStringExtra(SdkManager.gameRequestLoginKey));
        // The tabs then start the game login, copying the partner code and service id from the
        // game's extras.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(GameLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("DICELEGENDS", login.getStringExtra("partnerCode"));
        assertEquals("206", login.getStringExtra("serviceID"));
    }

    @Test
    public void theSplashWaitsWhileInTheBackgroundAndGoesOnOnceBack() {
        // Built directly rather than through launch(), because launch() idles 2 s in one step and
        // this test has to stop the splash partway through.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After 1 s, which is less than the splash's 2 s wait, the splash goes to the background.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Another 3 s pass, 4 s in all, and still nothing is started while the splash is stopped;
        // peek leaves the queue as it is.
        assertNull(shadowOf(splash.get()).peekNextStartedActivityForResult());

        splash.start().resume();
        // Nothing marks this as a later run, so 2 s after coming back the splash opens the country
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(SelectCountryNextActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The get above took the one start off the queue; an empty queue now shows that the
        // stopped period did not cause a second start.
        assertNull(shadowOf(splash.get()).peekNextStartedActivityForResult());
    }

    @Test
    public void loginTheServerFailsShowsTheErrorAndTheLoginButton() throws Exception {
        // Marks this as a later run, so the splash goes straight to sign-in and skips the country
        // list.
        new PreferenceStore(app).setNotFirstActive();
        URL fbLogin = new URL(Constants.loginUrl + Constants.fbLoginApi);
        // The host and path of the SDK's Facebook login address answer 503 until tearDown, so the
        // sign-in below fails.
        StartFlow.outage(fbLogin.getHost(), fbLogin.getPath());

        SplashScreenActivity splash = StartFlow.launch();
        StartFlow.signIn();
        Pump.until(() -> StartFlow.latestAlert() != null);
        AlertDialog error = StartFlow.latestAlert();
        assertEquals(app.getString(R.string.ppn_mess_network_fail_title), StartFlow.alertTitle(error));
        // Two seconds after the error, the splash shows its login button again and is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.loginBtn).getVisibility());
        assertFalse(splash.isFinishing());
    }
}
