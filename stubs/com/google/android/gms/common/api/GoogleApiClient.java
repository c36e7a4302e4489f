// Stand-in for Google Play services' GoogleApiClient (play-services-base is not served): there is no
// Play services process to bind to, so a client "connects" at once (later on the main looper) when it
// is auto-managed or connect() is called, and then tells its ConnectionCallbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {
    private final Context context;
    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignores the activity and listener; the real client follows the activity's start and stop
         * and reports failures to the listener, while here build just connects once.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, apis);
            if (autoManage) {
                client.connect();
            }
            return client;
        }
    }

    private GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
        this.context = context;
        this.apis = new HashMap<>(apis);
    }

    public Context getContext() {
        return context;
    }

    /** Stand-in internal: the options this client was built with for an API (null if not added). */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        // Always ends connected on a later main-looper turn, with no failure path like the real
        // client's.
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    connected = true;
                }
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void stopAutoManage(FragmentActivity activity) {
        disconnect();
    }

    public synchronized void disconnect() {
        connected = false;
        connecting = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public void registerConnectionCallbacks(final ConnectionCallbacks callback) {
        callbacks.add(callback);
        if (isConnected()) {
            // The real client calls onConnected at once when already connected; here the call is
            // posted and skipped if the client was disconnected meanwhile.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isConnected() && callbacks.contains(callback)) {
                        callback.onConnected(null);
                    }
                }
            });
        }
    }
}
