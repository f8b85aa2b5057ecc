package com.fennolor.sdk.util;

import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;

import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * String helpers shared by the SDK's requests and screens.
 */
public class StringUtil {

    private static final char[] LETTERS_AND_DIGITS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+(\\.\\d+)?$");
    private static final Pattern EMAIL = Pattern.compile(
            "^\\w+((-\\w+)|(\\.\\w+))*@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$");

    /**
     * A table from key, value, key, value... A null value becomes "" (a Hashtable takes no
     * null); a pair with a null key, or a last key without a value, is left out.
     */
    public static Hashtable<String, String> ofTable(String... keyValues) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        if (keyValues == null) {
            return table;
        }
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i] != null) {
                table.put(keyValues[i], formatString(keyValues[i + 1]));
            }
        }
        return table;
    }

    /**
     * null as "".
     */
    public static String formatString(String str) {
        return str == null ? "" : str;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Whether the length is within [min, max].
     */
    public static boolean checkLength(String str, int min, int max) {
        return str != null && str.length() >= min && str.length() <= max;
    }

    /**
     * An IPv4 or IPv6 address literal, as opposed to a host name.
     */
    public static boolean isIP(String str) {
        return str != null && (IPV4.matcher(str).matches() || IPV6.matcher(str).matches());
    }

    /**
     * A non-negative decimal number such as "6" or "0.99".
     */
    public static boolean isNumberic(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    public static boolean isEmailAddr(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * Captcha input: letters and digits only.
     */
    public static KeyListener createCaptchaKeyFilter() {
        return createLettersAndDigitsFilter(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Password input: letters and digits only, shown hidden.
     */
    public static KeyListener createPasswordKeyFilter() {
        return createLettersAndDigitsFilter(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private static KeyListener createLettersAndDigitsFilter(final int inputType) {
        return new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return LETTERS_AND_DIGITS;
            }

            @Override
            public int getInputType() {
                return inputType;
            }
        };
    }
}
