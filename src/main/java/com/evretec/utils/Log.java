/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.evretec.utils;

public final class Log {

    private static final String TAG = "evretec";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
