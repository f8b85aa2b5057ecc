/*
 * Builds its whole view from resources looked up by name at runtime, so the layout, ids and colour
 * come from the host app's package. onCreate inflates the layout, records the two button ids and
 * makes itself their click handler; onClick then routes a click to the yes or no listener by
 * comparing the view id. Listeners may be set or replaced at any time before a click.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A yes/no dialog. Without setContent it keeps the layout's default question. The content must be
 * set before the first show(), because onCreate is the only place it is applied to the view.
 */
public class ZLSDKDialog extends Dialog implements View.OnClickListener {

    /**
     * These stay 0 until onCreate runs; getIdentifier also returns 0 for a name the package lacks.
     */
    private int yesBtnIdentifier;
    private int noBtnIdentifier;
    private String dialogContent;
    private OnYesClickListener onYesClickListener;
    private OnNoClickListener onNoClickListener;

    public ZLSDKDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView; Android throws if a window feature is
        // requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        setContentView(context.getResources().getIdentifier("zl_sdk_dialog", "layout", context.getPackageName()));
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(context.getResources().getIdentifier("zl_sdk_transparent", "color", context.getPackageName()))));

        yesBtnIdentifier = context.getResources().getIdentifier("zl_sdk_dialog_yes_btn", "id", context.getPackageName());
        noBtnIdentifier = context.getResources().getIdentifier("zl_sdk_dialog_no_btn", "id", context.getPackageName());
        findViewById(yesBtnIdentifier).setOnClickListener(this);
        findViewById(noBtnIdentifier).setOnClickListener(this);

        TextView content = (TextView) findViewById(context.getResources().getIdentifier("zl_sdk_dialog_content", "id", context.getPackageName()));
        // With null content the layout's own text stays in place.
        if (dialogContent != null) {
            content.setText(dialogContent);
        }
    }

    public void setContent(String content) {
        // Null is ignored, so once content is set it cannot be cleared back to the layout's
        // default.
        if (content != null) {
            this.dialogContent = content;
        }
    }

    public void setOnYesClickListener(OnYesClickListener onYesClickListener) {
        this.onYesClickListener = onYesClickListener;
    }

    public void setOnNoClickListener(OnNoClickListener onNoClickListener) {
        this.onNoClickListener = onNoClickListener;
    }

    /**
     * Each button only reports its click; the listeners close the dialog themselves.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on any other view fall through both checks and do nothing.
        if (id == yesBtnIdentifier) {
            if (onYesClickListener != null) {
                onYesClickListener.onYesClick();
            }
        } else if (id == noBtnIdentifier) {
            if (onNoClickListener != null) {
                onNoClickListener.onNoClick();
            }
        }
    }

    public interface OnYesClickListener {
        void onYesClick();
    }

    public interface OnNoClickListener {
        void onNoClick();
    }
}
