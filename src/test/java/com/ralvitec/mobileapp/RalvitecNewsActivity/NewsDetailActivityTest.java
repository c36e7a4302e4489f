/*
 * Robolectric tests of the news detail screen. Setup starts the stub server, initialises the SDK,
 * signs in and builds the main screen before any detail page opens. open() builds a detail page
 * from an item's JSON and an openBy value, optionally as an event. Tests then drive likes,
 * favourites, reminders, shares and event steps. They check local stores, the stub catalog's
 * counts, the alarm manager, share contents and the dialogs shown. Event answers depend on the
 * device's ANDROID_ID and the signed-in master id, so event tests set these first.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.facebook.share.model.ShareLinkContent;
import com.google.gson.Gson;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.news.SignedIn;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.model.NewsResponse;
import com.welriria.android.PlayPassPreferences;
import com.welriria.android.SdkManager;
import com.welriria.android.SignInActivity;
import com.welriria.model.UserData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stubserver.NewsCatalog;
import stubserver.StubServer;
import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Pump.server();
        SdkManager.getInstance().init(app); // as the application does
        SignedIn.account("detail"); // the main screen's tabs belong to a signed-in user
        Robolectric.buildActivity(MainTabActivity.class).setup(); // the news open from the main screen
    }

    /** What a PlayID sign-in leaves in the SDK's preferences. */
    static void signIn(Context context, String masterId, String displayName) {
        // Stores the user with the given master id, and an e-mail built from displayName, in the
        // SDK's preferences, with login type "EMAIL". It is package-private because
        // IncentiveHistoryFragmentTest signs in through it as well.
        UserData user = new UserData();
        user.setDisplayName(displayName);
        UserData.Profile profile = new UserData.Profile();
        profile.setRalvitec_masterID(masterId);
        profile.setPlayIDEmail(displayName + "@mail.example");
        user.setProfile(profile);
        PlayPassPreferences prefs = new PlayPassPreferences(context);
        prefs.setUserProfile(user);
        prefs.setUserLogin("EMAIL");
    }

    /** The feed opens an item with its JSON and "openBy". */
    private NewsDetailActivity open(String json, String openBy, boolean event) {
        Intent intent = new Intent(app, NewsDetailActivity.class).putExtra("news", json).putExtra("openBy", openBy);
        // The "event" extra is added only for events. Feed items open without it, rather than with
        // false.
        if (event) {
            intent.putExtra("event", true);
        }
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aFeedItemShowsItsArticleAndALikeCountsOnTheServerAndGoesBackToTheList() {
        NewsCatalog.News news = NewsCatalog.find("5001");
        // The catalog keeps likes as a string, so it is parsed to compare the counts after one
        // like and one unlike.
        int likes = Integer.parseInt(news.like);
        NewsDetailActivity detail = open(news.toJson().toString(), "myFeed", false);

        // The WebView is the first child of frameWebView. The page loads the item's html field as
        // its URL.
        WebView page = (WebView) ((FrameLayout) detail.findViewById(R.id.frameWebView)).getChildAt(0);
        assertEquals(news.html, shadowOf(page).getLastLoadedUrl());
        assertEquals("15 Dec 2026", text(detail, R.id.publishedDate));
        assertEquals(String.valueOf(likes), text(detail, R.id.sum_like));

        detail.findViewById(R.id.like_in).performClick();
        // The like is stored locally at once, but the count on screen changes only after the
        // server answers, hence the wait.
        assertTrue(new FavoriteNewsManager(detail).containsNews(MainTabActivity.likeAction, "5001"));
        Pump.until(() -> text(detail, R.id.sum_like).equals(String.valueOf(likes + 1)));
        // news.like is the catalog's own record, so its rise shows that the server counted the
        // like.
        assertEquals(String.valueOf(likes + 1), news.like);
        // A colour filter on the like icon marks the item as liked; unliking clears the filter.
        assertNotNull(((ImageView) detail.findViewById(R.id.like_in)).getColorFilter());

        // the list the item came from gets the new count
        detail.findViewById(R.id.back_button).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("5001", shadowOf(detail).getResultIntent().getStringExtra("newsID"));
        // The result carries the item id and its new count, so the list that opened the item can
        // update that row.
        assertEquals(String.valueOf(likes + 1), shadowOf(detail).getResultIntent().getStringExtra("like"));

        // unlike takes it back
        NewsDetailActivity again = open(news.toJson().toString(), "myFeed", false);
        again.findViewById(R.id.like_in).performClick();
        Pump.until(() -> text(again, R.id.sum_like).equals(String.valueOf(likes)));
        assertFalse(new FavoriteNewsManager(again).containsNews(MainTabActivity.likeAction, "5001"));
        assertNull(((ImageView) again.findViewById(R.id.like_in)).getColorFilter());
    }

    @Test
    public void aLikeTheServerAnswersWithAnErrorPageIsTakenBack() {
        String path = "/th/apimobile/newsapp2017/get_updatelike.php";
        // Pump.outage takes over the like path and returns the handler it replaced. The finally
        // block restores that handler, so later tests get normal answers.
        StubServer.Handler server = Pump.outage("www.newsportal.example", path);
        try {
            NewsDetailActivity detail = open(NewsCatalog.find("5005").toJson().toString(), "myFeed", false);
            FavoriteNewsManager likes = new FavoriteNewsManager(detail);
            detail.findViewById(R.id.like_in).performClick();
            // The like is kept locally first and is removed once the error answer comes back.
            assertTrue(likes.containsNews(MainTabActivity.likeAction, "5005"));
            Pump.until(() -> !likes.containsNews(MainTabActivity.likeAction, "5005"));
        } finally {
            StubServer.route("www.newsportal.example", path, server);
        }
    }

    @Test
    public void openingAFavouriteReadsTheServersLikeCountWithoutChangingIt() throws Exception {
        NewsCatalog.News news = NewsCatalog.find("5002");
        String stored = news.toJson().toString(); // the count as the favourite was kept
        // NewsCatalog.like raises the catalog count by 2 and returns the new value. The stored
        // JSON still holds the older count.
        String likes = NewsCatalog.like("5002", 2); // liked since
        // The item is opened twice to show that reading the server count does not add a like:
        // news.like must still equal likes afterwards.
        for (int i = 0; i < 2; i++) {
            NewsDetailActivity detail = open(stored, "favorite", false);
            Pump.until(() -> text(detail, R.id.sum_like).equals(likes));
        }
        assertEquals(likes, news.like);
        // Takes the two likes back, so other tests see the catalog's count unchanged.
        NewsCatalog.like("5002", -2);
    }

    @Test
    public void favouriteAndReminderAreKeptAndTakenBack() {
        NewsCatalog.News news = NewsCatalog.find("5003");
        NewsDetailActivity detail = open(news.toJson().toString(), "myFeed", false);
        FavoriteNewsManager favourites = new FavoriteNewsManager(detail);
        NewsStorage reminders = new NewsStorage(detail);

        // Each click toggles the favourite, so two clicks leave it unset.
        detail.findViewById(R.id.favBtn).performClick();
        assertTrue(favourites.isNewsFavorite(MainTabActivity.favoriteKey, "5003"));
        detail.findViewById(R.id.favBtn).performClick();
        assertFalse(favourites.isNewsFavorite(MainTabActivity.favoriteKey, "5003"));

        // a reminder: a day, then a time, then an alarm at that moment
        detail.findViewById(R.id.reminderBtn).performClick();
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is answered first. Its positive button leads asynchronously to the time dialog,
        // which the test waits for.
        day.updateDate(2027, Calendar.JANUARY, 10);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pump.until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pump.settle(50);

        assertTrue(reminders.containsNews(MainTabActivity.reminderKey, "5003"));
        Calendar when = Calendar.getInstance();
        // set() does not clear the milliseconds field, so both sides are compared in whole
        // seconds.
        when.set(2027, Calendar.JANUARY, 10, 21, 30, 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(when.getTimeInMillis() / 1000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() / 1000);

        detail.findViewById(R.id.reminderBtn).performClick();
        assertFalse(reminders.containsNews(MainTabActivity.reminderKey, "5003"));
        // Removing the reminder also cancels its alarm, leaving none scheduled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void aNewsItemWithoutAHighlightPictureIsShared() {
        JSONObject news = NewsCatalog.find("5004").toJson();
        // Without HilightPic, the share must still go out with the item's news page as its link.
        news.remove("HilightPic");
        NewsDetailActivity detail = open(news.toString(), "myFeed", false);
        // getSharedContents keeps every share made in the process. The size taken before the click
        // indexes this click's share.
        int shared = ShareDialog.getSharedContents().size();
        detail.findViewById(R.id.shareBtn).performClick();
        assertEquals("http://www.newsportal.example/news/5004.html",
                ((ShareLinkContent) ShareDialog.getSharedContents().get(shared)).getContentUrl().toString());
    }

    @Test
    public void anEventIsJoinedThenSharedForAnItemCodeOfTheChosenGame() {
        signIn(app, "EMAIL.event1", "eventplayer");
        // The fixed device id and the master id decide the server's answers for event 7001,
        // including the step state seen on the second visit.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the banner of event 7001, as the feed hands it on
        NewsResponse.NewsItem banner = new NewsResponse.NewsItem();
        banner.setNewsID("7001");
        banner.setSubject("Winter Festival");
        banner.setLink("http://event.example/m/event/7001.html");
        banner.setHtml("http://event.example/m/event/7001.html");
        banner.setLike("0");
        // openBy "event" together with the event extra shows the event tab instead of the news
        // tab.
        NewsDetailActivity detail = open(new Gson().toJson(banner), "event", true);

        Pump.until(() -> detail.findViewById(R.id.tabEvent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.tabNews).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnHighlight).getVisibility());

        detail.findViewById(R.id.btnJoinEvent).performClick();
        Pump.until(() -> detail.findViewById(R.id.btnEventJoined).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.btnJoinEvent).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tutorial_event).getVisibility());

        // step 1: share the event's link, pick a game, get its item code
        int shared = ShareDialog.getSharedContents().size();
        detail.findViewById(R.id.event1).performClick();
        Pump.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.spinnerGame) != null);
        assertEquals("http://event.example/m/event/7001.html",
                ((ShareLinkContent) ShareDialog.getSharedContents().get(shared)).getContentUrl().toString());
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner games = picker.findViewById(R.id.spinnerGame);
        assertEquals(7, games.getCount()); // "choose a game" and the six games
        // Index 0 is the prompt, so index 3 is the third game.
        games.setSelection(3);
        picker.findViewById(R.id.btnAccept).performClick();
        Pump.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtItemCode) != null);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        String code = ((TextView) codeDialog.findViewById(R.id.txtItemCode)).getText().toString();
        assertEquals(10, code.length());
        codeDialog.findViewById(R.id.areaCopyItemCode).performClick();
        assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // closing the code dialog marks step 1 done and opens step 2
        codeDialog.findViewById(R.id.btnAccept).performClick();
        // The tag strings mark step state on the background views. Finishing step 1 turns it to
        // "cant_join" and step 2 to "can_join".
        Pump.until(() -> "cant_join".equals(detail.findViewById(R.id.bgEvent1).getTag()));
        assertEquals("can_join", detail.findViewById(R.id.bgEvent2).getTag());

        // the server remembers: a second visit shows step 1 done
        NewsDetailActivity again = open(new Gson().toJson(banner), "event", true);
        Pump.until(() -> "cant_join".equals(again.findViewById(R.id.bgEvent1).getTag()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnEventJoined).getVisibility());
    }

    @Test
    public void aFacebookUserSignedInAgainJoinsAnEventWithTheFacebookEmail() {
        // nanoTime makes the e-mail new each run, so the first sign-in creates a fresh user.
        String email = "fb.join" + System.nanoTime() + "@mail.example";
        // Set only around the two sign-ins and cleared after them, so later tests do not see the
        // account.
        System.setProperty(LoginManager.ACCOUNT_PROPERTY, email);
        PlayPassPreferences session = new PlayPassPreferences(app);
        for (int i = 0; i < 2; i++) { // the first sign-in makes the user, the second stores its provider e-mail
            FirebaseAuth.getInstance().signOut();
            // Clearing the stored profile each round makes the wait below see the profile written
            // by this round's sign-in.
            session.setUserProfile(new UserData());
            Robolectric.buildActivity(SignInActivity.class).setup().get().findViewById(com.welriria.android.R.id.login_button).performClick();
            Pump.until(() -> session.getUserProfile().getProfile() != null);
        }
        System.clearProperty(LoginManager.ACCOUNT_PROPERTY);
        assertEquals(email, session.getUserProfile().getProfile().getFacebookEmail());

        NewsResponse.NewsItem banner = new NewsResponse.NewsItem();
        banner.setNewsID("7002");
        banner.setLink("http://event.example/m/event/7002.html");
        NewsDetailActivity detail = open(new Gson().toJson(banner), "event", true);
        Pump.until(() -> detail.findViewById(R.id.tabEvent).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btnJoinEvent).performClick();
        Pump.until(() -> detail.findViewById(R.id.btnEventJoined).getVisibility() == View.VISIBLE);
    }

    /** Signed in as masterId, opens event 7003, joins, shares its link and asks a code for the first game. */
    private void askCode(String masterId) {
        // The master id also serves as the display name, so the built e-mail differs per user.
        signIn(app, masterId, masterId);
        NewsResponse.NewsItem banner = new NewsResponse.NewsItem();
        banner.setNewsID("7003");
        banner.setLink("http://event.example/m/event/7003.html");
        NewsDetailActivity detail = open(new Gson().toJson(banner), "event", true);
        Pump.until(() -> detail.findViewById(R.id.tabEvent).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btnJoinEvent).performClick();
        // The step must be open ("can_join") before its click starts the share and the game
        // picker.
        Pump.until(() -> "can_join".equals(detail.findViewById(R.id.bgEvent1).getTag()));
        detail.findViewById(R.id.event1).performClick();
        Pump.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinnerGame) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.spinnerGame)).setSelection(1);
        picker.findViewById(R.id.btnAccept).performClick();
    }

    @Test
    public void aDeviceGetsOneCodeAnEventWhoeverIsSignedIn() {
        // Both users ask on this one device id for event 7003. The first user gets a code; the
        // second gets a message dialog instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f1e2d3c4b5a6978");
        askCode("EMAIL.firstonphone");
        Pump.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtItemCode) != null);
        askCode("EMAIL.secondonphone");
        // The refusal comes as an AlertDialog, and its message is compared with the app's fixed
        // wording.
        Pump.until(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("เครื่องนี้ได้ร่วมกิจกรรมนี้ไปแล้ว",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
