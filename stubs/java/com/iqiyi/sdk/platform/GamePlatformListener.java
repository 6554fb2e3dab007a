package com.iqiyi.sdk.platform;

/**
 * Stand-in for the channel SDK's result listener: every answer is empty until overridden.
 */
public class GamePlatformListener {
    public void leavePlatform() {
    }

    public void loginResult(int iRet, GameUser user) {
    }

    public void logout() {
    }

    public void paymentResult(int iRet) {
    }
}
