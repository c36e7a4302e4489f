/*
 * Opens the main tabs for a signed-in account that follows games 1001 to 1004, finds the inner My
 * Feed page, waits for its first rows, then drives it: load-more from a bottom pull, retry after a
 * 503, the empty state, offline load-more, like and share, a favourite that shows up on the
 * favourite tab, and a reminder that fires a notification. Rows are read after layout() has
 * measured the list by hand, and pulls call the refresh layout's private listener directly.
 * MyFeedFragment.feedAdapter and MainTabActivity.httpClient are static, so they are reset before
 * each activity is built.
 */
package com.ralvitec.mobileapp.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.Utils.GameFollowManager;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.Utils.NotificationPublisher;
import com.ralvitec.mobileapp.model.GameNotification;
import com.ralvitec.mobileapp.news.FavoriteFragment;
import com.ralvitec.mobileapp.news.ReminderFragment;
import com.ralvitec.mobileapp.news.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import stubserver.NewsCatalog;
import stubserver.StubServer;
import testsupport.Pump;

/** The My Feed tab of the main screen: rows from get_myfeed, load-more, like, share, favourite, reminder. */
@RunWith(RobolectricTestRunner.class)
public class MyFeedFragmentTest {
    /**
     * Set again by openTheFeed before each test and used by every helper below.
     */
    private MainTabActivity activity;
    private MyFeedFragment feed;
    private RecyclerView list;

    @Before
    public void openTheFeed() {
        Pump.server();
        SignedIn.account("feed");
        Context context = RuntimeEnvironment.getApplication();
        GameFollowManager follows = new GameFollowManager(context);
        // Following four games under the th key gives a feed of 12 items across these games, as
        // the first test counts them.
        for (String id : new String[] {"1001", "1002", "1003", "1004"}) {
            follows.saveGameFollow(new GameNotification(id, "", "", true), context.getString(R.string.key_follow_game_th));
        }
        // A new run of the app: no feed yet, and no HTTPS connection kept from an earlier run.
        MyFeedFragment.feedAdapter = null;
        // The client is a static field, so a new one is put in for each test.
        MainTabActivity.httpClient = new AsyncHttpClient();
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        feed = feedPage();
        list = feed.getView().findViewById(R.id.recycler);
        // Waits for both the adapter and at least one row; at this point the adapter can hold no
        // rows yet.
        Pump.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layout();
    }

