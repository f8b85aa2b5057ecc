// Stand-in for the Kakao SDK (com.kakao.sdk), which no registry serves: only the members
// ZLThirdSDKKaKao calls.
package com.kakao.sdk.common.model;

/**
 * A failure on the device side, such as a sign-in the user cancelled.
 */
public class ClientError extends RuntimeException {
    private final ClientErrorCause reason;

    public ClientError(ClientErrorCause reason, String message) {
        super(message);
        this.reason = reason;
    }

    public ClientErrorCause getReason() {
        return reason;
    }
}
