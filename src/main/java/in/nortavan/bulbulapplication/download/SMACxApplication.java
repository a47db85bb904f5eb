/*
 * Gives the download manager and reads or stores each book's download status.
 */
package in.nortavan.bulbulapplication.download;

public interface SMACxApplication {

    public DownloadZipWithManager getDownloadZipManagerInstance();

    public ZipDownloadStatus getSharedInteger(String id);

    public int setSharedInteger(String id, int status);
}
