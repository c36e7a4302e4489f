package com.welriria.callback.base;

import android.util.Log;

/**
 * Base of the SDK's result callbacks. A failure is only logged unless a subclass overrides
 * onFailure; overrides may call super.onFailure to keep the log line.
 */
public abstract class BaseCallback {

    public void onFailure(String message) {
        Log.d("WelriRia", "onFailure : " + message);
    }
}
