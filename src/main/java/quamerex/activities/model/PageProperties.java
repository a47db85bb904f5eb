/*
 * Mutable holder of what a puzzle needs to draw one page: the book, the hosting activity, the
 * folder its images are decoded from, the page number, the media manager, the target Page and an
 * optional media player. VisitorImpl fills every field except the media player, so getMediaPlayer
 * returns null unless a caller sets it.
 */
package quamerex.activities.model;

import quamerex.parser.ActivityBook;

import android.app.Activity;
import android.media.MediaPlayer;

import com.velbevel.activities.util.MediaManager;
import com.velbevel.activities.widgets.Page;

import java.io.File;

public class PageProperties {
    private ActivityBook activityBook;
    private Activity context;
    private File destinationFile;
    /**
     * Index into the book's activity pages; TracingActivity passes it straight to List.get.
     */
    private int pageNo;
    private MediaManager mediaManager;
    private Page page;
    private MediaPlayer mediaPlayer;

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public ActivityBook getActivityBook() {
        return activityBook;
    }

    public void setActivityBook(ActivityBook activityBook) {
        this.activityBook = activityBook;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public File getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(File destinationFile) {
        this.destinationFile = destinationFile;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public MediaManager getMediaManager() {
        return mediaManager;
    }

    public void setMediaManager(MediaManager mediaManager) {
        this.mediaManager = mediaManager;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
