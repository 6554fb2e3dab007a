/*
 * Starts the Unity player and forwards create, activity result and destroy to SDKFactory, which
 * passes them to the proxy and plugins.
 */
package com.ixtetra.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's start activity: hands its lifecycle to SDKFactory.
 */
public class SDKActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the SDK only ever receives a created activity.
        SDKFactory.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKFactory.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before super.onDestroy, while the activity is still valid.
        SDKFactory.onDestroy();
        super.onDestroy();
    }
}
