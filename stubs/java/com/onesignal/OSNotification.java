package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal's notification (no registry serves the SDK): the payload the handlers read. */
public class OSNotification {

    public final Payload payload;

    public OSNotification(Payload payload) {
        this.payload = payload;
    }

    /** The fields of a push, as the push service sends them. */
    public static class Payload {
        public String notificationID;
        public String title;
        public String body;
        public JSONObject additionalData;
        public String launchURL;
        public String smallIcon;
        public String largeIcon;
        public String bigPicture;
        public String smallIconAccentColor;
        public String sound;
        public String ledColor;
        public int lockScreenVisibility = 1;
        public String groupKey;
        public String groupMessage;
        public String fromProjectNumber;
        public String rawPayload;
    }
}
