/*
 * Checks, for each country code, which support rows show and where each row leads. open sets
 * MainTabActivity.countryCode, builds the screen, requires each of the seven rows to be VISIBLE if
 * listed and GONE otherwise, then taps one row and returns the intent it started. Web rows carry
 * their page in a url extra, while the call rows give a tel: data URI. resetCountry restores the
 * static code to 2 after each test.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    /**
     * Every row the screen can show; any row not passed as visible must be GONE.
     */
    private static final int[] ROWS = {R.id.btnCallCenter, R.id.btnLiveChat, R.id.btnHelpCenter,
            R.id.btnProblemReport, R.id.btnIBox, R.id.btnFAQ, R.id.btnCallCenterVI};

    @After
    public void resetCountry() {
        MainTabActivity.countryCode = "2";
    }

    /** Opens support for a country, checks which rows show, taps one and returns what it started. */
    private Intent open(String country, int tapped, Integer... visible) {
        MainTabActivity.countryCode = country;
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        List<Integer> shown = Arrays.asList(visible);
        for (int row : ROWS) {
            // The message names the country and row id, so a failing visibility check points at
            // the exact row.
            assertEquals(country + " row " + row, shown.contains(row) ? View.VISIBLE : View.GONE,
                    support.findViewById(row).getVisibility());
        }
        support.findViewById(tapped).performClick();
        return shadowOf(support).getNextStartedActivity();
    }

    @Test
    public void eachCountryShowsItsRowsAndEachRowOpensItsPage() {
        // Country 2 shows four rows; its live chat intent is kept for opening the web view at the
        // end.
        Intent chat = open("2", R.id.btnLiveChat, R.id.btnCallCenter, R.id.btnLiveChat, R.id.btnHelpCenter, R.id.btnProblemReport);
        assertEquals("http://chat.gamepublisher-th.example/support/dp/dp.html", chat.getStringExtra("url"));
        assertEquals("http://chat.gamepublisher-th.example/support/dp/dpsea.html",
                open("3", R.id.btnLiveChat, R.id.btnLiveChat, R.id.btnIBox).getStringExtra("url"));
        assertEquals("http://hotro.gamepublisher-vn.example/",
                open("5", R.id.btnProblemReport, R.id.btnProblemReport, R.id.btnCallCenterVI).getStringExtra("url"));
        // Country 5 has its own call row, which dials a number rather than opening a page.
        assertEquals("tel:08.55550100", open("5", R.id.btnCallCenterVI, R.id.btnProblemReport, R.id.btnCallCenterVI).getDataString());
        assertEquals("http://www.gameportal.example/id/page/faq", open("9", R.id.btnFAQ, R.id.btnFAQ).getStringExtra("url"));
        assertEquals("http://www.gameportal.example/ph/page/iBox", open("13", R.id.btnIBox, R.id.btnIBox).getStringExtra("url"));
        assertEquals("http://www.gameportal.example/my/page/iBox",
                open("15", R.id.btnIBox, R.id.btnLiveChat, R.id.btnIBox).getStringExtra("url"));
        // a country the app does not know gets the Thai rows
        assertEquals("tel:02-555-0100", open("99", R.id.btnCallCenter, R.id.btnCallCenter, R.id.btnLiveChat,
                R.id.btnHelpCenter, R.id.btnProblemReport).getDataString());

        // the page opens in the support web view under the row's title
        SupportWebView page = Robolectric.buildActivity(SupportWebView.class, chat).setup().get();
        // The title comes from the tapped row, and the web view loads the url extra exactly as
        // given.
        assertEquals("Live Chat", ((TextView) page.findViewById(R.id.titleActivityTextView)).getText().toString());
        assertEquals(chat.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webViewSupport)).getLastLoadedUrl());
    }
}
