/*
 * Read-only holder for one changed item: its id, name, type and update time, all text. There are
 * no setters, so values are set only by filling the fields from outside the class.
 */
package in.nortavan.bulbulapplication.bean;

/**
 * One item of new content.
 */
public class NewContentResult {

    private String content_id;
    private String content_name;
    private String updated_at;
    private String type;

    public String getContent_id() {
        return content_id;
    }

    public String getContent_name() {
        return content_name;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getType() {
        return type;
    }
}
