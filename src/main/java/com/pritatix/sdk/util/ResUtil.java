package com.pritatix.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class ResUtil {
    private static Context sLocalContext;
    private static String sLanguage;

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getMipmapId(Context context, String name) {
        return getResId(context, "mipmap", name);
    }

    /**
     * Sets the language (a tag such as "zh-HK" or "en") that getLocalString answers in.
     */
    public static void setLanguage(Context context, String language) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(language));
        sLocalContext = context.getApplicationContext().createConfigurationContext(config);
        sLanguage = language;
    }

    public static String getLanguage() {
        return sLanguage;
    }

    /**
     * The string resource of that name in the SDK's language, or "" when there is none.
     */
    public static String getLocalString(String name) {
        if (sLocalContext == null) {
            return "";
        }
        int id = getResId(sLocalContext, "string", name);
        return id == 0 ? "" : sLocalContext.getString(id);
    }
}
