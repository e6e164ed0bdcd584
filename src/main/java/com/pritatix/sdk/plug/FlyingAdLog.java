/*
 * Reports ad-playback events from the game to a remote endpoint and answers the game through a
 * JSON callback. init must run first: it reads the game, channel, package and version values, sets
 * the default endpoint and signing key, and creates a four-thread pool. A "flyingAdLog" plugin
 * config can override the endpoint and key or switch the feature off. start checks the caller's
 * JSON or map parameters and hands the work to the pool; execReport builds and signs the request
 * body, and doReport posts it, retrying on an empty or network-busy reply. Every outcome,
 * validation errors included, ends in notifyGame, which wraps status, message and the original
 * param into one JSON string.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.ToolPlug;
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

/**
 * IronSource 广告上报
 */
public class FlyingAdLog extends ToolPlug implements PlugManager.IActivityActionListener, IOnLoginListener {
    /**
     * Context given to init; used only there, for the package name and version.
     */
    private Context mContext;
    /**
     * Set to true in init before the config is read, so the feature stays on unless the config
     * status is exactly "0".
     */
    private boolean mIsOpen;
    /**
     * Status codes returned to the game in the "status" field of every callback JSON.
     */
    private final String STATUS_SYSTEM_ERROR = "0"; // 系统错误
    private final String STATUS_SUCCESS = "1";      // 调用成功
    private final String STATUS_FAIL = "-1";        // 调用失败
    private final String STATUS_CLOSE = "30";        // 功能未启用
    private final String STATUS_UNKNOWN = "-2";     // 未知错误
    private final String STATUS_PARAMS_ERROR = "2"; // 参数错误
    private ExecutorService mExecutor = null;
    /**
     * Stays false if anything in init's try block throws; start then rejects every call with
     * STATUS_FAIL.
     */
    private boolean mIsInitSuccess = false;
    private String mGame = "";
    private String mChannelId = "";
    private String mPackageName = "";
    private String mPkgVerName;
    private String mSecretKey;
    private String mIronsourceUrl;
    /**
     * Number of re-posts after the first attempt; doReport counts it down, so one report makes at
     * most four requests.
     */
    private static int TIMES_PUSH = 3;     // 重推次数

    @Override
    public void init(Context context) {
        mContext = context;
        // Registers for activity lifecycle callbacks; every such handler below is empty.
        PlugManager.getInstance().registerActivityActionListener(this);
        mIsOpen = true;
        try {
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mPackageName = mContext.getPackageName();
            // Concatenating with "" turns a null version name into the text "null" instead of
            // leaving the field null.
            mPkgVerName = "" + ApkUtil.getVersionName(mContext);

            mIronsourceUrl = "https://adsapi.example/api/monetize_data/ironsource_v2";
            // Default key for the HMAC signature in execReport; it is replaced when the config
            // supplies a non-blank secretKey.
            mSecretKey = AesUtil.decrypt("1HKg/GEkDA7ZDyl+aRrPxLlO7n9R1OpdouuPCFyiw7u=");

            Map<String, Object> pluginExt = SdkConfigManager.getInstance().getPlugConfig("flyingAdLog");
            // 读取配置项
            if (null != pluginExt && pluginExt.size() > 0) {

                // String.valueOf turns a missing key into "null", so only an explicit "0" disables
                // the feature.
                String status = String.valueOf(pluginExt.get("status"));
                if ("0".equals(status)) {
                    mIsOpen = false;
                }

                String secretKey = String.valueOf(pluginExt.get("secretKey"));
                if (!PreCheck.isAnyBlankOrNull(secretKey)) {
                    mSecretKey = secretKey;
                }

                String ironsourceUrl = String.valueOf(pluginExt.get("ironsourceUrl"));
                // The override is taken only when it starts with "http"; any other value keeps the
                // default endpoint.
                if (!PreCheck.isAnyBlankOrNull(ironsourceUrl) && ironsourceUrl.startsWith("http")) {
                    mIronsourceUrl = ironsourceUrl;
                }

            }

            // Reached only when every step above succeeded.
            mIsInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLog | 初始化失败", e);
            mIsInitSuccess = false;
        }

        // Created outside the try, so the pool exists even after a failed init; start checks
        // mIsInitSuccess before it uses the pool. A pool from an earlier init is shut down.
        if (null != mExecutor) {
            mExecutor.shutdown();
        }
        mExecutor = Executors.newFixedThreadPool(4);
    }

    @Override
    public void start(Context context, Callable<Object> callable, final String param) {
        super.start(context, callable, param);

        try {
            // With no callback there is nowhere to report, so the call is only logged.
            if (null == callable) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "传入回调为空！");
                return;
            }

