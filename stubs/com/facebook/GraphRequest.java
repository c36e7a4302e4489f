// Stand-in for the Facebook SDK's GraphRequest: "/me" is answered from the signed-in local account
// (id and e-mail from the access token, names from the current Profile), on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class GraphRequest {
    /** Token prefix the stand-in login gives; the account's e-mail follows it. */
    public static final String TOKEN_PREFIX = "fbtoken:";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void executeAsync() {
        // This version builds the answer on the main thread, while the SDK runs the request in the
        // background and calls back on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                FacebookRequestError error = me == null ? new FacebookRequestError("Invalid OAuth access token.") : null;
                if (callback != null) callback.onCompleted(me, new GraphResponse(GraphRequest.this, me, error));
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null || accessToken.getToken() == null
                || !accessToken.getToken().startsWith(TOKEN_PREFIX)) {
            return null;
        }
        // Only id, email, name, first_name, last_name and link are answered here, and other fields
        // are left out; the Graph API returns those fields or errors on unknown ones.
        String fieldList = parameters.getString("fields");
        Set<String> fields = new LinkedHashSet<>();
        for (String field : (fieldList == null ? "id,name" : fieldList).split(",")) fields.add(field.trim());
        Profile profile = Profile.getCurrentProfile();
        if (profile != null && !accessToken.getUserId().equals(profile.getId())) profile = null;
        JSONObject me = new JSONObject();
        try {
            put(me, fields, "id", accessToken.getUserId());
            put(me, fields, "email", accessToken.getToken().substring(TOKEN_PREFIX.length()));
            if (profile != null) {
                put(me, fields, "name", profile.getName());
                put(me, fields, "first_name", profile.getFirstName());
                put(me, fields, "last_name", profile.getLastName());
                put(me, fields, "link", profile.getLinkUri() == null ? null : profile.getLinkUri().toString());
            }
        } catch (JSONException e) {
            throw new FacebookException("Graph answer could not be built", e);
        }
        return me;
    }

    private static void put(JSONObject me, Set<String> fields, String key, String value) throws JSONException {
        if (fields.contains(key) && value != null) me.put(key, value);
    }
}
