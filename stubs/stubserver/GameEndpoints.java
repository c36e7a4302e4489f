// Part of the HTTP stand-in server (see StubServer): the portal's game menus, follow counts, game news lists and video list.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

final class GameEndpoints {
    private GameEndpoints() {
    }

    static void register() {
        StubServer.route("api.gameportal.example", "/th/apimobile/app2017/get_menugame_mobile.php",
                req -> menu(req, "Mobile", "menugameMobile"));
        StubServer.route("api.gameportal.example", "/th/apimobile/app2017/get_menugame_pc.php",
                req -> menu(req, "PC", "menugamePC"));
        // The games list, the PC list and the game page each call their own follow URL.
        StubServer.route("mobileapi.example", "/th/apimobile/app2017/get_updatefollow.php", GameEndpoints::follow);
        StubServer.route("www.gameportal.example", "/th/apimobile/mobileapp/get_updatefollow.php", GameEndpoints::follow);
        StubServer.route("www.app.example", "/th/apimobile/mobileapp2017/get_updatefollow.php", GameEndpoints::follow);
        StubServer.route("www.gameportal.example", "/th/apimobile/mobileapp2017/get_youtube.php", GameEndpoints::videos);
        // A game's news lists: all its news on the game page, or one category (news, promotion,
        // guide) for the lists that ask for one.
        StubServer.route("www.newsportal.example", "/th/apimobile/portalapp2017/get_allnewslist.php", GameEndpoints::news);
        StubServer.route("www.newsportal.example", "/th/apimobile/portalapp/get_allnewslist.php", GameEndpoints::news);
        StubServer.route("www.gameportal.example", "/th/apimobile/mobileapp/get_allnewslist.php", GameEndpoints::news);
        StubServer.route("www.gameportal.example", "/th/apimobile/app2017/get_gameguide.php", GameEndpoints::news);
    }

    /** {code, result} with code 200, or {code, message} for a request the server refuses. */
    static StubServer.Response ok(JsonObject result) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.add("result", result);
        return StubServer.Response.json(body.toString());
    }

    static StubServer.Response refused(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return StubServer.Response.json(body.toString());
    }

    /** An inclusive index window from..to of the request, or null when it is missing or not numbers. */
    static int[] window(StubServer.Request req) {
        try {
            int from = Integer.parseInt(req.param("from"));
            int to = Integer.parseInt(req.param("to"));
            return from < 0 ? null : new int[] {from, to};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static StubServer.Response menu(StubServer.Request req, String category, String listName) {
        if (req.param("location") == null || req.param("location").isEmpty()) {
            return refused(400, "location required");
        }
        JsonObject result = new JsonObject();
        result.addProperty("message", "success");
        result.add("menuapp", new JsonArray());
        result.add(listName, GameCatalog.toJson(GameCatalog.byCategory(category, false)));
        result.add("menurecommended", GameCatalog.toJson(GameCatalog.byCategory(category, true)));
        return ok(result);
    }

    private static StubServer.Response follow(StubServer.Request req) {
        GameCatalog.Game game = GameCatalog.get(req.param("gameid"));
        String count = req.param("count");
        if (game == null) {
            return refused(404, "unknown game");
        }
        if (!"1".equals(count) && !"0".equals(count)) {
            return refused(400, "count must be 1 or 0");
        }
        JsonObject result = new JsonObject();
        result.addProperty("message", "success");
        result.addProperty("gameid", game.id);
        result.addProperty("follow", String.valueOf(GameCatalog.follow(game.id, "1".equals(count))));
        return ok(result);
    }

    /** News of one game (gameid), rows from..to inclusive, of the category categoryid when one is given. */
    private static StubServer.Response news(StubServer.Request req) throws Exception {
        GameCatalog.Game game = GameCatalog.get(req.param("gameid"));
        int[] window = window(req);
        if (game == null) {
            return refused(404, "unknown game");
        }
        if (window == null) {
            return refused(400, "from and to required");
        }
        List<NewsCatalog.News> news = NewsCatalog.forGames(Collections.singletonList(game.id), req.param("categoryid"));
        org.json.JSONObject result = new org.json.JSONObject()
                .put("message", "success")
                .put("data", NewsCatalog.page(news, window[0], window[1]));
        return StubServer.Response.json(new org.json.JSONObject().put("code", 200).put("result", result).toString());
    }

    private static StubServer.Response videos(StubServer.Request req) {
        GameCatalog.Game game = GameCatalog.byYoutube(req.param("url"));
        int[] window = window(req);
        if (game == null) {
            return refused(404, "unknown channel");
        }
        if (window == null) {
            return refused(400, "from and to required");
        }
        JsonArray data = new JsonArray();
        for (int n = window[0]; n <= window[1] && n < GameCatalog.VIDEOS_PER_GAME; n++) {
            data.add(GameCatalog.video(game, n));
        }
        JsonObject result = new JsonObject();
        result.addProperty("message", "success");
        result.add("data", data);
        return ok(result);
    }
}
