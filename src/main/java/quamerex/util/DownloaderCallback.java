/*
 * Receives download progress percentages, the saved file path, or an error message.
 */
package quamerex.util;

public interface DownloaderCallback {
	public void onProgress(int percentage);

	public void onFinish(String outPath);

	public void onError(String error);
}
