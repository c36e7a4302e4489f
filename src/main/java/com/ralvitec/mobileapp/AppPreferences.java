/*
 * Opens one private SharedPreferences file named by prefName through the application context, and
 * getInstance creates a single shared instance on first use. setIntroShown writes the intro flag
 * synchronously with commit. Every constructor call reassigns the static prefs field.
 */
package com.ralvitec.mobileapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public static SharedPreferences prefs;
    private static AppPreferences instance;
    private Context context;
    public static String prefName = "masterSharePref";
    private String introShownKey = "isShowedUpIntro";

    public AppPreferences(Context context) {
        // Keeping the application context rather than an Activity lets the shared instance outlive
        // any screen that created it.
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }

        prefs = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }


    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void setIntroShown(boolean newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(introShownKey, newValue);

        editor.commit();
    }

}
