/*
 * Game-facing ad SDK facade. initGameAdSDK first makes sure a verified plugin APK is on disk,
 * downloading it when needed. It then loads the APK through GamePluginManager, creates the
 * plugin's GameAdApi implementation and keeps it in the static api field. Every other ad method
 * forwards to api, or shows a toast while api is null. The result of initialisation reaches the
 * caller only through the SDKInitListener kept in the static listener field. initGameAdSDK also
 * sets global GameConfigs values that the download and pingback code read, so it must run before
 * anything else.
 */
package com.selnorio.single.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.selnorio.plugin.GamePluginUpdateService;
import com.selnorio.plugin.internal.GamePluginManager;
import com.selnorio.plugin.internal.GamePluginPackage;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginDownload;

import java.io.File;
import java.util.Locale;

public class GameAdPlatform implements GameAdApi {

    private static GameAdPlatform instance;

    /**
     * These must match the class and package the plugin APK ships, or loading and version lookup
     * fail.
     */
    private static final String PLUGIN_CLASS_NAME = "com.pps.gamead.activity.GameAdApiImpl";
    private static final String PLUGIN_PACKAGE_NAME = "com.pps.gamead";

    /**
     * Set only inside loadPlugin; while it is null the forwarding methods treat the SDK as not
     * initialised.
     */
    private static GameAdApi api;
    /**
     * Callback from the latest initGameAdSDK call; it may be null, so every notification is
     * guarded.
     */
    private static SDKInitListener listener;

    private GameAdPlatform() {

    }

