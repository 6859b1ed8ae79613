/*
 * Minimal log4j-style logger with only an error level. Each getLogger call builds a new instance
 * that holds its tag.
 */
package com.evretec.utils.log4j;

import android.util.Log;

/**
 * Logs to android.util.Log under the class's simple name.
 */
public final class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public void error(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
