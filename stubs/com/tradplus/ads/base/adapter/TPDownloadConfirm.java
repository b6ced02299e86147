/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): keeps the setting and logs it.
 * See README.
 */
package com.tradplus.ads.base.adapter;

import android.util.Log;

public class TPDownloadConfirm {
    private static final TPDownloadConfirm instance = new TPDownloadConfirm();
    private boolean toutiaoConfirmDownload;

    public static TPDownloadConfirm getInstance() {
        return instance;
    }

    public void setToutiaoConfirmDownload(boolean confirm) {
        toutiaoConfirmDownload = confirm;
        Log.i("TradPlusSdk", "setToutiaoConfirmDownload " + toutiaoConfirmDownload);
    }
}
