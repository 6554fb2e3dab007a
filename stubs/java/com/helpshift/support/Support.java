package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Helpshift support service's screens: the FAQ request is logged, not shown.
 */
public class Support {
    public static void showFAQs(Activity activity, ApiConfig config) {
        Log.i("Helpshift", "showFAQs metadata=" + config.customMetadata);
    }
}
