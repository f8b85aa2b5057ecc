// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: only the members
// ZLThirdSDKLine calls.
package com.linecorp.linesdk;

/**
 * How a LINE sign-in ended.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
