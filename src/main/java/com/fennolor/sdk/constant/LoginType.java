package com.fennolor.sdk.constant;

/**
 * How FennoLorSDK.autoLogin logs in when no account is saved: NORMAL uses the guest login (or
 * the account screen off Android), GOOGLE_GAME the Google Play Games login.
 */
public enum LoginType {
	NORMAL,
	GOOGLE_GAME
}
