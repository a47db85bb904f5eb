/*
 * Downloads a zip file from a URL into a base folder on the device, shows a progress dialog, and
 * then hands the zip to UnZipTask for extraction. The constructor picks the base folder, writes it
 * into UnzipManager.BASE_FOLDER, and builds the local zip path from the last segment of the URL.
 * doInBackground skips the download when the zip or its extracted folder already exists; otherwise
 * it streams into a '.part' file and renames it into place. onProgressUpdate feeds the dialog, and
 * onPostExecute either starts extraction or removes the zip and shows failure toasts. Cancelling
 * the dialog stops the copy and sends code 300 to the optional ResultReceiver.
 */
package com.velbevel.activities.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velbevel.activities.listeners.ActivitiesAnalyticsCallBack;
import com.velbevel.activities.widgets.Logger;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class DownloadZip extends AsyncTask<String, String, String> {

    /**
     * Stays empty when an SSL, I/O or IllegalStateException error occurs or bookId is empty;
     * onPostExecute treats anything but 'true' as failure.
     */
    private String result = "";
    /**
     * Set by the dialog's cancel listener on the UI thread and polled by the download loop on the
     * worker thread.
     */
    private boolean cancel;
    /**
     * bookId is the last path segment of the URL, for example 'story-12.zip' for a URL ending in
     * '/story-12.zip'. fullPath is that name inside BASE_FOLDER.
     */
    private String bookZipUrl, fullPath, bookId;
    private ProgressDialog progressDialog;
    /**
     * Set only when the download fails with UnknownHostException, which adds a network toast
     * before the general failure toast.
     */
    private boolean showNetWorkError;
    private Activity mActivity;
    boolean isFabActivity;
    private ActivitiesAnalyticsCallBack callBack;
    /**
     * Time in milliseconds when the dialog was last updated; 0 means no update has been applied
     * yet.
     */
    private long prev;
    /**
     * Minimum gap in milliseconds between two applied dialog updates.
     */
    private long timeDiff = 2000;
    private Bundle extras;
    /**
     * Null when the four-argument constructor is used. In that case cancellation sends nothing and
     * UnZipTask receives null.
     */
    ResultReceiver resultReceiver;

    public DownloadZip(Activity context, String zipUrl, boolean isFabActivity, Bundle extras) {
        File bookZipFie = new File(zipUrl);
        this.bookId = bookZipFie.getName();
        this.mActivity = context;
        this.bookZipUrl = zipUrl;
        this.isFabActivity = isFabActivity;

        // This writes the shared static BASE_FOLDER, so it affects every later user of
        // UnzipManager. The app's files directory is used only when the external folder is
        // missing and cannot be created.
        UnzipManager.BASE_FOLDER = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), ".BulbulTv").getAbsolutePath();
        if (!new File(UnzipManager.BASE_FOLDER).exists()) {
            // if folder not created tries to created
            boolean isFolderCreated = new File(UnzipManager.BASE_FOLDER).mkdirs();
            if (!isFolderCreated) {
                // can't create set the folder to emulated folder
                UnzipManager.BASE_FOLDER = new File(mActivity.getFilesDir()
                        .getAbsolutePath(), ".BulbulTv").getAbsolutePath();
                isFolderCreated = new File(UnzipManager.BASE_FOLDER).mkdirs();
            }
        }

        fullPath = new File(UnzipManager.BASE_FOLDER + File.separator + this.bookId)
                .getAbsolutePath();
        this.extras = extras;
        // When the Application does not implement ActivitiesAnalyticsCallBack, callBack stays null
        // and the analytics call in onPostExecute is skipped.
        if (mActivity.getApplication() instanceof ActivitiesAnalyticsCallBack) {
            callBack = (ActivitiesAnalyticsCallBack) mActivity.getApplication();
        }
    }

    /**
     * Does the same setup as the four-argument constructor, plus keeping the receiver that is told
     * about cancellation and passed on to UnZipTask.
     */
    public DownloadZip(Activity context, String zipUrl, boolean isFabActivity, Bundle extras, ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
        File bookZipFie = new File(zipUrl);
        this.bookId = bookZipFie.getName();
        this.mActivity = context;
        this.bookZipUrl = zipUrl;
        this.isFabActivity = isFabActivity;

        UnzipManager.BASE_FOLDER = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), ".BulbulTv").getAbsolutePath();
        if (!new File(UnzipManager.BASE_FOLDER).exists()) {
            // if folder not created tries to created
            boolean isFolderCreated = new File(UnzipManager.BASE_FOLDER).mkdirs();
            if (!isFolderCreated) {
                // can't create set the folder to emulated folder
                UnzipManager.BASE_FOLDER = new File(mActivity.getFilesDir()
                        .getAbsolutePath(), ".BulbulTv").getAbsolutePath();
                isFolderCreated = new File(UnzipManager.BASE_FOLDER).mkdirs();
            }
        }

        fullPath = new File(UnzipManager.BASE_FOLDER + File.separator + this.bookId)
                .getAbsolutePath();
        this.extras = extras;
        if (mActivity.getApplication() instanceof ActivitiesAnalyticsCallBack) {
            callBack = (ActivitiesAnalyticsCallBack) mActivity.getApplication();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Stays indeterminate until the first progress value is applied; onProgressUpdate then
        // switches it to a 0-100 bar.
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Touches outside the dialog are ignored, so this runs only when the dialog itself is
        // cancelled, for example with the back button.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel = true;
                deleteOnError();
                DownloadZip.this.cancel(true);
                if (resultReceiver != null) {
                    // Code 300 is what the receiver gets on cancellation.
                    resultReceiver.send(300, null);
                }
            }
        });
    }

    /**
     * Reads the application's private data directory from its PackageInfo; throws
     * NameNotFoundException if the package lookup fails.
     */
    public String getDataDir(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
    }

    @Override
    protected String doInBackground(String... aurl) {
        Log.v("DownloadZip", "doInBackground: called");
        InputStream input = null;
        OutputStream output = null;
        Log.v("DownloadZip", "Zip url: " + bookZipUrl);
        // Extracted-folder path, for example '/base/story-12' for '/base/story-12.zip', used only
        // for the already-present check.
        String destPath = fullPath.replaceAll(".zip", "");
        try {
            // Either the zip or its extracted folder counts as done. Nothing is downloaded, and
            // onPostExecute still runs the extraction step because the result is 'true'.
            if (new File(destPath).exists() ||
                    new File(fullPath).exists()) {

                publishProgress("100");
                return "true"; // Already downloaded or extracted
            }
            // The server gets two requests: connect() here only supplies the length, and
            // openStream() below opens a second connection for the body.
            URL url = new URL(bookZipUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream());
            // With an empty bookId nothing is written and result stays empty, which is reported as
            // failure.
            if (!TextUtils.isEmpty(bookId)) {
                // Writing to '.part' first keeps a half-finished download away from fullPath,
                // where the exists check above would take it as complete.
                output = new FileOutputStream(fullPath + ".part");
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Checked once per 1024-byte chunk, so cancelling from the dialog stops the
                    // copy at the next read and removes what was written, even when the dialog's
                    // delete ran before the file was opened.
                    if (cancel || isCancelled()) {
                        output.close();
                        deleteOnError();
                        return "false";
                    }
                    total += count;
                    // publishing the progress....
                    output.write(data, 0, count);
                    // total is a long, so total * 100 does not overflow for large files. For
                    // example, 512000 of 1024000 bytes gives 50. An unknown length (-1) or 0 gives
                    // no percentage.
                    if (fileLength > 0) {
                        publishProgress("" + (int) ((total * 100) / fileLength));
                    }
                }
                output.close();
                input.close();
                // renameTo returns false rather than throwing, so the failure becomes an
                // IOException that reaches the cleanup below.
                if (!new File(fullPath + ".part").renameTo(new File(fullPath))) {
                    throw new IOException("Could not move the downloaded zip into place");
                }
                result = "true";
            }

        } catch (SSLException E) { // Error downloading the file, delete the file if exists
            // Every handler removes the zip and partial file. Only the last one sets result to
            // 'false'; the others leave it empty, and both values mean failure.
            Logger.logStackTrace(E);
            deleteOnError();
        } catch (IOException e) {
            if (e instanceof UnknownHostException) showNetWorkError = true;
            Logger.logStackTrace(e);
            deleteOnError();
        } catch (IllegalStateException e) {
            Logger.logStackTrace(e);
            deleteOnError();
        } catch (Exception e) {
            result = "false";
            Logger.logStackTrace(e);
            deleteOnError();
        } finally {
            // Closing again in finally covers exceptions thrown mid-copy; closeQuietly ignores
            // null and only logs close errors.
            closeQuietly(output);
            closeQuietly(input);
        }
        return result;
    }

    /**
     * Deletes only the zip file and any partial download, not any extracted folder.
     */
    private void deleteOnError() {
        if (fullPath != null) {
            File file = new File(fullPath);
            file.delete();
            new File(fullPath + ".part").delete();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.logStackTrace(e);
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        //publishing the progress....
        Log.v("DownloadZip", "Progress: " + progress[0]);
        // Drops an update that arrives less than timeDiff after the last applied one, except the
        // very first. For example, after applying at 1000 ms, an update at 2500 ms is dropped and
        // one at 3100 ms is applied.
        if ((System.currentTimeMillis() - prev < timeDiff) && (prev != 0)) {
            return;
        }
        // doInBackground publishes only whole percentages as strings, so parseInt receives a plain
        // integer.
        int progressScore = Integer.parseInt(progress[0]);
        if (progressDialog != null) {
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(progressScore);
        }
        prev = System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(String unused) {
        if (progressDialog != null) progressDialog.dismiss();
        // Only 'true', ignoring case, starts extraction.
        if (unused != null && unused.equalsIgnoreCase("true")) {
            Log.i("DownloadZip", "Completed>>true");
            String bookIdStrip = bookId.replaceAll(".zip", "");
            File file = null;
            String[] splittedTag;
            // splittedTag[0] is the text before the first "-", or before the first "_" if there is
            // no dash. For example, "story-12.zip" gives "story" and "a_b.zip" gives "a"; with
            // neither, it is the whole name without ".zip".
            if (bookIdStrip.contains("-")) {
                splittedTag = TextUtils.split(bookIdStrip, "[-]");
            } else {
                splittedTag = TextUtils.split(bookIdStrip, "[_]");
            }
            // Target folder is BASE_FOLDER plus the name without '.zip', for example
            // '<base>/story-12'.
            file = new File(UnzipManager.BASE_FOLDER + File.separator + bookIdStrip);
            String unZippedFolderName = file.getAbsolutePath();
            if (callBack != null) {
                // Records the value 2 under the zip's file name through the analytics callback.
                callBack.setSharedInteger(new File(fullPath).getName(), 2
                );
            }
            // The thread pool executor keeps the unzip from waiting behind other AsyncTasks on the
            // default serial executor. The prefix from splittedTag is its only parameter.
            new UnZipTask(mActivity, fullPath, unZippedFolderName, isFabActivity, extras, resultReceiver)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, splittedTag[0]);

        } else {
            // Removes any leftover zip before reporting failure; when showNetWorkError is set, the
            // network toast appears in addition to the general one.
            deleteOnError();
            if (showNetWorkError) {
                Toast.makeText(mActivity, "Network is not available.", Toast.LENGTH_SHORT)
                        .show();
            }
            if (mActivity != null) {
                Toast.makeText(mActivity, "Download failed.", Toast.LENGTH_SHORT)
                        .show();
            }
            Log.i("DownloadZip", "Completed>>false");
        }
    }
}
