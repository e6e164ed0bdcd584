package com.pritatix.sdk;

import android.content.Context;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.FileUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The plugs' config, read from the JSON file that ships in assets: one block per name, and the
 * helper e-mail address.
 */
public class SdkConfigManager {
    private static final String FILE_NAME = "pritatix_sdk_config.json";
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    private JSONObject mConfig = new JSONObject();

    public static SdkConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the config; false when the file can't be read.
     */
    public boolean init(Context context) {
        try {
            mConfig = new JSONObject(FileUtil.readAssetsTxt(context.getAssets().open(FILE_NAME)));
            return true;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "SdkConfigManager | can't read " + FILE_NAME, e);
            return false;
        }
    }

    /**
     * The block of that name as a map, or null when there is none. Numbers keep their JSON type,
     * so String.valueOf of 0 gives "0".
     */
    public Map<String, Object> getPlugConfig(String name) {
        JSONObject block = mConfig.optJSONObject(name);
        if (block == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = block.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, block.opt(key));
        }
        return map;
    }

    public String getHelperEmail() {
        return mConfig.optString(SdkConstant.SEA_CONFIG_NAME_EMAIL);
    }
}
