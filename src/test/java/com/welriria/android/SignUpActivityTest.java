/*
 * Drives the sign-up screens end to end against the HTTP and Firebase stubs, and reads what the
 * stubs expose through system properties. Screens hand work to each other with
 * startActivityForResult, so the tests walk that chain by hand. open peeks at the request a screen
 * made and builds the target screen on that request's intent. answer then takes the same request
 * and returns the target's result to the caller. So each open has to be answered before the next
 * request from the same screen can be opened.
 */
package com.welriria.android;

import static com.welriria.android.SignInActivityTest.alertMessage;
import static com.welriria.android.SignInActivityTest.fromGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.welriria.android.Utils.CountryListSpinner;
import com.welriria.android.Utils.PhoneRegisterActivity;
import com.welriria.android.Utils.PhoneVerifyCodeActivity;
import com.welriria.network.WelriRia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Random;

import testsupport.Pump;

/** Sign-up by phone number with an SMS code, sign-up's input rules and server answers, and the password reset. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private Application app;
    /**
     * Unique per test: nanoTime written in base 36, used in the device id and in email addresses,
     * so accounts that earlier tests left on the server started once per JVM are not hit again.
     */
    private String tag;
    /**
     * The mobile id the pair callback last gave. It stays null until a sign-in completes, and
     * phoneSignUpWithTheSmsCodeThenSignIn waits on exactly that.
     */
    private String answer;

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        tag = Long.toString(System.nanoTime(), 36);
        // A fresh ANDROID_ID for each test, written before the SDK is initialised below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + tag);
        // Drops any Firebase user that a previous test left signed in.
        FirebaseAuth.getInstance().signOut();
        SdkManager.getInstance().init(app);
        answer = null;
        // Only the mobile id is kept; the message is ignored.
        WelriRia.getInstance().setResultHandler(new WelriRia.PairCallback() {
            @Override
            public void onPair(String mobileId, String message) {
                answer = mobileId;
            }
        });
    }

    private SignUpActivity signUp() {
        return Robolectric.buildActivity(SignUpActivity.class, fromGame(SignUpActivity.class)).setup().get();
    }

    /** The request the activity started last for a result; the screen it names, started on that intent. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // peek leaves the request queued, so the matching answer call can still take it.
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    /**
     * Removes the request that open found and hands the screen's result code and data to from as
     * the reply, which runs from's onActivityResult; the screen must have set its result before
     * this call.
     */
    private static void answer(Activity from, Activity screen) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void phoneSignUpWithTheSmsCodeThenSignIn() {
        // Example: nextInt gives 1234567 and %08d pads it to 01234567, so national is 0801234567
        // and number, with the leading 0 replaced by 66, is 66801234567.
        String national = "08" + String.format(Locale.US, "%08d", new Random().nextInt(100000000));
        String number = "66" + national.substring(1);
        SignUpActivity signUp = signUp();
        signUp.findViewById(R.id.createPlayIDByPhoneBtn).performClick();

        PhoneRegisterActivity register = open(signUp, PhoneRegisterActivity.class);
        ((CountryListSpinner) register.findViewById(R.id.country_list)).setCountry(new Locale("", "TH"), "66");
        ((EditText) register.findViewById(R.id.phone_number)).setText(national);
        register.findViewById(R.id.send_code).performClick();
        // Sending is asynchronous; the verify screen's start request is the sign that the code
        // went out.
        Pump.until(() -> shadowOf(register).peekNextStartedActivityForResult() != null);

        PhoneVerifyCodeActivity verify = open(register, PhoneVerifyCodeActivity.class);
        // The auth stub records the last SMS as the number and the code, separated by one space.
        String[] sms = System.getProperty("stub.auth.lastSms").split(" ");
        assertEquals("+" + number, sms[0]);
        assertFalse(verify.findViewById(R.id.verifyBtn).isEnabled());
        ((EditText) verify.findViewById(R.id.verifyCode)).setText(sms[1]);
        assertTrue(verify.findViewById(R.id.verifyBtn).isEnabled());
        verify.findViewById(R.id.verifyBtn).performClick();
        Pump.until(verify::isFinishing);
        // Returns the verify screen's result to the register screen, which then finishes and
        // passes the full number back under phoneNumber.
        answer(register, verify);
        assertTrue(register.isFinishing());
        assertEquals("+" + number, shadowOf(register).getResultIntent().getStringExtra("phoneNumber"));

        answer(signUp, register);
        // The wait covers a start of the password screen that is not immediate after the register
        // result arrives.
        Pump.until(() -> shadowOf(signUp).peekNextStartedActivityForResult() != null);
        SetPasswordForRegisterWithPhoneActivity password = open(signUp, SetPasswordForRegisterWithPhoneActivity.class);
        ((EditText) password.findViewById(R.id.password_edittext)).setText("Secret12");
        password.findViewById(R.id.registerBtn).performClick();
        // Answered without a wait, so the register click must set the password screen's result
        // before it returns.
        answer(signUp, password);
        Pump.until(signUp::isFinishing);
        // Compared with the same string resource the screen uses, not with a literal.
        assertEquals(app.getString(R.string.ralvitec_error_12000), ShadowToast.getTextOfLatestToast());

        // Signs in with the number as stored, without the plus sign, and the password just set.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, fromGame(SignInActivity.class)).setup().get();
        ((EditText) signIn.findViewById(R.id.txtID)).setText(number);
        ((EditText) signIn.findViewById(R.id.txtPass)).setText("Secret12");
        signIn.findViewById(R.id.loginPlayIDBtn).performClick();
        Pump.until(() -> answer != null);
        assertEquals("PHONE", new PlayPassPreferences(app).getUserLogin());
        assertEquals(new PlayPassPreferences(app).getGameMobileId(), answer);
    }

    @Test
    public void signUpChecksTheInputThenTheServersAnswer() {
        SignUpActivity screen = signUp();
        EditText email = screen.findViewById(R.id.textID);
        EditText password = screen.findViewById(R.id.textPass);
        email.setText("no-at-sign.example");
        password.setText("Secret12");
        screen.findViewById(R.id.createPlayIDBtn).performClick();
        assertEquals("Please fill the correct email form.", ShadowToast.getTextOfLatestToast());
        email.setText("rules" + tag + "@x.example");
        // A valid email, but an all-lowercase password fails the rule the toast states.
        password.setText("secret12");
        screen.findViewById(R.id.createPlayIDBtn).performClick();
        assertEquals("Password should be at less 6 characters, contains [A-Z], [a-z], [0,9]", ShadowToast.getTextOfLatestToast());
        password.setText("Secret12");
        screen.findViewById(R.id.createPlayIDBtn).performClick();
        // Finishing is the only sign that the registration was accepted; it leaves this email
        // registered for the second half.
        Pump.until(screen::isFinishing);

        // the same email again: the server says it is registered and waits for its verification
        SignUpActivity again = signUp();
        ((EditText) again.findViewById(R.id.textID)).setText("rules" + tag + "@x.example");
        ((EditText) again.findViewById(R.id.textPass)).setText("Secret12");
        again.findViewById(R.id.createPlayIDBtn).performClick();
        Pump.until(() -> app.getString(R.string.ralvitec_error_14002).equals(alertMessage()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        String email = "reset" + tag + "@x.example";
        // A one-element array so the lambda can set it; the listener sets it on completion whether
        // or not the creation succeeded.
        final boolean[] created = new boolean[1];
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "Secret12").addOnCompleteListener(task -> created[0] = true);
        Pump.until(() -> created[0]);
        // Built without an intent, unlike the sign-up screens.
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.textEmail)).setText("other" + tag + "@x.example");
        // An address with no account: any toast ends the wait, and the screen must stay open.
        screen.findViewById(R.id.resetPasswordBtn).performClick();
        Pump.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.textEmail)).setText(email);
        screen.findViewById(R.id.resetPasswordBtn).performClick();
        Pump.until(screen::isFinishing);
        assertEquals("Password reset email sent.", ShadowToast.getTextOfLatestToast());
        // Expects a line of the form passwordReset, a space, the address and a newline; the
        // newline stops a longer address that starts with this one from matching.
        assertTrue(System.getProperty("stub.auth.outbox").contains("passwordReset " + email + "\n"));
    }
}
