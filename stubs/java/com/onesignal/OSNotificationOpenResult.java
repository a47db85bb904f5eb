package com.onesignal;

/** Stand-in for OneSignal's open result: the notification and what the user did with it. */
public class OSNotificationOpenResult {

    public final OSNotification notification;
    public final OSNotificationAction action;

    public OSNotificationOpenResult(OSNotification notification, OSNotificationAction action) {
        this.notification = notification;
        this.action = action;
    }
}
