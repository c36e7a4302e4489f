// Stand-in for Twitter Kit's SessionManager (Digits keeps no session here).
package com.twitter.sdk.android.core;

public interface SessionManager<T> {
    T getActiveSession();

    void clearActiveSession();
}
