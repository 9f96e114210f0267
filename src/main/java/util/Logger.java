/*
 * Writes error messages to the Android log under one fixed tag.
 */
package util;

import android.util.Log;

public class Logger {
    private static final String TAG = "moudle_plugin";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