    /**
     * Handles the delayed message that initGameAdSDK posts when a usable plugin file already
     * exists; msg.obj carries the Activity. The plugin path is rebuilt the same way initGameAdSDK
     * builds it. On success this path also starts GamePluginUpdateService, which the download path
     * does not. The no-argument Handler binds to the Looper of the thread that creates the
     * singleton.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Activity context = (Activity) msg.obj;
            File pluginFile = new File(GamePluginDownload.getPluginPath() + "/" + GameConfigs.PLUGIN_FILE_NAME + ".apk");
            if (loadPlugin(context, GameConfigs.GAMEID, pluginFile)) {
                Intent intent = new Intent(context, GamePluginUpdateService.class);
                context.startService(intent);
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                Toast.makeText(context, GameConfigs.getInitErrorString(), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onFail("plugin load  error");
                }
            }
        }
    };


    /**
     * Loads the APK and stores its versionName in GamePlatformConstans.SDKVERSION, which the
     * pingback code reads later. It then creates PLUGIN_CLASS_NAME by reflection and calls its
     * initGameAdSDK with a null listener, so plugin-side init results are not passed back. It
     * returns false if the package can't be loaded or the class can't be found or created; other
     * runtime exceptions propagate.
     */
    @TargetApi(14)
    private boolean loadPlugin(Activity context, String gameId, File pluginFile) {
        try {
            GamePluginPackage gamePluginPackage = GamePluginManager.getInstance(context).loadApk(pluginFile.getAbsolutePath());
            if (gamePluginPackage == null) {
                return false;
            }
            GamePlatformConstans.SDKVERSION = gamePluginPackage.packageInfo.versionName;
            Class<?> clazz = gamePluginPackage.classLoader.loadClass(PLUGIN_CLASS_NAME);
            api = (GameAdApi) clazz.newInstance();
            api.initGameAdSDK(context, gameId, null);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the plugin directory, shows a spinner that can't be cancelled, then asks
     * GamePluginDownload for the current plugin and downloads it in onUpdate. Every callback path
     * dismisses the dialog. The downloaded file is loaded only if its MD5 matches getPluginMd5
     * (compared after lowercasing both) and the recorded plugin SDK version equals the hard-coded
     * version string; otherwise the listener gets "plugin file error".
     */
    private void downloadPlugin(final Activity context, final String gameId, final File pluginFile) {
        if (!pluginFile.getParentFile().exists()) {
            pluginFile.getParentFile().mkdirs();
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(GameConfigs.getLoadingString());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        GamePluginDownload.checkPluginVersion(context, gameId, 0, new GamePluginDownload.PPSPluginUpdateListener() {
            @Override
            public void onUpdate(String url, String version, String force_update) {
                GamePluginDownload.downloadPlugin(context, GameConfigs.PLUGIN_FILE_NAME, url, version, force_update, new GamePluginDownload.PPSPluginDownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        GameLog.log_i("downloadPlugin success");
                        dialog.dismiss();
                        String plugin_md5 = GamePluginDownload.getPluginMd5(context);
                        plugin_md5 = plugin_md5.toLowerCase(Locale.getDefault());
                        String file_md5 = GamePluginDownload.getFileMD5(file);
                        file_md5 = file_md5.toLowerCase(Locale.getDefault());
                        String plugin_sdk_version = GamePluginDownload.getPluginSdkVersion(context);
                        if (TextUtils.equals(plugin_md5, file_md5) && TextUtils.equals("5.7.0", plugin_sdk_version)) {
                            if (loadPlugin(context, gameId, file)) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else {
                                Toast.makeText(context, GameConfigs.getInitErrorString(), Toast.LENGTH_SHORT).show();
                                if (listener != null) {
                                    listener.onFail("plugin load  error");
                                }
                            }
                        } else {
                            Toast.makeText(context, GameConfigs.getInitErrorString(), Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onFail("plugin file error");
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        GameLog.log_i("downloadPlugin fail");
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onFail("download plugin fail");
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                GameLog.log_i("checkPluginVersion fail");
                dialog.dismiss();
                if (listener != null) {
                    listener.onFail("checkPluginVersion fail");
                }
            }
        });
    }

    /**
     * Constructing the singleton also creates handler, so the first call must come from a thread
     * that has a Looper, normally the main thread.
     */
    public static GameAdPlatform getInstance() {
        if (instance == null) {
            instance = new GameAdPlatform();
        }
        return instance;
    }


    /**
     * Sets the global GameConfigs values first, because the file path, download and pingback code
     * read them. An existing file that passes the MD5 and version check, or any existing file in
     * DEBUG mode, is loaded 3000 ms later through handler. A missing or mismatched file is
     * downloaded if isAvaiableSpace allows. Otherwise the caller gets a toast and onFail with the
     * space error text.
     */
    @Override
    public void initGameAdSDK(Activity context, String gameId, SDKInitListener mCallback) {
        GameLog.log_i("SDK VERSION : 5.7.0");
        GameConfigs.GAMEID = gameId;
        GameConfigs.PLUGIN_FILE_NAME = "PPSGameSingleAdSDK";
        GameConfigs.SINGLE = true;
        GameConfigs.SINGLE_TYPE = 12;
        listener = mCallback;
        File pluginFile = new File(GamePluginDownload.getPluginPath() + "/" + GameConfigs.PLUGIN_FILE_NAME + ".apk");
        if (pluginFile.exists()) {
            // In DEBUG mode an existing file is loaded without any MD5 or version check.
            if (!GamePlatformConstans.DEBUG) {
                String plugin_md5 = GamePluginDownload.getPluginMd5(context);
                plugin_md5 = plugin_md5.toLowerCase(Locale.getDefault());
                String file_md5 = GamePluginDownload.getFileMD5(pluginFile);
                file_md5 = file_md5.toLowerCase(Locale.getDefault());
                String plugin_sdk_version = GamePluginDownload.getPluginSdkVersion(context);
                if (TextUtils.equals(plugin_md5, file_md5) && TextUtils.equals("5.7.0", plugin_sdk_version)) {
                    //说明已经是最新的文件了
                    Message msg = new Message();
                    msg.obj = context;
                    // The message holds a reference to the Activity until the 3000 ms delay ends
                    // and handler loads the plugin.
                    handler.sendMessageDelayed(msg, 3000);
                } else {
                    if (GamePluginDownload.isAvaiableSpace()) {
                        downloadPlugin(context, GameConfigs.GAMEID, pluginFile);
                    } else {
                        Toast.makeText(context, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onFail(GameConfigs.getSpaceErrorString());
                        }
                    }
                }
            } else {
                Message msg = new Message();
                msg.obj = context;
                handler.sendMessageDelayed(msg, 3000);
            }
        } else {
            if (GamePluginDownload.isAvaiableSpace()) {
                downloadPlugin(context, GameConfigs.GAMEID, pluginFile);
            } else {
                Toast.makeText(context, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onFail(GameConfigs.getSpaceErrorString());
                }
            }
        }
    }


    /**
     * While api is null only a toast is shown, and mCallback is never invoked.
     */
    @Override
    public void getVideoAdList(Activity context, VideoAdCallback mCallback) {
        if (api != null) {
            api.getVideoAdList(context, mCallback);
        } else {
            Toast.makeText(context, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same guard as getVideoAdList: the call is forwarded only after a successful plugin load.
     */
    @Override
    public void showVideoAdView(Activity context, String url) {
        if (api != null) {
            api.showVideoAdView(context, url);
        } else {
            Toast.makeText(context, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showPopUpAdView(Activity context) {
        if (api != null) {
            api.showPopUpAdView(context);
        } else {
            Toast.makeText(context, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showBannerAdView(Activity context) {
        if (api != null) {
            api.showBannerAdView(context);
        } else {
            Toast.makeText(context, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showRecommondAdView(Activity context) {
        if (api != null) {
            api.showRecommondAdView(context);
        } else {
            Toast.makeText(context, "未初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Not part of GameAdApi, so callers need a GameAdPlatform reference. It looks up the loaded
	 * package by PLUGIN_PACKAGE_NAME and returns its versionName. It returns an empty string when
	 * not initialised (with a toast) or when GamePluginManager has no such package.
	 */
	public String getSDKVersion(Activity context) {
		if (api != null) {
			GamePluginPackage gamePluginPackage = GamePluginManager.getInstance(context).getPackage(PLUGIN_PACKAGE_NAME);
			if (gamePluginPackage != null) {
				return gamePluginPackage.packageInfo.versionName;
			}
		}else{
			Toast.makeText(context, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
		return "";
	}
}
