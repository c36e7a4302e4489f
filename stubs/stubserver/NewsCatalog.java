// Part of the HTTP stand-in server (see StubServer): the portal's news data set, shared by the
// endpoint classes. Each item carries the fields of the portal's NewsItem JSON; news ids are
// "5001".., game ids are GameCatalog's "1001".."1006". Like and share counts change in memory.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class NewsCatalog {
    /** Category ids of get_allnewslist: 0 news, 1 promotion, 2 event; 956 is the guide category. */
    public static final String NEWS = "0", PROMOTION = "1", EVENT = "2", GUIDE = "956";

    /** One news item; field names are the JSON keys the app reads. */
    public static final class News {
        public String NewsID, WebID, WebName, games_detail_cms_gameid, games_detail_iconGame306,
                games_detail_coverImage828, TypeName, StartDate, EndDate, EventStart, EventEnd,
                Subject, HilightPic, Views, Link, html, games_detail_social_youtube, like, share,
                games_follow, games_detail_cms_gameguide, games_detail_info_category,
                games_detail_info_type, games_detail_info_iosurl, games_detail_info_androidurl,
                games_detail_info_iosscheme, games_detail_info_androidscheme;
        /** Not sent: the get_allnewslist category of this item. */
        public String category;

        /** The item as the portal's NewsItem JSON object. */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                for (java.lang.reflect.Field f : News.class.getFields()) {
                    if (!f.getName().equals("category")) {
                        json.put(f.getName(), f.get(this));
                    }
                }
            } catch (IllegalAccessException | JSONException e) {
                throw new IllegalStateException(e);
            }
            return json;
        }
    }

    private static final String[][] GAMES = {
            // id, name, type, category, android package
            {"1001", "Dragon Encounter", "RPG", "Mobile", "com.example.dragonencounter"},
            {"1002", "Puzzle Guard", "Puzzle", "Mobile", "com.example.puzzleguard"},
            {"1003", "Toy Kart", "Racing", "Mobile", "com.example.toykart"},
            {"1004", "Heroes Flick", "Action", "Mobile", "com.example.heroesflick"},
            {"1005", "Dice Legends", "Board", "PC", ""},
            {"1006", "The Heroes", "MMORPG", "PC", ""},
    };

    private static final List<News> items = new ArrayList<>();

    static {
        // id, game index, category, type name, subject, start date
        Object[][] rows = {
                {"5001", 0, NEWS, "News", "Dragon Encounter: new season opens", "2026-12-15 10:00:00"},
                {"5002", 0, EVENT, "Event", "Dragon Encounter: double drop weekend", "2026-12-14 09:00:00"},
                {"5003", 1, NEWS, "News", "Puzzle Guard: 50 new levels", "2026-12-13 12:00:00"},
                {"5004", 1, PROMOTION, "Promotion", "Puzzle Guard: gem pack at half price", "2026-12-12 08:30:00"},
                {"5005", 2, NEWS, "News", "Toy Kart: winter track released", "2026-12-11 18:00:00"},
                {"5006", 2, EVENT, "Event", "Toy Kart: time trial cup", "2026-12-10 17:00:00"},
                {"5007", 3, NEWS, "News", "Heroes Flick: hero balance update", "2026-12-09 11:00:00"},
                {"5008", 3, PROMOTION, "Promotion", "Heroes Flick: starter bundle", "2026-12-08 10:00:00"},
                {"5009", 4, NEWS, "News", "Dice Legends: server maintenance", "2026-12-07 07:00:00"},
                {"5010", 4, EVENT, "Event", "Dice Legends: lucky roll festival", "2026-12-06 15:00:00"},
                {"5011", 5, NEWS, "News", "The Heroes: guild wars return", "2026-12-05 20:00:00"},
                {"5012", 5, PROMOTION, "Promotion", "The Heroes: costume sale", "2026-12-04 09:00:00"},
                {"5013", 0, NEWS, "News", "Dragon Encounter: patch notes 2.4", "2026-12-03 10:00:00"},
                {"5014", 1, EVENT, "Event", "Puzzle Guard: speed puzzle contest", "2026-12-02 13:00:00"},
                {"5015", 2, PROMOTION, "Promotion", "Toy Kart: kart skin coupon", "2026-12-01 09:00:00"},
                {"5016", 3, EVENT, "Event", "Heroes Flick: boss rush", "2026-11-30 19:00:00"},
                {"5017", 0, GUIDE, "Guide", "Dragon Encounter: beginner's guide", "2026-11-29 09:00:00"},
                {"5018", 5, GUIDE, "Guide", "The Heroes: class guide", "2026-11-28 09:00:00"},
        };
        for (Object[] row : rows) {
            String[] game = GAMES[(Integer) row[1]];
            News n = new News();
            n.NewsID = (String) row[0];
            n.WebID = game[0];
            n.WebName = game[1];
            n.games_detail_cms_gameid = game[0];
            n.games_detail_iconGame306 = "http://www.newsportal.example/img/icon" + game[0] + ".png";
            n.games_detail_coverImage828 = "http://www.newsportal.example/img/cover" + game[0] + ".png";
            n.category = (String) row[2];
            n.TypeName = (String) row[3];
            n.Subject = (String) row[4];
            n.StartDate = (String) row[5];
            n.EndDate = n.StartDate.substring(0, 8) + "28 23:59:59";
            n.EventStart = n.StartDate;
            n.EventEnd = n.EndDate;
            n.HilightPic = "http://www.newsportal.example/img/news" + n.NewsID + ".png";
            n.Views = String.valueOf(100 + Integer.parseInt(n.NewsID) % 100 * 7);
            n.Link = "http://www.newsportal.example/news/" + n.NewsID + ".html";
            n.html = "http://www.newsportal.example/m/news/" + n.NewsID + ".html";
            n.games_detail_social_youtube = "https://www.youtube.com/channel/game" + game[0];
            n.like = "0";
            n.share = "0";
            n.games_follow = "0";
            n.games_detail_cms_gameguide = GUIDE;
            n.games_detail_info_category = game[3];
            n.games_detail_info_type = game[2];
            n.games_detail_info_iosurl = "";
            n.games_detail_info_androidurl = game[4].isEmpty() ? "" : "market://details?id=" + game[4];
            n.games_detail_info_iosscheme = "";
            n.games_detail_info_androidscheme = game[4];
            items.add(n);
        }
    }

    private NewsCatalog() {
    }

    /** Every item, newest first. */
    public static synchronized List<News> all() {
        return new ArrayList<>(items);
    }

    public static synchronized News find(String newsId) {
        for (News n : items) {
            if (n.NewsID.equals(newsId)) {
                return n;
            }
        }
        return null;
    }

    /** Items of the given games (any category when category is null), newest first. */
    public static synchronized List<News> forGames(Collection<String> gameIds, String category) {
        List<News> list = new ArrayList<>();
        for (News n : items) {
            if (gameIds.contains(n.games_detail_cms_gameid)
                    && (category == null ? !GUIDE.equals(n.category) : category.equals(n.category))) {
                list.add(n);
            }
        }
        return list;
    }

    /** The items from..to (inclusive indexes) as a JSON array; empty past the end. */
    public static synchronized JSONArray page(List<News> list, int from, int to) {
        JSONArray array = new JSONArray();
        for (int i = Math.max(0, from); i <= to && i < list.size(); i++) {
            array.put(list.get(i).toJson());
        }
        return array;
    }

    /** Adds delta to the like count (never below 0) and returns the new count; null for an unknown id. */
    public static synchronized String like(String newsId, int delta) {
        News n = find(newsId);
        if (n == null) {
            return null;
        }
        n.like = String.valueOf(Math.max(0, Integer.parseInt(n.like) + delta));
        return n.like;
    }

    /** Adds delta to the share count and returns the new count; null for an unknown id. */
    public static synchronized String share(String newsId, int delta) {
        News n = find(newsId);
        if (n == null) {
            return null;
        }
        n.share = String.valueOf(Math.max(0, Integer.parseInt(n.share) + delta));
        return n.share;
    }

    /** Game ids from a comma list ("1001,1003"); empty for null or "". */
    public static List<String> ids(String commaList) {
        List<String> ids = new ArrayList<>();
        if (commaList != null) {
            for (String id : commaList.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return Collections.unmodifiableList(ids);
    }
}
