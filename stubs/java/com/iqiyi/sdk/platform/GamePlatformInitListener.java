package com.iqiyi.sdk.platform;

/**
 * Stand-in for the channel SDK's init listener.
 */
public interface GamePlatformInitListener {
    void onSuccess();

    void onFail(String error);
}
