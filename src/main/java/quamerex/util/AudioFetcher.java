/*
 * Starts a download of one audio file by filling a DownloadProperties with a fixed title, the
 * AUDIO type and the given URL. It then hands those properties to a new BulBulDownloadManager
 * built from the context.
 */
package quamerex.util;

import quamerex.download.BulBulDownloadManager;
import quamerex.download.DownloadProgressUpdateListener;
import quamerex.download.model.DownloadProperties;
import quamerex.download.model.DownloadType;

import android.content.Context;

public class AudioFetcher {
    private static final String DOWNLOAD_FILE_NAME = "Sample Audio file";

    public static void fetchAudio(Context context, String downloadUrl) {
        DownloadProperties dp = new DownloadProperties();
        dp.setDownloadFileTitle(DOWNLOAD_FILE_NAME);
        dp.setDownloadType( DownloadType.AUDIO);
        dp.setDownloadUrl(downloadUrl);
        // Both callbacks are empty, so progress and unzip completion are ignored here.
        dp.setListener(new DownloadProgressUpdateListener() {
            @Override
            public void onProgressUpdate(DownloadProperties downloadProperties) {

            }

            @Override
            public void onDownloadUnZipCompleted(DownloadProperties downloadProperties) {

            }
        });
        new BulBulDownloadManager(context).startDownload(dp);
    }
}
