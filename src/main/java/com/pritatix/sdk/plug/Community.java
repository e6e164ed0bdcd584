/*
 * Opens community pages in external apps at the game's request and reports each outcome back
 * through a JSON callback. init stores the context, registers for activity lifecycle events and
 * reads the "community" plug config to decide whether the feature is enabled. start validates the
 * request, turns the data string into a map, and execMethod dispatches on its "method" value to the
 * Facebook or Discord jump. Every failure path ends in notifyGame, which builds a map of status,
 * method and result, serialises it with Gson and delivers it on the UI thread.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Community extends ToolPlug implements PlugManager.IActivityActionListener {

    /**
     * Set only by init and used for the install check, toasts, startActivity and runOnUiThread, so
     * init must run before start; notifyGame also needs it to be an Activity.
     */
    private Context mActivity;

    // Facebook详情粉丝页
    private final String FACEBOOK_URL="https://www.facebook.com/";
    // DISCORD首页
    private final String DISCORD_URL="https://discord.gg";

    /**
     * Package name used both to test whether the Facebook app is installed and to read its
     * versionCode in toFacebookFans.
     */
    private final String FACEBOOK_PKG_NAME="com.facebook.katana";

    //是否开启 true 代表开启 false代表关闭
    private boolean mIsOpen;

    //初始化
    @Override
    public void init(final Context activity) {
        this.mActivity=activity;
        PlugManager.getInstance().registerActivityActionListener(this);
        // The feature defaults to enabled, so a missing, empty or unreadable "community" config
        // leaves it open.
        mIsOpen=true;
        try {
            Map<String, Object> plugConfig = SdkConfigManager.getInstance().getPlugConfig("community");
            if(null!=plugConfig && plugConfig.size()>0) {
                // String.valueOf lets a status stored as the number 0 or the string "0" both
                // disable the feature; a missing status becomes "null" and leaves it enabled.
                if("0".equals(String.valueOf(plugConfig.get("status")))) {
                    mIsOpen = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"初始化Community失败",e);
        }
    }

    //开始事件
    @Override
    public void start(Context activity, Callable<Object> callable, String data) {
        super.start(activity, callable, data);
        Map<String, Object> commdata = new HashMap<>();
        try{
            // With no callback there is nowhere to report, so the request is dropped after
            // logging.
            if(callable==null){
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"传入回调为空！");
                return;
            }
            if(!mIsOpen){
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"功能不可用！");
                commdata.put("data","此功能暂未开启！");
                // Status "30" means the feature is switched off; the other codes used are "2" for
                // bad parameters, "3" for an unknown method, "4" for an app that is not installed
                // and "-1" for an exception.
                notifyGame(SdkConstant.PLUG_STATUS_CLOSE, "", commdata, callable);
                return;
            }
            if (data == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"param 参数不能为空！");
                commdata.put("data","param 参数不能为空！");
                notifyGame(SdkConstant.PLUG_STATUS_PARAMS_ERROR, "", commdata, callable);
                return;
            }
            // A string that is not valid JSON makes getParams return null, and an empty object
            // "{}" gives an empty map; both are reported with status "2".
            Map<String, Object> pdata = getParams(data);
            if(pdata==null || pdata.size() <1){
                commdata.put("data","参数解析异常，请检查！");
                notifyGame(SdkConstant.PLUG_STATUS_PARAMS_ERROR, "", commdata, callable);
                return;
            }
            // A missing "method" key passes null, which makes the switch in execMethod throw; that
            // exception is caught there and reported as "-1".
            execMethod((String) pdata.get("method"), pdata, callable);
        }catch (Exception e){
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"调用start异常",e);
            commdata.put("data","调用start异常");
            notifyGame(SdkConstant.PLUG_STATUS_FAIL, "", commdata, callable);
        }
    }

    @Override
    public void eventReport(Context activity, String eventKey, String payload, Callable<Object> callable) {
        super.eventReport(activity, eventKey, payload, callable);
    }

    //关闭或退出事件
    @Override
    public void close() {
        super.close();
    }

    private void execMethod(String method, Map<String, Object> pdata,Callable<Object> callable){
        try{
            // Method names are matched exactly and case-sensitively, so "Facebook" falls to the
            // default branch and gets status "3".
            switch (method) {
                case "facebook":
                    gotoFacebook(method, pdata, callable);
                    break;
                case "discord":
                    gotoDiscord(method, pdata, callable);
                    break;
                default:
                    BaseUtil.logErrorMsg(ConstantUtil.TAG,"找不到指定方法,请重新确认!!");
                    Map<String, Object> commdata = new HashMap<>();
                    commdata.put("data","找不到指定方法,请重新确认!!");
                    notifyGame("3", method, commdata, callable);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"执行方法异常",e);
            Map<String, Object> commdata = new HashMap<>();
            commdata.put("data","执行方法异常");
            notifyGame(SdkConstant.PLUG_STATUS_FAIL, method, commdata, callable);
        }
    }
    private void gotoFacebook(String method, final Map<String, Object> pdata,Callable<Object> callable) {
        Map<String, Object> commdata = new HashMap<>();
        try{
            if(ApkUtil.hasInstallApp(mActivity,FACEBOOK_PKG_NAME)){
                toFacebookFans(method,pdata,callable);
            }else{
                // The localized not-installed message falls back to English when the resource is
                // blank or missing, and the same text goes to both the toast and the callback.
                String noInstallTips = ResUtil.getLocalString("lt_other_common_uninstall_app");
                if(PreCheck.isAnyBlankOrNull(noInstallTips)){
                    noInstallTips = "App not installed";
                }
                Toast.makeText(mActivity, noInstallTips, Toast.LENGTH_LONG).show();
                commdata.put("data",noInstallTips);
                notifyGame("4", method, commdata, callable);
            }
        }catch (Exception e){
            e.printStackTrace();
            commdata.put("data","跳转facebook异常1");
            notifyGame(SdkConstant.PLUG_STATUS_FAIL, method, commdata,callable);
        }
    }

    private void gotoDiscord(String method, final Map<String, Object> pdata,Callable<Object> callable) {
        Map<String, Object> commdata = new HashMap<>();
        try{
            // The server code is optional: with discordServer "abc" the URL becomes the base plus
            // "/abc", and a blank or missing value opens the base address.
            String discordUrl=DISCORD_URL;
            String discordServer= (String) pdata.get("discordServer");
            if(!PreCheck.isAnyBlankOrNull(discordServer)){
                discordUrl=DISCORD_URL+"/"+discordServer;
            }
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"gotoDiscord discordUrl="+discordUrl);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(discordUrl));
            // A successful launch sends no callback; only an exception, such as no activity able
            // to handle the view intent, reports "-1".
            mActivity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            commdata.put("data","跳转Discord异常1");
            notifyGame(SdkConstant.PLUG_STATUS_FAIL, method, commdata,callable);
        }
    }


    private void toFacebookFans(String method, final Map<String, Object> pdata,Callable<Object> callable) {
        Map<String, Object> commdata = new HashMap<>();
        try{
            // A non-string value under "fansPageId" throws ClassCastException here and is reported
            // as "-1".
            String fansPageId = (String) pdata.get("fansPageId");
            if(PreCheck.isAnyBlankOrNull(fansPageId)){
               // A blank page id falls back to "friends".
               fansPageId="friends";
            }
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(FACEBOOK_PKG_NAME, 0);
            int versionCode = pInfo.versionCode;
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"versionCode="+versionCode);
            String uri;
            if (versionCode >= 3002850) {
                uri = "fb://facewebmodal/f?href=" + FACEBOOK_URL + fansPageId;
            }else {
                uri = "fb://page/" +fansPageId;
            }
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"gotoFacebookFans: "+uri);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            mActivity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            commdata.put("data","跳转facebook异常2");
            notifyGame(SdkConstant.PLUG_STATUS_FAIL, method, commdata,callable);
        }
    }

    /**
     * The callback payload looks like {"status":"4","method":"facebook","result":{"data":"..."}};
     * Gson serialises the nested result map as an object.
     */
    public void notifyGame(final String status, final String method, final Map<String, Object> result, final Callable<Object> callablecb) {
        try {
            ((Activity) mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("status", status);
                    maps.put("method", method);
                    maps.put("result", result);
                    if(callablecb!=null) {
                        callablecb.call(new Gson().toJson(maps));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Map<String, Object> commresult = new HashMap<>();
            commresult.put("data","回调异常，请检查是否传入的context是否是Activity或者重试");
            Map<String, Object> maps = new HashMap<>();
            maps.put("status", SdkConstant.PLUG_STATUS_FAIL);
            maps.put("method", method);
            maps.put("result", commresult);
            if(callablecb!=null) {
                callablecb.call(new Gson().toJson(maps));
            }
        }
    }

    /**
     * Accepts a JSON string or a ready-made map; a map is used as-is without copying, and any
     * other type or a parse failure yields null.
     */
    private Map<String,Object> getParams(Object data){
        try {
            Map<String, Object> params=null;
            if(data==null){
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"data 不能为空！");
                return params;
            }
            if (data instanceof String) {
                JSONObject jsonObject = new JSONObject((String)data);
                params = jsonToHashMap(jsonObject);
            }else if (data instanceof Map) {
                params=(Map<String,Object>)data;
            }else{
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"data 必须为map对象或者json字符串！");
                return params;
            }
            return params;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only top-level keys are read, and optString turns every value into text, so numbers become
     * strings and nested objects become their JSON text.
     */
    private  Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception {
        Map<String, Object> map = new HashMap<>();
        try {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                // Values such as discordServer and fansPageId arrive as strings here, which is why
                // the later (String) casts succeed on JSON input.
                map.put(key, jsonObject.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returning false reports that this listener did not consume the new intent.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
