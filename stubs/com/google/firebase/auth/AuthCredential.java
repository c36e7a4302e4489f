// Stand-in for Firebase Auth's AuthCredential (firebase-auth is not served): what a provider hands
// over for sign-in (email and password, an identity provider's token, or a phone code).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String email;
    final String password;
    final String token;

    AuthCredential(String provider, String email, String password, String token) {
        this.provider = provider;
        this.email = email;
        this.password = password;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
