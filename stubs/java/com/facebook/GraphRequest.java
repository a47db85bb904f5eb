/*
 * Answers the /me request locally instead of over the Graph API. executeAsync builds the answer on
 * the calling thread and posts the callback to the main looper. The answer is null unless the
 * token's user id matches the one fixed profile in FacebookSdk.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Graph API request. Only the /me request exists: it answers locally,
 * on the main thread, with the requested fields of the stand-in account when the token was issued
 * to it, and with a null object otherwise. Nothing goes over the network.
 */
public final class GraphRequest {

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

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null || !FacebookSdk.STAND_IN_USER_ID.equals(accessToken.getUserId())) {
            return null;
        }
        try {
            JSONObject profile = new JSONObject()
                    .put("id", FacebookSdk.STAND_IN_USER_ID)
                    .put("name", FacebookSdk.STAND_IN_FIRST_NAME + " " + FacebookSdk.STAND_IN_LAST_NAME)
                    .put("first_name", FacebookSdk.STAND_IN_FIRST_NAME)
                    .put("last_name", FacebookSdk.STAND_IN_LAST_NAME)
                    .put("email", FacebookSdk.STAND_IN_EMAIL);
            String fields = parameters.getString("fields");
            if (fields == null) {
                return profile;
            }
            JSONObject answer = new JSONObject();
            for (String field : fields.split(",")) {
                Object value = profile.opt(field.trim());
                if (value != null) {
                    answer.put(field.trim(), value);
                }
            }
            return answer;
        } catch (JSONException e) {
            return null;
        }
    }
}
