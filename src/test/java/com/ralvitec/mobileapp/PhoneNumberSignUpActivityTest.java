/*
 * Walks the phone sign-up path: both the skip button and the send-code button on
 * PhoneNumberSignUpActivity start VerifySignUpActivity, and the verify screen, built from the
 * intent the send-code button produced, starts MainTabActivity when its create-Play-ID button is
 * pressed.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberSignUpActivityTest {
    @Test
    public void bothButtonsLeadToVerifyWhichOpensTheMainScreen() {
        PhoneNumberSignUpActivity signUp = Robolectric.buildActivity(PhoneNumberSignUpActivity.class).setup().get();
        signUp.findViewById(R.id.skipBtn).performClick();
        // The first intent is taken off the queue here, so the next read returns the send-code
        // button's intent.
        assertEquals(VerifySignUpActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        signUp.findViewById(R.id.sendConfirmCodeBtn).performClick();
        Intent verify = shadowOf(signUp).getNextStartedActivity();
        assertEquals(VerifySignUpActivity.class.getName(), verify.getComponent().getClassName());

        // The verify screen gets the exact intent the button sent, extras included.
        VerifySignUpActivity verifyScreen = Robolectric.buildActivity(VerifySignUpActivity.class, verify).setup().get();
        verifyScreen.findViewById(R.id.createPlayIDBtn).performClick();
        assertEquals(MainTabActivity.class.getName(), shadowOf(verifyScreen).getNextStartedActivity().getComponent().getClassName());
    }
}
