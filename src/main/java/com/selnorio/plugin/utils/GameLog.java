/*
 * Sends info lines to logcat under one fixed tag, GameAdSDK.
 */
package com.selnorio.plugin.utils;

import android.util.Log;

public class GameLog {

    private static final String TAG = "GameAdSDK";

    public static void log_i(String msg) {
        Log.i(TAG, msg);
    }
}
