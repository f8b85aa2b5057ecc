package com.fennolor.sdk.util;

import java.security.MessageDigest;

/**
 * MD5 as lower-case hex.
 */
public class MD5Util {

    /**
     * @param text        the text to hash
     * @param charsetName its encoding; "" or null for UTF-8
     * @return 32 lower-case hex digits, or "" on failure
     */
    public static String MD5Encode(String text, String charsetName) {
        if (text == null) {
            return "";
        }
        try {
            String charset = StringUtil.isEmpty(charsetName) ? "UTF-8" : charsetName;
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.LogE("MD5Encode error", e);
            return "";
        }
    }
}
