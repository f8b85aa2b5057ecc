// Stand-in for the Kakao SDK (com.kakao.sdk), which no registry serves: only the members
// ZLThirdSDKKaKao calls.
package com.kakao.sdk.common.model;

/**
 * Why a call failed on the device side.
 */
public enum ClientErrorCause {
    Cancelled,
    NotSupported,
    Unknown
}
