/*
 * Holds one process-wide helper, created on the first getInstance call, that the SDK's screens use
 * for networking and for passing results back. getClient lazily builds a single shared
 * HttpRequest. A request is signed by joining a value map with joinValuesWithKey and hashing the
 * result with createAccessKey. toNameValuePairs turns the same map into the form fields, so the
 * signature and the form see the values in the map's iteration order, with null as an empty
 * string. Five handler slots each hold the last callback set for one kind of result;
 * WebViewBridge.done reads the page handler.
 */
package com.welriria.network;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.welriria.callback.base.BaseCallback;
import com.welriria.model.ChatMessage;
import com.welriria.model.UserData;
import com.welriria.model.UserInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's network helper, reached through getInstance: the shared HTTP client, the request
 * helpers (device id, date, signature) and the result handlers that a started SDK screen answers.
 */
public class WelriRia {

    /** Appended to the joined request values before they are hashed into the request signature. */
    private static final String secretKey = "wr-5d1c7e2a9b";
    /** Third part of the Google token before it is hashed: the same on every login. */
    private static final String passwordSalt = "wr-gg-3f8a";

    /**
     * Set once by getInstance and never cleared, so every caller shares its client and handlers.
     */
    private static WelriRia instance;

    /**
     * Null until getClient first runs; getHttpRequest returns the same object.
     */
    private HttpRequest client;

    /**
     * Each handler slot keeps only the last callback set: setting another replaces it, null clears
     * it, and readers such as WebViewBridge check for null.
     */
    private PairCallback resultHandler;
    private MessageCallback userHandler;
    private RefreshCallback payHandler;
    private TextCallback orderHandler;
    private VoidCallback pageHandler;

    public static WelriRia getInstance() {
        if (instance == null) {
            instance = new WelriRia();
        }
        return instance;
    }

    private WelriRia() {
    }

    public HttpRequest getClient() {
        if (client == null) {
            client = new HttpRequest(true);
        }
        return client;
    }

    public HttpRequest getHttpRequest() {
        return getClient();
    }

    /**
     * Reads the platform's per-device ANDROID_ID from the secure settings.
     */
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getFormattedDate() {
        // Locale.US keeps Latin digits whatever the device locale is. The time is in the default
        // time zone and on a 24-hour clock because of HH.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String getPasswordSalt() {
        return passwordSalt;
    }

