package in.nortavan.bulbulapplication.bean;

/**
 * The count of unread notifications.
 */
public class NotificationUnReadResponse {
}
