package com.fennolor.sdk.plugin.floatView;

import android.content.Context;

/**
 * The one-button tip dialog with its title bar hidden.
 */
public class ZLTipNoTitleDialog extends ZLTipDialog {

    public ZLTipNoTitleDialog(Context context) {
        super(context);
        hideTitleBar();
    }
}
