package com.helpshift;

import android.app.Application;
import android.util.Log;

import com.helpshift.exceptions.InstallException;

/**
 * Stand-in for the Helpshift support service's entry point: install refuses an empty key, domain
 * or app id, and logs what it was given otherwise (the key itself is not logged).
 */
public class Core {
    private static All provider;

    public static void init(All all) {
        provider = all;
    }

    public static void install(Application application, String apiKey, String domain, String appId, InstallConfig config)
            throws InstallException {
        if (provider == null || apiKey == null || apiKey.isEmpty() || domain == null || domain.isEmpty()
                || appId == null || appId.isEmpty()) {
            throw new InstallException("install needs init, an api key, a domain and an app id");
        }
        Log.i("Helpshift", "installed domain=" + domain + " appId=" + appId
                + " inAppNotification=" + config.enableInAppNotification);
    }
}
