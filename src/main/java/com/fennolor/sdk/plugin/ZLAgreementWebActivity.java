package com.fennolor.sdk.plugin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.LogUtil;

/**
 * Shows the user agreement page, from the URL the game set with setAgreementUrl. Close returns to
 * the screen that opened it.
 */
public class ZLAgreementWebActivity extends ZLSDKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(getResources().getIdentifier("zl_agreement_web_layout_landscape", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier("zl_agreement_web_layout_portrait", "layout", getPackageName()));
        }
        ZLLog.getInstance().d("20000011", "");

        ImageView closeBtn = (ImageView) findViewById(getResources().getIdentifier("zl_agreement_web_close_btn", "id", getPackageName()));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = HttpConstant.getAgreementUrl();
        if (TextUtils.isEmpty(url)) {
            LogUtil.LogE("ZLAgreementWebActivity agreement url is empty!");
            return;
        }
        WebView webView = (WebView) findViewById(getResources().getIdentifier("zl_agreement_web_webview", "id", getPackageName()));
        // Links inside the agreement open in this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
