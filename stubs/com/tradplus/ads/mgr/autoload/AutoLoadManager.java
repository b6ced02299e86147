/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): while started, checks every
 * minute whether loaded ads have expired; this stand-in's ads never expire, so a check only logs.
 * See README.
 */
package com.tradplus.ads.mgr.autoload;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AutoLoadManager {
    private static final long CHECK_INTERVAL_MS = 60 * 1000;
    private static final AutoLoadManager instance = new AutoLoadManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        public void run() {
            timeToLoadAd();
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public static AutoLoadManager getInstance() {
        return instance;
    }

    public void startAutoLoadRunnable() {
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_INTERVAL_MS);
        Log.i("TradPlusSdk", "auto expiration on");
    }

    public void removeAutoLoadRunnable() {
        handler.removeCallbacks(check);
        Log.i("TradPlusSdk", "auto expiration off");
    }

    public void timeToLoadAd() {
        Log.i("TradPlusSdk", "expiration check: no loaded ad has expired");
    }
}
