/*
 * Extends SDKBase. On creation it loads a resource file, then answers config lookups such as AppID
 * or ChannelId by key. Most account, payment, mission and analytics entry points are empty here,
 * so they do nothing unless a subclass overrides them. The working parts are the store-review
 * launcher, which opens the app's market page with a web fallback, and the token list, which
 * callers read by count and index. Callback routing is handed to a PlatformCallbackWrapper built
 * in the constructor.
 */
package com.ixtetra.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.ixtetra.sdk.SDKBase;

import java.util.ArrayList;
import java.util.List;

public class ProxyBase extends SDKBase {

    /**
     * Created in the constructor, so setSdkCallBackReceiver can forward to it from the first call.
     */
    public PlatformCallbackWrapper platformCallBackWrapper = null;
    /**
     * Read through getTokenCount and getTokenByIndex; nothing in this class adds to it, and
     * getToken does not consult it.
     */
    public List<String> mTokens = new ArrayList<String>();

    public ProxyBase() {
        platformCallBackWrapper = new PlatformCallbackWrapper();
    }

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
        // Super runs first so SDKBase's own setup comes before loading the resource file and the
        // debug log.
        super.onCreate(context, savedInstanceState);
        this.initResource("zwwxconfig.xml");
        debug("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown; the method is empty here, so only an override frees
        // anything.
        this.releaseSdkResource("");
    }

    public void setSdkCallBackReceiver(String sdkCallBackReceiver) {
        platformCallBackWrapper.setSdkCallBackReceiver(sdkCallBackReceiver);
    }

    public String getAppID() {
        // Each getter below passes a fixed key to the inherited getConfig and returns whatever it
        // yields.
        return getConfig("AppID");
    }

    public String getAppKey() {
        return getConfig("AppKey");
    }

    public String getChannelId() {
        return getConfig("ChannelId");
    }

    public String getChannelEnum() {
        return getConfig("ChannelEnum");
    }

    public String getChannelName() {
        return getConfig("ChannelName");
    }

    public String getAdId() {
        return getConfig("AdId");
    }

    /**
     * Shared cleanup hook, called by both onDestroy and quit with an empty argument.
     */
    public void releaseSdkResource(String parameters) {

    }

    public void login(String parameters) {

    }

    public void logout(String parameters) {

    }

    public void quit() {
        releaseSdkResource("");
        // Cleanup runs before finish so an override can release SDK state while the activity still
        // exists.
        mActivity.finish();
    }

    public void exit(String parameters) {

    }

    public void pay(String parameters) {

    }

    public void switchAccount(String parameters) {

    }

    public void openUserCenter(String gameId) {

    }

    public void exchangeGiftCode(String roleId,
                              String roleName,
                              String giftCode,
                              String serverId,
                              String playerId) {

    }

    public void refreshQuestionnaire(String gameServerId,
                                     String gameRoleId,
                                     String gameRoleName,
                                     String gameRoleLevel) {

    }

    public void openXgQuestionnaire(int xiaoguku_gm_left_space,
                                    int xiaoguku_gm_top_space,
                                    String userTag) {

    }

    /**
     * Always returns an empty string here, whatever mTokens holds.
     */
    public String getToken() {
        return "";
    }

    public void accountCreate(String parameters) {

    }

    public void playerLogin(String parameters) {

    }

    public void playerLogout(String parameters) {

    }

    public void playerCreated(String parameters) {

    }

    public void playerLevelup(String parameters) {

    }

    public void missionBegin(String missionName,
                             String missionId,
                             String player,
                             String param4) {

    }

    public void missionSuccess(String missionName,
                               String missionId,
                               String player,
                               String param4) {

    }

    public void missionFail(String missionName,
                            String missionId,
                            String player,
                            String param4) {

    }

    public void missionExit(String missionName,
                            String missionId,
                            String player,
                            String param4) {

    }

    public void payFinish(String parameters) {

    }

    public void onEvent(String actionId,
                        String catalog,
                        String properties,
                        int kvId,
                        String kv) {

    }

    public void openAppstoreComment(String appId) {
        debug("*** openAppstoreComment()" + appId);
        Log.d(TAG, "openAppstoreComment=" + appId);
        String packageName = UnityPlayer.currentActivity.getPackageName();
        if (appId.isEmpty() ) {
            appId = packageName;
        }
        debug("*** openAppstoreComment() packageName=" + appId);
        Log.d(TAG, "openAppstoreComment=" + appId);

        Uri marketUri = Uri.parse("market://details?id="
                + appId);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it, and
        // MULTIPLE_TASK lets it open as a separate task.
        marketIntent
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // The market: scheme resolves only if an installed app handles it; otherwise
        // ActivityNotFoundException sends the same id to the web store page.
        try {
            mActivity.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // No market app installed: fall back to the web store page
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id="
                            + appId)));
        }
    }

    public int getTokenCount() {
        return mTokens.size();
    }

    public String getTokenByIndex(int index) {
        // An empty list gives "" for any index; otherwise the index must lie between 0 and size
        // minus 1, or List.get throws IndexOutOfBoundsException.
        return (mTokens.size() == 0) ? "" : mTokens.get(index);
    }

    /**
     * Empty here, so custom statistics events are dropped unless a subclass overrides this method.
     */
    public void customeStaticsEvent(String parameters) {

    }

}
