// Stand-in for Firebase core's FirebaseTooManyRequestsException (firebase-common is not served).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
