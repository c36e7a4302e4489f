// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException (firebase-auth is not served): no such account, or not the signed-in one.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
