/*
 * Download states of a book zip, each with the int code that setSharedInteger stores.
 */
package in.nortavan.bulbulapplication.download;

public enum  ZipDownloadStatus {
    YET_TO_BE(0), DOWNLOADING(1), DOWNLOADED(2), READY_2_USE(3);

    private int intValue;

    ZipDownloadStatus(int value) {
        intValue = value;
    }

    public int getStatus() {
        return intValue;
    }
}
