package com.pritatix.sdk.shushu;

import android.app.Activity;

import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK reports. The analytics service is not part of this build, so each report is written as one
 * JSON line to the SDK log.
 */
public class ShushuLogHelper {
    private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();

    public static ShushuLogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Reports that user is about to switch to another account.
     */
    public void setBeforeSwitchUser(UserBean user) {
        Map<String, Object> report = new HashMap<>();
        report.put("event", SdkConstant.SHUSHU_SDK_REPORT_SWITCH_ACCOUNT);
        report.put("uid", user == null ? "" : user.getUid());
        write(report);
    }

    /**
     * Reports an ad event; json is the ad plug's report. The callable, when given, hears true once
     * it is written.
     */
    public void doSdkIronSourceLogReport(Activity activity, String json, Callable<Boolean> callable) {
        Map<String, Object> report = new HashMap<>();
        report.put("event", SdkConstant.SHUSHU_SDK_REPORT_KEY_LOG);
        report.put("data", json);
        write(report);
        if (callable != null) {
            callable.call(true);
        }
    }

    private void write(Map<String, Object> report) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "shushu | " + JsonUtil.getInstanceNoCode().toJson(report));
    }
}
