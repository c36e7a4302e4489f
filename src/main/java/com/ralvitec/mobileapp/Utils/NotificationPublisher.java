/*
 * Receives a broadcast that carries a ready-made Notification and a numeric id, makes a tap on it
 * open MainTabActivity with the news item as JSON, and posts it. onReceive reads both extras, then
 * calls buildNewsJson to turn the remaining string extras into a NewsItem. The same id serves as
 * the PendingIntent request code and as the notification id.
 */
package com.ralvitec.mobileapp.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.model.NewsResponse;

/**
 * Publisher for News Local Notification
 */
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra keys under which the sender must put the id string and the Notification.
     */
    public String notificationIdExtra = "notification-id";
    public String notificationExtra = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(notificationExtra);
        String notificationId = intent.getStringExtra(notificationIdExtra);

        // create the intent when user tap on the local notification
        Intent notificationIntent = new Intent(context.getApplicationContext(), MainTabActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainTabActivity and clears the screens above
        // it instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("NEWS_PUSH_NOTI",true);
        notificationIntent.putExtra("news",buildNewsJson(notificationId,intent));

        // The id must parse as an integer. For id "42", both the request code and the notify id
        // are 42, so a later broadcast with 42 updates this PendingIntent's extras and replaces
        // the shown notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),Integer.valueOf(notificationId), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;

        int id = Integer.valueOf(notificationId);
        Log.i("id", String.valueOf(id));
        // The assignment replaces any flags the notification already had; auto-cancel removes the
        // notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    private String buildNewsJson(String newsId,Intent payload)
    {
        NewsResponse.NewsItem newsItem = new NewsResponse.NewsItem();
        newsItem.setHtml(payload.getStringExtra("getHtml"));
        newsItem.setNewsID(newsId);
        // The like and view counts are fixed values, not read from the intent.
        newsItem.setLike("10");
        newsItem.setSubject(payload.getStringExtra("getTitle"));
        newsItem.setWebName(payload.getStringExtra("getGameName"));
        newsItem.setWebID(payload.getStringExtra("getGameid"));
        newsItem.setGames_detail_iconGame306(payload.getStringExtra("getImage"));
        newsItem.setStartDate(payload.getStringExtra("getDateStart"));
        newsItem.setTypeName(payload.getStringExtra("getCategory"));
        newsItem.setEndDate(payload.getStringExtra("getDateEnd"));
        newsItem.setViews("30");

        // By default Gson leaves out null fields, such as any extra missing from the intent.
        Gson gson = new Gson();

        return gson.toJson(newsItem);

    }
}
