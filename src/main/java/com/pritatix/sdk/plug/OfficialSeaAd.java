/*
 * Wraps the IronSource rewarded-video SDK as a plugin that a game drives through start() with a
 * JSON request and answers through JSON callbacks. init() reads the game and channel properties
 * and the officialSeaAd plugin config, installs the rewarded-video listener, starts IronSource and
 * creates the worker pool, so it must run before start(). start() validates the request and
 * remembers its callable, raw param, ad type, place and sid in fields. It then hands the work to
 * execMethod on the pool, which either answers an availability query or asks IronSource to show a
 * video. Every SDK listener event reuses those fields to answer the most recent caller, while
 * flyingReport and shushuReport log each stage with a numeric status next to the same fields.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.flying.FlyingADLogHelper;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 正式海外版广告插件
 * </pre>
 */
public class OfficialSeaAd extends ToolPlug implements PlugManager.IActivityActionListener {

    /**
     * Kept from init and cast to Activity for IronSource init, the lifecycle calls and shushu
     * reporting; a non-Activity context makes those casts throw, and each caller catches that.
     */
    private Context mContext;

    /**
     * Receives only the availability-change broadcast, separate from the per-request callable;
     * when it is null that broadcast is skipped.
     */
    private Callable<Object> mGlobalCallback;

    /**
     * 状态码定义
     */
    private final String STATUS_SYSTEM_ERROR = "0"; //系统出现错误
    /**
     * These values become the status field of every callback JSON; listener events such as a
     * failed show also use STATUS_SUCCESS and put their outcome in data.code instead.
     */
    private final String STATUS_SUCCESS = "1"; //成功
    private final String STATUS_FAIL = "-1"; //失败
    private final String STATUS_CLOSE = "30";//功能不存在
    private final String STATUS_UNKNOWN = "-2"; //未知
    private final String STATUS_PARAMS_ERROR = "2"; //参数异常

    /**
     * 消息定义
     */
    private final String MESSAGE_SUCCESS = "success";

    /**
     * 广告平台定义
     */
    private final String PLATFORM_IRONSOURCE = "1";

    /**
     * 激励视频广告类型
     */
    private final String TYPE_IRONSOURCE_R_VID = "1";

    /**
     * ironsource内容
     */
    private String mIronSourceAppKey;
    /**
     * Set to true in init, and only a config value of exactly "0" for ironSourceStatus turns it
     * off; isOpen reads it before any request runs.
     */
    private boolean mIronSourceIsOpen;
    /**
     * Set only by the IronSource initialization callback; until then ironSourceExec refuses every
     * request with STATUS_FAIL rather than queuing it.
     */
    private boolean mIsIronSourceInitComplete;

    /**
     * Created at the end of init; start dereferences it, so calling start before init throws
     * inside start and is answered with STATUS_FAIL.
     */
    private ExecutorService mExecutor = null;

    private String mGame = "";
    private String mChannelId = "";
    /**
     * Raw param of the latest start call, echoed as data.param in every listener callback.
     */
    private String mGameParam = "";

    /**
     * Ad type, place and sid of the latest accepted request; flyingReport and shushuReport copy
     * them into each report, so the reports sent during init carry these empty defaults.
     */
    private String mAdType = "";
    private String mAdPlace = "";
    private String mSid = "";
    /**
     * Callable of the latest start call; listener events answer only this one, so an older request
     * stops receiving events once a newer start passes the blank-param check.
     */
    private Callable<Object> mCallable = null;


    public OfficialSeaAd() {}

    /**
     * 设置全局通知监听器
     */
    public void setGlobalNotificationListener(Callable<Object> globalListener) {
        this.mGlobalCallback = globalListener;
    }

