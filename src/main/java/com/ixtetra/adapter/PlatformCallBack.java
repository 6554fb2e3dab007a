/*
 * The ordinals run from LoginSuccess 0 to PickHeadFinish 6; reordering the constants changes the
 * codes the game receives.
 */
package com.ixtetra.adapter;

/**
 * Result codes sent to Unity; the game reads each by its ordinal.
 */
public class PlatformCallBack {
    public enum ErrorCode {
        LoginSuccess,
        LoginFail,
        LogoutFinish,
        ExitSuccess,
        PaySuccess,
        PayFail,
        PickHeadFinish
    }
}
