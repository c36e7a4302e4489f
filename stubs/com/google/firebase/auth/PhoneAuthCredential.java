// Stand-in for Firebase Auth's PhoneAuthCredential (firebase-auth is not served): a verification id
// with the SMS code the user typed.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    PhoneAuthCredential(String verificationId, String smsCode) {
        super(PhoneAuthProvider.PROVIDER_ID, verificationId, smsCode, null);
    }

    public String getSmsCode() {
        return password;
    }
}
