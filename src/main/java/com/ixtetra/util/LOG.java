/*
 * Sends log lines under one fixed tag behind a static on/off switch, and shows a blocking dialog
 * that ends the current activity from any thread.
 */
package com.ixtetra.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class LOG {
    public static final String logTag = "zwwx";
    /**
     * Static and shared by all callers: setOpen, though an instance method, changes it for
     * everyone, and while it is false d, e and i drop their messages.
     */
    public static boolean open = true;
    public final void setOpen(boolean isOpen) {
        open = isOpen;
    }
    public static void d(String content) {
        if (!open)
            return;
        Log.d(logTag, content);
    }
    public static void e(String content) {
        if (!open)
            return;
        Log.e(logTag, content);
    }
    public static void i(String content) {
        if (!open)
            return;
        Log.i(logTag, content);
    }

    public static void ShowAlertDialog(final String title, final String content) {
        // The dialog is built on the UI thread because callers such as the extraction thread run
        // off it.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(title).setMessage(content)
                        .setPositiveButton("???", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UnityPlayer.currentActivity.finish();
                            }
                        });
                // With cancelling disabled, back and outside taps can't dismiss the dialog, so the
                // only way out is its button, which finishes the activity.
                builder.setCancelable(false);
                builder.show();
            }
        });
    }
}
