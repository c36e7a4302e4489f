package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.ralvitec.mobileapp.Utils.PreferenceStore;
import com.welriria.android.PlayPassPreferences;
import com.welriria.android.SignInActivity;
import com.welriria.model.UserData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import stubserver.StubServer;
import testsupport.Pump;

/**
 * The app's start as a user goes through it: the splash, on a first run the country list and the
 * onboarding, the SDK's sign-in (Facebook, the stand-in's local account), then the main tabs.
 * Each activity a screen starts is opened with the intent it was started with.
 */
final class StartFlow {
    static final List<String> TAB_TITLES = Arrays.asList("My Feed", "Games", "Friends", "Messages", "Profile");

    /** Told of each screen the flow passes through (the start command prints them). */
    static BiConsumer<String, Activity> shown = (name, activity) -> { };

    private static String outageHost;
    private static String outagePath;
    private static StubServer.Handler outageHandler;

    private StartFlow() {
    }

    /**
     * The HTTP stand-in up; a device (its id "dev" + name) that plays the intro sound, with no one
     * signed in; the Facebook account the login signs in ("fb." + name + "@mail.example").
     */
    static void device(String name) {
        Pump.server();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + name);
        FirebaseAuth.getInstance().signOut();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        System.setProperty(LoginManager.ACCOUNT_PROPERTY, "fb." + name + "@mail.example");
    }

    static void leave() {
        System.clearProperty(LoginManager.ACCOUNT_PROPERTY);
        if (outageHost != null) {
            StubServer.route(outageHost, outagePath, outageHandler);
            outageHost = null;
        }
    }

    /** The server at host+path answers 503 until leave(). */
    static void outage(String host, String path) {
        outageHost = host;
        outagePath = path;
        outageHandler = Pump.outage(host, path);
    }

    /**
     * The device as an earlier run leaves it: onboarding done, signed in (the SDK's session and a
     * Firebase account); the account's uid.
     */
    static String signedInEarlier(String email) {
        Context app = RuntimeEnvironment.getApplication();
        new PreferenceStore(app).setNotFirstActive();
        PlayPassPreferences session = new PlayPassPreferences(app);
        session.setGameMobileId("70001");
        session.setUserLogin("FACEBOOK");
        UserData profile = new UserData();
        profile.setProfile(new UserData.Profile());
        profile.getProfile().setRalvitec_masterID("FB." + email);
        session.setUserProfile(profile);
        final boolean[] done = new boolean[1];
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").addOnCompleteListener(task -> done[0] = true);
        Pump.until(() -> done[0]);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static SplashScreenActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches the splash with the intent and waits out its 2 s. */
    static SplashScreenActivity launch(Intent intent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return splash;
    }

    /** The next activity the app started, opened with its intent. */
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** First run: the country the IP lookup guessed, the onboarding to its end, back on the splash. */
    static void countryAndOnboarding(SplashScreenActivity splash) {
        Intent countryIntent = shadowOf(splash).peekNextStartedActivityForResult().intent;
        SelectCountryNextActivity country = open(SelectCountryNextActivity.class);
        RecyclerView list = country.findViewById(R.id.recycler);
        Pump.until(() -> list.getAdapter() != null);
        shown.accept("Country", country);
        country.findViewById(R.id.btnNext).performClick();

        IntroRalvitecNextActivity intro = open(IntroRalvitecNextActivity.class);
        shown.accept("Onboarding", intro);
        for (int page = 0; page < 3; page++) {
            intro.findViewById(R.id.nextOrStartBtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The splash comes back on top and gets its request 2233 back (the country list finished
        // without a result of its own).
        shadowOf(splash).receiveResult(countryIntent, Activity.RESULT_CANCELED, null);
    }

    /** The SDK's sign-in screen the splash opened, through its Facebook button. */
    static SignInActivity signIn() {
        SignInActivity signIn = open(SignInActivity.class);
        signIn.findViewById(com.welriria.android.R.id.login_button).performClick();
        return signIn;
    }

    /** The splash's new-game reward alert once it shows. */
    static Dialog rewardAlert() {
        Pump.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept) != null);
        return ShadowDialog.getLatestDialog();
    }

    static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String alertTitle(AlertDialog alert) {
        return ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Pumps until the splash hands over to the main tabs, and opens them. */
    static MainTabActivity mainTabs(SplashScreenActivity splash) {
        Pump.until(splash::isFinishing);
        return open(MainTabActivity.class);
    }

    static List<String> tabTitles(MainTabActivity tabs) {
        TabLayout tabLayout = tabs.findViewById(R.id.mainTabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(((TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tabTitle)).getText().toString());
        }
        return titles;
    }

    /** The texts of the TextViews (buttons too) on screen under view, in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ').trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
