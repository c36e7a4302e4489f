/*
 * Robolectric tests of the newer add-friend screen, with a fresh server for each test. One test
 * checks that an unknown PlayID shows only the not-found message and that the scan button opens
 * the QR screen. The other follows a request from Alice to Bob and its acceptance, checking the
 * status each side stores and that both sides share one chat id.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitec.mobileapp.RalvitecNewsActivity.QRCodeDefaultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class AddFriendNewActivityTest {
    private Application app;

    /**
     * Runs before each test, so accounts created in one test don't reach the next.
     */
    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        SeededAccounts.startSdk(app);
    }

    /**
     * Types the id and clicks search but doesn't wait; callers wait with Pump.until for the view
     * that the answer changes.
     */
    private AddFriendNewActivity search(String playId) {
        AddFriendNewActivity activity = Robolectric.buildActivity(AddFriendNewActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editextID)).setText(playId);
        activity.findViewById(R.id.searchBtn).performClick();
        return activity;
    }

    @Test
    public void searchingAnUnknownPlayIdShowsNothingFound() {
        String uid = SeededAccounts.create(SeededAccounts.email("alice"), SeededAccounts.u("alice"), "Alice");
        SeededAccounts.signIn(app, SeededAccounts.email("alice"), uid);

        AddFriendNewActivity activity = search("nobody");
        TextView error = activity.findViewById(R.id.resultSearchError);
        Pump.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("PlayID Not Found.", error.getText().toString());
        // Checked after the error has shown, so the not-found path has finished.
        assertTrue(activity.findViewById(R.id.result_search_area).getVisibility() != View.VISIBLE);

        activity.findViewById(R.id.btnScanQR).performClick();
        // getNextStartedActivity returns the intent the click fired, without the screen actually
        // starting.
        assertEquals(QRCodeDefaultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRequestSentByOneAccountIsAcceptedByTheOther() {
        String alice = SeededAccounts.create(SeededAccounts.email("alice"), SeededAccounts.u("alice"), "Alice");
        String bob = SeededAccounts.create(SeededAccounts.email("bob"), SeededAccounts.u("bob"), "Bob");

        // Alice finds Bob's PlayID and adds him.
        SeededAccounts.signIn(app, SeededAccounts.email("alice"), alice);
        AddFriendNewActivity aliceScreen = search(SeededAccounts.u("bob"));
        View result = aliceScreen.findViewById(R.id.result_search_area);
        Pump.until(() -> result.getVisibility() == View.VISIBLE);
        // The result row shows the display name given at create, not the PlayID.
        assertEquals("Bob", ((TextView) aliceScreen.findViewById(R.id.friend_name)).getText().toString());
        Button add = aliceScreen.findViewById(R.id.actionBtn);
        assertEquals(app.getString(R.string.message_friend_add), add.getText().toString());
        add.performClick();
        // The sender's action writes both sides: request on Bob's entry for Alice, and invited on
        // Alice's entry for Bob.
        Pump.until(() -> "request".equals(Pump.read("users/" + bob + "/friends/" + alice + "/status")));
        assertEquals("invited", Pump.read("users/" + alice + "/friends/" + bob + "/status"));

        // Bob opens his friends tab (which sorts his pending entries), then the add-friend screen.
        SeededAccounts.signIn(app, SeededAccounts.email("bob"), bob);
        // The test waits for the addFriends entry that the friends tab writes before opening the
        // screen that lists it.
        SeededAccounts.openFriendsTab();
        Pump.until(() -> Pump.read("addFriends/" + bob + "/" + alice) != null);
        AddFriendNewActivity bobScreen = Robolectric.buildActivity(AddFriendNewActivity.class).setup().get();
        RecyclerView list = bobScreen.findViewById(R.id.invite_friend_recycler_view);
        // The adapter is set only after the data loads; the two children are the header row and
        // Alice's row.
        Pump.until(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(app.getString(R.string.message_friend_request),
                ((TextView) list.getChildAt(0).findViewById(R.id.headerText)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
        // Accepting from Bob's list sets both statuses to accept and gives both entries the same
        // chat id.
        row.findViewById(R.id.actionBtn).performClick();

        Pump.until(() -> "accept".equals(Pump.read("users/" + alice + "/friends/" + bob + "/status")));
        assertEquals("accept", Pump.read("users/" + bob + "/friends/" + alice + "/status"));
        assertEquals(Pump.read("users/" + alice + "/friends/" + bob + "/chatId"),
                Pump.read("users/" + bob + "/friends/" + alice + "/chatId"));
    }
}
