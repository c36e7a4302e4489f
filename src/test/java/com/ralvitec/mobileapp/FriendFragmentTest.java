/*
 * Robolectric tests of the friends tab, run after Pump.server() is called. setUp seeds two
 * accounts, makes them friends sharing the chat id chat1, writes an unread badge of 2 on Alice's
 * side and signs Alice in, so each test starts on Alice's list with Bob in it. Each test opens the
 * tab with SeededAccounts.openFriendsTab, waits on Pump.until for the rows to appear, then acts on
 * Bob's row. It checks the started screens or the values Pump.read finds in the store afterwards.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welriria.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class FriendFragmentTest {
    /**
     * The application context, needed for shadowOf(app) to read which activities the tab started.
     */
    private Application app;
    /**
     * Uids returned by SeededAccounts.create, used both to sign in and to build store paths such
     * as users/<uid>/friends/<uid>.
     */
    private String alice;
    private String bob;

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        // The SDK is started before any account is created or signed in, the order each setUp in
        // these tests keeps.
        SeededAccounts.startSdk(app);
        alice = SeededAccounts.create(SeededAccounts.email("alice"), SeededAccounts.u("alice"), "Alice");
        bob = SeededAccounts.create(SeededAccounts.email("bob"), SeededAccounts.u("bob"), "Bob");
        // An earlier use: Alice and Bob became friends and Bob sent Alice two messages she has not read.
        SeededAccounts.befriend(alice, bob, "chat1");
        SeededAccounts.write("users/" + alice + "/friends/" + bob + "/friendBadge", "2");
        // Signing in comes last, after the friendship and badge are written, so the tab finds them
        // when it first loads.
        SeededAccounts.signIn(app, SeededAccounts.email("alice"), alice);
    }

    @Test
    public void listsTheFriendWithHisUnreadCountAndOpensTheChat() {
        View tab = SeededAccounts.openFriendsTab();
        RecyclerView list = tab.findViewById(R.id.friend_recycler_view);
        // Two children are expected: Bob's row is read at index 1, so index 0 holds something
        // other than a friend entry.
        Pump.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        View row = list.getChildAt(1);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
        // The badge text is the string "2" written in setUp, shown as is.
        assertEquals("2", ((TextView) row.findViewById(R.id.notiCount)).getText().toString());
        // The same badge reaches the static MainTabActivity.notiCount as the number 2, so the tab
        // totals unread counts into shared state.
        assertEquals(2, MainTabActivity.notiCount);

        // Alice has a PlayID, so adding a friend opens the add-friend screen.
        tab.findViewById(R.id.addfriend_fab_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so the row click below reads its
        // own intent and not this one.
        assertEquals(AddFriendNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        row.performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the friend as Gson JSON under "friendUser", the same extra
        // FriendProfileActivityTest builds by hand.
        UserInfo friend = new Gson().fromJson(chat.getStringExtra("friendUser"), UserInfo.class);
        assertEquals(bob, friend.getUid());
        assertEquals("chat1", friend.getChatId());
    }

    @Test
    public void aFriendEntryWithoutStatusIsSyncedAsPending() {
        // This entry has only a uid and no status or block field, unlike the one befriend creates.
        SeededAccounts.write("users/" + alice + "/friends/carol/uid", "carol");
        View tab = SeededAccounts.openFriendsTab();
        RecyclerView list = tab.findViewById(R.id.friend_recycler_view);
        // The count still settles at two, so the status-less entry adds no visible row next to
        // Bob.
        Pump.until(() -> list.getChildCount() == 2);
        // The tab copies such an entry into addFriends/<alice>/carol, which is what pending means
        // here.
        assertEquals("carol", Pump.read("addFriends/" + alice + "/carol/uid"));
    }

    @Test
    public void blockingFromTheOptionsTakesTheFriendOffTheList() {
        View tab = SeededAccounts.openFriendsTab();
        RecyclerView list = tab.findViewById(R.id.friend_recycler_view);
        Pump.until(() -> list.getChildCount() == 2);
        // A long click, not a plain click, opens the options dialog; a plain click opens the chat.
        list.getChildAt(1).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Block is the second item of the options list, at index 1.
        assertEquals("Block", options.getListView().getAdapter().getItem(1).toString());
        options.getListView().performItemClick(null, 1, 1);

        // The blocker's side gets "block" and, checked next, the blocked friend's side gets
        // "blocked".
        Pump.until(() -> "block".equals(Pump.read("users/" + alice + "/friends/" + bob + "/block")));
        assertEquals("blocked", Pump.read("users/" + bob + "/friends/" + alice + "/block"));
        // With Bob, the only friend, gone from the list, the empty-list layout becomes visible.
        Pump.until(() -> tab.findViewById(R.id.noFriendLayout).getVisibility() == View.VISIBLE);
    }
}
