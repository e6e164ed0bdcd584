/*
 * Sends ad-monetization events to a reporting endpoint as signed JSON posts. init reads the game
 * and channel from properties and the package name and version from the context, and lets the
 * remote "flyingAdLog" plugin config turn reporting off or replace the key and URL. init must run
 * before sdkReport, because mIsOpen starts false and the pool starts null. sdkReport checks the
 * switch and init state, parses the caller's JSON and queues the work on a four-thread pool.
 * execReport then builds the request map and HMAC signature, and doReport posts it, retrying blank
 * or network-busy replies and reporting the outcome to the optional callable as a boolean.
 */
package com.pritatix.sdk.flying;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HmacSignUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FlyingADLogHelper {

    /**
     * Created by init and null before that; sdkReport checks it before queuing work.
     */
    private ExecutorService mExecutor = null;
    /**
     * Retry budget given to doReport: with 3, a blank or busy reply is posted again up to three
     * times, so at most four posts go out per report.
     */
    private static int TIMES_PUSH = 3; //url上报异常情况下的重推次数

    private boolean mIsInitSuccess = false; //是否初始化成功，默认false
    private String mGame = ""; //game
    private String mChannelNo = ""; //渠道号
    private String mPackageName = "";//包名
    private String mPkgVerName = "";//版本号

    private String mIronsourceUrl;

    private String mSecretKey = "";//密钥

    private boolean mIsOpen = false;

    private Context mContext;

    /**
     * The holder class is initialized only on the first getInstance call, so the JVM creates the
     * single shared instance without explicit locking.
     */
    private static class FlyingADLogHolder {
        private static final FlyingADLogHelper INSTANCE = new FlyingADLogHelper();
    }

    public static FlyingADLogHelper getInstance() {
        return FlyingADLogHolder.INSTANCE;
    }

    public void init(Context context){

        mContext = context;

        // Opened first so that only an explicit remote status of "0" turns reporting off; a
        // missing or empty plugin config leaves it on. It is set before the try, so a failed init
        // still leaves the switch open and sdkReport then stops on mIsInitSuccess.
        mIsOpen = true;

        try{
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mPackageName = mContext.getPackageName();
            mPkgVerName = ApkUtil.getVersionName(mContext) + "";

            //默认值
            mIronsourceUrl = "https://adsapi.example/api/monetize_data/ironsource_v2";

            // Built-in signing key, used unless the remote config supplies its own.
            mSecretKey = AesUtil.decrypt("1HXh/ZCsFA1NEof+hQkXcJaL8p8M7MkoufnNAYvjp4r=");

            //通过远程参数获取密钥、上报地址以及开关
            Map<String,Object> mapFlyingAdLog = SdkConfigManager.getInstance().getPlugConfig("flyingAdLog");
            if(mapFlyingAdLog != null && mapFlyingAdLog.size() > 0){

                // String.valueOf lets both a numeric 0 and the string "0" match; any other value,
                // including an absent one, keeps reporting on.
                if("0".equals(String.valueOf(mapFlyingAdLog.get("status")))){

                    mIsOpen = false;

                }

                String secretKey = String.valueOf(mapFlyingAdLog.get("secretKey"));
                if(!PreCheck.isAnyBlankOrNull(secretKey)){
                    mSecretKey = secretKey;
                }

                String ironsourceUrl = String.valueOf(mapFlyingAdLog.get("ironsourceUrl"));
                // The remote URL replaces the default only when it is non-blank and starts with
                // "http", which also admits https URLs.
                if(!PreCheck.isAnyBlankOrNull(ironsourceUrl)
                    && ironsourceUrl.startsWith("http")){
                    mIronsourceUrl = ironsourceUrl;
                }

            }

            mIsInitSuccess = true;

        }catch (Exception e){
            // Any exception above leaves mIsInitSuccess false, so sdkReport refuses every report
            // until a later init succeeds.
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLogHelper | 初始化失败", e);
            mIsInitSuccess = false;
        }

         // The pool is created even when the config steps above threw, so mExecutor can be
         // non-null while mIsInitSuccess is false. A pool from an earlier init is shut down.
         if(mExecutor != null){
             mExecutor.shutdown();
         }
         mExecutor = Executors.newFixedThreadPool(4);

    }


    /**
     * Each early exit sends nothing and gives false to the callable; the checks run in this order:
     * switch, init result, pool, parse, status.
     */
    public void sdkReport(Context context, final String data, final Callable callable){

        if(!mIsOpen){
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | 开关未打开");
            if (callable != null) {
                callable.call(false);
            }
            return;
        }

        if(!mIsInitSuccess){
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLogHelper | 初始化失败！");
            if (callable != null) {
                callable.call(false);
            }
            return ;
        }

        if(mExecutor == null){
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLogHelper | 初始化失败！无法执行");
            if (callable != null) {
                callable.call(false);
            }
            return;
        }

        // data is a String here, so getParams always takes its JSON branch and every value arrives
        // as a string.
        Map<String, Object> map = getParams(data);

        // A null or empty map covers null data, JSON that fails to parse, and a JSON object with
        // no keys.
        if(map == null || map.size() < 1){
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLogHelper | 参数解析异常，请检查！");
            if (callable != null) {
                callable.call(false);
            }
            return;
        }

        // String.valueOf turns absent keys into the text "null", not Java null.
        String status = String.valueOf(map.get("status"));
        String adPlatform = String.valueOf(map.get("adPlatform"));
        String adType = String.valueOf(map.get("adType"));
        String place = String.valueOf(map.get("place"));

        String sid = String.valueOf(map.get("sid"));
        String extend = String.valueOf(map.get("extend"));


        if(PreCheck.isAnyBlankOrNull(status)){
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLogHelper | status为空！");
            if (callable != null) {
                callable.call(false);
            }
            return;
        }

        // Parsed on the caller's thread before anything is queued; for example "7" becomes 7,
        // which later makes execReport include extend.
        int statusRes = Integer.parseInt(status);

        // The report runs on a pool thread, so sdkReport returns before the post is sent and the
        // callable fires later.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                execReport(statusRes, adPlatform, adType, place, sid, extend, data, callable);

            }
        });

    }

    private void execReport(int status, String adPlatform, String adType, String place, String sid, String extend, String data, Callable callable){

        String url = "";

        try{
            Map<String, Object> map = new HashMap<>();

            map.put("gameCode", mGame);
            map.put("bundleId", mPackageName);
            map.put("channel", mChannelNo);
            map.put("clientVer", mPkgVerName);

            // The account is the channel followed by the sid; channel "10" and sid "abc" give
            // "10abc". The same value goes into both the map and the signature.
            String account = mChannelNo + sid;

            map.put("account", account);
            map.put("timestamp", System.currentTimeMillis() + "");
            map.put("sid", sid);

            map.put("status", status);
            map.put("place", place);
            map.put("placeType", "1".equals(adType)?"激励视频":"");

            String media = "";
            // Only adPlatform "1" has an endpoint; for any other platform, media and url stay
            // empty strings.
            if(adPlatform.equals("1")) {
                //ironsource

                media = "ironsource";

                url = mIronsourceUrl;

            }

            map.put("media", media);

            // extend is sent only for status 7.
            if(status == 7){
                map.put("extend", extend);
            }

            // The signed text lists account, channel, gameCode and sid in alphabetical key order
            // and is keyed with mSecretKey; the result is lowercased before it is sent.
            String sign = HmacSignUtil.HmacSHA1Encrypt("account=" + account + "&channel=" + mChannelNo + "&gameCode=" + mGame + "&sid=" + sid, mSecretKey);

            map.put("sign", sign.toLowerCase());

            // Starts with the full retry budget; data is passed through doReport's retries
            // unchanged.
            doReport(url, map, data, TIMES_PUSH, callable);

        }catch (Exception e){
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLogHelper | 上报参数处理出现异常！");
            if (callable != null) {
                callable.call(false);
            }
        }

    }

    /**
     * Retries happen only on a blank response or the network-busy message. Any other response is
     * parsed as JSON, and a non-zero status is logged but never retried. The callable, when given,
     * gets true for status 0 and false for any failure.
     */
    private void doReport(final String url, final Map data, final String params, final int times, final Callable callable){

        String jsonParams = "";

        try{

            // If serialization fails, jsonParams stays empty and the post goes out with an empty
            // body.
            jsonParams = JsonUtil.getInstanceNoCode().toJson(data);
        }catch (Exception e){
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/json");

        HttpUtils.asyncPost(url, jsonParams, headers, new Callable<String>() {
            @Override
            public void call(String result) {

                BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | asyncPost report result : " + result);

                // A reply that contains this network-busy text is treated like a blank reply and
                // retried.
                String frequently = "您当前网络不佳，请稍后再试";

                try{
                    if(PreCheck.isAnyBlankOrNull(result) || result.contains(frequently)){

                        // times counts the retries left: the budget goes 3, 2, 1, 0, and the next
                        // failure at 0 ends with false.
                        if(times < 1){  //如果已经重推3次了

                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | report fail 已经重推3次 : " + result);
                            if (callable != null) {
                                callable.call(false);
                            }
                            return;
                        }

                        // Retries at once with the same map, so the timestamp and sign stay the
                        // same as in the first post.
                        doReport(url, data, params, times - 1, callable);

                    }else{

                        JSONObject jsonObject = new JSONObject(result);

                        // getInt throws if status is missing or not numeric; the catch below then
                        // reports false.
                        int status = jsonObject.getInt("status");

                        if(status == 0){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | report success : " + result);
                        }else{
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | report fail : " + result);
                        }
                        if (callable != null) {
                            callable.call(status == 0);
                        }

                    }

                }catch (Exception e){
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | report fail 发生异常 : " + result);
                    if (callable != null) {
                        callable.call(false);
                    }
                }

            }
        });
    }


    /**
     * Returns null for null input, for unsupported types or when the JSON fails to parse; a Map
     * argument is returned as the same object, only cast.
     */
    private Map<String, Object> getParams(Object data){

        try{

            Map<String, Object> map;

            if(data == null){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }else if (data instanceof String){
                JSONObject params = new JSONObject((String) data);
                map = jsonToHashMap(params);
            }else if(data instanceof Map){
                map = (Map<String, Object>) data;
            }else{
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }

            return map;

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * optString turns each value into a string: the number 7 becomes "7" and a nested object
     * becomes its JSON text. A failure partway returns the entries collected so far.
     */
    private Map<String, Object> jsonToHashMap(JSONObject params) throws Exception{
        HashMap<String, Object> data = new HashMap<>();
        try{
            Iterator iterator = params.keys();
            while(iterator.hasNext()){
                String key = String.valueOf(iterator.next());
                data.put(key, params.optString(key));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

}
