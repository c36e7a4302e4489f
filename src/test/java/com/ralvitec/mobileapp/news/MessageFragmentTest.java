/*
 * Robolectric tests for the messages tab of MainTabActivity. Pushes go in through
 * OneSignal.deliverReceived, are kept by the app's received handler, and are then read from the
 * list that MessageFragment exposes in static fields. Clicking a row's cv card acts on the
 * payload: a news push with isOtherNews false opens NewsDetailActivity and marks the push read, a
 * push without that flag shows an AlertDialog, and a dailylucky push opens LuckyCodeActivity.
 * Before each test, start signs in a fresh account tagged inbox.
 */
package com.ralvitec.mobileapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.RalvitecNewsActivity.LuckyCodeActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.Utils.NotificationDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testsupport.Pump;

/** The messages tab: pushes kept by the OneSignal handlers, listed, read, and a daily lucky code. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        Pump.server();
        SignedIn.account("inbox");
    }

    private RecyclerView openMessages() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        RecyclerView list = MessageFragment.recyclerView;
        // MessageFragment.recyclerView is static and set during setup, so it is read only after
        // the build. The looper then idles 100 ms for loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A manual measure and layout at 1080 by 2000 pixels creates the view holders that
        // findViewHolderForAdapterPosition(0) returns.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    @Test
    public void aNewsPushIsListedAndOpeningItMarksItRead() throws Exception {
        // The push is delivered before any activity exists, so the list must load it from storage
        // when the screen opens.
        OneSignal.deliverReceived("Dragon Encounter", "New season", new JSONObject()
                .put("alert", "Dragon Encounter: new season opens").put("id", "5001").put("gameID", "1001")
                .put("gameName", "Dragon Encounter").put("news_link", "http://www.newsportal.example/m/news/5001.html")
                .put("isOtherNews", "false"));
        RecyclerView list = openMessages();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Dragon Encounter: new season opens", ((TextView) row.findViewById(R.id.txtNews)).getText().toString());

        row.findViewById(R.id.cv).performClick();
        // Opening the row marks it read, so the unread count drops from 1 to 0.
        assertEquals(0, new NotificationDatabase(context).getUnreadCount());
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the news as JSON text. Its NewsID field ties it to push id
        // 5001.
        assertTrue(detail.getStringExtra("news").contains("\"NewsID\":\"5001\""));
    }

    @Test
    public void aPushWithoutTheOtherNewsFlagOpensAsAnAlert() throws Exception {
        // This payload has no isOtherNews key and an empty news_link. The click shows the alert
        // text in a dialog instead of starting an activity.
        OneSignal.deliverReceived("Toy Kart", "Maintenance", new JSONObject()
                .put("alert", "Toy Kart: maintenance tonight").put("id", "5101").put("gameID", "1003")
                .put("gameName", "Toy Kart").put("news_link", ""));
        RecyclerView list = openMessages();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Toy Kart: maintenance tonight", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aPushReceivedWhileTheListIsEmptyShowsOnResume() throws Exception {
        // Built before any push arrives, so the empty view shows. The push arrives while the
        // activity is paused, and resuming must reload the list and swap to it.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        assertEquals(View.VISIBLE, MessageFragment.emptyView.getVisibility());
        main.pause();
        OneSignal.deliverReceived("Dragon Encounter", "New season", new JSONObject()
                .put("alert", "Dragon Encounter: new season opens").put("id", "5001").put("gameID", "1001"));
        main.resume();
        assertEquals(View.VISIBLE, MessageFragment.recyclerView.getVisibility());
        assertEquals(1, MessageFragment.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aDailyLuckyCodeOpensAndShowsItsCode() throws Exception {
        OneSignal.deliverReceived("Lucky", "Your daily code", new JSONObject().put("type", "dailylucky")
                .put("eventid", "9001").put("luckycode", "1").put("title", "Daily Lucky Code")
                .put("message", "Tap to get your code").put("linkpolicy", "http://event.example/policy"));
        RecyclerView list = openMessages();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LuckyCodeActivity.class.getName(), open.getComponent().getClassName());

        LuckyCodeActivity lucky = Robolectric.buildActivity(LuckyCodeActivity.class, open).setup().get();
        TextView code = lucky.findViewById(R.id.txtLuckyCode);
        // The code text fills in after setup, so the test waits for it and checks only its RO-DL-
        // prefix.
        Pump.until(() -> code.getText().toString().startsWith("RO-DL-"));
    }
}
