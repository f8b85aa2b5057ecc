package com.fennolor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the device id in the shared pictures folder (DCIM), so it outlives the app's own data:
 * the file DeviceUtil.SAVE_FILE_NAME holds the id encrypted with DeviceUtil.encode; the older
 * DeviceUtil.SAVE_FILE_NAME_OLD is still read when the new file is missing. Needs the storage
 * permission. An id that could not be written is written again after the next activity result
 * (e.g. back from the permission settings).
 */
public class ZLOperateImageUtils {

    private static final String TAG = "ZLOperateImageUtils";
    private static final String FILE_KEY = "zlsdk_device_id";

    private static ZLOperateImageUtils instance;

    private String mPendingDeviceId;

    public static synchronized ZLOperateImageUtils getInstance() {
        if (instance == null) {
            instance = new ZLOperateImageUtils();
        }
        return instance;
    }

    private ZLOperateImageUtils() {
    }

    private File getSaveDir() {
        return new File(Environment.getExternalStorageDirectory(), DeviceUtil.SAVE_FILE_DIR);
    }

    /**
     * The saved device id, or "" when none is saved or it cannot be read.
     */
    public String getDeviceIdFromPictures(Context context) {
        String deviceId = readDeviceId(new File(getSaveDir(), DeviceUtil.SAVE_FILE_NAME));
        if (StringUtil.isEmpty(deviceId)) {
            deviceId = readDeviceId(new File(getSaveDir(), DeviceUtil.SAVE_FILE_NAME_OLD));
        }
        return deviceId;
    }

    /**
     * Writes the device id to the pictures folder; false when it could not be written.
     */
    public boolean saveDeviceIdToPictures(Context context, String deviceId) {
        if (StringUtil.isEmpty(deviceId)) {
            return false;
        }
        String encoded = DeviceUtil.encode(deviceId, FILE_KEY);
        if (StringUtil.isEmpty(encoded)) {
            return false;
        }

        File dir = getSaveDir();
        OutputStream out = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir.getPath());
            }
            out = new FileOutputStream(new File(dir, DeviceUtil.SAVE_FILE_NAME));
            out.write(encoded.getBytes(StandardCharsets.UTF_8));
            mPendingDeviceId = null;
            return true;
        } catch (Exception e) {
            LogUtil.LogE(TAG + " saveDeviceIdToPictures error", e);
            mPendingDeviceId = deviceId;
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPendingDeviceId != null) {
            saveDeviceIdToPictures(null, mPendingDeviceId);
        }
    }

    private String readDeviceId(File file) {
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return StringUtil.formatString(DeviceUtil.decode(new String(data, 0, read, StandardCharsets.UTF_8).trim(), FILE_KEY));
        } catch (Exception e) {
            LogUtil.LogE(TAG + " read " + file.getName() + " error", e);
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.LogE(TAG + " close error", e);
            }
        }
    }
}
