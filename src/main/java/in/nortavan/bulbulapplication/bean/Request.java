/*
 * Body of an asset search: label, age group, category, publisher, language, count, offset and an
 * offline flag. label, publisherId, count, offset and offline can only be written here, so they
 * are read only when the object is serialized.
 */
package in.nortavan.bulbulapplication.bean;

/**
 * The body of a search/asset request.
 */
public class Request {

    private String label;
    private String age_group;
    private String category;
    private String publisherId;
    private String language;
    /**
     * count and offset are plain ints with no check. They stay 0 if never set, and negative values
     * pass through as given.
     */
    private int count;
    private int offset;
    /**
     * Defaults to false when not set.
     */
    private boolean offline;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAge_group() {
        return age_group;
    }

    public void setAge_group(String age_group) {
        this.age_group = age_group;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
