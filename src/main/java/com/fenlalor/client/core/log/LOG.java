/*
 * Static wrappers over android.util.Log. They drop every call when LOG is false, and most also
 * skip null messages. The Object overloads tag by the caller's simple class name, or "null", and
 * delegate to the String-tag versions.
 */
package com.fenlalor.client.core.log;

import android.util.Log;

public class LOG {

    /**
     * Public and mutable, and read on every call.
     */
    public static boolean LOG = true;

    public static void i(Object o, String message) {
        if (!LOG) return;
        if (message == null) return;
        i(o != null ? o.getClass().getSimpleName() : "null", message);
    }

    public static void d(Object o, String message) {
        if (!LOG) return;
        if (message == null) return;
        d(o != null ? o.getClass().getSimpleName() : "null", message);
    }

    public static void e(Object o, String message) {
        if (!LOG) return;
        if (message == null) return;
        e(o != null ? o.getClass().getSimpleName() : "null", message);
    }

    public static void i(String tag, String message) {
        if (!LOG) return;
        if (message == null) return;
        Log.i(tag, message);
    }

    /**
     * For a 600-character message the recursion makes three Log.d calls with 255, 255 and 90
     * characters.
     */
    public static void d(String tag, String message) {
        if (!LOG) return;
        if (message == null) return;
        // Long messages are logged in chunks of 255 characters
        if (message.length() > 255) {
            Log.d(tag, message.substring(0, 255));
            d(tag, message.substring(255, message.length()));
            return;
        }
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        if (!LOG) return;
        if (message == null) return;
        Log.e(tag, message);
    }

    public static void e(String tag, Throwable error) {
        if (!LOG) return;

        // Logs only the localized message. A null message prints as "null" through String.valueOf.
        Log.e(tag, error != null ? String.valueOf(error.getLocalizedMessage()): "error is null");
    }

    /**
     * Unlike the other overloads, this one does not filter a null message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        if (!LOG) return;

        Log.e(tag, message, throwable);
    }
}
