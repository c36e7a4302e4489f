/*
 * Keeps one lazily created holder for an Android Context that callers set and later read;
 * getContext returns null until setContext has run.
 */
package com.welriria.android;

import android.content.Context;

public class AppContextHolder {

    private Context context;

    private static AppContextHolder instance;

    public static AppContextHolder getInstance() {
        if (instance == null) {
            instance = new AppContextHolder();
        }

        return instance;
    }

    private AppContextHolder() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

}
