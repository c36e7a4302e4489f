/*
 * Checks that the country screen, opened with 2233 under the "reguest_code" extra, shows and
 * stores the country named by the stub.ip.country property before any click, and that Next keeps
 * that choice, stores the language and starts the onboarding screen for a result. setUp sets the
 * property before the screen is built; tearDown clears it.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvitec.mobileapp.Utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryNextActivityTest {

    @Before
    public void setUp() {
        // Brings up the test HTTP server before any screen is built, so the screen's requests have
        // something to answer them.
        Pump.server();
        // The IP lookup stand-in places this machine in the country this property names.
        System.setProperty("stub.ip.country", "Malaysia");
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so the country has to be cleared or later
        // tests would see it too.
        System.clearProperty("stub.ip.country");
    }

    @Test
    public void countryGuessedFromTheIpLookupIsShownAndNextKeepsIt() {
        SelectCountryNextActivity screen = Robolectric.buildActivity(SelectCountryNextActivity.class,
                new Intent().putExtra("reguest_code", 2233)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // The list gets its adapter only once loading ends; checking the label before that would
        // read the screen's initial text.
        Pump.until(() -> list.getAdapter() != null);

        assertEquals("Malaysia - English", ((TextView) screen.findViewById(R.id.txtCountrySelected)).getText().toString());
        PreferenceStore prefs = new PreferenceStore(screen);
        // The guessed country is already stored before Next is pressed.
        assertEquals("15", prefs.getString("CountrySelected"));
        assertEquals("en", Locale.getDefault().getLanguage());

        screen.findViewById(R.id.btnNext).performClick();
        // Pressing Next leaves the stored country as it was and adds the language, which matches
        // the default locale's "en" checked above.
        assertEquals("15", prefs.getString("CountrySelected"));
        assertEquals("en", prefs.getString("Language"));
        // The screen starts onboarding for a result, so the record comes from the for-result
        // queue, and reading it takes it off that queue.
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(IntroRalvitecNextActivity.class.getName(), next.getComponent().getClassName());
    }
}
