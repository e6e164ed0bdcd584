/*
 * Holds the log tag that the SDK's utilities pass to BaseUtil.
 */
package com.pritatix.sdk.util;

public class ConstantUtil {
    public static final String TAG = "PritatixSDK";
}
