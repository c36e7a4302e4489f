// Part of the HTTP stand-in server (see StubServer): the portal's feed, banner, like, share and lucky-code endpoints.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.List;

final class FeedEndpoints {
    /** event_id, event_name, category, start, end, locations ("" = every country). */
    private static final String[][] BANNERS = {
            {"7001", "Winter Festival", "Event", "2026-12-01 00:00:00", "2026-12-31 23:59:59", ""},
            {"7002", "New Year Lucky Draw", "Event", "2026-12-20 00:00:00", "2027-01-05 23:59:59", ""},
            {"7003", "Songkran Splash Cup", "Tournament", "2026-12-10 00:00:00", "2027-01-15 23:59:59", "2"},
    };
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private FeedEndpoints() {
    }

    static void register() {
        StubServer.route("api.example", "/th/apimobile/mobileapp2017/get_myfeed.php", FeedEndpoints::myFeed);
        StubServer.route("event.example", "/activity/v2/appfeed/get_banner", FeedEndpoints::banner);
        // The like and share counters of one news item, under every address the app uses for them.
        StubServer.route("www.newsapp.example", "/th/apimobile/app2017/get_updatelike.php", FeedEndpoints::like);
        StubServer.route("www.newsportal.example", "/th/apimobile/newsapp2017/get_updatelike.php", FeedEndpoints::like);
        StubServer.route("www.newsportal.example", "/th/apimobile/portalapp/get_updatelike.php", FeedEndpoints::like);
        StubServer.route("www.gameportal.example", "/th/apimobile/newsapp/get_updatelike.php", FeedEndpoints::like);
        StubServer.route("www.newsapp.example", "/th/apimobile/app2017/get_updateshare.php", FeedEndpoints::share);
        StubServer.route("www.newsportal.example", "/th/apimobile/newsapp2017/get_updateshare.php", FeedEndpoints::share);
        // The news pages and pictures the items link to.
        for (NewsCatalog.News n : NewsCatalog.all()) {
            final NewsCatalog.News news = n;
            StubServer.Handler page = req -> StubServer.Response.html("<html><body><h1>" + news.Subject
                    + "</h1><p>" + news.WebName + " &middot; " + news.StartDate + "</p></body></html>");
            StubServer.route("www.newsportal.example", "/news/" + n.NewsID + ".html", page);
            StubServer.route("www.newsportal.example", "/m/news/" + n.NewsID + ".html", page);
            png("www.newsportal.example", "/img/news" + n.NewsID + ".png");
            png("www.newsportal.example", "/img/icon" + n.games_detail_cms_gameid + ".png");
            png("www.newsportal.example", "/img/cover" + n.games_detail_cms_gameid + ".png");
        }
        for (String[] b : BANNERS) {
            png("event.example", "/img/banner" + b[0] + ".png");
            StubServer.route("event.example", "/m/event/" + b[0] + ".html",
                    req -> StubServer.Response.html("<html><body><h1>" + b[1] + "</h1></body></html>"));
        }
    }

    private static void png(String host, String path) {
        StubServer.route(host, path, req -> new StubServer.Response(200, "image/png", PNG));
    }

    private static StubServer.Response answer(int code, JSONObject result) throws Exception {
        return StubServer.Response.json(new JSONObject().put("code", code).put("result", result).toString());
    }

    /** get_myfeed: news of the followed games (gameid = comma list), rows from..to inclusive. */
    static StubServer.Response myFeed(StubServer.Request req) throws Exception {
        List<String> games = NewsCatalog.ids(req.param("gameid"));
        if (games.isEmpty()) {
            return answer(404, new JSONObject().put("message", "no game followed"));
        }
        List<NewsCatalog.News> list = NewsCatalog.forGames(games, null);
        int from = Integer.parseInt(req.param("from"));
        int to = Integer.parseInt(req.param("to"));
        JSONArray data = NewsCatalog.page(list, from, to);
        if (data.length() == 0) {
            return answer(404, new JSONObject().put("message", "no more news"));
        }
        return answer(200, new JSONObject().put("message", "success").put("data", data));
    }

    /** get_banner: the banners that run in the country given as location. */
    static StubServer.Response banner(StubServer.Request req) throws Exception {
        String location = req.param("location");
        JSONArray data = new JSONArray();
        for (String[] b : BANNERS) {
            if (b[5].isEmpty() || b[5].equals(location)) {
                data.put(new JSONObject()
                        .put("event_cover", "http://event.example/img/banner" + b[0] + ".png")
                        .put("mobile_link", "http://event.example/m/event/" + b[0] + ".html")
                        .put("desktop_link", "http://event.example/event/" + b[0])
                        .put("event_id", b[0])
                        .put("event_name", b[1])
                        .put("start_date", b[3])
                        .put("category", b[2])
                        .put("event_end", b[4])
                        .put("views", "0"));
            }
        }
        if (data.length() == 0) {
            return answer(404, new JSONObject().put("message", "no banner"));
        }
        return answer(200, new JSONObject().put("message", "success").put("data", data));
    }

    /** get_updatelike: count=1 adds a like, count=0 takes one back, no count reads it; answers the count. */
    static StubServer.Response like(StubServer.Request req) throws Exception {
        String id = req.param("newsid");
        String count = req.param("count");
        String like = NewsCatalog.like(id, count == null ? 0 : "1".equals(count) ? 1 : -1);
        if (like == null) {
            return answer(404, new JSONObject().put("message", "news not found").put("news_id", id));
        }
        return answer(200, new JSONObject().put("message", "success").put("news_id", id).put("like", like));
    }

    /** get_updateshare: adds count (1) shares; answers the new count. */
    static StubServer.Response share(StubServer.Request req) throws Exception {
        String id = req.param("newsid");
        String count = req.param("count");
        String share = NewsCatalog.share(id, count == null ? 0 : Integer.parseInt(count));
        if (share == null) {
            return answer(404, new JSONObject().put("message", "news not found").put("news_id", id));
        }
        return answer(200, new JSONObject().put("message", "success").put("news_id", id).put("share", share));
    }
}