            // Checks run in this order: feature switch, init result, executor, then parameters.
            // The first failure is reported and ends the call.
            if (!mIsOpen) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "功能不可用！");
                notifyGame(STATUS_CLOSE, "功能不可用！", "", callable);
                return;
            }

            if (!mIsInitSuccess) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败！");
                notifyGame(STATUS_FAIL, "初始化失败！", "", callable);
                return;
            }

            if (null == mExecutor) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败！无法执行");
                notifyGame(STATUS_FAIL, "初始化失败！无法执行", "", callable);
                return;
            }
            // param may be a JSON object string, whose values all become strings through
            // jsonToHashMap. Text that does not parse yields null and a STATUS_PARAMS_ERROR reply.
            Map<String, Object> params = getParams(param);

            if (null == params || params.size() < 1) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "参数解析异常，请检查！");
                notifyGame(STATUS_PARAMS_ERROR, "参数解析异常，请检查！", param, callable);
                return;
            }

            String status = String.valueOf(params.get("status"));
            String adPlatform = String.valueOf(params.get("adPlatform"));
            String adType = String.valueOf(params.get("adType"));
            String place = String.valueOf(params.get("place"));
            String sid = String.valueOf(params.get("sid"));
            // extend is optional and not checked; it is forwarded unchanged.
            String extend = String.valueOf(params.get("extend"));

            if (PreCheck.isAnyBlankOrNull(status)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "status为空！");
                notifyGame(STATUS_PARAMS_ERROR, "status为空！", param, callable);
                return;
            }

            // A non-numeric status throws here and is caught below, so the game gets STATUS_FAIL
            // rather than STATUS_PARAMS_ERROR.
            final int finalStatus = Integer.parseInt(status);

            if (PreCheck.isAnyBlankOrNull(adPlatform)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "adPlatform为空！");
                notifyGame(STATUS_PARAMS_ERROR, "adPlatform为空！", param, callable);
                return;
            }

            if (PreCheck.isAnyBlankOrNull(adType)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "adType为空！");
                notifyGame(STATUS_PARAMS_ERROR, "adType为空！", param, callable);
                return;
            }

            if (PreCheck.isAnyBlankOrNull(place)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "place为空！");
                notifyGame(STATUS_PARAMS_ERROR, "place为空！", param, callable);
                return;
            }

            if (PreCheck.isAnyBlankOrNull(sid)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "sid为空！");
                notifyGame(STATUS_PARAMS_ERROR, "sid为空！", param, callable);
                return;
            }

            // start returns without waiting; the callback is triggered later by the report work
            // running on the pool.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    execReport(finalStatus, adPlatform, adType, place, sid, extend, param, callable);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "start 发生异常！");
            notifyGame(STATUS_FAIL, "start 发生异常！", param, callable);
        }
    }

    @Override
    public void eventReport(Context context, String eventName, String params, Callable<Object> callable) {
        // Only delegates to the base class.
        super.eventReport(context, eventName, params, callable);
    }

    /**
     * Lifecycle callback required by IActivityActionListener; reporting needs no lifecycle
     * handling.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void close() {
        super.close();
        if (null != mExecutor) {
            mExecutor.shutdown();
        }
    }

    /**
     * Returns false, leaving the intent unhandled.
     */
    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Login and logout are ignored; each report builds its account from the channel and sid
     * instead.
     */
    @Override
    public void onLogin(String loginParam) {

    }

    @Override
    public void onLogout(String result) {

    }

    private void execReport(final int status, final String adPlatform, final String adType,
                            final String place, final String sid, final String extend,
                            final String param, Callable<Object> callable) {
        try {
            // Stays empty unless adPlatform is "1".
            String url = "";

            Map<String, Object> map = new HashMap<>();
            map.put("gameCode", mGame);
            map.put("bundleId", mPackageName);
            map.put("channel", mChannelId);
            map.put("clientVer", mPkgVerName);

            // The account is the channel id followed by the sid; for example, channel "10" and sid
            // "5" give "105".
            String account = mChannelId + sid;
            map.put("account", account);
            // Wall-clock time in milliseconds, sent as a string.
            map.put("timestamp", "" + System.currentTimeMillis());
            map.put("sid", sid);
            map.put("status", status);
            map.put("place", place);
            String placeType = "";
            // Only adType "1" maps to a place type (rewarded video); any other value sends an
            // empty placeType.
            if ("1".equals(adType)) {
                placeType = "激励视频";
            }
            map.put("placeType", placeType);

            String media = "";
            // Only adPlatform "1" selects the configured endpoint and its media name; any other
            // platform is answered as a parameter error and nothing is posted.
            if ("1".equals(adPlatform)) {
                url = mIronsourceUrl;
                media = "ironsource";
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "当前不支持该广告平台！");
                notifyGame(STATUS_PARAMS_ERROR, "当前不支持该广告平台！", param, callable);
                return;
            }
            map.put("media", media);
            map.put("extend", extend);

            // Only account, channel, gameCode and sid are signed, in alphabetical key order. With
            // channel "10", game "g" and sid "5" the string is
            // "account=105&channel=10&gameCode=g&sid=5". All other fields are sent unsigned.
            String unSignStr = "account=" + account + "&channel=" + mChannelId + "&gameCode=" + mGame + "&sid=" + sid;

            // HMAC-SHA1 keyed with mSecretKey, lower-cased before it is stored in "sign".
            String signStr = HmacSignUtil.HmacSHA1Encrypt(unSignStr, mSecretKey).toLowerCase();
            map.put("sign", signStr);

            // Starts the post with the full retry budget.
            doReport(url, map, param, TIMES_PUSH, callable);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "上报参数处理出现异常！");
            notifyGame(STATUS_FAIL, "上报参数处理出现异常！", param, callable);
        }
    }

    /**
     * times is the number of retries still allowed. A retry serializes the same map again, so its
     * timestamp and sign match the first attempt.
     */
    private void doReport(final String url, final Map params, final String param, final int times, final Callable callable) {
        String jsonParams = "";
        try {
            jsonParams = JsonUtil.getInstanceNoCode().toJson(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The reply arrives in this callback, and any retry is started from inside it, so attempts
        // run one after another, never in parallel.
        HttpUtils.asyncPost(url, jsonParams, headers, new Callable<String>() {
            @Override
            public void call(String result) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLog | report result : " + result);
                try {
                    // An empty reply, or one containing the network-busy text, counts as a
                    // transport failure. With TIMES_PUSH 3, attempts run with times 3, 2, 1 and 0,
                    // and a failure at 0 reports STATUS_FAIL.
                    if (PreCheck.isAnyBlankOrNull(result) || result.contains("您当前网络不佳，请稍后再试")) {
                        if (times < 1) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLog | report fail 已经重推3次");
                            notifyGame(STATUS_FAIL, "fail:" + result, param, callable);
                        } else {
                            doReport(url, params, param, times - 1, callable);
                        }
                    } else {
                        // Any other reply is read as JSON with an integer "status"; 0 means the
                        // report was accepted.
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("status");
                        if (0 == code) {
                            notifyGame(STATUS_SUCCESS, "success", param, callable);
                        } else {
                            // The server's code and message are passed to the game inside data,
                            // next to param.
                            String message = jsonObject.getString("message");
                            Map<String, Object> data = new HashMap<>();
                            data.put("status", code);
                            data.put("message", message);
                            notifyGame(STATUS_FAIL, message, param, data, callable);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    notifyGame(STATUS_FAIL, "fail:" + result, param, callable);
                }
            }
        });
    }

    /**
     * Short form that sends no extra data.
     */
    private void notifyGame(final String status, final String message, final String param, final Callable<Object> callable) {
        notifyGame(status, message, param, null, callable);
    }


    /**
     * Builds {"status", "message", "data": {data entries plus "param"}} and passes it to callable
     * as one JSON string. A blank message is sent as "".
     */
    private void notifyGame(final String status, final String message, final String param, final Object data, final Callable<Object> callable) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("status", status);
            if (PreCheck.isAnyBlankOrNull(message)) {
                map.put("message", "");
            } else {
                map.put("message", message);
            }
            Map<String, Object> dataMap = null;
            if (null != data) {
                // A Map passed as data is used as is, so "param" is written into the caller's own
                // map.
                dataMap = getParams(data);
            }

            // Null or unparseable data still gives a data object holding param.
            if (null == dataMap) {
                dataMap = new HashMap<>();
            }

            dataMap.put("param", param);

            map.put("data", dataMap);
            if (null != callable) {
                callable.call(JsonUtil.getInstanceNoCode().toJson(map));
            }


        } catch (Exception e) {
            e.printStackTrace();
            // If building or delivering the reply throws, a second reply with status "-1" is
            // attempted. An exception thrown while sending it is not caught here.
            Map<String, Object> map = new HashMap<>();
            map.put("status", STATUS_FAIL);
            map.put("message", "回调异常，请检查传入的context是否是Activity或者重试");

            Map<String, Object> dataMap = getParams(data);

            if (null == dataMap) {
                dataMap = new HashMap<>();
            }

            dataMap.put("param", param);

            map.put("data", dataMap);
            if (null != callable) {
                callable.call(JsonUtil.getInstanceNoCode().toJson(map));
            }

        }
    }

    /**
     * 解析参数
     */
    private Map<String, Object> getParams(Object data) {
        try {
            // Returns null for null input, for types other than String or Map, and for strings
            // that are not valid JSON objects; callers treat null as having no parameters.
            if (null == data) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }

            Map<String, Object> params = null;
            if (data instanceof String) {
                params = jsonToHashMap(new JSONObject((String) data));
            } else if (data instanceof Map) {
                // Unchecked cast: keys and values are not verified.
                params = (Map<String, Object>) data;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }

            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * json 转 map
     * @param jsonObject jsonObject
     * @return map
     * @throws Exception e
     */
    private Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception {
        // Flattens one level only: each value is read with optString, so numbers become text and
        // nested objects or arrays become their JSON text.
        Map<String, Object> dataMap = new HashMap<>();
        try {
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                String value = jsonObject.optString(key);
                dataMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If iteration throws partway, the entries read so far are still returned.
        return dataMap;
    }
}
