/*
 * Thin wrapper over android.util.Log that writes everything under one tag. Error logs are written
 * unconditionally, while debug, info, verbose and warn go through the allowLog switch. Debug and
 * info prefix the message with the caller's method, file and line.
 */
package com.dd.catablackcar.helpers;

import android.util.Log;

public class LogHelper {
    public static final String LOG_TAG = "Cata_black";
    private final static boolean allowLog = true;

    public static void errorLog(String msg) {
        Log.e(LogHelper.LOG_TAG, msg);
    }

    public static void errorLogWithException(String msg, Exception e) {
        Log.e(LOG_TAG, msg + " " + e);
    }

    public static void debugLog(String msg) {
        if (allowLog) {
            StackTraceElement l = new Exception().getStackTrace()[1];
            String fileName = l.getFileName();
            if (fileName == null) fileName = "";
            String formattedMsg = l.getMethodName() + " (" + fileName + ":" + l.getLineNumber() + ")";
            Log.d(LOG_TAG, formattedMsg + ": " + msg);
        }
    }

    public static void informationLog(String msg) {
        if (allowLog) {
            StackTraceElement l = new Exception().getStackTrace()[1];
            String fileName = l.getFileName();
            if (fileName == null) fileName = "";
            String formattedMsg = l.getMethodName() + " (" + fileName + ":" + l.getLineNumber() + ")";
            Log.i(LOG_TAG, formattedMsg + ":" + msg);
        }
    }

    public static void verboseLog(String msg) {
        if (allowLog) {
            Log.v(LOG_TAG, msg);
        }
    }

    public static void warnLog(String msg) {
        if (allowLog) {
            Log.w(LOG_TAG, msg);
        }
    }
}
