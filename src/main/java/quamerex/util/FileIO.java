package quamerex.util;

import quamerex.download.model.DownloadProperties;
import quamerex.download.model.DownloadType;

import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.File;

/**
 * This class helps in handling file related IO.
 * All the file IO goes here.
 */
public class FileIO {

    private static final String TAG = "FileIO";
    private static final String AUDIO = "Audio";
    private static final String IMAGE = "Image";
    private static final String ZIP = "Zip";

    private static String PARENT_FOLDER_NAME = ".BulbulTV";

    /**
     * Set by initLocalDownloadPath; getShortPath returns the value from the last call, or null
     * before any call.
     */
    private static String FILE_PATH;

    /**
     * Checks the download type and builds the local download path from the file name of the download url.
     *
     * @param downloadProperties download properties for the library.
     * @return local storage download file path.
     * @throws IllegalArgumentException if the download type is not audio, image or zip.
     */
    @NonNull
    public static String initLocalDownloadPath(DownloadProperties downloadProperties) throws IllegalArgumentException {
        // The name after the last separator, so a URL ending in /files/song.mp3 gives song.mp3.
        String fileName = new File(downloadProperties.getDownloadUrl()).getName();

        DownloadType requestType = downloadProperties.getDownloadType();


        if (requestType == DownloadType.AUDIO) {
            FILE_PATH = PARENT_FOLDER_NAME + File.separator + AUDIO;
        } else if (requestType == DownloadType.IMAGE) {
            FILE_PATH = PARENT_FOLDER_NAME + File.separator + IMAGE;
        } else if (requestType == DownloadType.ZIP) {
            FILE_PATH = PARENT_FOLDER_NAME + File.separator + ZIP;
        } else {
            throw new IllegalArgumentException(TAG + " Download won't support other than zip,audio,image");
        }
        // For example: external storage directory, then parent folder, then Audio, then song.mp3.
        // Also updates FILE_PATH as a side effect.
        return getFileDownloadingPath(fileName);
    }

    /**
     * Returns short file path without the external storage directory.
     *
     * @return short file path
     */
    public static String getShortPath() {
        // Relative to external storage; reflects only the most recent download type.
        return FILE_PATH;
    }

    /**
     * Local storage file path. The file is downloaded to this file path.
     *
     * @param fileName file name.
     * @return file download path.
     */
    private static String getFileDownloadingPath(String fileName) {
        return getExternalPath() + "/" + getShortPath() + "/" + fileName;
    }

    /**
     * Accesses external path of storage.
     *
     * @return external storage path.
     */
    private static File getExternalPath() {
        return Environment.getExternalStorageDirectory();
    }
}
