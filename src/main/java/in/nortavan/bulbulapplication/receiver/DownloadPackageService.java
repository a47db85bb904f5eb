/*
 * Runs on the IntentService worker thread, one intent at a time. It resolves the package from the
 * serialized extra or by fetching it by id. It then collects the story and activity items whose
 * zips are not yet on disk, tells the receiver whether anything will start, and hands each zip to
 * the application's download manager. Failures while loading are logged and leave the list as far
 * as it got, so the receiver still gets a progress message.
 */
package in.nortavan.bulbulapplication.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.velbevel.activities.util.UnzipManager;
import com.velbevel.smacx.login.api.LoginFactory;

import in.nortavan.api.VideoService;
import in.nortavan.bulbulapplication.bean.AssetsResponse;
import in.nortavan.bulbulapplication.bean.Favourite;
import in.nortavan.bulbulapplication.bean.PackageCategory;
import in.nortavan.bulbulapplication.bean.PackageListResponse;
import in.nortavan.bulbulapplication.download.SMACxApplication;
import in.nortavan.bulbulapplication.download.ZipDownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Downloads every book and activity zip of a curriculum package with the download manager. Extras:
 * "package" (PackageCategory) or "packageId", "force_download" (allow mobile data), optional
 * "receiver", which gets code 100 with "progress" 200 when downloads start and 100 when there is
 * nothing to download (the download manager reports 100 when the last one ends).
 */
public class DownloadPackageService extends IntentService {

    private static final String TAG = "DownloadPackageService";

    public DownloadPackageService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver may be absent; send checks for null before using it.
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        boolean forceDownload = intent.getBooleanExtra("force_download", false);
        VideoService service = LoginFactory.getFactory().createService(VideoService.class);
        List<Favourite> zips = new ArrayList<>();
        try {
            PackageCategory category = (PackageCategory) intent.getSerializableExtra("package");
            // The package object wins; the id lookup runs only when no package was passed and an
            // id was given.
            if (category == null && intent.getStringExtra("packageId") != null) {
                // execute() blocks until the call finishes, which is acceptable here because this
                // method runs off the main thread.
                Response<PackageListResponse> response = service.getCurriculumListById(intent.getStringExtra("packageId")).execute();
                if (response.isSuccessful() && response.body() != null && response.body().getResult() != null
                        && !response.body().getResult().isEmpty()) {
                    // Only the first package returned is used.
                    category = response.body().getResult().get(0);
                }
            }
            if (category != null) {
                // Stories are collected first, so their downloads start before the activities.
                addZips(zips, service, "Story", "IMAGE", category.getStories());
                addZips(zips, service, "Activity", null, category.getActivities());
            }
        } catch (Exception e) {
            // Any exception, including one from addZips, lands here. Items already added are kept,
            // so if the story search succeeds and the activity search throws, the stories are
            // still downloaded.
            Log.e(TAG, "package not loaded", e);
        }

        SMACxApplication application = (SMACxApplication) getApplication();
        // Sends 100 when there is nothing to start and 200 otherwise.
        send(receiver, zips.isEmpty() ? 100 : 200);
        for (int i = 0; i < zips.size(); i++) {
            String url = zipUrl(zips.get(i));
            // The book id is the zip's file name with ".zip" removed, e.g. "files/story1.zip"
            // gives "story1". Every ".zip" in the name is removed, not only the ending.
            String bookId = new File(url).getName().replace(".zip", "");
            // The status is marked as downloading before the download starts, so anything reading
            // the shared value sees it at once.
            application.setSharedInteger(bookId, ZipDownloadStatus.DOWNLOADING.getStatus());
            // The last-item flag is true only for the final index: with 3 zips, only i == 2 passes
            // true.
            application.getDownloadZipManagerInstance().startDownload(bookId, url, forceDownload, i == zips.size() - 1, receiver);
        }
    }

    /** Adds the items of one asset list whose zip is neither downloaded nor unpacked. */
    private void addZips(List<Favourite> zips, VideoService service, String label, String type, String ids) throws Exception {
        // A package with no ids for this label adds nothing.
        if (ids == null) {
            return;
        }
        // Single quotes become double quotes before the call, e.g. ['a','b'] is sent as ["a","b"].
        Response<AssetsResponse> response = service.getAssetsDataByLabel(label, type, ids.replaceAll("[']", "\"")).execute();
        if (!response.isSuccessful() || response.body() == null || response.body().getResult() == null) {
            return;
        }
        for (Favourite item : response.body().getResult()) {
            String url = zipUrl(item);
            // Keeps only items with a zip address whose type, ignoring case, is image, activity or
            // fabula_activity.
            if (url == null || !("image".equalsIgnoreCase(item.getType()) || "activity".equalsIgnoreCase(item.getType())
                    || "fabula_activity".equalsIgnoreCase(item.getType()))) {
                continue;
            }
            String zipName = new File(url).getName();
            // Skips an item whose zip, or the folder unpacked from it, already exists in the base
            // folder.
            if (new File(UnzipManager.BASE_FOLDER, zipName).exists()
                    || new File(UnzipManager.BASE_FOLDER, zipName.replace(".zip", "")).exists()) {
                continue;
            }
            zips.add(item);
        }
    }

    private static String zipUrl(Favourite item) {
        // Image items use url; every other type uses activity_link, which may be null.
        return "image".equalsIgnoreCase(item.getType()) ? item.getUrl() : item.getActivity_link();
    }

    private static void send(ResultReceiver receiver, int progress) {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("progress", progress);
            // The result code is always 100; only the "progress" value tells start (200) from
            // nothing to do (100).
            receiver.send(100, bundle);
        }
    }
}
