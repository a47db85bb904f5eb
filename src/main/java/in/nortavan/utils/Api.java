package in.nortavan.utils;

import com.google.gson.Gson;

/**
 * JSON helpers for request bodies.
 */
public class Api {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
