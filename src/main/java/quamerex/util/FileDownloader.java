/*
 * Downloads a URL on its own thread into a directory, naming the file after the URL's last path
 * segment. run() streams the body in 4096-byte chunks, reports progress, then reports the saved
 * path, and any exception goes to onError with its message instead. Set the callback before
 * start(), because run() reads it.
 */
package quamerex.util;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader extends Thread implements Runnable {
	private String path = "";
	private String url = "";

	private DownloaderCallback listener = null;

	public FileDownloader(String path, String url) {
		this.path = path;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			URL myUrl = new URL(url);
			URLConnection connection = myUrl.openConnection();
			connection.connect();
			// For "a/b/pic.png" this gives "pic.png"; a URL ending in "/" gives an empty name.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			
			int lenghtOfFile = connection.getContentLength();

			try (InputStream input = new BufferedInputStream(connection.getInputStream());
					OutputStream output = new FileOutputStream(path + "/" + fileName)) {

				byte data[] = new byte[4096];

				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// An unknown length (-1) or 0 gives no percentage.
					if (listener != null && lenghtOfFile > 0)
						listener.onProgress((int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
			}

			if (listener != null)
				listener.onFinish(path + "/" + fileName);
		} catch (Exception e) {
			if (listener != null)
				listener.onError(e.getMessage());
		}
	}

	public void setDownloaderCallback(DownloaderCallback listener) {
		this.listener = listener;
	}
}
