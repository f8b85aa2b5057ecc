package com.fennolor.sdk.constant;

import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * Display text for a server error code.
 */
public class ErrorConstant {

	/**
	 * The server's own message when it gives one; else the string "error_code_&lt;code&gt;";
	 * else the generic "status_error" text followed by the code.
	 */
	public static String GetErrorDesc(String errorCode, String serverMsg) {
		if (serverMsg != null && !serverMsg.trim().isEmpty()) {
			return serverMsg;
		}

		String code = errorCode == null ? "" : errorCode;
		if (!code.isEmpty()) {
			String desc = FennoLorSDK.getResourceString("error_code_" + code);
			if (!desc.isEmpty()) {
				return desc;
			}
		}
		return FennoLorSDK.getResourceString("status_error") + " " + code;
	}
}