    /**
     * 插件初始化
     */
    public void init(Context context) {
        this.mContext = context;
        PlugManager.getInstance().registerActivityActionListener(this);
        // Defaults to open, so a missing or empty config leaves IronSource enabled.
        mIronSourceIsOpen = true;

        try {
            //获取game和渠道信息
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

            // A null or empty config keeps the app key null and the switch open; any exception
            // here is logged and init carries on to the SDK setup below.
            Map<String, Object> config = SdkConfigManager.getInstance().getPlugConfig("officialSeaAd");
            if (config != null && config.size() > 0) {
                //判断功能开关是否开启
                String status = String.valueOf(config.get("ironSourceStatus"));
                if ("0".equals(status)) {
                    mIronSourceIsOpen = false;
                }

                // String.valueOf turns a missing key into the text "null" rather than a null
                // reference, and that text is what IronSource.init then receives.
                mIronSourceAppKey = String.valueOf(config.get("ironSourceKey"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "OfficialSeaAd初始化失败:" + e.getMessage());
        }

        // Kept in a separate try so that a config failure above still lets the log helper, the
        // listener and the SDK start; the listener is attached before IronSource.init is called.
        try {
            //********飞天日志初始化*********//
            FlyingADLogHelper.getInstance().init(mContext);
            //********ironsource*********//
            IronSource.setRewardedVideoListener(mRewardedVideoListener);
            //********自身上报_初始化*********//
            flyingReport(1, PLATFORM_IRONSOURCE, null);
            // Like the flying report just above, status 1 marks plugin initialization; mAdType,
            // mAdPlace and mSid are still empty at this point.
            shushuReport(1, PLATFORM_IRONSOURCE, null);
            //********初始化*********//
            IronSource.init((Activity) mContext, mIronSourceAppKey, new InitializationListener() {
                @Override
                public void onInitializationComplete() {
                    // The only place this flag is set, and nothing in the class clears it again.
                    mIsIronSourceInitComplete = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "OfficialSeaAd 第三方广告插件初始化失败:" + e.getMessage());
        }

        // Four worker threads run execMethod, so start returns at once and its result reaches the
        // callable from a pool thread; the pool is created even when SDK setup failed, and
        // requests are then refused in ironSourceExec.
        mExecutor = Executors.newFixedThreadPool(4);
    }

    /**
     * 插件执行
     */
    public void start(Context context, final Callable<Object> callable, final String param) {
        // Every early return below reports STATUS_PARAMS_ERROR or STATUS_CLOSE through the
        // callable, except a null callable, which is only logged because nothing can be answered.
        super.start(context, callable, param);

        try {
            //===参数校验===
            if (callable == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "传入回调为空！");
                return;
            }

            if (PreCheck.isAnyBlankOrNull(param)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "param 参数不能为空！");
                notifyGame(STATUS_PARAMS_ERROR, "param 参数不能为空！", "", callable);
                return;
            }

            // Stored before the param is parsed, so even a request rejected below becomes the
            // target of later listener events.
            this.mCallable = callable;
            this.mGameParam = param;

            //===param参数解析===
            Map<String, Object> mapGameParam = getParams(param);
            // getParams reads the param as a JSON object string; a string that fails to parse
            // gives null and an empty object gives size 0, and both are rejected here.
            if (mapGameParam == null || mapGameParam.size() < 1) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "参数解析异常，请检查！");
                notifyGame(STATUS_PARAMS_ERROR, "参数解析异常，请检查！", param, callable);
                return;
            }

            //===参数获取===
            //广告平台参数
            final String adPlatform = String.valueOf(mapGameParam.get("adPlatform"));
            //广告类型参数
            final String adType = String.valueOf(mapGameParam.get("adType"));
            //业务参数
            final String business = String.valueOf(mapGameParam.get("business"));
            //地点参数
            final String place = String.valueOf(mapGameParam.get("place"));
            //流水号参数
            final String sid = String.valueOf(mapGameParam.get("sid"));

            //===先判断功能是否开放===
            if (!isOpen(adPlatform)) {
                // Runs before the blank test on adPlatform; an unknown platform counts as open in
                // isOpen and execMethod refuses it later.
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "功能不可用:" + adPlatform);
                notifyGame(STATUS_CLOSE, "功能不可用:" + adPlatform, param, callable);
                return;
            }

            //===最外层adPlatform参数的校验===
            if (PreCheck.isAnyBlankOrNull(adPlatform)) {
                // A key missing from the request reaches these checks as the text "null" through
                // String.valueOf, so whether it counts as blank depends on PreCheck.
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "adPlatform为空！");
                notifyGame(STATUS_PARAMS_ERROR, "adPlatform为空！", param, callable);
                return;
            }

