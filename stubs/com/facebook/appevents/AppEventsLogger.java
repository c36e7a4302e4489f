// Stand-in for the Facebook SDK's AppEventsLogger: app events are not sent anywhere.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }

    public static void activateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
