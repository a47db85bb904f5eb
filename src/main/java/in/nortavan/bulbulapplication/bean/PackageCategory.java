/*
 * Database row and Serializable value for one curriculum package. Being Serializable lets
 * DownloadPackageService take it straight from the "package" intent extra. Its stories and
 * activities strings are sent, with single quotes turned into double quotes, as the ids of asset
 * searches whose zips are then downloaded; videos and rhymes are not read there. Every field is
 * text, so any numeric use needs parsing by the caller.
 */
package in.nortavan.bulbulapplication.bean;

import in.nortavan.commons.db.annotation.Entity;
import in.nortavan.commons.db.bean.CommonsEntity;

import java.io.Serializable;

/**
 * A curriculum package (a month or week of items) of a class. Stored in the table PackageCategory.
 */
@Entity(name = "PackageCategory")
public class PackageCategory extends CommonsEntity implements Serializable {

    private String id;
    private String title;
    private String name;
    private String description;
    /**
     * Passed as the ids of the Story search with type IMAGE. A null value skips that search
     * entirely.
     */
    private String stories;
    /**
     * Passed as the ids of the Activity search, which has no type filter. A null value skips it.
     */
    private String activities;
    private String videos;
    private String rhymes;
    private String cover_page;
    private String filter_id;
    /**
     * Text rather than a number, so plain string order puts "10" before "2". Numeric sorting needs
     * parsing first.
     */
    private String order_number;
    private String package_id;
    private String status;
    private String sub_category;
    private String type;
    private String grade;
    private String school_code;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStories() {
        return stories;
    }

    public void setStories(String stories) {
        this.stories = stories;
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

    public String getCover_page() {
        return cover_page;
    }

    public void setCover_page(String cover_page) {
        this.cover_page = cover_page;
    }

    /**
     * filter_id, order_number, grade and school_code have getters only, so they are set only by
     * filling the fields from outside the class.
     */
    public String getFilter_id() {
        return filter_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSub_category() {
        return sub_category;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGrade() {
        return grade;
    }

    public String getSchool_code() {
        return school_code;
    }
}
