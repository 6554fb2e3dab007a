/*
 * Receives the ad SDK's init result, as UnityExample passes it to initGameAdSDK.
 */
package com.selnorio.single.sdk;

public interface SDKInitListener {

    public void onSuccess();

    public void onFail(String msg);
}
