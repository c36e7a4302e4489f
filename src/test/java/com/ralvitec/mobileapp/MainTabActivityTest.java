package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralvitec.mobileapp.Utils.NotificationPublisher;
import com.ralvitec.mobileapp.Utils.PreferenceStore;
import com.ralvitec.mobileapp.model.NewsReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainTabActivityTest {

    @Test
    public void countryOfThePrefsPicksTheKeysOfThatCountry() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceStore(context).putString("CountrySelected", "15");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertEquals("15", MainTabActivity.countryCode);
        assertEquals("15", MainTabActivity.location);
        assertEquals(context.getString(R.string.key_follow_game_my), MainTabActivity.followGameKey);
        assertEquals(MainTabActivity.followGameKey, MainTabActivity.followKey);
        assertEquals(MainTabActivity.gameDetailRequestCode, MainTabActivity.refreshRequestCode);
    }

    @Test
    public void reminderAlarmCarriesTheNewsToThePublisherAndIsCancelled() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR, 2);
        NewsReminder reminder = new NewsReminder("5003", "Dice Legends", "http://icon", "1001", "<p>x</p>", "link",
                "Season opens", "Season opens", "2026-12-20", "2026-12-24", "2026-12-20", when, "0", "30", "Event", "0", "pic");
        MainTabActivity.scheduleNotification(reminder, "Season opens", when);

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs());
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), sent.getComponent().getClassName());
        assertEquals("5003", sent.getStringExtra("notification-id"));
        assertEquals("Season opens", sent.getStringExtra("getTitle"));
        assertEquals("1001", sent.getStringExtra("getGameid"));
        assertEquals("2026-12-24", sent.getStringExtra("getDateEnd"));

        MainTabActivity.showNewsNotification("5003", reminder);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
