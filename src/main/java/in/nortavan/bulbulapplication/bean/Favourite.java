/*
 * Plain data record of one catalogue item, used both as a database row through the CommonsEntity
 * base and as an element of item lists such as ResultObject's result. Most fields are text,
 * including the id groups for activities, videos, rhymes and stories; there are also two flags and
 * a numeric created_at. Two transient lists live only in memory. DownloadPackageService reads
 * type, url and activity_link to choose each item's zip address and keep only downloadable kinds.
 */
package in.nortavan.bulbulapplication.bean;

import in.nortavan.commons.db.annotation.Entity;
import in.nortavan.commons.db.annotation.Transient;
import in.nortavan.commons.db.bean.CommonsEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A video, story, activity or post of the catalogue. Stored in the table Videos; the JSON names are
 * the field names.
 */
@Entity(name = "Videos")
public class Favourite extends CommonsEntity implements Serializable {

    /**
     * DownloadPackageService does not use this id as the book id; it takes the zip's file name
     * instead.
     */
    private String id;
    private String title;
    private String description;
    private String language;
    private String thumbnail_url;
    /**
     * Compared ignoring case, so "Image" and "IMAGE" both count as image. image, activity and
     * fabula_activity are the kinds DownloadPackageService downloads.
     */
    private String type;
    /**
     * For image items this is the zip address passed to the download manager.
     */
    private String url;
    private String video_link;
    private String duration;
    /**
     * For every item whose type is not image, this is the zip address used instead of url.
     */
    private String activity_link;
    private String category_name;
    private String created_by;
    private String curriculum_id;
    private String calendar_timestamp;
    private String owner_Name;
    private String owner_Groups;
    private String owner_Profile_Picture;
    private String owner_Location;
    /**
     * These groups are each held as one string, not a list, so splitting them into parts is up to
     * the caller.
     */
    private String subCategories;
    private String activities;
    private String videos;
    private String rhymes;
    private String stories;
    private String status;
    private String categoryId;
    /**
     * Both flags default to false on a new object until their setters are called.
     */
    private boolean offline;
    private boolean newItem;
    /**
     * A long that defaults to 0; no unit is fixed in this class.
     */
    private long created_at;
    /**
     * Transient for the database layer, so it is not a column of Videos. It stays null until
     * setUrlsList is called.
     */
    @Transient
    private ArrayList<String> urlsList;
    /**
     * Also kept out of the table. This class has no setter for it, so it is filled only from
     * outside the class.
     */
    @Transient
    private List<Object> categories;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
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

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getActivity_link() {
        return activity_link;
    }

    public void setActivity_link(String activity_link) {
        this.activity_link = activity_link;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getCurriculum_id() {
        return curriculum_id;
    }

    public void setCurriculum_id(String curriculum_id) {
        this.curriculum_id = curriculum_id;
    }

    public String getCalendar_timestamp() {
        return calendar_timestamp;
    }

    public void setCalendar_timestamp(String calendar_timestamp) {
        this.calendar_timestamp = calendar_timestamp;
    }

    public String getOwner_Name() {
        return owner_Name;
    }

    public void setOwner_Name(String owner_Name) {
        this.owner_Name = owner_Name;
    }

    public void setOwner_Groups(String owner_Groups) {
        this.owner_Groups = owner_Groups;
    }

    public String getOwner_Profile_Picture() {
        return owner_Profile_Picture;
    }

    public void setOwner_Profile_Picture(String owner_Profile_Picture) {
        this.owner_Profile_Picture = owner_Profile_Picture;
    }

    public void setOwner_Location(String owner_Location) {
        this.owner_Location = owner_Location;
    }

    public String getSubCategories() {
        return subCategories;
    }

    public String getActivities() {
        return activities;
    }

    public void setActivities(String activities) {
        this.activities = activities;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isNewItem() {
        return newItem;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public ArrayList<String> getUrlsList() {
        return urlsList;
    }

    public void setUrlsList(ArrayList<String> urlsList) {
        this.urlsList = urlsList;
    }

    public List<Object> getCategories() {
        return categories;
    }

    /**
     * The place of the item in its list; stored as sortOrder, since ORDER is an SQL word.
     */
    private int sortOrder;

    /**
     * Exposes sortOrder under the name order. It reads 0 until set.
     */
    public int getOrder() {
        return sortOrder;
    }

    /**
     * Writes the value straight into sortOrder without any range check; a negative order is kept
     * as given.
     */
    public void setOrder(int order) {
        this.sortOrder = order;
    }
}
