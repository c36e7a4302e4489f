/*
 * Checks that the skip button on IntroRalvitecNextActivity ends onboarding the same way start
 * does: afterwards the preferences no longer ask for a country selection, the result code is
 * RESULT_OK and the activity is finishing.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralvitec.mobileapp.Utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroRalvitecNextActivityTest {

    @Test
    public void skipEndsOnboardingLikeStart() {
        IntroRalvitecNextActivity intro = Robolectric.buildActivity(IntroRalvitecNextActivity.class).setup().get();
        intro.findViewById(R.id.skipBtn).performClick();
        // A new PreferenceStore is made from the activity, so the check reads stored preferences
        // rather than any field of the activity.
        assertFalse(new PreferenceStore(intro).needsCountrySelection());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertTrue(intro.isFinishing());
    }
}
