package com.fennolor.sdk.constant;

/**
 * SDK init state: UNINITED until init starts, INITING while the signature is fetched, INITED
 * once it is in.
 */
public enum InitStatus {
	UNINITED,
	INITING,
	INITED
}
