/*
 * Keeps one ProxyBase and a cache of plugins keyed by class name, all in static state. The
 * activity and saved state from the latest onCreate are remembered, so a plugin made later by
 * getPlugin still gets onCreate with them. onActivityResult and onDestroy go to the proxy first,
 * then to each plugin in creation order.
 */
package com.ixtetra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixtetra.adapter.ProxyBase;
import com.ixtetra.platform.PlatformProxy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one proxy and the plugins, each made once by class name and handed the activity's lifecycle.
 */
public class SDKFactory {
    private static ProxyBase proxy;
    /**
     * LinkedHashMap keeps creation order, and that is the order in which plugins get lifecycle
     * calls.
     */
    private static final Map<String, SDKBase> plugins = new LinkedHashMap<String, SDKBase>();
    private static Activity activity;
    private static Bundle savedInstanceState;

    public static ProxyBase getProxy() {
        if (proxy == null) {
            // Made lazily here; the proxy gets onCreate only through SDKFactory.onCreate.
            proxy = new PlatformProxy();
        }
        return proxy;
    }

    public static SDKBase getPlugin(String className) {
        SDKBase plugin = plugins.get(className);
        if (plugin == null) {
            try {
                // The class needs a public no-argument constructor. Any failure to load, construct
                // or cast is logged and returns null without caching, so the next call tries
                // again.
                plugin = (SDKBase) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.e("zwwxsdk", "no plugin " + className, e);
                return null;
            }
            plugins.put(className, plugin);
            // Before SDKFactory.onCreate has run, activity and savedInstanceState are still null,
            // and the plugin receives those nulls.
            plugin.onCreate(activity, savedInstanceState);
        }
        return plugin;
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        SDKFactory.activity = activity;
        SDKFactory.savedInstanceState = savedInstanceState;
        // A new activity: the plugins made for an earlier one follow it.
        for (SDKBase plugin : plugins.values()) {
            plugin.onCreate(activity, savedInstanceState);
        }
        // The proxy gets onCreate after every cached plugin has.
        getProxy().onCreate(activity, savedInstanceState);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        getProxy().onActivityResult(requestCode, resultCode, data);
        for (SDKBase plugin : plugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
        getProxy().onDestroy();
        for (SDKBase plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
