/*
 * Each method only writes a log line; the listener and callback arguments are never invoked, so
 * init and ad-list requests get no reply.
 */
package com.pps.gamead.activity;

import android.app.Activity;
import android.util.Log;

import com.selnorio.single.sdk.GameAdApi;
import com.selnorio.single.sdk.SDKInitListener;
import com.selnorio.single.sdk.VideoAdCallback;

/**
 * Stand-in for the ad service inside the ad plugin apk: shows nothing, logs each call.
 */
public class GameAdApiImpl implements GameAdApi {

    private static final String TAG = "GameAdApiImpl";

    @Override
    public void initGameAdSDK(Activity context, String gameId, SDKInitListener mCallback) {
        Log.i(TAG, "initGameAdSDK " + gameId);
    }

    @Override
    public void getVideoAdList(Activity context, VideoAdCallback mCallback) {
        Log.i(TAG, "getVideoAdList");
    }

    @Override
    public void showVideoAdView(Activity context, String url) {
        Log.i(TAG, "showVideoAdView " + url);
    }

    @Override
    public void showPopUpAdView(Activity context) {
        Log.i(TAG, "showPopUpAdView");
    }

    @Override
    public void showBannerAdView(Activity context) {
        Log.i(TAG, "showBannerAdView");
    }

    @Override
    public void showRecommondAdView(Activity context) {
        Log.i(TAG, "showRecommondAdView");
    }
}
