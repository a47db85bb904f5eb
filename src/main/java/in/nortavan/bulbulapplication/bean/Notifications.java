/*
 * Database row of one notification, stored in the Notifications table through the CommonsEntity
 * base. All six fields are text and none is checked.
 */
package in.nortavan.bulbulapplication.bean;

import in.nortavan.commons.db.annotation.Entity;
import in.nortavan.commons.db.bean.CommonsEntity;

/**
 * A notification of the user's feed; read is "true" or "false", message is "message:title".
 * Stored in the table Notifications.
 */
@Entity(name = "Notifications")
public class Notifications extends CommonsEntity {

    /**
     * There is a getter but no setter, so the id is set only when the row is filled from outside
     * this class.
     */
    private String _id;
    /**
     * Kept as text rather than a boolean, so an unread test compares strings. A null read matches
     * neither "true" nor "false".
     */
    private String read;
    private String type;
    private String url;
    private String packageId;
    private String message;

    public String get_id() {
        return _id;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
