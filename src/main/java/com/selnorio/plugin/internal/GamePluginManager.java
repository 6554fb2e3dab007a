/*
 * A process-wide registry of plugin apks keyed by package name. loadApk reads an archive's
 * PackageInfo, builds a DexClassLoader for it with the app's class loader as parent, and stores
 * both. getPackage returns only what an earlier loadApk stored, so it gives null before that.
 */
package com.selnorio.plugin.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

public class GamePluginManager {

    private static GamePluginManager instance;

    private Context context;
    private final Map<String, GamePluginPackage> packages = new HashMap<String, GamePluginPackage>();

    private GamePluginManager() {

    }

    public static GamePluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new GamePluginManager();
        }
        // Replaced on every call with the application context, which outlives any activity passed
        // in.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * 读取apk的PackageInfo并为其建DexClassLoader，不是apk时返回null
     */
    public GamePluginPackage loadApk(String path) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (packageInfo == null) {
            return null;
        }
        // Optimized dex output for every loaded apk goes to the app-private plugin_dex directory.
        String dexPath = context.getDir("plugin_dex", Context.MODE_PRIVATE).getAbsolutePath();
        GamePluginPackage gamePluginPackage = new GamePluginPackage();
        gamePluginPackage.packageInfo = packageInfo;
        // A null library path means no native library directory is searched; as a parent-first
        // loader, a class the app already has resolves to the app's copy.
        gamePluginPackage.classLoader = new DexClassLoader(path, dexPath, null, context.getClassLoader());
        // A second apk with the same package name replaces the earlier entry.
        packages.put(packageInfo.packageName, gamePluginPackage);
        return gamePluginPackage;
    }

    public GamePluginPackage getPackage(String packageName) {
        return packages.get(packageName);
    }
}
