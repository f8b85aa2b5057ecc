// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: only the members
// ZLThirdSDKLine calls.
package com.linecorp.linesdk;

/**
 * A LINE access token.
 */
public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
