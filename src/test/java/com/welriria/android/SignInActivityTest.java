/*
 * Covers the SDK's sign-in screens under Robolectric, each opened as a game would with this app's
 * package as the one to answer. Success or failure is captured by the result handler installed in
 * setUp, and the tests pump until it is set. The tests cover email sign-up with its verification
 * link and alert, login error alerts, the password-reset page, and a resend that finishes after
 * the screen closes. They also cover Facebook and Google sign-in selected through system
 * properties, and Google cancel and back press. Alerts are located among Robolectric's shown
 * dialogs, and mail and pages are read from the SdkEndpoints server over plain HTTP.
 */
package com.welriria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.welriria.network.WelriRia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.SdkEndpoints;
import testsupport.Pump;

/** The SDK's ways in: sign-up by email with its verification, PlayID, Facebook and Google sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private Application app;
    private String tag;
    /** What the game's result handler heard: the mobile id, or "failure:" and the reason. */
    private String answer;

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        // Run-unique suffix, built from nanoTime in base 36, for the emails and the device id.
        tag = Long.toString(System.nanoTime(), 36);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + tag);
        FirebaseAuth.getInstance().signOut();
        // Signing out before init keeps a user from an earlier test out of this one.
        SdkManager.getInstance().init(app);
        answer = null;
        // The handler stays installed for the whole test, so answer always holds the last result
        // the SDK reported.
        WelriRia.getInstance().setResultHandler(new WelriRia.PairCallback() {
            @Override
            public void onPair(String mobileId, String message) {
                answer = mobileId;
            }

            @Override
            public void onFailure(String message) {
                answer = "failure:" + message;
            }
        });
    }

    @After
    public void tearDown() {
        // Clears the accounts the Facebook and Google tests choose, so they cannot affect the
        // other tests.
        System.clearProperty("stub.facebook.account");
        System.clearProperty("stub.google.account");
    }

    /** The screen as a game opens it: the result goes to the game's handler in this app. */
    static Intent fromGame(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // Naming this app's own package as the game's sends the result to the handler set in
        // setUp.
        return new Intent(app, screen).putExtra(SdkManager.gamePackageNameKey, app.getPackageName());
    }

    static AlertDialog latestAlert() {
        // Walks the shown dialogs newest first and skips dismissed ones. This returns the alert on
        // screen now, or null if none is showing.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static String alertMessage() {
        AlertDialog alert = latestAlert();
        return alert == null ? null : ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Fills the PlayID and password fields and taps login without waiting; callers pump for the
     * outcome.
     */
    private SignInActivity signIn(String id, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, fromGame(SignInActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.txtID)).setText(id);
        ((EditText) activity.findViewById(R.id.txtPass)).setText(password);
        activity.findViewById(R.id.loginPlayIDBtn).performClick();
        return activity;
    }

    private static String get(String url) throws Exception {
        return body((HttpURLConnection) new URL(url).openConnection());
    }

    private static String body(HttpURLConnection connection) throws Exception {
        // Reads the whole response as UTF-8 and closes the stream. An error status makes
        // getInputStream throw, which fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void signUpByEmailVerifyThenSignIn() throws Exception {
        // short enough (9 characters, not letters only) that the old phone test took it for a number
        String email = tag.substring(tag.length() - 4) + "@x.co";
        // Sign-up finishes its screen and starts the verification screen with the email as an
        // extra.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, fromGame(SignUpActivity.class)).setup().get();
        ((EditText) signUp.findViewById(R.id.textID)).setText(email);
        ((EditText) signUp.findViewById(R.id.textPass)).setText("Secret12");
        signUp.findViewById(R.id.createPlayIDBtn).performClick();
        Pump.until(signUp::isFinishing);
        Intent verify = shadowOf(signUp).getNextStartedActivity();
        assertEquals(VerifyEmailActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(email, verify.getStringExtra("email"));
        // The address is also kept as waiting for verification, which the later sign-in must
        // clear.
        assertEquals(email, new PlayPassPreferences(app).getEmailWaitingForVerify());

        // not verified yet: the PlayID login sends the user to the verification screen
        SignInActivity early = signIn(email, "Secret12");
        // Peeks rather than takes while waiting, so the next line can still take the started
        // intent.
        Pump.until(() -> shadowOf(early).peekNextStartedActivity() != null);
        assertEquals(VerifyEmailActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());

        VerifyEmailActivity verifyScreen = Robolectric.buildActivity(VerifyEmailActivity.class, verify).setup().get();
        assertEquals(email, ((TextView) verifyScreen.findViewById(R.id.emailText)).getText().toString());
        // The verification mail's link runs from http to the first whitespace.
        Matcher link = Pattern.compile("http\\S+").matcher(SdkEndpoints.lastMail(email));
        assertTrue(link.find());
        // Opening the link marks the address verified, which the verify button then confirms in an
        // alert.
        assertTrue(get(link.group()).contains("is verified"));
        verifyScreen.findViewById(R.id.verifyBtn).performClick();
        Pump.until(() -> latestAlert() != null);
        assertEquals(app.getString(R.string.ralvitec_verify_email_complete), alertMessage());
        // The screen finishes with RESULT_OK only after the alert's positive button is pressed.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pump.until(verifyScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verifyScreen).getResultCode());

        signIn(email, "Secret12");
        Pump.until(() -> answer != null);
        PlayPassPreferences prefs = new PlayPassPreferences(app);
        // On success the game hears the mobile id that was also stored in preferences.
        assertEquals(prefs.getGameMobileId(), answer);
        assertEquals("EMAIL", prefs.getUserLogin());
        // A null or an empty waiting email both count as cleared.
        assertEquals("", prefs.getEmailWaitingForVerify() == null ? "" : prefs.getEmailWaitingForVerify());
        // The Firebase account uses an address under playpass.example; the typed email is stored
        // in the profile instead.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().getEmail().endsWith("@playpass.example"));
        assertEquals(email, prefs.getUserProfile().getProfile().getPlayIDEmail());
        assertTrue(prefs.getLinkedAccounts().contains("EMAIL"));
    }

    @Test
    public void loginErrorCodesShowTheServersMessage() throws Exception {
        SignInActivity unknown = signIn("nobody" + tag + "@x.example", "Secret12");
        // An unknown PlayID shows the ralvitec_error_20003 text and leaves the screen open.
        Pump.until(() -> alertMessage() != null);
        assertEquals(app.getString(R.string.ralvitec_error_20003), alertMessage());
        assertTrue(!unknown.isFinishing());
        latestAlert().dismiss();

        // an account of the stand-in's data set: the right email with the wrong password
        String email = "wrong" + tag + "@x.example";
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, fromGame(SignUpActivity.class)).setup().get();
        ((EditText) signUp.findViewById(R.id.textID)).setText(email);
        ((EditText) signUp.findViewById(R.id.textPass)).setText("Secret12");
        // Signs up this address so the next login fails only on the password.
        signUp.findViewById(R.id.createPlayIDBtn).performClick();
        Pump.until(signUp::isFinishing);
        signIn(email, "Wrong999");
        Pump.until(() -> alertMessage() != null);
        assertEquals(app.getString(R.string.ralvitec_error_20004), alertMessage());
        // A failed PlayID login shows an alert and never calls the game's handler.
        assertEquals(null, answer);

        // "Forgot password?": the member portal's reset page mails a known PlayID and tells an unknown one
        String reset = "https://secure2.member-portal.example/Member/resetSelect.aspx";
        assertTrue(get(reset).contains("name=\"id\""));
        // Posting a known PlayID sends a mail containing new password; an unknown one gets a No
        // PlayID page and no mail.
        assertTrue(post(reset, "id=" + email).contains("sent to " + email));
        assertTrue(SdkEndpoints.lastMail(email).contains("new password"));
        assertTrue(post(reset, "id=nobody" + tag + "@x.example").contains("No PlayID"));
        assertEquals(null, SdkEndpoints.lastMail("nobody" + tag + "@x.example"));
    }

    @Test
    public void aResendAnsweredAfterLeavingTheVerificationScreenShowsNoAlert() {
        VerifyEmailActivity screen = Robolectric.buildActivity(VerifyEmailActivity.class,
                new Intent().putExtra("email", "left" + tag + "@x.example")).setup().get();
        // Runs any delayed main-thread work due within 60 seconds, so work the screen scheduled on
        // opening has run before resend is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        screen.findViewById(R.id.resendText).performClick();
        screen.onBackPressed();
        // The resend's answer arrives after the screen has gone, and no alert may appear for it.
        Pump.settle(1000);
        assertNull(latestAlert());
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A form POST: output is enabled and the body is written before body reads the response.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        return body(connection);
    }

    @Test
    public void facebookSignInThroughTheStandIn() {
        // The property picks the account the Facebook login returns.
        System.setProperty("stub.facebook.account", "fb." + tag + "@mail.example");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, fromGame(SignInActivity.class)).setup().get();
        activity.findViewById(R.id.login_button).performClick();
        Pump.until(() -> answer != null);
        PlayPassPreferences prefs = new PlayPassPreferences(app);
        assertEquals(prefs.getGameMobileId(), answer);
        assertEquals("FACEBOOK", prefs.getUserLogin());
        assertTrue(prefs.getLinkedAccounts().contains("FACEBOOK"));
        // A Facebook login produces a master id that starts with FB.
        assertTrue(prefs.getUserProfile().getProfile().getRalvitec_masterID().startsWith("FB."));
    }

    @Test
    public void googleSignInThroughTheStandIn() {
        System.setProperty("stub.google.account", "gg." + tag + "@mail.example");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, fromGame(SignInActivity.class)).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        // The Google button starts an activity for result, and its intent is fed back as the
        // result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(chooser);
        // Returns RESULT_OK with the chooser intent as data to complete the Google flow.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, chooser);
        Pump.until(() -> answer != null);
        PlayPassPreferences prefs = new PlayPassPreferences(app);
        assertEquals(prefs.getGameMobileId(), answer);
        assertEquals("GOOGLE", prefs.getUserLogin());
        assertEquals("gg." + tag + "@mail.example", prefs.getUserProfile().getProfile().getGoogleEmail());
    }

    @Test
    public void googleCancelTellsTheGame() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, fromGame(SignInActivity.class)).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data must report a failure to the game and close the screen.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        Pump.until(() -> answer != null);
        assertTrue(answer.startsWith("failure:"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTellsTheGameTheUserCancelled() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, fromGame(SignInActivity.class)).setup().get();
        // Back reports synchronously: answer is checked with no pumping.
        activity.onBackPressed();
        assertEquals("failure:User Cancel", answer);
        assertTrue(activity.isFinishing());
    }
}
