/*
 * Holds one month entry as plain fields with a getter for every field and a setter for every field
 * except cover_page. stories, rhymes, activities and videos are each held as a single String.
 * orderNumber is the only numeric field.
 */
package in.nortavan.bulbulapplication.activity;

public class MonthInfo {
    private String id;
    private String name;
    private int orderNumber;
    private String title;
    private String filterKey;
    private String stories;
    private String rhymes;
    private String activities;
    private String videos;
    private String packageId;


    /**
     * packageId's setter is the last method in the class.
     */
    public String getPackageId() {
        return packageId;
    }

    /**
     * cover_page is read through getCoverPpage and written through setCover_page, so its getter
     * and setter names do not match each other or the other accessors.
     */
    private String cover_page;

    public String getActivities() {
        return activities;
    }

    public void setActivities(String activities) {
        this.activities = activities;
    }

    public String getRhymes() {
        return rhymes;
    }

    public void setRhymes(String rhymes) {
        this.rhymes = rhymes;
    }


    public String getStories() {
        return stories;
    }

    public void setStories(String stories) {
        this.stories = stories;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public String getCoverPpage() {
        return cover_page;
    }

    public void setCover_page(String cover_page) {
        this.cover_page = cover_page;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * orderNumber is a primitive int, so it reads 0 until it is set.
     */
    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
