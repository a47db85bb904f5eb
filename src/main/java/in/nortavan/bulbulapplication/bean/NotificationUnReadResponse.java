package in.nortavan.bulbulapplication.bean;

/**
 * The count of unread notifications.
 */
public class NotificationUnReadResponse {
    private int count;

    public int getCount() {
        return count;
    }
}
