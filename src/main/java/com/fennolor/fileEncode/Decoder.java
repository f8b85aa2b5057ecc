package com.fennolor.fileEncode;

/**
 * Would decode the asset fennolor/sharesdk/data.bin, which hides the third-party app ids from a
 * reader. No working decoder is kept here: decode hands back no plain text, so
 * ZLThirdAppDataProvider reports "parse app data error" and the app ids come from the string
 * resources that ConfigUtil reads.
 */
public class Decoder {
    public static String decode(String encoded) {
        return "";
    }
}
