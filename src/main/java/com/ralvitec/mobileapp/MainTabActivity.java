/*
 * Hosts the five main tabs in a ViewPager driven by a TabLayout, and holds in static fields the
 * country, pref keys, image options and HTTP client that other screens read. onCreate loads the
 * image options and the country config, fills the pager adapter, and then gives each tab a custom
 * view; it keeps the badge TextViews in static fields so that setNotiCount can update them from
 * anywhere. Extras that arrive through onCreate or onNewIntent open a news page, the messages tab
 * or the game login screen. Profile photo results are uploaded through a chain of Firebase calls.
 * Static helpers format API dates and set or cancel reminder alarms through AlarmManager, using
 * the application context stored in onCreate.
 */
package com.ralvitec.mobileapp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ralvitec.mobileapp.Utils.ImageLoaderConfig;
import com.ralvitec.mobileapp.Utils.NotificationDatabase;
import com.ralvitec.mobileapp.Utils.NotificationPublisher;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.Utils.PreferenceStore;
import com.ralvitec.mobileapp.gamelogin.GameLoginActivity;
import com.ralvitec.mobileapp.model.NewsReminder;
import com.ralvitec.mobileapp.model.NewsResponse;
import com.ralvitec.mobileapp.model.NotificationRecord;
import com.ralvitec.mobileapp.news.GameMainFragment;
import com.ralvitec.mobileapp.news.MessageFragment;
import com.ralvitec.mobileapp.news.MyFeedFragment;
import com.welriria.android.PlayPassPreferences;
import com.welriria.android.ProfileActivity;
import com.welriria.android.SdkManager;
import com.welriria.model.UserData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

    // Pref key of the followed-games set of the current country.
    public static String followGameKey;

    // PreferenceStore set keys of the current country: favourite news, reminders, liked and
    // shared news.
    public static String favoriteKey = "FAVORITE_NEWS_2";
    public static String reminderKey = "REMINDER_NEWS_2";
    public static String likeAction = "LIKE_NEWS_2";
    public static String shareAction = "SHARE_NEWS_2";

    // Height in px of the news thumbnails, from the screen width.
    public static int newsImageHeight;

    public static AsyncHttpClient httpClient = new AsyncHttpClient();

    // Set when the language or a favourite changed: the tabs are rebuilt on resume.
    public static boolean reloadTabs = false;
    // Cleared before a game is launched or installed: the game lists reload on resume.
    public static boolean cacheEnabled = true;

    // Unread chats, shown on the friends tab.
    public static int notiCount = 0;
    /**
     * Static so that setNotiCount and other screens can reach the tabs; onDestroy clears it only
     * when the destroyed activity still owns it.
     */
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

    /**
     * Application context for the static alarm helpers, which take no Context; it is set in
     * onCreate, so those helpers need this activity to have been created once.
     */
    private static Context appContext;

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Positions of the messages and friends tabs, -1 until addTabs records them; tabView compares
     * against them to find the badges.
     */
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
        // A 16:9 height taken from the screen width with integer division: a 1080 px wide screen
        // gives 1080 * 9 / 16 = 607.
        newsImageHeight = metrics.widthPixels * 9 / 16;

        // Runs before the tabs are built, so the country and key fields already hold the stored
        // country when the tabs are created.
        applyCountryConfig(this);

        viewPager = (ViewPager) findViewById(R.id.mainPager);
        tabLayout = (TabLayout) findViewById(R.id.mainTabs);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Filled before setAdapter so the pager sees every page at once, and before setTabViews so
        // that messageTab and friendTab are known when the badges are picked.
        addTabs();
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every tab's fragment alive, so none is rebuilt
        // when the user swipes away from it.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, which creates the tabs that receive the custom views.
        setTabViews();

        // Only on a fresh start; after a recreation the same intent would otherwise open its news
        // or login screen a second time.
        if (savedInstanceState == null) {
            handleExtras(getIntent());
        }
    }

    /** The tabs' own views and badges; TabLayout makes its tabs anew on each adapter change. */
    private void setTabViews() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // setupWithViewPager made one tab per page, so each index below getCount has a tab.
            tabLayout.getTabAt(i).setCustomView(tabView(i));
        }

        // The messages badge appears only when the database reports unread notifications; with
        // zero it is left as the freshly inflated layout has it.
        int unread = new NotificationDatabase(this).getUnreadCount();
        if (notiCountView != null && unread > 0) {
            notiCountView.setVisibility(View.VISIBLE);
            notiCountView.setText(String.valueOf(unread));
        }
        // Reapplies the last unread chat count to the friends badge that was just created.
        setNotiCount(notiCount);
    }

    /**
     * The tabs in their order: news.MyFeedFragment at 0 and news.GameMainFragment at 1 (the
     * feed's "Follow now" selects tab 1), then FriendFragment, news.MessageFragment and
     * ProfileFragment.
     */
    private void addTabs() {
        pagerAdapter.add(MyFeedFragment.newInstance(), R.string.main_tab_feed, R.drawable.main_tab_feed);
        pagerAdapter.add(GameMainFragment.newInstance(), R.string.main_tab_games, R.drawable.main_tab_games);
        // add returns the index, so these two positions, 2 and 3, follow from the order of the
        // calls.
        friendTab = pagerAdapter.add(FriendFragment.newInstance("", ""), R.string.main_tab_friends, R.drawable.main_tab_friends);
        messageTab = pagerAdapter.add(MessageFragment.newInstance("", ""), R.string.main_tab_messages, R.drawable.main_tab_messages);
        pagerAdapter.add(ProfileFragment.newInstance("", ""), R.string.main_tab_profile, R.drawable.main_tab_profile);
    }

    private View tabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
        ((ImageView) view.findViewById(R.id.tabIcon)).setImageResource(pagerAdapter.icons.get(position));
        ((TextView) view.findViewById(R.id.tabTitle)).setText(pagerAdapter.titles.get(position));
        TextView badge = (TextView) view.findViewById(R.id.tabBadge);
        // Each rebuild points the static badge fields at the newly inflated views, so later count
        // updates reach what is on screen.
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
        // Stores the new intent so that later getIntent calls see it rather than the one that
        // started the activity.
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
        // The flag and the payload are both needed, and newsJson normalises the payload before
        // NewsDetailActivity gets it.
        if (isSet(extras, "NEWS_PUSH_NOTI") && extras.get("news") != null) {
            Intent news = new Intent(this, NewsDetailActivity.class);
            news.putExtra("openBy", "noti");
            news.putExtra("news", newsJson(extras.get("news").toString()));
            startActivity(news);
        }
        if (isSet(extras, "DAILY_LUCKY")) {
            // addTabs sets messageTab during onCreate, so it is a real position whenever this
            // runs.
            selectTab(messageTab);
        }
        // A game asked for a login with the user's PlayID (forwarded by the splash).
        if (isSet(extras, SdkManager.gameRequestLoginKey)) {
            Intent login = new Intent(this, GameLoginActivity.class);
            login.putExtra("partnerCode", text(extras, SdkManager.gamePartnerCodeKey));
            login.putExtra("serviceID", text(extras, SdkManager.serviceIdKey));
            login.putExtra("deviceID", text(extras, SdkManager.deviceIdKey));
            startActivity(login);
        }
    }

    private static String text(Bundle extras, String key) {
        Object value = extras.get(key);
        // A missing key gives null, and any other type is passed on as its string form, so typed
        // extras and string extras both work.
        return value == null ? null : value.toString();
    }

    /**
     * The news of a reminder comes as NewsItem JSON; a news push carries the notification's own
     * fields (id, gameID, alert, news_link ...), which are mapped onto a NewsItem as the
     * notification list does.
     */
    private static String newsJson(String json) {
        // A payload with no gameID is taken to be NewsItem JSON already and is returned unchanged.
        NotificationRecord record = new Gson().fromJson(json, NotificationRecord.class);
        if (record.getGameID() == null) {
            return json;
        }
        NewsResponse.NewsItem item = new NewsResponse.NewsItem();
        // Uses news_link and falls back to link when the push has none.
        item.setHtml(record.getNews_link() != null ? record.getNews_link() : record.getLink());
        item.setNewsID(record.getId());
        // The push carries no like count, so it starts at zero.
        item.setLike("0");
        item.setSubject(record.getAlert());
        item.setWebName(record.getGameName());
        item.setWebID(record.getGameID());
        item.setGames_detail_iconGame306(record.getGameIcon());
        item.setStartDate(record.getDate());
        item.setTypeName(record.getCategoryIOS());
        item.setEndDate(record.getDateEnd());
        item.setViews(record.getViews());
        // Serialised back, so both kinds of payload reach NewsDetailActivity as NewsItem JSON.
        return new Gson().toJson(item);
    }

    private static boolean isSet(Bundle extras, String key) {
        Object value = extras.get(key);
        // Accepts a Boolean true or the string "true", since both print as true; any other value,
        // such as "TRUE" or "1", counts as unset.
        return value != null && "true".equals(value.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either flag forces a rebuild; both are reset first so that the next resume does not
        // rebuild again.
        if (reloadTabs || !cacheEnabled) {
            reloadTabs = false;
            cacheEnabled = true;
            // With POSITION_NONE the fragments are detached and reattached and TabLayout recreates
            // its tabs, so the custom views must be set again.
            pagerAdapter.notifyDataSetChanged();
            setTabViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when no newer main screen has taken the statics over.
        if (tabLayout == findViewById(R.id.mainTabs)) {
            tabLayout = null;
            notiCountView = null;
            friendCountView = null;
        }
    }

    /**
     * The profile tab's photo: 555 a picked picture (Uri), 556 a camera shot (Bitmap in "data").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked-picture branch needs data for its Uri, and the camera branch reads its bitmap
        // from data's extras.
        if (requestCode == 555 && resultCode == RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                InputStream in = getContentResolver().openInputStream(uri);
                Bitmap bitmap;
                try {
                    // Decoded and scaled before the stream closes; the finally closes the stream
                    // even when decoding throws.
                    bitmap = ProfileActivity.scaleBitmap(BitmapFactory.decodeStream(in), 200, true);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                // Two lookups of the file path; if both fail, the EXIF step is skipped and the
                // orientation stays ORIENTATION_NORMAL.
                String filePath = ProfileActivity.getImagePath(this, uri);
                if (filePath == null) {
                    filePath = ProfileActivity.getRealPathFromUri(this, uri);
                }
                int orientation = ExifInterface.ORIENTATION_NORMAL;
                if (filePath != null && !filePath.equals("")) {
                    // ORIENTATION_NORMAL is also used when the file has no orientation tag; the
                    // value read here is what rotateBitmap receives.
                    orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
                uploadPhoto(ProfileActivity.rotateBitmap(bitmap, orientation));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 556 && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            uploadPhoto(ProfileActivity.scaleBitmap(photo, 200, true));
        }
    }

    /**
     * As the SDK's profile screen does: the JPEG into storage, its URL on the auth profile, in
     * users/{uid}/photoURL and in the stored profile, then the profile tab redrawn.
     */
    private void uploadPhoto(Bitmap bitmap) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, Please wait...");
        progressDialog.show();
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        final PlayPassPreferences session = new PlayPassPreferences(this);
        // Each user's photo goes to images/{uid}, so a new upload overwrites that user's previous
        // object. This needs a signed-in user, because currentUser is dereferenced here.
        StorageReference userPhotoRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://photos.example/").child("images").child(currentUser.getUid());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the whole byte array is sent in a single
        // putBytes call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        // Shared by the upload and the database write, so a failure in either one logs and closes
        // the dialog.
        final OnFailureListener failed = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(logTag, "photo upload failed: " + e);
                progressDialog.dismiss();
            }
        };
        userPhotoRef.putBytes(stream.toByteArray()).addOnFailureListener(failed).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Each later step starts only after the previous one succeeds; a failed profile
                // update ends the chain without touching the database or the stored profile.
                final Uri downloadUrl = taskSnapshot.getDownloadUrl();
                currentUser.updateProfile(new UserProfileChangeRequest.Builder().setPhotoUri(downloadUrl).build())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (!task.isSuccessful()) {
                                    progressDialog.dismiss();
                                    return;
                                }
                                FirebaseDatabase.getInstance().getReference().child("users").child(currentUser.getUid()).child("photoURL")
                                        .setValue(String.valueOf(downloadUrl)).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // The stored profile is updated last, and then
                                        // refreshProfile is called and the dialog closed.
                                        UserData user = session.getUserProfile();
                                        user.setPhotoURL(String.valueOf(downloadUrl));
                                        session.setUserProfile(user);
                                        ProfileFragment.refreshProfile();
                                        progressDialog.dismiss();
                                    }
                                }).addOnFailureListener(failed);
                            }
                        });
            }
        });
    }

    public static void setNotiCount(int count) {
        notiCount = count;
        // Copied into a local so that the check and the posted update use the same view, even if
        // onDestroy clears the field in between.
        final TextView badge = friendCountView;
        if (badge != null) {
            // post runs the update on the badge's UI thread, so callers on other threads can use
            // this method; the count is read when the update runs, so the newest value wins.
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
        // An empty pref means "2", the same default the fields start with.
        countryCode = selected.equals("") ? "2" : selected;
        location = countryCode;
        int keyId;
        // Any code not listed, including "2", falls to the TH key; for "5" this gives
        // key_follow_game_vn and keys such as FAVORITE_NEWS_5.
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
        favoriteKey = "FAVORITE_NEWS_" + countryCode;
        reminderKey = "REMINDER_NEWS_" + countryCode;
        likeAction = "LIKE_NEWS_" + countryCode;
        shareAction = "SHARE_NEWS_" + countryCode;
    }

    private static Date parseApiDate(String date) {
        if (date == null) {
            return null;
        }
        // The longer pattern is tried first, so a full value keeps its time; a date-only value
        // fails that pattern and parses with the second.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                // A new formatter is made per call because SimpleDateFormat keeps mutable state;
                // the English locale keeps month names the same on every device.
                return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // null for a null value or for one that matches neither pattern; formatDate turns that
        // into an empty string.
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
        // hh together with aa gives a 12-hour clock with an AM/PM marker.
        return new SimpleDateFormat("dd-MM-yyyy hh:mm aa", Locale.ENGLISH).format(calendar.getTime());
    }

    public static String formatNewsDates(String start, String end, Context context) {
        String from = formatDate(start);
        String to = formatDate(end);
        // An end that does not parse, or one that shows the same day as the start, gives the start
        // alone; when neither date parses, the result is empty.
        if (to.equals("") || to.equals(from)) {
            return from;
        }
        if (from.equals("")) {
            // Reached only when the start failed to parse and the end did parse.
            return to;
        }
        return from + " - " + to;
    }

    private static PendingIntent reminderIntent(String newsId, Intent intent) {
        // The news id, parsed as an int, is the request code, so each news item gets its own
        // alarm; a non-numeric id throws NumberFormatException. Extras play no part in
        // PendingIntent matching, so a bare intent can cancel the alarm, and FLAG_UPDATE_CURRENT
        // replaces the extras of an earlier one.
        return PendingIntent.getBroadcast(appContext, Integer.parseInt(newsId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sets an alarm at when that makes NotificationPublisher post the reminder of the news.
     */
    public static void scheduleNotification(NewsReminder reminder, String subject, Calendar when) {
        // Built now and carried inside the intent, so NotificationPublisher has it ready when the
        // alarm fires.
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
        // RTC_WAKEUP fires at a wall-clock time and wakes the device for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), reminderIntent(reminder.getNewsid(), intent));
    }

    /**
     * Moves the alarm of a reminder to when.
     */
    public static void scheduleNewsNotification(NewsReminder reminder, Calendar when) {
        // Cancels the pending alarm before the new one is set.
        showNewsNotification(reminder.getNewsid(), reminder);
        scheduleNotification(reminder, reminder.getNewstitle(), when);
    }

    /**
     * Cancels the alarm of the news reminder (the callers remove the reminder next).
     */
    public static void showNewsNotification(String newsId, NewsReminder reminder) {
        Intent intent = new Intent(appContext, NotificationPublisher.class);
        // The same component and request code as the scheduled intent, so it matches that alarm
        // even though it has no extras.
        PendingIntent pendingIntent = reminderIntent(newsId, intent);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Also cancels the PendingIntent itself, so no stale copy stays registered.
        pendingIntent.cancel();
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Three parallel lists that add keeps at the same length; an entry's index is its tab
         * position.
         */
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
            // The new entry's position, for example 2 for the third tab added.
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
