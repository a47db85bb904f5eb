package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the OneSignal push SDK (no registry serves it). No network: init keeps the
 * builder's handlers, sendTags keeps the tags on the device, and a push reaches the app only
 * through deliverNotification, which plays the push service's side.
 */
public final class OneSignal {

    private static final String TAG = "OneSignal";

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static final class Builder {
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;
        private OSInFocusDisplayOption inFocusDisplay;
        private boolean promptLocation;
        private boolean unsubscribeWhenDisabled;

        private Builder() {
        }

        public Builder autoPromptLocation(boolean enable) {
            promptLocation = enable;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplay = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            unsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        public void init() {
            current = this;
            Log.i(TAG, "init: in focus " + inFocusDisplay + ", location prompt " + promptLocation
                    + ", unsubscribe when disabled " + unsubscribeWhenDisabled);
        }
    }

    private static Builder current;
    private static final JSONObject TAGS = new JSONObject();

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Merges the given tags into the device's tags; an empty value removes a tag. */
    public static void sendTags(JSONObject tags) {
        synchronized (TAGS) {
            try {
                for (Iterator<String> keys = tags.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String value = tags.optString(key);
                    if (value.isEmpty()) {
                        TAGS.remove(key);
                    } else {
                        TAGS.put(key, value);
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, "tags not kept", e);
            }
            Log.i(TAG, "tags " + TAGS);
        }
    }

    /**
     * Plays the push service's side: delivers a push to the app's received handler and, when the
     * user taps it, to its opened handler. Nothing is delivered before init.
     */
    public static void deliverNotification(OSNotification notification, boolean tapped) {
        Builder builder = current;
        if (builder == null) {
            return;
        }
        if (builder.receivedHandler != null) {
            builder.receivedHandler.notificationReceived(notification);
        }
        if (tapped && builder.openedHandler != null) {
            builder.openedHandler.notificationOpened(new OSNotificationOpenResult(notification,
                    new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
        }
    }
}
