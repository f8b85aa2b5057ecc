/*
 * Builds and launches a share to the VK app. The nested Builder collects a context, text, file
 * paths and a content type. Its create() checks the fields that type needs and returns either a
 * ready instance or null. File paths go through getShareFileUri, which copies the file into the
 * app's private medias folder and returns a URI for the copy. Each accepted case stores an
 * explicit ACTION_SEND intent, aimed at VK's external sharing activity, next to the context.
 * shareToVK only starts that stored intent, so it must be called on an instance that create()
 * returned.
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

public class ZLThirdSDKVKShareInfo extends ZLThirdSDKShareInfo {
	/**
	 * Both fields are set only by Builder.create() before it returns an instance, and shareToVK
	 * relies on both being present.
	 */
	private Context context;
	private Intent intent;
	
	private void setContext(Context context) {
		this.context = context;
	}
	
	private void setIntent(Intent intent) {
		this.intent = intent;
	}
	
	
	/**
	 * The intent carries FLAG_ACTIVITY_NEW_TASK, so it can be started even when the stored context
	 * is an application or service context rather than an Activity.
	 */
	public void shareToVK() {
		context.startActivity(intent);
	}
	
	/**
	 * Unset strings stay null; which of them matter depends on contentType, which create()
	 * switches on.
	 */
	public static class Builder {
		private Context context;
		private String text;
		private String imagePath;
		private String videoPath;
		private int contentType;

		public Builder() {
			// Without a setContentType call, create() takes the same text-only branch as
			// SHARE_CONTENT_TYPE_TEXT.
			this.contentType = ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT;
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
		 * Returns null when the context is missing, the content type is not supported, the field
		 * required by the content type is empty, the file copy fails, or no activity answers the
		 * VK component.
		 */
		public ZLThirdSDKVKShareInfo create() {
			String callName = "ZLThirdSDKVKShareInfo \u2014 ";
			if (context == null)
			{
				ZLThirdLogUtil.logE(callName + "There is no transfer context, please check the parameters and transfer again");
				return null;
			}
			ZLThirdSDKVKShareInfo info = new ZLThirdSDKVKShareInfo();
			info.setContext(context);

			// Text cases need text, image and video cases need their path, and image-and-text
			// needs both. For example, IMAGE with only text set logs "imagePath is empty" and
			// returns null.
			switch (contentType) {
				case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT:
				case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_TEXT: {
					if (TextUtils.isEmpty(text)) {
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " text is empty");
						return null;
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("*/*");
					intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(new ComponentName(ZLThirdSDKConstant.ThirdPlatformPackageName.VK_PACKAGE_NAME, "com.vkontakte.android.sharing.SharingExternalActivity"));
					// resolveActivity returns null when no installed activity matches the explicit
					// component. Checking here turns that case into a null result instead of an
					// ActivityNotFoundException later in shareToVK.
					if(intent.resolveActivity(context.getPackageManager()) == null){
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " VK App is not exist");
						return null;
					}
					info.setIntent(intent);
					return info;
				}
				case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE: {
					if (TextUtils.isEmpty(imagePath)) {
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " imagePath is empty");
						return null;
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("*/*");
					Uri imageUri = getShareFileUri(imagePath);
					if(null == imageUri)
					{
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " imageUri is empty");
						return null;
					}
					intent.putExtra(Intent.EXTRA_STREAM, imageUri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(new ComponentName(ZLThirdSDKConstant.ThirdPlatformPackageName.VK_PACKAGE_NAME, "com.vkontakte.android.sharing.SharingExternalActivity"));
					if(intent.resolveActivity(context.getPackageManager()) == null){
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " VK App is not exist");
						return null;
					}
					info.setIntent(intent);
					return info;
				}
				case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO: {
					if (TextUtils.isEmpty(videoPath)) {
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " videoPath is empty");
						return null;
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("*/*");
					Uri videoUri = getShareFileUri(videoPath);
					if(null == videoUri)
					{
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " videoUri is empty");
						return null;
					}
					intent.putExtra(Intent.EXTRA_STREAM, videoUri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(new ComponentName(ZLThirdSDKConstant.ThirdPlatformPackageName.VK_PACKAGE_NAME, "com.vkontakte.android.sharing.SharingExternalActivity"));
					if(intent.resolveActivity(context.getPackageManager()) == null){
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " VK App is not exist");
						return null;
					}
					info.setIntent(intent);
					return info;
				}
				case ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMG_TEXT: {
					if (TextUtils.isEmpty(text)) {
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " text is empty");
						return null;
					}

					if (TextUtils.isEmpty(imagePath)) {
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " imagePath is empty");
						return null;
					}

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("*/*");
					Uri imageUri = getShareFileUri(imagePath);
					if(null == imageUri)
					{
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " imageUri is empty");
						return null;
					}
					intent.putExtra(Intent.EXTRA_STREAM, imageUri);
					// Stream and text travel in one intent, so VK receives the caption together
					// with the image.
					intent.putExtra(Intent.EXTRA_TEXT, text);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(new ComponentName(ZLThirdSDKConstant.ThirdPlatformPackageName.VK_PACKAGE_NAME, "com.vkontakte.android.sharing.SharingExternalActivity"));
					if(intent.resolveActivity(context.getPackageManager()) == null){
						ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " VK App is not exist");
						return null;
					}
					info.setIntent(intent);
					return info;
				}
				default:
					ZLThirdLogUtil.logE(callName + "contentType = " + contentType + " This type of sharing is not supported");
					break;
			}
			return null;
		}

		private Uri getShareFileUri(String sharePath)
		{
			Uri fileUri = null;
			File shareFile = new File(sharePath);
			if (!shareFile.exists()) {
				ZLThirdLogUtil.logE("ZLThirdSDKVKShareInfo \u2014 file not exist");
				return null;
			}

			String fileName = shareFile.getName();
			ZLThirdLogUtil.logE("ZLThirdSDKVKShareInfo \u2014 fileName is " + fileName);
			String destDirPath = context.getFilesDir().getPath() + "/medias";
			File destDir = new File(destDirPath);
			if (!destDir.exists()) {
				// If the folder cannot be created, the FileOutputStream below throws
				// FileNotFoundException and the method returns null.
				destDir.mkdirs();
			}
			String destFilePath = destDirPath + "/" + fileName;

			File destFile = new File(destFilePath);
			// A source that already lies at the copy's place is shared as it is, neither deleted
			// nor copied onto itself.
			boolean inMedias = destFile.getAbsoluteFile().equals(shareFile.getAbsoluteFile());
			// An older copy with the same name is removed, so the new bytes start in an empty
			// file.
			if (!inMedias && destFile.exists()) {
				destFile.delete();
			}

			if (!inMedias) {
				// try-with-resources closes both streams on every exit, including the null returns
				// in the catch blocks.
				try (FileInputStream inputStream = new FileInputStream(shareFile);
					 FileOutputStream out = new FileOutputStream(destFilePath)) {
					byte buffer[] = new byte[1024];
					int len = 0;
					// read returns -1 only at end of file. Writing just len bytes keeps a short
					// last chunk intact; for example, 2500 bytes arrive as 1024, 1024 and 452.
					while (-1 != (len = inputStream.read(buffer))) {
						out.write(buffer, 0, len);
					}
					out.flush();
				} catch (FileNotFoundException e) {
					ZLThirdLogUtil.logE("ZLThirdSDKVKShareInfo \u2014 file not found");
					Log.w("", "", e);
					return null;
				} catch (IOException e) {
					ZLThirdLogUtil.logE("ZLThirdSDKVKShareInfo \u2014 file io exception");
					Log.w("", "", e);
					return null;
				}
			}

			try {
				fileUri = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? Uri.fromFile(new File(destFilePath)) : FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(destFilePath));
			} catch (Exception e) {
				ZLThirdLogUtil.logE("ZLThirdSDKVKShareInfo \u2014 The file is not shared");
				Log.w("", "", e);
			}
			ZLThirdLogUtil.logD("ZLThirdSDKVKShareInfo \u2014 fileUri" + ":" + fileUri);
			return fileUri;
		}
	}
	/**
	 * Both overrides report VK as this info's share type and platform.
	 */
	@Override
	public int getType() {
		return ZLThirdSDKConstant.SHARE_TYPE_VK;
	}

	@Override
	public int getPlatform() {
		return ZLThirdSDKConstant.PLATFORM_TYPE_VK;
	}
}
