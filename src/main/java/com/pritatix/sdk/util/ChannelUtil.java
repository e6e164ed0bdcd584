package com.pritatix.sdk.util;

public class ChannelUtil {

    /**
     * Login channel codes: 1 googleplay, 2 facebook, 4 twitter (the names the "channels" setting
     * uses). Any other code gives null.
     */
    public static String getChannelName(int code) {
        switch (code) {
            case 1:
                return "googleplay";
            case 2:
                return "facebook";
            case 4:
                return "twitter";
            default:
                return null;
        }
    }
}
