/*
 * Parses the game's pay JSON into public fields named after its keys.
 */
package com.ixtetra.adapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's pay JSON, whose keys are the field names. Absent keys stay "" (0 for totalAmount).
 */
public class SdkPayInfo {
    public String productId = "";
    public String productName = "";
    public int totalAmount;
    public String serverId = "";
    public String roleId = "";
    public String customInfo = "";

    public SdkPayInfo(String parameters) {
        try {
            JSONObject json = new JSONObject(parameters);
            productId = json.optString("productId");
            productName = json.optString("productName");
            // optInt also accepts a numeric string, so 30 and "30" both give 30; a value that is
            // not a number gives 0.
            totalAmount = json.optInt("totalAmount");
            serverId = json.optString("serverId");
            roleId = json.optString("roleId");
            customInfo = json.optString("customInfo");
        } catch (JSONException e) {
            // Text that is not a JSON object is only logged, and every field keeps its default.
            e.printStackTrace();
        }
    }
}
