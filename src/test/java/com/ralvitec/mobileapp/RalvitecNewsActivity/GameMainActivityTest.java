/*
 * Robolectric tests of the game page, run on a tall screen so the lists lay out many rows. Each
 * test builds the page from an intent carrying the extras a games-list card sends. It finds a
 * tab's fragment among the attached fragments and waits until that fragment's list holds an
 * expected number of items. It then checks row texts, the intents that clicks start, shares and
 * follows stored through the managers, the synced follow value, and paging of the video list.
 * Setup signs in anonymously and applies the country config before any page is built.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.Utils.GameFollowManager;
import com.ralvitec.mobileapp.fragment.AllGamesMobileFragment;
import com.ralvitec.mobileapp.fragment.GameTestSupport;
import com.ralvitec.mobileapp.model.GameNotification;
import com.ralvitec.mobileapp.news.EventFragment2;
import com.ralvitec.mobileapp.news.GameGuideFragment;
import com.ralvitec.mobileapp.news.VideoListFragment;
import com.thefinestartist.ytpa.YouTubePlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class GameMainActivityTest {

    @Before
    public void setUp() {
        Pump.server();
        FirebaseAuth.getInstance().signInAnonymously();
        // signInAnonymously completes asynchronously, so setup waits for a current user. The
        // user's uid is read later to locate the synced follow.
        Pump.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        MainTabActivity.applyCountryConfig(RuntimeEnvironment.getApplication());
    }

    /** The game page as a card of the games list opens it (Heroes Flick, an "all mobile" row). */
    private static Intent heroesFlick() {
        // Every extra is a string, including the follower count "675". Tests override gameid and
        // gamename on the returned intent, because a later putExtra with the same key replaces the
        // earlier value.
        return new Intent(RuntimeEnvironment.getApplication(), GameMainActivity.class)
                .putExtra("gameid", "1004")
                .putExtra("gamename", "Heroes Flick")
                .putExtra("gamefollower", "675")
                .putExtra("gameType", "Action")
                .putExtra("gameCategory", "mobile")
                .putExtra("gameAndroidURL", "market://details?id=com.example.heroesflick")
                .putExtra("gameAndroidScheme", "com.example.heroesflick")
                .putExtra("game_link_youtube", "https://www.youtube.com/channel/game1004");
    }

    /**
     * Takes the first attached fragment of the given type. It waits for that fragment's view, then
     * for an adapter holding exactly count items with at least one child laid out. Because the
     * count must match exactly, a list holding any other number of items keeps the wait from ever
     * succeeding.
     */
    private static <T extends Fragment> RecyclerView rows(GameMainActivity activity, Class<T> type, int recyclerId, int count) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                Pump.until(() -> page.getView() != null);
                RecyclerView list = page.getView().findViewById(recyclerId);
                Pump.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
                return list;
            }
        }
        // Reached only when no attached fragment is an instance of the given type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theGamePageShowsItsNewsVideosAndGuideAndAVideoOpensThePlayer() {
        // Overriding gameid, gamename and the channel link gives the Dragon Encounter page, while
        // the other Heroes Flick extras stay as they are.
        Intent intent = heroesFlick().putExtra("gameid", "1001").putExtra("gamename", "Dragon Encounter")
                .putExtra("game_link_youtube", "https://www.youtube.com/channel/game1001");
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // The tab order matters: index 1 must be the video tab.
        assertEquals("Video", tabs.getTabAt(1).getText().toString());

        RecyclerView news = rows(activity, EventFragment2.class, R.id.recyclerEvent, 3);
        assertEquals("Dragon Encounter: new season opens", text(news.getChildAt(0), R.id.txtNewsHead));

        // The news and video fragments both use R.id.recyclerEvent. rows() tells them apart by
        // fragment class, not by view id.
        RecyclerView videos = rows(activity, VideoListFragment.class, R.id.recyclerEvent, 10);
        assertEquals("Dragon Encounter video 1", text(videos.getChildAt(0), R.id.txtVideoHead));
        videos.getChildAt(0).performClick();
        // getNextStartedActivity returns the oldest recorded intent not yet consumed. Each click
        // is therefore checked against the intent it started.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v1001xa", player.getStringExtra("video_id"));

        RecyclerView guide = rows(activity, GameGuideFragment.class, R.id.recyclerGameGuide, 1);
        guide.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("gameGuide", detail.getStringExtra("openBy"));
        // The guide item is passed as a JSON string in "news", so the check looks for its NewsID
        // field in the text.
        assertTrue(detail.getStringExtra("news").contains("\"NewsID\":\"5017\""));
    }

    @Test
    public void aSharedNewsCardIsStoredWithItsGameName() {
        Intent intent = heroesFlick().putExtra("gameid", "1001").putExtra("gamename", "Dragon Encounter");
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, intent).setup().get();
        RecyclerView news = rows(activity, EventFragment2.class, R.id.recyclerEvent, 3);
        news.getChildAt(0).findViewById(R.id.shareArea).performClick();
        FavoriteNewsManager shares = new FavoriteNewsManager(activity);
        // The share is stored asynchronously under MainTabActivity.shareAction. The test waits for
        // item 5001 before reading its game name.
        Pump.until(() -> shares.hasNews(MainTabActivity.shareAction, "5001"));
        assertEquals("Dragon Encounter", shares.getFavoriteNews(MainTabActivity.shareAction).get(0).getGamename());
    }

    @Test
    public void pullingTheVideoListUpAppendsTheNextVideos() {
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, heroesFlick()).setup().get();
        RecyclerView videos = rows(activity, VideoListFragment.class, R.id.recyclerEvent, 10);
        SwipyRefreshLayout swipe = (SwipyRefreshLayout) videos.getParent();
        // The refresh listener is held in SwipyRefreshLayout's private mListener field. It is read
        // by reflection so a bottom pull can be triggered without touch gestures.
        SwipyRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // The first page holds 10 items and the pull appends the next ones, giving 14. The last of
        // them sits at position 13.
        Pump.until(() -> videos.getAdapter().getItemCount() == 14);
        videos.scrollToPosition(13);
        // Position 13 is off screen until scrolled to, and findViewHolderForAdapterPosition
        // returns null for positions with no bound view, so the test waits.
        Pump.until(() -> videos.findViewHolderForAdapterPosition(13) != null);
        assertEquals("Heroes Flick video 14", text(videos.findViewHolderForAdapterPosition(13).itemView, R.id.txtVideoHead));
    }

    @Test
    public void followingOnAGamePageAfterAnotherOneOpenedFollowsTheGameShown() {
        GameMainActivity heroes = Robolectric.buildActivity(GameMainActivity.class, heroesFlick()).setup().get();
        // A second page, for Dragon Encounter, is created after the Heroes Flick page. The follow
        // clicked on the first page must still store game 1004, not the game of the page built
        // last.
        Robolectric.buildActivity(GameMainActivity.class, heroesFlick().putExtra("gameid", "1001")
                .putExtra("gamename", "Dragon Encounter")).setup();
        heroes.findViewById(R.id.btnFollow).performClick();
        GameFollowManager follows = new GameFollowManager(heroes);
        // Exactly one follow is expected, the one from the Heroes Flick page.
        Pump.until(() -> follows.getGameFollows(MainTabActivity.followGameKey).size() == 1);
        GameNotification stored = follows.getGameFollows(MainTabActivity.followGameKey).get(0);
        assertEquals("1004 Heroes Flick", stored.getGameid() + " " + stored.getGamename());
    }

    @Test
    public void followingOnTheGamePageOpenedFromTheListIsStoredAndTheListShowsIt() {
        // GameTestSupport opens the main screen on its games tab. The mobile list is awaited until
        // it holds 6 rows, and a click on row 5 starts the game page for a result.
        MainTabActivity main = GameTestSupport.openGamesTab();
        RecyclerView mobile = GameTestSupport.loadedList(GameTestSupport.find(main, AllGamesMobileFragment.class), 6);
        // Drops the intents the main screen started while loading, so the next intent read is the
        // game page.
        shadowOf(main).clearNextStartedActivities();
        GameTestSupport.row(mobile, 5).findViewById(R.id.cv).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("mobile", opened.intent.getStringExtra("gameCategory"));

        // Builds the game page from the very intent the list started, so its extras are the list's
        // own.
        GameMainActivity activity = Robolectric.buildActivity(GameMainActivity.class, opened.intent).setup().get();
        String before = text(activity.getWindow().getDecorView(), R.id.sumFollow_txt);
        activity.findViewById(R.id.btnFollow).performClick();
        // For example, a shown count of "675" must become "676". parseInt throws if the label is
        // not a plain integer.
        String after = String.valueOf(Integer.parseInt(before) + 1);
        Pump.until(() -> text(activity.getWindow().getDecorView(), R.id.sumFollow_txt).equals(after));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnFollowing).getVisibility());
        // "mobile" from the list is the Mobile category: the follow is stored and synced.
        assertTrue(new GameFollowManager(activity).isGameFollowed(MainTabActivity.followGameKey, "1004"));
        // Besides the local store, the follow is read back from the path GameFollow/<uid>/th,
        // whose value must be the game id.
        assertEquals("1004", Pump.read("GameFollow/" + GameTestSupport.uid() + "/th"));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Hands the game page's result back to the main screen, as the system would when the page
        // closes. The row can then show the new follow state.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // Gives the main looper time to rebind the row before its button is read.
        Pump.settle(50);
        View row = GameTestSupport.row(mobile, 5);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnFollowing).getVisibility());
    }
}
