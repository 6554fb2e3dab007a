/*
 * Small lookups for the plugin code: URL-encoding a value, the device model and Android release,
 * and the channel id from manifest meta-data.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GameUtils {

    public static String stringToEncode(String str) {
        try {
            // Form encoding in UTF-8: a space becomes + and 中 becomes %E4%B8%AD.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 渠道号：AndroidManifest中application的meta-data "qd_source"
     */
    public static String getSourceId(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString("qd_source");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
