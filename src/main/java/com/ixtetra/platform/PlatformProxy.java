/*
 * Connects the game's generic platform interface to the KIYU platform SDK for startup, login,
 * account center, logout, exit, payment and role reporting, and sends matching analytics events to
 * AppsFlyer. A login request first initializes the SDK with up to three attempts, then opens the
 * SDK login screen. The login result fills the inherited token list and the token string, then
 * notifies the game through platformCallBackWrapper. Most SDK calls run inside
 * mActivity.runOnUiThread. Every method that uses platform expects initSDK to have run first,
 * because platform is only assigned inside initSDK's UI-thread runnable.
 */
package com.ixtetra.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyi.sdk.platform.GameUser;
import com.kiyu.sdk.platform.KIYUGamePlatform;
import com.ixtetra.adapter.PlatformCallBack;
import com.ixtetra.adapter.ProxyBase;
import com.ixtetra.adapter.SdkPayInfo;
import com.ixtetra.adapter.SdkRoleInfo;
import com.ixtetra.sdk.SDKFactory;

import java.util.HashMap;
import java.util.Map;

public class PlatformProxy extends ProxyBase {
	/**
	 * App ID read in initSDK and passed to initPlatform.
	 */
	private String gameid;
	/**
	 * SDK singleton, null until initSDK's UI runnable runs; logout, pay and the role methods
	 * dereference it without a check.
	 */
	private KIYUGamePlatform platform;
	/**
	 * Login token built in onLoginResult and returned by getToken; null before the first
	 * successful login.
	 */
	private String mToken;
	/**
	 * Attempts in the current initialization round; reset to 0 on success.
	 */
	int init_count = 0;
	/**
	 * Set by the init callbacks; login uses it to choose between initializing and logging in
	 * directly.
	 */
	Boolean is_initSucc = false;
	//是否googleplay
	Boolean isGooglePay = false;

