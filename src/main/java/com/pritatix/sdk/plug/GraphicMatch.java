/*
 * Chooses a graphics library identifier and a multithreading flag for the current device, and
 * returns them to the game as a JSON string with status, message and data. init reads properties
 * and the "graphicMatch" plug config to build the download URL, the local file path and the device
 * key, then creates a single-thread executor. start must follow init and queues execMethod on that
 * executor. execMethod reuses the values cached in SharedPreferences when they are current;
 * otherwise it downloads the device list, matches the device in loadGraphicLibData and caches the
 * result. Every reply goes through notifyGame, which posts to the UI thread of the context held in
 * mActivity.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MapUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * 描述：设备图形库模块
 * <pre>
 * 相关接口说明：
 *    1、Init接口
 *      主要说明：初始化接口
 *    2、start 接口
 *      主要说明：启动逻辑接口
 * </pre>
 */
public class GraphicMatch extends ToolPlug {

    /**
     * Set by init; notifyGame casts it to Activity, so passing a non-Activity context sends
     * replies through notifyGame's fallback string instead.
     */
    private Context mActivity;
    private String mDefaultGraphicLib;  // 默认的图形库对应的标识符
    /**
     * Stays 0 unless the plug config supplies a number, and execMethod compares it with the cached
     * version to decide whether to download again.
     */
    private int mVersion;   // 图形库版本
    private boolean mIsOpen = true; // 插件是否打开
    /**
     * execMethod reloads it from SharedPreferences, and loadGraphicLibData sets it to "0" when the
     * device appears in the "multithread" list.
     */
    private String mMultithreadStatus = "1"; // 0、关闭；1、打开
    private String mUrlAddress = ""; // 图形库名单配置文件的url地址
    private String mConfigFilePath = ""; // 图形库名单配置文件的存储路径
    private String mGame = "";
    private String mChannelId = ""; // 渠道号
    private boolean mIsInitSuccess = false; // 是否初始化成功

    private final String CONFIG_FILE_NAME = "graphic_config_file" ; // 配置文件
    private final String CONFIG_VERSION_KEY = "version" ; // 配置项：版本号
    private final String CONFIG_GRAPHIC_KEY = "graphic" ; // 配置项：图形库
    private final String CONFIG_MULTITHREAD_KEY = "multithreadStatus" ; // 配置项：多线程状态

    private final String DEFAULT_GRAPHIC_LIB = "default" ; // 默认的图形库标识符
    /**
     * Written by execMethod on the executor thread and read in the download callback and in
     * notifyGame's fallback.
     */
    private String mGraphicLib; // 最终获取匹配的图形库
    private ExecutorService mExecutor = null;
    private String mDevice;


