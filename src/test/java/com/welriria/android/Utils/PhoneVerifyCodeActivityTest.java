/*
 * Tests the SMS code screen against the phone-auth stub, which keeps the last SMS in
 * stub.auth.lastSms as the number, a space and the code. It also tests the country picker of the
 * register screen. sendCode starts a verification from a bare activity and returns its id, so the
 * code screen can be opened on that id directly. Main-looper time is advanced with idleFor so that
 * the resend countdown runs out without real waiting.
 */
package com.welriria.android.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.welriria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.Random;

import testsupport.Pump;

/** The SMS code screen: its countdown, the resend, wrong and right codes; and the country picker. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyCodeActivityTest {

    private static String sendCode(String number) {
        final String[] id = new String[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Timeout of 60 s. Only onCodeSent is used, so a failed verification leaves id null and
        // Pump.until gives up after ten seconds.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60L, java.util.concurrent.TimeUnit.SECONDS, activity,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }
                }, null);
        Pump.until(() -> id[0] != null);
        return id[0];
    }

    @Test
    public void countdownThenResendThenOnlyTheNewCodeVerifies() {
        String number = "+668" + String.format(Locale.US, "%08d", new Random().nextInt(100000000));
        String verifyId = sendCode(number);
        // The code of the first request, kept to show that it is refused after the resend.
        String firstCode = System.getProperty("stub.auth.lastSms").split(" ")[1];
        PhoneVerifyCodeActivity screen = Robolectric.buildActivity(PhoneVerifyCodeActivity.class,
                new Intent().putExtra("verifyId", verifyId).putExtra("phoneNumber", number)).setup().get();
        TextView ticker = screen.findViewById(R.id.ticker);
        View resend = screen.findViewById(R.id.resend_code);
        assertEquals("Resend code in 59 s", ticker.getText().toString());
        assertEquals(View.GONE, resend.getVisibility());

        // Advances the looper clock by the full 60 s, which runs the countdown's delayed steps,
        // after which resend is offered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // Resending is asynchronous; a change in the last SMS shows that the new code went out.
        Pump.until(() -> !System.getProperty("stub.auth.lastSms").endsWith(" " + firstCode));
        String newCode = System.getProperty("stub.auth.lastSms").split(" ")[1];
        assertEquals(View.GONE, resend.getVisibility());
        assertFalse(screen.findViewById(R.id.verifyBtn).isEnabled());

        // the first code belonged to the first request: refused, and the screen stays
        ((EditText) screen.findViewById(R.id.verifyCode)).setText(firstCode.equals(newCode) ? "000000" : firstCode);
        // The line above types 000000 if the resend happened to produce the same code, so a
        // refused code is still tried.
        screen.findViewById(R.id.verifyBtn).performClick();
        // Any toast marks the refusal; the screen must not finish.
        Pump.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.verifyCode)).setText(newCode);
        screen.findViewById(R.id.verifyBtn).performClick();
        Pump.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void countryPickerSetsTheCallingCode() {
        // Started with no intent; only its country list is used.
        PhoneRegisterActivity screen = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        CountryListSpinner spinner = screen.findViewById(R.id.country_list);
        spinner.performClick();
        Pump.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int thailand = -1;
        // There is no break, so if TH appeared more than once the last index would win; thailand
        // stays -1 only when none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("TH".equals(((Country) list.getAdapter().getItem(i)).locale.getCountry())) {
                thailand = i;
            }
        }
        assertNotEquals(-1, thailand);
        shadowOf(list).performItemClick(thailand);
        // The chosen country is shown followed by two spaces and +66, and its Country object is
        // kept as the view's tag.
        assertTrue(spinner.getText().toString().endsWith("  +66"));
        assertEquals(66, ((Country) spinner.getTag()).callingCode);
    }
}
