// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: only the members
// ZLThirdSDKLine calls.
package com.linecorp.linesdk;

/**
 * The signed-in LINE user.
 */
public class LineProfile {
    private final String userId;

    public LineProfile(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