    @Override
    public void init(Context context) {
        // mIsOpen is reset so that a repeated init starts from the open state until the plug
        // config says otherwise.
        mActivity = context;
        mIsOpen = true;
        try {
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mDefaultGraphicLib = DEFAULT_GRAPHIC_LIB;

            String baseCfgUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
            if(PreCheck.isAnyBlankOrNull(baseCfgUrl)){
                baseCfgUrl = "https://sdk-config.example";
            }
            // The URL takes the form base/game/channel/sdkgraphic/renderConfig.json, and a
            // non-blank "urlAddress" in the plug config replaces it below.
            mUrlAddress = String.format("%s/%s/%s/sdkgraphic/renderConfig.json", baseCfgUrl,mGame,mChannelId);

            // 获取配置文件参数
            Map<String, Object> plugConfig = SdkConfigManager.getInstance().getPlugConfig("graphicMatch");
            if(plugConfig != null && plugConfig.size() > 0){
                String status = String.valueOf(plugConfig.get("status"));
                if("0".equals(status)){
                    mIsOpen = false;
                }
                // This return sits inside the try, so it skips setting mIsInitSuccess and creating
                // the executor; start reports the closed state before it checks either of them.
                if(!mIsOpen) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "未开启图形库插件");
                    return;
                }

                String defaultLib = String.valueOf(plugConfig.get("defaultLib"));
                if(!PreCheck.isAnyBlankOrNull(defaultLib)){
                    mDefaultGraphicLib = defaultLib;
                }
                String urlAddress = String.valueOf(plugConfig.get("urlAddress"));
                if(!PreCheck.isAnyBlankOrNull(urlAddress)){
                    mUrlAddress = urlAddress;
                }
                // Spaces are removed before parseInt, and a non-numeric value throws into the
                // catch below, which leaves init marked as failed.
                String version = String.valueOf(plugConfig.get("version")).replace(" ","");
                if(!PreCheck.isAnyBlankOrNull(version)){
                    mVersion = Integer.parseInt(version);
                }
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "GraphicMatch"
                        + " | " +"status="+status
                        + " | " +"defaultLib="+defaultLib
                        + " | " +"urlAddress="+urlAddress
                        + " | " +"version="+version
                );
            }
            // Lower-cased and with spaces removed, so manufacturer "Acme" and model "X 10" give
            // "acmex10"; list entries in loadGraphicLibData are normalized the same way before
            // comparison.
            mDevice = (Build.MANUFACTURER+Build.MODEL).toLowerCase(Locale.ROOT).replace(" ","");
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "GraphicMatch | 设备："+mDevice);
            // Resolves to filesDir/plug_graphic/game/channel/renderConfig.json; downloadContent
            // writes to this path and getGraphicLibContent reads from it.
            mConfigFilePath = String.format("%s/%s/%s/%s/%s.json", context.getFilesDir().getAbsolutePath(), "plug_graphic",mGame, mChannelId,"renderConfig");
            mIsInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "GraphicMatch | 初始化失败");
            mIsInitSuccess = false;
        }
        // Created after the try/catch, so it also exists after a failed init; start still rejects
        // that case through mIsInitSuccess.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void start(final Context context,final Callable<Object> callable, String param) {
        super.start(context, callable, param);
        try {
            // Without a callback there is nothing to report to, so the call only logs.
            if(callable == null){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "GraphicMatch | 传入回调为空！");
                return;
            }
            // A closed plug gets PLUG_STATUS_CLOSE with null data, while a failed init gets FAIL
            // with the literal "default" library rather than mDefaultGraphicLib.
            if(!mIsOpen){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "GraphicMatch | 功能不可用！");
                notifyGame(SdkConstant.PLUG_STATUS_CLOSE,"功能不可用！",callable);
                return;
            }
            if(!mIsInitSuccess ){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "GraphicMatch | 初始化失败！");
                Map<String,Object> data = new HashMap<>();
                data.put(CONFIG_GRAPHIC_KEY, DEFAULT_GRAPHIC_LIB);
                data.put(CONFIG_MULTITHREAD_KEY, mMultithreadStatus);
                notifyGame(SdkConstant.PLUG_STATUS_FAIL,"初始化失败！",data,callable);
                return;
            }
            if(mExecutor == null){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "GraphicMatch | 初始化失败！无法执行");
                Map<String,Object> data = new HashMap<>();
                data.put(CONFIG_GRAPHIC_KEY, DEFAULT_GRAPHIC_LIB);
                data.put(CONFIG_MULTITHREAD_KEY, mMultithreadStatus);
                notifyGame(SdkConstant.PLUG_STATUS_FAIL,"初始化失败！无法执行",data,callable);
                return;
            }
            // The single executor thread runs queued start calls one after another, and each reply
            // reaches the game later through notifyGame.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    execMethod(callable);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "start 发生异常！");
            // Any exception during dispatch still answers the game with the fixed fallback
            // library.
            Map<String,Object> data = new HashMap<>();
            data.put(CONFIG_GRAPHIC_KEY, DEFAULT_GRAPHIC_LIB);
            data.put(CONFIG_MULTITHREAD_KEY, mMultithreadStatus);
            notifyGame(SdkConstant.PLUG_STATUS_FAIL,"start 发生异常！",data,callable);

        }

    }

    @Override
    public void eventReport(Context context, String eventKey, String eventValue, Callable<Object> callable) {
        super.eventReport(context, eventKey, eventValue, callable);
    }

    @Override
    public void close() {
        super.close();
    }



    // 具体逻辑
    private void execMethod(final Callable<Object> gameCallable){
        try {
            File configFile = new File(mConfigFilePath);   // 本地配置文件
            // The version is stored as a string with a default of "0", and the parseInt below
            // throws into the outer catch if that string is not numeric.
            String localVersion = String.valueOf(SharedPreferencesUtil.get(mActivity, CONFIG_FILE_NAME, CONFIG_VERSION_KEY, "0")); // 本地图形库对应的版本号
            mGraphicLib = String.valueOf(SharedPreferencesUtil.get(mActivity, CONFIG_FILE_NAME, CONFIG_GRAPHIC_KEY, "")); // 本地最后匹配的图形库
            mMultithreadStatus = String.valueOf(SharedPreferencesUtil.get(mActivity, CONFIG_FILE_NAME, CONFIG_MULTITHREAD_KEY, "1")); // 是否支持多线程
            // This is the cache hit: for example, with mVersion 3, a stored "3", an existing file
            // and a stored library "x", the game receives "x" without any network call; with
            // mVersion 4, the download runs.
            if(configFile.exists() && mVersion<=Integer.parseInt(localVersion) && !PreCheck.isAnyBlankOrNull(mGraphicLib)){
                // 已经存在最新的配置文件
                Map<String,Object> data = new HashMap<>();
                data.put(CONFIG_MULTITHREAD_KEY, mMultithreadStatus);

                // 回调信息
                if(!PreCheck.isAnyBlankOrNull(mGraphicLib)){
                    data.put(CONFIG_GRAPHIC_KEY, mGraphicLib);
                }else {
                    data.put(CONFIG_GRAPHIC_KEY, mDefaultGraphicLib);
                }
                notifyGame(SdkConstant.PLUG_STATUS_SUCCESS,"success",data,gameCallable);
            }else {
                // 需要重新下载配置文件
                initGraphicLibData(new Callable<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // If the download fails, the reply uses the cached library, or
                        // mDefaultGraphicLib when no library is cached, and it still carries
                        // SUCCESS status.
                        String commitLib = mDefaultGraphicLib;
                        if(!PreCheck.isAnyBlankOrNull(mGraphicLib)) {
                            commitLib = mGraphicLib;
                        }
                        try {
                            if (aBoolean) {
                                // 如果成功下载配置文件，就需要匹配图形库配置文件，更新本地配置
                                commitLib = loadGraphicLibData();

                                // The version is saved only after a successful download, so a
                                // later execMethod with the same mVersion takes the cache branch.
                                SharedPreferencesUtil.put(mActivity, CONFIG_FILE_NAME, CONFIG_VERSION_KEY, mVersion+"");
                                SharedPreferencesUtil.put(mActivity, CONFIG_FILE_NAME, CONFIG_GRAPHIC_KEY, commitLib);
                            }
                            Map<String,Object> data = new HashMap<>();
                            data.put(CONFIG_GRAPHIC_KEY, commitLib);
                            data.put(CONFIG_MULTITHREAD_KEY, mMultithreadStatus);
                            notifyGame(SdkConstant.PLUG_STATUS_SUCCESS,"success",data ,gameCallable);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Map<String,Object> data = new HashMap<>();
                            data.put(CONFIG_GRAPHIC_KEY, commitLib);
                            data.put(CONFIG_MULTITHREAD_KEY, mMultithreadStatus);
                            notifyGame(SdkConstant.PLUG_STATUS_FAIL,"fail (exception happened)",data ,gameCallable);
                        }
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
            // The JSON is built by hand and the callable is called directly on the executor
            // thread, bypassing notifyGame and the UI thread.
            String callBackValue = String.format("{\"data\":{\"graphic\":\"%s\",\"multithreadStatus\":\"%s\"},\"message\":\"fail\",\"status\":\"%s\"}", mDefaultGraphicLib,mMultithreadStatus,SdkConstant.PLUG_STATUS_FAIL);
            if(gameCallable != null){
                gameCallable.call(callBackValue);
            }
        }
    }


    /**
     * A download that throws before its thread starts is reported to the caller as false, so
     * initDataCallable is called on both the success and the failure path.
     */
    private void initGraphicLibData(final Callable<Boolean> initDataCallable){
        try {
            downloadContent(mActivity, mConfigFilePath, mUrlAddress, new Callable<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if(initDataCallable != null){
                        initDataCallable.call(aBoolean);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if(initDataCallable != null){
                initDataCallable.call(false);
            }
        }
    }

    //读取图形库名单信息
    private String loadGraphicLibData(){
        // The file is expected to be a JSON object: "multithread" maps to an array of device names
        // with multithreading off, and every other key is a library name mapped to an array of
        // device names. For example, {"multithread":["Acme X10"],"vk":["acme x10"]} on device key
        // "acmex10" sets the flag to "0" and returns "vk".
        try {
            String result = getGraphicLibContent();
            if(!PreCheck.isAnyBlankOrNull(result)){
                Map<String, Object> mapParams = MapUtil.getInstance().getMapParams(result);
                if(mapParams != null && !mapParams.isEmpty()){

                    // 获取多线程状态
                    String multithread = String.valueOf(mapParams.get("multithread"));
                    // The flag is reset to "1" and saved before the scan, so a device that is no
                    // longer listed gets multithreading back.
                    mMultithreadStatus = "1";
                    SharedPreferencesUtil.put(mActivity, CONFIG_FILE_NAME, CONFIG_MULTITHREAD_KEY, mMultithreadStatus);
                    if(!PreCheck.isAnyBlankOrNull(multithread)){
                        JSONArray multithreadList = new JSONArray(multithread);
                        for (int i = 0; i < multithreadList.length(); i++) {
                            String s = String.valueOf(multithreadList.get(i)).toLowerCase(Locale.ROOT).replace(" ","");
                            if(mDevice.equals(s)){
                                mMultithreadStatus = "0";
                                SharedPreferencesUtil.put(mActivity, CONFIG_FILE_NAME, CONFIG_MULTITHREAD_KEY, mMultithreadStatus);
                                break;
                            }
                        }
                    }

                    // 获取图形库选择
                    for (Map.Entry<String, Object> entry : mapParams.entrySet()) {
                        String graphic = entry.getKey();
                        if("multithread".equalsIgnoreCase(graphic)){
                            continue;
                        }
                        String value = String.valueOf(entry.getValue());
                        // A value that is not a JSON array throws into the catch, which returns
                        // the default library; the multithread flag has already been updated by
                        // then.
                        JSONArray devices = new JSONArray(value);
                        for (int i = 0; i < devices.length(); i++) {
                            String s = String.valueOf(devices.get(i)).toLowerCase(Locale.ROOT).replace(" ","");
                            if(mDevice.equalsIgnoreCase(s)){
                                SharedPreferencesUtil.put(mActivity, CONFIG_FILE_NAME, CONFIG_GRAPHIC_KEY, graphic);
                                return graphic;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // A missing or empty file, an unparseable map, no matching device or an exception all end
        // here, and the caller then caches mDefaultGraphicLib as the library.
        return mDefaultGraphicLib;
    }

    /**
     *@描述:获取图形库名单信息
     */
    public String getGraphicLibContent() {
        // Returns "" when the file does not exist or cannot be read, and loadGraphicLibData treats
        // that as no data.
        String result = "";
        try {
            File file = new File(mConfigFilePath);
            if(file.exists()){
                InputStream inputStream = new FileInputStream(file.getAbsolutePath());
                result = FileUtil.readAssetsTxt(inputStream);
            }else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG,"本地文件为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"读取本地图形库名单信息异常:" + e.getMessage());
        }
        return result;
    }


    private void notifyGame(final String status, final String message, final Callable<Object> callable){
        // Used for replies that have no data payload, such as the closed state.
        notifyGame(status,message,null,callable);
    }

    // 回调
    private void notifyGame(final String status, final String message,final Map<String, Object> data, final Callable<Object> callable){
        try {
            // If the context is not an Activity, the cast throws and the catch below answers
            // directly on the calling thread.
            Activity activity = (Activity) mActivity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reply map is assembled inside run, so the callback receives status,
                    // message and data on the UI thread.
                    Map<String,Object> callBackData = new HashMap<>();
                    callBackData.put("status",status);
                    callBackData.put("message",message);
                    callBackData.put("data",data);
                    if(callable != null){
                        callable.call(JsonUtil.getInstanceNoCode().toJson(callBackData));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            // The fallback prefers the cached library over the default and keeps the original
            // status, but replaces the message with a hint to check the context.
            String graphic = mDefaultGraphicLib;
            if(!PreCheck.isAnyBlankOrNull(mGraphicLib)){
                graphic = mGraphicLib;
            }
            String callBackValue = String.format("{\"data\":{\"graphic\":\"%s\",\"multithreadStatus\":\"%s\"},\"message\":\"%s\",\"status\":\"%s\"}", graphic,mMultithreadStatus, "回调异常，请检查传入的context是否是Activity或者重试",status);
            if(callable != null){
                callable.call(callBackValue);
            }
        }
    }



    /**
     * 文件下载
     */
    private void downloadContent(final Context context, final String filePath, final String url ,final Callable<Boolean> downloadCallback){
        // Each download gets a new thread separate from the executor, and downloadCallback is
        // called exactly once on that thread with the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                File file = new File(filePath);
                try {
                    // Creates the plug_graphic/game/channel directories so that the file can be
                    // written on the first download.
                    if(!file.getParentFile().exists()){
                        file.getParentFile().mkdirs();
                    }
                    // 5000 is passed to HttpUtils as its third argument, and a null result is
                    // turned into an exception so that isSuccess stays false.
                    File downloadFile = HttpUtils.httpGetFile(file.getAbsolutePath(), url, 5000);
                    if(downloadFile != null){
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, url +"："+"下载成功");
                        isSuccess = true;
                    }else {
                        throw new Exception("下载失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, file.getName()  +"："+"下载失败");
                }
                if(null != downloadCallback){
                    downloadCallback.call(isSuccess);
                }
            }
        }).start();

    }

}
