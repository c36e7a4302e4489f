// Stand-in for Firebase Auth's GoogleAuthProvider (firebase-auth is not served): the credential
// carries the ID token that the Google Sign-In stand-in's GoogleSignInAccount.getIdToken() gives.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, null, null, idToken);
    }
}
