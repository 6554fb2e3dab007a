package com.iqiyi.sdk.platform;

/**
 * Stand-in for the channel SDK's constants: the loaded ad plugin's version and the debug switch.
 */
public class GamePlatformConstans {
    public static String SDKVERSION = "";
    public static boolean DEBUG = false;
}
