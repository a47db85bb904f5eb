/*
 * Enqueues book zip downloads with Android's DownloadManager, keeps a map from book id to request
 * id that is saved to SharedPreferences, and reports progress. startDownload picks the allowed
 * networks from stored settings, skips a file that is already on disk, enqueues the request,
 * records its id and calls getProgress, whose single background thread runs queryDownloadStatus
 * every second until the map is empty. Running requests produce throttled local progress
 * broadcasts; failed ones are removed and reported to the ResultReceiver; finished ones are
 * dropped by the poller or handled by the ACTION_DOWNLOAD_COMPLETE receiver, which can mark the
 * book downloaded and broadcast success. Caller threads, the polling thread and that receiver
 * share the map, the downloading flag and the last-item fields, and one instance is kept through
 * getInstance.
 */
package in.nortavan.bulbulapplication.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.velbevel.bulbul.util.Utils;

import in.nortavan.registrations.logger.Logger;
import in.nortavan.utils.NortavanUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A utility class to enqueue the downloads
 * in the Download Manager.
 */
public class DownloadZipWithManager {

    /**
     * Key for the download id; nothing shown here reads it, since the ids are saved under
     * "dmRequestIds".
     */
    private static final String DL_ID = "downloadId";
    private SharedPreferences mSharedPreferences;
    /**
     * Book id to DownloadManager request id, one id per book. Every change is followed by
     * storeIdsToPreferences so the saved copy matches, and polling stops once this is empty.
     */
    private ConcurrentHashMap<String, Long> dmIds;
    private static final String TAG = "DownloadZipWithManager";
    /**
     * Milliseconds the polling thread sleeps after seeing a successful download before it drops
     * that id.
     */
    private static final long BROADCAST_DELAY = 2000;
    /**
     * Replaced on each call to the five-argument startDownload; it receives progress 100 for a
     * finished last item and for any failure.
     */
    ResultReceiver resultReceiver = null;
    /**
     * Set true only by the polling thread and set false whenever the map empties or is cleared;
     * resumeDownload does nothing while it is true.
     */
    private boolean downloading = false;
    private int prevProgress = 0;
    /**
     * Time of the last progress broadcast; 0 until the first one.
     */
    private long prevTime;
    private Context mContext;
    private DownloadManager downloadManager;
    private Thread mQueryThread;
    /**
     * Stops queryDownloadStatus from running again before the pass in progress has finished.
     */
    private boolean mWaitForProgressUpdateToComplete = false;
    /**
     * With lastItemBookID, lets the caller learn through resultReceiver when the book marked as
     * the last one is done.
     */
    private boolean lastItem = false;
    private String lastItemBookID = "";
    private static DownloadZipWithManager mInstance;

