/*
 * Downloads a zip through the system DownloadManager, unpacks it into a folder named after the zip
 * without its extension, and reports to the listener carried by a DownloadProperties.
 * startDownload stores those properties, then uses DownloadManager's records and the files on disk
 * to choose between enqueuing, unzipping an earlier download, or calling back at once.
 * fileDownload enqueues and starts a polling thread that reports progress, while the receiver
 * registered in the constructor unzips and calls back when the system broadcasts completion. Both
 * find the download through the static enqueue id, which each new enqueue from any instance
 * overwrites.
 */
package quamerex.download;

import quamerex.download.model.DownloadProperties;
import quamerex.util.FileIO;
import quamerex.util.ZipOperations;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.velbevel.activities.widgets.Logger;

import java.io.File;

public class BulBulDownloadManager {

    private static final String TAG = "BulBulDownloadManager";
    /**
     * Returned by checkDwnloadStatus for a null cursor; -1 matches none of the DownloadManager
     * status constants, which are positive flags.
     */
    public static final int UNKNOWN = -1;
    /**
     * Id returned by the latest dm.enqueue; the completion receiver and the polling thread both
     * query by it. Being static, it is shared by all instances, so only the most recent enqueue is
     * followed.
     */
    private static long enqueue;
    private DownloadManager dm;
    /**
     * Set only by startDownload and read by sendCallBack, so a download started through
     * fileDownload alone on this instance ends with a log line instead of a callback.
     */
    private DownloadProperties downloadProperties;
    /* Register broadcast receiver after download complete */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Queries the row for the static enqueue id, not the id in the broadcast, and acts only
        // when that row succeeded and its first column equals the broadcast id, so completions of
        // other downloads pass through without effect; a missing extra gives 0.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(enqueue);
                Cursor c = dm.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c
                            .getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c
                            .getInt(columnIndex)) {
                        if (downloadId == c.getInt(0)) {
                            // COLUMN_LOCAL_FILENAME is refused to apps targeting Android 7 or later.
                            File localFile = new File(Uri.parse(c.getString(
                                    c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                            // For a local file .../books/b12.zip this gives b12, so the archive is
                            // unpacked into .../books/b12 beside it, and that folder is what the
                            // listener receives.
                            String bookId = getFileNameWithoutExt(localFile);
                            String destinationPath = localFile.getParent() + "/" + bookId;
                            // The unzip runs synchronously inside onReceive, before the listener
                            // is told.
                            ZipOperations.unzip(localFile.getAbsolutePath(), destinationPath);
                            // Call back
                            sendCallBack(bookId, destinationPath);
                        }
                    }
                }
                // Closed whether or not a row was found.
                c.close();
            }
        }
    };

    /**
     * Registers the completion receiver on ctx right away, so this instance hears completion
     * broadcasts from construction onward.
     */
    public BulBulDownloadManager(Context ctx) {
        dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        ctx.registerReceiver(downloadReceiver, filter);
    }

    /**
     * @param fileName a complete fileName
     */
    public boolean isDownloadingOrDownloaded(String fileName) {
        // The status flags are ORed into one mask, so rows in any of these four states match; a
        // FAILED record is not among them, which lets startDownload enqueue a failed download
        // again.
        DownloadManager.Query downloadingOrdownloadedQuery = new DownloadManager.Query();
        downloadingOrdownloadedQuery.setFilterByStatus(DownloadManager.STATUS_PENDING
                | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED
                | DownloadManager.STATUS_SUCCESSFUL);
        return downloadStatus(fileName, downloadingOrdownloadedQuery);
    }

    /**
     * @param fileName a complete fileName
     */
    public boolean isDownloaded(String fileName) {
        DownloadManager.Query downloadedQuery = new DownloadManager.Query();
        // Only finished records match; startDownload uses this to tell a finished record from one
        // still pending, running or paused.
        downloadedQuery.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        return downloadStatus(fileName, downloadedQuery);
    }

    /**
     * Checks download status
     *
     * @param fileName Name of the download file
     * @return true if download status exist else false
     */
    private boolean downloadStatus(String fileName, DownloadManager.Query query) {
        Cursor cursor = dm.query(query);
        int fileNameIdx = cursor
                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        boolean downloadFileExists = false;
        while (cursor.moveToNext()) {
            if (!downloadFileExists) {
                String local = cursor.getString(fileNameIdx);
                if (local != null && fileName.equalsIgnoreCase(Uri.parse(local).getPath())) {
                    downloadFileExists = true;
                } else {
                    downloadFileExists = false;
                }
            } else {
                downloadFileExists = true;
            }
        }
        cursor.close();
        return downloadFileExists;
    }

    /**
     * download the requested file from the provided url
     *
     * @param downloadProperties holds the target file url and title
     * @param fileName           the name of the file
     */
    public void fileDownload(DownloadProperties downloadProperties, String fileName) {
        // When the short path or fileName is null nothing is enqueued, no polling thread starts
        // and the caller gets no signal.
        if (FileIO.getShortPath() != null && fileName != null) {
            Uri downloadUri = Uri.parse(downloadProperties.getDownloadUrl());
            // Android 10 and later take only their standard folders by name, so the file's place is
            // given as a URI.
            File target = new File(Environment.getExternalStorageDirectory(), FileIO.getShortPath() + "/" + fileName);
            // Creates the folders under external storage so the download has a directory to be
            // written into.
            target.getParentFile().mkdirs();
            DownloadManager.Request dmrequest = new DownloadManager.Request(
                    downloadUri);
            // Allowed on Wi-Fi and mobile data but not while roaming; the title is what the system
            // shows for this download.
            dmrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(downloadProperties.getDownloadFileTitle())
                    .setDestinationUri(Uri.fromFile(target));
            // Replaces the static id that the receiver and the polling threads read, so a polling
            // thread still running from an earlier call switches to following this new download.
            enqueue = dm.enqueue(dmrequest);
            // Progress goes to the listener taken from the properties; with none set the thread
            // still polls but reports nothing.
            initDownloadProgress(downloadProperties, downloadProperties.getListener());
        }
    }

    /**
     * Runs on its own thread, so listener calls arrive off the main thread. The loop ends on
     * STATUS_SUCCESSFUL, STATUS_FAILED or STATUS_PAUSED.
     */
    private void initDownloadProgress(final DownloadProperties downloadProperties, final DownloadProgressUpdateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass queries the current enqueue row, reports progress and decides whether
                // to stop; passes follow one another without sleeping.
                boolean isDownloadRunning = true;
                while (isDownloadRunning) {
                    Cursor cursor = null;
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(enqueue);
                    cursor = dm.query(q);
                    // If the row is not there yet, or the query returns null, the pass is retried
                    // at once without reporting anything.
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        continue;
                    }
                    int bytes_downloaded = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // checkDwnloadStatus returns the status column unchanged, so dlStatus is a
                    // DownloadManager STATUS_ constant here.
                    int dlStatus = checkDwnloadStatus(cursor);
                    if (dlStatus == DownloadManager.STATUS_SUCCESSFUL
                            || dlStatus == DownloadManager.STATUS_FAILED) {
                        // The current pass still finishes, so progress for the final state is
                        // reported before the thread ends.
                        isDownloadRunning = false;
                    }

                    cursor.close();
                    // The 100L makes the multiply a long, so large sizes can't overflow int before
                    // the divide. For example, 512 of 2048 bytes gives 25.
                    // The total is unknown (-1 or 0) until the server has sent the size.
                    final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;
                    if (listener != null) {
                        // Progress is written into the shared properties object and that same
                        // object is handed to the listener on this polling thread.
                        downloadProperties.setProgress(dl_progress);
                        listener.onProgressUpdate(downloadProperties);
                    }
                    switch (dlStatus) {
                        // A paused download stops polling and is reported through
                        // onDownloadUnZipCompleted with its status set, so the listener must check
                        // getDownloadStatus to tell it from a finished unzip.
                        case DownloadManager.STATUS_PAUSED:
                            if (listener != null && downloadProperties != null) {
                                downloadProperties.setProgress(dl_progress);
                                downloadProperties.setDownloadStatus(dlStatus);
                                listener.onDownloadUnZipCompleted(downloadProperties);
                                isDownloadRunning = false;
                            } else {
                                isDownloadRunning = false;
                            }
                            break;
                    }
                }
            }
        }).start();

    }

    /**
     * Fills in the unzip folder and book id on the properties saved by startDownload, then hands
     * them to their listener.
     */
    private void sendCallBack(String bookId, String destinationPath) {
        if (downloadProperties != null) {
            downloadProperties.setDestinationPath(destinationPath);
            downloadProperties.setBookId(bookId);
            downloadProperties.getListener().onDownloadUnZipCompleted(downloadProperties);
        } else {
            Logger.info(TAG + " Download properties object is null, so call back won't send");
        }

    }

    /**
     * Decides from the records and the disk: with no pending, running, paused or successful record
     * it enqueues; with a successful record and the zip present it deletes the zip if its folder
     * exists, or unzips it, then calls back; with a successful record and the zip gone it calls
     * back if the folder exists, or downloads again. A record that is pending, running or paused
     * leads to no action and no callback.
     */
    public void startDownload(DownloadProperties downloadProperties) throws IllegalArgumentException {
        this.downloadProperties = downloadProperties;
        // The returned path names the zip file itself; its last segment is the file name for
        // fileDownload, and a record is found only if this equals the absolute local path recorded
        // for the earlier download.
        String destinationPath = FileIO.initLocalDownloadPath(downloadProperties);
        File extractedFile = new File(destinationPath);
        if (!isDownloadingOrDownloaded(destinationPath)) {
            fileDownload(downloadProperties, extractedFile.getName());
        } else if (isDownloaded(destinationPath)) {
            if (extractedFile.exists()) { //is there in external memory
                String bookId = getFileNameWithoutExt(extractedFile); //exclude zip format for  assemble file path
                String destinationFilePath = extractedFile.getParent() + "/" + bookId;
                File destinationFile = new File(destinationFilePath);
                if (destinationFile != null && destinationFile.exists()) { //is there in unzip location
                    // The DownloadManager record stays after the zip is removed, so a later call
                    // takes the branch below where the zip is missing but the folder exists.
                    extractedFile.delete(); //delete zip file
                    sendCallBack(bookId, destinationFile.getAbsolutePath());
                } else {
                    ZipOperations.unzip(extractedFile.getAbsolutePath(), destinationFilePath);
                    sendCallBack(bookId, destinationFilePath);
                }
            } else {
                String bookId = getFileNameWithoutExt(extractedFile); //exclude zip format for  assemble file path
                String destinationFilePath = extractedFile.getParent() + "/" + bookId;
                File destinationFile = new File(destinationFilePath);
                if (destinationFile != null && destinationFile.exists()) { //is there in unzip location
                    sendCallBack(bookId, destinationFile.getAbsolutePath());
                } else {
                    Logger.info(TAG + " File is already downloaded and not there in file system, it may be manually deleted. Start download again.");
                    fileDownload(downloadProperties, extractedFile.getName());
                }
            }
        }
    }

    private String getFileNameWithoutExt(File extractedFile) {
        // Strips the last dot and what follows it when at least one non-dot character follows:
        // b12.zip gives b12, book.v2.zip gives book.v2, and a name with no extension or ending in
        // a dot is returned unchanged.
        return extractedFile.getName().replaceFirst("[.][^.]+$", "");
    }

    /**
     * Returns UNKNOWN for a null cursor and otherwise the status column of the cursor's current
     * row, so the cursor must already sit on a row. Every case in the switches below only breaks,
     * so the reason read here does not change the result.
     */
    public int checkDwnloadStatus(Cursor cursor) {
        if (cursor == null) {
            return UNKNOWN;
        }
        int status = cursor.getInt(cursor
                .getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor
                .getColumnIndex(DownloadManager.COLUMN_REASON));
        switch (status) {
            case DownloadManager.STATUS_FAILED:
                break;
            case DownloadManager.STATUS_PAUSED:
                switch (reason) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        break;
                }
                break;
            case DownloadManager.STATUS_PENDING:
                break;
            case DownloadManager.STATUS_RUNNING:
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                break;
        }
        return status;
    }
}
