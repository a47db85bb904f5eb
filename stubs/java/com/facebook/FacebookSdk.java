package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook Android SDK entry point (no registry serves the SDK). It keeps no
 * network connection; sign-in is answered locally for one stand-in account, described here.
 */
public final class FacebookSdk {

    /** The local stand-in account that the sign-in stand-in offers and the Graph stand-in describes. */
    public static final String STAND_IN_USER_ID = "100000000000001";
    public static final String STAND_IN_FIRST_NAME = "Sam";
    public static final String STAND_IN_LAST_NAME = "Standin";
    public static final String STAND_IN_EMAIL = "sam.standin@example.com";

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.i("FacebookSdk", "stand-in initialized for " + context.getPackageName());
        }
    }
}
