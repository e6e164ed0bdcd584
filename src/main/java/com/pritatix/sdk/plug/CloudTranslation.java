/*
 * Sends text to a remote translation service and reports the outcome to the game through a
 * callback, as a JSON string. init reads the game and channel identifiers and an optional
 * "cloudTrans" config block, then creates a four-thread pool. The config block can switch the
 * feature off, replace the endpoint and supply an extra request field. start checks the caller's
 * JSON parameters on the calling thread and hands valid requests to the pool, where execMethod
 * builds, encrypts and posts the request body. Every outcome, including failed checks and
 * exceptions, ends in notifyGame, which returns a status, a message and any response data together
 * with the caller's original param string; init must run before start.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * All activity lifecycle callbacks below are empty, so the class acts only through init, start and
 * the HTTP response callback.
 */
public class CloudTranslation extends ToolPlug implements PlugManager.IActivityActionListener {

    /**
     * 上下文
     */
    private Context mActivity;

    /**
     * Feature switch: init sets it to true and clears it only when the plugin config reports
     * status "0". While it is false, start answers every request with status "30".
     */
    private boolean mIsOpen;

    /**
     * Game identifier read from properties in init and sent with every request; it stays an empty
     * string if that read throws.
     */
    private String mGame = "";

    /**
     * Channel identifier read in init and sent with every request; it stays an empty string if
     * that read throws.
     */
    private String mChannelId = "";

    /**
     * Taken from the config's "ydSecretId" entry and added to the request body only when not
     * blank.
     */
    private String mYdSecretId = "";

    /**
     * 功能网络地址
     */
    private String mUrl = "https://cloud-translate.example/sdk/translate/text";

    /**
     * Created at the end of init. If start runs before init, execute on the null pool throws, and
     * start's catch turns that into a status "-1" reply.
     */
    private ExecutorService mExecutor = null;

    /**
     * Status strings sent to the game. Server codes 40001, 40002 and 70002 are passed through
     * unchanged rather than mapped to one of these.
     */
    private final String STATUS_SUCCESS = "1";
    private final String STATUS_SYSTEM_ERROR = "0";
    private final String STATUS_FAIL = "-1";//操作失败
    private final String STATUS_UNKNOWN = "-2";//未知
    private final String STATUS_PARAMS_ERROR = "2";
    private final String STATUS_CLOSE = "30";//功能不可用

