/*
 * Static game settings shared by the plugin code, plus the device id, query-string building and
 * fixed UI texts.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.Map;

public class GameConfigs {

    public static String GAMEID;
    public static String PLUGIN_FILE_NAME;
    public static boolean SINGLE;
    public static int SINGLE_TYPE;

    //从game.info取得的游戏信息
    public static String GAME_NAME;
    public static String QIPU_ID;
    public static String GAME_TYPE;
    public static String OP_MODEL;

    public static String getQiYiID(Context context) {
        // The ANDROID_ID from secure settings, used as the device id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 参数不做编码，需要编码的值由调用方先编码
     */
    public static String getUrlWithParams(String url, Map<String, String> params) {
        // Keys follow the map's iteration order, which a HashMap leaves unspecified; {game_id=7}
        // on a base url gives url?game_id=7, and an empty map returns url unchanged.
        StringBuilder sb = new StringBuilder(url);
        String separator = "?";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(separator).append(entry.getKey()).append("=").append(entry.getValue());
            separator = "&";
        }
        return sb.toString();
    }

    public static String getLoadingString() {
        return "加载中...";
    }

    public static String getInitErrorString() {
        return "初始化失败";
    }

    public static String getSpaceErrorString() {
        return "存储空间不足";
    }
}
