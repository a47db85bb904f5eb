/*
 * Keeps offline videos in step with the Android download manager in two passes. The first pass
 * checks each download id saved under a video id in the offline_video_downloads preferences,
 * stores a FileMeta row for each finished one and drops finished and failed ids. The second pass
 * runs only for an OFFLINE_OPTIONS value of 1 or 2, and enqueues each listed video that has an
 * http link and no saved id. Both passes build the file path through videoFile.
 */
package in.nortavan.bulbulapplication.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.FileMeta;
import in.nortavan.bulbulapplication.manager.DbManager;
import in.nortavan.utils.NortavanUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Downloads the offline videos with a file link (DbManager.getFavouritesToDownload) with the download manager, on the
 * networks that the OFFLINE_OPTIONS setting allows (1 Wi-Fi, 2 Wi-Fi or mobile, 3 none). Each start
 * first records the downloads that have finished as FileMeta rows, then queues the missing ones.
 */
public class DownloadService extends IntentService {

    /** Video id to download manager id of the downloads in progress. */
    private static final String PENDING = "offline_video_downloads";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        SharedPreferences pending = getSharedPreferences(PENDING, MODE_PRIVATE);
        DbManager dbManager = DbManager.getInstance(this);

        for (Map.Entry<String, ?> entry : pending.getAll().entrySet()) {
            // Values are only written by putLong below, so the cast holds.
            long downloadId = (Long) entry.getValue();
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            // A null cursor, or an id the manager no longer knows, counts as failed, so its entry
            // is dropped and the video can be queued again in the second pass.
            int status = cursor != null && cursor.moveToFirst()
                    ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
            if (cursor != null) {
                cursor.close();
            }
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                FileMeta fileMeta = new FileMeta();
                fileMeta.setFileId(entry.getKey());
                fileMeta.setFilePath(videoFile(entry.getKey()).getAbsolutePath());
                dbManager.addFileMeta(fileMeta);
                pending.edit().remove(entry.getKey()).apply();
            } else if (status == DownloadManager.STATUS_FAILED) {
                // Dropping a failed id lets the loop below enqueue the video afresh. Pending,
                // running or paused ids keep their entry, so the video is not queued twice.
                pending.edit().remove(entry.getKey()).apply();
            }
        }

        // A missing setting means 1; any value other than 1 or 2 stops here, after the finished
        // downloads are already recorded.
        int network = NortavanUtils.getInstance().getSharedPreference(this).getInt("OFFLINE_OPTIONS", 1);
        List<Favourite> videos = dbManager.getFavouritesToDownload();
        if (videos == null || (network != 1 && network != 2)) {
            return;
        }
        for (Favourite video : videos) {
            if (pending.contains(video.getId()) || video.getVideo_link() == null || !video.getVideo_link().startsWith("http")) {
                continue;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(video.getVideo_link()));
            // 1 allows Wi-Fi alone, 2 adds mobile data.
            request.setAllowedNetworkTypes(network == 1 ? DownloadManager.Request.NETWORK_WIFI
                    : DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle(video.getTitle());
            request.setDestinationUri(Uri.fromFile(videoFile(video.getId())));
            pending.edit().putLong(video.getId(), downloadManager.enqueue(request)).apply();
        }
    }

    /**
     * The same name serves as the download target and as the stored FileMeta path, so the two
     * always match.
     */
    private File videoFile(String videoId) {
        return new File(getExternalFilesDir("videos"), videoId + ".mp4");
    }
}