    @Override
    public void init(Context context) {
        // Kept so that execMethod can read the device IMEI later.
        mActivity = context;
        PlugManager.getInstance().registerActivityActionListener(this);
        // Set before the config is read, so if reading properties or config throws, the feature
        // stays enabled with the default URL.
        mIsOpen = true;
        try {
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            // 初始化配置
            Map<String, Object> plugConfig = SdkConfigManager.getInstance().getPlugConfig("cloudTrans");
            if (plugConfig != null && plugConfig.size() > 0) {
                // String.valueOf turns the value into text, so a numeric 0 and the string "0" both
                // disable the feature.
                if ("0".equals(String.valueOf(plugConfig.get("status")))) {
                    mIsOpen = false;
                }
                // A missing "url" entry becomes the text "null", which fails the "http" prefix
                // check and keeps the default address.
                String url = String.valueOf(plugConfig.get("url"));
                if (!PreCheck.isAnyBlankOrNull(url) && url.startsWith("http")) {
                    mUrl = url;
                }

                mYdSecretId = String.valueOf(plugConfig.get("ydSecretId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "CloudTranslation初始化失败", e);
        }
        // Created even when the config read failed; up to four requests can be prepared at the
        // same time. A pool from an earlier init is shut down.
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        mExecutor = Executors.newFixedThreadPool(4);
    }

    @Override
    public void start(Context context, final Callable<Object> callable, final String param) {
        super.start(context, callable, param);
        try {
            // With no callback there is nowhere to report a result, so the request is only logged
            // and dropped.
            if (callable == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "传入回调为空！");
                return;
            }
            if (!mIsOpen) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "功能不可用！");
                notifyGame(STATUS_CLOSE, "功能不可用！", param, callable);
                return;
            }

            // Checks run in a fixed order: switch, raw param, parse, content, target language,
            // sid. The first failure sets the reply. Here the reply carries an empty param instead
            // of the original.
            if (PreCheck.isAnyBlankOrNull(param)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "param 参数不能为空！");
                notifyGame(STATUS_PARAMS_ERROR, "param 参数不能为空！", "", callable);
                return;
            }
            // Parses the JSON text into a flat map of string values. Malformed JSON gives null,
            // which leads to a status "2" reply.
            Map<String, Object> paramsMap = getParams(param);
            if (paramsMap == null || paramsMap.size() < 1) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "参数解析异常，请检查！");
                notifyGame(STATUS_PARAMS_ERROR, "参数解析异常，请检查！", param, callable);
                return;
            }
            //目标语言代码
            final String targetLanguage = String.valueOf(paramsMap.get("targetLanguage"));
            // Absent sourceLanguage and content fall back to empty strings. An empty
            // sourceLanguage is later left out of the request.
            final String sourceLanguage = paramsMap.get("sourceLanguage") == null ? "" : String.valueOf(paramsMap.get("sourceLanguage"));
            final String sid = String.valueOf(paramsMap.get("sid"));
            final String content = paramsMap.get("content") == null ? "" : String.valueOf(paramsMap.get("content"));
            if (PreCheck.isAnyBlank(content)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "content为空！");
                notifyGame(STATUS_PARAMS_ERROR, "content为空！", param, callable);
                return;
            }
            if (PreCheck.isAnyBlankOrNull(targetLanguage)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "目标语言代码为空！");
                notifyGame(STATUS_PARAMS_ERROR, "目标语言代码为空！", param, callable);
                return;
            }
            if (PreCheck.isAnyBlankOrNull(sid)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "sid为空！");
                notifyGame(STATUS_PARAMS_ERROR, "sid为空！", param, callable);
                return;
            }

            // Building and posting the request happen on a pool thread, so start returns at once
            // and the result arrives only through the callback.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    execMethod(content, targetLanguage, sid, sourceLanguage, param, callable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "start 发生异常！");
            notifyGame(STATUS_FAIL, "start 发生异常！", param, callable);
        }
    }

    @Override
    public void eventReport(Context context, String eventKey, String eventValue, Callable<Object> callable) {
        super.eventReport(context, eventKey, eventValue, callable);

    }

    @Override
    public void close() {
        super.close();
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
    }

    /**
     * @param content        翻译的内容
     * @param targetLanguage 目标语言
     * @param sid            SID
     * @param sourceLanguage 源语言
     * @param param          请求参数，用于回调
     * @param callable       回调
     */
    private void execMethod(final String content, final String targetLanguage, final String sid,
                           final String sourceLanguage, final String param, final Callable<Object> callable) {
        // Every failure in this method is reported through notifyGame with status "-1" and the
        // caller's original param.
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("game", mGame);// 游戏标示
            requestParams.put("channelId", mChannelId);// 渠道标示
            requestParams.put("content", content);// 翻译的内容
            requestParams.put("targetLanguage", targetLanguage);// 目标语言代码
            requestParams.put("sid", sid);
            requestParams.put("os", 1);// 操作系统
            if (!PreCheck.isAnyBlankOrNull(sourceLanguage)) {
                requestParams.put("sourceLanguage", sourceLanguage);// 源语言
            }
            if (!PreCheck.isAnyBlankOrNull(mYdSecretId)) {
                requestParams.put("ydSecretId", mYdSecretId);
            }

            // The IMEI is optional; when PhoneUtil returns a blank value, the field is left out.
            String imei = PhoneUtil.getImei(mActivity);
            if (!PreCheck.isAnyBlankOrNull(imei)) {
                requestParams.put("imei", imei);
            }
            // The whole parameter map is serialized to JSON and then encrypted with AesUtil. The
            // encrypted text becomes the POST body, while the header still declares
            // application/json.
            String jsonData = AesUtil.encrypt(JsonUtil.getInstanceNoCode().toJson(requestParams));

            HttpUtils.asyncPost(mUrl, jsonData, headers, new Callable<String>() {
                @Override
                public void call(String response) {
                    // A blank response, or one containing the network-error text, counts as a
                    // failed request. The raw response text is appended to the message.
                    if (PreCheck.isAnyBlankOrNull(response) || response.contains("您当前网络不佳，请稍后再试")) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "翻译请求失败！");
                        notifyGame(STATUS_FAIL, "翻译请求失败！" + response, param, callable);
                        return;
                    }
                    try {
                        // The response is flattened by jsonToHashMap, so a nested "data" object
                        // arrives as JSON text, which notifyGame parses again into a map.
                        Map<String, Object> resultMap = getParams(response);
                        if (resultMap == null || resultMap.size() < 1) {
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "翻译返回数据解析失败！");
                            notifyGame(STATUS_FAIL, "翻译返回数据解析失败！", param, callable);
                            return;
                        }
                        // A missing status becomes the text "null", which falls to the default
                        // branch and produces "-2".
                        String statusTemp = String.valueOf(resultMap.get("status"));
                        String messageTemp = String.valueOf(resultMap.get("message"));
                        Object dataObj = resultMap.get("data");

                        // 服务端 status "0" 与 "1" 互换后回调给游戏，其余已知 status 原样回调
                        switch (statusTemp) {
                            // Example: server status "0" reaches the game as "1" with the server
                            // message and data, and server "1" reaches it as "0".
                            case "0":
                                notifyGame(STATUS_SUCCESS, messageTemp, param, dataObj, callable);
                                break;
                            case "1":
                                notifyGame(STATUS_SYSTEM_ERROR, messageTemp, param, dataObj, callable);
                                break;
                            case "40001":
                                notifyGame(statusTemp, messageTemp, param, dataObj, callable);
                                break;
                            case "40002"://文字超过限制
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "文字长度超过限制");
                                notifyGame(statusTemp, messageTemp, param, dataObj, callable);
                                break;
                            case "70002"://请求过于频繁
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "请求过于频繁");
                                notifyGame(statusTemp, messageTemp, param, dataObj, callable);
                                break;
                            // Any other server status is reported as "-2" with a fixed message.
                            // The server's message is dropped but its data is kept.
                            default://未知
                                notifyGame(STATUS_UNKNOWN, "服务端返回未知status", param, dataObj, callable);
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "翻译结果处理出现异常！");
                        notifyGame(STATUS_FAIL, "翻译结果处理出现异常！", param, callable);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "执行翻译出现异常！");
            notifyGame(STATUS_FAIL, "执行翻译出现异常！", param, callable);
        }
    }

    /**
     * Used for replies without server data; the data field then holds only the original param.
     */
    private void notifyGame(final String status, final String message, final String param, final Callable<Object> callable) {
        notifyGame(status, message, param, null, callable);
    }

    /**
     * Builds {"status","message","data"}, where data is the server data map, if it parses, plus a
     * "param" key holding the caller's original request string.
     */
    private void notifyGame(final String status, final String message, final String param, final Object dataObj, final Callable<Object> callable) {
        try {
            Map<String, Object> result = new HashMap<>();
            result.put("status", status);
            // Null or blank messages become an empty string, so the message key is always present.
            if (PreCheck.isAnyBlankOrNull(message)) {
                result.put("message", "");
            } else {
                result.put("message", message);
            }
            Map<String, Object> dataMap = null;
            // dataObj is normally JSON text from the flattened response. Text that is not a JSON
            // object, such as a plain string or an array, makes getParams return null, and data
            // then starts from an empty map.
            if (dataObj != null) {
                dataMap = getParams(dataObj);
            }
            if (dataMap == null) {
                dataMap = new HashMap<>();
            }
            // When dataObj is already a Map, getParams returns that same map, so param is written
            // into it directly.
            dataMap.put("param", param);
            result.put("data", dataMap);
            if (callable != null) {
                callable.call(JsonUtil.getInstanceNoCode().toJson(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback also runs if callable.call itself throws, so the callback may run a
            // second time, with status "-1".
            Map<String, Object> result = new HashMap<>();
            result.put("status", STATUS_FAIL);
            result.put("message", "回调异常，请检查传入的context是否是Activity或者重试");
            Map<String, Object> paramsTemp = getParams(dataObj);
            if (paramsTemp == null) {
                paramsTemp = new HashMap<>();
            }
            paramsTemp.put("param", param);
            result.put("data", paramsTemp);
            if (callable != null) {
                callable.call(JsonUtil.getInstanceNoCode().toJson(result));
            }
        }
    }

    /**
     * Accepts JSON object text or a Map and returns a map; a Map is returned as is. Null, other
     * types and invalid JSON all return null, which callers treat as a parse failure.
     */
    private Map<String, Object> getParams(Object data) {
        try {
            if (data == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }
            Map<String, Object> map = null;
            if (data instanceof String) {
                JSONObject jsonObject = new JSONObject((String) data);
                map = jsonToHashMap(jsonObject);
            } else if (data instanceof Map) {
                map = (Map<String, Object>) data;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }

            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts only the top level, and optString turns every value into a string. Example:
     * {"status":0,"data":{"t":"hi"}} becomes status "0" and data "{"t":"hi"}".
     */
    private Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception {
        Map<String, Object> map = new HashMap<>();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = String.valueOf(iterator.next());
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return map;
        }
        return map;
    }

    @Override
    public void onStart() {

    }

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
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Always returns false for a new intent.
     */
    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

}
