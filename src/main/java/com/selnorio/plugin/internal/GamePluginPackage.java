/*
 * Pairs a loaded plugin apk's PackageInfo with the class loader GamePluginManager.loadApk built
 * for it.
 */
package com.selnorio.plugin.internal;

import android.content.pm.PackageInfo;

public class GamePluginPackage {

    public PackageInfo packageInfo;
    public ClassLoader classLoader;
}
