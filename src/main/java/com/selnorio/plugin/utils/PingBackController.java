/*
 * Sends analytics pingbacks for plugin initialisation and update events as HTTP GET requests. Each
 * public event method builds a parameter map through getBasicParams, adds its own fields and hands
 * the map to httpRequest, which does all network work on an AsyncTask background thread. Before
 * each pingback the task fills the static game fields in GameConfigs from a game-info request if
 * any of them is empty. It then appends those fields and sends the pingback. Response bodies are
 * read but not used.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.iqiyi.sdk.platform.GamePlatformConstans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PingBackController {


    /**
     * Base endpoint, passed with the full parameter map to GameConfigs.getUrlWithParams to form
     * each pingback URL.
     */
    private static final String PINGBACK_URL = "http://msg.71.am/v5/yx/yxfc";

    /**
     * Sent as yx_func so the endpoint can tell which event a pingback reports; each public event
     * method uses exactly one of these.
     */
    private String PB_YX_FUNC_INIT = "2";                 //init
    private String PB_YX_FUNC_UPDATE = "29";               //存在更新
    private String PB_YX_FUNC_UPDATE_SUCCESS = "30";       //更新成功
    private String PB_YX_FUNC_UPDATE_FAILED = "31";         //更新失败


    /**
     * Allowed update_type values: the update methods turn any input other than the force value
     * into the non-force value.
     */
    private String PB_FORCE_UPDATE = "1";       //强制更新
    private String PB_NON_FORCE_UPDATE = "2";         //非强制更新


    /**
     * Public so callers can pass one of these as fail_type to updateFailedPB, which forwards it
     * unchanged.
     */
    public static final String PB_FAIL_TYPE_NETWORK = "2";                  //网络异常
    public static final String PB_FAIL_TYPE_UPDATE_NON_NETWORK = "6";        //非网络异常



    public static PingBackController pingBackController;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PingBackController getInstance(){
        if (pingBackController == null){
            pingBackController = new PingBackController();
        }
        return pingBackController;
    }

    public void beginInitPB(Context context){
        Map<String,String> params = getBasicParams(context, PB_YX_FUNC_INIT);
        httpRequest(params);
    }

    /**
     * Normalises update_type first, so "1" stays "1" while "3", an empty string or null becomes
     * "2". It then reports that an update exists, with update_cont fixed at "1".
     */
    public void updatePB(Context context,String update_type){
        if (!PB_FORCE_UPDATE.equals(update_type)){
            update_type = PB_NON_FORCE_UPDATE;
        }
        Map<String,String> params = getBasicParams(context, PB_YX_FUNC_UPDATE);
        params.put("update_cont", "1");
        params.put("update_type", update_type);
        httpRequest(params);
    }

    /**
     * Same normalisation and extra fields as updatePB, tagged with the update-success function
     * code.
     */
    public void updateSuccessPB(Context context,String update_type){
        if (!PB_FORCE_UPDATE.equals(update_type)){
            update_type = PB_NON_FORCE_UPDATE;
        }
        Map<String,String> params = getBasicParams(context, PB_YX_FUNC_UPDATE_SUCCESS);
        params.put("update_cont", "1");
        params.put("update_type", update_type);
        httpRequest(params);
    }

    /**
     * Unlike update_type, fail_type is not normalised: whatever the caller passes, including null,
     * goes into the map as is.
     */
    public void updateFailedPB(Context context,String update_type,String fail_type){
        if (!PB_FORCE_UPDATE.equals(update_type)){
            update_type = PB_NON_FORCE_UPDATE;
        }
        Map<String,String> params = getBasicParams(context, PB_YX_FUNC_UPDATE_FAILED);
        params.put("update_cont", "1");
        params.put("update_type", update_type);
        params.put("fail_type", fail_type);
        httpRequest(params);
    }

    /**
     * Builds the fields every pingback shares. The map must be new on each call, because
     * putGameInfoParams later writes into it on the background thread. qy_gid joins the two ids
     * with an underscore, e.g. ids "a" and "b" give "a_b". A null id appears as the text "null"
     * through string concatenation.
     */
    private Map<String,String> getBasicParams(Context context,String yx_func) {
        Map<String,String> params = new HashMap<String, String>();

        String qiyi_id = GameConfigs.getQiYiID(context);
        String game_id2 = GameConfigs.GAMEID;
        // The value comes from GamePlatformConstans.SDKVERSION, which GameAdPlatform.loadPlugin
        // sets to the loaded plugin's versionName.
        String sdk_ver = getSDKVersion();//qipu不能用游戏的版本，对于外挂来说是个插件的版本

        params.put("devicetype", GameUtils.stringToEncode(GameUtils.getDeviceType()));
        params.put("sdk_ver", sdk_ver);
        params.put("sdk_mver", "5.7.0");
        params.put("qd_source", GameUtils.getSourceId(context));
        params.put("device_ver",GameUtils.getOSVersion());
        params.put("terminal", "1");   //固定值
        params.put("area", "1");      //固定值
        params.put("yx_func", yx_func);
        params.put("game_id2",game_id2);
        params.put("qiyi_id", qiyi_id);
        params.put("qy_gid", qiyi_id + "_" +game_id2);

        return  params;
    }



    /**
     * The game-info URL is the task argument so that doInBackground can fill missing game config
     * before it builds the pingback URL. This order matters: putGameInfoParams reads the
     * GameConfigs fields that initGameConfig may just have set. The captured params map is changed
     * on the background thread.
     */
    private void httpRequest(Map<String,String> params){
        String qipuUrl = "http://gameapi.game.iqiyi.com/production/game.info?type=1&id=" + GameConfigs.GAMEID;
        AsyncTask<String, Integer, String> pingBackTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... urlStr) {
                initGameConfig(urlStr[0]);
                String url = GameConfigs.getUrlWithParams(PINGBACK_URL,putGameInfoParams(params));
                urlConnection(url);
                // The result goes to onPostExecute, which only calls the superclass.
                return urlStr[0];
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        };
        pingBackTask.execute(qipuUrl);
    }


    /**
     * Makes a blocking GET with 10-second connect and read timeouts and returns the body only for
     * HTTP 200. Any other status, a malformed URL or an I/O error gives null. Both callers run it
     * from doInBackground, off the main thread.
     */
    private String urlConnection(String urlString){

        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            //判断返回码是否是200
            if (HttpURLConnection.HTTP_OK == code){
                //读取返回内容为字符串
                InputStream is = urlConnection.getInputStream();
                return inputStreamToString(is);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies the stream into memory in 1 KB chunks and decodes it with the platform default
     * charset. If a read fails partway, the result is still the empty string, because jsonString
     * is assigned only after the loop finishes.
     */
    private String inputStreamToString(InputStream is){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = 0;
        byte[] buffer = new byte[1024];
        String jsonString = "";
        try {
            while((len = is.read(buffer)) != -1){
                baos.write(buffer, 0, len);
            }
            jsonString = baos.toString();
            baos.close();
            is.close();
            return jsonString;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonString;
    }



    /**
     * Makes the extra request only while one of the four fields is empty, so after one complete
     * fetch later pingbacks skip it. The fields are written only when ret is "200". getString
     * throws for a missing key and the exception is caught, so fields assigned before the missing
     * key keep their new values.
     */
    private void initGameConfig(String url){
        if (TextUtils.isEmpty(GameConfigs.GAME_NAME) ||
                TextUtils.isEmpty(GameConfigs.QIPU_ID) ||
                TextUtils.isEmpty(GameConfigs.GAME_TYPE) ||
                TextUtils.isEmpty(GameConfigs.OP_MODEL)){
            String result = urlConnection(url);
            if (!TextUtils.isEmpty(result)){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String ret = jsonObject.getString("ret");
                    if ("200".equals(ret)){
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data !=null ){
                            GameConfigs.GAME_NAME = data.getString("game_name");
                            GameConfigs.QIPU_ID = data.getString("qipu_id");
                            GameConfigs.GAME_TYPE = data.getString("game_type");
                            GameConfigs.OP_MODEL = data.getString("op_mode");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Strips one leading "v" or "V", e.g. "v1.2" becomes "1.2"; any other string is returned
     * unchanged.
     */
    private String getSDKVersion(){
        String sdk_ver = GamePlatformConstans.SDKVERSION;
        if (sdk_ver.startsWith("v") || sdk_ver.startsWith("V")){
            sdk_ver = sdk_ver.substring(1);
        }
        return sdk_ver;
    }

    /**
     * Writes into the caller's map in place and returns that same map. The key names differ from
     * the fields: OP_MODEL is sent as op_way and QIPU_ID as game_id. Values are null if no
     * game-info fetch has succeeded.
     */
    private Map<String,String> putGameInfoParams(Map<String,String> params){
        params.put("game_name",GameConfigs.GAME_NAME);
        params.put("game_type",GameConfigs.GAME_TYPE);
        params.put("op_way",GameConfigs.OP_MODEL);
        params.put("game_id",GameConfigs.QIPU_ID);
        return params;
    }

}
