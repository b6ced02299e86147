/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): keeps the setting and logs it.
 * See README.
 */
package com.tradplus.ads.base.common;

import android.util.Log;

public class TPDiskManager {
    private static final TPDiskManager instance = new TPDiskManager();
    private long maxDatabaseSize;

    public static TPDiskManager getInstance() {
        return instance;
    }

    public void setMaxDatabaseSize(long size) {
        maxDatabaseSize = size;
        Log.i("TradPlusSdk", "setMaxDatabaseSize " + maxDatabaseSize);
    }
}
