/*
 * Checks the friend profile screen. After seeding Alice and Bob as friends and signing Alice in,
 * it starts FriendProfileActivity with Bob passed as Gson JSON under "friendUser". It waits until
 * the Play ID field shows Bob's, then checks name, status and email. Finally it presses block and
 * checks the success toast and both sides of the block in the store.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welriria.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class FriendProfileActivityTest {
    @Before
    public void setUp() {
        Pump.server();
        // Only the SDK starts here; the accounts are made inside the test itself.
        SeededAccounts.startSdk(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTheFriendsDetailsAndBlocksHim() {
        Application app = RuntimeEnvironment.getApplication();
        String alice = SeededAccounts.create(SeededAccounts.email("alice"), SeededAccounts.u("alice"), "Alice");
        String bob = SeededAccounts.create(SeededAccounts.email("bob"), SeededAccounts.u("bob"), "Bob");
        SeededAccounts.befriend(alice, bob, "chat1");
        SeededAccounts.signIn(app, SeededAccounts.email("alice"), alice);

        // Only uid, display name and profile name are set; the email asserted below is not in this
        // object, so the screen must fill it from the seeded account.
        UserInfo friend = new UserInfo();
        friend.setUid(bob);
        friend.setDisplayName(SeededAccounts.u("bob"));
        friend.setProfile(new UserInfo.Profile());
        friend.getProfile().setName("Bob");
        // The friend travels as JSON under the extra name the friends tab also uses when it opens
        // a chat.
        Intent intent = new Intent(app, FriendProfileActivity.class).putExtra("friendUser", new Gson().toJson(friend));
        FriendProfileActivity activity = Robolectric.buildActivity(FriendProfileActivity.class, intent).setup().get();

        TextView playId = activity.findViewById(R.id.friendPlayID);
        // The other fields are read only after this wait succeeds, so they are checked once the
        // screen has loaded its data.
        Pump.until(() -> playId.getText().toString().equals(SeededAccounts.u("bob")));
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.friendName)).getText().toString());
        assertEquals("Bob is playing", ((TextView) activity.findViewById(R.id.friendStatus)).getText().toString());
        assertEquals(SeededAccounts.email("bob"), ((TextView) activity.findViewById(R.id.friendEmail)).getText().toString());

        activity.findViewById(R.id.blockBtn).performClick();
        // The toast is waited for before reading the store, so both block values below are already
        // written.
        Pump.until(() -> "Block friend success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("block", Pump.read("users/" + alice + "/friends/" + bob + "/block"));
        // Same pair as blocking from the friends tab: "block" on the blocker's entry, "blocked" on
        // the friend's.
        assertEquals("blocked", Pump.read("users/" + bob + "/friends/" + alice + "/block"));
    }
}
