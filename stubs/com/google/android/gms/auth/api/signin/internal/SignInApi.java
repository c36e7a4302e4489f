// Stand-in for Google Sign-In's implementation behind Auth.GoogleSignInApi (play-services-auth is not
// served). The Google account on this "device" is the one the system property stub.google.account
// names (an email, e.g. -Dstub.google.account=jane.doe@gmail.example); its id, names and ID token are
// derived from that email. With the property unset there is no account: the sign-in activity's result
// reads as cancelled (status 12501, isSuccess false) and silentSignIn as SIGN_IN_REQUIRED (4).
//
// getSignInIntent gives an Intent for the sign-in screen, which does not exist here: a test starts it
// for result and then hands any Intent (or null) back to onActivityResult; getSignInResultFromIntent
// answers from the property, with the options the sign-in Intent carried. The ID token is an unsigned
// JWT (header.payload.) with iss, aud (the server client id), sub, email, name, given_name, family_name.
// signOut makes silentSignIn fail until the next successful interactive sign-in (kept in the app's
// SharedPreferences "com.google.android.gms.signin", as Play services keeps its own).
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public final class SignInApi implements GoogleSignInApi {
    public static final String ACCOUNT_PROPERTY = "stub.google.account";
    private static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String PREFS = "com.google.android.gms.signin";
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    @Override
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = options(client);
        Intent intent = new Intent(ACTION).setPackage(client.getContext().getPackageName());
        intent.putExtra("serverClientId", options.getServerClientId());
        intent.putExtra("requestEmail", options.getScopes().contains(new Scope("email")));
        intent.putExtra("requestProfile", options.getScopes().contains(new Scope("profile")));
        return intent;
    }

    @Override
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = System.getProperty(ACCOUNT_PROPERTY);
        if (email == null || email.trim().isEmpty()) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        boolean asked = data != null && data.hasExtra("requestEmail");
        GoogleSignInAccount account = account(email.trim(),
                asked ? data.getStringExtra("serverClientId") : "",
                !asked || data.getBooleanExtra("requestEmail", false),
                !asked || data.getBooleanExtra("requestProfile", false));
        Context context = applicationContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("signedOut").apply();
        }
        return new GoogleSignInResult(account, new Status(0));
    }

    @Override
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        String email = System.getProperty(ACCOUNT_PROPERTY);
        if (email == null || email.trim().isEmpty() || prefs(client).getBoolean("signedOut", false)) {
            return new Pending<>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED)), false);
        }
        GoogleSignInOptions options = options(client);
        GoogleSignInAccount account = account(email.trim(), options.getServerClientId(),
                options.getScopes().contains(new Scope("email")), options.getScopes().contains(new Scope("profile")));
        return new Pending<>(new GoogleSignInResult(account, new Status(0)), true);
    }

    @Override
    public PendingResult<Status> signOut(GoogleApiClient client) {
        prefs(client).edit().putBoolean("signedOut", true).apply();
        return new Pending<>(new Status(0), false);
    }

    private static GoogleSignInOptions options(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return options != null ? options : GoogleSignInOptions.DEFAULT_SIGN_IN;
    }

    private static SharedPreferences prefs(GoogleApiClient client) {
        return client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** jane.doe@x -> id from the email's hash, "Jane Doe", "Jane", "Doe"; an unsigned JWT as ID token. */
    private static GoogleSignInAccount account(String email, String serverClientId, boolean withEmail, boolean withProfile) {
        String[] words = email.substring(0, Math.max(email.indexOf('@'), 0)).split("[._+\\-]+");
        StringBuilder name = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                name.append(name.length() == 0 ? "" : " ")
                        .append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1));
            }
        }
        String displayName = name.length() == 0 ? email : name.toString();
        int space = displayName.lastIndexOf(' ');
        String givenName = space < 0 ? displayName : displayName.substring(0, space);
        String familyName = space < 0 ? null : displayName.substring(space + 1);
        String id;
        String idToken = null;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(email.toLowerCase(Locale.US).getBytes("UTF-8"));
            id = "1" + String.format(Locale.US, "%020d", new BigInteger(1, hash).mod(BigInteger.TEN.pow(20)));
            if (serverClientId != null) {
                long now = System.currentTimeMillis() / 1000;
                JSONObject claims = new JSONObject()
                        .put("iss", "https://accounts.google.com").put("aud", serverClientId).put("sub", id)
                        .put("email", email).put("email_verified", true).put("name", displayName)
                        .put("given_name", givenName).put("family_name", familyName)
                        .put("iat", now).put("exp", now + 3600);
                idToken = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".";
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new GoogleSignInAccount(id, idToken, withEmail ? email : null,
                withProfile ? displayName : null, withProfile ? givenName : null, withProfile ? familyName : null, null);
    }

    private static String base64(String text) throws Exception {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** A result that is either there at once (done) or arrives on the main looper. */
    private static final class Pending<R extends Result> extends OptionalPendingResult<R> {
        private final R result;
        private final boolean done;

        Pending(R result, boolean done) {
            this.result = result;
            this.done = done;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public R get() {
            return result;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
