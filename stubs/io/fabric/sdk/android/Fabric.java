// Stand-in for Fabric (io.fabric.sdk.android): keeps the kits it is given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Fabric {
    private static final Map<Class<?>, Kit<?>> KITS = new ConcurrentHashMap<>();
    private static Fabric singleton;

    private final Context context;

    private Fabric(Context context) {
        this.context = context;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric(context.getApplicationContext());
        for (Kit kit : kits) {
            KITS.put(kit.getClass(), kit);
        }
        return singleton;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Kit> T getKit(Class<T> cls) {
        // Before any with call this gives null, where Fabric throws IllegalStateException.
        return (T) KITS.get(cls);
    }
}
