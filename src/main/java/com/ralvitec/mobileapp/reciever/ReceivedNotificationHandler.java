/*
 * Processes OneSignal notifications that arrive while the app is running. For a chat push it
 * raises MainTabActivity's counter, provided its tab layout exists. A dailylucky push is parsed by
 * Gson into an EventMessage and stored in DailyLuckyDatabase, while a push without a type becomes
 * a NotificationRecord stored in NotificationDatabase, with the unread count shown on
 * MainTabActivity's badge. Both stores are capped through the shared notificationLimit, and both
 * use the constructor's context to open their database.
 */
package com.ralvitec.mobileapp.reciever;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.Utils.DailyLuckyDatabase;
import com.ralvitec.mobileapp.Utils.NotificationDatabase;
import com.ralvitec.mobileapp.model.EventMessage;
import com.ralvitec.mobileapp.model.NotificationRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedNotificationHandler implements OneSignal.NotificationReceivedHandler {
    private String typeKey = "type";
    private String chatType = "chat";
    private String dailyLuckyType = "dailylucky";
    private String luckyCodeType = "luckycode";

    private Context context;

    public ReceivedNotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
        // Pushes without custom data are ignored entirely.
        if (data == null) return;
        Log.d("notificationReceived", data.toString());

        try {
            if (data.has(typeKey)) {
                if (data.getString(typeKey).equals(chatType)) {
                    // tabLayout is null until the main screen has been created, and in that case
                    // the count is left unchanged.
                    if (MainTabActivity.tabLayout != null) {
                        MainTabActivity.setNotiCount(MainTabActivity.notiCount + 1);
                    }
                } else if (data.getString(typeKey).equals(dailyLuckyType)) {
                    //check luckyCodeType == 1
                    if (data.getString(luckyCodeType).equals("1")) {
                        // getString throws when the luckycode key is missing, so nothing is saved
                        // and the catch below takes over.
                        saveNotification(parseNotification(data));
                    } else
                        saveNotification(parseNotification(data));
                }
            } else {
                // getString throws when "alert" is missing, so such a push is not stored.
                NotificationRecord noti = parseAlertNotification(data, data.getString("alert"));
                addNotificationToDB(noti);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveNotification(EventMessage message) {
        DailyLuckyDatabase dailyLuckyDatabase = new DailyLuckyDatabase(context);
        // With notificationLimit 49 and 49 rows stored, the oldest is deleted and the new one
        // inserted, so the count stays at 49.
        if (dailyLuckyDatabase.getDailyLuckyCount() == notificationLimit) {
            dailyLuckyDatabase.deleteOldestDailyLucky();
        }
        message.setDateReceiver(getCurrentDate());
        dailyLuckyDatabase.insertDailyLucky(message);
    }

    /**
     * Gson copies payload keys onto EventMessage fields with the same names and ignores keys that
     * have no matching field.
     */
    private EventMessage parseNotification(JSONObject data) {
        return new Gson().fromJson(data.toString(), EventMessage.class);
    }

    private int notificationLimit = 49;

    private void addNotificationToDB(NotificationRecord notification) {
        Log.d("Next", "addNotificationToDB in OneSignalExtendService");
        NotificationDatabase notificationDatabase = new NotificationDatabase(context);
        if (notificationDatabase.getNotificationCount() == notificationLimit) {
            notificationDatabase.deleteOldestNotification();
        }
        notification.setDateReceiver(getCurrentDate());
        notificationDatabase.insertNotification(notification);
        Log.d("Next", "addNotificationToDB : " + String.valueOf(notificationDatabase.getNotificationCount()));
        // The badge is updated only when there is at least one unread record and the view exists;
        // it is not hidden here when the count is zero.
        if (notificationDatabase.getUnreadCount() >= 1) {
            if (MainTabActivity.notiCountView != null) {
                MainTabActivity.notiCountView.setVisibility(View.VISIBLE);
                MainTabActivity.notiCountView.setText(String.valueOf(notificationDatabase.getUnreadCount()));
            }
        }
    }

    /**
     * Pattern gives two-digit day and month, four-digit year, then 24-hour time with no
     * separators; Locale.US keeps the digits ASCII whatever the device locale.
     */
    private String getCurrentDate() {
        String date =
                new SimpleDateFormat("ddMMyyyy, HHmmss", Locale.US).format(new Date());
        return date;
    }

    private NotificationRecord parseAlertNotification(JSONObject data, String alert) {
        NotificationRecord notification = new Gson().fromJson(data.toString(), NotificationRecord.class);
        notification.setAlert(alert);
        try {
            // A missing or empty news_link keeps whatever link Gson parsed; only a non-empty value
            // overrides it.
            if (!data.has("news_link") || data.getString("news_link").equals("")) {
            } else {
                notification.setLink(data.getString("news_link"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // dateStart is copied from the date parsed out of the payload, not from the receive time
        // set later.
        notification.setDateStart(notification.getDate());
        return notification;
    }
}
