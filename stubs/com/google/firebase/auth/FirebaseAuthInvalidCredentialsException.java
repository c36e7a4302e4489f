// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (firebase-auth is not served): a malformed or wrong credential, email, password, phone number or code.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
