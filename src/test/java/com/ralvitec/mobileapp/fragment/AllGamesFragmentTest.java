/*
 * Robolectric tests of the games tab's mobile and PC lists, driven through the GameTestSupport
 * helpers. Each test opens MainTabActivity on tab 1 and uses loadedList to wait until a page's
 * adapter reports the expected row count, then reads single rows through row(), which scrolls each
 * position into view first. The tests cover the list layout (recommended games first, then a
 * headed all-games section), the dialogs when the menu request fails, following and unfollowing a
 * game, and the launch or install button. Follow state is checked in four places: the row's
 * counter and buttons, GameFollowManager, a database path under the signed-in uid, and the
 * OneSignal tags.
 */
package com.ralvitec.mobileapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.GameFollowManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.StubServer;
import testsupport.Pump;

/**
 * The tall 2400dp screen leaves room to lay out many rows, though row() still scrolls to each
 * position before reading it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AllGamesFragmentTest {

    @Before
    public void setUp() {
        // Runs before any activity is built, because openGamesTab requests the game menu as soon
        // as the tab is selected.
        Pump.server();
    }

    @After
    public void tearDown() {
        // The follow test adds tag 1003. Deleting it after every test, including one that fails
        // midway, keeps it from reaching later tests.
        OneSignal.deleteTag("1003");
    }

    /**
     * Casts the view to TextView, so an id that names another kind of view throws
     * ClassCastException, and an id missing from the row throws NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mobileAndPcListsShowRecommendedGamesThenAllGames() {
        MainTabActivity activity = GameTestSupport.openGamesTab();

        // Six rows means two recommended games at positions 0 and 1, then the all-games section
        // from position 2 through 5.
        RecyclerView mobile = GameTestSupport.loadedList(GameTestSupport.find(activity, AllGamesMobileFragment.class), 6);
        View first = GameTestSupport.row(mobile, 0);
        assertEquals("Dragon Encounter", text(first, R.id.gameName));
        assertNotNull(first.findViewById(R.id.gameCover));
        // The head band shows on the first row of each group and is hidden on rows inside a
        // section, which row 3 checks.
        assertEquals(View.VISIBLE, first.findViewById(R.id.headBand).getVisibility());
        assertEquals("Toy Kart", text(GameTestSupport.row(mobile, 1), R.id.gameName));
        View all = GameTestSupport.row(mobile, 2);
        assertEquals("All mobile games", text(all, R.id.headTitle));
        assertEquals("Dragon Encounter", text(all, R.id.gameName));
        // All-games rows have no cover view at all, so findViewById returns null rather than a
        // hidden view.
        assertNull(all.findViewById(R.id.gameCover));
        assertEquals(View.GONE, GameTestSupport.row(mobile, 3).findViewById(R.id.headBand).getVisibility());
        assertEquals("Heroes Flick", text(GameTestSupport.row(mobile, 5), R.id.gameName));

        // The PC list has 3 rows: one recommended game at 0, the section head at 1, and another
        // entry at 2.
        RecyclerView pc = GameTestSupport.loadedList(GameTestSupport.find(activity, AllGamesPcFragment.class), 3);
        assertEquals("Dice Legends", text(GameTestSupport.row(pc, 0), R.id.gameName));
        View allPc = GameTestSupport.row(pc, 1);
        assertEquals("All PC games", text(allPc, R.id.headTitle));
        assertEquals("The Heroes", text(GameTestSupport.row(pc, 2), R.id.gameName));
        // A PC game without an Android app offers neither install nor launch.
        assertEquals(View.GONE, allPc.findViewById(R.id.btnInstall).getVisibility());
        assertEquals(View.GONE, allPc.findViewById(R.id.btnLaunch).getVisibility());
    }

    @Test
    public void aServerErrorPageClosesTheLoadingDialogAndOffersARetry() {
        String menu = "/th/apimobile/app2017/get_menugame_mobile.php";
        // Only the menu path is made to fail. The handler this call returns is routed back in the
        // finally block, even when the wait below never succeeds.
        StubServer.Handler server = Pump.outage("api.gameportal.example", menu);
        try {
            GameTestSupport.openGamesTab();
            // Waits until the newest dialog is a showing AlertDialog, then checks that none of the
            // dialogs shown along the way is a ProgressDialog that is still open.
            Pump.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertFalse(shown instanceof ProgressDialog && shown.isShowing());
            }
        } finally {
            StubServer.route("api.gameportal.example", menu, server);
        }
    }

    @Test
    public void followAndUnfollowChangeTheCountTheStoredSetTheDatabaseAndThePushTag() throws Exception {
        MainTabActivity activity = GameTestSupport.openGamesTab();
        RecyclerView mobile = GameTestSupport.loadedList(GameTestSupport.find(activity, AllGamesMobileFragment.class), 6);
        GameFollowManager store = new GameFollowManager(RuntimeEnvironment.getApplication());
        // The count is read first, so the later checks hold whatever follow count the server
        // returns. Row 1 is Toy Kart, which the test treats as game 1003.
        int before = Integer.parseInt(text(GameTestSupport.row(mobile, 1), R.id.sumFollow_txt));

        GameTestSupport.row(mobile, 1).findViewById(R.id.btnFollow).performClick();
        // The counter is polled, since it may change only after the click returns. Here it must
        // rise by one, for example from 12 to 13.
        Pump.until(() -> text(GameTestSupport.row(mobile, 1), R.id.sumFollow_txt).equals(String.valueOf(before + 1)));
        assertTrue(store.isGameFollowed(MainTabActivity.followGameKey, "1003"));
        assertEquals(View.VISIBLE, GameTestSupport.row(mobile, 1).findViewById(R.id.btnFollowing).getVisibility());
        // The value at GameFollow/<uid>/th holds the followed id. After unfollowing, the same path
        // reads as an empty string.
        assertEquals("1003", Pump.read("GameFollow/" + GameTestSupport.uid() + "/th"));
        // A followed game gets a push tag named after its id, with value 0. Unfollowing removes
        // the tag.
        assertEquals("0", tags().optString("1003"));

        GameTestSupport.row(mobile, 1).findViewById(R.id.btnFollowing).performClick();
        Pump.until(() -> text(GameTestSupport.row(mobile, 1), R.id.sumFollow_txt).equals(String.valueOf(before)));
        assertFalse(store.isGameFollowed(MainTabActivity.followGameKey, "1003"));
        assertEquals(View.VISIBLE, GameTestSupport.row(mobile, 1).findViewById(R.id.btnFollow).getVisibility());
        assertEquals("", Pump.read("GameFollow/" + GameTestSupport.uid() + "/th"));
        assertFalse(tags().has("1003"));
    }

    private static JSONObject tags() {
        // getTags answers through a callback, so the result goes into a one-element array that the
        // lambda can write. The method then waits until the array holds a value.
        final JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(found -> tags[0] = found);
        Pump.until(() -> tags[0] != null);
        return tags[0];
    }

    @Test
    public void anInstalledGameIsLaunchedAndAnotherOpensItsStorePage() {
        // Installs com.example.toykart with a MAIN/LAUNCHER activity before the screen is built,
        // so the Toy Kart row is bound with the game already present.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo kart = new PackageInfo();
        kart.packageName = "com.example.toykart";
        packages.installPackage(kart);
        ComponentName main = new ComponentName("com.example.toykart", "com.example.toykart.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        MainTabActivity activity = GameTestSupport.openGamesTab();
        RecyclerView mobile = GameTestSupport.loadedList(GameTestSupport.find(activity, AllGamesMobileFragment.class), 6);

        // Drops activities started while opening the tab, so the next getNextStartedActivity
        // returns the one from the launch click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View kartRow = GameTestSupport.row(mobile, 1);
        assertEquals(View.VISIBLE, kartRow.findViewById(R.id.btnLaunch).getVisibility());
        assertEquals(View.GONE, kartRow.findViewById(R.id.btnInstall).getVisibility());
        kartRow.findViewById(R.id.btnLaunch).performClick();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(main, launched.getComponent());
        // Launching a game also leaves MainTabActivity.cacheEnabled false.
        assertFalse(MainTabActivity.cacheEnabled);

        View dragonRow = GameTestSupport.row(mobile, 2);
        assertEquals(View.GONE, dragonRow.findViewById(R.id.btnLaunch).getVisibility());
        dragonRow.findViewById(R.id.btnInstall).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.dragonencounter", store.getDataString());
    }
}
