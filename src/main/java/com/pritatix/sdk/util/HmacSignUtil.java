/*
 * Computes an HMAC-SHA1 signature of a string under a string key, both encoded as UTF-8, and
 * returns it as hex text.
 */
package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSignUtil {

    /**
     * HMAC-SHA1 of data keyed with key, as upper-case hex.
     */
    public static String HmacSHA1Encrypt(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            // %02X pads each byte to two upper-case digits, and negative bytes print unsigned (-1
            // gives FF), so the 20-byte SHA1 MAC always yields 40 characters; a byte of 0x0A gives
            // "0A", not "A".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
