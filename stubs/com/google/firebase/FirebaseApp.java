// Stand-in for Firebase core's FirebaseApp (firebase-common is not served). One default app per
// process: the stand-in Database, Auth and Storage keep their state on it. A process is told apart by
// its Application object, so each Robolectric test (which gets a new Application) starts afresh, as
// a newly started app would; like FirebaseInitProvider, the default app is made on first use.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final Object application;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseApp(Context applicationContext, Object application) {
        this.applicationContext = applicationContext;
        this.application = application;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Object application = currentApplication();
        if (defaultApp == null || defaultApp.application != application) {
            defaultApp = new FirebaseApp(appContext, application);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        Object application = currentApplication();
        if (defaultApp == null || defaultApp.application != application) {
            if (!(application instanceof Context)) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            defaultApp = new FirebaseApp((Context) application, application);
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The object of a given type kept for this app (the database tree, the accounts, the stored
     * files), made with its no-argument constructor on first use.
     */
    public synchronized <T> T get(Class<T> type) {
        Object component = components.get(type);
        if (component == null) {
            try {
                java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                component = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            components.put(type, component);
        }
        return type.cast(component);
    }

    private static java.lang.reflect.Method currentApplication;

    private static Object currentApplication() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return currentApplication.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
