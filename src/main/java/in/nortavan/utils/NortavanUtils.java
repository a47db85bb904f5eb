package in.nortavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.velbevel.smacx.login.api.Utils;

/**
 * The app's preferences, kept in the default shared preferences so that every store that reads
 * them (BaseActivity's change listener, LoginFactory's sessionId) sees the same file. Booleans and
 * numbers saved through saveToSharedPreference are stored as text and read back with
 * getFromSharedPreference; a null value removes the key.
 */
public class NortavanUtils {

    private static NortavanUtils instance;

    public static NortavanUtils getInstance() {
        if (instance == null) {
            instance = new NortavanUtils();
        }
        return instance;
    }

    public SharedPreferences getSharedPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getFromSharedPreference(Context context, String key) {
        return getSharedPreference(context).getString(key, null);
    }

    public void saveToSharedPreference(Context context, String key, String value) {
        if (value == null) {
            getSharedPreference(context).edit().remove(key).apply();
        } else {
            getSharedPreference(context).edit().putString(key, value).apply();
        }
    }

    public void saveToSharedPreference(Context context, String key, boolean value) {
        saveToSharedPreference(context, key, String.valueOf(value));
    }

    public void saveToSharedPreference(Context context, String key, long value) {
        saveToSharedPreference(context, key, String.valueOf(value));
    }

    /**
     * Stores the value as text, read back by getFromSharedPreference; null removes the key.
     */
    public void saveObjectToSharedPreference(Context context, String key, Object value) {
        saveToSharedPreference(context, key, value == null ? null : String.valueOf(value));
    }

    /**
     * Stores the object as JSON; null removes the key.
     */
    public void saveObjectToPreferences(Context context, String key, Object value) {
        saveToSharedPreference(context, key, value == null ? null : new Gson().toJson(value));
    }

    public <T> T getObjectFromPreferences(Context context, String key, Class<T> clazz) {
        String json = getFromSharedPreference(context, key);
        return json == null ? null : new Gson().fromJson(json, clazz);
    }

    public void saveToInt(Context context, String key, int value) {
        getSharedPreference(context).edit().putInt(key, value).apply();
    }

    public int getInt(Context context, String key, int defaultValue) {
        return getSharedPreference(context).getInt(key, defaultValue);
    }

    public void saveBoolean(Context context, String key, boolean value) {
        getSharedPreference(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String key) {
        return getSharedPreference(context).getBoolean(key, false);
    }

    public boolean isNetworkAvailable(Context context) {
        return Utils.checkConnectivity(context);
    }

    /**
     * Free internal storage in megabytes.
     */
    public long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /**
     * The address the image loader shows for a picked or captured image: a Uri as it is, a plain
     * file path as a file:// address.
     */
    public String getImageFullPath(Object image, Context context) {
        if (image == null) {
            return null;
        }
        String path = image.toString();
        if (image instanceof Uri || path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new java.io.File(path)).toString();
    }
}
