// Stand-in for Firebase Auth's FirebaseAuth (firebase-auth is not served): the accounts of this process
// are kept in memory. Email accounts need a well-formed email and a password of six or more characters;
// a wrong password or an unknown email fails with the exception Firebase gives. Google and Facebook
// credentials sign in (or create) the account linked to that identity. Calls complete later on the main
// looper, as the network calls they stand for would; state listeners hear of every sign-in and sign-out.
// The accounts belong to the current process (FirebaseApp): when a new Robolectric test starts, the
// one FirebaseAuth object forgets the earlier test's accounts, signed-in user and listeners.
//
// Settings it reads and writes (system properties):
//   stub.auth.verified  comma-separated emails whose verification link counts as followed: a user with
//                       such an email is email-verified from the next sign-in or reload() on.
//   stub.auth.outbox    each verification and password-reset mail "sent" is appended as a line
//                       "verifyEmail <email>" or "passwordReset <email>".
//   stub.auth.lastSms   the last verification SMS "sent" by PhoneAuthProvider: "<phone number> <code>".
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.GraphRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000L;

    private static final FirebaseAuth instance = new FirebaseAuth();

    final List<FirebaseUser> accounts = new ArrayList<>();
    final Map<String, String[]> verifications = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;
    private FirebaseApp app;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    /** A call whose outcome is decided when its task completes. */
    interface Call<T> {
        T run() throws FirebaseException;
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        instance.sync();
        return instance;
    }

    /** Starts afresh when the process (FirebaseApp) is not the one the state belongs to. */
    synchronized void sync() {
        FirebaseApp now = FirebaseApp.getInstance();
        if (now != app) {
            app = now;
            accounts.clear();
            verifications.clear();
            listeners.clear();
            currentUser = null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        // The signed-in user lasts only as long as this process's FirebaseApp, whereas the real
        // FirebaseAuth keeps it on the device and restores it after a restart.
        sync();
        return currentUser;
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        sync();
        listeners.add(listener);
        post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        synchronized (this) {
            sync();
            currentUser = null;
        }
        notifyListeners();
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        return call(new Call<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseException {
                checkEmailFormat(email);
                checkPassword(password);
                if (findByEmail(email) != null) {
                    throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                            "The email address is already in use by another account.");
                }
                FirebaseUser user = newUser();
                user.email = email;
                user.password = password;
                user.link(EmailAuthProvider.PROVIDER_ID, email, email, null, null);
                return signIn(user);
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        return call(new Call<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseException {
                return signIn(checkPasswordCredential(email, password));
            }
        });
    }

    public Task<AuthResult> signInAnonymously() {
        return call(new Call<AuthResult>() {
            @Override
            public AuthResult run() {
                return signIn(newUser());
            }
        });
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        // A null credential is not checked up front here, whereas the real method throws at once.
        // It fails only inside the posted runnable, and that exception is not a FirebaseException,
        // so it escapes the main looper and the task never completes.
        return call(new Call<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseException {
                if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                    return signIn(checkPasswordCredential(credential.email, credential.password));
                }
                String[] identity = identity(credential);
                FirebaseUser user = findByProvider(credential.provider, identity[0]);
                if (user == null) {
                    FirebaseUser sameEmail = identity[1] == null ? null : findByEmail(identity[1]);
                    if (sameEmail != null) {
                        throw new FirebaseAuthUserCollisionException("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL",
                                "An account already exists with the same email address but different sign-in credentials."
                                        + " Sign in using a provider associated with this email address.");
                    }
                    user = newUser();
                    user.email = identity[1];
                    user.displayName = identity[2];
                    user.emailVerified = GoogleAuthProvider.PROVIDER_ID.equals(credential.provider) && identity[1] != null;
                    user.link(credential.provider, identity[0], identity[1], identity[2], null);
                }
                return signIn(user);
            }
        });
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(final String email) {
        checkNotEmpty(email);
        return call(new Call<SignInMethodQueryResult>() {
            @Override
            public SignInMethodQueryResult run() throws FirebaseException {
                checkEmailFormat(email);
                FirebaseUser user = findByEmail(email);
                final List<String> methods = new ArrayList<>();
                if (user != null) {
                    methods.addAll(user.providers.keySet());
                    methods.remove(PhoneAuthProvider.PROVIDER_ID);
                }
                return new SignInMethodQueryResult() {
                    @Override
                    public List<String> getSignInMethods() {
                        return methods;
                    }
                };
            }
        });
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        checkNotEmpty(email);
        return call(new Call<Void>() {
            @Override
            public Void run() throws FirebaseException {
                checkEmailFormat(email);
                if (findByEmail(email) == null) {
                    throw noSuchUser();
                }
                sendMail("passwordReset", email);
                return null;
            }
        });
    }

    // ---- shared by FirebaseUser and PhoneAuthProvider ----

    <T> Task<T> call(final Call<T> call) {
        sync();
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    synchronized (FirebaseAuth.this) {
                        sync();
                        result = call.run();
                    }
                } catch (FirebaseException e) {
                    source.setException(e);
                    return;
                }
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    AuthResult signIn(final FirebaseUser user) {
        user.lastSignIn = System.currentTimeMillis();
        user.refreshVerified();
        currentUser = user;
        notifyListeners();
        return result(user);
    }

    static AuthResult result(final FirebaseUser user) {
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }

    void remove(FirebaseUser user) {
        accounts.remove(user);
        if (currentUser == user) {
            currentUser = null;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (final AuthStateListener listener : listeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) {
                        listener.onAuthStateChanged(FirebaseAuth.this);
                    }
                }
            });
        }
    }

    private FirebaseUser newUser() {
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        accounts.add(user);
        return user;
    }

    FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : accounts) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    FirebaseUser findByProvider(String providerId, String providerUid) {
        for (FirebaseUser user : accounts) {
            FirebaseUser.ProviderData data = user.providers.get(providerId);
            if (data != null && data.uid.equals(providerUid)) {
                return user;
            }
        }
        return null;
    }

    FirebaseUser checkPasswordCredential(String email, String password) throws FirebaseException {
        checkEmailFormat(email);
        FirebaseUser user = findByEmail(email);
        if (user == null) {
            throw noSuchUser();
        }
        if (user.password == null || !user.password.equals(password)) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password.");
        }
        return user;
    }

    /**
     * Who a provider credential names: {provider uid, email, display name}. A Google ID token is
     * read from its claims; a Facebook access token is its own identity and names the account's
     * email after GraphRequest.TOKEN_PREFIX, as the Facebook stand-in's login makes it; a phone credential must
     * carry the code that was sent for its verification id.
     */
    String[] identity(AuthCredential credential) throws FirebaseException {
        if (PhoneAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            String[] sent = verifications.get(credential.email);
            if (sent == null) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                        "The verification ID used to create the phone auth credential is invalid.");
            }
            if (!sent[1].equals(credential.password)) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                        "The sms verification code used to create the phone auth credential is invalid. Please resend"
                                + " the verification code sms and be sure use the verification code provided by the user.");
            }
            return new String[] {sent[0], null, null};
        }
        if (credential.token == null || credential.token.isEmpty()) {
            throw malformed();
        }
        if (FacebookAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            String email = credential.token.startsWith(GraphRequest.TOKEN_PREFIX)
                    ? credential.token.substring(GraphRequest.TOKEN_PREFIX.length()) : null;
            // The token string itself becomes the provider uid, so a fresh access token for the
            // same Facebook account creates a new user here, whereas Firebase keys the account on
            // the Facebook user id.
            return new String[] {credential.token, email, null};
        }
        try {
            // Only the payload segment is decoded; its signature, expiry and audience are not
            // checked, although Firebase's servers check them before they accept a Google ID
            // token.
            String[] parts = credential.token.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8"));
            return new String[] {claims.getString("sub"), claims.optString("email", null), claims.optString("name", null)};
        } catch (Exception e) {
            throw malformed();
        }
    }

    private static FirebaseAuthInvalidCredentialsException malformed() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential is malformed or has expired.");
    }

    static FirebaseAuthInvalidUserException noSuchUser() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    static void checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    static void checkEmailFormat(String email) throws FirebaseAuthInvalidCredentialsException {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+")) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
    }

    static void checkPassword(String password) throws FirebaseAuthWeakPasswordException {
        if (password == null || password.length() < 6) {
            throw new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]",
                    "Password should be at least 6 characters");
        }
    }

    static void sendMail(String kind, String email) {
        String outbox = System.getProperty("stub.auth.outbox", "");
        System.setProperty("stub.auth.outbox", outbox + kind + " " + email + "\n");
    }
}
