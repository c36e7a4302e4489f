package com.ralvitec.mobileapp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.digits.sdk.android.ae;
import com.facebook.o;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.w;
import com.ralvitec.mobileapp.reciever.OpenedNotificationHandler;
import com.ralvitec.mobileapp.reciever.ReceivedNotificationHandler;
import com.welriria.android.SdkManager;
import com.welriria.network.Constants;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.p;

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

    @Override
    public void onCreate() {
        super.onCreate();

        // The Twitter kit gets its keys from Constants and is registered with Fabric alongside the
        // other kits.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(Constants.signingKey,Constants.apiSecretKey);
        Fabric.with(this,
                new com.a.a.a_2(),
                new p(authConfig),
                new ae.a_2().a(),
                new com.a.a.a.a_2());

        o.a(getApplicationContext());
        com.facebook.a.a_2.a(this);

        w.a(this)
                .a(w.g_2.Notification)
                .a(new ReceivedNotificationHandler(getApplicationContext()))
                .a(new OpenedNotificationHandler())
                .a();

        SdkManager.getInstance().init(this);
        // Set up here so activities can call displayImage without initialising the loader. By now
        // instance is this application.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(instance));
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
