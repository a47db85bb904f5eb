/*
 * Starts an image download by filling a DownloadProperties with a fixed title, the IMAGE type and
 * the given request string as the URL, then handing it to a new BulBulDownloadManager built on the
 * caller's context.
 */
package quamerex.util;

import quamerex.download.BulBulDownloadManager;
import quamerex.download.DownloadProgressUpdateListener;
import quamerex.download.model.DownloadProperties;
import quamerex.download.model.DownloadType;

import android.content.Context;

public class ImageFetcher {

	private static final String DOWNLOAD_FILE_NAME = "Sample Image file";

	/**
	 *  Sample usage of image fetching
	 *  
	 * **/
	
	public static void fetchImage(Context context,String request)
	{
		DownloadProperties downloadProperties = new DownloadProperties();
	    downloadProperties.setDownloadFileTitle(DOWNLOAD_FILE_NAME);
	    downloadProperties.setDownloadType(DownloadType.IMAGE);
		
		String zipURL = request;
	    downloadProperties.setDownloadUrl(zipURL);
	    
	    // Both callbacks are empty, so this method gives the caller no notice of progress or
	    // completion.
	    downloadProperties.setListener(new DownloadProgressUpdateListener() {
			@Override
			public void onProgressUpdate(DownloadProperties downloadProperties) {

			}

			@Override
			public void onDownloadUnZipCompleted(DownloadProperties downloadProperties) {
				
			}
		});
				
		BulBulDownloadManager downloadManager = new BulBulDownloadManager(context);
		downloadManager.startDownload(downloadProperties);
		
	}
	
	
}
