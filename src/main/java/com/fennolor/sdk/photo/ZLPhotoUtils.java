/*
 * Lets the player get one image, through a single shared instance that remembers whether a pick is
 * running and when it began. getImage raises that flag and offers album or camera on the UI
 * thread; the choice then starts the matching activity for a result. A dismissed dialog, or an
 * activity that cannot start, is reported straight to ZLUtility.onActivityResult as
 * RESULT_CANCELED under the matching request code. A host can call checkNeedReSetGetImage to clear
 * a flag whose result never came back.
 */
package com.fennolor.sdk.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.sdk.R;

import java.io.File;

/**
 * Lets the player pick an image from the album (request code 10001) or take one with the camera
 * (10000). The host hands the result to ZLUtility.onActivityResult, which reports it and calls
 * reSetGetImage.
 */
public class ZLPhotoUtils {
	private static final String TAG = "ZLPhotoUtils";
	public static final int REQUEST_CODE_CAMERA = 10000;
	public static final int REQUEST_CODE_ALBUM = 10001;
	/** a pick whose result has not come back after this long is taken as lost */
	private static final long GET_IMAGE_TIMEOUT_MS = 60 * 1000;
	private static ZLPhotoUtils sInstance;

	/**
	 * True from getImage until reSetGetImage runs, directly or through the timeout in
	 * checkNeedReSetGetImage.
	 */
	private boolean mGetImage;
	/**
	 * Uses elapsedRealtime, which keeps counting through sleep and ignores wall-clock changes, so
	 * the timeout cannot be skewed by the user setting the clock.
	 */
	private long mGetImageTime;
	private Uri mImageUri;

	public static synchronized ZLPhotoUtils getInstance() {
		if (sInstance == null) {
			sInstance = new ZLPhotoUtils();
		}
		return sInstance;
	}

	/** the file the camera writes to */
	public Uri getImageUri() {
		return mImageUri;
	}

	public boolean isGetImage() {
		return mGetImage;
	}

	public void reSetGetImage() {
		mGetImage = false;
	}

	public void checkNeedReSetGetImage() {
		// The test is strictly greater: a pick started at 10,000 ms and checked at 75,000 ms
		// (65,000 elapsed) is cleared, while one checked at exactly 70,000 ms is not.
		if (SystemClock.elapsedRealtime() - mGetImageTime > GET_IMAGE_TIMEOUT_MS) {
			reSetGetImage();
		}
	}

	/**
	 * Asks album or camera; a dismissed choice ends the pick as cancelled.
	 */
	public void getImage(final Activity activity) {
		// The flag and start time are set before the dialog appears, so the timeout also covers
		// time the player spends choosing.
		mGetImage = true;
		mGetImageTime = SystemClock.elapsedRealtime();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String[] items = {activity.getString(R.string.zl_photo_album), activity.getString(R.string.zl_photo_camera)};
				AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								if (which == 0) {
									pickFromAlbum(activity);
								} else {
									takePhoto(activity);
								}
							}
						})
						.create();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						// A dismissed choice is always reported under the album code, because no
						// source was picked yet.
						ZLUtility.onActivityResult(REQUEST_CODE_ALBUM, Activity.RESULT_CANCELED, null);
					}
				});
				dialog.show();
			}
		});
	}

	private void pickFromAlbum(Activity activity) {
		try {
			// When no app handles ACTION_PICK, startActivityForResult throws, and the catch below
			// reports the pick as cancelled.
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_ALBUM);
		} catch (Exception e) {
			Log.e(TAG, "no album: " + e.getMessage());
			ZLUtility.onActivityResult(REQUEST_CODE_ALBUM, Activity.RESULT_CANCELED, null);
		}
	}

	private void takePhoto(Activity activity) {
		try {
			File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "zl_photo_" + System.currentTimeMillis() + ".jpg");
			// The stored Uri is a plain file Uri to the same file, for reading the photo later;
			// the camera app itself gets the FileProvider content Uri below.
			mImageUri = Uri.fromFile(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The authority must match a provider the host declares as package name plus
			// ".fileprovider"; otherwise getUriForFile throws and the pick is reported cancelled.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
			// Without this grant the camera app could not write into the content Uri.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} catch (Exception e) {
			Log.e(TAG, "no camera: " + e.getMessage());
			ZLUtility.onActivityResult(REQUEST_CODE_CAMERA, Activity.RESULT_CANCELED, null);
		}
	}
}
