// Stand-in for the Facebook SDK's AccessTokenTracker: told when the current token changes.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    /**
     * Unlike the SDK's tracker, this one does not check that FacebookSdk was initialized; the
     * SDK's version throws if it was not.
     */
    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (SdkState.class) {
            List<AccessTokenTracker> trackers = SdkState.get().tokenTrackers;
            if (!trackers.contains(this)) trackers.add(this);
        }
    }

    public void stopTracking() {
        synchronized (SdkState.class) {
            SdkState.get().tokenTrackers.remove(this);
        }
    }

    static void notifyChanged(AccessToken oldToken, AccessToken newToken) {
        List<AccessTokenTracker> trackers;
        synchronized (SdkState.class) {
            trackers = new ArrayList<>(SdkState.get().tokenTrackers);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
