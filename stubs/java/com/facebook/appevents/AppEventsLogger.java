/*
 * Unlike the Facebook SDK logger, which batches events and uploads them, these methods keep
 * nothing and only write a log line.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for the Facebook SDK's analytics logger: every call is written to the log, nothing is sent. */
public final class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivateApp " + context.getPackageName());
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        Log.i(TAG, "push registration id " + registrationId);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, packageName + " event " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, packageName + " event " + eventName + " " + parameters);
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
        Log.i(TAG, packageName + " push opened " + action + " " + payload);
    }
}
