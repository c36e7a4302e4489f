package com.ralvitec.mobileapp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.digits.sdk.android.Digits;
import com.facebook.FacebookSdk;
import com.ralvitec.mobileapp.Utils.ImageLoaderConfig;
import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.reciever.OpenedNotificationHandler;
import com.ralvitec.mobileapp.reciever.ReceivedNotificationHandler;
import com.welriria.android.SdkManager;
import com.welriria.network.Constants;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

/**
 * Main application class for the app.
 * Keeps a static reference to itself as the app context and
 * initializes the third party integrations (Fabric kits, Facebook,
 * OneSignal notifications), the SDK manager and the image loader.
 */
public class MasterApplication extends Application {

    /**
     * Returns the latest constructed instance. Before the system creates the application, this is
     * the placeholder built at class load.
     */
    public static Context getAppContext() {
        return instance;
    }

    public static MasterApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The Twitter kit gets its keys from Constants and is registered with Fabric alongside the
        // other kits.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(Constants.signingKey,Constants.apiSecretKey);
        Fabric.with(this,
                new com.crashlytics.android.Crashlytics(),
                new TwitterCore(authConfig),
                new Digits.Builder().build(),
                new com.crashlytics.android.answers.Answers());

        FacebookSdk.sdkInitialize(getApplicationContext());
        com.facebook.appevents.AppEventsLogger.activateApp(this);

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationReceivedHandler(new ReceivedNotificationHandler(getApplicationContext()))
                .setNotificationOpenedHandler(new OpenedNotificationHandler())
                .init();

        SdkManager.getInstance().init(this);
        // Set up here so activities can call displayImage without initialising the loader. By now
        // instance is this application. ImageLoaderConfig initialises the loader with its cache
        // settings (the loader takes only the first configuration it is given).
        new ImageLoaderConfig(instance);
    }

    /**
     * Constructing this object runs the constructor, which stores it here. The system-created
     * application then replaces it.
     */
    private static MasterApplication instance = new MasterApplication();

    public MasterApplication(){
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files load before onCreate
        // runs.
        MultiDex.install(this);
    }
}