    /**
     * Connects to the system download service.
     * @param context
     */
    private DownloadZipWithManager(Context context) {
        // The context is kept and later cast to SMACxApplication by the completion receiver, so it
        // must implement that interface.
        mContext = context;

        // Download Ids and Book Id is maintained
        dmIds = new ConcurrentHashMap<String, Long>();
        // With a null context nothing is set up, and downloadManager and mSharedPreferences stay
        // null.
        if (mContext != null) {
            downloadManager = (DownloadManager) mContext
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver field is initialised before this constructor body runs, so it is
            // already set here.
            if(mContext != null && receiver != null) {
                mContext.registerReceiver(receiver, new IntentFilter(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }

            // Must be set before getIdsFromPreferences, which returns at once while it is null.
            // That call also needs downloadManager, so the order of these lines matters.
            mSharedPreferences = mContext.getSharedPreferences("fabula_preferences", Context.MODE_PRIVATE);
            getIdsFromPreferences();

        }
    }

    /**
     * The first caller's context is the one kept; later calls ignore their argument.
     */
    public static DownloadZipWithManager getInstance (Context context) {
        if (mInstance == null) {
            mInstance = new DownloadZipWithManager(context);
        }
        return mInstance;
    }

    /**
     * Reloads the saved ids and restarts polling when no poller is running. The arguments are not
     * used by this logic.
     */
    public void resumeDownload(String bookId, String bookUrl) {
        if (!downloading) {
            getIdsFromPreferences();
            if (dmIds != null && dmIds.size() > 0) {
                getProgress();
            }
        }
    }

    public void cancelDownloading() {
        DownloadManager.Query query = new DownloadManager.Query();
        // The status flags are OR-ed, so every failed, running or pending request known to
        // DownloadManager is removed, not only the ones in dmIds. The tracked ids go too, so the
        // polling thread ends instead of asking for removed downloads for ever.
        query.setFilterByStatus(DownloadManager.STATUS_FAILED
                | DownloadManager.STATUS_RUNNING
                | DownloadManager.STATUS_PENDING);

        // downloadManager is null when the instance was built with a null context, and this call
        // then throws.
        Cursor c = downloadManager.query(query);
        while(c.moveToNext()) {
            downloadManager.remove(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        c.close();
        dmIds.clear();
        storeIdsToPreferences();
        // The polling thread notices the empty map on its next check and exits.
        downloading = false;
    }


    /**
     * Removes the download request whose URI matches bookId
     * and forgets the stored id for dlFileName.
     */
    public void deleteDownload(String bookId, String dlFileName) {
        // The query has no filter, so every request DownloadManager knows about is scanned.
        if(downloadManager != null) {
            DownloadManager.Query ImageDownloadQuery = new DownloadManager.Query();
            Cursor cur = downloadManager.query(ImageDownloadQuery);
            try {
                // Put the cursor to the first position.
                if(cur != null) {
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        String filePath = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI));
                        // bookId is compared with each request's source URI, so the caller must
                        // pass the download URL here. Only the first match is removed, and
                        // dlFileName is the key dropped from dmIds.
                        if (bookId.equals(filePath)) {
                            // Required dowloadId is gained here.
                            long dmId = cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_ID));
                            // Remove the current downloading request
                            downloadManager.remove(dmId);
                            dmIds.remove(dlFileName);
                            storeIdsToPreferences();
                            break;
                        }
                        cur.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                // Exceptions from the scan are swallowed, but the cursor is still closed.
                if(cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
        }
    }

    /**
     * The downloading is started here.
     * Google internal DownloadManager class is used for downloading the files.
     * The required download request is passed here which starts the downloads
     * automatically using following methods.
     * @param bookId
     * @param bookUrl
     */
    public void startDownload( String bookId, String bookUrl ,boolean allowMobileData, boolean isLastItem, ResultReceiver receiver){
        // These are shared fields: a call that is not the last item keeps the lastItemBookID from
        // an earlier call.
        lastItem = isLastItem;
        if(lastItem){
            lastItemBookID = bookId;
        }

        resultReceiver = receiver;
        // The overload below does the actual work and reads lastItem and resultReceiver after they
        // are set.
        startDownload(bookId, bookUrl, allowMobileData);
    }

    public void startDownload( String bookId, String bookUrl , boolean allowMobileData) {
        try {
            Uri uri = Uri.parse(bookUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // These three settings are read but not used by the logic below; the network choice
            // comes from OFFLINE_OPTIONS.
            Boolean WIFI_ONLY = Boolean.parseBoolean(NortavanUtils.getInstance()
                    .getFromSharedPreference(mContext,
                            "WIFI_ONLY"));

            Boolean WIFI_MOBILE_ONLY = Boolean.parseBoolean(NortavanUtils.getInstance()
                    .getFromSharedPreference(mContext,
                            "WIFI_MOBILE_ONLY"));

            Boolean ALWAYS_NOTIFY_ONLY = Boolean.parseBoolean(NortavanUtils.getInstance()
                    .getFromSharedPreference(mContext,
                            "ALWAYS_NOTIFY_ONLY"));

            SharedPreferences preferences = NortavanUtils.getInstance().getSharedPreference(mContext);
            // OFFLINE_OPTIONS defaults to 1, meaning Wi-Fi only.
            int network = preferences.getInt("OFFLINE_OPTIONS", 1);

            boolean downloadAllowed = true;
            // For example, option 1 with allowMobileData false gives Wi-Fi only. Option 2 gives
            // Wi-Fi or mobile. Option 3 with allowMobileData false returns below without enqueuing
            // anything.
            switch(network){
                case 1:
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    break;
                case 2:
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    break;
                default:
                    downloadAllowed = allowMobileData;
                    break;
            }

            // allowMobileData overrides case 1, widening the request to Wi-Fi or mobile.
            if (allowMobileData) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
            }
            if (!downloadAllowed) {
                Log.i(TAG, "All Download options are disabled in settings screen.");
                return;
            }
            request.setAllowedOverRoaming(false);
            request.setTitle(bookId + ".zip");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The file is saved as .BulbulTv/<bookId>.zip under external public storage (given as a
            // file, since Android 10 refuses a public directory that is not a standard one).
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ".BulbulTv/" + bookId + ".zip")));

            //Get the file path
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".BulbulTv");
            String filepath = file.getAbsolutePath();
            // The file checked here is named after the last path segment of bookUrl, not after
            // bookId. For example, a URL ending in b12.zip is checked at .BulbulTv/b12.zip.
            String extractedPath = new File(filepath, new File(bookUrl).getName()).getAbsolutePath();

            //Check if file already exists or not.
            if (new File(extractedPath).exists()) {
                Log.i(TAG, "File already exists. path >>" + extractedPath);
                // When the file is already there, nothing is enqueued; the caller hears of it only
                // if this is the last item and the path contains lastItemBookID.
                if(lastItem) {
                    if (extractedPath.contains(lastItemBookID)) {
                        if(resultReceiver != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("progress", 100);
                            resultReceiver.send(100, bundle);
                        }
                    }
                }
                return;
            }

            // The new request is enqueued here in the DownloadManager
            long id = downloadManager.enqueue(request);
            // The id must be in dmIds before getProgress runs. Otherwise the polling thread would
            // see an empty map and exit at once.
            if (dmIds != null) {
                dmIds.put(bookId, Utils.longValueOf(id));
                storeIdsToPreferences();
            }
            getProgress();
        }catch (Exception ex) {
            // Any failure, such as a malformed URL or DownloadManager refusing the request, is
            // only logged, and the book is not tracked.
            Logger.logStackTrace(ex);
        }
    }

