/*
 * Thin static front over android.util.Log that writes every message under one tag, so all of the
 * app's output can be filtered together; the many overloads reduce to a few calls.
 */
package de.teldatix.android.eyeguidecf;

import android.util.Log;

import java.util.logging.Logger;

public class AppLog {

    private static final String TAG = "EyeGuideCF";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(Throwable e) {
        // getMessage may be null; String.valueOf turns that into the text "null", so the line
        // still has a message.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logErrorFor(Class<?> source, Throwable e) {
        Log.e(TAG, source.getSimpleName(), e);
    }

    public static void logException(Throwable e) {
        logError(e);
    }

    public static void error(Object source, Throwable e) {
        // A Class source is logged by its simple name, any other object by its toString, and a
        // null source as "null".
        Log.e(TAG, source instanceof Class ? ((Class<?>) source).getSimpleName() : String.valueOf(source), e);
    }

    public static void error(Throwable e) {
        logError(e);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void d(String message) {
        debug(message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /** The log for libraries that write to java.util.logging. */
    public static Logger getLogger() {
        return Logger.getLogger(TAG);
    }

    public static void error(Class<?> source, Exception e) {
        logErrorFor(source, e);
    }

    public static void error(Exception e) {
        logError(e);
    }

    public static void error(String message, Exception e) {
        Log.e(TAG, message, e);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
