/*
 * Sends one HTTP request through a loopj AsyncHttpClient that the instance owns, and turns the
 * answer into a JsonObject for a Callback. execute picks GET when params is null and a UTF-8 form
 * POST otherwise. post only forwards to execute, so a null list passed there also becomes a GET.
 * Unparsable bodies, JSON that isn't an object, HTTP failures and form-encoding errors all end in
 * Callback.onError, which by default logs the message through onFailure.
 */
package com.welriria.network;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * One request to the SDK's servers over loopj: no parameters (null) is a GET, otherwise a form
 * POST with the values in list order. The JSON object answered reaches the callback on the
 * caller's looper.
 */
public class HttpRequest {

    /**
     * Only changes the log line in execute; the request sent is the same either way.
     */
    private final boolean shared;
    /**
     * Each HttpRequest has its own client; WelriRia.getClient keeps one instance so it can be
     * reused.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    /** shared: the client WelriRia hands out (getClient); false for a one-off request. */
    public HttpRequest(boolean shared) {
        this.shared = shared;
    }

    public void execute(String url, List<NameValuePair> params, final Callback callback) {
        Log.d(Constants.logTag, "HttpRequest " + (params == null ? "GET " : "POST ") + url + (shared ? "" : " (one-off)"));
        TextHttpResponseHandler handler = new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                JsonElement json;
                try {
                    json = new JsonParser().parse(body);
                } catch (Exception e) {
                    callback.onError("Invalid response : " + e.getMessage());
                    return;
                }
                // A JSON array, primitive or null parses without error but is refused here, and
                // the raw body goes into the error message.
                if (json != null && json.isJsonObject()) {
                    callback.onSuccess(json.getAsJsonObject());
                } else {
                    callback.onError("Invalid response : " + body);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                // Example: a 404 with no Throwable and the body Not found yields "404 Not found";
                // when a Throwable is present, its message replaces the body.
                callback.onError(statusCode + " " + (error == null ? body : error.getMessage()));
            }
        };
        if (params == null) {
            client.get(url, handler);
        } else {
            // The form entity takes the cz.msebera pair type, so each org.apache.http pair is
            // copied over by name and value, keeping list order.
            List<BasicNameValuePair> form = new ArrayList<>();
            for (NameValuePair pair : params) {
                form.add(new BasicNameValuePair(pair.getName(), pair.getValue()));
            }
            // If the entity can't be built, the exception's message goes to onError and no request
            // is sent.
            try {
                // No Context is passed, so the request is not grouped under one for loopj's
                // per-Context cancellation.
                client.post(null, url, new UrlEncodedFormEntity(form, "UTF-8"), "application/x-www-form-urlencoded", handler);
            } catch (java.io.UnsupportedEncodingException e) {
                callback.onError(e.getMessage());
            }
        }
    }

    public void post(String url, List<NameValuePair> params, Callback callback) {
        execute(url, params, callback);
    }

    /** onError is where a request's failure arrives; unless overridden it passes it to onFailure. */
    public abstract static class Callback {
        public abstract void onSuccess(JsonObject result);

        public void onError(String errorMessage) {
            onFailure(errorMessage);
        }

        public void onFailure(String errorMessage) {
            Log.d(Constants.logTag, "HttpRequest failure : " + errorMessage);
        }
    }
}
