/*
 * Robolectric tests of the chat screen between two seeded friends who share chat1. openChatWith
 * builds the friend object the screen expects from the stored profile. Each test signs in one
 * side, opens its chat and waits on the views or on the stored data. One test sends a message and
 * checks both bubbles, the unread badge and the read marks; the other checks the typing line in
 * both directions.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welriria.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private Application app;
    private String alice;
    private String bob;

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        SeededAccounts.startSdk(app);
        alice = SeededAccounts.create(SeededAccounts.email("alice"), SeededAccounts.u("alice"), "Alice");
        bob = SeededAccounts.create(SeededAccounts.email("bob"), SeededAccounts.u("bob"), "Bob");
        // Both accounts exist before any test signs in, and chat1 is the id that openChatWith
        // assumes.
        SeededAccounts.befriend(alice, bob, "chat1");
    }

    /** The friend as the friends list hands it to the chat: profile plus this side's friend entry. */
    private ChatActivity openChatWith(String friendUid, String myUid) {
        Gson gson = new Gson();
        // Round-tripping the stored map through Gson turns it into a UserInfo. The uid, chatId and
        // badge belong to the friend entry, not the profile, so they are set by hand.
        UserInfo friend = gson.fromJson(gson.toJson(Pump.read("users/" + friendUid)), UserInfo.class);
        friend.setUid(friendUid);
        friend.setChatId("chat1");
        friend.setBadge("0");
        // The screen reads the friend as JSON from the friendUser extra.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("friendUser", gson.toJson(friend));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static String lastMessage(RecyclerView list) {
        // Assumes the last child row is a message row with a messgae_textView.
        return ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.messgae_textView)).getText().toString();
    }

    @Test
    public void aMessageSentByOneFriendShowsInTheOthersChat() {
        SeededAccounts.signIn(app, SeededAccounts.email("bob"), bob);
        ChatActivity bobChat = openChatWith(alice, bob);
        RecyclerView bobList = bobChat.findViewById(R.id.recycler_message_area);
        Pump.until(() -> bobList.getAdapter() != null);
        ((EditText) bobChat.findViewById(R.id.text_area_edittext)).setText("hello alice");
        bobChat.findViewById(R.id.send_msg_btn).performClick();
        // Waits on the text because the list fills only after the send completes.
        Pump.until(() -> bobList.getChildCount() > 0 && lastMessage(bobList).equals("hello alice"));
        // Bob's own message is a bubble of his side, and Alice's unread count for Bob went up.
        assertTrue(bobList.getChildAt(bobList.getChildCount() - 1).findViewById(R.id.readStatus) != null);
        // The badge is stored as a string and reads "1" after a single message.
        assertEquals("1", Pump.read("users/" + alice + "/friends/" + bob + "/friendBadge"));
        bobChat.finish();

        SeededAccounts.signIn(app, SeededAccounts.email("alice"), alice);
        ChatActivity aliceChat = openChatWith(bob, alice);
        RecyclerView aliceList = aliceChat.findViewById(R.id.recycler_message_area);
        Pump.until(() -> aliceList.getChildCount() > 0 && lastMessage(aliceList).equals("hello alice"));
        // The received message uses the other bubble layout, the one with arrow_bubble.
        assertTrue(aliceList.getChildAt(aliceList.getChildCount() - 1).findViewById(R.id.arrow_bubble) != null);
        // Reading it marks it read for the sender.
        Pump.until(() -> {
            Object messages = Pump.read("message/chat1");
            // The one sent message exists by now, so allMatch can't pass on an empty map; every
            // stored message must show Read.
            return messages instanceof Map && ((Map<?, ?>) messages).values().stream()
                    .allMatch(m -> "Read".equals(((Map<?, ?>) m).get("status")));
        });
    }

    @Test
    public void theFriendsTypingShows() {
        SeededAccounts.signIn(app, SeededAccounts.email("alice"), alice);
        ChatActivity aliceChat = openChatWith(bob, alice);
        TextView typing = aliceChat.findViewById(R.id.friendTyping);
        // The typing checks start only once the message area is visible.
        Pump.until(() -> aliceChat.findViewById(R.id.recycler_message_area).getVisibility() == android.view.View.VISIBLE);

        SeededAccounts.write("typing/chat1/" + bob, true);
        // The name comes from the stored profile, so Bob's flag shows as Bob typing ...
        Pump.until(() -> typing.getText().toString().equals("Bob typing ..."));
        SeededAccounts.write("typing/chat1/" + bob, false);
        // Setting the flag to false clears the line rather than leaving the old text.
        Pump.until(() -> typing.getText().toString().isEmpty());

        // Her own typing is written for Bob's screen to show.
        ((EditText) aliceChat.findViewById(R.id.text_area_edittext)).setText("h");
        // A single typed character is enough for the screen to write Alice's flag as true.
        Pump.until(() -> Boolean.TRUE.equals(Pump.read("typing/chat1/" + alice)));
    }
}
