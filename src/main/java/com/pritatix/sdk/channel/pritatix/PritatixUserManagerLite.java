package com.pritatix.sdk.channel.pritatix;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The accounts signed in on this device, kept in SharedPreferences: every user, and which one is
 * signed in now. A channel's account is the user whose bind list holds that channel's code.
 */
public class PritatixUserManagerLite {
    private static final PritatixUserManagerLite INSTANCE = new PritatixUserManagerLite();
    private static final String FILE_NAME = "pritatix_users";
    private static final String KEY_USERS = "users";
    private static final String KEY_LOGIN_UID = "login_uid";
    private static final String KEY_NEXT_UID = "next_uid";

    private Context mContext;

    public static PritatixUserManagerLite getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The signed-in user, or null.
     */
    public UserBean getLoginUser() {
        String uid = prefs().getString(KEY_LOGIN_UID, null);
        for (UserBean user : getUsers()) {
            if (user.getUid().equals(uid)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Signs in the device's last user, or a new guest (isFast "1") when there is none.
     */
    public UserBean login() {
        UserBean user = getLoginUser();
        if (user == null) {
            user = newUser("Guest", "1", "");
        }
        return signIn(user);
    }

    /**
     * Signs in the account of the channel with that code, a new one when no user is bound to it.
     */
    public UserBean loginByChannel(int code, String channelName) {
        for (UserBean user : getUsers()) {
            if (getBindCodes(user).contains(String.valueOf(code))) {
                return signIn(user);
            }
        }
        return signIn(newUser(channelName, "0", String.valueOf(code)));
    }

    /**
     * Adds the channel's code to the signed-in user's bind list; null when nobody is signed in.
     */
    public UserBean bind(int code) {
        UserBean user = getLoginUser();
        if (user == null) {
            return null;
        }
        List<String> codes = getBindCodes(user);
        if (!codes.contains(String.valueOf(code))) {
            codes.add(String.valueOf(code));
        }
        user.setBind(TextUtils.join(",", codes));
        save(user);
        return user;
    }

    /**
     * The codes in user's bind list, e.g. "1,2" gives ["1", "2"].
     */
    public static List<String> getBindCodes(UserBean user) {
        List<String> codes = new ArrayList<>();
        if (user != null && !TextUtils.isEmpty(user.getBind())) {
            codes.addAll(Arrays.asList(user.getBind().split(",")));
        }
        return codes;
    }

    private UserBean newUser(String namePrefix, String isFast, String bind) {
        long uid = prefs().getLong(KEY_NEXT_UID, 100001L);
        prefs().edit().putLong(KEY_NEXT_UID, uid + 1).apply();
        UserBean user = new UserBean();
        user.setUid(String.valueOf(uid));
        user.setUserName(namePrefix + uid);
        user.setIsFast(isFast);
        user.setBind(bind);
        return user;
    }

    private UserBean signIn(UserBean user) {
        save(user);
        prefs().edit().putString(KEY_LOGIN_UID, user.getUid()).apply();
        return user;
    }

    private void save(UserBean user) {
        List<UserBean> users = getUsers();
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUid().equals(user.getUid())) {
                users.remove(i);
            }
        }
        users.add(user);
        prefs().edit().putString(KEY_USERS, JsonUtil.getInstanceNoCode().toJson(users)).apply();
    }

    private List<UserBean> getUsers() {
        String json = prefs().getString(KEY_USERS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return JsonUtil.getInstanceNoCode().fromJson(json, new TypeToken<List<UserBean>>() {}.getType());
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
