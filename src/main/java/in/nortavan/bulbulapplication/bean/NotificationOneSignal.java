/*
 * Serializable holder for the fields of one push notification, with snake_case getters and
 * setters, so an instance can be passed in an Intent or Bundle.
 */
package in.nortavan.bulbulapplication.bean;

import java.io.Serializable;

public class NotificationOneSignal implements Serializable {

    /**
     * Every field, the id included, is a String, so numeric or boolean values are stored as text.
     */
    private String notification_id;
    private String package_id;
    private String class_id;
    /**
     * All asset ids share this one String; any splitting is left to the code that reads it.
     */
    private String asset_ids;
    private String category;
    private String asset_type;
    /**
     * Kept as text rather than a boolean, so callers must compare it as a string.
     */
    private String read;
    private String title;
    private String message;
    private String receiver_type;
    /**
     * Also text; any parsing into a time is left to the code that reads it.
     */
    private String time_stamp;

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getAsset_ids() {
        return asset_ids;
    }

    public void setAsset_ids(String asset_ids) {
        this.asset_ids = asset_ids;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAsset_type() {
        return asset_type;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReceiver_type() {
        return receiver_type;
    }

    public void setReceiver_type(String receiver_type) {
        this.receiver_type = receiver_type;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }
}
