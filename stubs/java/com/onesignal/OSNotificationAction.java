package com.onesignal;

/** Stand-in for OneSignal's action on a notification: a plain open, or a tap on one of its buttons. */
public class OSNotificationAction {

    public enum ActionType {
        Opened, ActionTaken
    }

    public final ActionType type;
    public final String actionID;

    public OSNotificationAction(ActionType type, String actionID) {
        this.type = type;
        this.actionID = actionID;
    }
}