	/**
	 * Requests the AppsFlyer plugin by class name so the AppsFlyerLib events sent later in this
	 * class have a plugin loaded.
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		debug("iqiyi onCreate()");
		SDKFactory.getPlugin("com.ixtetra.plugins.appsflyer.AppsFlyerFactory");
	}
	
	/**
	 * Reads the config and app ID, then initializes the SDK on the UI thread; on success it logs
	 * in immediately, and on failure it calls itself again.
	 */
	void initSDK(){
		// Counted before the attempt, so the first call makes it 1; three failures in a row (1, 2,
		// 3) end at the exit dialog instead of a fourth try.
		init_count++;

		//getConfig方法可以获取到配置信息
		 isGooglePay = Boolean.parseBoolean(getConfig("isGooglePay")) ;
		//getAppID方法可以获取appid
		gameid = getAppID();
		// The getConfig value decides later whether pay uses googlePay or payment; parseBoolean
		// turns anything other than "true" (ignoring case) into false.
		debug("isGooglePay="+isGooglePay+", gameid="+gameid);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platform = KIYUGamePlatform.getInstance();
				platform.initPlatform(mActivity, gameid, isGooglePay, new GamePlatformInitListener() {
					 @Override
					 public void onSuccess() {
					 	debug("*** SDK initialize success!");
					 	// Resetting the count gives a later initialization round its full three
					 	// attempts.
					 	is_initSucc = true;
					 	init_count = 0;
					 	// Chaining into sdkLogin lets one login() call finish the whole
					 	// init-then-login sequence.
					 	sdkLogin();
					 }

					 @Override
					public void onFail(String error) {
						debug("*** SDK initialize fail! initcount=" + init_count +";error=" + error);
						is_initSucc = false;
						if(init_count==3){
							exitDialog();
						}else {
							initSDK();
						}
					}
				});	
			}
		});
	}
	/**
	 * Shown after repeated init failure; its only button finishes the activity and then kills the
	 * process, so the game cannot continue without the SDK.
	 */
	void exitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("提示");
		builder.setMessage("請您重新開啟遊戲!");
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mActivity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				
			}
		});
		builder.create().show();
	}
	/**
	 * Sends the af_SDKLogin event on every attempt, before the login screen opens, then hands the
	 * SDK's result to onLoginResult.
	 */
	void sdkLogin(){
		Map<String, Object> eventValue = new HashMap<String, Object>();
    	eventValue.put("af_param_1", "SDKLogin");
    	AppsFlyerLib.getInstance().trackEvent(mActivity, "af_SDKLogin", eventValue);	
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platform.kiyuUserLogin(mActivity, new GamePlatformListener() {
					@Override
					public void leavePlatform() {
						super.leavePlatform();
						debug("SDK界面关闭");
					}

					@Override
					public void loginResult(int iRet, GameUser user) {
						super.loginResult(iRet, user);
						debug("*** loginResult: result=" + iRet);
						onLoginResult(iRet, user);
					}
				});
			}
		});		
	}
	/**
	 * Goes through initSDK when the SDK is not yet initialized, since initSDK's success callback
	 * calls sdkLogin itself.
	 */
	@Override
	public void login(String parameters) {
		super.login(parameters);
		debug("*** login()");
		if(!is_initSucc){
			initSDK();
		} else {
			sdkLogin();
		}
	}

	/**
	 * Opens the SDK account center on the UI thread; a login there is reported like a normal
	 * login, and a logout there sends LogoutFinish.
	 */
	@Override
	public void openUserCenter(String parameters) {
		super.switchAccount(parameters);
		debug("*** openUserCenter()");
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platform.kiyuUserAccountCenter(mActivity, new GamePlatformListener() {

					@Override
					public void leavePlatform() {
						super.leavePlatform();
						System.out.println("SDK界面关闭");
					}

					@Override
					public void loginResult(int iRet, GameUser user) {
						super.loginResult(iRet, user);
						onLoginResult(iRet, user);
					}

					@Override
					public void logout() {
						super.logout();
						debug("*** logout success");
						platformCallBackWrapper.logoutCallBack(PlatformCallBack.ErrorCode.LogoutFinish.ordinal(), "");
					}
				});
			}
		});

	}
	/**
	 * Starts a Google Play purchase with fixed arguments and shows only a toast; the result code 2
	 * counts as success, as it does in the real pay paths.
	 */
	void payTest(){
		debug("payTest()");
		platform.googlePlay(mActivity, "com.kiyu.ssss.150", 150, "ppsmobile_s257", "1126176297889016", "207165859250195568|com.kiyu.ssss.150",  new GamePlatformListener(){
			@Override
			public void paymentResult(int iRet) {
				 super.paymentResult(iRet);
				 if(2 == iRet){
					 // 支付成功
					 mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mActivity,
										"payment success",
										Toast.LENGTH_SHORT).show();
							}
						});
					 
				 }
				 else{
					 // 支付失败
					 mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mActivity,
										"payment fail",
										Toast.LENGTH_SHORT).show();
							}
						});
				}
			}
		});
	}
	/**
	 * Success is decided only by whether user is null; iRet is used only for the debug messages
	 * below.
	 */
	private void onLoginResult(int iRet, GameUser user) {
		if (user != null) {
			debug("*** login successed");

			String uid = user.uid;
			String timestamp = String.valueOf(user.timestamp);
			String sign = user.sign;
			String uname = user.name;
			
			// Clearing first keeps the order uid, timestamp, sign, name at indexes 0 to 3 on every
			// login.
			mTokens.clear();
			mTokens.add(uid);			//0
			mTokens.add(timestamp);		//1
			mTokens.add(sign);			//2
			mTokens.add(uname);			//3
			
			// For uid "123", timestamp 42 and sign "abc", the token is "uid@123&time@42&sign@abc".
			mToken = String.format("uid@%s&time@%s&sign@%s",uid, timestamp, sign);
			debug("mToken set for uid: " + uid);
			
			platformCallBackWrapper.loginCallBack(PlatformCallBack.ErrorCode.LoginSuccess.ordinal(), "");
			Map<String, Object> eventValue = new HashMap<String, Object>();
	    	eventValue.put("af_param_1", "SDKLoginSuccess");
	    	AppsFlyerLib.getInstance().trackEvent(mActivity, "af_SDKLoginSuccess", eventValue);
		 } else {
			 debug("*** login fail");
			 platformCallBackWrapper.loginCallBack(PlatformCallBack.ErrorCode.LoginFail.ordinal(), "");
			 Map<String, Object> eventValue = new HashMap<String, Object>();
		     eventValue.put("af_param_1", "SDKLoginFail");
		     AppsFlyerLib.getInstance().trackEvent(mActivity, "af_SDKLoginFail", eventValue);
		 }
		 switch(iRet){
		 case 7:
		 {
			 debug("login fail, gameid error.");
		 }
		 break;
		 
		 case 22:
		 {
			 debug("login fail, cancel login.");
		 }
		 break;
		 
		 default:
			 break;
		 }
	}

	/**
	 * Logs out through the SDK; the game is told LogoutFinish only when the SDK's logout callback
	 * fires.
	 */
	@Override
	public void logout(String parameters) {
		super.logout(parameters);
		debug("*** logout()");
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platform.kiyuUserLogout(mActivity, new GamePlatformListener() {

					@Override
					public void leavePlatform() {
						super.leavePlatform();
						debug("SDK界面关闭");
					}

					@Override
					public void logout() {
						super.logout();
						debug("*** logout success");
						platformCallBackWrapper.logoutCallBack(PlatformCallBack.ErrorCode.LogoutFinish.ordinal(), "");
					}


				});
			}
		
		});
		
	}
	

	/**
	 * Skipped when platform is null, i.e. before initSDK has run, in which case the game receives
	 * no exit callback from here.
	 */
	@Override
	public void exit(String parameters) {
		super.exit(parameters);
		debug("*** exit()");
		if(platform!=null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platform.kiyuUserLogout(mActivity, new GamePlatformListener() {

						@Override
						public void leavePlatform() {
							super.leavePlatform();
							debug("SDK界面关闭");
						}

						@Override
						public void logout() {
							super.logout();
							debug("*** exit success");
							// Uses ExitSuccess rather than LogoutFinish, so the game can tell an
							// exit apart from a plain logout.
							platformCallBackWrapper.logoutCallBack(PlatformCallBack.ErrorCode.ExitSuccess.ordinal(), "");
							
						}


					});
				}
			
			});
		}
		
	}

	/**
	 * The isGooglePay value read in initSDK picks the route, so it stays false before
	 * initialization.
	 */
	@Override
	public void pay(String parameters) {
		super.pay(parameters);
		debug("*** pay()");
		if(isGooglePay){
			googlePay(parameters);
		}else{
			payment(parameters);
		}
	}

	/**
	 * Parses the order on the calling thread and starts the SDK payment on the UI thread; result
	 * code 2 reports PaySuccess and any other code reports PayFail.
	 */
	void payment(String parameters){
		debug("*** selnorio payment()");
		final SdkPayInfo payInfo = new SdkPayInfo(parameters);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String severid = payInfo.serverId;
				// Dots are removed before the prefix is added: server "1.2" becomes
				// "ppsmobile_s12".
				severid = severid.replace(".", "");

				debug("severid="+severid);
				String serverId = "ppsmobile_s"+severid;
				// The SDK receives customInfo and productId joined by "|", e.g. "abc|p100".
				String callbackInfo= payInfo.customInfo + "|" + payInfo.productId;
				
				platform.payment(mActivity, serverId, payInfo.roleId, payInfo.totalAmount, callbackInfo, new GamePlatformListener(){
					@Override
					public void paymentResult(int iRet) {
					 super.paymentResult(iRet);
						
					 if(2 == iRet){
						 debug("*** pay successed");
						 platformCallBackWrapper.payCallBack(PlatformCallBack.ErrorCode.PaySuccess.ordinal(), "");
					 }
					 else{
						 debug("pay fail, result="+iRet);
						 platformCallBackWrapper.payCallBack(PlatformCallBack.ErrorCode.PayFail.ordinal(), "");
					}
					
				}});
				
			}
		
		});
		
	}

	/**
	 * Sends an af_purchase event; only googlePay calls this, and only after a successful payment.
	 */
	void appsflyer_pay(int money,String productid,String productname,String currency)
	{
		Map<String, Object> eventValue = new HashMap<String, Object>();
		//收益價格
 		eventValue.put("af_revenue", money);
		//商品名稱
 		eventValue.put("af_content_type", productname);

		//產品ID
 		eventValue.put("af_productId", productid);
		//貨幣代碼
		eventValue.put("af_currency", currency);
		
    	AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValue);
		
	}
	
	/**
	 * Unlike payment, this calls the SDK on the calling thread and removes every space from the
	 * raw parameters before SdkPayInfo parses them.
	 */
	void googlePay(String parameters) {
		debug("*** googlePay()");
		parameters = parameters.replace(" ","" );
		final SdkPayInfo payInfo = new SdkPayInfo(parameters);
		debug("*** googlePay() payInfo.productId=" + payInfo.productId + ";payInfo.totalAmount=" + payInfo.totalAmount + ";serverId="+ "ppsmobile_s"+payInfo.serverId  + ";payInfo.roleId="  + payInfo.roleId  + ";callbackInfo=" + payInfo.customInfo + "|" +payInfo.productId );
		String severid = payInfo.serverId;
		severid = severid.replace(".", "");

		debug("severid="+severid);
		String serverId = "ppsmobile_s"+severid;
		String callbackInfo= payInfo.customInfo + "|" + payInfo.productId;
		platform.googlePlay(mActivity, payInfo.productId, payInfo.totalAmount, serverId, payInfo.roleId, callbackInfo, new GamePlatformListener(){
			@Override
			public void paymentResult(int iRet) {
				super.paymentResult(iRet);
				if(2 == iRet){
					debug("*** pay successed");
					// Revenue is reported as totalAmount with the fixed currency "TWD".
					appsflyer_pay(payInfo.totalAmount,payInfo.productId,payInfo.productName,"TWD");
					platformCallBackWrapper.payCallBack(PlatformCallBack.ErrorCode.PaySuccess.ordinal(), "");
				}else{
					debug("pay fail, result="+iRet);
					platformCallBackWrapper.payCallBack(PlatformCallBack.ErrorCode.PayFail.ordinal(), "");
				}
			}
		});
	}

	/**
	 * Sends af_createRole and then tells the SDK the role was created; unlike the pay paths, dots
	 * in serverId are kept as they are.
	 */
	@Override
	public void playerCreated(String parameters) {
		debug("*** playerCreated()");
		final SdkRoleInfo roleInfo = new SdkRoleInfo(parameters);
		final String serverId = "ppsmobile_s"+roleInfo.serverId;
		
		debug("serverId="+serverId);
		Map<String, Object> eventValue = new HashMap<String, Object>();
	    eventValue.put("af_uid", roleInfo.uid);		//uid
	    eventValue.put("af_roleId", roleInfo.roleId);		//角色id
	    eventValue.put("af_roleName", roleInfo.roleName);	//角色名稱
	    eventValue.put("af_roleLevel", roleInfo.roleLevel);	//角色等級
	    eventValue.put("af_roleVipLevel", roleInfo.roleVipLevel);	//vip等級
	    AppsFlyerLib.getInstance().trackEvent(mActivity, "af_createRole", eventValue);
	    
	    mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				platform.createRole(mActivity, serverId);
				
			}
		});
		
	}

	/**
	 * Same analytics fields as playerCreated, sent as af_login, followed by the SDK's enterGame
	 * call on the UI thread.
	 */
	@Override
	public void playerLogin(String parameters) {
		debug("*** playerLogin()");
		final SdkRoleInfo roleInfo = new SdkRoleInfo(parameters);
		
		final String serverId = "ppsmobile_s"+roleInfo.serverId;
		
		debug("serverId="+serverId);
		Map<String, Object> eventValue = new HashMap<String, Object>();
	    eventValue.put("af_uid", roleInfo.uid);		//uid
	    eventValue.put("af_roleId", roleInfo.roleId);		//角色id
	    eventValue.put("af_roleName", roleInfo.roleName);	//角色名稱
	    eventValue.put("af_roleLevel", roleInfo.roleLevel);	//角色等級
	    eventValue.put("af_roleVipLevel", roleInfo.roleVipLevel);	//vip等級
	    AppsFlyerLib.getInstance().trackEvent(mActivity, "af_login", eventValue);

	    mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				platform.enterGame(mActivity, serverId);
				
			}
		});
	}

	 /**
	  * Runs initSDK on its own thread with a prepared Looper; Looper.loop() then blocks, so the
	  * thread stays alive after initSDK returns.
	  */
	 class TaskThread extends Thread {

	 	@Override
	 	public void run() {
	 		debug("--new Thread do initSDK");
	 		Looper.prepare();
			initSDK();
	 		Looper.loop();
	 	}
	 }
	/**
	 * Both levels are parsed with Integer.parseInt, so a missing or non-numeric level throws
	 * NumberFormatException before any event is sent.
	 */
	@Override
	public void playerLevelup(String parameters) {
		debug("*** playerLevelup()");
		final SdkRoleInfo roleInfo = new SdkRoleInfo(parameters);
		
		int level = Integer.parseInt(roleInfo.roleLevel);
		int vipLevel = Integer.parseInt(roleInfo.roleVipLevel);
		// Fires only at exactly level 90 (89 or 91 send nothing), and separately at exactly VIP 4,
		// so one call can send both events.
		if(level == 90){
			Map<String, Object> eventValue = new HashMap<String, Object>();
	   	    eventValue.put("af_uid", roleInfo.uid);		//uid
	 	    eventValue.put("af_roleId", roleInfo.roleId);		//角色id
	 	    eventValue.put("af_roleName", roleInfo.roleName);	//角色名稱
	 	    eventValue.put("af_roleLevel", roleInfo.roleLevel);	//角色等級
	 	    eventValue.put("af_roleVipLevel", roleInfo.roleVipLevel);	//vip等級
	 	   AppsFlyerLib.getInstance().trackEvent(mActivity, "af_level_90", eventValue);
		}
		
		if(vipLevel == 4){
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_uid", roleInfo.uid);		//uid
		    eventValue.put("af_roleId", roleInfo.roleId);		//角色id
		    eventValue.put("af_roleName", roleInfo.roleName);	//角色名稱
		    eventValue.put("af_roleLevel", roleInfo.roleLevel);	//角色等級
		    eventValue.put("af_roleVipLevel", roleInfo.roleVipLevel);	//vip等級
		    AppsFlyerLib.getInstance().trackEvent(mActivity, "af_VIP4", eventValue);
		}
	}
	
	/**
	 * Returns the string built in onLoginResult, or null if no login has succeeded yet.
	 */
	@Override
	public String getToken() {
		return mToken;
	}

}
