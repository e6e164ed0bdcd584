/*
 * Builds a fresh set of plugs on each init and routes work to them by the name the game passes. A
 * call through helper or eventReport reaches one plug. Login and logout reach every plug that
 * implements IOnLoginListener. Lifecycle calls reach only listeners that plugs registered. Because
 * init empties both the plug map and the listener list, listeners and the global listener must be
 * set after it. An unknown plug or method is answered through the caller's callable rather than
 * thrown.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the plugs, holds them under their class's simple name and passes the game's calls, the
 * activity's lifecycle and login results on to them.
 */
public class PlugManager {
    private static final PlugManager INSTANCE = new PlugManager();

    /**
     * Insertion-ordered, so login, logout and listener hand-offs reach the plugs in the order init
     * created them.
     */
    private final Map<String, ToolPlug> mPlugs = new LinkedHashMap<>();
    /**
     * Filled by plugs through registerActivityActionListener and emptied by init.
     */
    private final List<IActivityActionListener> mListeners = new ArrayList<>();
    /**
     * Activity from the last init. eventReport passes it to plugs, since that call takes no
     * activity.
     */
    private Activity mActivity;

    public static PlugManager getInstance() {
        return INSTANCE;
    }

    public interface IActivityActionListener {
        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        boolean onNewIntent(Intent intent);
    }

    public void registerActivityActionListener(IActivityActionListener listener) {
        // contains uses equals, so a listener registered twice still gets each lifecycle call
        // once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Creates and inits the five plugs for activity, in place of any earlier ones.
     */
    public void init(Activity activity) {
        mActivity = activity;
        // Both clears let a repeated init start fresh. Without them, plugs and listeners from the
        // earlier init would keep getting calls.
        mPlugs.clear();
        mListeners.clear();
        ToolPlug[] plugs = {new CloudTranslation(), new Community(), new FlyingAdLog(), new GraphicMatch(), new OfficialSeaAd()};
        for (ToolPlug plug : plugs) {
            // The key is the plug's simple class name, e.g. "GraphicMatch", which is the plugName
            // that helper and eventReport expect.
            mPlugs.put(plug.getClass().getSimpleName(), plug);
            plug.init(activity);
        }
    }

    /**
     * Hands the SDK's global listener to the plugs that take one.
     */
    public void setGlobalNotificationListener(Callable<Object> listener) {
        for (ToolPlug plug : mPlugs.values()) {
            // Only OfficialSeaAd takes the listener. The other plugs answer through the callable
            // passed with each call.
            if (plug instanceof OfficialSeaAd) {
                ((OfficialSeaAd) plug).setGlobalNotificationListener(listener);
            }
        }
    }

    /**
     * "start" and "close" reach the plug; answers go to answer.
     */
    public void helper(String plugName, String method, String param, Activity activity, Callable<Object> answer) {
        ToolPlug plug = mPlugs.get(plugName);
        if (plug == null) {
            // An unknown plug answers with a plug-missing status and echoes param back.
            answer.call(result(SdkConstant.PLUG_INEXISTENCE, "plug not found: " + plugName, param));
        } else if ("start".equals(method)) {
            plug.start(activity, answer, param);
        } else if ("close".equals(method)) {
            // close gets no answer callable, so the caller hears nothing back.
            plug.close();
        } else {
            // Method names are case-sensitive, so e.g. "Start" falls here and gets a params error.
            answer.call(result(SdkConstant.PLUG_STATUS_PARAMS_ERROR, "method not found: " + method, param));
        }
    }

    public void eventReport(String plugName, String eventKey, String eventValue, Callable<Object> answer) {
        ToolPlug plug = mPlugs.get(plugName);
        if (plug == null) {
            answer.call(result(SdkConstant.PLUG_INEXISTENCE, "plug not found: " + plugName, eventValue));
        } else {
            // The plug receives the activity from init as its context.
            plug.eventReport(mActivity, eventKey, eventValue, answer);
        }
    }

    /**
     * The plugs' answer shape with only the caller's param as data: {status, message, data: {param}}.
     */
    public static String result(String status, String message, String param) {
        // For example, result(s, "m", "x") builds data {param: "x"} and returns answer's JSON with
        // status s, message m and that data.
        Map<String, Object> data = new HashMap<>();
        data.put("param", param);
        return answer(status, message, data);
    }

    /**
     * The plugs' answer shape: {status, message, data}.
     */
    public static String answer(String status, String message, Object data) {
        // A HashMap, so the order of keys in the JSON is not fixed; readers must look fields up by
        // name.
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("message", message);
        map.put("data", data);
        return JsonUtil.getInstanceNoCode().toJson(map);
    }

    public void onLogin(String user) {
        for (ToolPlug plug : mPlugs.values()) {
            // Plugs opt in to login and logout calls by implementing IOnLoginListener.
            if (plug instanceof IOnLoginListener) {
                ((IOnLoginListener) plug).onLogin(user);
            }
        }
    }

    public void onLogout(String result) {
        for (ToolPlug plug : mPlugs.values()) {
            if (plug instanceof IOnLoginListener) {
                ((IOnLoginListener) plug).onLogout(result);
            }
        }
    }

    public void onStart() {
        // Only registered listeners are called, so a plug that never registered gets no lifecycle
        // calls.
        for (IActivityActionListener listener : mListeners) {
            listener.onStart();
        }
    }

    public void onResume() {
        for (IActivityActionListener listener : mListeners) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (IActivityActionListener listener : mListeners) {
            listener.onPause();
        }
    }

    public void onStop() {
        for (IActivityActionListener listener : mListeners) {
            listener.onStop();
        }
    }

    public void onDestroy() {
        for (IActivityActionListener listener : mListeners) {
            listener.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityActionListener listener : mListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True when a listener took the intent.
     */
    public boolean onNewIntent(Intent intent) {
        boolean handled = false;
        for (IActivityActionListener listener : mListeners) {
            // Uses |= rather than an early return, so every listener sees the intent even after
            // one has taken it.
            handled |= listener.onNewIntent(intent);
        }
        return handled;
    }
}
