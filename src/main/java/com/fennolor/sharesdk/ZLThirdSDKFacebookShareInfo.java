/*
 * Turns caller-supplied share data into a Facebook ShareContent and wraps it in a share-info
 * object for the Facebook platform. The nested Builder collects a link, title, description, image
 * path or path list, local video path, an Activity and a content type through chained setters, and
 * create picks one of three private factories by content type. The image and video factories turn
 * local file paths into URIs: on API 24 and later through a FileProvider whose authority is the
 * package name plus ".fileprovider", below that as plain file URIs. A factory that finds missing
 * or unusable input returns null, and create then returns null as well.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ZLThirdSDKFacebookShareInfo extends ZLThirdSDKShareInfo {
    private static final String TAG_HEAD = "ZLThirdSDKFacebookShareInfo ";

    /**
     * Holds the content that Builder.create builds; it stays null until setContent is called, and
     * getContent returns whatever was last set.
     */
    private ShareContent mContent = null;

    public ShareContent getContent() {
        return mContent;
    }

    public void setContent(ShareContent _content) {
        this.mContent = _content;
    }

    /**
     * Reports the platform identifier, which is a different constant from the share-type
     * identifier that getType returns.
     */
    @Override
    public int getPlatform() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_FB;
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.SHARE_TYPE_FB;
    }

    /**
     * Setters only store values and nothing is checked until create, so the fields the chosen
     * content type needs must be set before calling it. The factories write empty strings back
     * into title and description when these are null, so a Builder that is reused keeps those
     * defaults.
     */
    public static class Builder {
        private String targetUrl = null;
        private String title = null;
        private String description = null;
        private String imageuri = null;
        private String videolocaluri = null;
        private ArrayList<String> imageurilist = null;
        private Activity mActivity = null;
        /**
         * Starts at the default type, so a Builder without setContentType produces a link share.
         */
        private int contentType = ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT;

        /**
         * The Activity is required for image shares on every API level, for its ContentResolver
         * and FileProvider lookup, and for video shares on API 24 and later.
         */
        public Builder setActivityContent(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Builder setContentType(int type) {
            contentType = type;
            return this;
        }

        //链接方式
        public Builder setTargetUrl(String url){
            targetUrl = url;
            return this;
        }

        //标题
        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        //描述
        public Builder setDescription(String description){
            this.description = description;
            return this;
        }

        /**
         * For image shares this is a local file path. For video shares the same field is parsed
         * directly as the cover photo URI.
         */
        public Builder setImageuri(String uri){
            imageuri = uri;
            return this;
        }

        /**
         * When both a list and a single path are set, createImageContent uses the list and ignores
         * the single path. The list is stored as given, so changes made to it before create show
         * up in the result.
         */
        public Builder setImageuriList(ArrayList<String> list){
            imageurilist = list;
            return this;
        }

        public Builder setVideoLocalUri(String videolocal){
            videolocaluri = videolocal;
            return this;
        }

        //创建内容
        public ZLThirdSDKFacebookShareInfo create(){
            ShareContent content = null;

            // Only 3000, 3002 and 3004 produce content. Any other value leaves content null,
            // so create logs and returns null.
            switch (contentType){
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT:
                    content = createLinkContent(); // 链接类型
                    break;

                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE:
                    content = createImageContent(); // 图片类型
                    break;
                case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO:
                    content = createVideoContent(); // 视频类型
                    break;
                default:
                    break;
            }

            if( content == null ){
                ZLThirdLogUtil.logE(TAG_HEAD + "unsupported share type");
                return null;
            }else{
                ZLThirdSDKFacebookShareInfo info = new ZLThirdSDKFacebookShareInfo();
                info.setContent(content);
                return info;
            }
        }

        //分享link
        private ShareContent createLinkContent(){
            // Only the URL is required. Title is not used by link shares, and the description
            // becomes the quote.
            if( targetUrl == null ){
                ZLThirdLogUtil.logE(TAG_HEAD + "share link builder data is error");
                return null;
            }

            // Passes an empty quote rather than null when no description was set.
            if( description == null ){
                description = "";
            }

            return new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(targetUrl))
                    .setQuote(description)
                    .build();
        }

        //分享image
        private ShareContent createImageContent(){
            // Needs the Activity and at least one of the single path or the path list; any other
            // image field may be absent.
            if( mActivity == null || (imageuri == null && imageurilist == null) ){
                ZLThirdLogUtil.logE(TAG_HEAD + "share image builder data is error");
                return null;
            }
            // The title becomes the caption of every photo, so an empty string is used when none
            // was set.
            if( title == null ){
                title = "";
            }

            //多图
            if( imageurilist != null ){
                // An empty input list also ends with no photos, so it yields null just like a list
                // whose entries all failed.
                ArrayList<SharePhoto> imageSetList = new ArrayList<>();

                // Each entry is a local file path. A missing or undecodable file is skipped
                // without notice. If every entry is skipped, the result is null.
                for (String oneimageuri : imageurilist){
                    Uri imageUri = null;
                    Bitmap imagebitmap = null;
                    try{
                        File photoFile = new File( oneimageuri );
                        if( photoFile.exists() ){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // "com.my.package.name.fileprovider" is the authority
                                // specified in the manifest
                                imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", photoFile);
                            } else {
                                imageUri = Uri.fromFile(photoFile);
                            }

                            // The file is decoded through the resolver so each photo carries both
                            // the Bitmap and its URI. decodeStream returns null for data it cannot
                            // decode, and that drops the entry below.
                            InputStream inputStream = mActivity.getContentResolver().openInputStream(imageUri);
                            imagebitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                        }
                    }catch (IOException e){
                        Log.w("", "", e);
                    }

                    // Only entries that were found and decoded are added.
                    if( imagebitmap != null ){
                        SharePhoto photo = new SharePhoto.Builder()
                                .setCaption(title)
                                .setImageUrl(imageUri)
                                .setBitmap(imagebitmap)
                                .build();

                        imageSetList.add( photo );
                    }
                }

                if( imageSetList.isEmpty() ){
                    return null;
                }
                // The photos keep the order of the input paths, minus the skipped entries.
                return new SharePhotoContent.Builder()
                        .setPhotos(imageSetList)
                        .build();
            }else{
                // Single-image path: the same lookup and decoding as the list branch, applied to
                // one file.
                Uri imageUri = null;
                Bitmap imagebitmap = null;
                try{
                    File photoFile = new File( imageuri );
                    if( photoFile.exists() ){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // "com.my.package.name.fileprovider" is the authority
                            // specified in the manifest
                            imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", photoFile);
                        } else {
                            imageUri = Uri.fromFile(photoFile);
                        }

                        InputStream inputStream = mActivity.getContentResolver().openInputStream(imageUri);
                        imagebitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    }
                }catch (IOException e){
                    Log.w("", "", e);
                }

                // A missing or undecodable single file makes the whole image share return null.
                if( imagebitmap != null ){
                    SharePhoto photo = new SharePhoto.Builder()
                            .setCaption(title)
                            .setImageUrl(imageUri)
                            .setBitmap(imagebitmap)
                            .build();

                    return new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                }else{
                    return null;
                }
            }
        }

        //分享video
        private ShareContent createVideoContent(){

            // Only the video path is required, and on API 24+ the Activity too, for the
            // FileProvider URI.
            if( videolocaluri == null || (mActivity == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ){
                ZLThirdLogUtil.logE(TAG_HEAD + "share video builder data is error");
                return null;
            }

            // Title and description are set on the video content, so both default to empty
            // strings.
            if( title == null ){
                title = "";
            }

            if( description == null ){
                description = "";
            }

            SharePhoto photo = null;
            // The cover path is only parsed as a URI, not resolved through the FileProvider, and
            // the photo has no bitmap.
            if( imageuri != null ){
                photo = new SharePhoto.Builder()
                        .setCaption(title)
                        .setImageUrl(Uri.parse(imageuri)) //1张封面图
                        .build();
            }

            // A file that does not exist leaves no local URL, so the result is null.
            Uri videoUri = null;
            // The Activity is used here only on API 24 and later, which matches the precondition
            // checked at the top.
            File videoFile = new File( videolocaluri );
            if( videoFile.exists() ){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // "com.my.package.name.fileprovider" is the authority
                    // specified in the manifest
                    videoUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", videoFile);
                } else {
                    videoUri = Uri.fromFile(videoFile);
                }
            }else{
                ZLThirdLogUtil.logE(TAG_HEAD + "share video file is not exist");
                return null;
            }

            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(videoUri) //TODO: facebook必须得是本地地址，是否可以直接下载？？？
                    .build();

            ShareVideoContent.Builder builder = new ShareVideoContent.Builder();
            builder.setContentTitle(title)
                    .setContentDescription(description)
                    .setVideo(video);
            // The preview photo is attached only when a cover path was given.
            if( photo != null ){
                builder.setPreviewPhoto(photo);
            }
            return builder.build();
        }

    }
}
