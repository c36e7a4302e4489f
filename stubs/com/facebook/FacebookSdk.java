// Stand-in for the Facebook SDK's FacebookSdk (com.facebook:facebook-android-sdk 4.x): keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The application id the SDK reads from the manifest: here the package name. */
    public static String getApplicationId() {
        return applicationContext == null ? null : applicationContext.getPackageName();
    }
}
