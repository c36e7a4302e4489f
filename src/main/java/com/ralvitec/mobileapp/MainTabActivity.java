package com.ralvitec.mobileapp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ralvitec.mobileapp.Utils.ImageLoaderConfig;
import com.ralvitec.mobileapp.Utils.NotificationDatabase;
import com.ralvitec.mobileapp.Utils.NotificationPublisher;
import com.ralvitec.mobileapp.Utils.PreferenceStore;
import com.ralvitec.mobileapp.model.NewsReminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's main screen after the splash: the tabs (feed, games, friends, messages, profile) in a
 * TabLayout over a ViewPager, and the settings the tabs and their screens share (country, pref
 * keys, image options, the HTTP client, request codes, reminder alarms).
 */
public class MainTabActivity extends AppCompatActivity {

    public static final String logTag = "RalvitecMobileApp";

    // Image options: avatars and game icons, and news, banner and cover pictures.
    public static DisplayImageOptions imageOptions;
    public static DisplayImageOptions imageOptionsAlt;

    // Country id of pref CountrySelected ("2" TH, "3" SG, "5" VN, "9" ID, "13" PH, "15" MY);
    // location is the same value under the name the feed uses.
    public static String countryCode = "2";
    public static String location = "2";

    // Pref key of the followed-games set of the current country; followKey is the same value.
    public static String followGameKey;
    public static String followKey;

    // PreferenceStore set keys of the current country: favourite news, reminders, liked and
    // shared news.
    public static String favoriteKey = "FAVORITE_NEWS_2";
    public static String reminderKey = "REMINDER_NEWS_2";
    public static String likeAction = "LIKE_NEWS_2";
    public static String shareAction = "SHARE_NEWS_2";

    // Height in px of the news thumbnails, from the screen width.
    public static int tabIconSize;

    public static AsyncHttpClient httpClient = new AsyncHttpClient();

    // Set when the language or a favourite changed: the tabs are rebuilt on resume.
    public static boolean busy = false;
    // Cleared before a game is launched or installed: the game lists reload on resume.
    public static boolean cacheEnabled = true;

    // Unread chats, shown on the friends tab.
    public static int notiCount = 0;
    public static TabLayout tabLayout;
    // Unread notifications, shown on the messages tab.
    public static TextView notiCountView;
    private static TextView friendCountView;

    public static final int REQUEST_CHECK_GAME = 101;
    public static final int REQUEST_INSTALL_GAME = 102;
    public static final int REQUEST_NOTIFY = 103;
    public static final int REQUEST_LOGIN = 104;
    // GameMainActivity is started with gameDetailRequestCode and the game lists refresh on
    // refreshRequestCode: the same code.
    public static final int gameDetailRequestCode = 201;
    public static final int refreshRequestCode = gameDetailRequestCode;

