/*
 * Tests MainTabActivity with a signed-in user prepared by StartFlow. A stored country sets the
 * static country code, location and follow key; scheduleNotification sets an alarm whose intent
 * carries a news reminder to NotificationPublisher, and showNewsNotification clears it.
 * Notification extras select the messages tab or open NewsDetailActivity, and after a pause and
 * resume the tab titles and a pushed news badge remain. setUp prepares a new device and user for
 * each test from a nanoTime tag, and tearDown calls StartFlow.leave after each one.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.Utils.NotificationPublisher;
import com.ralvitec.mobileapp.Utils.PreferenceStore;
import com.ralvitec.mobileapp.fragment.AllGamesMobileFragment;
import com.ralvitec.mobileapp.fragment.GameTestSupport;
import com.ralvitec.mobileapp.model.NewsReminder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import testsupport.Pump;


@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    private Application app;
    private String uid;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Base 36 keeps the tag short while it still changes between tests; for example 1000
        // nanoseconds gives "rs", as 1000 = 27 * 36 + 28.
        String tag = Long.toString(System.nanoTime(), 36);
        StartFlow.device(tag);
        // The tag also goes into the email, so each test signs in as a different user.
        uid = StartFlow.signedInEarlier("tabs" + tag + "@mail.example");
    }

    @After
    public void tearDown() {
        StartFlow.leave();
    }

    @Test
    public void countryOfThePrefsPicksTheKeysOfThatCountry() {
        // Written before the activity is built, since the static fields below are set during
        // setup.
        new PreferenceStore(app).putString("CountrySelected", "15");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Both the country code and the location take the stored string "15" unchanged.
        assertEquals("15", MainTabActivity.countryCode);
        assertEquals("15", MainTabActivity.location);
        assertEquals(app.getString(R.string.key_follow_game_my), MainTabActivity.followGameKey);
        // For this country the refresh request code is the same number as the game detail request
        // code.
        assertEquals(MainTabActivity.gameDetailRequestCode, MainTabActivity.refreshRequestCode);
    }

    @Test
    public void reminderAlarmCarriesTheNewsToThePublisherAndIsCancelled() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        Calendar when = Calendar.getInstance();
        // Two hours ahead, so the alarm lies in the future and stays scheduled.
        when.add(Calendar.HOUR, 2);
        // Of the many arguments, "5003" returns as the notification-id extra and is the id passed
        // to cancel below, "1001" as getGameid and the second date string as getDateEnd.
        NewsReminder reminder = new NewsReminder("5003", "Dice Legends", "http://icon", "1001", "<p>x</p>", "link",
                "Season opens", "Season opens", "2026-12-20", "2026-12-24", "2026-12-20", when, "0", "30", "Event", "0", "pic");
        MainTabActivity.scheduleNotification(reminder, "Season opens", when);

        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm fires at exactly the calendar time passed in.
        assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs());
        // The PendingIntent's saved intent holds the extras NotificationPublisher will receive.
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), sent.getComponent().getClassName());
        assertEquals("5003", sent.getStringExtra("notification-id"));
        assertEquals("Season opens", sent.getStringExtra("getTitle"));
        assertEquals("1001", sent.getStringExtra("getGameid"));
        assertEquals("2026-12-24", sent.getStringExtra("getDateEnd"));

        MainTabActivity.showNewsNotification("5003", reminder);
        // After showNewsNotification with the same id, no alarm remains scheduled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void notificationTapsOpenTheMessagesTabAndThePushedNews() {
        Intent dailyLucky = new Intent(app, MainTabActivity.class).putExtra("DAILY_LUCKY", true).putExtra("data", "{}");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, dailyLucky).setup();
        MainTabActivity tabs = controller.get();
        // The DAILY_LUCKY extra makes the pager start on page 3, the messages tab.
        assertEquals(3, ((ViewPager) tabs.findViewById(R.id.mainPager)).getCurrentItem());

        // a news push as OneSignal hands it over: the notification's own fields
        String push = "{\"id\":\"5002\",\"gameID\":\"1001\",\"alert\":\"New season\",\"news_link\":\"http://www.newsportal.example/n/5002\"}";
        // newIntent delivers the push to the running activity rather than building a new one.
        controller.newIntent(new Intent(app, MainTabActivity.class).putExtra("NEWS_PUSH_NOTI", true).putExtra("news", push));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The push's id field becomes NewsID in the JSON handed to NewsDetailActivity; the extra
        // is also the failure message.
        assertTrue(detail.getStringExtra("news"), detail.getStringExtra("news").contains("\"NewsID\":\"5002\""));
        // Likewise the push's alert becomes the Subject.
        assertTrue(detail.getStringExtra("news").contains("\"Subject\":\"New season\""));
    }

    @Test
    public void afterAnInstallTheResumedTabsKeepTheirTitlesAndTheMessagesBadge() throws Exception {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity tabs = controller.get();
        // Tab 1 holds AllGamesMobileFragment; loadedList waits for its list to show six rows.
        tabs.selectTab(1);
        RecyclerView mobile = GameTestSupport.loadedList(GameTestSupport.find(tabs, AllGamesMobileFragment.class), 6);
        GameTestSupport.row(mobile, 2).findViewById(R.id.btnInstall).performClick();
        // A full stop and restart cycle, as when the user returns to the app after the install
        // click.
        controller.pause().stop().restart().start().resume();
        // Lets pending work from the resume run before the tabs are read.
        Pump.settle(50);

        assertEquals(StartFlow.TAB_TITLES, StartFlow.tabTitles(tabs));
        // deliverReceived hands the news JSON to the app's push handler as a received
        // notification.
        OneSignal.deliverReceived("t", "News", new JSONObject().put("alert", "News").put("id", "5009")
                .put("gameID", "1001").put("news_link", "http://www.newsportal.example/n/5009"));
        TabLayout tabLayout = tabs.findViewById(R.id.mainTabs);
        TextView badge = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tabBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // One pushed news item shows as a badge of "1" on tab 3.
        assertEquals("1", badge.getText().toString());
    }
}
