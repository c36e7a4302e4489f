// Stand-in for Digits (phone sign-in kit of Fabric): nothing visible happens; the phone flow never
// completes, so no callback is called.
package com.digits.sdk.android;

import com.digits.sdk.android.models.Contacts;
import com.twitter.sdk.android.core.SessionManager;

import io.fabric.sdk.android.Kit;

/**
 * Keeps no session: nothing here sets one, so getActiveSession always returns null.
 */
public class Digits extends Kit<Void> {
    private static DigitsSession activeSession;

    private static final SessionManager<DigitsSession> SESSION_MANAGER = new SessionManager<DigitsSession>() {
        @Override
        public DigitsSession getActiveSession() {
            return activeSession;
        }

        @Override
        public void clearActiveSession() {
            activeSession = null;
        }
    };

    Digits() {
    }

    public static void authenticate(AuthConfig authConfig) {
    }

    public static void findFriends(ContactsCallback<Contacts> callback) {
    }

    public static SessionManager<DigitsSession> getSessionManager() {
        return SESSION_MANAGER;
    }

    public static void logout() {
        activeSession = null;
    }

    public static class Builder {
        public Digits build() {
            return new Digits();
        }
    }
}
