package com.ralvitec.mobileapp;

import android.content.Context;

import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.ralvitec.mobileapp.Utils.ImageLoaderConfig;
import com.welriria.android.PlayPassPreferences;
import com.welriria.android.SdkManager;
import com.welriria.model.UserData;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

import testsupport.Pump;

/**
 * Accounts of the friends and profile tests, left in the stand-ins the way an earlier sign-up and
 * sign-in of the app would leave them: a Firebase account, its users/{uid} record, and the profile
 * the SDK keeps in PlayPassPreferences.
 */
public final class SeededAccounts {
    private SeededAccounts() {
    }

    /** Told apart per test: the HTTP stand-in's accounts live as long as the test JVM. */
    private static String tag = "";

    /** The name made unique to this test, for an email ("alice" gives alice...@mail.example) or a PlayID. */
    public static String u(String name) {
        return name + tag;
    }

    public static String email(String name) {
        return u(name) + "@mail.example";
    }

    /**
     * Starts the SDK and the image loader as the app's start does, in the state of a new process: the SDK's singleton
     * lives as long as the test JVM, so the last test's friend list and listeners are dropped first.
     */
    public static void startSdk(Context context) {
        try {
            Field instance = SdkManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            tag = Long.toString(System.nanoTime(), 36);
            SdkManager.getInstance().init(context);
            new ImageLoaderConfig(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Creates the account and its users/{uid} record (PlayID = displayName); returns the uid. */
    public static String create(String email, String playId, String name) {
        Task<?> task = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret12");
        Pump.until(task::isComplete);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", name);
        profile.put("statusMessage", name + " is playing");
        profile.put("playIDEmail", email);
        profile.put("phone", "+66800000" + playId.length());
        profile.put("ralvitec_masterID", "PLAYID." + playId);
        Map<String, Object> user = new HashMap<>();
        user.put("displayName", playId);
        user.put("photoURL", "");
        user.put("online", true);
        user.put("lastActiveDate", 1500000000L);
        user.put("profile", profile);
        write("users/" + uid, user);
        return uid;
    }

    /** Signs the account in and stores its profile for the SDK, as the SDK's sign-in does. */
    public static void signIn(Context context, String email, String uid) {
        FirebaseAuth.getInstance().signOut();
        Task<?> task = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret12");
        Pump.until(task::isComplete);
        UserData data = new Gson().fromJson(new Gson().toJson(Pump.read("users/" + uid)), UserData.class);
        PlayPassPreferences prefs = new PlayPassPreferences(context);
        prefs.setUserProfile(data);
        prefs.setUserLogin("EMAIL");
        prefs.setUserEmail(email);
    }

    public static void write(String path, Object value) {
        Task<Void> task = db().child(path).setValue(value);
        Pump.until(task::isComplete);
    }


    /** The friends tab of a newly opened main screen. */
    public static View openFriendsTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FriendFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("the main screen has no friends tab");
    }

    /** A friendship both sides accepted, as acceptFriendRequest leaves it. */
    public static void befriend(String uid, String friendUid, String chatId) {
        Map<String, Object> updates = new HashMap<>();
        for (String[] pair : new String[][]{{uid, friendUid}, {friendUid, uid}}) {
            String base = "users/" + pair[0] + "/friends/" + pair[1] + "/";
            updates.put(base + "status", "accept");
            updates.put(base + "uid", pair[1]);
            updates.put(base + "block", "unblock");
            updates.put(base + "chatId", chatId);
            updates.put(base + "badge", "0");
            updates.put(base + "friendBadge", "0");
        }
        Task<Void> task = db().updateChildren(updates);
        Pump.until(task::isComplete);
    }
}