    /**
     * Two classes share the name MyFeedFragment: the tab in the news package holds the feed page
     * as a child fragment, so the search goes one level down.
     */
    private MyFeedFragment feedPage() {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.ralvitec.mobileapp.news.MyFeedFragment) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof MyFeedFragment) {
                        return (MyFeedFragment) page;
                    }
                }
            }
        }
        // Reached only when no tab holds a feed page.
        throw new AssertionError("no My Feed page on the main screen");
    }

    private void layout() {
        // Runs pending main-thread work, then gives the list an exact 1080 by 6000 size so rows
        // far down get view holders; findViewHolderForAdapterPosition returns null for rows that
        // were not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    private View row(int position) {
        // Lays the list out again on each read, so rows added or rebound after a click get
        // holders.
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** The user's pull at the top or bottom of the list, as SwipyRefreshLayout reports it. */
    private SwipyRefreshLayout pull(SwipyRefreshLayoutDirection direction) throws Exception {
        // mListener is private, so it is read through reflection; setRefreshing(true) first leaves
        // the spinner on the way a real pull does, so tests can check that the fragment turns it
        // off.
        SwipyRefreshLayout pull = feed.getView().findViewById(R.id.swipeRefresh);
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh(direction);
        return pull;
    }

    @Test
    public void showsTheFollowedGamesNewsAndLoadsMoreAtTheBottom() throws Exception {
        // 12 items of games 1001..1004; the first page is rows 0..9, newest first.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Dragon Encounter: new season opens", text(0, R.id.hederNews));
        assertEquals("Dragon Encounter", text(0, R.id.txt_namegame));
        // the banners of the country (location 2) above the list
        Pump.until(() -> feed.getView().findViewById(R.id.rowBanner).getVisibility() == View.VISIBLE);
        // The country's banner pager holds 3 pages.
        assertEquals(3, ((ViewPager) feed.getView().findViewById(R.id.viewpager)).getAdapter().getCount());

        SwipyRefreshLayout pull = pull(SwipyRefreshLayoutDirection.BOTTOM);
        // The second page adds rows 10 and 11, bringing the count to 12.
        Pump.until(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Heroes Flick: boss rush", text(11, R.id.hederNews));
        // The spinner stops once the second page has loaded.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void aPageThatFailedToLoadComesOnRetry() throws Exception {
        String path = "/th/apimobile/mobileapp2017/get_myfeed.php";
        // outage returns the route it replaced; finally puts it back even if the wait fails, so
        // the retry below reaches the real page.
        StubServer.Handler server = Pump.outage("api.example", path);
        try {
            pull(SwipyRefreshLayoutDirection.BOTTOM);
            Pump.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StubServer.route("api.example", path, server);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the route back, the alert's positive button loads the missed page.
        Pump.until(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void withNoGameFollowedFollowNowOpensTheGamesTab() throws Exception {
        for (String id : new String[] {"1001", "1002", "1003", "1004"}) {
            // Unfollows all four games, so the top pull below reloads with nothing followed.
            new GameFollowManager(activity).unfollowGame(MainTabActivity.followGameKey, id);
        }
        pull(SwipyRefreshLayoutDirection.TOP);
        View empty = feed.getView().findViewById(R.id.noFollowLayout);
        Pump.until(() -> empty.getVisibility() == View.VISIBLE);
        feed.getView().findViewById(R.id.btnFollowNow).performClick();
        // Index 1 is Games in the tab order shown by StartFlow.TAB_TITLES.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.mainPager)).getCurrentItem());
    }

    @Test
    public void offlineLoadMoreStopsTheSpinnerAndOffersARetry() throws Exception {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the bottom pull fails at once: no pump is needed before the
        // spinner is checked off and the alert is checked shown.
        shadowOf(network).setActiveNetworkInfo(null);
        SwipyRefreshLayout pull = pull(SwipyRefreshLayoutDirection.BOTTOM);
        assertFalse(pull.isRefreshing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likeAndShareChangeTheCounts() {
        // The expected counts come from the catalog as strings and are parsed to add one; for
        // example, "7" becomes "8".
        String likes = NewsCatalog.find("5001").like;
        row(0).findViewById(R.id.likeArea).performClick();
        String liked = String.valueOf(Integer.parseInt(likes) + 1);
        Pump.until(() -> text(0, R.id.sumLikeMyFeed_txt).equals(liked));
        assertTrue(new FavoriteNewsManager(activity).hasNews(MainTabActivity.likeAction, "5001"));

        // A second click on like undoes it: the count goes back and 5001 leaves the like set.
        row(0).findViewById(R.id.likeArea).performClick();
        Pump.until(() -> text(0, R.id.sumLikeMyFeed_txt).equals(likes));
        assertFalse(new FavoriteNewsManager(activity).hasNews(MainTabActivity.likeAction, "5001"));

        String shares = NewsCatalog.find("5001").share;
        // Counted first, so the check below is relative to shares made by earlier tests.
        int shared = ShareDialog.getSharedContents().size();
        row(0).findViewById(R.id.shareArea).performClick();
        String sharedCount = String.valueOf(Integer.parseInt(shares) + 1);
        Pump.until(() -> text(0, R.id.sumShareMyFeed_txt).equals(sharedCount));
        assertEquals(shared + 1, ShareDialog.getSharedContents().size());
        assertTrue(new FavoriteNewsManager(activity).hasNews(MainTabActivity.shareAction, "5001"));
    }

    @Test
    public void aFavouriteIsListedOnTheFavouriteTabAndRemovedFromIt() {
        // Row 1 is news 5002, the "double drop weekend" item that is checked below.
        row(1).findViewById(R.id.favoriteIcon_myfeed).performClick();
        Pump.until(() -> FavoriteFragment.recyclerView != null && FavoriteFragment.recyclerView.getAdapter().getItemCount() == 1);
        assertEquals("Dragon Encounter: double drop weekend", FavoriteFragment.favorites.get(0).getNewstitle());

        RecyclerView favourites = FavoriteFragment.recyclerView;
        favourites.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        favourites.layout(0, 0, 1080, 2000);
        // The favourite list is static and gets the same manual layout, so its first row has a
        // holder.
        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favBtn).performClick();
        Pump.settle(100);
        assertEquals(0, FavoriteFragment.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, FavoriteFragment.emptyView.getVisibility());
        assertFalse(new FavoriteNewsManager(activity).hasNews(MainTabActivity.favoriteKey, "5002"));
    }

    @Test
    public void aReminderFiresANotificationThatOpensTheNews() {
        // The reminder opens a date picker; confirming it opens a time picker, which is why the
        // main looper is idled before the time dialog is read.
        row(0).findViewById(R.id.reminderIcon_myfeed).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow keeps the alarm in the future whatever the current time is.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pump.settle(50);

        assertTrue(new NewsStorage(activity).hasReminder(MainTabActivity.reminderKey, "5001"));
        assertEquals(1, ReminderFragment.recyclerView.getAdapter().getItemCount());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), at.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Hands the alarm's saved intent to the receiver directly, as the alarm would when it
        // fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new NotificationPublisher().onReceive(activity, fired);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the news id, 5001.
        Notification shown = shadowOf(notifications).getNotification(5001);
        assertNotNull(shown);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("NEWS_PUSH_NOTI", false));
        assertTrue(open.getStringExtra("news").contains("\"NewsID\":\"5001\""));

        // Opening the tabs with the notification's intent forwards the same news to the detail
        // screen.
        Robolectric.buildActivity(MainTabActivity.class, open).setup();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("news").contains("\"NewsID\":\"5001\""));
    }
}
