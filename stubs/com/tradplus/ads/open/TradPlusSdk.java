/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt). Initialization always succeeds;
 * the privacy settings are kept and read back; the GDPR dialog answers with the stored
 * data-collection level and the area check answers from the stored settings. Each call is written
 * to the log under the tag "TradPlusSdk"; callbacks come on the main thread. See README.
 */
package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tradplus.ads.base.common.TPPrivacyManager;
import com.tradplus.ads.core.GlobalImpressionManager;

public class TradPlusSdk {
    public static final String TAG = "TradPlusSdk";
    /** getGDPRDataCollection before any level is set. */
    public static final int GDPR_NOT_SET = -1;

    private static TradPlusInitListener initListener;
    private static TPGDPRListener gdprListener;
    private static boolean firstShowGDPR;
    private static boolean privacyUserAgree = true;
    private static boolean california;
    private static int gdprDataCollection = GDPR_NOT_SET;
    private static boolean openPersonalizedAd = true;

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void log(String call) {
        Log.i(TAG, call);
    }

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        initListener = listener;
    }

    /**
     * Reports success to the init listener and, where one is set, the GDPR listener's answer:
     * success once the user has agreed to the privacy policy, failure otherwise.
     */
    public static void initSdk(Context context, String appId) {
        log("initSdk " + appId);
        runOnMain(new Runnable() {
            public void run() {
                if (initListener != null)
                    initListener.onInitSuccess();
                if (gdprListener != null) {
                    if (privacyUserAgree)
                        gdprListener.success("gdpr data collection " + gdprDataCollection);
                    else
                        gdprListener.failed("privacy policy not agreed");
                }
            }
        });
    }

    public static void setDevOAID(Context context, String oaid) {
        log("setDevOAID " + oaid);
    }

    public static void setGlobalImpressionListener(GlobalImpressionManager.GlobalImpressionListener listener) {
        GlobalImpressionManager.setListener(listener);
    }

    public static void setDebugMode(boolean debug) {
        log("setDebugMode " + debug);
    }

    public static void showUploadDataNotifyDialog(Context context, final TPGDPRAuthListener listener, String url) {
        log("showUploadDataNotifyDialog " + url);
        runOnMain(new Runnable() {
            public void run() {
                listener.onAuthResult(gdprDataCollection);
            }
        });
    }

    public static void setIsFirstShowGDPR(Context context, boolean value) {
        log("setIsFirstShowGDPR " + value);
        firstShowGDPR = value;
    }

    public static boolean isFirstShowGDPR(Context context) {
        return firstShowGDPR;
    }

    public static void setPrivacyUserAgree(boolean value) {
        log("setPrivacyUserAgree " + value);
        privacyUserAgree = value;
    }

    public static boolean isPrivacyUserAgree() {
        return privacyUserAgree;
    }

    public static void setCalifornia(Context context, boolean value) {
        log("setCalifornia " + value);
        california = value;
    }

    public static boolean isCalifornia(Context context) {
        return california;
    }

    public static void setGDPRChild(Context context, boolean child) {
        log("setGDPRChild " + child);
    }

    public static void setGDPRDataCollection(Context context, int level) {
        log("setGDPRDataCollection " + level);
        gdprDataCollection = level;
    }

    public static int getGDPRDataCollection(Context context) {
        return gdprDataCollection;
    }

    public static void setGDPRListener(TPGDPRListener listener) {
        gdprListener = listener;
    }

    /**
     * Fails while the user has not agreed to the privacy policy; otherwise the area comes from the
     * stored settings: California as set, EEA and GDPR once a GDPR data-collection level is set.
     */
    public static void checkCurrentArea(Context context, final TPPrivacyManager.OnPrivacyRegionListener listener) {
        log("checkCurrentArea");
        runOnMain(new Runnable() {
            public void run() {
                if (!privacyUserAgree) {
                    listener.onFailed();
                    return;
                }
                boolean gdpr = gdprDataCollection != GDPR_NOT_SET;
                listener.onSuccess(gdpr, california, gdpr);
            }
        });
    }

    public static void setIsCNLanguageLog(boolean value) {
        log("setIsCNLanguageLog " + value);
    }

    public static void setCnServer(boolean value) {
        log("setCnServer " + value);
    }

    public static void setAuthUID(Context context, boolean value) {
        log("setAuthUID " + value);
    }

    public static void setCCPADoNotSell(Context context, boolean value) {
        log("setCCPADoNotSell " + value);
    }

    public static void setCOPPAIsAgeRestrictedUser(Context context, boolean value) {
        log("setCOPPAIsAgeRestrictedUser " + value);
    }

    public static void setOpenPersonalizedAd(boolean value) {
        log("setOpenPersonalizedAd " + value);
        openPersonalizedAd = value;
    }

    public static boolean isOpenPersonalizedAd() {
        return openPersonalizedAd;
    }

    public static void setAllowMessagePush(boolean value) {
        log("setAllowMessagePush " + value);
    }

    public interface TradPlusInitListener {
        void onInitSuccess();
    }

    public interface TPGDPRAuthListener {
        void onAuthResult(int level);
    }

    public interface TPGDPRListener {
        void success(String msg);

        void failed(String msg);
    }
}
