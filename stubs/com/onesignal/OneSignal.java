// Stand-in for OneSignal 3.x's OneSignal (push service). Tags are kept in memory, posted notifications
// are recorded (getPostedNotifications), and pushes arrive only through deliverReceived/deliverOpened
// (the stand-in's entry for pushes arriving), which hand them to the handlers given at init while the
// device is subscribed. The state belongs to the running app process (its Application object), so each
// Robolectric test starts as a newly installed app.
package com.onesignal;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class OneSignal {
    private static State current;

    private static final class State {
        final Application application;
        final List<JSONObject> posted = new CopyOnWriteArrayList<>();
        final Map<String, String> tags = new ConcurrentHashMap<>();
        final String userId = UUID.randomUUID().toString();
        final AtomicInteger notificationIds = new AtomicInteger();
        Builder settings = new Builder(null);
        boolean subscribed = true;

        State(Application application) {
            this.application = application;
        }
    }

    private static synchronized State state() {
        Application application = ActivityThread.currentApplication();
        if (current == null || current.application != application) current = new State(application);
        return current;
    }

    /** Every notification posted through postNotification in this process, in order (stand-in record). */
    public static List<JSONObject> getPostedNotifications() {
        return state().posted;
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    public static class Builder {
        Context context;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        NotificationReceivedHandler receivedHandler;
        NotificationOpenedHandler openedHandler;
        boolean unsubscribeWhenNotificationsAreDisabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /**
         * The flag is stored but never read in this stub, whereas OneSignal unsubscribes the
         * device when the user turns notifications off.
         */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        /**
         * Unlike OneSignal's init, this only replaces the settings of the current state: no app id
         * is read and nothing registers with OneSignal's servers.
         */
        public void init() {
            state().settings = this;
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void setSubscription(boolean enable) {
        state().subscribed = enable;
    }

    public static void sendTag(String key, String value) {
        state().tags.put(key, value);
    }

    public static void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = keyValues.optString(key, "");
            if (value.isEmpty()) state().tags.remove(key);
            else state().tags.put(key, value);
        }
    }

    public static void deleteTag(String key) {
        state().tags.remove(key);
    }

    /** Hands the tags (an empty object when there are none, never null) on the main looper. */
    public static void getTags(final GetTagsHandler handler) {
        final JSONObject tags = new JSONObject(state().tags);
        post(new Runnable() {
            @Override
            public void run() {
                handler.tagsAvailable(tags);
            }
        });
    }

    /** The player id of this install; no push registration id exists here (null). */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(state().userId, null);
            }
        });
    }

    public static void postNotification(JSONObject json, final PostNotificationResponseHandler handler) {
        state().posted.add(json);
        final JSONObject response = new JSONObject();
        try {
            response.put("id", UUID.randomUUID().toString());
            response.put("recipients", json.has("include_player_ids")
                    ? json.getJSONArray("include_player_ids").length() : 0);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Here the handler always gets onSuccess, posted to the main looper, and onFailure is
        // never called; OneSignal sends the request to its API and can answer with onFailure. The
        // recipients count is only the length of include_player_ids, whether or not those players
        // exist.
        if (handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onSuccess(response);
                }
            });
        }
    }

    /** Stand-in entry for a push arriving: hands it to the received handler given at init. */
    public static OSNotification deliverReceived(String title, String body, JSONObject additionalData) {
        OSNotification notification = notification(title, body, additionalData);
        State state = state();
        if (state.subscribed && state.settings.receivedHandler != null) {
            state.settings.receivedHandler.notificationReceived(notification);
        }
        return notification;
    }

    /** Stand-in entry for a push the user opens: hands it to the opened handler given at init. */
    public static OSNotificationOpenResult deliverOpened(String title, String body, JSONObject additionalData) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification(title, body, additionalData);
        State state = state();
        if (state.subscribed && state.settings.openedHandler != null) {
            state.settings.openedHandler.notificationOpened(result);
        }
        return result;
    }

    private static OSNotification notification(String title, String body, JSONObject additionalData) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.notificationID = UUID.randomUUID().toString();
        payload.title = title;
        payload.body = body;
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        notification.shown = state().settings.displayOption != OSInFocusDisplayOption.None;
        notification.androidNotificationId = state().notificationIds.incrementAndGet();
        return notification;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
