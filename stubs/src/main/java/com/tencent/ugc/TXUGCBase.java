// Stand-in for Tencent UGC's licence holder (com.tencent.ugc), which no registry serves: takes the licence URL and key and keeps neither; no licence is valid.
package com.tencent.ugc;

import android.content.Context;

public class TXUGCBase {
    private static final TXUGCBase INSTANCE = new TXUGCBase();

    public static TXUGCBase getInstance() {
        return INSTANCE;
    }

    public void setLicence(Context context, String url, String key) {
    }

    /** The licence check stays in force: with no licence server to verify against, none passes. */
    public boolean isLicenceValid() {
        return false;
    }
}
