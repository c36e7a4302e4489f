/*
 * Runs the app's first start under Robolectric as a printed walkthrough rather than an assertion.
 * StartFlow drives the splash, country and onboarding, sign-in, reward alert and main-tab steps,
 * and show prints each screen's visible text. The main screen is then drawn into a PNG.
 * StartFlow.leave sits in finally, so it runs even when a step throws.
 */
package com.ralvitec.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import testsupport.Pump;

/**
 * The README's start command: starts the app at SplashScreenActivity as a first run (country,
 * onboarding, sign-in with the Facebook stand-in's local account), follows it to MainTabActivity,
 * prints what each screen shows and saves a PNG of the main screen under target/screenshots/.
 * Not a test (surefire's default names leave it out): run it with -Dtest=AppStartRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStartRunner {

    @Test
    public void start() throws IOException {
        StartFlow.device("player");
        // Hands show to StartFlow so that the screens it passes through are printed the same way.
        StartFlow.shown = AppStartRunner::show;
        System.out.println("[Start] SplashScreenActivity, first run, Facebook sign-in as fb.player@mail.example");
        try {
            SplashScreenActivity splash = StartFlow.launch();
            show("Splash", splash);
            StartFlow.countryAndOnboarding(splash);
            show("Sign-in", StartFlow.signIn());
            Dialog reward = StartFlow.rewardAlert();
            System.out.println("[Reward alert] " + StartFlow.visibleTexts(reward.getWindow().getDecorView()));
            reward.findViewById(R.id.btnAccept).performClick();
            System.out.println("[Reward alert] OK opens " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName());

            MainTabActivity tabs = StartFlow.mainTabs(splash);
            // Gives the main tabs 3000 ms to load before the titles and texts are read.
            Pump.settle(3000);
            System.out.println("[Main tabs] tabs: " + StartFlow.tabTitles(tabs));
            show("Main tabs", tabs);
            File png = screenshot(tabs, "main_tabs.png");
            System.out.println("[Main tabs] screenshot: " + png.getAbsolutePath());
        } finally {
            StartFlow.leave();
        }
    }

    private static void show(String name, Activity activity) {
        // Runs the main-looper tasks due in the next 100 ms of virtual time, so text posted after
        // a screen starts appears in the printout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ": "
                + StartFlow.visibleTexts(activity.getWindow().getDecorView()));
    }

    private static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A decor view that hasn't been laid out has size 0, so the display size is used instead.
        // With the class's qualifiers, 411dp at xhdpi's 2x density gives 822 pixels wide, and
        // 731dp gives 1462 pixels high.
        int width = root.getWidth() > 0 ? root.getWidth() : metrics.widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : metrics.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels because the class uses native graphics mode.
        root.draw(new Canvas(bitmap));
        // The test.screenshot.dir system property overrides the default folder.
        File dir = new File(System.getProperty("test.screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
