// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served): one in-memory account of the
// FirebaseAuth stand-in. Changes complete later on the main looper; email, deletion and re-linking need a
// sign-in (or reauthenticate) within the last five minutes, as Firebase's "recent login" rule does.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUser implements UserInfo {
    private final FirebaseAuth auth;
    private final String uid;
    String email;
    String password;
    String displayName;
    Uri photoUrl;
    boolean emailVerified;
    boolean deleted;
    long lastSignIn;
    final Map<String, ProviderData> providers = new LinkedHashMap<>();

    /** A linked sign-in provider: its own uid for the user, and what it told about them. */
    static final class ProviderData implements UserInfo {
        final String providerId;
        final String uid;
        final String email;
        final String displayName;
        final Uri photoUrl;

        ProviderData(String providerId, String uid, String email, String displayName, Uri photoUrl) {
            this.providerId = providerId;
            this.uid = uid;
            this.email = email;
            this.displayName = displayName;
            this.photoUrl = photoUrl;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public Uri getPhotoUrl() {
            return photoUrl;
        }

        @Override
        public String getEmail() {
            return email;
        }
    }

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    void link(String providerId, String providerUid, String providerEmail, String providerName, Uri providerPhoto) {
        providers.put(providerId, new ProviderData(providerId, providerUid, providerEmail, providerName, providerPhoto));
    }

    /**
     * Unlike Firebase, which fetches the account's state from its backend, this stub marks the
     * email verified only when it is listed in the comma-separated system property
     * stub.auth.verified. The match ignores case and surrounding spaces, and nothing here ever
     * sets the flag back to false.
     */
    void refreshVerified() {
        if (email != null) {
            for (String verified : System.getProperty("stub.auth.verified", "").split(",")) {
                if (verified.trim().equalsIgnoreCase(email)) {
                    emailVerified = true;
                }
            }
        }
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** The "firebase" entry for the account itself, then one entry per linked provider. */
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(new ProviderData("firebase", uid, email, displayName, photoUrl));
        data.addAll(providers.values());
        return data;
    }

    public Task<Void> reload() {
        return auth.call(new FirebaseAuth.Call<Void>() {
            @Override
            public Void run() throws FirebaseException {
                checkExists();
                refreshVerified();
                return null;
            }
        });
    }

    public Task<Void> delete() {
        return auth.call(new FirebaseAuth.Call<Void>() {
            @Override
            public Void run() throws FirebaseException {
                checkExists();
                checkRecentLogin();
                deleted = true;
                auth.remove(FirebaseUser.this);
                return null;
            }
        });
    }

    public Task<Void> updateProfile(final UserProfileChangeRequest request) {
        return auth.call(new FirebaseAuth.Call<Void>() {
            @Override
            public Void run() throws FirebaseException {
                checkExists();
                if (request.displayNameSet) {
                    displayName = request.displayName;
                }
                if (request.photoUriSet) {
                    photoUrl = request.photoUri;
                }
                return null;
            }
        });
    }

    public Task<Void> sendEmailVerification() {
        return auth.call(new FirebaseAuth.Call<Void>() {
            @Override
            public Void run() throws FirebaseException {
                checkExists();
                if (email == null) {
                    throw new FirebaseAuthException("ERROR_MISSING_EMAIL", "An email address must be provided.");
                }
                FirebaseAuth.sendMail("verifyEmail", email);
                return null;
            }
        });
    }

    public Task<Void> updateEmail(final String newEmail) {
        FirebaseAuth.checkNotEmpty(newEmail);
        return auth.call(new FirebaseAuth.Call<Void>() {
            @Override
            public Void run() throws FirebaseException {
                checkExists();
                FirebaseAuth.checkEmailFormat(newEmail);
                checkRecentLogin();
                FirebaseUser owner = auth.findByEmail(newEmail);
                if (owner != null && owner != FirebaseUser.this) {
                    throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                            "The email address is already in use by another account.");
                }
                email = newEmail;
                emailVerified = false;
                if (providers.containsKey(EmailAuthProvider.PROVIDER_ID)) {
                    link(EmailAuthProvider.PROVIDER_ID, newEmail, newEmail, null, null);
                }
                return null;
            }
        });
    }

    public Task<Void> reauthenticate(final AuthCredential credential) {
        return auth.call(new FirebaseAuth.Call<Void>() {
            @Override
            public Void run() throws FirebaseException {
                checkExists();
                FirebaseUser named;
                if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                    named = auth.checkPasswordCredential(credential.email, credential.password);
                } else {
                    named = auth.findByProvider(credential.provider, auth.identity(credential)[0]);
                }
                if (named != FirebaseUser.this) {
                    throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                            "The supplied credentials do not correspond to the previously signed in user.");
                }
                lastSignIn = System.currentTimeMillis();
                return null;
            }
        });
    }

    public Task<AuthResult> linkWithCredential(final AuthCredential credential) {
        return auth.call(new FirebaseAuth.Call<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseException {
                checkExists();
                if (providers.containsKey(credential.provider)) {
                    throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                            "User has already been linked to the given provider.");
                }
                if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                    FirebaseAuth.checkEmailFormat(credential.email);
                    FirebaseAuth.checkPassword(credential.password);
                    FirebaseUser owner = auth.findByEmail(credential.email);
                    if (owner != null && owner != FirebaseUser.this) {
                        throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                                "The email address is already in use by another account.");
                    }
                    email = credential.email;
                    password = credential.password;
                    link(EmailAuthProvider.PROVIDER_ID, email, email, null, null);
                } else {
                    String[] identity = auth.identity(credential);
                    FirebaseUser owner = auth.findByProvider(credential.provider, identity[0]);
                    if (owner != null && owner != FirebaseUser.this) {
                        throw new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                                "This credential is already associated with a different user account.");
                    }
                    if (email == null) {
                        email = identity[1];
                    }
                    if (displayName == null) {
                        displayName = identity[2];
                    }
                    // This stub always records a null photo for the linked provider, and it never
                    // copies a photo onto the user. Firebase keeps the photo URL that the provider
                    // reports, such as a Google profile picture.
                    link(credential.provider, identity[0], identity[1], identity[2], null);
                }
                return FirebaseAuth.result(FirebaseUser.this);
            }
        });
    }

    public Task<AuthResult> unlink(final String provider) {
        return auth.call(new FirebaseAuth.Call<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseException {
                checkExists();
                if (providers.remove(provider) == null) {
                    throw new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER",
                            "User was not linked to an account with the given provider.");
                }
                if (EmailAuthProvider.PROVIDER_ID.equals(provider)) {
                    password = null;
                }
                return FirebaseAuth.result(FirebaseUser.this);
            }
        });
    }

    private void checkExists() throws FirebaseException {
        if (deleted) {
            throw FirebaseAuth.noSuchUser();
        }
    }

    private void checkRecentLogin() throws FirebaseException {
        if (System.currentTimeMillis() - lastSignIn > FirebaseAuth.RECENT_LOGIN_MILLIS) {
            throw new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
        }
    }
}
