package com.iqiyi.sdk.platform;

/**
 * Stand-in for the channel SDK's signed-in user.
 */
public class GameUser {
    public String uid;
    public long timestamp;
    public String sign;
    public String name;
}
