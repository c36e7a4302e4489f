// Part of the Facebook SDK stand-in: the SDK's state for the running app process (context, current
// token and profile, trackers). A process is told apart by its Application object, so each
// Robolectric test, which gets a new Application, starts signed out as a newly started app would.
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final class SdkState {
    private static SdkState current;

    private final Application application;
    Context applicationContext;
    AccessToken accessToken;
    Profile profile;
    final List<AccessTokenTracker> tokenTrackers = new ArrayList<>();
    final List<ProfileTracker> profileTrackers = new ArrayList<>();

    private SdkState(Application application) {
        this.application = application;
    }

    static synchronized SdkState get() {
        Application application = ActivityThread.currentApplication();
        if (current == null || current.application != application) current = new SdkState(application);
        return current;
    }
}
