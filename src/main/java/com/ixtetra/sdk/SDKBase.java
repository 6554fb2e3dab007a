/*
 * Base class for SDK adapters that mirror an Android activity's lifecycle, with empty or
 * false-returning callbacks for subclasses to override. onCreate stores the activity and the
 * runtime class name used as the log prefix, so it must run before initResource. initResource
 * loads a key/value XML asset into configInfo and records the package and version names. getConfig
 * then reads that map.
 */
package com.ixtetra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class SDKBase {
	
	protected String TAG = "zwwxsdk";
	protected String mPackageName = "";
	protected String mGVersion = "";
	protected Activity mActivity = null;
	protected Map<String, String> configInfo = null;
	private String className = "";
			
	public void info(String aInfo)
	{
		// Messages carry the "[className]" prefix, which stays empty until onCreate runs.
		Log.i(TAG, "["+className+"]"+aInfo);
	}
	
	public void debug(String aInfo)
	{
		Log.d(TAG, "["+className+"]"+aInfo);
	}
	
	public void error(String aInfo)
	{
		Log.e(TAG, "["+className+"]"+aInfo);
	}
	
	public void initResource(String configFile)
	{
		// Uses mActivity, so calling this before onCreate throws a NullPointerException.
		configInfo = getConfigInfo(configFile);
		
		mPackageName = mActivity.getPackageName();
        try
        {
        	mGVersion = mActivity.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
        }
        catch(Exception e)
        {
        	// Any failure in the version lookup falls back to "0".
        	mGVersion = "0";
        }
	}
	
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
		// getClass() gives the runtime subclass, so log prefixes name the concrete adapter.
		className = getClass().getName();
	}

	public void onStart() {
	}

	public void onDestroy() {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onRestart() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	public void onNewIntent(Intent intent) {

	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// False reports the key event as not handled.
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onBackPressed() {

	}

	public void finish(){

	}
	
	public String getConfig(String key)
	{
		if(configInfo != null && configInfo.containsKey(key))
			return configInfo.get(key);
		// Returns "" both for a missing key and when configInfo was never loaded.
		return "";
	}

	// Reads an asset XML file where each <data> element's first attribute is the key
	// and its nested <value> element's text is the value.
	public Map<String, String> getConfigInfo(String filename) {
		Map<String, String> info = new HashMap<String, String>();
		String currentKey = null;
		String currentValue = null;
		try (InputStream inputStream = mActivity.getResources().getAssets()
					.open(filename)) {

			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					if ("data".equals(tag))
						currentKey = xmlParser.getAttributeValue(0);
					if ("value".equals(tag))
						currentValue = xmlParser.nextText();
					break;
				case XmlPullParser.END_TAG:
					if ("data".equals(xmlParser.getName())) {
						// Neither field is reset between entries, so a <data> without its own
						// <value> is stored with the previously read value.
						info.put(currentKey, currentValue);
					}
					break;
				}

				evtType = xmlParser.next();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a parse or I/O error, returns the entries stored before the failure.
		return info;
	}
}
