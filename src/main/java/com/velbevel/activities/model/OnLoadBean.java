/*
 * Bundles what a page's on-load handling needs into one object: the constructor copies the
 * activity, destination directory, page, media manager, activity book and page number out of a
 * PageProperties once, and keeps the given listener. Two Interaction slots are kept apart: the one
 * passed to the constructor becomes the on-load interaction, while the plain interaction stays
 * null until setInteraction is called.
 */
package com.velbevel.activities.model;

import quamerex.activities.model.Interaction;
import quamerex.activities.model.PageProperties;
import quamerex.parser.ActivityBook;

import android.app.Activity;

import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.visitor.SpriteListener;
import com.velbevel.activities.widgets.Page;

import java.io.File;

public class OnLoadBean {

    public final Activity activity;
    public final File destDir;
    public final Page page;
    public final MediaManager mediaManager;
    public final SpriteListener listener;

    /**
     * Public and not final, so callers can change the page number after construction, unlike the
     * other values copied from PageProperties.
     */
    public int pageNo;
    private ActivityBook activityBook;

    private Interaction onLoadInteraction;
    private Interaction interaction;

    public OnLoadBean(PageProperties pageProperties, Interaction interaction, SpriteListener listener) {
        activity = pageProperties.getContext();
        destDir = pageProperties.getDestinationFile();
        page = pageProperties.getPage();
        this.onLoadInteraction = interaction;
        mediaManager = pageProperties.getMediaManager();
        this.listener = listener;
        activityBook =pageProperties.getActivityBook();
        pageNo=pageProperties.getPageNo();
    }

    public Interaction getInteraction() {
        return interaction;
    }

    public void setInteraction(Interaction interaction) {
        this.interaction = interaction;
    }

    public Interaction getOnLoadInteraction() {
        return onLoadInteraction;
    }

    public void setOnLoadInteraction(Interaction onLoadInteraction) {
        this.onLoadInteraction = onLoadInteraction;
    }

    public ActivityBook getActivityBook() {
        return activityBook;
    }
}
