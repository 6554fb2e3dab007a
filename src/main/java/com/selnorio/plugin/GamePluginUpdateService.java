/*
 * A started service that compares the loaded plugin package's versionCode with the latest one on
 * the plugin server and downloads a newer apk. Both the check and the download are AsyncTasks
 * whose listeners run later on the main thread, so onStartCommand returns at once. Every outcome
 * ends in stopSelf. START_NOT_STICKY means a service killed midway is not restarted, and the check
 * runs again only on the next start.
 */
package com.selnorio.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnorio.plugin.internal.GamePluginManager;
import com.selnorio.plugin.internal.GamePluginPackage;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginDownload;

import java.io.File;

/**
 * 检查是否有比已加载的更新的插件，有则下载，下次启动时加载
 */
public class GamePluginUpdateService extends Service {

    private static final String PLUGIN_PAKAGE_NAME = "com.pps.gamead";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GamePluginPackage gamePluginPackage = GamePluginManager.getInstance(this).getPackage(PLUGIN_PAKAGE_NAME);
        // 0 when this process's GamePluginManager has not loaded the plugin, so any offered
        // version above 0 is downloaded.
        final int current = gamePluginPackage == null ? 0 : gamePluginPackage.packageInfo.versionCode;
        GamePluginDownload.checkPluginVersion(this, GameConfigs.GAMEID, current, new GamePluginDownload.PPSPluginUpdateListener() {
            @Override
            public void onUpdate(String url, String version, String force_update) {
                // The version arrives as text: with 12 loaded, "12" stops here and "13" downloads.
                if (Integer.parseInt(version) <= current) {
                    stopSelf();
                    return;
                }
                GamePluginDownload.downloadPlugin(GamePluginUpdateService.this, GameConfigs.PLUGIN_FILE_NAME, url, version, force_update, new GamePluginDownload.PPSPluginDownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        GameLog.log_i("plugin updated to " + file);
                        stopSelf();
                    }

                    @Override
                    public void onFail() {
                        stopSelf();
                    }
                });
            }

            @Override
            public void onFail() {
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }
}
