/*
 * Runs an Android service that loads a weekly notification schedule from a JSON text file and
 * hands it to a background MsgPusher thread, together with a launcher PendingIntent, an icon id
 * and the NotificationManager. Static helpers start or stop the service from a Context or from
 * Unity's current activity. Each onStartCommand rereads the schedule, clears isRunning on any
 * earlier pusher and starts a new one. A copy in the app's external files directory takes
 * precedence over the bundled asset.
 */
package com.ixtetra.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZwwxNotifyService extends Service {	
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no service object is alive.
	 */
	public static ZwwxNotifyService instance = null;
	
	/**
	 * Stopping a pusher only clears its isRunning flag, so an old thread ends on its own schedule
	 * rather than at once.
	 */
	private MsgPusher msgThread = null;
	
	public static void startService(Context context) {
		Intent it = new Intent(context, ZwwxNotifyService.class);
		context.startService(it);
	}
	
	/**
	 * Depends on UnityPlayer.currentActivity, so it needs a live Unity activity.
	 */
	public static void startService() {
		Intent it = new Intent(UnityPlayer.currentActivity, ZwwxNotifyService.class);
		UnityPlayer.currentActivity.startService(it);
	}

	public static void stopService() {
		Intent it = new Intent(UnityPlayer.currentActivity, ZwwxNotifyService.class);
		UnityPlayer.currentActivity.stopService(it);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		instance = this;
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		LOG.i("ZwwxNotifyService::onDestroy");
		instance = null;
		if (msgThread != null) {
			msgThread.isRunning = false;
			msgThread = null;
		}
		super.onDestroy();
	}
	
	@Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
        LOG.i("onStart notify");
        
		PendingIntent contentIntent = null;
		int icon = 0;
		String packageName = getPackageName();
		if (packageName != null) { // resolve the launcher activity to open from the notification
			try {
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(packageInfo.packageName); 
				List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(resolveIntent, 0); 
				Iterator<ResolveInfo> it = resolveinfoList.iterator();
				// If the package has no launcher activity, next() throws; the catch below then
				// leaves contentIntent null and icon 0.
				ResolveInfo resolveinfo = it.next();
				
				String className = resolveinfo != null ? resolveinfo.activityInfo.name : null;
				Class<?> launchClass = Class.forName(className);
				Intent intentMain = new Intent(this, launchClass);
				intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				contentIntent = PendingIntent.getActivity(this, 0, intentMain, 0);
				
				// getIdentifier returns 0 when no drawable named app_icon exists.
				icon = getResources().getIdentifier("app_icon", "drawable", getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// Reached even when the launcher lookup failed, so a pusher can receive a null intent
			// and icon 0.
			PushConfig config = readPushMsg();
			if (config != null) {
				if (msgThread != null) {
					msgThread.isRunning = false;
				}
				NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				msgThread = new MsgPusher(icon, config, contentIntent, manager);
				msgThread.start();
			} else {
				LOG.e("not find push msg!!!");
			}
		}
        
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY; 
    } 
	
	private String readAssetsFileTxt(String fileName) {
        try {  
            final InputStream stream = getResources().getAssets().open(fileName);  
 
            if (stream == null) {
            	return null;
            }
            
            // available() is taken as the whole asset size and read in a single call.
            int length = stream.available();
            byte[] buffer = new byte[length];
            stream.read(buffer);  
            String resultString = new String(buffer, "utf-8");  
            stream.close();  
            return resultString;
         
        } catch (Exception e) {  
            e.printStackTrace();  
        }
		return null;  
    }
	
	private String readDataFileTxt(String fileName) {
        try {  
            final FileInputStream stream = new FileInputStream(fileName);  
            
            // Same single-read pattern as the asset reader; a missing file lands in the catch and
            // yields null.
            int length = stream.available();
            byte[] buffer = new byte[length];
            stream.read(buffer);  
            String resultString = new String(buffer, "utf-8");  
            stream.close();  
            return resultString;
         
        } catch (Exception e) {  
        	LOG.i("数据目录无推送信??" + fileName);
        }
		return null;  
    }
	
	public PushConfig readPushMsg() {
		String fileName = getExternalFilesDir(null).getAbsolutePath() + "/res/txt/msgpush.txt";
		String txtString = readDataFileTxt(fileName);
		// An empty data file counts as absent, so the bundled asset is used instead.
		if (txtString == null || txtString.isEmpty()) {
			txtString = readAssetsFileTxt("res/txt/msgpush.txt");
		}
		
		if (txtString != null) {
			try {
				PushConfig pushConfig = null;  //config不为null表示读取成功
				
				PushConfig config = new PushConfig(); 				
				JSONObject json = new JSONObject(txtString);	
				JSONArray jsonMsgs = json.getJSONArray("msgs");
				String pushName = json.getString("title");
				int length = jsonMsgs.length();
				// An empty "msgs" array returns null, the same result as a parse failure.
				if (length > 0) {
					NotifyMsg[] msgs = new NotifyMsg[length];					
					for (int i = 0; i < length; i++) {
						JSONObject jsonItem = jsonMsgs.getJSONObject(i);
						// Any missing or non-integer key throws JSONException and discards the
						// whole schedule. For example,
						// {"title":"T","msgs":[{"dayofweek":1,"hour":9,"minutes":30,"msg":"hi"}]}
						// yields one NotifyMsg(1, 9, 30, "hi") and name "T".
						int dayOfWeek = jsonItem.getInt("dayofweek");
						int hour = jsonItem.getInt("hour");
						int minutes = jsonItem.getInt("minutes");
						String msgString = jsonItem.getString("msg");
						msgs[i] = new NotifyMsg(dayOfWeek, hour, minutes, msgString);
					}
					
					config.name = pushName;
					config.msgs = msgs;
					pushConfig = config;
				}
				return pushConfig;
			} catch (JSONException e) {
				LOG.e("import msgpush.txt json failed!!!");
				e.printStackTrace();
			}	
		} else {
			LOG.e("read msgpush.txt failed!!!");
		}
		return null;
	}

}
