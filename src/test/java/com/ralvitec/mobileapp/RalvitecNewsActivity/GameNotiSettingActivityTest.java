/*
 * Robolectric tests of the notification settings screen. Followed games are saved through
 * GameFollowManager and one push tag is set beforehand. The screen is then built and its rows are
 * matched by game name, to check each switch's state and what a click does to the tags. Tags are
 * read back through OneSignal's asynchronous getTags callback. Teardown deletes both tags the
 * tests touch, so no tag carries over to the next test.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.GameFollowManager;
import com.ralvitec.mobileapp.model.GameNotification;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class GameNotiSettingActivityTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // ImageLoader is a process-wide singleton, so it is initialised only if an earlier test
        // has not done so already.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        MainTabActivity.applyCountryConfig(context);
    }

    @After
    public void tearDown() {
        OneSignal.deleteTag("1001");
        OneSignal.deleteTag("1003");
    }

    /**
     * getTags delivers its result to a callback. The one-element array lets the lambda store the
     * result, and the method waits until it is set.
     */
    private static JSONObject tags() {
        final JSONObject[] tags = new JSONObject[1];
        OneSignal.getTags(found -> tags[0] = found);
        Pump.until(() -> tags[0] != null);
        return tags[0];
    }

    @Test
    public void eachFollowedGameHasASwitchThatSetsItsPushTag() {
        GameFollowManager follows = new GameFollowManager(RuntimeEnvironment.getApplication());
        follows.saveGameFollow(new GameNotification("1001", "Dragon Encounter", "http://icon/1001", true), MainTabActivity.followGameKey);
        follows.saveGameFollow(new GameNotification("1003", "Toy Kart", "http://icon/1003", true), MainTabActivity.followGameKey);
        // Dragon Encounter (1001) gets tag "0" and Toy Kart (1003) gets none. The checks below
        // expect the first switch on and the second off, so "0" reads as on and a missing tag as
        // off.
        OneSignal.sendTag("1001", "0");

        GameNotiSettingActivity activity = Robolectric.buildActivity(GameNotiSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        Pump.until(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());

        Switch dragon = null;
        Switch kart = null;
        // The row order is not assumed; each switch is found through the name in its row.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.gameName)).getText().toString();
            if (name.equals("Dragon Encounter")) dragon = row.findViewById(R.id.btnOnOffNoti);
            if (name.equals("Toy Kart")) kart = row.findViewById(R.id.btnOnOffNoti);
        }
        assertTrue(dragon.isChecked());
        assertFalse(kart.isChecked());

        kart.performClick();
        dragon.performClick();
        JSONObject tags = tags();
        // Switching 1003 on sets its tag to "0", and switching 1001 off deletes its tag.
        assertEquals("0", tags.optString("1003"));
        assertFalse(tags.has("1001"));
    }

    @Test
    public void withNoFollowedGameTheEmptyViewShows() {
        GameNotiSettingActivity activity = Robolectric.buildActivity(GameNotiSettingActivity.class).setup().get();
        Pump.settle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler)).getChildCount());
    }
}
