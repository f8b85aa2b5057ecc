/*
 * Builds an Intent that hands text, an image or a video to the LINE app, and launches it later.
 * Builder collects a context, a content type and the matching field. create() picks one branch by
 * content type, prepares the Intent and stores it with the context in a new share info; any
 * missing input makes it return null instead. Text goes out as an ACTION_VIEW of a share web link.
 * Images and videos are first copied into the app's own files/medias folder, then sent as an
 * ACTION_SEND stream to a fixed activity in the LINE package. shareToLine() only starts what
 * create() stored, so it must be called on an instance that create() returned.
 */
package com.fennolor.sharesdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/***
 * line分享内容
 */
public class ZLThirdSDKLineShareInfo extends ZLThirdSDKShareInfo {

    /**
     * Only the Builder's create() sets these two fields; an instance made with the public
     * constructor keeps both null.
     */
    private Context context;
    private Intent intent;

    public ZLThirdSDKLineShareInfo() {
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Starts the prepared intent from the stored context and does no checking of its own. All
     * validation, including whether the LINE activity resolves for image and video shares, has
     * already happened in create().
     */
    public void shareToLine() {
        context.startActivity(intent);
    }

    @Override
    public int getPlatform() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_LINE;
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.SHARE_TYPE_LINE;
    }

    public static class Builder {
        /***
         * 上下文
         */
        private Context context;
        /***
         * 分享类型（默认是文本 3000）
         */
        private int contentType = ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT;
        /***
         * 分享文本
         */
        private String text;
        /***
         * 分享图片路径
         */
        private String imagePath;
        /***
         * 分享视频路径
         */
        private String videoPath;
        /***
         * uri
         */
        private String uri;

