/*
 * Writes to the Android log under a tag made of the caller's simple class name and method, e.g.
 * "LoginActivity.onCreate".
 */
package com.dalteto.xccs.platform.live.utils;

import android.util.Log;

/**
 * Log lines tagged with the calling class and method.
 */
public class Logger {

    private static String tag() {
        // Index 2 skips tag() and the Logger method, so each public method must call tag()
        // directly for the tag to name the caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }

    public static void d() {
        Log.d(tag(), "");
    }

    public static void d(String msg) {
        Log.d(tag(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(tag(), String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(tag(), String.valueOf(msg), tr);
    }
}
