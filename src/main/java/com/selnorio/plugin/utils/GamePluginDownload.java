/*
 * Talks to the plugin server in two steps. checkPluginVersion sends game_id and version, stores
 * the answer's md5 and sdk_version in the game_plugin preferences, and passes url, version and
 * force_update on. downloadPlugin then writes the apk under the external gameplugin directory and
 * reports pingbacks. Both do their network work in an AsyncTask and call the listener from
 * onPostExecute on the main thread. getPluginMd5 and getPluginSdkVersion read back what the last
 * successful check stored.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class GamePluginDownload {

    private static final String CHECK_URL = "http://gameapi.game.iqiyi.com/production/plugin.check";
    private static final String PREFS_NAME = "game_plugin";
    private static final String KEY_MD5 = "plugin_md5";
    private static final String KEY_SDK_VERSION = "plugin_sdk_version";
    /**
     * 10 MB, that is 10485760 bytes; isAvaiableSpace needs strictly more than this.
     */
    private static final long MIN_SPACE = 10 * 1024 * 1024;

    /**
     * Gets exactly one call per check on the main thread: onUpdate when the server answers ret
     * "200", otherwise onFail.
     */
    public interface PPSPluginUpdateListener {
        void onUpdate(String url, String version, String force_update);

        void onFail();
    }

    /**
     * onSuccess gets the written apk file; onFail covers a non-200 status or an IOException.
     */
    public interface PPSPluginDownloadListener {
        void onSuccess(File file);

        void onFail();
    }

    public static String getPluginPath() {
        // A fixed path under external storage, so reading or writing it needs the card mounted.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/gameplugin";
    }

    /**
     * getUsableSpace counts the bytes this app may use; an unmounted card returns false before any
     * size is read.
     */
    public static boolean isAvaiableSpace() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().getUsableSpace() > MIN_SPACE;
    }

    /**
     * 向插件服务器查询插件，记下其md5和sdk版本，在主线程回调
     */
    public static void checkPluginVersion(final Context context, String gameId, int version, final PPSPluginUpdateListener listener) {
        // Values go into the query unencoded, as getUrlWithParams requires, for example
        // game_id=7&version=3.
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", gameId);
        params.put("version", String.valueOf(version));
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... urlStr) {
                try {
                    HttpURLConnection conn = openConnection(urlStr[0]);
                    // Any status other than 200, and any IOException, yields null, which
                    // onPostExecute turns into onFail.
                    if (conn.getResponseCode() == 200) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        copy(conn.getInputStream(), baos);
                        // The whole body is read into memory and decoded as UTF-8.
                        return baos.toString("UTF-8");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any other ret, a missing key, or a body that is not JSON ends in onFail.
                        if ("200".equals(jsonObject.getString("ret"))) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // md5 and sdk_version are saved before the listener runs, even when
                            // the offered version is not newer, so they follow the latest check
                            // rather than the installed plugin.
                            getPrefs(context).edit()
                                    .putString(KEY_MD5, data.getString("md5"))
                                    .putString(KEY_SDK_VERSION, data.getString("sdk_version"))
                                    .apply();
                            // A missing url, version or force_update throws only after the
                            // preferences are written, and the listener then gets onFail.
                            listener.onUpdate(data.getString("url"), data.getString("version"), data.getString("force_update"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onFail();
            }
        }.execute(GameConfigs.getUrlWithParams(CHECK_URL, params));
    }

    /**
     * 下载插件到 getPluginPath()/name.apk，在主线程回调，并发送更新的pingback
     */
    public static void downloadPlugin(final Context context, String name, String url, String version, final String force_update, final PPSPluginDownloadListener listener) {
        // The update pingback is requested on the calling thread before the download starts.
        PingBackController.getInstance().updatePB(context, force_update);
        // A name of "plugin" gives getPluginPath()/plugin.apk; FileOutputStream overwrites any
        // file already there.
        final File file = new File(getPluginPath() + "/" + name + ".apk");
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... urlStr) {
                try {
                    HttpURLConnection conn = openConnection(urlStr[0]);
                    if (conn.getResponseCode() != 200) {
                        // A non-200 status and an IOException report different fail types to
                        // updateFailedPB.
                        return PingBackController.PB_FAIL_TYPE_UPDATE_NON_NETWORK;
                    }
                    OutputStream os = new FileOutputStream(file);
                    copy(conn.getInputStream(), os);
                    os.close();
                    // null is the success signal that onPostExecute checks.
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return PingBackController.PB_FAIL_TYPE_NETWORK;
                }
            }

            @Override
            protected void onPostExecute(String fail_type) {
                // On success the pingback goes first and the listener second, both on the main
                // thread.
                if (fail_type == null) {
                    PingBackController.getInstance().updateSuccessPB(context, force_update);
                    listener.onSuccess(file);
                } else {
                    PingBackController.getInstance().updateFailedPB(context, force_update, fail_type);
                    listener.onFail();
                }
            }
        }.execute(url);
    }

    /**
     * Returns "" until a check has succeeded.
     */
    public static String getPluginMd5(Context context) {
        return getPrefs(context).getString(KEY_MD5, "");
    }

    public static String getPluginSdkVersion(Context context) {
        return getPrefs(context).getString(KEY_SDK_VERSION, "");
    }

    public static String getFileMD5(File file) {
        try {
            // Streams the file through MD5 in 8 KB blocks, so a large file never has to fit in
            // memory.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            is.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff maps each byte to 0–255 before formatting, so -1 gives "ff"; 16 bytes
                // make 32 hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the file cannot be read or MD5 is unavailable.
        return "";
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 10 s per read; a stalled server ends in an IOException, which
        // callers treat as failure.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        // Closes only the input stream; the caller owns the output stream.
        is.close();
    }
}
