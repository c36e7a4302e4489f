/*
 * Hosts NewsFragment in a bare AppCompatActivity with gameID 1001 as its argument and waits until
 * its list shows two rows. Clicking the first row must start NewsDetailActivity for a result, with
 * request code MainTabActivity.REQUEST_NOTIFY and news id 5001 in the JSON extra.
 */
package com.ralvitec.mobileapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Before
    public void setUp() {
        Pump.server();
    }

    /** Nothing hosts the game's news list in the app; here a bare activity does. */
    @Test
    public void aNewsRowOpensTheDetailScreenWithTheNewsItCarries() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewsFragment news = new NewsFragment();
        Bundle args = new Bundle();
        args.putString("gameID", "1001");
        news.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();

        RecyclerView list = news.getView().findViewById(R.id.recycler);
        // getChildAt reads laid-out children, so the wait needs both rows attached, not just an
        // adapter.
        Pump.until(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Dragon Encounter: new season opens", ((TextView) list.getChildAt(0).findViewById(R.id.hederNews)).getText().toString());

        list.getChildAt(0).findViewById(R.id.cv).performClick();
        // The fragment starts the activity through its host, so the request is read from the
        // host's shadow as a start for a result.
        ShadowActivity.IntentForResult detail = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(NewsDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(MainTabActivity.REQUEST_NOTIFY, detail.requestCode);
        assertTrue(detail.intent.getStringExtra("news").contains("\"NewsID\":\"5001\""));
    }
}
