package tw.com.mycard.sdk.libs;

import android.app.Application;

/**
 * Stand-in for the MyCard payment SDK's Application: a plain Application.
 */
public class PSDKApplication extends Application {
}
