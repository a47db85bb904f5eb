/*
 * Static wrappers over android.util.Log that write either under a caller-given tag or under the
 * shared TAG, and that flatten stack traces into one warning entry.
 */
package in.nortavan.registrations.logger;

import android.util.Log;

public class Logger {
    private static String TAG ="FABULA_LOGGER";
    public static final boolean DEBUG = true;
    public static final int BYTES_AVAILABLE = 1024 * 1024;

    enum Severity
    {
        INFO , WARNING , FATAL ;
    }

    public static void warn( String tag , String msg)
    {
        Log.w(tag,msg);
    }

    /**
     * Writes the same message three times: at error level under the shared TAG, then at info and
     * verbose levels under the given tag.
     */
    public static void info( String tag , String msg)
    {
        Log.e(TAG,msg);
        Log.i(tag,msg);
        Log.v(tag,msg);
    }

    public static void info( String msg)
    {
        Log.i(TAG,msg);  // INFO
    }


    public static void fatal(String msg)
    {
        Log.e(TAG,msg);  // FATAL
    }

    public static void fatal( String tag , String msg)
    {
        Log.e(tag,msg);  // FATAL
    }

    /**
     * Joins the exception's toString and each stack frame, one per line, so the whole trace lands
     * in a single warning entry under TAG.
     */
    public static void logStackTrace(Exception e)
    {
        String stackTrace = e.toString() + "\n";
        StackTraceElement[] elements = e.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            stackTrace += "Fabula Exception at " + elements[i].toString()
                    + "\n";
        }
        Log.w(TAG, stackTrace.toString());
    }

    /**
     * Same formatting as the Exception overload, for Error instances.
     */
    public static void logStackTrace(Error e)
    {
        String stackTrace = e.toString() + "\n";
        StackTraceElement[] elements = e.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            stackTrace += "Fabula Exception at " + elements[i].toString()
                    + "\n";
        }
        Log.w(TAG, stackTrace.toString());
    }
}
