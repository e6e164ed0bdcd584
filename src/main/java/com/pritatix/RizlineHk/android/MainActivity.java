/*
 * Connects the Unity player to PritatixSDK. Each call() carries a method name, a caller tag and
 * positional string arguments, and the matching SDK operation runs on the UI thread. All replies
 * go through callback() as one string: immediate values, listener results, SDK login, pay, logout
 * and quit callbacks, and global events. onCreate starts SDK initialization and stores the outcome
 * in initState, which decides whether call() does any work. Each lifecycle override calls super
 * first, then forwards the same arguments to the SDK instance.
 */
package com.pritatix.RizlineHk.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Bridge between Unity and PritatixSDK. Unity calls call(); every result goes back through
 * callback() to the Unity object "PritatixSDK", method "Callback".
 */
public class MainActivity extends UnityPlayerActivity implements IPritaTixCallback {
    /**
     * Holds -1 until the init listener runs, then 1 on success or 0 on failure; call() does SDK
     * work only when it is 1.
     */
    private int initState = -1;

    public int getInitState() {
        return initState;
    }

    /**
     * unityName is echoed unchanged in the reply for this request. params must hold as many
     * entries as the chosen case reads: pay 1, getChannelExtInfo 2, helper and eventReport 3.
     */
    public void call(String data, String unityName, String[] params) {
        // Checked before the switch, so while init is pending even an unknown method name gets the
        // not-initialized error.
        if (initState == -1) {
            callback(data, unityName, "$$error: SDK not initialized.");
            return;
        }

        if (initState == 0) {
            callback(data, unityName, "$$error: SDK initialize failed.");
            return;
        }

        // A String switch matches with equals, so method names are case-sensitive.
        switch (data) {
            case "accountCenter":
                // runOnUiThread runs the lambda at once on the UI thread and otherwise posts it,
                // so call() may return before the SDK work starts.
                runOnUiThread(() -> PritatixSDK.getInstance().accountCenter(this));
                break;

            case "login":
                runOnUiThread(() -> PritatixSDK.getInstance().login(this));
                break;

            case "pay":
                // The pay result comes back through payCallBack as method "pay" with tag "_", not
                // the caller's unityName.
                runOnUiThread(() -> PritatixSDK.getInstance().pay(params[0], this));
                break;

            case "helper":
                runOnUiThread(() -> PritatixSDK.getInstance().helper(params[0], params[1], params[2], this));
                break;

            case "eventReport":
                // eventReport gets no listener, so no reply reaches Unity.
                runOnUiThread(() -> PritatixSDK.getInstance().eventReport(params[0], params[1], params[2]));
                break;

            case "getDeviceInfo":
                // A value is returned under the same method name. Login and pay results come later
                // through the IPritaTixCallback methods below.
                runOnUiThread(() -> callback(data, unityName, PritatixSDK.getInstance().getDeviceInfo()));
                break;

            case "getPropertiesValue":
                // The value is read and sent in the same runnable, under the request's method name
                // and tag.
                runOnUiThread(() -> {
                    String value = PritatixSDK.getInstance().getPropertiesValue(params[0]);
                    callback(data, unityName, value);
                });
                break;

            case "getChannelExtInfo":
                // The listener captures data and unityName, so the later result carries the
                // original request's tag.
                runOnUiThread(() -> PritatixSDK.getInstance().getChannelExtInfo(
                        params[0], params[1], result -> callback(data, unityName, result)));
                break;

            case "switchLanguage":
                runOnUiThread(() -> PritatixSDK.getInstance().switchLanguage(
                        params[0], result -> callback(data, unityName, result)));
                break;

            case "showBindAccountPage":
                runOnUiThread(() -> PritatixSDK.getInstance().showBindAccountPage());
                break;

            case "openMainlandIntercept":
                // Exactly "0" passes false; any other string, including "" or "false", passes
                // true.
                runOnUiThread(() -> PritatixSDK.getInstance().openMainlandIntercept(!params[0].equals("0")));
                break;

            default:
                // Unlike the other cases, this reply is sent on the calling thread, not through
                // runOnUiThread.
                callback(data, unityName, "$$error: method not found.");
        }
    }

    /**
     * Formats method$unityName:data. For example, method "pay", tag "_" and data "ok" give
     * "pay$_:ok". A null data becomes the text "null" through string concatenation.
     */
    private void callback(String method, String unityName, String data) {
        UnityPlayer.UnitySendMessage("PritatixSDK", "Callback", method + "$" + unityName + ":" + data);
    }

    @Override
    public void loginCallBack(String s) {
        // SDK callbacks have no caller tag, so each sends "_" with its own method name.
        callback("login", "_", s);
    }

    @Override
    public void payCallBack(String s) {
        callback("pay", "_", s);
    }

    @Override
    public void loginOutCallBack(String s) {
        callback("loginOut", "_", s);
    }

    @Override
    public void quitCallBack(String s) {
        callback("quit", "_", s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is both the context and the IPritaTixCallback. Until the success callback
        // runs, call() answers with "not initialized".
        PritatixSDK.initSDK(this, "zh-HK", this,
                success -> {
                    // Set before the listener is registered, so call() starts accepting work as
                    // soon as success is reported.
                    initState = success ? 1 : 0;
                    if (success) {
                        // Registered only on success and sent as method "$$event".
                        PritatixSDK.setGlobalNotificationListener(event -> {
                            if (event instanceof String) {
                                callback("$$event", "_", (String) event);
                            } else {
                                // Non-String events are serialized to JSON with a new Gson
                                // instance.
                                callback("$$event", "_", new Gson().toJson(event));
                            }
                        });
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        PritatixSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PritatixSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PritatixSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PritatixSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PritatixSDK.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PritatixSDK.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
