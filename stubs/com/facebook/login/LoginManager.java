// Stand-in for the Facebook SDK's LoginManager. The login signs in the one local account that the
// system property "stub.facebook.account" names (an e-mail; the user id and names are derived from it);
// with none set the login reports cancel. As with the real SDK the result comes back through the
// activity's onActivityResult (request code 0xface, posted on the main looper), which the app hands to
// its CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

public class LoginManager {
    /** System property naming the local account (an e-mail) that a Facebook login signs in. */
    public static final String ACCOUNT_PROPERTY = "stub.facebook.account";

    private static final String EXTRA_EMAIL = "com.facebook.login.email";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    private static LoginManager instance;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final Intent data = new Intent();
        String email = System.getProperty(ACCOUNT_PROPERTY);
        if (email != null && !email.trim().isEmpty()) data.putExtra(EXTRA_EMAIL, email.trim());
        data.putStringArrayListExtra(EXTRA_PERMISSIONS,
                new ArrayList<>(permissions == null ? Collections.<String>emptyList() : permissions));
        final int resultCode = data.hasExtra(EXTRA_EMAIL) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverActivityResult(activity, resultCode, data);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private static void deliverActivityResult(Activity activity, int resultCode, Intent data) {
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new FacebookException("Could not return the login result", e);
        }
    }

    private static boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        // Any result other than RESULT_OK with an e-mail counts as a cancel here; the SDK's
        // LoginManager can also report a failure through onError.
        if (resultCode != Activity.RESULT_OK || email == null) {
            if (callback != null) callback.onCancel();
            return true;
        }
        // Every requested permission counts as granted and none as denied; with the SDK, the user
        // may decline some of them.
        HashSet<String> granted = new HashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS));
        // The user id comes from the e-mail here, not from a server: it is 10^15 plus the hash of
        // the lower-cased e-mail with its sign bit cleared, so one address gives the same id in
        // any letter case.
        String userId = String.valueOf(1000000000000000L + (email.toLowerCase(Locale.US).hashCode() & 0x7fffffffL));
        AccessToken token = new AccessToken(GraphRequest.TOKEN_PREFIX + email, FacebookSdk.getApplicationId(), userId, granted);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(profileOf(userId, email));
        if (callback != null) callback.onSuccess(new LoginResult(token, granted, new HashSet<String>()));
        return true;
    }

    /** Names from the e-mail's local part: "jane.doe@x" is Jane Doe. */
    private static Profile profileOf(String userId, String email) {
        int at = email.indexOf('@');
        String[] parts = (at > 0 ? email.substring(0, at) : email).split("[._\\-+]+");
        String first = capitalize(parts.length > 0 ? parts[0] : email);
        StringBuilder last = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            if (last.length() > 0) last.append(' ');
            last.append(capitalize(parts[i]));
        }
        String name = last.length() == 0 ? first : first + " " + last;
        return new Profile(userId, first, null, last.toString(), name,
                Uri.parse("https://www.facebook.com/app_scoped_user_id/" + userId + "/"));
    }

    private static String capitalize(String word) {
        return word.isEmpty() ? word : word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1);
    }
}
