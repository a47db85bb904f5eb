/*
 * Holds request-type codes, header names, an endpoint path and preference keys, and stores a
 * session id in the app's private shared preferences. getSessionId and setSessionID use the same
 * file and key, so a value saved by one is what the other returns. With a null context, the getter
 * returns null and the setter does nothing.
 */
package quamerex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Contains the constants required to be used for initializing RequestURL
 */

public class ApiConstants {
    public static final String KEY_APP_PREFERENCE_NAME = "com.velbevel.bulbul";
    /**
     * These are numeric request-type codes, and MULTIPART is 5 rather than the value that follows
     * PUT.
     */
    public static final int GET = 1;
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int MULTIPART = 5;
    public static final String PRODUCTID = "productid";
    public static final String BASE_URL = in.nortavan.http.ServerConstants.at("https://api-server.example/api/v1");
    public static final int AUDIO_MIX_CODE = 100;
    public static final String AUDIO_MIX_API = "/api/assets/mixAudio";

    public static final String BULBUL_KIDS_TV = "YOUR_KIDS_TV_KEY";

    public static final String AUTHORIZATION = "Authorization";
    public static final String REQUEST_COOKIE = "Cookie";
    public static final String RESPONSE_SET_COOKIE = "Set-Cookie";
    public static final String OPTIONS = "OPTIONS";

    /**
     * Stored under the app preference file with the key "com.velbevel.bulbul.sessionid".
     */
    public static final String KEY_SESSION_ID = KEY_APP_PREFERENCE_NAME + ".sessionid";
    public static String getSessionId(Context context) {
        String sessionId = null;
        if(context != null) {
            SharedPreferences prefs = context.getSharedPreferences(KEY_APP_PREFERENCE_NAME, 0);
            // This returns null when no session id has been stored yet.
            sessionId = prefs.getString(KEY_SESSION_ID, null);
        }
        return sessionId;
    }

    public static void setSessionID(Context context, String sessionId) {
        if(context != null) {
            SharedPreferences.Editor prefs = context.getSharedPreferences(KEY_APP_PREFERENCE_NAME, 0).edit();
            if(prefs != null) {
                // In Android, putting a null value removes the key, so a later getSessionId
                // returns null.
                prefs.putString(KEY_SESSION_ID, sessionId);
                // commit writes synchronously on the calling thread before returning.
                prefs.commit();
            }
        }
    }
}
