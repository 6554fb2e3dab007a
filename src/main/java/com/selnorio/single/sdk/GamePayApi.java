/*
 * Declares the payment, missed-order recovery, ad display and exit operations a game can call on
 * the payment SDK. Results come back through the callback interface passed to each method, and
 * initialisation results through the SDKInitListener given to initSDK.
 */
package com.selnorio.single.sdk;

import android.app.Activity;

public interface GamePayApi {


    /**
     * Lets the caller choose a payment channel in the second payment overload; the first overload
     * takes no channel.
     */
    enum PaymentType {ALIPAY, BANKCARD, WEBCHAT}

    /**
     * 初始化支付SDK
     *
     * @param context
     * @param gameId
     */
    public void initSDK(Activity context, String gameId, SDKInitListener mCallback);

    /**
     * @param context
     * @param amount
     * @param itemName
     * @param mCallback
     */
    public void payment(Activity context, int amount, String itemName, SDKPayCallback mCallback);


    /**
     * @param context
     * @param amount
     * @param itemName
     * @param paymentType
     * @param mCallback
     */
    public void payment(Activity context, int amount, String itemName, PaymentType paymentType, SDKPayCallback mCallback);


    /**
     * 处理漏单
     * @param context
     * @param mCallback
     */
    public void dealMissOrder(final Activity context, final SDKMissOrderCallback mCallback);

    public void showRecommondAdView(Activity context);

    public void showBannerAdView(Activity context);

    public void showPopUpAdView(Activity context);

    public void showVideo(Activity context);

    public void showSliderBar(Activity context);

    public void exitGame(Activity context,SDKExitCallback mCallback);


}
