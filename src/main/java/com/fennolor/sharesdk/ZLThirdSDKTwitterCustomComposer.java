package com.fennolor.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the Twitter app's composer with a text and one image or video, in place of Twitter Kit's
 * TweetComposer. The media uri is a FileProvider uri, which the Twitter app is allowed to read.
 */
public class ZLThirdSDKTwitterCustomComposer {
    private static final String TAG_HEAD = "ZLThirdSDKTwitterCustomComposer ";

    public static class Builder {
        private final Context context;
        /**
         * Names the kind of share in the log.
         */
        private final String shareType;
        private String text = null;
        private Uri mediaUri = null;

        public Builder(Context context, String shareType) {
            this.context = context;
            this.shareType = shareType;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * Takes an image or a video; the mime type of the uri decides which.
         */
        public Builder image(Uri uri) {
            this.mediaUri = uri;
            return this;
        }

        /**
         * Starts the composer; throws ActivityNotFoundException when the Twitter app is missing.
         */
        public void show() {
            ZLThirdLogUtil.logD(TAG_HEAD + "show " + shareType + " text:" + text + " media:" + mediaUri);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(ZLThirdSDKConstant.ThirdPlatformPackageName.TWITTER_PACKAGE_NAME);
            if (!TextUtils.isEmpty(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (mediaUri != null) {
                String mimeType = context.getContentResolver().getType(mediaUri);
                intent.setType(mimeType == null ? "image/*" : mimeType);
                intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setType("text/plain");
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
