// Stand-in for the Facebook SDK's ProfileTracker: told when the current profile changes.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    /**
     * Unlike the SDK's tracker, this one does not check that FacebookSdk was initialized; the
     * SDK's version throws if it was not.
     */
    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (SdkState.class) {
            List<ProfileTracker> trackers = SdkState.get().profileTrackers;
            if (!trackers.contains(this)) trackers.add(this);
        }
    }

    public void stopTracking() {
        synchronized (SdkState.class) {
            SdkState.get().profileTrackers.remove(this);
        }
    }

    static void notifyChanged(Profile oldProfile, Profile newProfile) {
        List<ProfileTracker> trackers;
        synchronized (SdkState.class) {
            trackers = new ArrayList<>(SdkState.get().profileTrackers);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }
}
