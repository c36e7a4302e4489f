package com.ralvitec.mobileapp.news;

import android.content.Context;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.welriria.android.PlayPassPreferences;
import com.welriria.model.UserData;

import org.robolectric.RuntimeEnvironment;

import testsupport.Pump;

/** The device as an earlier run leaves it before the main screen: signed in (SDK session and Firebase account). */
public final class SignedIn {
    private SignedIn() {
    }

    /** Signs in a new account named after tag on device "dev" + tag; its master id. */
    public static String account(String tag) {
        String name = tag + System.nanoTime();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + name);
        PlayPassPreferences session = new PlayPassPreferences(app);
        session.setUserLogin("FACEBOOK");
        UserData user = new UserData();
        user.setProfile(new UserData.Profile());
        user.getProfile().setRalvitec_masterID("FB." + name);
        session.setUserProfile(user);
        final boolean[] done = new boolean[1];
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(name + "@mail.example", "secret1")
                .addOnCompleteListener(task -> done[0] = true);
        Pump.until(() -> done[0]);
        return user.getProfile().getRalvitec_masterID();
    }
}
