// Part of the HTTP stand-in server (see StubServer): the portal's event-server and highlight endpoints.
// The event server keeps, per master id and event, whether the user joined, shared the link and
// shared a photo; the item codes it hands out make up the user's reward history (show_history).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class PortalEndpoints {
    private static final String EVENT2017 = "/activity/v2/event2017/";
    private static final int HIGHLIGHTS = 6;
    /** The secret the app's request signatures end with (values joined with "|", then MD5). */
    private static final String SECRET = "wr-5d1c7e2a9b";
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** "masterId/eventId" → steps done: "join", "share", "camera". */
    private static final Map<String, Set<String>> steps = new HashMap<>();
    /** "eventId/udid" of the devices that already got an item code for an event. */
    private static final Set<String> devicesServed = new HashSet<>();
    /** master id → item codes got, oldest first (the fields of the app's GameItemCode). */
    private static final Map<String, List<JSONObject>> history = new HashMap<>();

    private PortalEndpoints() {
    }

    static void register() {
        StubServer.route("event.newsportal.example", EVENT2017 + "check_join", PortalEndpoints::checkJoin);
        StubServer.route("event.newsportal.example", EVENT2017 + "join_event", PortalEndpoints::joinEvent);
        StubServer.route("event.newsportal.example", EVENT2017 + "show_item", PortalEndpoints::showItem);
        StubServer.route("event.newsportal.example", EVENT2017 + "result_code", PortalEndpoints::resultCode);
        StubServer.route("event.newsportal.example", EVENT2017 + "shared_success", req -> stepDone(req, "share", "join"));
        StubServer.route("event.newsportal.example", EVENT2017 + "photo_shared_success", req -> stepDone(req, "camera", "share"));
        StubServer.route("event.example", "/activity/v2/eventapp/show_history", PortalEndpoints::showHistory);
        StubServer.route("event.eventhub.example", "/activity/v2/eventhubppff/show_highlight", PortalEndpoints::showHighlight);
        for (int i = 1; i <= HIGHLIGHTS; i++) {
            StubServer.route("event.eventhub.example", "/img/highlight" + i + ".png",
                    req -> new StubServer.Response(200, "image/png", PNG));
        }
    }

    private static StubServer.Response code(int code) throws Exception {
        return StubServer.Response.json(new JSONObject().put("code", code).toString());
    }

    private static synchronized Set<String> stepsOf(String masterId, String eventId) {
        Set<String> done = steps.get(masterId + "/" + eventId);
        if (done == null) {
            done = new HashSet<>();
            steps.put(masterId + "/" + eventId, done);
        }
        return done;
    }

    /** True when "key" is the signature of the named parameters' values, in this order. */
    private static boolean signed(StubServer.Request req, String... names) {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        for (String name : names) {
            if (req.param(name) == null || req.param(name).isEmpty()) {
                return false;
            }
            values.put(name, req.param(name));
        }
        StringBuilder joined = new StringBuilder();
        for (String value : values.values()) {
            joined.append(value).append('|');
        }
        return md5(joined.append(SECRET).toString()).equals(req.param("key"));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** check_join: what the user has done in the event, "1" per step done. */
    static StubServer.Response checkJoin(StubServer.Request req) throws Exception {
        Set<String> done = stepsOf(req.param("master_id"), req.param("event_id"));
        synchronized (PortalEndpoints.class) {
            return StubServer.Response.json(new JSONObject().put("code", 200)
                    .put("join_status", done.contains("join") ? "1" : "0")
                    .put("share_status", done.contains("share") ? "1" : "0")
                    .put("camera_status", done.contains("camera") ? "1" : "0").toString());
        }
    }

    /** join_event: a signed-in user (master id) with an email joins the event. */
    static StubServer.Response joinEvent(StubServer.Request req) throws Exception {
        if (!signed(req, "master_id", "event_id", "email")) {
            return code(401);
        }
        Set<String> done = stepsOf(req.param("master_id"), req.param("event_id"));
        synchronized (PortalEndpoints.class) {
            done.add("join");
        }
        return code(200);
    }

    /** show_item: one reward item per game; "result" is JSON text of {data:[{name, img_cover, item_id}]}. */
    static StubServer.Response showItem(StubServer.Request req) throws Exception {
        if (req.param("event_id") == null || req.param("event_id").isEmpty()) {
            return code(404);
        }
        JSONArray data = new JSONArray();
        for (GameCatalog.Game game : GameCatalog.all()) {
            data.put(new JSONObject().put("name", game.name).put("img_cover", game.cover())
                    .put("item_id", "IT" + game.id));
        }
        return StubServer.Response.json(new JSONObject().put("code", 200)
                .put("result", new JSONObject().put("data", data).toString()).toString());
    }

    /** result_code: an item code for the chosen game's item, once per device and event; 500 when the device had one. */
    static StubServer.Response resultCode(StubServer.Request req) throws Exception {
        if (!signed(req, "master_id", "event_id", "item_id", "udid")) {
            return code(401);
        }
        String masterId = req.param("master_id");
        String eventId = req.param("event_id");
        String itemId = req.param("item_id");
        GameCatalog.Game game = itemId.startsWith("IT") ? GameCatalog.get(itemId.substring(2)) : null;
        if (game == null || !stepsOf(masterId, eventId).contains("join")) {
            return code(404);
        }
        String itemCode;
        synchronized (PortalEndpoints.class) {
            if (!devicesServed.add(eventId + "/" + req.param("udid"))) {
                return code(500);
            }
            itemCode = itemCode(masterId + "/" + eventId + "/" + itemId);
            List<JSONObject> got = history.get(masterId);
            if (got == null) {
                got = new ArrayList<>();
                history.put(masterId, got);
            }
            NewsCatalog.News news = NewsCatalog.find(eventId);
            got.add(new JSONObject()
                    .put("Event_Name", news != null ? news.Subject : "Event " + eventId)
                    .put("Item_Name", game.name + " starter pack")
                    .put("GameName_Download", news != null ? news.WebName : game.name)
                    .put("GameName_ItemCode", game.name)
                    .put("Itemcode", itemCode)
                    .put("GetCodeDate", new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).format(new Date()))
                    .put("Item_Description", "Redeem the code in " + game.name + " for the starter pack"));
        }
        return StubServer.Response.json(new JSONObject().put("code", 200).put("item_code", itemCode).toString());
    }

    /** shared_success / photo_shared_success: marks a step done once the step before it is. */
    private static StubServer.Response stepDone(StubServer.Request req, String step, String before) throws Exception {
        if (!signed(req, "master_id", "event_id")) {
            return code(401);
        }
        Set<String> done = stepsOf(req.param("master_id"), req.param("event_id"));
        synchronized (PortalEndpoints.class) {
            if (!done.contains(before)) {
                return code(404);
            }
            done.add(step);
        }
        return code(200);
    }

    /** show_history: the item codes the event server gave this master id. */
    static StubServer.Response showHistory(StubServer.Request req) throws Exception {
        if (!signed(req, "master_id")) {
            return code(401);
        }
        JSONArray data = new JSONArray();
        synchronized (PortalEndpoints.class) {
            List<JSONObject> got = history.get(req.param("master_id"));
            if (got == null) {
                return code(404);
            }
            for (JSONObject item : got) {
                data.put(item);
            }
        }
        return StubServer.Response.json(new JSONObject().put("code", 200).put("data", data).toString());
    }

    /** show_highlight: the event's highlight photos. */
    static StubServer.Response showHighlight(StubServer.Request req) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 1; i <= HIGHLIGHTS; i++) {
            data.put("http://event.eventhub.example/img/highlight" + i + ".png");
        }
        return StubServer.Response.json(new JSONObject().put("code", 200).put("data", data).toString());
    }

    /** Ten characters derived from what the code is for. */
    private static String itemCode(String seed) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            code.append(String.format("%02X", digest[i]));
        }
        return code.toString();
    }
}
