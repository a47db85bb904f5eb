/*
 * Extracts a zip archive into a destination directory on a background thread, then starts a
 * follow-up screen. onPreExecute shows a progress dialog on the UI thread. doInBackground prepares
 * the destination, passes every entry through unzipEntry (which checks each entry's path with
 * entryFile and creates its directories and empty files), then hands the extraction itself to
 * UnzipUtil. onPostExecute dismisses the dialog, deletes the archive on success and calls
 * openActivity. The first execute argument is stored in bookId and later used for intent extras
 * and the book JSON file name.
 */
package com.velbevel.activities.util;

import quamerex.ui.ActivitiesHomeActivity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.velbevel.activities.listeners.ActivitiesAnalyticsCallBack;
import com.velbevel.activities.widgets.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipTask extends AsyncTask<String, Void, Boolean> {
    Activity mActivity;
    String filePath;
    String destinationPath;
    boolean isFabActivity;
    /**
     * Set only when the application object implements the analytics callback interface; otherwise
     * a default progress dialog is used and no shared integer is recorded.
     */
    private ActivitiesAnalyticsCallBack callBack;
    private Bundle extras;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ProgressDialog progressDialog;
    String bookId;
    /**
     * Stays null when the five-argument constructor is used, yet openActivity still puts it into
     * the intent as the "receiver" extra.
     */
    private ResultReceiver resultReceiver;
    public UnZipTask(Activity activity, String filepath, String destinationPath, boolean isFabActivity, Bundle extras) {
        this.mActivity = activity;
        this.filePath = filepath;
        this.destinationPath = destinationPath;
        this.isFabActivity = isFabActivity;
        this.extras = extras;
        // The application may not implement the callback, and the instanceof check keeps the cast
        // from throwing ClassCastException.
        if (mActivity.getApplication() instanceof ActivitiesAnalyticsCallBack) {
            callBack = (ActivitiesAnalyticsCallBack) mActivity.getApplication();
        }
    }
    public UnZipTask(Activity activity, String filepath, String destinationPath, boolean isFabActivity, Bundle extras,ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
        this.mActivity = activity;
        this.filePath = filepath;
        this.destinationPath = destinationPath;
        this.isFabActivity = isFabActivity;
		this.extras = extras;
        if (mActivity.getApplication() instanceof ActivitiesAnalyticsCallBack) {
            callBack = (ActivitiesAnalyticsCallBack) mActivity.getApplication();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Skipping the dialog for a finishing activity avoids attaching a window to it;
        // progressDialog then stays null, which onPostExecute checks.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (callBack != null) {
                progressDialog = callBack.showProgress(mActivity);
            } else {
                progressDialog = new ProgressDialog(mActivity);
                progressDialog.setIndeterminate(false);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.i("UnZipTask","start unzipping..");
        // Needs at least one execute argument; calling execute with none throws
        // ArrayIndexOutOfBoundsException here.
        bookId = params[0];
        try {
            File destinationDir = new File(destinationPath);
            // Three cases: a missing path is created; an existing writable non-directory is
            // deleted and recreated as a directory; anything else gets a ".nomedia" marker created
            // inside. An IOException here is only logged, so extraction still goes ahead.
            if (!destinationDir.exists()) {
                destinationDir.mkdirs();
            }else if(!destinationDir.isDirectory() && destinationDir.canWrite()){
                destinationDir.delete();
                destinationDir.mkdirs();
            }else{
                new File(destinationPath, ".nomedia").createNewFile();
            }
        } catch (IOException e) {
            Logger.logStackTrace(e);
        }
        File f = new File(filePath);

        ZipFile zip = null;
        try {
            zip = new ZipFile(f);

            Enumeration<? extends ZipEntry> entries = zip.entries();
            // Any exception from an entry, including a path that escapes the destination, ends the
            // loop and makes the task return false.
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                unzipEntry(zip, zipEntry, destinationPath);
            }
            // Reached only after every entry passed the path check in entryFile, so an archive
            // with an escaping entry never gets here.
            UnzipUtil unzipUtil = new UnzipUtil(filePath,destinationPath);
            unzipUtil.unzip();
        } catch (Exception e) {
            Logger.logStackTrace(e);
            return false;
        } finally {
            // zip stays null if the ZipFile constructor failed, which is why the close is guarded;
            // a failed close is logged without changing the result.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    Logger.logStackTrace(e);
                }
            }
        }
        Log.i("UnZipTask","completed unzipping..");
        return true;

    }

    @Override
    protected void onPostExecute(Boolean success) {
        Log.i("UnZipTask", "onPostExecute: called");


        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // On success, a finishing activity makes the method return early, so the archive is kept
        // and no activity starts.
        if (success) {
            if (mActivity.isFinishing()) {
                Log.i("UnZipTask", "Activity is finished.");
                return;
            }
            deleteOnSuccessExtraction();

            if (callBack != null) {
                File zip = new File(filePath);
                // The key is only the archive's file name, so a path /data/x/book.zip is stored
                // under "book.zip".
                callBack.setSharedInteger(zip.getName(), 3);
            }
            openActivity();
        } else {
            // A failed extraction still opens the next screen if the destination directory exists,
            // and doInBackground creates it before extracting; a toast is shown only when it is
            // missing.
            File destinationDirectory = new File(destinationPath);
            if(destinationDirectory.exists()){
                Log.i("UnZipTask", "Extracting zip failed - destinationPath exists.");
                openActivity();
            }else {
                Toast.makeText(mActivity, "Extracting zip failed.", Toast.LENGTH_SHORT).show();
            }

        }


    }

    private void openActivity() {
        Intent i = new Intent(mActivity, ActivitiesHomeActivity.class);
        // For the book flow the home-screen intent is replaced by an implicit VISIT_BOOK action,
        // and the JSON path comes from bookId, so bookId "42" with destination /d gives
        // /d/42.json.
        if(isFabActivity){
            i = new Intent("com.velbevel.bulbultv.VISIT_BOOK");
            File bookJsonFile = new File(destinationPath,bookId+".json");
            i.putExtra("book_json", bookJsonFile.getAbsolutePath());
        }
        i.putExtra("dest_path", destinationPath);
        i.putExtra("receiver",resultReceiver);
        i.putExtra("book_id", bookId);
        // The caller's extras are added last, so a key such as "dest_path" in that bundle
        // overrides the value set above.
        i.putExtras(extras);
        mActivity.startActivity(i);
    }

    // Creates the directory or an empty file for the entry; the contents are written by UnzipUtil.
    private void unzipEntry(ZipFile zipfile, ZipEntry zipEntry, String outputDir) throws IOException {

        if (zipEntry.isDirectory()) {
            createDir(entryFile(outputDir, zipEntry.getName()));
            return;
        }

        File outputFile = entryFile(outputDir, zipEntry.getName());
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(zipfile.getInputStream(zipEntry));
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));


        } finally {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Both paths are resolved canonically, so ".." segments and symlinks count, and the entry is
     * accepted only if it resolves to the base directory or somewhere beneath it. For example,
     * base /d with entry "../x" resolves to /x, which lacks the "/d/" prefix and throws. The
     * separator is appended so that a sibling such as /dx is not taken as lying inside /d.
     */
    private static File entryFile(String outputDir, String entryName) throws IOException {
        File baseDir = new File(outputDir, "");
        File outputFile = new File(outputDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String outputPath = outputFile.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!outputPath.equals(basePath) && !outputPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
        return outputFile;
    }

    private void createDir(File dir) throws IOException {
        // On API 23 and above, each directory creation first checks write permission and asks for
        // it if missing; the request is asynchronous, so mkdirs below runs without waiting for the
        // answer.
        if (Build.VERSION.SDK_INT >= 23) {
            verifyStoragePermissions(mActivity);
        }
        if (dir.exists()) {
            return; //nothing to do...
        }

        // A failed mkdirs is only logged; the error surfaces later, when opening a file inside the
        // missing directory throws.
        if (!dir.mkdirs()) {
            Log.e("UnZipTask", "createDir: Can not create dir " + dir);
        }
    }



    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void verifyStoragePermissions(Activity activity) {
        int permission = activity.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);

        }
    }
    private void deleteOnSuccessExtraction() {
            // The delete result is ignored, so an archive left behind is not reported.
            if (filePath != null) {
                File file = new File(filePath);
                file.delete();
            }
    }

}
