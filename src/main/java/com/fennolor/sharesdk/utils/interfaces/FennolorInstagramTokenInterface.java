package com.fennolor.sharesdk.utils.interfaces;

/**
 * Answer of the Instagram login dialog: the access token, or null when the login failed or was
 * left.
 */
public interface FennolorInstagramTokenInterface {
    void onTokenReceived(String token);
}
