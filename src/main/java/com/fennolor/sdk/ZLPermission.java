package com.fennolor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.browser.utils.SettingUtil;

import java.util.List;

/**
 * Asks for one permission in up to three steps: an explanation before the request, a retry after a
 * first refusal, and a way to the app's settings once the system will not ask again. With
 * isNativeReq false no dialog is shown. Each flow ends with one ZLUtility.onPermissionResult(
 * REQUEST_CODE, permission, 1 granted / 0 not).
 */
public class ZLPermission {
	private static final String TAG = "ZLPermission";
	public static final int REQUEST_CODE = 10002;
	/** the manager whose request waits for the system's answer */
	private static ZLPermission sWaiting;

	private Activity mActivity;
	private boolean mIsNativeReq;
	private String mPermission;
	private List<AlterDialogStr> mDialogStrs;
	private int mRequestCount;

	public static class AlterDialogStr {
		String title;
		String content;
		String confirmButtonStr;
		String cancelButtonStr;

		public AlterDialogStr(String title, String content, String confirmButtonStr, String cancelButtonStr) {
			this.title = title;
			this.content = content;
			this.confirmButtonStr = confirmButtonStr;
			this.cancelButtonStr = cancelButtonStr;
		}
	}

	public ZLPermission(Activity activity) {
		mActivity = activity;
	}

	/**
	 * dialogStrs: [0] the explanation, [1] the retry, [2] the way to the settings.
	 */
	public void GetPermission(boolean isNativeReq, String permission, List<AlterDialogStr> dialogStrs) {
		mIsNativeReq = isNativeReq;
		mPermission = permission;
		mDialogStrs = dialogStrs;
		mRequestCount = 0;
		if (isGranted()) {
			report(1);
		} else if (isNativeReq) {
			showDialog(dialogStrs.get(0), new Runnable() {
				@Override
				public void run() {
					request();
				}
			});
		} else {
			request();
		}
	}

	/**
	 * The host forwards its onRequestPermissionsResult through ZLUtility without the results, so the
	 * outcome is read again from the system.
	 */
	public static void OnRequestPermissionsResult() {
		ZLPermission waiting = sWaiting;
		sWaiting = null;
		if (waiting != null) {
			waiting.onRequestAnswered();
		}
	}

	public void ShowAppDetailSettingAlterDialog(boolean isNativeReq, String permission, String title, String content,
												String confirmButtonStr, String cancelButtonStr) {
		mIsNativeReq = isNativeReq;
		mPermission = permission;
		final AlterDialogStr dialogStr = new AlterDialogStr(title, content, confirmButtonStr, cancelButtonStr);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showSettingStep(dialogStr);
			}
		});
	}

	public void GetAppDetailSettingIntent() {
		SettingUtil.GoToSetting(mActivity);
	}

	private void onRequestAnswered() {
		Log.i(TAG, "request " + mRequestCount + " answered for " + mPermission);
		if (isGranted()) {
			report(1);
		} else if (!mIsNativeReq) {
			report(0);
		} else if (mRequestCount == 1 && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mPermission)) {
			showDialog(mDialogStrs.get(1), new Runnable() {
				@Override
				public void run() {
					request();
				}
			});
		} else {
			showSettingStep(mDialogStrs.get(2));
		}
	}

	private void showSettingStep(AlterDialogStr dialogStr) {
		Runnable toSettings = new Runnable() {
			@Override
			public void run() {
				GetAppDetailSettingIntent();
				report(isGranted() ? 1 : 0);
			}
		};
		if (mIsNativeReq) {
			showDialog(dialogStr, toSettings);
		} else {
			toSettings.run();
		}
	}

	private void request() {
		mRequestCount++;
		sWaiting = this;
		ActivityCompat.requestPermissions(mActivity, new String[]{mPermission}, REQUEST_CODE);
	}

	private boolean isGranted() {
		return ActivityCompat.checkSelfPermission(mActivity, mPermission) == PackageManager.PERMISSION_GRANTED;
	}

	private void report(int result) {
		ZLUtility.onPermissionResult(REQUEST_CODE, mPermission, result);
	}

	private void showDialog(AlterDialogStr dialogStr, final Runnable onConfirm) {
		new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
				.setTitle(dialogStr.title)
				.setMessage(dialogStr.content)
				.setCancelable(false)
				.setPositiveButton(dialogStr.confirmButtonStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onConfirm.run();
					}
				})
				.setNegativeButton(dialogStr.cancelButtonStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(0);
					}
				})
				.show();
	}
}