            //===adType参数校验===
            if (PreCheck.isAnyBlankOrNull(adType)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "adType为空！");
                notifyGame(STATUS_PARAMS_ERROR, "adType为空！", param, callable);
                return;
            }

            //===business参数的校验===
            if (PreCheck.isAnyBlankOrNull(business)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "business为空！");
                notifyGame(STATUS_PARAMS_ERROR, "business为空！", param, callable);
                return;
            }

            // Business "1" is the availability query and needs no place or sid; any other
            // business, such as "2" for showing, must supply both. Example: {adPlatform:1,
            // adType:1, business:1} passes without place or sid.
            if (!TYPE_IRONSOURCE_R_VID.equals(business)) {
                //===place参数的校验===
                if (PreCheck.isAnyBlankOrNull(place)) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "place为空！");
                    notifyGame(STATUS_PARAMS_ERROR, "place为空！", param, callable);
                    return;
                }

                //===sid参数的校验===
                if (PreCheck.isAnyBlankOrNull(sid)) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "sid为空！");
                    notifyGame(STATUS_PARAMS_ERROR, "sid为空！", param, callable);
                    return;
                }
            }

            // Saved only after validation, so reports for a rejected request keep the previous
            // request's values.
            mAdType = adType;
            mAdPlace = place;
            mSid = sid;

            //===执行具体任务===
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The locals are passed instead of the fields, so a later start that
                    // overwrites the fields cannot change this task's arguments.
                    execMethod(adPlatform, adType, business, place, sid, param, callable);
                }
            });

        } catch (Exception e) {
            // Catches anything thrown above, including the null mExecutor when init has not run.
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "start 发生异常！");
            notifyGame(STATUS_FAIL, "start 发生异常！", param, callable);
        }
    }

    public void eventReport(Context context, String eventKey, String gameInfo, Callable<Object> callable) {
        super.eventReport(context, eventKey, gameInfo, callable);

    }

    public void close() {
        super.close();

    }

    /**
     * 生命周期恢复
     */
    public void onResume() {
        try {
            // Skipped until init has stored a context; a non-Activity context throws on the cast
            // and the exception is only printed.
            if (mContext != null) {
                IronSource.onResume((Activity) mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生命周期暂停
     */
    public void onPause() {
        try {
            if (mContext != null) {
                IronSource.onPause((Activity) mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断功能是否可用
     */
    private boolean isOpen(String adPlatform) {
        // Platforms other than PLATFORM_IRONSOURCE have no switch and count as open, which leaves
        // execMethod to refuse them.
        boolean isOpen = true;

        switch (adPlatform){
            case PLATFORM_IRONSOURCE:
                isOpen = mIronSourceIsOpen;
                break;
        }

        return isOpen;
    }

    /**
     * 执行具体方法
     */
    private void execMethod(final String adPlatform, final String adType, final String business, final String place, final String sid, final String param, final Callable<Object> callable) {
        try {
            // Runs on a pool thread; any exception from the platform branch becomes a STATUS_FAIL
            // callback instead of being lost inside the executor.
            switch (adPlatform) {
                case PLATFORM_IRONSOURCE:
                    ironSourceExec(adType, business, place, sid, param, callable);
                    break;
                default:
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "当前不支持该广告平台");
                    notifyGame(STATUS_FAIL, "当前不支该该广告平台", param, callable);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "执行出现异常！");
            notifyGame(STATUS_FAIL, "执行出现异常！", param, callable);
        }
    }

    /**
     * ironsource 广告逻辑
     */
    private void ironSourceExec(final String adType, final String business, final String place, final String sid, final String param, final Callable<Object> callable){
        // A request that arrives before the initialization callback has fired is refused, not held
        // back for later.
        if (!mIsIronSourceInitComplete) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "ironsource初始化尚未完成");
            notifyGame(STATUS_FAIL, "ironsource初始化尚未完成", param, callable);
            return;
        }

        // Only adType "1" (rewarded video) with business "1" or "2" is known; any other type or
        // business gets STATUS_PARAMS_ERROR.
        switch (adType) {
            case TYPE_IRONSOURCE_R_VID:
                //激励视频
                if (TYPE_IRONSOURCE_R_VID.equals(business)) {
                    //获取广告状态
                    boolean isAllow = IronSource.isRewardedVideoAvailable();
                    // The query result is in data.code. Example: an available video gives
                    // {status:"1", message:"success", data:{code:"1", msg:..., param:<request>}},
                    // and an unavailable one gives code "0" with the same outer status.
                    Map<String, Object> returnGameMap = new HashMap<>();
                    if (isAllow) {
                        returnGameMap.put("code", "1");
                        returnGameMap.put("msg", "广告可以播放");
                    } else {
                        returnGameMap.put("code", "0");
                        returnGameMap.put("msg", "广告不能播放");
                    }

                    notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, param, returnGameMap, callable);
                } else if ("2".equals(business)) {
                    //飞天上报
                    flyingReport(3, PLATFORM_IRONSOURCE, null);
                    //数数上报
                    shushuReport(3, PLATFORM_IRONSOURCE, null);

                    //调用广告显示方法
                    try {
                        // This call only starts the show; later progress, reward and failure reach
                        // the game through mRewardedVideoListener using mCallable and mGameParam.
                        // Report status 3 just above marks the show request.
                        IronSource.showRewardedVideo(place);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers only an exception thrown by the call itself.
                        notifyGame(STATUS_FAIL, "IronSource.showRewardedVideo发生异常", param, callable);
                    }
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "不存在对应的business:" + business);
                    notifyGame(STATUS_PARAMS_ERROR, "不存在对应的business:" + business, param, callable);
                }
                break;
            default:
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "不存在对应的adType:" + adType);
                notifyGame(STATUS_PARAMS_ERROR, "不存在对应的adType:" + adType, param, callable);
                break;
        }
    }

    /**
     * 结果通知游戏侧
     */
    private void notifyGame(final String status, final String message, final String param, final Callable<Object> callable){
        // Sends no extra data, so data holds only the param entry.
        notifyGame(status, message, param, null, callable);
    }

    /**
     * 结果通知游戏侧
     */
    private void notifyGame(final String status, final String message, final String param, final Object data, final Callable<Object> callable){
        try {
            Map<String, Object> map = new HashMap<>();
            // Builds {status, message, data}, where data is the parsed data plus a param entry; a
            // blank message is sent as the empty string.
            map.put("status", status);

            if (PreCheck.isAnyBlankOrNull(message)) {
                map.put("message", "");
            } else {
                map.put("message", message);
            }

            Map<String, Object> realData = null;
            // getParams returns a Map argument as the same object, so param is written into the
            // caller's own map; a JSON string is parsed into a new map of string values.
            if (data != null) {
                realData = getParams(data);
            }
            // Null or unparsable data falls back to an empty map, so data.param is always present.
            if (realData == null) {
                realData = new HashMap<>();
            }
            realData.put("param", param);
            map.put("data", realData);

            if (callable != null) {
                // Nothing is sent when callable is null; the map is serialized by JsonUtil before
                // the call.
                callable.call(JsonUtil.getInstanceNoCode().toJson(map));
            }
        } catch (Exception e) {
            e.printStackTrace();

            // If building or sending the message fails, a second message with STATUS_FAIL and the
            // same data and param is built and sent once more.
            Map<String, Object> map = new HashMap<>();
            map.put("status", STATUS_FAIL);
            map.put("message", "回调异常，请检查传入的context是否是Activity或者重试");
            Map<String, Object> realData = getParams(data);
            if (realData == null) {
                realData = new HashMap<>();
            }
            realData.put("param", param);
            map.put("data", realData);

            if (callable != null) {
                callable.call(JsonUtil.getInstanceNoCode().toJson(map));
            }
        }
    }

    /**
     * 飞天日志上报
     */
    private void flyingReport(int adStatus, String adPlatform, String extend) {
        // Report statuses used in this class: 1 init, 2 video available, 3 show requested, 4
        // opened, 5 closed, 7 show failed, 8 clicked, 10 rewarded; extend carries the error text
        // only for 7.
        try {
            //上报数据
            Map<String, Object> reportData = new HashMap<>();
            reportData.put("status", adStatus);
            reportData.put("adPlatform", adPlatform);
            reportData.put("adType", mAdType);  //广告类型
            reportData.put("place", mAdPlace); //地点
            reportData.put("sid", mSid); //流水号
            reportData.put("extend", extend); //扩展字段

            // Sent with the stored context and a null callback, so the report's own result is not
            // observed; any failure is only logged.
            FlyingADLogHelper.getInstance().sdkReport(mContext, JsonUtil.getInstanceNoCode().toJson(reportData), null);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "OfficialSeaAd | 飞天上报发生异常");
        }

    }

    /**
     * 数数日志上报
     */
    private void shushuReport(int adStatus, String adPlatform, String extend) {
        try {
            //上报数据
            Map<String, Object> reportData = new HashMap<>();
            reportData.put("status", adStatus);
            reportData.put("adPlatform", adPlatform);
            reportData.put("adType", mAdType);  //广告类型
            reportData.put("place", mAdPlace); //地点
            reportData.put("sid", mSid); //流水号
            reportData.put("extend", extend); //扩展字段
            // Same fields as flyingReport plus logType; the context must be an Activity for the
            // cast below.
            reportData.put("logType", "OfficialSeaAd"); //日志上报类型

            ShushuLogHelper.getInstance().doSdkIronSourceLogReport((Activity) mContext, JsonUtil.getInstanceNoCode().toJson(reportData), null);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "OfficialSeaAd | shushu上报发生异常");
        }
    }

    /**
     * 获取数据
     */
    private Map<String, Object> getParams(Object data){
        // Accepts a JSON object string or a Map and returns null for anything else, including null
        // input or a string that fails to parse, so every caller checks for null.
        try {
            if (data == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }

            Map<String, Object> mapData;
            if (data instanceof String) {
                mapData = jsonToHashMap(new JSONObject((String)data));
            } else if (data instanceof Map){
                // Unchecked cast: the same Map instance is returned, not a copy, and its value
                // types are not checked.
                mapData = (Map<String, Object>) data;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }

            return mapData;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * JSONObject对象转化为HashMap
     */
    private Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception{
        Map<String, Object> map = new HashMap<>();

        try {
            // Keys are read once; an exception part-way is printed, and the entries read so far
            // are returned.
            Iterator<String> iterator =  jsonObject.keys();
            String key;
            while (iterator.hasNext()){
                key = String.valueOf(iterator.next());
                // optString stores every value as text, so a numeric field such as adType:1
                // becomes "1" and still matches the string constants; nested objects become their
                // JSON text.
                map.put(key, jsonObject.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * ironsource 广告监听回调
     */
    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        /**
         * 该方法只在播放广告后调用
         * 该事件表示广告正在向用户显示
         */
        public void onRewardedVideoAdOpened() {
            //飞天上报
            flyingReport(4, PLATFORM_IRONSOURCE, null);
            //数数上报
            shushuReport(4, PLATFORM_IRONSOURCE, null);

            // Every listener event answers with STATUS_SUCCESS and puts the event in data.code for
            // the callable and param of the latest start; before any start mCallable is null and
            // notifyGame sends nothing.
            Map<String, Object> returnGameMap = new HashMap<>();
            returnGameMap.put("code", "3");
            returnGameMap.put("msg", "显示广告");
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam, returnGameMap, mCallable);
        }

        /**
         * 该方法只在播放广告后调用
         * 当广告关闭时通知
         */
        public void onRewardedVideoAdClosed() {
            //飞天上报
            flyingReport(5, PLATFORM_IRONSOURCE, null);
            //数数上报
            shushuReport(5, PLATFORM_IRONSOURCE, null);

            // Codes across the events: 0 unavailable, 1 available, 2 rewarded, 3 opened, 4
            // clicked, 5 closed, 6 show failed, 7 ended, 8 started.
            Map<String, Object> returnGameMap = new HashMap<>();
            returnGameMap.put("code", "5");
            returnGameMap.put("msg", "关闭广告");

            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam, returnGameMap, mCallable);
        }

        /**
         * 当视频广告投放已准备好在特定的放置，或当广告投放不再可用时调用
         */
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            Map<String, Object> returnGameMap = new HashMap<>();

            // Can fire without any start call; only the available case sends report status 2.
            if (available) {
                returnGameMap.put("code", "1");
                returnGameMap.put("msg", "广告可以播放");

                //飞天上报
                flyingReport(2, PLATFORM_IRONSOURCE, null);
                //数数上报
                shushuReport(2, PLATFORM_IRONSOURCE, null);
            } else {
                returnGameMap.put("code", "0");
                returnGameMap.put("msg", "广告不能播放");
            }

            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam, returnGameMap, mCallable);

            //通知全局回调
            if (mGlobalCallback != null) {
                // The global message carries cType and available, with available as a JSON
                // boolean, unlike the string codes sent to mCallable.
                Map<String, Object> globalGameMap = new HashMap<>();
                globalGameMap.put("cType", "AdIronsourceVideoNotify");
                globalGameMap.put("available", available);
                mGlobalCallback.call(JsonUtil.getInstanceNoCode().toJson(globalGameMap));
            }
        }

        /**
         * 表示视频已开始播放
         */
        public void onRewardedVideoAdStarted() {
            // Playback start and end send a callback only, with no flying or shushu report.
            Map<String, Object> returnGameMap = new HashMap<>();
            returnGameMap.put("code", "8");
            returnGameMap.put("msg", "广告开始播放");
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam, returnGameMap, mCallable);
        }

        /**
         * 表示视频播放完成
         */
        public void onRewardedVideoAdEnded() {
            Map<String, Object> returnGameMap = new HashMap<>();
            returnGameMap.put("code", "7");
            returnGameMap.put("msg", "广告播放完成");
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam, returnGameMap, mCallable);
        }

        /**
         * 当一个虚拟物品获得成功时触发回调
         *
         * @param placement 包含放置时应该给予的虚拟物品信息
         */
        public void onRewardedVideoAdRewarded(Placement placement) {
            //飞天上报
            flyingReport(10, PLATFORM_IRONSOURCE, null);
            //数数上报
            shushuReport(10, PLATFORM_IRONSOURCE, null);

            // Placement name, reward name and reward amount are passed through from the Placement
            // the SDK hands in.
            Map<String, Object> returnGameMap = new HashMap<>();
            returnGameMap.put("code", "2");
            returnGameMap.put("msg", "发放视频奖励状态");
            returnGameMap.put("placementName", placement.getPlacementName());
            returnGameMap.put("rewardName", placement.getRewardName());
            returnGameMap.put("rewardAmount", placement.getRewardAmount());
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam, returnGameMap, mCallable);
        }

        /**
         * 当播放视频广告失败时调用
         * 返回SDK失败原因的IronSourceError对象
         */
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            //飞天上报
            flyingReport(7, PLATFORM_IRONSOURCE, ironSourceError.toString());
            //数数上报
            shushuReport(7, PLATFORM_IRONSOURCE, ironSourceError.toString());

            // The error text goes into both reports' extend field and into msg; the outer status
            // stays STATUS_SUCCESS, so the game has to read code 6.
            Map<String, Object> returnGameMap = new HashMap<>();
            returnGameMap.put("code", "6");
            returnGameMap.put("msg", "广告播放失败：" + ironSourceError.toString());
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam, returnGameMap, mCallable);
        }

        /**
         * 当广告被用户点击时触发回调
         */
        public void onRewardedVideoAdClicked(Placement placement) {
            //飞天上报
            flyingReport(8, PLATFORM_IRONSOURCE, null);
            //数数上报
            shushuReport(8, PLATFORM_IRONSOURCE, null);

            // Sends the same placement fields as the reward event, under code 4.
            Map<String, Object> returnGameMap = new HashMap<>();
            returnGameMap.put("code", "4");
            returnGameMap.put("msg", "点击广告");
            returnGameMap.put("placementName", placement.getPlacementName());
            returnGameMap.put("rewardName", placement.getRewardName());
            returnGameMap.put("rewardAmount", placement.getRewardAmount());
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam, returnGameMap, mCallable);
        }
    };

    /**
     * These activity-action callbacks are required by PlugManager.IActivityActionListener, and
     * this plugin does nothing in them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
