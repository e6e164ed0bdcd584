/*
 * Gives the game one facade over sign-in, account switching and binding, store purchases, plug
 * calls and activity lifecycle. initSDK fills the static activity and game callback that the
 * instance methods read, so it must run before them. The default instance and the per-channel
 * instances differ only in mChannelName, which switchAccount and bindAccount turn into a channel
 * code. Every sign-in ends in signedIn, which tells the game first and the plugs after. Plug
 * answers and bind results that have no direct caller go out through notifyGlobal.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.channel.pritatix.view.AccountConnectDialog;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.store.billing.StoreBilling;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry point. getInstance() serves the game; getInstance(channelName) serves one login
 * channel (googleplay, facebook, twitter) for switching and binding accounts.
 */
public class PritatixSDK {
    /**
     * Preference key under which switchLanguage saves the language and initSDK reads it back.
     */
    private static final String KEY_LANGUAGE = "language";
    /**
     * Codes that channelCode searches: each is turned into a name by ChannelUtil and compared with
     * mChannelName, and the match is the code stored in a user's bind list.
     */
    private static final int[] CHANNEL_CODES = {1, 2, 4};
    /**
     * Default instance with a null channel name. channelCode has nothing to match on it, so
     * switchAccount and bindAccount need an instance from getInstance(channelName).
     */
    private static final PritatixSDK INSTANCE = new PritatixSDK(null);
    /**
     * One instance per channel name, created on first request and kept for the process. Unknown
     * names are stored as well.
     */
    private static final Map<String, PritatixSDK> CHANNEL_INSTANCES = new HashMap<>();

    /**
     * Activity from initSDK. showBindAccountPage, switchAccount, getDeviceInfo and switchLanguage
     * use it instead of taking one, so they depend on initSDK having run.
     */
    private static Activity sActivity;
    /**
     * Game callback set by initSDK. login, signedIn, switchAccount and pay call it directly, so it
     * must be set before any of them run.
     */
    private static IPritaTixCallback sCallback;
    /**
     * Reset to null by every initSDK. A listener set before init is therefore lost, and
     * setGlobalNotificationListener must be called after it.
     */
    private static Callable<Object> sGlobalListener;
    /**
     * Off until openMainlandIntercept(true). While it is off, isMainlandUser answers false without
     * reading the SIM.
     */
    private static boolean sMainlandIntercept;

    /**
     * Null for the default instance, otherwise the name passed to getInstance(String).
     */
    private final String mChannelName;

    private PritatixSDK(String channelName) {
        mChannelName = channelName;
    }

    public static PritatixSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two threads asking for the same name can't create two instances. For a
     * given name, later calls return the first instance.
     */
    public static synchronized PritatixSDK getInstance(String channelName) {
        PritatixSDK sdk = CHANNEL_INSTANCES.get(channelName);
        if (sdk == null) {
            sdk = new PritatixSDK(channelName);
            CHANNEL_INSTANCES.put(channelName, sdk);
        }
        return sdk;
    }

    /**
     * Loads the settings, sets the language (one saved by switchLanguage wins) and starts the
     * plugs. initCallable hears true, or false when the settings can't be read.
     */
    public static void initSDK(Activity activity, String language, IPritaTixCallback callback, Callable<Boolean> initCallable) {
        sActivity = activity;
        sCallback = callback;
        // Cleared on every init, so a listener from an earlier run can't receive events meant for
        // this one.
        sGlobalListener = null;
        // Short-circuit: the config file is not read when PropertiesUtil.init fails. Either
        // failure skips all of the setup below.
        boolean success = PropertiesUtil.init(activity) && SdkConfigManager.getInstance().init(activity);
        if (success) {
            // PreCheck.isAnyBlank decides whether the saved value is used: a missing or blank one
            // falls back to the language argument.
            String saved = SharedPreferencesUtil.get(activity, SdkConstant.LOCALIZATION_LANGUAGE_TAGS_FILE, KEY_LANGUAGE, null);
            ResUtil.setLanguage(activity, PreCheck.isAnyBlank(saved) ? language : saved);
            // The user store gets its context before any login can read it. The plugs are created
            // next, and PlugManager's later calls reach only these plugs.
            PritatixUserManagerLite.getInstance().init(activity);
            PlugManager.getInstance().init(activity);
        }
        // Called after all setup on both outcomes, so the game can react to the result at once.
        initCallable.call(success);
    }

    /**
     * Receives the SDK's events that have no caller: plug answers and bind results.
     */
    public static void setGlobalNotificationListener(Callable<Object> listener) {
        sGlobalListener = listener;
        // Reaches only plugs that initSDK has already created, and PlugManager hands it to
        // OfficialSeaAd alone.
        PlugManager.getInstance().setGlobalNotificationListener(listener);
    }

    /**
     * Events are dropped when no global listener is set.
     */
    private static void notifyGlobal(Object event) {
        if (sGlobalListener != null) {
            sGlobalListener.call(event);
        }
    }

