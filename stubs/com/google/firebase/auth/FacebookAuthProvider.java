// Stand-in for Firebase Auth's FacebookAuthProvider (firebase-auth is not served): the Facebook
// identity is the access token itself (the same token signs in the same Firebase user).
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, null, null, accessToken);
    }
}
