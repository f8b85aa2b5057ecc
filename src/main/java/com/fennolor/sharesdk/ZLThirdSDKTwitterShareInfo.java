/*
 * Turns text, an image, a video, or text with an image into a prepared
 * ZLThirdSDKTwitterCustomComposer.Builder, which ZLThirdSDKTwitter.share() later shows. Builder
 * collects the inputs; create() checks the context, then fills the composer builder by content
 * type. Any media is first copied into the app's files/medias folder and mapped to a FileProvider
 * or file URI. An empty required field or a failed copy makes create() return null. An unsupported
 * content type still yields an info, but its composer builder is null.
 */
package com.fennolor.sharesdk;

import android.content.Context;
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

/**
 * Twitter 分享的内容
 */
public class ZLThirdSDKTwitterShareInfo extends ZLThirdSDKShareInfo {

    /**
     * Null when create() saw an unsupported content type; ZLThirdSDKTwitter.share() checks for
     * that before showing it.
     */
    private ZLThirdSDKTwitterCustomComposer.Builder mTwitterShareBuilder;

    public ZLThirdSDKTwitterShareInfo() {
    }

    private void setShareBuilder(ZLThirdSDKTwitterCustomComposer.Builder builder) {
        this.mTwitterShareBuilder = builder;
    }

    protected ZLThirdSDKTwitterCustomComposer.Builder getShareBuilder() {
        return mTwitterShareBuilder;
    }

    @Override
    public int getPlatform() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER;
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.SHARE_TYPE_TWITTER;
    }

    public static class Builder {
        /***
         * 上下文
         */
        private Context context;
        /***
         * 分享文本
         */
        private String text;
        /***
         * 分享图片或视频路径
         */
        private String multiMediaPath;
        /***
         * url
         */
        private String url;
        /***
         * 分享类型（默认是文本 3000）
         */
        private int contentType = ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT;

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

        /**
         * Image and video paths share one field, so the setter called last wins. For example,
         * setImagePath("a.jpg").setVideoPath("b.mp4") leaves "b.mp4" whatever the content type.
         */
        public Builder setImagePath(String imagePath) {
            this.multiMediaPath = imagePath;
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            this.multiMediaPath = videoPath;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Returns null without a context, with an empty required field, or when the media URI
         * fails. An unsupported content type returns an info whose composer builder is null, so
         * callers must handle both outcomes.
         */
        public ZLThirdSDKTwitterShareInfo create() {

            if (context == null) {
                ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 There is no transfer context, please check the parameters and transfer again");
                return null;
            }

            // The composer builder is made before the switch, and each branch replaces it with the
            // result of its chained calls.
            ZLThirdSDKTwitterCustomComposer.Builder builder = new ZLThirdSDKTwitterCustomComposer.Builder(context, "tweet_share_type");

            switch (contentType) {
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT:
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_TEXT:
                    if (TextUtils.isEmpty(text)) {
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 contentType = " + contentType + " text is empty");
                        return null;
                    }
                    // Text-only shares never touch the file system.
                    builder = builder.text(text);
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE:
                    if (TextUtils.isEmpty(multiMediaPath)) {
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 contentType = " + contentType + " imagePath is empty");
                        return null;
                    }
                    Uri imageUri = getShareFileUri(multiMediaPath);
                    if (imageUri == null) {
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 imageUri is empty");
                        return null;
                    }
                    builder = builder.image(imageUri);
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO:
                    if (TextUtils.isEmpty(multiMediaPath)) {
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 contentType = " + contentType + " videoPath is empty");
                        return null;
                    }
                    Uri videoUri = getShareFileUri(multiMediaPath);
                    if (null == videoUri) {
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 videoUri is empty");
                        return null;
                    }
                    builder = builder.image(videoUri);
                    break;
                // Text plus image needs both fields. Text is checked first, so when both are empty
                // only the text error is logged.
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMG_TEXT:
                    if (TextUtils.isEmpty(text)) {
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 contentType = " + contentType + " text is empty");
                        return null;
                    }
                    if (TextUtils.isEmpty(multiMediaPath)) {
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 contentType = " + contentType + " imagePath is empty");
                        return null;
                    }
                    Uri imgUri = getShareFileUri(multiMediaPath);
                    if (null == imgUri) {
                        ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 imgUri is empty");
                        return null;
                    }
                    // Text and image go onto the same composer builder, so a single composer opens
                    // with both.
                    builder = builder.text(text).image(imgUri);
                    break;
                default:
                    ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 contentType = " + contentType + " This type of sharing is not supported");
                    // Unlike the empty-field cases, this does not return null; the info is still
                    // built, with a null composer builder.
                    builder = null;
                    break;
            }

            ZLThirdSDKTwitterShareInfo twitterShareInfo = new ZLThirdSDKTwitterShareInfo();
            twitterShareInfo.setShareBuilder(builder);
            return twitterShareInfo;
        }

        /***
         * 将文件的路径,转换成Uri,并通过FileProvider提供给第三方
         */
        private Uri getShareFileUri(String filePath) {
            File file = new File(filePath);
            if (!file.exists()) {
                ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 file not exist");
                return null;
            }

            String fileName = file.getName();

            ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 fileName is " + fileName);

            // 将文件复制到app专属存储目录下的medias文件夹中
            String mediasDirPath = context.getFilesDir().getPath() + "/medias";
            File mediasDir = new File(mediasDirPath);
            if (!mediasDir.exists()) {
                mediasDir.mkdirs();
            }
            // /sdcard/Movies/clip.mp4 is copied to <filesDir>/medias/clip.mp4, and a same-named
            // file from another folder overwrites that copy.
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
                    // Copies in 1024-byte chunks, writing only the len bytes each read returned;
                    // both streams close on every exit path.
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while (-1 != (len = inputStream.read(buffer))) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                } catch (FileNotFoundException e) {
                    ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 file not found");
                    Log.w("", "", e);
                    return null;
                } catch (IOException e) {
                    ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 file io exception");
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
                ZLThirdLogUtil.logE("ZLThirdSDKTwitterShareInfo \u2014 The file is not shared");
                Log.w("", "", e);
            }
            return fileUri;
        }
    }

}
