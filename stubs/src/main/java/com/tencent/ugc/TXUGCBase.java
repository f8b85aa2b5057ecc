// Stand-in for Tencent UGC's licence holder (com.tencent.ugc), which no registry serves: keeps the licence URL and key; no licence is valid.
package com.tencent.ugc;

import android.content.Context;

public class TXUGCBase {
    private static final TXUGCBase INSTANCE = new TXUGCBase();
    private String mLicenceUrl;
    private String mLicenceKey;

    public static TXUGCBase getInstance() {
        return INSTANCE;
    }

    public void setLicence(Context context, String url, String key) {
        mLicenceUrl = url;
        mLicenceKey = key;
    }

    /** The licence check stays in force: with no licence server to verify against, none passes. */
    public boolean isLicenceValid() {
        return false;
    }
}
