/*
 * Declares the ad operations a game calls; GameAdPlatform implements it and forwards each call to
 * a plugin class that also implements it.
 */
package com.selnorio.single.sdk;

import android.app.Activity;

public interface GameAdApi {

	/**
	 * 初始化广告SDK
	 * @param context
	 * @param gameId
	 */
	public void initGameAdSDK(Activity context,String gameId,SDKInitListener mCallback);


	public void getVideoAdList(Activity context,VideoAdCallback mCallback);
	
	public void showVideoAdView(Activity context,String url);

	public void showPopUpAdView(Activity context);

	public void showBannerAdView(Activity context);

	public void showRecommondAdView(Activity context);


}
