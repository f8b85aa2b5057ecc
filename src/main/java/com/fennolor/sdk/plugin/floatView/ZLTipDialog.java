/*
 * Shows a tip dialog with a title, a message and one confirm button, using a layout picked for the
 * current screen orientation. The texts and the hide-title flag are read only in onCreate, so
 * setContent, setTitle and hideTitleBar take effect only when called before the dialog is first
 * shown. Pressing confirm dismisses the dialog and then runs the OnYesClickListener if one was
 * set.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;

public class ZLTipDialog extends Dialog implements View.OnClickListener {

    private TextView mConfirmBtn;
    private int confirmBtnIdentifier;
    private Context context;
    private String dialogContent;
    private TextView mTitle;
    private TextView mContent;
    private String mTitleContent;
    private OnYesClickListener onYesClickListener;
    private boolean mHideTitle = false;

    public ZLTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds content, or Android
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        context = getContext();
        // Layouts, ids and the colour are looked up by name at runtime, so each must exist under
        // these names in the host app's package.
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(context.getResources().getIdentifier("zl_tip_dialog_landscape", "layout", context.getPackageName()));
        } else {
            setContentView(context.getResources().getIdentifier("zl_tip_dialog_portrait", "layout", context.getPackageName()));
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(context.getResources().getIdentifier("zl_sdk_transparent", "color", context.getPackageName()))));
        // initViews must run before initEvents, which uses the mConfirmBtn it finds.
        initViews();

        initEvents();
    }

    private void initEvents() {
        mConfirmBtn.setOnClickListener(this);

    }

    private void initViews() {
        confirmBtnIdentifier = context.getResources().getIdentifier("zl_tip_dialog_confirm_btn", "id", context.getPackageName());
        mConfirmBtn = (TextView) findViewById(confirmBtnIdentifier);

        mContent = (TextView) findViewById(context.getResources().getIdentifier("zl_tip_dialog_content", "id", context.getPackageName()));
        if (dialogContent != null) {
            mContent.setText(dialogContent);
        }

        mTitle = (TextView) findViewById(context.getResources().getIdentifier("zl_tip_dialog_title", "id", context.getPackageName()));
        if(mTitleContent != null){
            mTitle.setText(mTitleContent);
        }
        if(mHideTitle){
            mTitle.setVisibility(View.GONE);
        }
    }


    public void setOnYesClickListener(OnYesClickListener onYesClickListener) {
        // Null is ignored here and in setContent and setTitle, so an earlier value stays in place.
        if (onYesClickListener != null) {
            this.onYesClickListener = onYesClickListener;
        }
    }

    public void setContent(String content) {
        if (content != null) {
            this.dialogContent = content;
        }
    }

    public void setTitle(String title){
        if(title != null){
            this.mTitleContent = title;
        }
    }

    public void hideTitleBar(){
        this.mHideTitle = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the confirm button is handled; the dialog closes before the listener runs, and with
        // no listener the press only closes it.
        if (id == confirmBtnIdentifier) {
            ZLTipDialog.this.dismiss();
            if (onYesClickListener != null) {
                onYesClickListener.onYesClick();
            }
        }
    }

    public interface OnYesClickListener {
        void onYesClick();
    }
}
