/*
 * Pairs the title shown on each pushed notification with the scheduled messages MsgPusher checks.
 */
package com.ixtetra.util;

class PushConfig {
    public String name;
    public NotifyMsg[] msgs;
}
