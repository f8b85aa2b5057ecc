package com.fennolor.browser.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Opens a file shipped in the app's assets, e.g. the browser's button images.
     */
    public static InputStream getFileStreamByAssets(Context context, String fileName) throws IOException {
        return context.getAssets().open(fileName);
    }
}
