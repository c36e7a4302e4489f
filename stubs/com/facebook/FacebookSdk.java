// Stand-in for the Facebook SDK's FacebookSdk (com.facebook:facebook-android-sdk 4.x): keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        SdkState state = SdkState.get();
        if (state.applicationContext == null) {
            state.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static synchronized boolean isInitialized() {
        return SdkState.get().applicationContext != null;
    }

    public static Context getApplicationContext() {
        return SdkState.get().applicationContext;
    }

    /** The application id the SDK reads from the manifest: here the package name. */
    public static String getApplicationId() {
        Context context = getApplicationContext();
        return context == null ? null : context.getPackageName();
    }
}
