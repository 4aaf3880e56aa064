/*
 * Writes debug log lines under the given tag.
 */
package com.altavel.adsdk.utils;

import android.util.Log;

public final class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
