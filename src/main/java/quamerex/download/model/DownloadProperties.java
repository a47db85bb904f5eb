/*
 * Mutable record carrying one download's request and results between the caller,
 * BulBulDownloadManager and the listener: the caller fills in URL, title and listener, and the
 * manager writes back progress, status, unzip folder and book id before passing this same object
 * to the listener. Progress is written by the manager's polling thread, so listener code gets the
 * object off the main thread.
 */
package quamerex.download.model;

import quamerex.download.DownloadProgressUpdateListener;

import android.os.Bundle;

public class DownloadProperties {

    private String bookId;
    private String downloadUrl;
    private String downloadFileTitle;
    private DownloadProgressUpdateListener listener;
    private DownloadType downloadType;
    /**
     * Percentage computed by the polling thread; 0 while the total size is unknown.
     */
    private int downloadProgress;
    /**
     * Unzip folder, set just before the unzip-completed callback.
     */
    private String destinationPath;
    /**
     * A DownloadManager STATUS_ value; the manager sets it when reporting a pause.
     */
    private int downloadStatus;
    private boolean fabInterpreterNav;
    private Bundle extras;

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public boolean isFabInterpreterNav() {
        return fabInterpreterNav;
    }

    public void setFabInterpreterNav(boolean fabInterpreterNav) {
        this.fabInterpreterNav = fabInterpreterNav;
    }

    public DownloadProgressUpdateListener getListener() {
        return listener;
    }

    public void setListener(DownloadProgressUpdateListener listener) {
        this.listener = listener;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadFileTitle() {
        return downloadFileTitle;
    }

    public void setDownloadFileTitle(String downloadFileTitle) {
        this.downloadFileTitle = downloadFileTitle;
    }

    public int getProgress() {
        return downloadProgress;
    }

    public void setProgress(int progress) {
        this.downloadProgress = progress;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
