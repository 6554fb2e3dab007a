/*
 * Forwards game-side calls to the AppsFlyer SDK singleton. onCreate reads the dev key from
 * AppsFlyerConfig.xml through the SDKBase config helpers and starts tracking with it. Each other
 * public method either passes a user value straight through or builds a small event-value map and
 * sends it with trackEvent. The event calls pass the inherited mActivity, which onCreate also
 * uses, so they belong after onCreate.
 */
package com.ixtetra.plugins.appsflyer;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.ixtetra.sdk.SDKBase;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerFactory extends SDKBase  {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState){
        super.onCreate(activity,savedInstanceState);

        debug("onCreate");
        initResource("AppsFlyerConfig.xml");
        String devKey = getConfig("DevKey");
        // the key itself is not written to the log
        debug("Dev_Key=" + (devKey == null || devKey.isEmpty() ? "" : "***"));
        // A null or empty key is still passed on to startTracking; only the log line above masks
        // it.
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), devKey);

    }

    public void setCustomerUserId( String uid)
    {
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }

    public void setUserEmails(String email)
    {
        // The email is passed with the MD5 crypt type, so hashing is left to the library and the
        // plain value is handed over.
        AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, email);
    }

    /**
     * The int price is stored as af_revenue without conversion, so 6 is sent as 6 and fractional
     * amounts cannot be expressed. Note the crossing: spid goes to af_content_id and purchaseid to
     * af_content_type.
     */
    public void setPaySuccess(int price ,String spid , String purchaseid, String currency )
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", price);
        eventValue.put("af_content_type", purchaseid);
        eventValue.put("af_content_id", spid);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValue);
    }

    /**
     * Launch, UpdateSource and UpdateSourceComplete send fixed event names whose af_param_1 simply
     * repeats the event label.
     */
    public void Launch()
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_param_1", "Launch");
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_Launch", eventValue);
    }

    public void UpdateSource()
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_param_1", "UpdateSource");
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_UpdateSource", eventValue);
    }

    public void UpdateSourceComplete()
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_param_1", "UpdateSourceComplete");
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_UpdateSourceComplete", eventValue);
    }

    /**
     * Unlike the fixed events above, af_param_1 carries the caller's text, so one event name
     * groups every reported error string.
     */
    public void UpdateSourceError(String error)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_param_1", error);
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_UpdateSourceError", eventValue);
    }

    public void CustomEvent(String desc)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_param_1", desc);
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_CustomEvent", eventValue);
    }

}
