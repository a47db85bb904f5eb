package com.velbevel.activities.util;

import quamerex.util.ZipOperations;

import java.io.IOException;

/**
 * Extracts one zip into a folder; a read or write failure is thrown to the caller.
 */
public class UnzipUtil {
    private final String zipFilePath;
    private final String destDir;

    public UnzipUtil(String zipFilePath, String destDir) {
        this.zipFilePath = zipFilePath;
        this.destDir = destDir;
    }

    public void unzip() throws IOException {
        ZipOperations.extract(zipFilePath, destDir);
    }
}
