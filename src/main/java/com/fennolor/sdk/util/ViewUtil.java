/*
 * Provides two static UI helpers with no state of their own: one turns the agreement head and body
 * strings into a single text with two separately clickable, separately colored ranges, and one
 * copies the SDK device ID to the clipboard and shows it in a dialog once a click count kept by
 * the caller reaches CLICK_MAX_COUNT.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.floatView.ZLTipDialog;

public class ViewUtil {

    /**
     * 显示并复制设备ID所需的最少点击次数
     */
    private static final int CLICK_MAX_COUNT = 10;

    /**
     * The head gets one trailing space, and the body is replaced by its szn variant when
     * FennoLorSDK.isSznFlag() is set; with a head of "Terms" the head range is 0 to 6 and the body
     * range runs from 6 to the full length.
     */
    public static void setProtocolText(TextView textView, ClickableSpan clickableSpan1, ClickableSpan clickableSpan2) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String strViewHead =  FennoLorSDK.getResourceString("plugin_new_agreement_head")+" ";
        String strViewBody =  FennoLorSDK.getResourceString("plugin_new_agreement_body");
        if(FennoLorSDK.isSznFlag()){
            strViewBody = FennoLorSDK.getResourceString("plugin_new_agreement_body_szn");
        }
        String strViewAll = strViewHead + strViewBody;
        spannableStringBuilder.append(strViewAll);
        ForegroundColorSpan headColorSpan = new ForegroundColorSpan(Color.parseColor("#B1B1B1"));
        ForegroundColorSpan bodyColorSpan = new ForegroundColorSpan(Color.parseColor("#363636"));  //设置字体颜色

        // The trailing space falls inside the head range, so tapping it triggers clickableSpan1
        // rather than clickableSpan2.
        spannableStringBuilder.setSpan(clickableSpan1, 0, strViewHead.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan2, strViewHead.length(), strViewAll.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spannableStringBuilder.setSpan(headColorSpan, 0, strViewHead.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(bodyColorSpan, strViewHead.length(), strViewAll.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the ClickableSpan ranges do not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(textView.getContext().getResources().getColor(android.R.color.transparent)); // 关闭点击后的背景效果

    }

    /**
     * Returns false for a null activity or a count below 10 (9 gives false, 10 or more gives
     * true); otherwise it writes the ID to the clipboard on the calling thread, posts the dialog
     * to the UI thread and returns true before the dialog shows.
     */
    public static boolean showAndCopyDeviceId(final Activity activity, int clickCount) {
        if(activity == null){
            return false;
        }
        if (clickCount < CLICK_MAX_COUNT) {
            return false;
        }
        final String deviceId = FennoLorSDK.getDeviceId();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Label", deviceId));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZLTipDialog dlg = new ZLTipDialog(activity);
                String strCopyed = FennoLorSDK.getResourceString("info_text_copied");
                // The dialog text is the device ID, the localized copied note in parentheses, and
                // the SDK svn version after a blank line.
                dlg.setContent(deviceId+"\n("+strCopyed+")"+"\n\n(svnVersion:"+FennoLorSDK.getSdkSvnVersion(activity)+")");
                dlg.hideTitleBar();
                dlg.show();
            }
        });
        return true;
    }

}
