// Stand-in for Firebase Auth's FirebaseAuthRecentLoginRequiredException (firebase-auth is not served): a sensitive change more than five minutes after sign-in.
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