    public String getTokenSuffix() {
        return passwordSalt;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The values in insertion order, each followed by "|", then the secret key. A null value
     * counts as "" (toNameValuePairs sends it so).
     */
    public String joinValuesWithKey(Map<String, String> values) {
        // Example with a LinkedHashMap holding a=1 and b=null: the builder holds "1|", then "1||",
        // and then the secret key is appended. The key is therefore always last, and an empty map
        // gives the key alone.
        StringBuilder builder = new StringBuilder();
        // Only values are joined, not keys, so the map's iteration order is part of the signature;
        // a map type without a fixed order can give a different string for the same entries.
        for (String value : values.values()) {
            builder.append(value == null ? "" : value).append('|');
        }
        return builder.append(secretKey).toString();
    }

    /** The request signature of a joined value string (keyApiKey / keyAccessKey). */
    public String createAccessKey(String joinedValues) {
        // Delegates to hash, so the signature is the 32-digit lower-case MD5 hex of the joined
        // string.
        return hash(joinedValues);
    }

    /** MD5 of the UTF-8 text, as 32 lower-case hex digits. */
    public String hash(String text) {
        try {
            // MessageDigest.getInstance returns a new digest object, so concurrent calls don't
            // share state.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, and %02x pads it to two digits:
                // byte -1 gives ff and byte 10 gives 0a. The 16 digest bytes therefore always give
                // 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing MD5 or UTF-8 support surfaces as an unchecked exception instead of a
            // return value.
            throw new IllegalStateException(e);
        }
    }

    public List<NameValuePair> toNameValuePairs(Map<String, String> values) {
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Null becomes "" here as it does in joinValuesWithKey, so the sent form field matches
            // the signed text.
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? "" : entry.getValue()));
        }
        return pairs;
    }

    /** A string resource looked up by name; the name itself when there is none. */
    public String getStringResource(Context context, String name) {
        // getIdentifier returns 0 when the app's package has no string of that name. Example: the
        // name welcome_x with no such resource returns welcome_x unchanged.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public void setResultHandler(PairCallback handler) {
        resultHandler = handler;
    }

    public PairCallback getResultHandler() {
        return resultHandler;
    }

    public void setUserHandler(MessageCallback handler) {
        userHandler = handler;
    }

    public MessageCallback getUserHandler() {
        return userHandler;
    }

    public void setPayHandler(RefreshCallback handler) {
        payHandler = handler;
    }

    public RefreshCallback getPayHandler() {
        return payHandler;
    }

    public void setOrderHandler(TextCallback handler) {
        orderHandler = handler;
    }

    public TextCallback getOrderHandler() {
        return orderHandler;
    }

    public void setPageHandler(VoidCallback handler) {
        // Read by WebViewBridge.done on the UI thread after the page has finished.
        pageHandler = handler;
    }

    public VoidCallback getPageHandler() {
        return pageHandler;
    }

    /** A login's result: the mobile id (inmd) and a message. */
    public abstract static class PairCallback extends BaseCallback {
        public abstract void onPair(String mobileId, String message);
    }

    public abstract static class RefreshCallback extends BaseCallback {
        public abstract void onRefresh();
    }

    public abstract static class MessageCallback extends BaseCallback {
        public abstract void onMessage(String message);

        /** The country picker answers with onSuccess. */
        public void onSuccess(String message) {
            onMessage(message);
        }
    }

    public abstract static class TextCallback extends BaseCallback {
        public abstract void onText(String text);
    }

    public abstract static class VoidCallback extends BaseCallback {
        public abstract void onDone();
    }

    public abstract static class ErrorCodeCallback extends BaseCallback {
        public abstract void onErrorCode(int code);
    }

    public abstract static class DetailCallback extends BaseCallback {
        public abstract void onDetail(int code, String itemCode, String eventName, String gameName, String itemName);
    }

    public abstract static class ObjectCallback extends BaseCallback {
        public abstract void onObject(int code, JsonObject history);
    }

    public abstract static class CountCallback extends BaseCallback {
        public abstract void onCount(int count);
    }

    public abstract static class IntResultCallback extends BaseCallback {
        public abstract void onIntResult(int result);
    }

    public abstract static class CodeCallback extends BaseCallback {
        public abstract void onCode(int code);
    }

    public abstract static class SingleOrderCallback extends BaseCallback {
        public abstract void onSingleOrder(UserInfo user);
    }

    public abstract static class CompleteCallback extends BaseCallback {
        public abstract void onComplete();
    }

    public abstract static class OrderListCallback extends BaseCallback {
        public abstract void onOrderList(ArrayList<UserInfo> users);
    }

    public abstract static class LoadCallback extends BaseCallback {
        public abstract void onLoad();
    }

    public abstract static class ListCallback extends BaseCallback {
        public abstract void onListLoaded(ArrayList<UserInfo> users);

        public abstract void onListUpdated(ArrayList<UserInfo> users);
    }

    public abstract static class OrderCallback extends BaseCallback {
        public abstract void onOrder(UserData user);
    }

    public abstract static class ItemListCallback extends BaseCallback {
        public abstract void onItemList(ArrayList<ChatMessage> messages);
    }

    /** Chat rows: a message added, changed (onRemoved) or removed (onUpdated), as SdkManager fires them. */
    public abstract static class ItemCallback extends BaseCallback {
        public abstract void onAdded(ChatMessage message);

        public abstract void onRemoved(ChatMessage message);

        public abstract void onUpdated(ChatMessage message);
    }

    public abstract static class FlagCallback extends BaseCallback {
        public abstract void onFlag(boolean flag);
    }
}
