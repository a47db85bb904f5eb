/*
 * Receives download progress and, on pause or finished unzip, the download's properties.
 */
package quamerex.download;

import quamerex.download.model.DownloadProperties;

public interface DownloadProgressUpdateListener {
    void onProgressUpdate(DownloadProperties downloadProperties);
    void onDownloadUnZipCompleted(DownloadProperties downloadProperties);
}
