package com.pritatix.sdk.callback;

/**
 * Plugs that implement this hear of each login and logout, with the user's JSON.
 */
public interface IOnLoginListener {
    void onLogin(String loginParam);

    void onLogout(String result);
}
