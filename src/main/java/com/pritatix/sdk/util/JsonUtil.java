package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {
    private static final Gson NO_CODE = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * A Gson that writes characters such as '<', '>', '=' and '&' as they are.
     */
    public static Gson getInstanceNoCode() {
        return NO_CODE;
    }
}