    private static Context appContext;

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private int messageTab = -1;
    private int friendTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_layout);
        appContext = getApplicationContext();

        ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig(this);
        imageOptions = imageLoaderConfig.getGameImageOptions();
        imageOptionsAlt = imageLoaderConfig.getNewsImageOptions();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        tabIconSize = metrics.widthPixels * 9 / 16;

        applyCountryConfig(this);

        viewPager = (ViewPager) findViewById(R.id.mainPager);
        tabLayout = (TabLayout) findViewById(R.id.mainTabs);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        addTabs();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(tabView(i));
        }

        int unread = new NotificationDatabase(this).getUnreadCount();
        if (notiCountView != null && unread > 0) {
            notiCountView.setVisibility(View.VISIBLE);
            notiCountView.setText(String.valueOf(unread));
        }
        setNotiCount(notiCount);

        handleExtras(getIntent());
    }

    /**
     * The tabs in their order: news.MyFeedFragment at 0 and news.GameMainFragment at 1 (the
     * feed's "Follow now" selects tab 1), then FriendFragment, news.MessageFragment and
     * ProfileFragment.
     * Not in the build yet, so not in the pager: all five.
     */
    private void addTabs() {
    }

    private View tabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
        ((ImageView) view.findViewById(R.id.tabIcon)).setImageResource(pagerAdapter.icons.get(position));
        ((TextView) view.findViewById(R.id.tabTitle)).setText(pagerAdapter.titles.get(position));
        TextView badge = (TextView) view.findViewById(R.id.tabBadge);
        if (position == messageTab) {
            notiCountView = badge;
        } else if (position == friendTab) {
            friendCountView = badge;
        }
        return view;
    }

    public void selectTab(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    /**
     * Extras come typed (notifications) or as strings (forwarded by the splash).
     */
    private void handleExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if (isSet(extras, "DAILY_LUCKY") && messageTab >= 0) {
            selectTab(messageTab);
        }
    }

    private static boolean isSet(Bundle extras, String key) {
        Object value = extras.get(key);
        return value != null && "true".equals(value.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (busy || !cacheEnabled) {
            busy = false;
            cacheEnabled = true;
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabLayout = null;
        notiCountView = null;
        friendCountView = null;
    }

    public static void setNotiCount(int count) {
        notiCount = count;
        final TextView badge = friendCountView;
        if (badge != null) {
            badge.post(new Runnable() {
                @Override
                public void run() {
                    badge.setText(String.valueOf(notiCount));
                    badge.setVisibility(notiCount > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Reloads the country of pref CountrySelected and the keys that depend on it.
     */
    public static void applyCountryConfig(Context context) {
        String selected = new PreferenceStore(context).getString("CountrySelected");
        countryCode = selected.equals("") ? "2" : selected;
        location = countryCode;
        int keyId;
        switch (countryCode) {
            case "3":
                keyId = R.string.key_follow_game_sg;
                break;
            case "5":
                keyId = R.string.key_follow_game_vn;
                break;
            case "9":
                keyId = R.string.key_follow_game_id;
                break;
            case "13":
                keyId = R.string.key_follow_game_ph;
                break;
            case "15":
                keyId = R.string.key_follow_game_my;
                break;
            default:
                keyId = R.string.key_follow_game_th;
        }
        followGameKey = context.getString(keyId);
        followKey = followGameKey;
        favoriteKey = "FAVORITE_NEWS_" + countryCode;
        reminderKey = "REMINDER_NEWS_" + countryCode;
        likeAction = "LIKE_NEWS_" + countryCode;
        shareAction = "SHARE_NEWS_" + countryCode;
    }

    private static Date parseApiDate(String date) {
        if (date == null) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * API date "yyyy-MM-dd[ HH:mm:ss]" to "dd MMM yyyy"; "" when it does not parse.
     */
    public static String formatDate(String date) {
        Date parsed = parseApiDate(date);
        return parsed == null ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parsed);
    }

    public static String formatDateTime(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return new SimpleDateFormat("dd-MM-yyyy hh:mm aa", Locale.ENGLISH).format(calendar.getTime());
    }

    public static String formatNewsDates(String start, String end, Context context) {
        String from = formatDate(start);
        String to = formatDate(end);
        if (to.equals("") || to.equals(from)) {
            return from;
        }
        if (from.equals("")) {
            return to;
        }
        return from + " - " + to;
    }

    private static PendingIntent reminderIntent(String newsId, Intent intent) {
        return PendingIntent.getBroadcast(appContext, Integer.parseInt(newsId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sets an alarm at when that makes NotificationPublisher post the reminder of the news.
     */
    public static void scheduleNotification(NewsReminder reminder, String subject, Calendar when) {
        Notification notification = new NotificationCompat.Builder(appContext)
                .setContentTitle(subject)
                .setContentText(reminder.getGamename())
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();

        Intent intent = new Intent(appContext, NotificationPublisher.class);
        intent.putExtra("notification-id", reminder.getNewsid());
        intent.putExtra("notification", notification);
        intent.putExtra("getHtml", reminder.getHtml());
        intent.putExtra("getTitle", subject);
        intent.putExtra("getGameName", reminder.getGamename());
        intent.putExtra("getGameid", reminder.getGameid());
        intent.putExtra("getImage", reminder.getGameicon());
        intent.putExtra("getDateStart", reminder.getStartdate_string());
        intent.putExtra("getCategory", reminder.getCategory());
        intent.putExtra("getDateEnd", reminder.getEnddate_string());

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), reminderIntent(reminder.getNewsid(), intent));
    }

    /**
     * Moves the alarm of a reminder to when.
     */
    public static void scheduleNewsNotification(NewsReminder reminder, Calendar when) {
        showNewsNotification(reminder.getNewsid(), reminder);
        scheduleNotification(reminder, reminder.getNewstitle(), when);
    }

    /**
     * Cancels the alarm of the news reminder (the callers remove the reminder next).
     */
    public static void showNewsNotification(String newsId, NewsReminder reminder) {
        Intent intent = new Intent(appContext, NotificationPublisher.class);
        PendingIntent pendingIntent = reminderIntent(newsId, intent);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {
        final List<Fragment> fragments = new ArrayList<>();
        final List<Integer> titles = new ArrayList<>();
        final List<Integer> icons = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        int add(Fragment fragment, int title, int icon) {
            fragments.add(fragment);
            titles.add(title);
            icons.add(icon);
            return fragments.size() - 1;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Detached and attached again on notifyDataSetChanged, so each tab reloads.
            return POSITION_NONE;
        }
    }
}
