package com.kiyu.sdk.platform;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyi.sdk.platform.GameUser;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for the channel's sign-in and billing SDK. Init needs a game id; login signs in a local
 * guest for this device; payments answer unpaid (1) unless a test called setNextPaymentPaid, and
 * the server id of each call is kept in serverId.
 */
public class KIYUGamePlatform {
    private static final String TAG = "KIYUGamePlatform";
    private static KIYUGamePlatform instance;
    private String gameId;
    private int nextPaymentResult = 1;
    public String serverId;

    public static KIYUGamePlatform getInstance() {
        if (instance == null) {
            instance = new KIYUGamePlatform();
        }
        return instance;
    }

    public void initPlatform(Activity activity, String gameId, boolean isGooglePay, GamePlatformInitListener listener) {
        if (gameId == null || gameId.isEmpty()) {
            listener.onFail("game id is empty");
            return;
        }
        this.gameId = gameId;
        listener.onSuccess();
    }

    public void kiyuUserLogin(Activity activity, GamePlatformListener listener) {
        GameUser user = new GameUser();
        user.uid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        user.timestamp = System.currentTimeMillis() / 1000;
        user.name = "guest";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((user.uid + user.timestamp + gameId).getBytes("UTF-8"));
            user.sign = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            listener.loginResult(1, null);
            return;
        }
        Log.i(TAG, "guest login uid=" + user.uid);
        listener.loginResult(0, user);
    }

    public void kiyuUserAccountCenter(Activity activity, GamePlatformListener listener) {
        kiyuUserLogout(activity, listener);
    }

    public void kiyuUserLogout(Activity activity, GamePlatformListener listener) {
        Log.i(TAG, "logout");
        listener.logout();
        listener.leavePlatform();
    }

    public void payment(Activity activity, String serverId, String roleId, int amount, String callbackInfo, GamePlatformListener listener) {
        pay(serverId, roleId + " pays " + amount + " for " + callbackInfo, listener);
    }

    public void googlePlay(Activity activity, String productId, int amount, String serverId, String roleId, String callbackInfo, GamePlatformListener listener) {
        pay(serverId, roleId + " buys " + productId + " at " + amount + " for " + callbackInfo, listener);
    }

    /** Only a test's own call makes the next payment answer paid (2). */
    public void setNextPaymentPaid() {
        nextPaymentResult = 2;
    }

    private void pay(String serverId, String order, GamePlatformListener listener) {
        this.serverId = serverId;
        int result = nextPaymentResult;
        nextPaymentResult = 1;
        Log.i(TAG, "payment on " + serverId + ": " + order + " -> " + result);
        listener.paymentResult(result);
    }

    public void createRole(Activity activity, String serverId) {
        this.serverId = serverId;
    }

    public void enterGame(Activity activity, String serverId) {
        this.serverId = serverId;
    }
}