        public Builder() {
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Returns null when the context is missing, when contentType is not supported, when the
         * field that contentType needs is empty, or when the file cannot be copied or turned into
         * a URI. Callers must check for null. 3000 and 3005 both take the text path.
         */
        public ZLThirdSDKLineShareInfo create() {
            // The package manager lookups and the files directory used by the copy both need the
            // context, so nothing else can be checked without it.
            if (context == null) {
                ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 There is no transfer context, please check the parameters and transfer again");
                return null;
            }
            ZLThirdSDKLineShareInfo lineShareInfo = new ZLThirdSDKLineShareInfo();
            lineShareInfo.setContext(context);

            // An unknown contentType falls to default and returns null, like a missing field.
            switch (contentType) {
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT:
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_TEXT:
                    if (TextUtils.isEmpty(text)) {
                        ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 contentType = " + contentType + " text is empty");
                        return null;
                    }
                    try {
                        uri = "https://line.me/R/share?text=" + URLEncoder.encode(text, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.w("", "", e);
                        return null;
                    }
                    // ACTION_VIEW on an https link lets the system choose the handler, so this
                    // path makes no check for the LINE app.
                    Intent textIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    lineShareInfo.setIntent(textIntent);
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE:
                    if (TextUtils.isEmpty(imagePath)) {
                        ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 contentType = " + contentType + " imagePath is empty");
                        return null;
                    }
                    Intent imgIntent = new Intent();
                    imgIntent.setAction(Intent.ACTION_SEND);
                    imgIntent.setType("image/*");

                    // The file is copied and mapped to a URI before any extra is set. A missing
                    // source, a failed copy or a provider that does not cover the folder all come
                    // back as null here.
                    Uri imageUri = getShareFileUri(imagePath);
                    if (imageUri == null) {
                        ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 contentType = " + contentType + " imageUri is empty");
                        return null;
                    }

                    imgIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // setFlags replaces any flags already on the intent. NEW_TASK lets the stored
                    // context start the intent even when that context is not an Activity.
                    imgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Naming the component explicitly skips the chooser and sends the stream
                    // straight to this activity inside the LINE package.
                    imgIntent.setComponent(new ComponentName(ZLThirdSDKConstant.ThirdPlatformPackageName.LINE_PACKAGE_NAME, "com.linecorp.line.share.common.view.FullPickerLaunchActivity"));

                    // resolveActivity returns null when that exact component is not installed,
                    // whether the LINE app is missing or lacks this activity. The failure
                    // therefore shows up in create() rather than as an exception from
                    // startActivity later.
                    if (null == imgIntent.resolveActivity(context.getPackageManager())) {
                        ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 contentType = " + contentType + " Line App is not exist");
                        return null;
                    }
                    lineShareInfo.setIntent(imgIntent);
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO:
                    if (TextUtils.isEmpty(videoPath)) {
                        ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 contentType = " + contentType + " videoPath is empty");
                        return null;
                    }

                    Intent videoIntent = new Intent();
                    videoIntent.setAction(Intent.ACTION_SEND);
                    videoIntent.setType("video/*");

                    Uri videoUri = getShareFileUri(videoPath);
                    if (null == videoUri) {
                        ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 contentType = " + contentType + " videoUri is empty");
                        return null;
                    }
                    videoIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    videoIntent.setComponent(new ComponentName(ZLThirdSDKConstant.ThirdPlatformPackageName.LINE_PACKAGE_NAME, "com.linecorp.line.share.common.view.FullPickerLaunchActivity"));

                    if (null == videoIntent.resolveActivity(context.getPackageManager())) {
                        ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 contentType = " + contentType + " Line App is not exist");
                        return null;
                    }
                    lineShareInfo.setIntent(videoIntent);

                    break;

                default:
                    ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 contentType = " + contentType + " This type of sharing is not supported");
                    return null;
            }
            return lineShareInfo;

        }

        /***
         * 将文件的路径,转换成Uri,并通过FileProvider提供给第三方
         */
        private Uri getShareFileUri(String filePath) {
            // Used by both the image and the video branch of create(). It reads the builder's
            // context, so it only runs after the null-context check there.
            File file = new File(filePath);
            if (!file.exists()) {
                ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 file not exist");
                return null;
            }

            String fileName = file.getName();

            ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 fileName is " + fileName);

            // 将文件复制到app专属存储目录下的medias文件夹中
            String mediasDirPath = context.getFilesDir().getPath() + "/medias";
            File mediasDir = new File(mediasDirPath);
            if (!mediasDir.exists()) {
                mediasDir.mkdirs();
            }
            // Only the last path element is kept, so /sdcard/DCIM/a.jpg is copied to
            // <filesDir>/medias/a.jpg. Two sources with the same file name land on the same copy.
            String mediasPath = mediasDirPath + "/" + fileName;
            File mediasFile = new File(mediasPath);
            // A source that already lies at the copy's place is shared as it is, neither deleted
            // nor copied onto itself.
            boolean inMedias = mediasFile.getAbsoluteFile().equals(file.getAbsoluteFile());
            if (!inMedias && mediasFile.exists()) {
                mediasFile.delete();
            }

            if (!inMedias) {
                try (FileInputStream inputStream = new FileInputStream(file);
                     FileOutputStream outputStream = new FileOutputStream(mediasPath)) {
                    // Streams 1024 bytes at a time until read returns -1, writing only the len
                    // bytes actually read so the last, shorter chunk is not padded.
                    // Try-with-resources closes both streams on every exit path.
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while (-1 != (len = inputStream.read(buffer))) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                } catch (FileNotFoundException e) {
                    ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 file not found");
                    Log.w("", "", e);
                    return null;
                } catch (IOException e) {
                    ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 file io exception");
                    Log.w("", "", e);
                    return null;
                }
            }

            Uri fileUri = null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(mediasPath));
                } else {
                    fileUri = Uri.fromFile(new File(mediasPath));
                }
            } catch (Exception e) {
                ZLThirdLogUtil.logE("ZLThirdSDKLineShareInfo \u2014 The file is not shared");
                Log.w("", "", e);
            }
            ZLThirdLogUtil.logD("ZLThirdSDKLineShareInfo \u2014 fileUri:" + fileUri);
            return fileUri;
        }

    }
}
