/*
 * Exercises SdkManager end to end under Robolectric. The covered jobs are guest and automatic
 * login, item-code incentives and their history, and the friend request, chat and typing flow, run
 * against the backend the Pump helper serves and the Firebase auth and database. Each test first
 * calls Pump.server, resets the device id and the signed-in user, and re-inits the singleton
 * SdkManager. Asynchronous results are caught in Answer objects that the test pumps until filled.
 * Firebase state can be read directly with Pump.read. The friend test switches the signed-in user
 * between two accounts, so the order of its steps decides which user each SDK call acts for.
 */
package com.welriria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.welriria.friend.FriendRepository;
import com.welriria.model.ChatMessage;
import com.welriria.model.UserInfo;
import com.welriria.network.Constants;
import com.welriria.network.WelriRia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import testsupport.Pump;

/** SdkManager's jobs against the HTTP stand-in and the Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    /**
     * Run-unique suffix, built from nanoTime in base 36, appended to emails, PlayIDs, master ids
     * and the device id so data left by other tests or runs never matches.
     */
    private String tag;
    private Application app;
    private SdkManager sdk;

    @Before
    public void setUp() {
        Pump.server();
        app = RuntimeEnvironment.getApplication();
        tag = Long.toString(System.nanoTime(), 36);
        // Gives each test its own ANDROID_ID, so a mobile id the server tied to an earlier device
        // is not reused.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + tag);
        // Signing out before init keeps a user signed in by an earlier test from being picked up
        // by the SDK.
        FirebaseAuth.getInstance().signOut();
        sdk = SdkManager.getInstance();
        sdk.init(app);
    }

    /** Answers of one callback: the values it was called with, or the failure text. */
    static final class Answer {
        Object[] values;
        String failure;

        /**
         * Done as soon as either field is set. An empty call to set still counts, since it stores
         * a zero-length array and not null.
         */
        boolean done() {
            return values != null || failure != null;
        }

        /**
         * Pumps until a callback arrives and returns this, so a call can be chained straight to
         * values.
         */
        Answer await() {
            Pump.until(this::done);
            return this;
        }

        /**
         * Later calls overwrite the stored values, so a listener that fires several times leaves
         * only its latest answer.
         */
        void set(Object... v) {
            values = v;
        }
    }


    /**
     * Signs out first so the completion and getCurrentUser reflect only this account. All test
     * users share the password secret1. Returns null if the sign-in did not succeed.
     */
    private static FirebaseUser signIn(String email) {
        final boolean[] done = new boolean[1];
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").addOnCompleteListener(task -> done[0] = true);
        Pump.until(() -> done[0]);
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** A PlayPass user as signing in and choosing a PlayID leaves it: an auth account and users/<uid>. */
    private static String newUser(String email, String playId, String name) {
        final boolean[] done = new boolean[1];
        // Creating the account also signs it in, so after newUser the new user stays signed in
        // until another signIn.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").addOnCompleteListener(task -> done[0] = true);
        Pump.until(() -> done[0]);
        // The uid comes from the current user, which the creation just set.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("users/" + uid + "/displayName", playId);
        user.put("users/" + uid + "/online", true);
        user.put("users/" + uid + "/profile/name", name);
        // One multi-path update writes displayName, which holds the PlayID, together with the
        // online flag and the profile name.
        FirebaseDatabase.getInstance().getReference().updateChildren(user);
        Pump.settle(50);
        return uid;
    }

    /**
     * Builds the minimal friend record the chat and typing calls take: the friend's uid and the
     * shared chat id, with a badge of 1.
     */
    private static UserInfo friend(String uid, String chatId) {
        UserInfo info = new UserInfo();
        info.setUid(uid);
        info.setChatId(chatId);
        info.setBadge("1");
        return info;
    }

    @Test
    public void guestLoginStoresTheMobileIdAndAutoLoginKeepsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Answer guest = new Answer();
        sdk.signInAnonymously(activity, Constants.sdkName, Constants.sdkVersion, new WelriRia.PairCallback() {
            @Override
            public void onPair(String mobileId, String message) {
                guest.set(mobileId, message);
            }

            @Override
            public void onFailure(String message) {
                guest.failure = message;
            }
        });
        guest.await();
        assertNull(guest.failure);
        // The mobile id handed to the guest login callback, kept to compare with what automatic
        // login returns.
        String inmd = (String) guest.values[0];
        assertEquals("GUEST", sdk.getLoginType());
        assertTrue(sdk.isLoggedIn(app));

        // A second login on the same device with nothing typed must return the guest's stored
        // mobile id rather than create a new one.
        final Answer auto = new Answer();
        sdk.loginWithPartnerCode(app, Constants.sdkName, Constants.sdkVersion, Constants.ralvitecPackageName, new WelriRia.PairCallback() {
            @Override
            public void onPair(String mobileId, String message) {
                auto.set(mobileId, message);
            }

            @Override
            public void onFailure(String message) {
                auto.failure = message;
            }
        });
        auto.await();
        assertEquals(inmd, auto.values[0]);
    }

    @Test
    public void autoLoginThatTheServerRefusesSignsOut() {
        newUser("gone" + tag + "@mail.example", "gone" + tag, "Gone");
        // The stored game mobile id 1 is what the automatic login sends for this freshly created
        // user; the test expects the server to refuse it.
        new PlayPassPreferences(app).setGameMobileId("1");
        final Answer auto = new Answer();
        sdk.loginWithPartnerCode(app, Constants.sdkName, Constants.sdkVersion, Constants.ralvitecPackageName, new WelriRia.PairCallback() {
            @Override
            public void onPair(String mobileId, String message) {
                auto.set(mobileId, message);
            }
        });
        // Waits on the sign-out rather than on the callback, because the callback is expected
        // never to fire.
        Pump.until(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        assertFalse(sdk.isLoggedIn(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        // A refused automatic login also opens the Google sign-out screen, which is read from the
        // application because the call was given the application.
        assertEquals(SignOutGoogleActivity.class.getName(), next.getComponent().getClassName());
        // Null values prove onPair was never called.
        assertNull(auto.values);
    }

    @Test
    public void itemCodeIsHandedOutOnceAndShownInTheHistory() {
        // Unique per run, so no earlier run has already drawn a code for this master id.
        String masterId = "PP.item" + tag;
        final Answer claim = new Answer();
        sdk.claimIncentive("9001", new WelriRia.CodeCallback() {
            @Override
            public void onCode(int code) {
                claim.set(code);
            }
        });
        // claimIncentive for incentive 9001 must answer 0 before any code can be redeemed.
        assertEquals(0, claim.await().values[0]);

        final Answer[] redeem = {new Answer(), new Answer()};
        // Each redeem is awaited before the next starts, so the second request always sees the
        // result of the first.
        for (final Answer answer : redeem) {
            sdk.redeemItemCode(app, masterId, "9001", new WelriRia.DetailCallback() {
                @Override
                public void onDetail(int code, String itemCode, String eventName, String gameName, String itemName) {
                    answer.set(code, itemCode, eventName);
                }
            });
            answer.await();
        }
        assertEquals(0, redeem[0].values[0]);
        String itemCode = (String) redeem[0].values[1];
        assertTrue(itemCode.startsWith("RO-DL-"));
        assertEquals("Daily Lucky Code", redeem[0].values[2]);
        // The second redeem answers 5 and repeats the first item code, so one master id gets one
        // code however often it asks.
        assertEquals(5, redeem[1].values[0]);
        assertEquals(itemCode, redeem[1].values[1]);

        final Answer history = new Answer();
        // The history for the same master id must list the code just handed out as the first row
        // of resultAll.
        sdk.getIncentiveHistory(app, "206", masterId, new WelriRia.ObjectCallback() {
            @Override
            public void onObject(int code, JsonObject list) {
                history.set(code, list);
            }
        });
        history.await();
        JsonObject row = ((JsonObject) history.values[1]).getAsJsonArray("resultAll").get(0).getAsJsonObject();
        assertEquals(itemCode, row.get("Itemcode").getAsString());

        final Answer closed = new Answer();
        sdk.claimIncentive("9002", new WelriRia.CodeCallback() {
            @Override
            public void onCode(int code) {
                closed.set(code);
            }
        });
        // Incentive 9002 answers 3 instead of 0, the case where the claim is refused.
        assertEquals(3, closed.await().values[0]);
    }

    @Test
    public void friendRequestAcceptChatAndTyping() {
        String alice = "alice" + tag + "@mail.example";
        String bob = "bob" + tag + "@mail.example";
        // Both accounts are created first; after this line Bob is the signed-in user.
        String aliceUid = newUser(alice, "alice" + tag, "Alice");
        String bobUid = newUser(bob, "bob" + tag, "Bob");

        // Alice opens add-friend, finds Bob by his PlayID and sends a request
        signIn(alice);
        final Answer invites = new Answer();
        sdk.loadInvitedFriends(new FriendRepository.AddFriendsCallback() {
            @Override
            public void onRequestsLoaded(ArrayList<UserInfo> requests, ArrayList<UserInfo> invited) {
                invites.set(requests, invited);
            }
        });
        // The invite lists are loaded and awaited before searching, in the order the add-friend
        // screen uses them.
        invites.await();
        final Answer found = new Answer();
        sdk.searchFriendByPlayId("bob" + tag, new WelriRia.SingleOrderCallback() {
            @Override
            public void onSingleOrder(UserInfo user) {
                found.set(user);
            }

            @Override
            public void onFailure(String message) {
                found.failure = message;
            }
        });
        assertEquals(bobUid, ((UserInfo) found.await().values[0]).getUid());
        final Answer sent = new Answer();
        // The call names no recipient, and the assertions below find the request on Bob's node, so
        // it goes to the user the preceding search found.
        sdk.sendFriendRequest("", "noti_icon", new WelriRia.CompleteCallback() {
            @Override
            public void onComplete() {
                sent.set();
            }
        });
        sent.await();
        // Each side gets its own status: invited under the sender and request under the receiver.
        assertEquals("invited", Pump.read("users/" + aliceUid + "/friends/" + bobUid + "/status"));
        assertEquals("request", Pump.read("users/" + bobUid + "/friends/" + aliceUid + "/status"));

        // Bob, on his friends tab, accepts; both sides share one chat
        signIn(bob);
        final Answer bobsFriends = new Answer();
        // Registered before the accept so the listener sees Alice join Bob's list. A copy of the
        // list is kept as delivered.
        sdk.listenFriendList(new WelriRia.OrderListCallback() {
            @Override
            public void onOrderList(ArrayList<UserInfo> users) {
                bobsFriends.set(new ArrayList<>(users));
            }
        });
        final Answer accepted = new Answer();
        sdk.acceptFriendRequest("noti_icon", aliceUid, new WelriRia.CompleteCallback() {
            @Override
            public void onComplete() {
                accepted.set();
            }
        });
        accepted.await();
        @SuppressWarnings("unchecked")
        ArrayList<UserInfo> bobsList = (ArrayList<UserInfo>) bobsFriends.await().values[0];
        assertEquals(aliceUid, bobsList.get(0).getUid());
        // Stops Bob's listener before the account switches that follow.
        sdk.stopListeningFriends();
        assertEquals("accept", Pump.read("users/" + aliceUid + "/friends/" + bobUid + "/status"));
        // Accepting gives both sides the same chatId under each other's friend entry.
        String chatId = (String) Pump.read("users/" + bobUid + "/friends/" + aliceUid + "/chatId");
        assertEquals(chatId, Pump.read("users/" + aliceUid + "/friends/" + bobUid + "/chatId"));

        // Bob writes and types; Alice's chat loads the message and sees him typing
        sdk.sendChatMessage("hello Alice", "noti_icon", friend(aliceUid, chatId));
        Pump.until(() -> Pump.read("message/" + chatId) != null);
        signIn(alice);
        final Answer typing = new Answer();
        // Only a true flag is recorded, so an initial not-typing report cannot complete the
        // Answer.
        sdk.listenTypingStatus(friend(bobUid, chatId), new WelriRia.FlagCallback() {
            @Override
            public void onFlag(boolean flag) {
                if (flag) {
                    typing.set(flag);
                }
            }
        });
        final Answer chat = new Answer();
        sdk.loadChatMessages(friend(bobUid, chatId), new WelriRia.ItemListCallback() {
            @Override
            public void onItemList(ArrayList<ChatMessage> messages) {
                chat.set(messages);
            }
        });
        @SuppressWarnings("unchecked")
        ArrayList<ChatMessage> messages = (ArrayList<ChatMessage>) chat.await().values[0];
        assertEquals(1, messages.size());
        assertEquals("hello Alice", messages.get(0).getMessage());
        assertEquals(bobUid, messages.get(0).getSenderId());
        String messageId = messages.get(0).getMessageId();
        // Loading the chat as the receiver is expected to mark Bob's message Read, so the test
        // waits for that status.
        Pump.until(() -> "Read".equals(Pump.read("message/" + chatId + "/" + messageId + "/status")));

        signIn(bob);
        // Bob sets typing on the same chat id. Alice's listener, registered earlier, must then
        // deliver true.
        sdk.setTypingStatus(friend(aliceUid, chatId), true);
        typing.await();

        // Alice's friend list, as the friends tab builds it
        signIn(alice);
        final Answer synced = new Answer();
        sdk.addAccountListener(new FriendRepository.CompletionCallback() {
            @Override
            public void onComplete() {
                synced.set();
            }
        });
        // The account listener's completion is awaited before loadFriends, the order the friends
        // tab uses.
        synced.await();
        final Answer friends = new Answer();
        sdk.loadFriends(new FriendRepository.FriendListCallback() {
            @Override
            public void onFriendsLoaded(ArrayList<UserInfo> list) {
                friends.set(list);
            }
        });
        @SuppressWarnings("unchecked")
        ArrayList<UserInfo> list = (ArrayList<UserInfo>) friends.await().values[0];
        assertEquals(1, list.size());
        // The friend's display name is the PlayID that newUser wrote as displayName.
        assertEquals("bob" + tag, list.get(0).getDisplayName());
        assertEquals(chatId, list.get(0).getChatId());
    }
}
