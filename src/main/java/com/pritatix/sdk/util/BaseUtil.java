/*
 * Thin wrappers over android.util.Log that write error and debug entries under a tag the caller
 * gives, with an optional throwable whose stack trace goes into the log.
 */
package com.pritatix.sdk.util;

import android.util.Log;

public class BaseUtil {

    public static void logErrorMsg(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logErrorMsg(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void logDebugMsg(String tag, String msg) {
        Log.d(tag, msg);
    }
}
