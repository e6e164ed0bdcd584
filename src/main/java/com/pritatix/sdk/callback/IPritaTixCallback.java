package com.pritatix.sdk.callback;

/**
 * The game's answers from the SDK; each gets a JSON string.
 */
public interface IPritaTixCallback {
    void loginCallBack(String s);

    void payCallBack(String s);

    void loginOutCallBack(String s);

    void quitCallBack(String s);
}