    /**
     * Signs in the device's last user or a new guest. With the mainland intercept open, a SIM of
     * mainland China is refused with a tip instead.
     */
    public void login(final Activity activity) {
        // Checked before the user store is touched, so a refused login leaves the stored signed-in
        // user unchanged.
        if (isMainlandUser(activity)) {
            OverseaShowTipDialogManager.getInstance().showNonOverseasUsersDialog(activity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    showHelperEmail(activity);
                    return true;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });
            // The game hears the refusal at once with a fail status, while the tip dialog is still
            // on screen.
            sCallback.loginCallBack(PlugManager.answer(SdkConstant.PLUG_STATUS_FAIL, "not available in mainland China", null));
            return;
        }
        // PritatixUserManagerLite.login reuses the stored signed-in user or creates a guest.
        // signedIn then announces that user.
        signedIn(activity, PritatixUserManagerLite.getInstance().login(), null);
    }

    private boolean isMainlandUser(Activity activity) {
        if (!sMainlandIntercept) {
            return false;
        }
        // A SIM entry of 0 in the priority-control block turns the check off even with the
        // intercept open. A missing block keeps the check on.
        Map<String, Object> control = SdkConfigManager.getInstance().getPlugConfig(SdkConstant.SEA_CONFIG_PRIORITY_CONTROL);
        if (control != null && "0".equals(String.valueOf(control.get(SdkConstant.SEA_CONFIG_PRIORITY_CONTROL_SIM)))) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the SIM's country code is compared, case-insensitively, against cn.
        return "cn".equalsIgnoreCase(telephonyManager.getSimCountryIso());
    }

    private void showHelperEmail(final Activity activity) {
        // Read once when the dialog opens, so tapping the text and pressing the left button copy
        // the same address.
        final String email = SdkConfigManager.getInstance().getHelperEmail();
        OverseaShowTipDialogManager.getInstance().showPleaseUserEmailTipDialog(activity, new OverseaShowTipDialogManager.DAddTextClickListener() {
            @Override
            public boolean onClickContent() {
                copy(activity, email);
                return false;
            }

            @Override
            public boolean left() {
                copy(activity, email);
                return false;
            }

            @Override
            public boolean right() {
                return false;
            }
        });
    }

    private static void copy(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("email", text));
    }

    /**
     * Serialises the user once and sends the same JSON to the game's loginCallBack, then to the
     * plugs, then to callable when one is given. Because of this order, the game hears of the
     * login before any plug does.
     */
    private static void signedIn(Activity activity, UserBean user, Callable<String> callable) {
        new WelcomeBar(activity, android.R.style.Theme_Translucent_NoTitleBar).show(user.getUserName());
        String json = JsonUtil.getInstanceNoCode().toJson(user);
        sCallback.loginCallBack(json);
        PlugManager.getInstance().onLogin(json);
        if (callable != null) {
            callable.call(json);
        }
    }

    /**
     * The account panel: a tap on a channel switches to its account.
     */
    public void accountCenter(Activity activity) {
        // Pushing hides any SDK dialog already on top. This panel uses the caller's activity,
        // while showBindAccountPage uses the one from init.
        DialogStack.getInstance().push(new AccountConnectDialog(activity), activity);
    }

    /**
     * The account panel in bind mode, on the activity given to init.
     */
    public void showBindAccountPage() {
        AccountConnectDialog dialog = new AccountConnectDialog(sActivity);
        // Set before push, because push shows the dialog straight away.
        dialog.setShowBind();
        DialogStack.getInstance().push(dialog, sActivity);
    }

    /**
     * On a channel instance: signs the current user out and the channel's account in.
     */
    public void switchAccount(Callable<String> callable) {
        // With a user signed in, that user is announced as logged out to the game and the plugs
        // before the new sign-in. With nobody signed in, no logout is sent.
        UserBean old = PritatixUserManagerLite.getInstance().getLoginUser();
        if (old != null) {
            String logout = JsonUtil.getInstanceNoCode().toJson(old);
            sCallback.loginOutCallBack(logout);
            PlugManager.getInstance().onLogout(logout);
        }
        // loginByChannel signs in the first stored user whose bind list holds this channel's code,
        // or creates a new one. channelCode throws IllegalStateException when the name is not a
        // login channel.
        signedIn(sActivity, PritatixUserManagerLite.getInstance().loginByChannel(channelCode(), mChannelName), callable);
    }

    /**
     * On a channel instance: binds the channel to the signed-in user. The result goes to callable
     * when one is given and to the global listener.
     */
    public void bindAccount(Callable<String> callable) {
        // Null when nobody is signed in. Otherwise the code is added only once, so binding twice
        // keeps a single entry.
        UserBean user = PritatixUserManagerLite.getInstance().bind(channelCode());
        Map<String, Object> data = new HashMap<>();
        data.put("channel", mChannelName);
        data.put("user", user);
        // Both outcomes carry the channel and the user in data; on failure the user entry is null.
        String result = user == null
                ? PlugManager.answer(SdkConstant.PLUG_STATUS_FAIL, "no user signed in", data)
                : PlugManager.answer(SdkConstant.PLUG_STATUS_SUCCESS, "bind success", data);
        if (callable != null) {
            callable.call(result);
        }
        notifyGlobal(result);
    }

    /**
     * Maps mChannelName back to its code by asking ChannelUtil for the name of each code in turn.
     * For example, a name that matches code 2 is returned on the loop's second pass.
     */
    private int channelCode() {
        for (int code : CHANNEL_CODES) {
            if (ChannelUtil.getChannelName(code).equals(mChannelName)) {
                return code;
            }
        }
        throw new IllegalStateException("not a login channel: " + mChannelName);
    }

    /**
     * param is the game's JSON with a productId. The store's answer reaches payCallBack.
     */
    public void pay(final String param, Activity activity) {
        String productId = null;
        try {
            // A missing key leaves productId null through the null fallback. A param that is not
            // JSON throws, which also leaves it null.
            productId = new JSONObject(param).optString("productId", null);
        } catch (Exception e) {
            // an unreadable param is answered below like a missing product id
        }
        // A blank or missing id is answered through payCallBack with a params-error status and the
        // raw param, and no purchase starts.
        if (PreCheck.isAnyBlankOrNull(productId)) {
            sCallback.payCallBack(PlugManager.result(SdkConstant.PLUG_STATUS_PARAMS_ERROR, "productId missing", param));
            return;
        }
        // The store answers later through the listener, whose productId parameter shadows the
        // local one. The original param is echoed back in data, so the game can match the answer
        // to its request.
        StoreBilling.purchase(activity, productId, new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseResult(String productId, boolean paid, String message) {
                Map<String, Object> data = new HashMap<>();
                data.put("productId", productId);
                data.put("param", param);
                // paid picks the success or fail status, and the store's message is passed through
                // unchanged.
                sCallback.payCallBack(PlugManager.answer(paid ? SdkConstant.PLUG_STATUS_SUCCESS : SdkConstant.PLUG_STATUS_FAIL, message, data));
            }
        });
    }

    public void helper(String plugName, String method, String param, Activity activity) {
        // Plug answers go to notifyGlobal, so the game sees them only through the global listener.
        PlugManager.getInstance().helper(plugName, method, param, activity, PritatixSDK::notifyGlobal);
    }

    public void eventReport(String plugName, String eventKey, String eventValue) {
        // An unknown plug name is also answered through notifyGlobal, with a plug-missing status.
        PlugManager.getInstance().eventReport(plugName, eventKey, eventValue, PritatixSDK::notifyGlobal);
    }

    /**
     * Package name and version come from initSDK's activity. Language is whatever ResUtil last
     * set, from initSDK or switchLanguage.
     */
    public String getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("packageName", sActivity.getPackageName());
        info.put("versionName", ApkUtil.getVersionName(sActivity));
        info.put("language", ResUtil.getLanguage());
        return JsonUtil.getInstanceNoCode().toJson(info);
    }

    public String getPropertiesValue(String key) {
        // Reads the properties that PropertiesUtil.init loaded during initSDK.
        return PropertiesUtil.getPropertiesValue(key);
    }

    /**
     * Entry key of config block name, "" when absent.
     */
    public void getChannelExtInfo(String name, String key, Callable<String> callable) {
        Map<String, Object> block = SdkConfigManager.getInstance().getPlugConfig(name);
        Object value = block == null ? null : block.get(key);
        // Values go through String.valueOf, so a block holding k: 5 answers "5" for key k.
        callable.call(value == null ? "" : String.valueOf(value));
    }

    /**
     * Sets and saves the language; callable hears "1", or "2" for a blank language.
     */
    public void switchLanguage(String language, Callable<String> callable) {
        // Blank input is rejected before anything changes, so nothing is applied or saved.
        if (PreCheck.isAnyBlank(language)) {
            callable.call(SdkConstant.PLUG_STATUS_PARAMS_ERROR);
            return;
        }
        // Applied first, then saved, so the next initSDK starts with this language instead of its
        // own argument.
        ResUtil.setLanguage(sActivity, language);
        SharedPreferencesUtil.put(sActivity, SdkConstant.LOCALIZATION_LANGUAGE_TAGS_FILE, KEY_LANGUAGE, language);
        callable.call(SdkConstant.PLUG_STATUS_SUCCESS);
    }

    public void openMainlandIntercept(boolean open) {
        // Read only by isMainlandUser during login, so the change affects later logins.
        sMainlandIntercept = open;
    }

    public void onStart() {
        // Each lifecycle call reaches only listeners registered with PlugManager since its last
        // init, because init clears them.
        PlugManager.getInstance().onStart();
    }

    public void onResume() {
        PlugManager.getInstance().onResume();
    }

    public void onPause() {
        PlugManager.getInstance().onPause();
    }

    public void onStop() {
        PlugManager.getInstance().onStop();
    }

    public void onDestroy() {
        PlugManager.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        // The boolean from PlugManager, which says whether a listener took the intent, is not
        // returned to the game.
        PlugManager.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlugManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The plugs' listeners have no restart, configuration or permission calls, so these three
     * reach nothing.
     */
    public void onRestart() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
