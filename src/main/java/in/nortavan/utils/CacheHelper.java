package in.nortavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LruCache;

import com.google.gson.Gson;

/**
 * The JSON cache the screens read offline: objects of one type stored by key in a preferences
 * file of their own, so they survive a restart. getCache() gives the in-memory view, which loads
 * a missing key from the file.
 */
public class CacheHelper<T> {

    private final SharedPreferences store;
    private final Class<T> clazz;
    private final LruCache<String, T> cache;

    public CacheHelper(Context context, Class<T> clazz) {
        this.clazz = clazz;
        this.store = context.getSharedPreferences("cache_" + clazz.getName(), Context.MODE_PRIVATE);
        this.cache = new LruCache<String, T>(20) {
            @Override
            protected T create(String key) {
                String json = store.getString(key, null);
                return json == null ? null : new Gson().fromJson(json, CacheHelper.this.clazz);
            }
        };
    }

    public LruCache<String, T> getCache() {
        return cache;
    }

    public void putObject(String key, T value) {
        store.edit().putString(key, new Gson().toJson(value)).apply();
        cache.put(key, value);
    }

    public T getObject(String key) {
        return cache.get(key);
    }
}
