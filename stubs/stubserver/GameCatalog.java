// Part of the HTTP stand-in server (see StubServer): the portal's small game catalogue, games
// "1001".."1006" (four mobile, two PC), with the fields the app reads from the game menus, their
// follower counts (kept in memory, changed by the follow endpoints) and each game's YouTube videos.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameCatalog {
    /** One game as the portal's servers know it. */
    public static final class Game {
        public final String id;
        public final String name;
        /** "Mobile" or "PC", the server's games_detail_info_category. */
        public final String category;
        public final String type;
        public final boolean recommended;
        /** Android package of the game ("" for a game without an Android app). */
        public final String androidScheme;
        /** Store link ("" for a game without an Android app). */
        public final String androidUrl;
        final int baseFollowers;

        Game(String id, String name, String category, String type, boolean recommended,
             String androidScheme, int baseFollowers) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.type = type;
            this.recommended = recommended;
            this.androidScheme = androidScheme;
            this.androidUrl = androidScheme.isEmpty() ? "" : "market://details?id=" + androidScheme;
            this.baseFollowers = baseFollowers;
        }

        /** Icon and cover: the pictures FeedEndpoints serves for NewsCatalog's items. */
        public String icon() {
            return "http://www.newsportal.example/img/icon" + id + ".png";
        }

        public String cover() {
            return "http://www.newsportal.example/img/cover" + id + ".png";
        }

        /**
         * The game's YouTube channel link (as NewsCatalog's items carry it), which the app hands
         * back to the video list endpoint.
         */
        public String youtube() {
            return "https://www.youtube.com/channel/game" + id;
        }
    }

    /** Number of videos each game's channel holds. */
    public static final int VIDEOS_PER_GAME = 14;

    private static final List<Game> GAMES = new ArrayList<>();
    private static final Map<String, Integer> followers = new LinkedHashMap<>();

    static {
        // Names, types and packages as NewsCatalog's news items give them.
        GAMES.add(new Game("1001", "Dragon Encounter", "Mobile", "RPG", true, "com.example.dragonencounter", 1520));
        GAMES.add(new Game("1002", "Puzzle Guard", "Mobile", "Puzzle", false, "com.example.puzzleguard", 830));
        GAMES.add(new Game("1003", "Toy Kart", "Mobile", "Racing", true, "com.example.toykart", 2410));
        GAMES.add(new Game("1004", "Heroes Flick", "Mobile", "Action", false, "com.example.heroesflick", 675));
        GAMES.add(new Game("1005", "Dice Legends", "PC", "Board", true, "", 3120));
        GAMES.add(new Game("1006", "The Heroes", "PC", "MMORPG", false, "", 940));
        for (Game game : GAMES) {
            followers.put(game.id, game.baseFollowers);
        }
    }

    private GameCatalog() {
    }

    public static List<Game> all() {
        return new ArrayList<>(GAMES);
    }

    /** The game with this id, or null. */
    public static Game get(String id) {
        for (Game game : GAMES) {
            if (game.id.equals(id)) {
                return game;
            }
        }
        return null;
    }

    /** The games of one category ("Mobile" or "PC"), all of them or only the recommended ones. */
    public static List<Game> byCategory(String category, boolean recommendedOnly) {
        List<Game> games = new ArrayList<>();
        for (Game game : GAMES) {
            if (game.category.equals(category) && (!recommendedOnly || game.recommended)) {
                games.add(game);
            }
        }
        return games;
    }

    /** The game whose channel link this is, or null. */
    public static Game byYoutube(String link) {
        for (Game game : GAMES) {
            if (game.youtube().equals(link)) {
                return game;
            }
        }
        return null;
    }

    public static synchronized int followers(String id) {
        Integer count = followers.get(id);
        return count == null ? 0 : count;
    }

    /** A follow (true) or an unfollow (false): the new follower count of the game. */
    public static synchronized int follow(String id, boolean follow) {
        int count = Math.max(0, followers(id) + (follow ? 1 : -1));
        followers.put(id, count);
        return count;
    }

    /** A game as the menus list it (every value a string). */
    public static JsonObject toJson(Game game) {
        JsonObject json = new JsonObject();
        json.addProperty("_id", "g" + game.id);
        json.addProperty("id", game.id);
        json.addProperty("games_id", game.id);
        json.addProperty("country_id", "2");
        json.addProperty("language_id", "1");
        json.addProperty("games_detail_info_gamename", game.name);
        json.addProperty("games_detail_info_category", game.category);
        json.addProperty("games_detail_info_iosurl", "");
        json.addProperty("games_detail_info_androidurl", game.androidUrl);
        json.addProperty("games_detail_info_iosscheme", "");
        json.addProperty("games_detail_info_androidscheme", game.androidScheme);
        json.addProperty("games_detail_info_type", game.type);
        json.addProperty("games_detail_info_gamestatus", "1");
        json.addProperty("games_detail_support_url", "http://help.gameportal.example/th/" + game.id);
        json.addProperty("games_detail_support_livechaturl", "http://chat.gamepublisher-th.example/support/dp/dp.html");
        json.addProperty("games_detail_support_faqurl", "http://www.gameportal.example/th/faq/" + game.id);
        json.addProperty("games_detail_support_forumurl", "http://www.gameportal.example/th/forum/" + game.id);
        json.addProperty("games_detail_cms_gameid", game.id);
        json.addProperty("games_detail_cms_gameguide", "956");
        json.addProperty("games_detail_cms_newsid", "0");
        json.addProperty("games_detail_cms_noticeid", "0");
        json.addProperty("games_detail_cms_promotionid", "1");
        json.addProperty("games_detail_cms_eventid", "2");
        json.addProperty("games_detail_social_facebook", "https://www.facebook.com/game" + game.id);
        json.addProperty("games_detail_social_youtube", game.youtube());
        json.addProperty("games_detail_social_twitter", "");
        json.addProperty("games_follow", String.valueOf(followers(game.id)));
        json.addProperty("games_detail_infologogame150", game.icon());
        json.addProperty("games_detail_infologogame360", game.icon());
        json.addProperty("games_detail_iconGame306", game.icon());
        json.addProperty("games_detail_coverImage828", game.cover());
        json.addProperty("games_detail_coverImage1242", game.cover());
        json.addProperty("games_detail_coverImage414", game.cover());
        json.addProperty("ImgFolder", "http://www.newsportal.example/img/");
        json.addProperty("LinkGame", "http://www.gameportal.example/th/game/" + game.id);
        return json;
    }

    public static JsonArray toJson(List<Game> games) {
        JsonArray array = new JsonArray();
        for (Game game : games) {
            array.add(toJson(game));
        }
        return array;
    }

    /** Video number n (0-based) of a game's channel, newest first, as the video list returns it. */
    public static JsonObject video(Game game, int n) {
        String videoId = "v" + game.id + "x" + (char) ('a' + n);
        JsonObject json = new JsonObject();
        json.addProperty("title", game.name + " video " + (n + 1));
        json.addProperty("publishedAt", String.format("2017-07-%02dT10:00:00.000Z", 28 - n));
        json.addProperty("medium", "http://www.newsportal.example/img/cover" + game.id + ".png");
        json.addProperty("link", "https://www.youtube.com/watch?v=" + videoId);
        json.addProperty("videoId", videoId);
        return json;
    }
}
