/*
 * Android application class that inherits all behavior from PSDKApplication.
 */
package com.ixtetra.platform;

import tw.com.mycard.sdk.libs.PSDKApplication;

public class IqiyiApplication extends PSDKApplication
{

}
