// Stand-in for Firebase Auth's PhoneAuthProvider (firebase-auth is not served): verifyPhoneNumber
// "sends" a six-digit code (recorded in the system property stub.auth.lastSms as "<number> <code>")
// and reports onCodeSent later on the main looper; a number not in +<country><number> form fails with
// FirebaseAuthInvalidCredentialsException. No SMS is read back automatically.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";
    private static final SecureRandom random = new SecureRandom();

    private final FirebaseAuth auth;

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    private PhoneAuthProvider(FirebaseAuth auth) {
        this.auth = auth;
    }

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider(FirebaseAuth.getInstance());
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The timeout, unit and resend token are ignored in this stub, so onCodeAutoRetrievalTimeOut
     * never fires. Firebase calls it once the given timeout passes without an automatic code
     * retrieval.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, final Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken forceResendingToken) {
        FirebaseAuth.checkNotEmpty(phoneNumber);
        auth.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.isDestroyed()) {
                    return;
                }
                if (!phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect. Please enter the phone number in a format"
                                    + " that can be parsed into E.164 format. E.164 phone numbers are written in the format"
                                    + " [+][country code][subscriber number including area code]."));
                    return;
                }
                String verificationId = UUID.randomUUID().toString();
                String code = String.format(java.util.Locale.US, "%06d", random.nextInt(1000000));
                synchronized (auth) {
                    auth.verifications.put(verificationId, new String[] {phoneNumber, code});
                }
                System.setProperty("stub.auth.lastSms", phoneNumber + " " + code);
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }
}
