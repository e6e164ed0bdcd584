package com.pritatix.sdk.bean;

/**
 * A signed-in account. isFast is "1" for a guest; bind holds the codes of the bound login
 * channels joined by "," (1 Google, 2 Facebook, 4 Twitter).
 */
public class UserBean {
    private String uid;
    private String userName;
    private String isFast;
    private String bind;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsFast() {
        return isFast;
    }

    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }
}
