/*
 * Delivers pushes through OneSignal.deliverReceived and reads NotificationDatabase and
 * DailyLuckyDatabase directly, without opening any screen. Each test sends 50 pushes and checks
 * that the store keeps the newest 49, ordered newest first.
 */
package com.ralvitec.mobileapp.reciever;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.Utils.DailyLuckyDatabase;
import com.ralvitec.mobileapp.Utils.NotificationDatabase;
import com.ralvitec.mobileapp.model.NotificationRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Pushes reach the two inbox databases through the OneSignal received handler MasterApplication sets. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedNotificationHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds news push i with id 5000 + i. For example, i = 3 gives alert News 3 and id 5003.
     * Every push shares one news_link.
     */
    private static JSONObject news(int i) throws Exception {
        return new JSONObject().put("alert", "News " + i).put("id", String.valueOf(5000 + i))
                .put("gameID", "1001").put("news_link", "http://www.newsportal.example/m/news/5001.html")
                .put("isOtherNews", "false");
    }

    @Test
    public void newsPushIsStoredUnreadAndTheInboxKeepsTheNewest49() throws Exception {
        OneSignal.deliverReceived("t", "b", null); // no data: ignored
        for (int i = 1; i <= 50; i++) {
            OneSignal.deliverReceived("t", "News " + i, news(i));
        }
        NotificationDatabase db = new NotificationDatabase(context);
        List<NotificationRecord> rows = db.getNotifications();
        // 50 were delivered and 49 are kept: News 1, the oldest, is gone, so index 0 holds News 50
        // and index 48 holds News 2.
        assertEquals(49, rows.size());
        assertEquals("News 50", rows.get(0).getAlert());
        assertEquals("News 2", rows.get(48).getAlert());
        assertEquals("http://www.newsportal.example/m/news/5001.html", rows.get(0).getLink());
        // All 49 stay unread, since nothing opens them.
        assertEquals(49, db.getUnreadCount());
    }

    @Test
    public void dailyLuckyPushesAreCappedAt49Too() throws Exception {
        for (int i = 1; i <= 50; i++) {
            OneSignal.deliverReceived("t", "lucky", new JSONObject().put("type", "dailylucky")
                    .put("eventid", "E" + i).put("luckycode", "1").put("title", "Lucky " + i)
                    .put("message", "m").put("linkpolicy", "p"));
        }
        DailyLuckyDatabase db = new DailyLuckyDatabase(context);
        assertEquals(49, db.getDailyLuckyCount());
        // The lucky store follows the same cap: E1 is dropped, E50 comes first and E2 comes last.
        assertEquals("E50", db.getDailyLuckies().get(0).getEventid());
        assertEquals("E2", db.getDailyLuckies().get(48).getEventid());
    }
}
