/*
 * Per-kid totals for a pie chart. It holds user and kid ids and names, three time buckets
 * (activities, stories, videos) and a total, all as long milliseconds. Setters store values as
 * given.
 */
package in.nortavan.bulbulapplication.bean;

/**
 * Time a kid spent on activities, stories and videos, in milliseconds.
 */
public class ReportsPieChart {

    private String userId;
    private String userName;
    private String kidId;
    private String kidName;
    /**
     * long rather than int, so a total can pass the int limit of about 24.8 days in milliseconds.
     */
    private long activitiesTimeSpent;
    private long storiesTimeSpent;
    private long videosTimeSpent;
    /**
     * Stored, not computed: no setter adds up the three buckets, so the caller sets the total. For
     * example, 60000 + 120000 + 30000 gives 210000 ms.
     */
    private long totalTimeSpent;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getKidId() {
        return kidId;
    }

    public void setKidId(String kidId) {
        this.kidId = kidId;
    }

    public String getKidName() {
        return kidName;
    }

    public void setKidName(String kidName) {
        this.kidName = kidName;
    }

    public long getActivitiesTimeSpent() {
        return activitiesTimeSpent;
    }

    public void setActivitiesTimeSpent(long activitiesTimeSpent) {
        this.activitiesTimeSpent = activitiesTimeSpent;
    }

    public long getStoriesTimeSpent() {
        return storiesTimeSpent;
    }

    public void setStoriesTimeSpent(long storiesTimeSpent) {
        this.storiesTimeSpent = storiesTimeSpent;
    }

    public long getVideosTimeSpent() {
        return videosTimeSpent;
    }

    public void setVideosTimeSpent(long videosTimeSpent) {
        this.videosTimeSpent = videosTimeSpent;
    }

    public long getTotalTimeSpent() {
        return totalTimeSpent;
    }

    public void setTotalTimeSpent(long totalTimeSpent) {
        this.totalTimeSpent = totalTimeSpent;
    }
}
