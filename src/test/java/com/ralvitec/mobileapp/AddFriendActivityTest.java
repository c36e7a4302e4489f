/*
 * Robolectric test of the add-friend screen. It first checks the three tab titles in order. On the
 * search-by-id page it then looks up an unknown PlayID, which shows the not-found message, and
 * then Bob's PlayID, whose action button sends a friend request. Alice is signed in, so the
 * request is stored in Bob's friend list under Alice's uid.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {
    @Test
    public void theSearchTabFindsAPlayIdAndSendsARequest() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh server comes before the SDK start and before the seeded accounts that use it.
        Pump.server();
        SeededAccounts.startSdk(app);
        String bob = SeededAccounts.create(SeededAccounts.email("bob"), SeededAccounts.u("bob"), "Bob");
        String alice = SeededAccounts.create(SeededAccounts.email("alice"), SeededAccounts.u("alice"), "Alice");
        SeededAccounts.signIn(app, SeededAccounts.email("alice"), alice);

        AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(app.getString(R.string.invited_friend), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.qr_code), tabs.getTabAt(1).getText().toString());
        assertEquals(app.getString(R.string.search_by_id), tabs.getTabAt(2).getText().toString());

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        // Lets the pager attach the third page before its views are looked up.
        Pump.settle(50);
        View search = activity.findViewById(R.id.search_by_id_page);
        ((EditText) search.findViewById(R.id.editextID)).setText("nobody");
        search.findViewById(R.id.searchBtn).performClick();
        TextView error = search.findViewById(R.id.resultSearchError);
        // The search answer arrives asynchronously, so the test waits for the view instead of
        // asserting right after the click.
        Pump.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("PlayID Not Found.", error.getText().toString());

        ((EditText) search.findViewById(R.id.editextID)).setText(SeededAccounts.u("bob"));
        search.findViewById(R.id.searchBtn).performClick();
        View result = search.findViewById(R.id.result_search_area);
        Pump.until(() -> result.getVisibility() == View.VISIBLE);
        search.findViewById(R.id.actionBtn).performClick();
        // The status is read on the recipient's side: Bob's entry for Alice.
        Pump.until(() -> "request".equals(Pump.read("users/" + bob + "/friends/" + alice + "/status")));
    }
}
