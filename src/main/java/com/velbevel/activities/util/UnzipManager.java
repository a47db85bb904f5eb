package com.velbevel.activities.util;

import android.os.Environment;

import java.io.File;

/**
 * Holds the folder that downloaded activity zips and their extracted books live in. DownloadZip
 * sets it again before each download, falling back to the data folder when external storage
 * cannot be written.
 */
public class UnzipManager {
    public static String BASE_FOLDER = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath(), ".BulbulTv").getAbsolutePath();
}
