// Part of the HTTP stand-in server (see StubServer): the account SDK's endpoints (Constants URLs) and the IP lookup.
// Stands in for the PlayPass account servers (login, registration, verification mail), the event
// server's incentive and item-code calls with its item-selection page, and the IP2Location lookup.
// Accounts, item codes and mails are kept in memory; every signed request is checked with the
// SDK's rule: MD5 of each value before the signature followed by "|", then the shared secret.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welriria.network.Constants;

import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SdkEndpoints {
    /** The secret the SDK's servers share with the app for request signatures. */
    private static final String SECRET = "wr-5d1c7e2a9b";
    /** Wrong passwords in a row after which an account is locked. */
    private static final int MAX_WRONG_PASSWORDS = 5;
    /** How far a request's date may be from the server's clock. */
    private static final long MAX_CLOCK_SKEW_MS = 10 * 60 * 1000L;

    /** Login error codes the SDK branches on. */
    static final int OK = 0;
    static final int MISSING_PARAMETER = 10002;
    static final int BAD_SIGNATURE = 10003;
    static final int NO_ACCOUNT = 20003;
    static final int WRONG_PASSWORD = 20004;
    static final int EMAIL_NOT_VERIFIED = 20008;
    static final int LOCKED = 30001;
    static final int STALE_REQUEST = 30004;

    /** Item-code results the portal branches on. */
    static final int ITEM_OK = 0;
    static final int ITEM_BAD_KEY = 1;
    static final int ITEM_MISSING_PARAMETER = 2;
    static final int ITEM_EVENT_CLOSED = 3;
    static final int ITEM_ALREADY_GOT = 5;
    static final int ITEM_NONE_LEFT = 6;

    static final class Account {
        String id;          // email, phone, or the social master id
        String token;       // MD5 of the password as the app sends it
        String masterId;    // "<TYPE>.<secret>"; the part after the dot is the Firebase password
        String inmd;        // mobile id handed to games
        boolean verified;
        int wrongPasswords;
        String verifyCode;
    }

    /** One event's item codes: those left and those handed out, by master id. */
    static final class Event {
        final String name;
        final String gameName;
        final String itemName;
        final String description;
        final boolean open;
        final List<String> codesLeft = new ArrayList<>();
        final Map<String, String> given = new LinkedHashMap<>();

        Event(String name, String gameName, String itemName, String description, boolean open, String... codes) {
            this.name = name;
            this.gameName = gameName;
            this.itemName = itemName;
            this.description = description;
            this.open = open;
            for (String code : codes) {
                codesLeft.add(code);
            }
        }
    }

    static final class Claim {
        String masterId;
        String uuid;
        Event event;
        String itemCode;
        Date date;
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Account> byInmd = new HashMap<>();
    private static final Map<String, String> mails = new HashMap<>();
    /** New-game and incentive events, by game service id. */
    private static final Map<String, Event> gameEvents = new LinkedHashMap<>();
    /** Daily lucky-code events, by event id. */
    private static final Map<String, Event> dailyEvents = new LinkedHashMap<>();
    private static final List<Claim> claims = new ArrayList<>();
    private static int nextInmd = 70001;
    private static int nextSecret = 1;

    private SdkEndpoints() {
    }

    static void register() {
        gameEvents.put("206", new Event("New Game Welcome", "Ralvitec Online", "Starter Pack",
                "A starter pack for a new player", true, "RO-NG-4F7K2", "RO-NG-8B3M9", "RO-NG-1C6P5", "RO-NG-7D2Q8"));
        gameEvents.put("207", new Event("Launch Gift", "Sky Kingdom", "Gold Box",
                "500 gold", true, "SK-LG-2H8W4"));
        dailyEvents.put("9001", new Event("Daily Lucky Code", "Ralvitec Online", "Lucky Ticket",
                "One lucky draw ticket", true, "RO-DL-3A9X1", "RO-DL-5E2Y7", "RO-DL-6G4Z3"));
        dailyEvents.put("9002", new Event("Songkran Lucky Code", "Ralvitec Online", "Water Gun",
                "A festival weapon skin", false, "RO-SK-9J1T6"));

        route(Constants.loginUrl, Constants.autoLoginApi, SdkEndpoints::autoLogin);
        route(Constants.loginUrl, Constants.loginApi, SdkEndpoints::login);
        route(Constants.loginUrl, Constants.fbLoginApi, req -> socialLogin(req, Constants.keyFbId, Constants.keyMasterIdLower, Constants.fbPrefix));
        route(Constants.loginUrl, Constants.ggLoginApi, req -> socialLogin(req, Constants.keyGgId, Constants.ggKeyMasterId, Constants.ggPrefix));
        route(Constants.registerUrl, Constants.checkEmailApi, SdkEndpoints::checkEmail);
        route(Constants.registerUrl, Constants.registerEmailApi, SdkEndpoints::registerEmail);
        route(Constants.registerUrl, Constants.checkMobileApi, SdkEndpoints::checkMobile);
        route(Constants.registerUrl, Constants.registerMobileApi, SdkEndpoints::registerMobile);
        route(Constants.resendMailUrl, Constants.reactivateMailApi, SdkEndpoints::reactivateMail);
        route(Constants.resendMailUrl, "Verify.ashx", SdkEndpoints::verifyMailLink);
        route(Constants.baseUrl, Constants.checkMissionApi, SdkEndpoints::checkMission);
        route(Constants.baseUrl, Constants.getItemcodeApi, req -> gameItemCode(req));
        route(Constants.baseUrl, Constants.getItemcodeNewGameApi, req -> gameItemCode(req));
        route(Constants.baseUrl, Constants.showHistoryApi, SdkEndpoints::showHistory);
        route(Constants.baseUrl, Constants.checkMissionNewGameApi, SdkEndpoints::checkMissionNewGame);
        route(Constants.baseUrl, Constants.checkMobileIdApi, SdkEndpoints::checkMobileId);
        route(Constants.baseUrl, Constants.checkMissionDailyApi, SdkEndpoints::checkMissionDaily);
        route(Constants.baseUrl, Constants.getItemcodeDailyApi, SdkEndpoints::dailyItemCode);
        route(Constants.baseUrl, Constants.listGameApi, SdkEndpoints::listGamePage);
        route(Constants.ip2LocationUrl, "", SdkEndpoints::ipLookup);
        route(Constants.refillStoreUrl, "", SdkEndpoints::refillPage);
        route("https://secure2.member-portal.example/Member/resetSelect.aspx", "", SdkEndpoints::resetPasswordPage);
    }

    /** The last mail the server sent to an address (its verification link or password reset), or null. */
    public static synchronized String lastMail(String email) {
        return mails.get(email);
    }

    /** The request signature of the values, as both the app and this server compute it. */
    public static String sign(List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            joined.append(value).append('|');
        }
        return md5(joined.append(SECRET).toString());
    }

    private static void route(String base, String api, StubServer.Handler handler) {
        try {
            URL url = new URL(base + api);
            StubServer.Handler locked = req -> {
                synchronized (SdkEndpoints.class) {
                    return handler.handle(req);
                }
            };
            StubServer.route(url.getHost(), url.getPath(), locked);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the named value equals the signature of every value sent before it. */
    static boolean signed(Map<String, String> values, String signatureKey) {
        List<String> before = new ArrayList<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey().equals(signatureKey)) {
                return sign(before).equals(entry.getValue());
            }
            before.add(entry.getValue());
        }
        return false;
    }

    private static boolean blank(String value) {
        return value == null || value.isEmpty();
    }

    private static boolean stale(String date) {
        if (blank(date)) {
            return false;
        }
        try {
            Date sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            return Math.abs(System.currentTimeMillis() - sent.getTime()) > MAX_CLOCK_SKEW_MS;
        } catch (Exception e) {
            return true;
        }
    }

    private static StubServer.Response errorCode(int code) {
        JsonObject json = new JsonObject();
        json.addProperty("error_code", code);
        return StubServer.Response.json(json.toString());
    }

    private static StubServer.Response loggedIn(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("error_code", OK);
        json.addProperty("master_id", account.masterId);
        json.addProperty("inmd", account.inmd);
        return StubServer.Response.json(json.toString());
    }

    private static StubServer.Response result(int code) {
        JsonObject json = new JsonObject();
        json.addProperty("Result", code);
        return StubServer.Response.json(json.toString());
    }

    private static Account newAccount(String id, String token, String type) {
        Account account = new Account();
        account.id = id;
        account.token = token;
        account.masterId = type + "." + md5("master" + nextSecret++ + id).substring(0, 12);
        account.inmd = String.valueOf(nextInmd++);
        accounts.put(id, account);
        byInmd.put(account.inmd, account);
        return account;
    }

    // --- login ---

    private static StubServer.Response autoLogin(StubServer.Request req) {
        if (!signed(req.form, Constants.keyApiKey)) {
            return errorCode(BAD_SIGNATURE);
        }
        if (stale(req.form.get(Constants.keyDate))) {
            return errorCode(STALE_REQUEST);
        }
        Account account = byInmd.get(req.form.get(Constants.keyInmd));
        String masterId = req.form.get(Constants.keyMasterId);
        if (account == null || (!blank(masterId) && !masterId.equals(account.masterId))) {
            return errorCode(NO_ACCOUNT);
        }
        if (account.wrongPasswords >= MAX_WRONG_PASSWORDS) {
            return errorCode(LOCKED);
        }
        return loggedIn(account);
    }

    /** By email or phone and password; empty id and token is a guest of this device. */
    private static StubServer.Response login(StubServer.Request req) {
        if (!signed(req.form, Constants.keyApiKey)) {
            return errorCode(BAD_SIGNATURE);
        }
        if (stale(req.form.get(Constants.keyDate))) {
            return errorCode(STALE_REQUEST);
        }
        String id = req.form.get(Constants.keyId);
        String token = req.form.get(Constants.keyToken);
        if (blank(id) && blank(token)) {
            String device = req.form.get(Constants.keyAppKey);
            if (blank(device)) {
                return errorCode(MISSING_PARAMETER);
            }
            Account guest = accounts.get("guest:" + device);
            return loggedIn(guest != null ? guest : newAccount("guest:" + device, "", "GU"));
        }
        if (blank(id) || blank(token)) {
            return errorCode(MISSING_PARAMETER);
        }
        Account account = accounts.get(id.toLowerCase(Locale.US));
        if (account == null) {
            return errorCode(NO_ACCOUNT);
        }
        if (account.wrongPasswords >= MAX_WRONG_PASSWORDS) {
            return errorCode(LOCKED);
        }
        if (!account.token.equals(token)) {
            account.wrongPasswords++;
            return errorCode(account.wrongPasswords >= MAX_WRONG_PASSWORDS ? LOCKED : WRONG_PASSWORD);
        }
        account.wrongPasswords = 0;
        if (!account.verified) {
            return errorCode(EMAIL_NOT_VERIFIED);
        }
        return loggedIn(account);
    }

    /** Facebook or Google: the account is the social master id, made on first login. */
    private static StubServer.Response socialLogin(StubServer.Request req, String idKey, String masterIdKey, String prefix) {
        String socialId = req.form.get(idKey);
        String masterId = req.form.get(masterIdKey);
        if (blank(socialId) || blank(masterId)) {
            return errorCode(MISSING_PARAMETER);
        }
        if (!signed(req.form, Constants.keyApiKey)) {
            return errorCode(BAD_SIGNATURE);
        }
        if (!masterId.equals(prefix + socialId)) {
            return errorCode(NO_ACCOUNT);
        }
        Account account = accounts.get(masterId);
        if (account == null) {
            account = newAccount(masterId, "", prefix.substring(0, prefix.length() - 1));
            account.masterId = masterId;
            account.verified = true;
        }
        return loggedIn(account);
    }

    // --- registration and mail ---

    private static StubServer.Response checkEmail(StubServer.Request req) {
        String email = req.form.get(Constants.keyEmail);
        Account account = blank(email) ? null : accounts.get(email.toLowerCase(Locale.US));
        if (account == null) {
            return result(14000);
        }
        return result(account.verified ? 14001 : 14002);
    }

    private static StubServer.Response registerEmail(StubServer.Request req) {
        if (!signed(req.form, Constants.keyApiKey)) {
            return result(BAD_SIGNATURE);
        }
        String email = req.form.get(Constants.keyEmail);
        String token = req.form.get(Constants.keyPassword);
        if (blank(email) || !email.contains("@") || blank(token)) {
            return result(11002);
        }
        Account account = accounts.get(email.toLowerCase(Locale.US));
        if (account != null && account.verified) {
            return result(14001);
        }
        boolean again = account != null;
        if (account == null) {
            account = newAccount(email.toLowerCase(Locale.US), token, "PP");
        }
        sendVerificationMail(account);
        return result(again ? 11301 : 11300);
    }

    private static StubServer.Response checkMobile(StubServer.Request req) {
        String phone = req.form.get(Constants.keyPhone);
        return result(!blank(phone) && accounts.containsKey(phone) ? 13001 : 13000);
    }

    /** The app has checked the number by SMS before it registers it, so it is verified. */
    private static StubServer.Response registerMobile(StubServer.Request req) {
        if (!signed(req.form, Constants.keyApiKey)) {
            return result(BAD_SIGNATURE);
        }
        String phone = req.form.get(Constants.keyPhone);
        String token = req.form.get(Constants.keyPassword);
        if (blank(phone) || blank(token)) {
            return result(12002);
        }
        if (accounts.containsKey(phone)) {
            return result(13001);
        }
        newAccount(phone, token, "PH").verified = true;
        return result(12000);
    }

    private static StubServer.Response reactivateMail(StubServer.Request req) {
        String email = req.form.get(Constants.keyEmail);
        Account account = blank(email) ? null : accounts.get(email.toLowerCase(Locale.US));
        if (account == null || account.verified) {
            return result(15001);
        }
        sendVerificationMail(account);
        return result(15000);
    }

    private static void sendVerificationMail(Account account) {
        account.verifyCode = md5("verify" + nextSecret++ + account.id).substring(0, 16);
        String link = "http://" + hostOf(Constants.resendMailUrl) + pathOf(Constants.resendMailUrl)
                + "Verify.ashx?email=" + account.id + "&code=" + account.verifyCode;
        mails.put(account.id, "Welcome to PlayPass. Open this link to verify your email: " + link);
    }

    /** The link of the verification mail: verifies the account when the code matches. */
    private static StubServer.Response verifyMailLink(StubServer.Request req) {
        String email = req.param("email");
        Account account = blank(email) ? null : accounts.get(email.toLowerCase(Locale.US));
        if (account == null || account.verifyCode == null || !account.verifyCode.equals(req.param("code"))) {
            return StubServer.Response.html("<html><body><p>This link is not valid.</p></body></html>");
        }
        account.verified = true;
        account.verifyCode = null;
        return StubServer.Response.html("<html><body><p>Your email " + account.id + " is verified.</p></body></html>");
    }

    // --- incentives and item codes ---

    private static StubServer.Response checkMission(StubServer.Request req) {
        if (!signed(req.form, Constants.keyAccessKey)) {
            return result(ITEM_BAD_KEY);
        }
        String uuid = req.form.get(Constants.keyUuid);
        if (blank(uuid)) {
            return result(ITEM_MISSING_PARAMETER);
        }
        for (Claim claim : claims) {
            if (uuid.equals(claim.uuid) && gameEvents.containsValue(claim.event)) {
                return result(ITEM_ALREADY_GOT);
            }
        }
        return result(ITEM_OK);
    }

    private static StubServer.Response checkMissionNewGame(StubServer.Request req) {
        int open = 0;
        for (Event event : gameEvents.values()) {
            if (event.open && !event.codesLeft.isEmpty()) {
                open++;
            }
        }
        return result(open);
    }

    private static StubServer.Response checkMobileId(StubServer.Request req) {
        if (!signed(req.form, Constants.keyAccessKey)) {
            return result(ITEM_BAD_KEY);
        }
        String masterId = req.form.get(Constants.keyEventMasterId);
        String uuid = req.form.get(Constants.keyUuid);
        Event event = gameEvents.get(req.form.get(Constants.keyGameServiceId));
        if (blank(masterId) || blank(uuid) || event == null) {
            return result(ITEM_MISSING_PARAMETER);
        }
        for (Claim claim : claims) {
            if (claim.event == event && uuid.equals(claim.uuid) && !masterId.equals(claim.masterId)) {
                return result(ITEM_ALREADY_GOT);
            }
        }
        return result(ITEM_OK);
    }

    private static StubServer.Response checkMissionDaily(StubServer.Request req) {
        if (!signed(req.form, Constants.keyAccessKey)) {
            return result(ITEM_BAD_KEY);
        }
        Event event = dailyEvents.get(req.form.get(Constants.keyEventId));
        if (event == null || !event.open) {
            return result(ITEM_EVENT_CLOSED);
        }
        return result(event.codesLeft.isEmpty() ? ITEM_NONE_LEFT : ITEM_OK);
    }

    private static StubServer.Response gameItemCode(StubServer.Request req) {
        return handOut(req, gameEvents.get(req.form.get(Constants.keyGameServiceId)));
    }

    private static StubServer.Response dailyItemCode(StubServer.Request req) {
        return handOut(req, dailyEvents.get(req.form.get(Constants.keyEventId)));
    }

    /** One code of the event per master id: the same code again (5) once given, 6 when none is left. */
    private static StubServer.Response handOut(StubServer.Request req, Event event) {
        if (!signed(req.form, Constants.keyAccessKey)) {
            return result(ITEM_BAD_KEY);
        }
        String masterId = req.form.get(Constants.keyEventMasterId);
        if (blank(masterId) || blank(req.form.get(Constants.keyUuid))) {
            return result(ITEM_MISSING_PARAMETER);
        }
        if (event == null || !event.open) {
            return result(ITEM_EVENT_CLOSED);
        }
        int code;
        String itemCode;
        if (event.given.containsKey(masterId)) {
            code = ITEM_ALREADY_GOT;
            itemCode = event.given.get(masterId);
        } else if (event.codesLeft.isEmpty()) {
            code = ITEM_NONE_LEFT;
            itemCode = "";
        } else {
            code = ITEM_OK;
            itemCode = event.codesLeft.remove(0);
            event.given.put(masterId, itemCode);
            Claim claim = new Claim();
            claim.masterId = masterId;
            claim.uuid = req.form.get(Constants.keyUuid);
            claim.event = event;
            claim.itemCode = itemCode;
            claim.date = new Date();
            claims.add(claim);
        }
        JsonObject json = new JsonObject();
        json.addProperty("Result", code);
        json.addProperty("Itemcode", itemCode);
        json.addProperty("EventName", event.name);
        json.addProperty("GameName", event.gameName);
        json.addProperty("ItemName", event.itemName);
        return StubServer.Response.json(json.toString());
    }

    private static StubServer.Response showHistory(StubServer.Request req) {
        if (!signed(req.form, Constants.keyAccessKey)) {
            return result(ITEM_BAD_KEY);
        }
        String masterId = req.form.get(Constants.keyEventMasterId);
        if (blank(masterId)) {
            return result(ITEM_MISSING_PARAMETER);
        }
        JsonArray all = new JsonArray();
        for (Claim claim : claims) {
            if (masterId.equals(claim.masterId)) {
                JsonObject row = new JsonObject();
                row.addProperty("Event_Name", claim.event.name);
                row.addProperty("Item_Name", claim.event.itemName);
                row.addProperty("GameName_Download", claim.event.gameName);
                row.addProperty("GameName_ItemCode", claim.event.gameName);
                row.addProperty("Itemcode", claim.itemCode);
                row.addProperty("GetCodeDate", new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).format(claim.date));
                row.addProperty("Item_Description", claim.event.description);
                all.add(row);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Result", ITEM_OK);
        if (all.size() == 0) {
            json.addProperty("ListShowHistory", "null");
        } else {
            JsonObject list = new JsonObject();
            list.add("resultAll", all);
            json.add("ListShowHistory", list);
        }
        return StubServer.Response.json(json.toString());
    }

    /** The item-selection page of the incentive program; its button tells the app it is done. */
    private static StubServer.Response listGamePage(StubServer.Request req) {
        if (!signed(req.query, Constants.keyAccessKey)) {
            return StubServer.Response.html("<html><body><p>Invalid request.</p></body></html>");
        }
        Event event = gameEvents.get(req.query.get(Constants.keyGameServiceId));
        StringBuilder html = new StringBuilder("<html><body><h3>Choose your reward</h3>");
        if (event == null || !event.open || event.codesLeft.isEmpty()) {
            html.append("<p>No reward is available for this game now.</p>");
        } else {
            html.append("<p>").append(event.gameName).append(": ").append(event.itemName)
                    .append(" (").append(event.description).append(")</p>");
        }
        html.append("<button onclick=\"").append(Constants.externalCallAction).append(".done()\">OK</button>")
                .append("</body></html>");
        return StubServer.Response.html(html.toString());
    }

    /** The top-up page the profile opens, for the account kind LoginType names. */
    private static StubServer.Response refillPage(StubServer.Request req) {
        String kind = req.param("LoginType");
        return StubServer.Response.html("<html><body><h3>Top up</h3><p>"
                + (blank(kind) ? "Please sign in first." : "PlayPass account: " + kind) + "</p></body></html>");
    }

    /**
     * The member portal's password reset page (WebForgotPasswordActivity): a field for the PlayID
     * e-mail or phone; its submit mails a reset to a known account.
     */
    private static StubServer.Response resetPasswordPage(StubServer.Request req) {
        String id = req.param("id");
        if (id == null) {
            return StubServer.Response.html("<html><body><h3>Reset your password</h3><form method=\"post\">"
                    + "<p>PlayID e-mail or phone</p><input name=\"id\"><input type=\"submit\" value=\"Send\">"
                    + "</form></body></html>");
        }
        Account account = accounts.get(id.trim().toLowerCase(Locale.US));
        if (account == null || !(account.masterId.startsWith("PP.") || account.masterId.startsWith("PH."))) {
            return StubServer.Response.html("<html><body><p>No PlayID has that e-mail or phone.</p></body></html>");
        }
        mails.put(account.id, "A new password was asked for your PlayID " + account.id
                + ". Choose it on the member portal's reset page.");
        return StubServer.Response.html("<html><body><p>A password reset mail was sent to " + account.id + ".</p></body></html>");
    }

    // --- IP lookup ---

    /** The caller's address (this machine's loopback) and the country the setting stub.ip.country names. */
    private static StubServer.Response ipLookup(StubServer.Request req) {
        JsonObject json = new JsonObject();
        // The request is ignored and both values come from system properties with fixed defaults,
        // unlike the real IP2Location service, which reports the address the call actually comes
        // from and the country it finds for that address.
        json.addProperty("IP", System.getProperty("test.loopback", "127.0.0.1"));
        json.addProperty("countryName", System.getProperty("stub.ip.country", "Thailand"));
        return StubServer.Response.json(json.toString());
    }

    // --- helpers ---

    private static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String pathOf(String url) {
        try {
            return new URL(url).getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
