package in.nortavan.bulbulapplication.download;

/**
 * A simple Bean class for getting DownloadManager
 * request details.
 */
public class DownloadManagerCursorBean {

    /**
     * Both sizes are kept as the raw strings read from the DownloadManager cursor. Callers parse
     * them, as downloadIntiated does.
     */
    private String mBytesDownloadedSoFar;
    private String mTotalBytesSize;
    /**
     * Holds one of the DownloadManager.STATUS_* values read from COLUMN_STATUS.
     */
    private int mDownloadStatus;
    /**
     * The id returned by DownloadManager.enqueue. It is the value side of the bookId map in
     * DownloadZipWithManager.
     */
    private long mDownloadId;

    /**
     * Set the downloadId for the particular download.
     * @param downloadId
     */
    public void setDownloadId(long downloadId) {
        mDownloadId = downloadId;
    }

    /** Return the downloadId for the particular download. */
    public long getDownloadId() {
        return mDownloadId;
    }

    /**
     * Set the download status of the particular request.
     * @param downloadStatus
     */
    public void setDownloadStatus(int downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    /** Returns the download status of the required request.*/
    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    /**
     * Set the total download size in bytes for that download request.
     * @param totalBytesSize
     */
    public void setTotalBytesSize(String totalBytesSize) {
        mTotalBytesSize = totalBytesSize;
    }

    /** Returns the total download size in bytes.*/
    public String getTotalBytesSize() {
        return mTotalBytesSize;
    }

    /**
     * Set the bytes which has been already downloaded for the particular request.
     * @param bytesDLSoFar
     */
    public void setBytesDownloadedSoFar(String bytesDLSoFar) {
        mBytesDownloadedSoFar = bytesDLSoFar;
    }

    /** Returns the bytes which has been downloaded for the particular request.*/
    public String getBytesDownloadedSoFar() {
        return mBytesDownloadedSoFar;
    }
}
