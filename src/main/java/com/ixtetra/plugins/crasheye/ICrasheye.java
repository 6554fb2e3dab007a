package com.ixtetra.plugins.crasheye;

import android.content.Context;

/**
 * Contract for a Crasheye crash-reporting client. The three setLogging overloads change the level
 * only, the tag only, or both at once.
 */
public interface ICrasheye {
    /**
     * Identifies the user with a user ID.
     *
     * @param identifier
     *            A unique identifier for a user.
     */
    public void setUserIdentifier(String identifier);
    /**
     * Sets the version of the application used in the crash reports.
     *
     * @param appversion
     *            The version of the application.
     */
    public void setAppVersion(String appversion);
    /**
     * Return current SDK version.
     *
     * @return SDK version.
     */
    public String getSDKVersion();
    /**
     * Initializes Crasheye with the given context and API key.
     *
     * @param ctx
     *            Context used by Crasheye
     * @param apikey
     *            The API key for this client.
     */
    public void initWithNativeHandleUserspaceSig(Context ctx, String apikey);

    /**
     * Sets the log level.
     *
     * @param level
     *            Log level.
     */
    public void setLogging(int level);

    /**
     * Sets the log level and the log tag.
     *
     * @param level
     *            Log level.
     * @param tag
     *            Desired log tag.
     */
    public void setLogging(int level, String tag);
    /**
     * Takes a single flag. Unlike the other members, it has no documented meaning here beyond its
     * name.
     */
    public void setFlushOnlyOverWiFi(boolean flushOnlyOverWiFi);
    /**
     * Sets the log tag to the given value.
     *
     * @param tag
     *            Desired log tag.
     */
    public void setLogging(String tag);
}
