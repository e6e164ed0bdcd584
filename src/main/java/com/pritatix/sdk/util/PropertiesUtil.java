package com.pritatix.sdk.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read from the properties file that ships in assets.
 */
public class PropertiesUtil {
    public static final String GAME = "game";
    public static final String CHANNEL_TYPE = "channelType";

    private static final String FILE_NAME = "pritatix_sdk.properties";
    private static final Properties PROPERTIES = new Properties();

    /**
     * Loads the settings; false when the file can't be read.
     */
    public static boolean init(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            Properties loaded = new Properties();
            loaded.load(in);
            PROPERTIES.clear();
            PROPERTIES.putAll(loaded);
            return true;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "PropertiesUtil | can't read " + FILE_NAME, e);
            return false;
        }
    }

    /**
     * null for a key that isn't there.
     */
    public static String getPropertiesValue(String key) {
        return PROPERTIES.getProperty(key);
    }
}
