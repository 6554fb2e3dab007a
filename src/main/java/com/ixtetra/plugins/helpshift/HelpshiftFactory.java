/*
 * Connects the app to Helpshift support. onCreate loads APP_ID, APP_KEY, DOMAIN and
 * section_publish_id from HelpShiftConfig.xml into fields and logs them with the key masked. It
 * then calls Init, which registers All with Core and installs Core with in-app notifications
 * enabled. showFAQSection opens the FAQ screen with metadata marking the platform as android and
 * carrying one fixed tag.
 */
package com.ixtetra.plugins.helpshift;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.ixtetra.sdk.SDKBase;

import java.util.HashMap;

public class HelpshiftFactory extends SDKBase {

    /**
     * These start empty and are filled in onCreate before Init reads them; calling Init earlier
     * would install with empty strings.
     */
    private String APP_ID = "";
    private String APP_KEY = "";
    private String DOMAIN = "";
    private String section_publish_id = "";

    //init for helpshift
    void Init(Activity activity) {
        Core.init(All.getInstance());
        InstallConfig config = new InstallConfig.Builder().setEnableInAppNotification(true).build();
        // An InstallException is only logged, so onCreate still completes when installation fails.
        try {
            Core.install(activity.getApplication(), APP_KEY, DOMAIN, APP_ID, config);
        } catch (InstallException e) {
            Log.e("Helpshift", "install call : ", e);
        }
        Log.d("Helpshift", "4.9.1 - is the version for gradle");
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        debug("HelpshiftFactory + onCreate()");
        initResource("HelpShiftConfig.xml");

        APP_ID     = getConfig("APP_ID");
        APP_KEY     = getConfig("APP_KEY");
        DOMAIN     = getConfig("DOMAIN");
        section_publish_id     = getConfig("section_publish_id");

        // the app key itself is not written to the log
        debug("Helpshift APP_ID=" + APP_ID + ";APP_KEY=" + (APP_KEY == null || APP_KEY.isEmpty() ? "" : "***") + ";DOMAIN=" + DOMAIN + ";section_publish_id=" + section_publish_id);

        Init(activity);
    }

    /**
     * The metadata is rebuilt on each call, and the FAQ screen is opened on the inherited
     * mActivity.
     */
    public void showFAQSection() {
        debug("HelpshiftFactory + showFAQSection()");
        HashMap<String, Object> customMetaData = new HashMap<String, Object>();
        customMetaData.put("platform", "android");
        String[] tags = {"3s3s"};
        Metadata metaData = new Metadata(customMetaData, tags);
        ApiConfig config = new ApiConfig.Builder().setCustomMetadata(metaData).build();
        Support.showFAQs(mActivity, config);
    }
}
