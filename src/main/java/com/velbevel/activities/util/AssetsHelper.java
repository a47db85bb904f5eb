/*
 * Recursively copies a folder from the app's assets into a directory on the file system.
 * copyAssetFolder lists an asset folder and sends each entry whose name contains a dot to
 * copyAsset as a file. It recurses into every other entry as a subfolder. copyAsset opens the
 * asset and streams it through copyFile into a newly created file.
 */
package com.velbevel.activities.util;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsHelper {
    /**
     * Returns false on any exception, including a failed listing. Otherwise it returns the AND of
     * all child results, so one failed file makes the whole call false while the remaining entries
     * are still copied.
     */
    public static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath,
                                          String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            new File(toPath).mkdirs();
            boolean res = true;
            for (String file : files)
                if (file.contains(".")) {
                    // The asset path gets a '/' only when fromAssetPath is non-empty, so an empty
                    // root gives 'a.mp3' rather than '/a.mp3'.
                    res &= copyAsset(assetManager,
                            (TextUtils.isEmpty(fromAssetPath) ? "" : fromAssetPath + "/")
                                    + file,
                            toPath + "/" + file);
                }
                //it is a subfolder
                else {
                    String toSubFolderPath = toPath + "/" + file;
                    File subFolder = new File(toSubFolderPath);
                    // A subfolder whose destination already exists is skipped as a whole,
                    // including any files it would add.
                    if (subFolder.exists()) {
                        Log.i("Folder copy", toSubFolderPath + "  <<<<<Skipped>>>>>>");
                    } else {
                        res &= copyAssetFolder(assetManager,
                                (TextUtils.isEmpty(fromAssetPath) ? "" : fromAssetPath + "/")
                                        + file,
                                toSubFolderPath);
                    }
                }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try { if (in != null) in.close(); } catch (IOException ignored) {}
            try { if (out != null) out.close(); } catch (IOException ignored) {}
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
