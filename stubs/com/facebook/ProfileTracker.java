// Stand-in for the Facebook SDK's ProfileTracker: told when the current profile changes.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> TRACKING = new ArrayList<>();

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (TRACKING) {
            if (!TRACKING.contains(this)) TRACKING.add(this);
        }
    }

    public void stopTracking() {
        synchronized (TRACKING) {
            TRACKING.remove(this);
        }
    }

    public boolean isTracking() {
        synchronized (TRACKING) {
            return TRACKING.contains(this);
        }
    }

    static void notifyChanged(Profile oldProfile, Profile newProfile) {
        List<ProfileTracker> trackers;
        synchronized (TRACKING) {
            trackers = new ArrayList<>(TRACKING);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }
}