    /**
     * Starts a thread that polls the download status until no ids are left.
     */
    private synchronized void getProgress() {
        // Synchronized with the thread's exit check, so a new thread is started only when none is
        // alive or the old one has just cleared mQueryThread.
        if (mQueryThread == null) {
            mQueryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloading = true;
                    while (true) {
                        synchronized (DownloadZipWithManager.this) {
                            // Checking and clearing mQueryThread under the same lock as
                            // getProgress means an id added later either is seen by this thread or
                            // starts a new one.
                            if (dmIds.size() == 0) {
                                mQueryThread = null;
                                return;
                            }
                        }
                        queryDownloadStatus();
                        SystemClock.sleep(1000);
                    }
                }
            });
            mQueryThread.start();
        }
    }

    /**
     * Queries the DownloadManager for all tracked ids and handles each status.
     */
    private void queryDownloadStatus() {
        // Also skips quietly when there is no DownloadManager, which happens when the instance was
        // built with a null context.
        if (!mWaitForProgressUpdateToComplete && downloadManager != null && dmIds != null) {
            mWaitForProgressUpdateToComplete = true;
            Iterator<String> iterator = null;
            Cursor c = null;
            try {
                iterator = dmIds.keySet().iterator();
                // The size is read after the iterator is created. A request added or removed in
                // between can make the array and the iteration disagree, and the resulting
                // exception is caught below.
                int dmIdsSize = dmIds.keySet().size();
                if (iterator != null && dmIdsSize > 0) {
                    long ids[] = new long[dmIdsSize];
                    int index = 0;
                    while (iterator.hasNext()) {
                        // Unboxing a value removed by another thread in the meantime throws; the
                        // catch logs it and this pass is abandoned.
                        ids[index] = dmIds.get(iterator.next());
                        index++;
                    }

                    DownloadManager.Query query = new DownloadManager.Query();
                    // Ids DownloadManager no longer knows simply return no row, so such books stay
                    // tracked until removed elsewhere.
                    query.setFilterById(ids);
                    c = downloadManager.query(query);
                    ArrayList<DownloadManagerCursorBean> beanList = new ArrayList<DownloadManagerCursorBean>();
                    if (c != null) {
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            String totalBytes = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            String bytesSoFar = c.getString(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                            DownloadManagerCursorBean dmcBean = new DownloadManagerCursorBean();
                            dmcBean.setDownloadId(id);
                            dmcBean.setDownloadStatus(status);
                            dmcBean.setTotalBytesSize(totalBytes);
                            dmcBean.setBytesDownloadedSoFar(bytesSoFar);

                            beanList.add(dmcBean);
                            c.moveToNext();
                        } // End of while loop

                        // The cursor is closed before the statuses are handled, so the slow cases
                        // below never hold it open.
                        c.close();

                    } // End of If Cursor is not Null condition

                    if (beanList != null && beanList.size() > 0) {
                        for (int i = 0; i < beanList.size(); i++) {
                            DownloadManagerCursorBean bean = beanList
                                    .get(i);
                            if (bean != null) {
                                // Paused, pending and running requests broadcast progress.
                                // Successful ones are only dropped here, because the success
                                // broadcast comes from the completion receiver. Failed ones are
                                // removed and reported.
                                switch (bean.getDownloadStatus()) {
                                    // For Download Pending, Paused, Running download status are considered here.
                                    case DownloadManager.STATUS_PAUSED:
                                    case DownloadManager.STATUS_PENDING:
                                    case DownloadManager.STATUS_RUNNING:
                                        downloadIntiated(bean);
                                        break;
                                    // For Success full download completion.
                                    case DownloadManager.STATUS_SUCCESSFUL:
                                        String bookId = getKeyByPassingValue(bean.getDownloadId());
                                        // This sleep blocks the polling thread for two seconds,
                                        // which gives the completion receiver a chance to handle
                                        // the id first; after that, bookId may already be null.
                                        Thread.sleep(BROADCAST_DELAY);
                                        if (dmIds != null) {
                                            dmIds.remove(bookId);
                                            storeIdsToPreferences();
                                            if (dmIds.size() == 0) {
                                                downloading = false;
                                            }
                                        }
                                        break;
                                    // For Failed download attempt.
                                    case DownloadManager.STATUS_FAILED:
                                        // downloadFailed sends progress 100 to resultReceiver.
                                        downloadFailed( getKeyByPassingValue(bean.getDownloadId()), bean.getDownloadId());
                                        break;
                                }
                            }
                        } // End of looping through each beans
                    } // End of If beanList condition
                } // End of checking Iterator not null condition
            } catch (Exception ex) {
                Logger.logStackTrace(ex);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            // This runs after the finally block, so an exception caught above still resets the
            // guard for the next pass.
            mWaitForProgressUpdateToComplete = false;
        }
    }

    /**
     * This method notifies the download intiation for the book.
     * The current download percentage is also calculated and intimated here.
     * @param bean
     */
    private void downloadIntiated(DownloadManagerCursorBean bean) {
        if (bean != null) {
            long downloadID = bean.getDownloadId();
            float totalSize = Utils.parseFloat(bean.getTotalBytesSize());
            float downloadSoFar = Utils.parseFloat(bean.getBytesDownloadedSoFar());
            // For example, 2500000 of 10000000 bytes gives 25. DownloadManager reports -1 while
            // the size is unknown; no progress is broadcast while the total is not positive.
            if (totalSize <= 0) {
                return;
            }
            int progressPercentage = (int) ((downloadSoFar * 100) / totalSize);
            // If the id has meanwhile left dmIds, bookId is null and is broadcast as null.
            String bookId = getKeyByPassingValue(downloadID);
            broadcastBookDownloadProgress(bookId, progressPercentage, false);
        }
    }

    /**
     * This method notifies every successful download.
     * @param bookId
     */
    private void downloadSuccessful(String bookId) {
        try {
            // The status is written before and after the broadcast and removal, so a listener
            // reacting to the broadcast reads DOWNLOADED.
            if (mContext != null && mContext instanceof SMACxApplication) {
                ((SMACxApplication) mContext).setSharedInteger(bookId, ZipDownloadStatus.DOWNLOADED.getStatus());
            }
            // Success bypasses the broadcast throttle, so this update is always sent.
            broadcastBookDownloadProgress(bookId, 100, true);

            if (dmIds != null) {
                dmIds.remove(bookId);
                storeIdsToPreferences();
                if (dmIds.size() == 0) {
                    downloading = false;
                }
            }

            if (mContext != null && mContext instanceof SMACxApplication) {
                ((SMACxApplication) mContext).setSharedInteger(bookId, ZipDownloadStatus.DOWNLOADED.getStatus());
            }
        } catch (Exception ex) {
            Logger.logStackTrace(ex);
        }
    }

    /**
     * Error occurred while downloading.
     * Removes the failed request and notifies the receiver.
     * @param bookId,downloadId
     */
    private void downloadFailed(String bookId, long downloadId) {
        // The id is dropped from tracking before the request is removed from DownloadManager; both
        // steps are skipped when either object is missing.
        if (downloadManager != null && dmIds != null) {
            dmIds.remove(bookId);
            storeIdsToPreferences();
            if (dmIds.size() == 0) {
                downloading = false;
            }
            downloadManager.remove(downloadId);
        }

        // The code 100 and progress 100 are the same as for a finished last item, so the receiver
        // cannot tell a failure from a completion by these values alone.
        if(resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("progress", 100);
            resultReceiver.send(100, bundle);
        }
    }

    /**
     * Broadcasts the download progress of a book locally.
     * @param bookId
     */
    private void broadcastBookDownloadProgress(String bookId, int progress, boolean isDownloadSuccess) {
        if (mContext != null) {
            long timeTakenBtwnDownloads = System.currentTimeMillis() - prevTime;
            // Progress is sent at most once every 2000 ms. For example, with prevTime 10000 and a
            // current time of 11500, 1500 ms have passed and the update is dropped.
            if (isDownloadSuccess || (timeTakenBtwnDownloads >= 2000 || prevTime == 0)) {
                // Progress broadcasts are throttled; prevTime = 0 before the first one
                Intent localIntent = new Intent("com.velbevel.bulbul.ACTION_BOOK_DOWNLOAD_PROGRESS");
                localIntent.putExtra("bookId", bookId);
                localIntent.putExtra("bookProgress", progress);
                localIntent.putExtra("isDownloadSuccess", isDownloadSuccess);
                // The broadcast is local to this app process and is sent from whichever thread
                // calls this method, usually the polling thread.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(localIntent);
                prevTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Broadcast Receiver to intimate download completions.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        //The download got completed here.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ids tracked in dmIds are matched; downloads this class did not enqueue fall
            // through to the status check below.
            if( intent.hasExtra(DownloadManager.EXTRA_DOWNLOAD_ID)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (dmIds != null) {
                    try {
                        Iterator<String> iterator = dmIds.keySet().iterator();
                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                String token = iterator.next();
                                if (dmIds.get(token).longValue() == downloadId) {
                                    // This cast assumes the stored context implements
                                    // SMACxApplication; a ClassCastException is caught and logged.
                                    ZipDownloadStatus status = ((SMACxApplication) mContext).getSharedInteger(token);
                                    // Only a book still marked DOWNLOADING whose download
                                    // succeeded goes through downloadSuccessful. Any other book is
                                    // just dropped from tracking, with no broadcast.
                                    if(status == ZipDownloadStatus.DOWNLOADING
                                            && downloadManager.getUriForDownloadedFile(downloadId) != null) {
                                        downloadSuccessful(token);
                                    } else {
                                        dmIds.remove(token);
                                        storeIdsToPreferences();
                                        if (dmIds.size() == 0) {
                                            downloading = false;
                                        }
                                    }
                                    // Each book has one id, so the scan stops at the first match.
                                    break;
                                }
                            }
                        }
                    }catch (Exception ex) {
                        Logger.logStackTrace(ex);
                    }
                }
            }

            // Check status
            if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

                DownloadManager.Query q = new DownloadManager.Query();
                // A missing extra gives id 0, which normally matches no request, and moveToFirst
                // then returns false.
                q.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));

                DownloadManager dm = (DownloadManager) context
                        .getSystemService(context.DOWNLOAD_SERVICE);
                Cursor c = dm.query(q);

                if (c.moveToFirst()) {
                    if (c.getCount() > 0) {
                        int status = c.getInt(c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS));

                        switch (status) {
                            // Failed, paused, pending and running states take no action here;
                            // failures are handled by the polling thread.
                            case DownloadManager.STATUS_FAILED:
                                final Long downloadID = Long.valueOf(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                                //Download Failed
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                break;
                            case DownloadManager.STATUS_PENDING:
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                break;

                            case DownloadManager.STATUS_SUCCESSFUL:
                                //Download Completed
                                final Long downloadIdSuccess = Long.valueOf(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                                //Get the Download File Name (as a URI: COLUMN_LOCAL_FILENAME is refused from
                                // Android 7)
                                String downloadFilePath;
                                // The local URI contains the destination file name, <bookId>.zip,
                                // which is why a contains test against lastItemBookID can find the
                                // last item.
                                downloadFilePath = c.getString(
                                        c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                                if(lastItem) {
                                    if (downloadFilePath.contains(lastItemBookID)) {
                                        if(resultReceiver != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("progress", 100);
                                            resultReceiver.send(100, bundle);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
                // The cursor is closed on both paths, but an exception thrown before this line
                // would leave it open.
                c.close();
            }
        } // End of onReceive() method
    };

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * A linear scan that returns the first book whose id equals value, or null when none does.
     */
    private String getKeyByPassingValue(long value) {
        if (dmIds != null) {
            Iterator<String> keys = dmIds.keySet().iterator();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (dmIds.get(key).longValue() == value) {
                        return key;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores the downloadIds in SharedPreferences.
     */
    private void storeIdsToPreferences() {
        try {
            if (mSharedPreferences != null) {
                // An empty map writes an empty string, which clears the saved ids.
                String finalValue = "";
                if (dmIds != null && dmIds.size() > 0) {
                    Iterator<String> keys = dmIds.keySet().iterator();
                    if (keys != null) {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            long value = dmIds.get(key).longValue();
                            // For example, {b1 -> 42, b2 -> 7} is saved as "b1:42;b2:7;", in the
                            // map's iteration order.
                            String tempValue = key + ":" + Utils.stringValueOf(value);
                            finalValue += tempValue + ";";
                        }
                    }
                }
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                edit.putString("dmRequestIds", finalValue);
                // commit writes synchronously on the calling thread, which can be the polling
                // thread or the main thread.
                edit.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Retrieves values from SharedPreferences.
     */
    private void getIdsFromPreferences() {
        try {
            if (mSharedPreferences != null) {
                // The parse reverses storeIdsToPreferences: "b1:42;" gives b1 -> 42. The split is
                // at the first ':', so a book id containing ':' would leave a non-numeric id part.
                String strReqIds = mSharedPreferences.getString("dmRequestIds", "");
                StringTokenizer st = new StringTokenizer(strReqIds, ";");
                // Entries are merged into the map rather than replacing it; tracked books missing
                // from the saved string stay tracked.
                if (st.countTokens() > 0) {
                    while (st.hasMoreTokens()) {
                        String tempValue = st.nextToken();
                        Logger.info("SHAREPREF:tempValue=" + tempValue);
                        String bookId = tempValue.substring(0, tempValue.indexOf(":"));
                        Logger.info("SHAREPREF:bookId=" + bookId);
                        String dmId = tempValue.substring(tempValue.indexOf(":") + 1);
                        Long id = Utils.longValueOf(dmId);
                        Logger.info("SHAREPREF:dmId=" + id.longValue());
                        if (dmIds != null) {
                            dmIds.put(bookId, id);
                            // A download that has already finished is only logged and is still put
                            // back into tracking.
                            if (getDownloadManager().getUriForDownloadedFile(id) != null) {
                                Logger.info(bookId + " is successfully dowloaded.");
                            }
                        }
                    }
                } // End of StringTokenizer if condition
            } // End of SharedPreferences check.
        } catch (Exception ex) {
            // An exception, for example from an entry without ':', stops parsing, so entries after
            // it are not loaded.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the total downloads count which is in progress.
     * @return
     */
    public int getCurrentDownloadsCount() {
        if (dmIds != null) {
            return dmIds.size();
        }
        // dmIds is created in the constructor and never set to null here, so the -1 branch is not
        // reached.
        return -1;
    }

    /**
     * Returns true if book is downloading or else false.
     * @return
     */
    public boolean isBookIdExists(String bookId) {
        // An empty in-memory map is first reloaded from the stored ids.
        if (dmIds == null || dmIds.size() == 0) {
            getIdsFromPreferences();
        }

        // Returns false for a null or empty bookId.
        if (dmIds != null && !TextUtils.isEmpty(bookId)) {
            return dmIds.containsKey(bookId);
        }
        return false;
    }

    /**
     * Removes book ids from the concurrent hash map
     * @param bookId
     */
    public void removeBookIdFromDownloadIds(String bookId) {
        // When the map is already empty, nothing is removed and nothing is saved.
        if (dmIds != null && dmIds.size() > 0) {
            if (!TextUtils.isEmpty(bookId)) {
                dmIds.remove(bookId);
                if (dmIds.size() == 0) {
                    downloading = false;
                }
            }
            // Saving happens even when bookId was empty and nothing was removed.
            storeIdsToPreferences();
        }
    }
    /**
     * Removes book ids from the concurrent hash map
     */
    public void removeAllBookIdsFromDownloadIds() {
        if (dmIds != null) {
            dmIds.clear();
            storeIdsToPreferences();
            downloading = false;
        }
    }

    /**
     * Returns the downloaing book ids.
     * @return
     */
    public ArrayList<String> getAllDownloadingBookIds() {
        // Returns null, not an empty list, when nothing is tracked; callers must check for null.
        ArrayList<String> bookIdsList = null;
        if (dmIds != null && dmIds.size() > 0) {
            bookIdsList = new ArrayList<String>();
            Set<String> keys = dmIds.keySet();
            for (String bookId : keys) {
                bookIdsList.add(bookId);
            }
        }
        return bookIdsList;
    }
}
