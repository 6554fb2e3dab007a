/*
 * Turns each of four SDK callbacks into one UnitySendMessage call. The receiver is the name set
 * earlier, the method is the callback's own name, and the argument is a JSON text holding code and
 * msg.
 */
package com.ixtetra.adapter;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each callback to the Unity GameObject set with setSdkCallBackReceiver, as the method of the
 * same name with {"code":…,"msg":…}.
 */
public class PlatformCallbackWrapper {
    /**
     * Read at every send, so a new name redirects only later callbacks.
     */
    private String sdkCallBackReceiver = "";

    public void setSdkCallBackReceiver(String sdkCallBackReceiver) {
        this.sdkCallBackReceiver = sdkCallBackReceiver;
    }

    public void loginCallBack(int code, String msg) {
        sendMessage("loginCallBack", code, msg);
    }

    public void logoutCallBack(int code, String msg) {
        sendMessage("logoutCallBack", code, msg);
    }

    public void payCallBack(int code, String msg) {
        sendMessage("payCallBack", code, msg);
    }

    public void PickHeadCallback(int code, String msg) {
        sendMessage("PickHeadCallback", code, msg);
    }

    /**
     * Code 0 with msg "" becomes {"code":0,"msg":""}, the text PlatformProxyTest expects. A
     * JSONException is only logged, and whatever was put so far is still sent.
     */
    private void sendMessage(String method, int code, String msg) {
        JSONObject message = new JSONObject();
        try {
            message.put("code", code);
            message.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(sdkCallBackReceiver, method, message.toString());
    }
}
