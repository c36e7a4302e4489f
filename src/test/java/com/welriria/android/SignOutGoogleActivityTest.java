/*
 * Opens the Google sign-out screen with a counting pay handler installed and pumps until the
 * screen finishes. It checks that the handler ran exactly once and was cleared afterwards.
 */
package com.welriria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.welriria.network.WelriRia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Pump;

/** The Google sign-out helper screen tells the waiting sign-out once, then closes. */
@RunWith(RobolectricTestRunner.class)
public class SignOutGoogleActivityTest {

    @Test
    public void signsOutThenTellsThePayHandlerOnce() {
        // A one-element array lets the anonymous callback increment a count the test can read.
        final int[] refreshed = new int[1];
        WelriRia.getInstance().setPayHandler(new WelriRia.RefreshCallback() {
            @Override
            public void onRefresh() {
                refreshed[0]++;
            }
        });
        SignOutGoogleActivity screen = Robolectric.buildActivity(SignOutGoogleActivity.class).setup().get();
        Pump.until(screen::isFinishing);
        assertEquals(1, refreshed[0]);
        // The handler is removed after its single call, so a later refresh cannot reach it.
        assertNull(WelriRia.getInstance().getPayHandler());
    }
}
