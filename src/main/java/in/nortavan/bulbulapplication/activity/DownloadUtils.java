/*
 * Downloads a Favourite's zip behind a non-cancelable horizontal progress dialog, then opens the
 * unpacked content. prepareDownload picks the URL by type, builds DownloadProperties with a
 * listener and, if the network is up, hands them to BulBulDownloadManager. The listener moves
 * progress updates onto the UI thread. On completion it dismisses the dialog and either shows a
 * network toast on failure or calls openActivity. openActivity takes the book id from the text
 * before the first '-' (or '_') and starts either ActivitiesHomeActivity or an implicit VISIT_BOOK
 * intent carrying the path of that book's JSON file.
 */
package in.nortavan.bulbulapplication.activity;

import quamerex.download.BulBulDownloadManager;
import quamerex.download.DownloadProgressUpdateListener;
import quamerex.download.model.DownloadProperties;
import quamerex.download.model.DownloadType;
import quamerex.ui.ActivitiesHomeActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.Toast;

import com.velbevel.activities.widgets.Logger;

import in.nortavan.bulbulapplication.R;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.utils.Utils;

import java.io.File;

/**
 * Download Utility
 * Provide Context, Extras if any and Favourite value object to download
 * the zip and open it.
 */

public class DownloadUtils {

    /*########### LOG TEXT ###########*/
    private static final String TAG = "DownloadUtils";

    /*########### CONSTANTS ###########*/
    public static final String ACTIVITY = "activity";
    public static final String IMAGE = "image";
    public static final String DEST_PATH = "dest_path";
    public static final String BOOK_JSON = "book_json";
    public static final String JSON = ".json";

    /*########### EXCEPTION TEXT ###########*/
    public static final String EXCEPTION_BASE_STRING = "Class Name:" + TAG + " and ";

    /*########### DOWNLOAD RESULT RECEIVER ###########*/
    public ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {

        // Passes results straight to the base class; the Handler binds to the looper of the thread
        // that creates the instance.
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
        }
    };

    public static void prepareDownload(final Context context, final Bundle extra, final Favourite favourite) {

        if (context == null)
            throw new NullPointerException(EXCEPTION_BASE_STRING + " Context should not be null to start Download");

        if (favourite == null)
            throw new NullPointerException(EXCEPTION_BASE_STRING + " Favourite argument should not be null to start download");

        final ProgressDialog progressDialog = new ProgressDialog(context);
        if (progressDialog != null) {
            progressDialog.setMessage(favourite.getTitle());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // Image favourites download from their url. Every other type, including activities, uses
        // the activity link.
        final String downloadUrl = IMAGE.equalsIgnoreCase(favourite.getType()) ? favourite.getUrl() : favourite.getActivity_link();


        DownloadProperties downloadProperties = new DownloadProperties();
        downloadProperties.setDownloadFileTitle(favourite.getTitle());
        downloadProperties.setDownloadType(DownloadType.ZIP);
        downloadProperties.setDownloadUrl(downloadUrl);
        downloadProperties.setExtras(extra);
        // Every type except "activity" (any case) is marked for the book-viewer route, which
        // openActivity later turns into the implicit VISIT_BOOK intent.
        downloadProperties.setFabInterpreterNav(!ACTIVITY.equalsIgnoreCase(favourite.getType()));
        downloadProperties.setListener(new DownloadProgressUpdateListener() {
            @Override
            public void onProgressUpdate(final DownloadProperties downloadProperties) {
                // Progress callbacks may arrive off the main thread. The dialog is updated only
                // through an Activity's runOnUiThread, and plain Contexts get no progress.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && downloadProperties != null) {
                                progressDialog.setProgress(downloadProperties.getProgress());
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadUnZipCompleted(DownloadProperties downloadProperties) {

                if (progressDialog != null)
                    progressDialog.dismiss();

                // status 4: download failed
                if (downloadProperties != null && downloadProperties.getDownloadStatus() == 4) {

                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast appears only when the network is gone; a failure with
                                // the network still up closes the dialog silently.
                                if (!Utils.isNetworkAvailable(context)) {
                                    Toast.makeText(context, context.getResources().getString(R.string.download_failed_network), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

                } else if (downloadProperties != null) {
                    try {
                        // openActivity throws NullPointerException when the book id can't be
                        // derived. It is caught and logged, so the caller sees only the dialog
                        // closing.
                        openActivity(context, downloadProperties);
                    } catch (NullPointerException e) {
                        Logger.info(TAG + " Download failed NullPointerException");
                    }
                }
            }
        });

        // The network check comes after the dialog is shown, so with no network the dialog flashes
        // up, is dismissed here, and no download starts.
        if (!Utils.isNetworkAvailable(context)) {
            // the non-cancelable dialog would otherwise stay on screen
            progressDialog.dismiss();
            return;
        }

        BulBulDownloadManager downloadManager = new BulBulDownloadManager(context);
        downloadManager.startDownload(downloadProperties);
    }


    private static void openActivity(Context context, DownloadProperties downloadProperties) throws NullPointerException {

        if (context == null)
            throw new NullPointerException(EXCEPTION_BASE_STRING + "Context should not be null to start ActivitiesHomeActivity");

        if (downloadProperties == null)
            throw new NullPointerException(EXCEPTION_BASE_STRING + " ActivitiesHomeActivity won't open if download properties is null");

        // ActivitiesHomeActivity is the default target; the book-viewer branch below replaces it
        // with an implicit intent.
        Intent intent = new Intent(context, ActivitiesHomeActivity.class);
        String bookId = getBookId(downloadProperties.getBookId());

        if (bookId == null)
            throw new NullPointerException(EXCEPTION_BASE_STRING + " Book Id should not be null, while parsing book id it doesn't contain - or _");

        if (downloadProperties.isFabInterpreterNav()) {
            intent = new Intent("com.velbevel.bulbultv.VISIT_BOOK");
            // The JSON file sits in the download folder and is named after the book id, e.g. id
            // "abc" under folder D gives D/abc.json.
            File resourceFilePath = new File(downloadProperties.getDestinationPath(), bookId + JSON);
            intent.putExtra(BOOK_JSON, resourceFilePath.getAbsolutePath());
        }
        intent.putExtra(DEST_PATH, downloadProperties.getDestinationPath());
        intent.putExtra("book_id", bookId);
        // The caller's extras are merged last, so any of them named dest_path or book_id replace
        // the values set above.
        if (downloadProperties.getExtras() != null)
            intent.putExtras(downloadProperties.getExtras());
        context.startActivity(intent);
    }

    private static String getBookId(String bookId) {

        if (bookId == null) return bookId;

        String[] strings = null;
        // Splitting on '-' wins whenever a dash is present, so "abc_1-2" yields "abc_1". Otherwise
        // '_' is tried, and "abc_12" yields "abc". An id with neither is returned whole.
        if (bookId.contains("-")) {
            strings = TextUtils.split(bookId, "[-]");
        } else {
            strings = TextUtils.split(bookId, "[_]");
        }
        // TextUtils.split returns an empty array for an empty string, so "" yields null. A leading
        // separator, as in "-abc", yields "".
        if (strings != null && strings.length > 0) return strings[0];
        return null;
    }


}
