/*
 * Tests the news and reminder stores through their own APIs. The first test shows that adding the
 * same id twice keeps one entry, that addNews and saveFavoriteNews write to the same key while
 * likes stay under their own key, that removal goes by id, and that a new manager reads back what
 * was saved. The second test shows that a reminder keeps its Calendar time to the millisecond,
 * that an unknown id gives null, and that the list is empty once its only reminder is removed.
 */
package com.ralvitec.mobileapp.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralvitec.mobileapp.model.NewsItem;
import com.ralvitec.mobileapp.model.NewsReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The favourite/like/share and reminder lists kept as JSON string sets in PLAYPARKSHAREDPRE. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceSetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The id is the second argument and the title is "Title " plus the id; every other field is
     * the same for all items.
     */
    private static NewsItem item(String id) {
        return new NewsItem("Title " + id, id, "Dragon Encounter", "icon", "1001", "html", "link",
                "2026-12-15 10:00:00", "2026-12-15 10:00:00", "2026-12-28 23:59:59", "2", "event",
                true, "3", "100", "News", "1", "pic");
    }

    @Test
    public void newsSetsAddOnceRemoveByIdAndKeepKeysApart() {
        FavoriteNewsManager store = new FavoriteNewsManager(context);
        store.addNews("FAVORITE_NEWS_2", item("5001"));
        // The second add of 5001 does not create a duplicate: together with 5002 the list holds 2
        // entries, not 3.
        store.addNews("FAVORITE_NEWS_2", item("5001"));
        store.saveFavoriteNews("FAVORITE_NEWS_2", item("5002"));
        store.saveLike("LIKE_NEWS_2", item("5003"));

        assertEquals(2, store.getFavoriteNews("FAVORITE_NEWS_2").size());
        assertTrue(store.hasNews("FAVORITE_NEWS_2", "5002"));
        // 5003 was saved under the like key only, so the favourite key does not see it.
        assertFalse(store.hasNews("FAVORITE_NEWS_2", "5003"));
        assertTrue(store.isLiked("LIKE_NEWS_2", "5003"));

        store.removeNews("FAVORITE_NEWS_2", "5001");
        assertFalse(store.hasNews("FAVORITE_NEWS_2", "5001"));
        assertTrue(store.hasNews("FAVORITE_NEWS_2", "5002"));
        // A new manager reads the stored set, so this shows the data was kept; after removing
        // 5001, only 5002 remains, at index 0.
        assertEquals("Title 5002", new FavoriteNewsManager(context).getFavoriteNews("FAVORITE_NEWS_2").get(0).getNewstitle());
    }

    @Test
    public void reminderSetKeepsTheRemindTimeAndRemovesById() {
        Calendar at = Calendar.getInstance();
        at.set(2026, Calendar.DECEMBER, 24, 18, 30, 0);
        // set() leaves the current milliseconds in place; zeroing them fixes the reminder time to
        // a whole second.
        at.set(Calendar.MILLISECOND, 0);
        NewsStorage store = new NewsStorage(context);
        store.addReminder("REMINDER_NEWS_2", new NewsReminder("5001", "Dragon Encounter", "icon", "1001",
                "html", "link", "Title", "Title", "2026-12-15 10:00:00", "2026-12-28 23:59:59",
                "2026-12-15 10:00:00", at, "0", "100", "News", "0", "pic"));

        assertTrue(store.hasReminder("REMINDER_NEWS_2", "5001"));
        assertEquals(at.getTimeInMillis(), store.getReminder("REMINDER_NEWS_2", "5001").getReminddate().getTimeInMillis());
        // An id that was never stored gives null rather than an exception.
        assertNull(store.getReminder("REMINDER_NEWS_2", "5002"));

        store.removeReminder("REMINDER_NEWS_2", "5001");
        assertFalse(store.hasReminder("REMINDER_NEWS_2", "5001"));
        assertEquals(0, store.getNewsList("REMINDER_NEWS_2").size());
    }
}
