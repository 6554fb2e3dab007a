/*
 * Parses the game's role JSON into public string fields named after its keys.
 */
package com.ixtetra.adapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's role JSON, whose keys are the field names. Absent keys stay "".
 */
public class SdkRoleInfo {
    public String uid = "";
    public String roleId = "";
    public String roleName = "";
    public String roleLevel = "";
    public String roleVipLevel = "";
    public String serverId = "";

    public SdkRoleInfo(String parameters) {
        try {
            JSONObject json = new JSONObject(parameters);
            uid = json.optString("uid");
            roleId = json.optString("roleId");
            roleName = json.optString("roleName");
            // optString turns a JSON number into text, so a roleLevel of 90 is stored as "90".
            roleLevel = json.optString("roleLevel");
            roleVipLevel = json.optString("roleVipLevel");
            serverId = json.optString("serverId");
        } catch (JSONException e) {
            // Text that is not a JSON object is only logged, and every field keeps its default.
            e.printStackTrace();
        }
    }
}
