/*
 * File-backed logging for debug use. init stores a Context, makes the log directory named by a
 * string resource, recreates the log file, and then checks external storage. warn, info and fatal
 * go to logcat and the file only when ParentialConstants.isDebugable() is true, while
 * logStackTrace writes regardless. All state is static. writeLog appends only after checkMedia has
 * found storage mounted, writeable and with free space, so messages logged before that reach
 * logcat at most.
 */
package com.velbevel.bulbul.parentialcheck;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.velbevel.bulbul.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class Logger {

    /**
     * Set only by init. Every resource lookup here depends on it, so createLogFile needs init to
     * have run first.
     */
    private static Context context;
    /**
     * These flags start false and are set only by checkMedia, and writeLog skips the file unless
     * all three are true. isMemoryAvailable is never set back to false.
     */
    private static boolean isExternalStorageAvailable;
    private static boolean isMemoryAvailable;
    private static boolean isExternalStorageWriteable;
    private static String TAG = "BULBUL_LOGGER";
    private static long megAvailable;

    private enum Severity {
        INFO,
        WARNING,
        FATAL;
    }

    /**
     * Returns true only when the log directory exists or was made. A null context returns false
     * and changes no state.
     */
    public static boolean init(Context argContext) {
        boolean status = false;
        if (argContext == null) {
            Log.e(TAG, "Error initializing the Quill Logger. Supplied context is null");
        } else {
            context = argContext;
            // The directory must exist before the file is created in it. checkMedia runs last.
            status = createLogDir();
            if (status) {
                Log.i(TAG, "Successfully created Logs dir or Found dir already created");
                createLogFile();
                checkMedia();
                status = true;
            } else {
                Log.e(TAG, "Error initializing the Quill Logger. Unable to create the log directory. Either SD card unavailable/not mounted or some unknown IO error. Please check the trace");
            }
        }
        return status;
    }

    private static boolean createLogDir() {
        boolean status = false;
        try {
            // The path is used exactly as the resource string gives it. mkdirs also creates any
            // missing parent directories.
            File logDirFile = new File(context.getResources().getString(R.string.log_folder_path));
            if (!logDirFile.exists()) {
                status = logDirFile.mkdirs();
            } else {
                status = true;
            }
        } catch (Exception e) {
            // During init this file write is skipped, because checkMedia has not yet set the
            // storage flags.
            logStackTrace(e);
            if (ParentialConstants.isDebugable()) {
                info("Exception while creating Log Directory");
            }
            status = false;
        }
        return status;
    }

    public static void createLogFile() {
        File logFile = null;
        try {
            logFile = new File(context.getResources().getString(R.string.log_folder_path), generateTheFileName());
            // Deleting and then recreating empties any existing log, so each call starts the file
            // fresh. A directory at that path is left alone.
            if (!logFile.isDirectory()) {
                logFile.delete();
                logFile.createNewFile();
            }
        } catch (IOException e) {
            logStackTrace(e);
            if (ParentialConstants.isDebugable()) {
                info("Exception while creating Log File");
            }
        }//end of try block
    }//end of method create log file

    /**
     * Returns the log_file resource joined to log_extension with a dot. Every call gives the same
     * name, the one createLogFile recreates.
     */
    private static String generateTheFileName() {
        String todaysDate = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
        todaysDate = todaysDate.replaceAll("/", "");
        todaysDate = context.getResources().getString(R.string.log_file) + "." + context.getResources().getString(R.string.log_extension);
        return todaysDate;
    }


    /**
     * Logs to logcat both before and after the file write.
     */
    public static void warn(String message) {
        if (ParentialConstants.isDebugable()) {
            Log.w(TAG, message);
            writeLog(Severity.WARNING, message);
            Log.w(TAG, message);
        }
    }

    public static void info(String message) {
        if (ParentialConstants.isDebugable()) {
            Log.i(TAG, message);
            writeLog(Severity.INFO, message);
        }
    }

    public static void fatal(String message) {
        if (ParentialConstants.isDebugable()) {
            Log.e(TAG, message);
            writeLog(Severity.FATAL, message);
            Log.e(TAG, message);
        }
    }

    /**
     * Synchronized on the class so that appends from different threads do not interleave. Opens
     * the file in append mode and writes one newline-prefixed line: date-time, severity name and
     * message, separated by double tabs. Failures are logged to logcat, not thrown.
     */
    private static synchronized boolean writeLog(Severity severity, String s) {
        boolean status = false;
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter;
        String filePath;
        if (context != null) {
            if (isExternalStorageAvailable && isExternalStorageWriteable && isMemoryAvailable) {
                try {
                    filePath = context.getResources().getString(R.string.log_folder_path) + "/" + generateTheFileName();
                    fileWriter = new FileWriter(filePath, true);
                    bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.write("\n" + (DateFormat.getDateTimeInstance().format(new Date()) + "\t\t" + severity.name() + "\t\t" + s));
                    bufferedWriter.close();
                } catch (final IOException e) {
                    Log.w(TAG, "Unable to write the log file", e);
                } catch (final Exception e) {
                    Log.w(TAG, "Unable to write the log file", e);
                } finally {
                    // Closing fileWriter here also covers the cases where the BufferedWriter was
                    // never created or its write threw.
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (final IOException e) {
                            Log.w(TAG, "Unable to close the log file", e);
                        }
                    }
                }
            } else {
                Log.w(TAG, "Something went wrong with SD card storage");
            }//end of external storage check
        } else {
            if (ParentialConstants.isDebugable()) {
                Log.w(TAG, "Supplied Context not valid");
            }//end of if debuggable
        }//end of if / else
        return status;
    }

    public static void checkMedia() {
        String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            isExternalStorageAvailable = true;
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                //External Storage Exists but Not writeable
                isExternalStorageWriteable = false;
            } else {
                isExternalStorageWriteable = true;
            }
            // Free space is read from the filesystem of the primary external storage directory.
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            final StatFs statFs = new StatFs(sdcardPath);
            // Cast to long before multiplying to avoid int overflow; this is free space, not
            // total capacity: 4096-byte blocks × 262144 = 1024 MiB.
            megAvailable = (long) statFs.getBlockSize()
                    * statFs.getAvailableBlocks() / 1048576L;
            // This runs before isMemoryAvailable is set below. On the first init this message
            // therefore skips the file and reaches logcat only.
            info("Megs :" + megAvailable);
            // Integer division rounds down, so under 1 MiB free counts as zero: 512 KiB free
            // leaves writing disabled.
            if (megAvailable > 0) {
                isMemoryAvailable = true;
            }

        } else {
            Log.i(TAG, "SD card not available");
        }
    }

    /**
     * Not gated by isDebugable. Builds the exception text plus one "Quill Exception at" line per
     * stack frame. Sends the result to logcat and, through writeLog, to the file at FATAL.
     */
    public static void logStackTrace(final Exception e) {
        String trace = "";
        trace += e.toString() + "\n";
        final StackTraceElement[] elements = e.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            trace += "Quill Exception at " + elements[i].toString() + "\n";
        }
        Log.w(TAG, trace);
        writeLog(Severity.FATAL, trace);
    }

    /**
     * Same steps for OutOfMemoryError, which is an Error and so cannot be passed to the Exception
     * form.
     */
    public static void logStackTrace(final OutOfMemoryError e) {
        String trace = "";
        trace += e.toString() + "\n";
        final StackTraceElement[] elements = e.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            trace += "Quill Exception at " + elements[i].toString() + "\n";
        }
        Log.w(TAG, trace);
        writeLog(Severity.FATAL, trace);
    }
}
