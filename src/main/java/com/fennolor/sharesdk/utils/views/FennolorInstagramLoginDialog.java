/*
 * Runs Instagram's browser login inside a dialog and hands the access token to the listener. The
 * constructor reads the base URL, redirect URI and client id from the params map, builds the
 * authorize URL once, and links cancelling to a null answer. onCreate loads that URL in a WebView
 * whose client sends every navigation to handleUrl. handleUrl reacts only to the redirect: it
 * reads the token, answers and dismisses the dialog. Every path to the listener goes through
 * answer.
 */
package com.fennolor.sharesdk.utils.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.utils.interfaces.FennolorInstagramTokenInterface;

import java.util.HashMap;

/**
 * Instagram login in a WebView (implicit grant): opens
 * BASE_URL?client_id=...&redirect_uri=...&response_type=token and, when the page redirects to
 * REDIRECT_URI, takes access_token from the fragment of that URL. The listener is answered once:
 * with the token, or with null on an error redirect or when the dialog is cancelled.
 */
public class FennolorInstagramLoginDialog extends Dialog {
    private static final String TAG_HEAD = "FennolorInstagramLoginDialog ";

    /**
     * These are keys into the constructor's params map, not URL parameter names.
     */
    public static final String BASE_URL = "base_url";
    public static final String REDIRECT_URI = "redirect_uri";
    public static final String CLIENT_ID = "client_id";

    private final String mAuthorizeUrl;
    private final String mRedirectUri;
    private final FennolorInstagramTokenInterface mListener;
    /**
     * Set by the first answer, so a later cancel or redirect does nothing.
     */
    private boolean mAnswered = false;

    public FennolorInstagramLoginDialog(Activity activity, HashMap<String, String> params, FennolorInstagramTokenInterface listener) {
        super(activity);
        mRedirectUri = params.get(REDIRECT_URI);
        // appendQueryParameter encodes each value, so characters such as ':' and '/' in the
        // redirect URI are escaped inside the query.
        mAuthorizeUrl = Uri.parse(params.get(BASE_URL)).buildUpon()
                .appendQueryParameter("client_id", params.get(CLIENT_ID))
                .appendQueryParameter("redirect_uri", mRedirectUri)
                .appendQueryParameter("response_type", "token")
                .build().toString();
        mListener = listener;
        // A back press or a touch outside cancels the dialog, which answers null. dismiss after a
        // redirect does not run this listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                answer(null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Both overloads are overridden. Newer WebViews call the WebResourceRequest one, and older
        // ones call the String one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(mAuthorizeUrl);
    }

    /**
     * True for the redirect, which is handled here instead of being loaded.
     */
    private boolean handleUrl(String url) {
        // Any other URL, including the login pages themselves, returns false, so the WebView loads
        // it as usual.
        if (url == null || mRedirectUri == null || !url.startsWith(mRedirectUri)) {
            return false;
        }
        // The token comes in the fragment: <redirect>#access_token=...; an error comes as
        // ?error=... with no fragment.
        String token = null;
        String fragment = Uri.parse(url).getFragment();
        if (fragment != null) {
            // For example, the fragment "access_token=abc&state=1" splits into two pairs, and the
            // first gives the token "abc".
            for (String pair : fragment.split("&")) {
                if (pair.startsWith("access_token=")) {
                    token = pair.substring("access_token=".length());
                }
            }
        }
        // An empty value counts as a missing one, so the listener gets null in both cases.
        if (token == null || token.isEmpty()) {
            ZLThirdLogUtil.logE(TAG_HEAD + "no access_token in " + url);
            token = null;
        }
        answer(token);
        dismiss();
        // Returning true stops the WebView from loading the redirect URL.
        return true;
    }

    private void answer(String token) {
        // Repeat calls from cancel, redirect or dismissal end here.
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        mListener.onTokenReceived(token);
    }
}
