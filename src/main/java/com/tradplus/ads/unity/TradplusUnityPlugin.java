/*
 * Connects a Unity game to the TradPlus ads SDK on Android. Unity code calls the static methods
 * here, and most of them pass a setting or privacy choice straight to TradPlusSdk or one of its
 * singleton managers. Results go back to Unity as UnityEvent values, whose Emit sends a JSON array
 * of strings to the TradPlusManager game object. Calls that must run on the main thread go through
 * runSafelyOnUiThread, which posts to UnityPlayer.currentActivity and swallows exceptions. Many
 * methods read that activity, so they depend on Unity already having one. The only shared state is
 * a few static flags.
 */
package com.tradplus.ads.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.tradplus.ads.base.GlobalTradPlus;
import com.tradplus.ads.base.adapter.TPDownloadConfirm;
import com.tradplus.ads.base.common.TPDiskManager;
import com.tradplus.ads.base.common.TPPrivacyManager;
import com.tradplus.ads.base.common.TPUseTimeManager;
import com.tradplus.ads.base.util.SegmentUtils;
import com.tradplus.ads.base.util.TestDeviceUtil;
import com.tradplus.ads.common.util.Json;
import com.tradplus.ads.mgr.autoload.AutoLoadManager;
import com.tradplus.ads.open.TradPlusSdk;
import com.unity3d.player.UnityPlayer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;

/**
 * Instances only hold an ad unit id and an autoload flag. Every other member is static, so the
 * static methods can be called without creating an instance.
 */
public class TradplusUnityPlugin {
    private static final String TAG = "TradPlusUnity";
    /**
     * Set once by the constructor and never changed afterwards, because it is final.
     */
    public final String mAdUnitId;
    public boolean mAutoload = true;
    private static boolean needTest = false;
    private static boolean CNlanguageLog = false;
    /**
     * Becomes true only inside the runnable that initializeSdk posts, after TradPlusSdk.initSdk
     * returns. A read made between the call and that runnable still sees false.
     */
    private static boolean mIsSdkInitialized = false;

    public TradplusUnityPlugin(final String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Each constant carries the suffix of a Unity method name. The constructor wraps that suffix
     * with a prefix and a postfix, and Emit sends the result as the message method name, so a
     * constant's text must match a receiver method on the Unity side exactly.
     */
    public enum UnityEvent {
        SdkInitialized("SdkInitialized"),
        onAdLoaded("OnAdLoaded"),
        onAdLoadFailed("OnAdLoadFailed"),
        onAdClicked("OnAdClicked"),
        onAdImpression("OnAdImpression"),
        onAdClosed("OnAdClosed"),
        onAdShowFailed("OnAdShowFailed"),
        onAdAllLoaded("OnAdAllLoaded"),
        oneLayerLoadFailed("OneLayerLoadFailed"),
        oneLayerLoaded("OneLayerLoaded"),
        oneLayerStartLoad("OneLayerStartLoad"),
        onAdStartLoad("OnAdStartLoad"),
        onBiddingStart("OnBiddingStart"),
        onBiddingEnd("OnBiddingEnd"),
        onDownloadStart("OnDownloadStart"),
        onDownloadUpdate("OnDownloadUpdate"),
        onDownloadPause("OnDownloadPause"),
        onDownloadFinish("OnDownloadFinish"),
        onDownloadFail("OnDownloadFail"),
        onInstalled("OnInstalled"),
        onNativeBannerAdLoaded("OnNativeBannerAdLoaded"),
        onNativeBannerAdLoadFailed("OnNativeBannerAdLoadFailed"),
        onNativeBannerAdClicked("OnNativeBannerAdClicked"),
        onNativeBannerAdImpression("OnNativeBannerAdImpression"),
        onNativeBannerAdClosed("OnNativeBannerAdClosed"),
        onNativeBannerShowFailed("OnNativeBannerShowFailed"),
        onNativeBannerAdAllLoaded("OnNativeBannerAdAllLoaded"),
        oneNativeBannerLayerLoadFailed("OneNativeBannerLayerLoadFailed"),
        oneNativeBannerLayerLoaded("OneNativeBannerLayerLoaded"),
        oneNativeBannerLayerStartLoad("OneNativeBannerLayerStartLoad"),
        onNativeBannerAdStartLoad("OnNativeBannerAdStartLoad"),
        onNativeBannerBiddingStart("OnNativeBannerBiddingStart"),
        onNativeBannerBiddingEnd("OnNativeBannerBiddingEnd"),
        onNativeBannerDownloadStart("OnNativeBannerDownloadStart"),
        onNativeBannerDownloadUpdate("OnNativeBannerDownloadUpdate"),
        onNativeBannerDownloadPause("OnNativeBannerDownloadPause"),
        onNativeBannerDownloadFinish("OnNativeBannerDownloadFinish"),
        onNativeBannerDownloadFail("OnNativeBannerDownloadFail"),
        onNativeBannerInstalled("OnNativeBannerInstalled"),
        onNativeAdLoaded("OnNativeAdLoaded"),
        onNativeAdLoadFailed("OnNativeAdLoadFailed"),
        onNativeAdClicked("OnNativeAdClicked"),
        onNativeAdImpression("OnNativeAdImpression"),
        onNativeAdClosed("OnNativeAdClosed"),
        onNativeAdShowFailed("OnNativeAdShowFailed"),
        onNativeAdAllLoaded("OnNativeAdAllLoaded"),
        oneNativeLayerLoadFailed("OneNativeLayerLoadFailed"),
        oneNativeLayerLoaded("OneNativeLayerLoaded"),
        oneNativeLayerStartLoad("OneNativeLayerStartLoad"),
        onNativeAdStartLoad("OnNativeAdStartLoad"),
        onNativeBiddingStart("OnNativeBiddingStart"),
        onNativeBiddingEnd("OnNativeBiddingEnd"),
        onNativeAdVideoPlayStart("OnNativeAdVideoPlayStart"),
        onNativeAdVideoPlayEnd("OnNativeAdVideoPlayEnd"),
        onNativeDownloadStart("OnNativeDownloadStart"),
        onNativeDownloadUpdate("OnNativeDownloadUpdate"),
        onNativeDownloadPause("OnNativeDownloadPause"),
        onNativeDownloadFinish("OnNativeDownloadFinish"),
        onNativeDownloadFail("OnNativeDownloadFail"),
        onNativeInstalled("OnNativeInstalled"),


        onInterstitialAdLoaded("OnInterstitialAdLoaded"),
        onInterstitialAdFailed("OnInterstitialAdFailed"),
        onInterstitialAdImpression("OnInterstitialAdImpression"),
        onInterstitialAdClicked("OnInterstitialAdClicked"),
        onInterstitialAdClosed("OnInterstitialAdClosed"),
        onInterstitialAdVideoError("OnInterstitialAdVideoError"),
        onInterstitialAdAllLoaded("OnInterstitialAdAllLoaded"),
        oneInterstitialLayerLoadFailed("OneInterstitialLayerLoadFailed"),
        oneInterstitialLayerLoaded("OneInterstitialLayerLoaded"),
        oneInterstitialLayerStartLoad("OneInterstitialLayerStartLoad"),
        onInterstitialAdStartLoad("OnInterstitialAdStartLoad"),
        onInterstitialBiddingStart("OnInterstitialBiddingStart"),
        onInterstitialBiddingEnd("OnInterstitialBiddingEnd"),
        onInterstitialVideoPlayStart("OnInterstitialVideoPlayStart"),
        onInterstitialVideoPlayEnd("OnInterstitialVideoPlayEnd"),
        onInterstitialDownloadStart("OnInterstitialDownloadStart"),
        onInterstitialDownloadUpdate("OnInterstitialDownloadUpdate"),
        onInterstitialDownloadPause("OnInterstitialDownloadPause"),
        onInterstitialDownloadFinish("OnInterstitialDownloadFinish"),
        onInterstitialDownloadFail("OnInterstitialDownloadFail"),
        onInterstitialInstalled("OnInterstitialInstalled"),

        onRewardedVideoAdLoaded("OnRewardedVideoAdLoaded"),
        onRewardedVideoAdFailed("OnRewardedVideoAdFailed"),
        onRewardedVideoAdImpression("OnRewardedVideoAdImpression"),
        onRewardedVideoAdClicked("OnRewardedVideoAdClicked"),
        onRewardedVideoAdClosed("OnRewardedVideoAdClosed"),
        onRewardedVideoAdReward("OnRewardedVideoAdReward"),
        onRewardedVideoAdVideoError("OnRewardedVideoAdVideoError"),
        onAdPlayAgainReward("OnAdPlayAgainReward"),
        onRewardedVideoAdAllLoaded("OnRewardedVideoAdAllLoaded"),
        oneRewardedVideoLayerLoadFailed("OneRewardedVideoLayerLoadFailed"),
        oneRewardedVideoLayerLoaded("OneRewardedVideoLayerLoaded"),
        oneRewardedVideoLayerStartLoad("OneRewardedVideoLayerStartLoad"),
        onRewardedVideoAdStartLoad("OnRewardedVideoAdStartLoad"),
        onRewardedVideoBiddingStart("OnRewardedVideoBiddingStart"),
        onRewardedVideoBiddingEnd("OnRewardedVideoBiddingEnd"),
        onRewardedVideoPlayStart("OnRewardedVideoPlayStart"),
        onRewardedVideoPlayEnd("OnRewardedVideoPlayEnd"),
        onRewardedVideoAgainImpression("OnRewardedVideoAgainImpression"),
        onRewardedVideoAgainVideoStart("OnRewardedVideoAgainVideoStart"),
        onRewardedVideoAgainVideoEnd("OnRewardedVideoAgainVideoEnd"),
        onRewardedVideoAgainVideoClicked("OnRewardedVideoAgainVideoClicked"),
        onRewardedVideoPlayAgainReward("OnRewardedVideoPlayAgainReward"),
        onRewardedVideoDownloadStart("OnRewardedVideoDownloadStart"),
        onRewardedVideoDownloadUpdate("OnRewardedVideoDownloadUpdate"),
        onRewardedVideoDownloadPause("OnRewardedVideoDownloadPause"),
        onRewardedVideoDownloadFinish("OnRewardedVideoDownloadFinish"),
        onRewardedVideoDownloadFail("OnRewardedVideoDownloadFail"),
        onRewardedVideoInstalled("OnRewardedVideoInstalled"),

        onOfferWallAdLoaded("OnOfferWallAdLoaded"),
        onOfferWallAdFailed("OnOfferWallAdFailed"),
        onOfferWallAdImpression("OnOfferWallAdImpression"),
        onOfferWallAdClicked("OnOfferWallAdClicked"),
        onOfferWallAdClosed("OnOfferWallAdClosed"),
        onOfferWallAdReward("OnOfferWallAdReward"),
        /**
         * The constant's name and its text differ here. Unity only ever sees the text, so this
         * event arrives as EmitOnOfferWallAdShowFailedEvent, not as anything named VideoError.
         */
        onOfferWallAdVideoError("OnOfferWallAdShowFailed"),
        onOfferWallAdAllLoaded("OnOfferWallAdAllLoaded"),
        oneOfferWallLayerLoadFailed("OneOfferWallLayerLoadFailed"),
        oneOfferWallLayerLoaded("OneOfferWallLayerLoaded"),
        oneOfferWallLayerStartLoad("OneOfferWallLayerStartLoad"),
        onOfferWallAdStartLoad("OnOfferWallAdStartLoad"),

        //tpCoins
        currencyBalanceSuccess("OnCurrencyBalanceSuccess"),
        currencyBalanceFailed("OnCurrencyBalanceFailed"),
        spendCurrencySuccess("OnSpendCurrencySuccess"),
        spendCurrencyFailed("OnSpendCurrencyFailed"),
        awardCurrencySuccess("OnAwardCurrencySuccess"),
        awardCurrencyFailed("OnAwardCurrencyFailed"),
        setUserIdSuccess("OnSetUserIdSuccess"),
        setUserIdFailed("OnSetUserIdFailed"),
        //GDPR
        checkCurrentAreaSuccess("OnCheckCurrentAreaSuccess"),
        checkCurrentAreaFailed("OnCheckCurrentAreaFailed"),
        GDPRSuccess("GDPRSuccess"),
        GDPRFailed("GDPRFailed"),
        ;

        /**
         * Holds the full Unity method name, not the short text passed to the constructor.
         */
        private final String name;

        UnityEvent(final String name) {
            // Builds the full name once per constant. For example, onAdLoaded("OnAdLoaded")
            // becomes "EmitOnAdLoadedEvent" and GDPRSuccess becomes "EmitGDPRSuccessEvent".
            this.name = "Emit".concat(name).concat("Event");
        }

        /**
         * Sends the event to Unity.
         *
         * @param args Optional message strings to attach to the {@link UnityEvent}.
         */
        public void Emit(final String ... args) {
            // The varargs are packed into a JSONArray so that any number of strings travels as one
            // message argument. With no arguments the payload is "[]", and with isGDPR-style flags
            // such as ("true","false") it becomes ["true","false"].
            final JSONArray unityArgs = new JSONArray();

            for (final String arg : args) {
                unityArgs.put(arg);
            }

            final String jsonArgs = unityArgs.toString();
            Log.d(TAG, "Sending message to Unity: TradPlusManager#" + this.name + jsonArgs);

            // UnitySendMessage takes the game object name, the method name and a single string.
            // The Unity receiver therefore has to parse the JSON array to get the separate values
            // back.
            UnityPlayer.UnitySendMessage("TradPlusManager", this.name, jsonArgs);
        }
    }

    /**
     * Writes the full stack trace into one logcat error entry under TAG, instead of printing it to
     * standard error.
     */
    public static void printExceptionStackTrace(final Exception exception) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        Log.e(TAG, sw.toString());
    }

    /**
     * Calls a static addTestDevice(String) by reflection, so this class compiles and runs without
     * that ad library on the classpath. A missing class or method is reported at info level and is
     * not thrown.
     */
    public static void addFacebookTestDeviceId(final String testDeviceId) {
        String error;
        try {
            final Class<?> audienceAdSettingsClass = Class.forName("com.facebook.ads.AdSettings");
            final Method audienceNetworkAddTestDevice = audienceAdSettingsClass.getMethod("addTestDevice",
                    String.class);
            // The method is static, so the receiver argument passed to invoke is ignored. The
            // class object is simply passed there.
            audienceNetworkAddTestDevice.invoke(audienceAdSettingsClass, testDeviceId);
            Log.i(TAG, "successfully added Facebook test device: " + testDeviceId);
            error = null;
        } catch (final ClassNotFoundException e) {
            error = "could not find Facebook AdSettings class. Did you add the Audience Network SDK to your Android folder?";
        } catch (final NoSuchMethodException e) {
            error = "could not find Facebook AdSettings.addTestDevice method. Did you add the Audience Network SDK to your Android folder?";
        } catch (final IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // Failures of the call itself leave error null. They are printed as a stack trace
            // rather than logged at info level below.
            error = null;
            e.printStackTrace();
        }

        if (null != error) {
            Log.i(TAG, error);
        }
    }

    /**
     * This is null until Unity has set a current activity. Callers that dereference it, such as
     * runSafelyOnUiThread, depend on that being done first.
     */
    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Returns right away. The real work runs later on the UI thread, so the result can only be
     * observed through the SdkInitialized event or isSdkInitialized.
     */
    public static void initializeSdk(final String userId) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * notify Unity, then initialize the SDK
                 */
                UnityEvent.SdkInitialized.Emit(userId);
                TradPlusSdk.initSdk(getActivity(),userId);
                // This runs only if initSdk returned normally, so a failed initialization leaves
                // the flag false.
                mIsSdkInitialized = true;
            }
        });
    }
    /**
     * Logs the requested size and passes it unchanged to the disk manager. No range check is made
     * here.
     */
    private static void setMaxDatabaseSize(final long size){
        Log.i(TAG, "size :"+size);
        TPDiskManager.getInstance().setMaxDatabaseSize(size);
    }

    public static boolean isSdkInitialized() {
        return mIsSdkInitialized;
    }


    /**
     * Posted to the UI thread, so the debug setting takes effect after this method has returned,
     * not during the call.
     */
    public static void isDebugMode(final boolean isDebug) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                TradPlusSdk.setDebugMode(isDebug);
            }
        });
    }

    public static void isLocalDebugMode(final boolean isDebug) {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Facebook Testing
     *
     * @param deviceHashedId hashed test device id as shown in logcat
     */
    public static void setFacebookTestDevice(String deviceHashedId) {
        // Only forwards the id to TestDeviceUtil. Nothing is validated here.
        TestDeviceUtil.getInstance().setFacebookTestDevice(deviceHashedId);
    }


    /**
     * AdMob Testing
     *
     * @param deviceHashedId hashed test device id as shown in logcat
     */
    public static void setAdmobTestDevice(String deviceHashedId) {
        TestDeviceUtil.getInstance().setAdmobTestDevice(deviceHashedId);
    }

    /**
     * Set test device.
     * isOpenTest: whether testing is on,
     * testDeviceId: test device id; when empty, only the testing flag is passed on
     */

    public static void setNeedTestDevice(boolean isOpenTest, String testDeviceId) {
        // The static flag is overwritten before the branch, so the branch below always forwards
        // the newest value.
        needTest = isOpenTest;
            // The overload is chosen by the id. A null or "" id passes only the flag, and any
            // other id goes to the two-argument overload together with the flag.
            if (TextUtils.isEmpty(testDeviceId)) {
                TestDeviceUtil.getInstance().setTestDevice(needTest);
            } else {
                TestDeviceUtil.getInstance().setTestDevice(needTest, testDeviceId);
            }
    }

    public static void setNeedTestDevice(boolean isOpenTest) {
        needTest = isOpenTest;
        // Passing "" sends control through the empty-id branch of the overload above. For example,
        // setNeedTestDevice(true) ends in TestDeviceUtil.setTestDevice(true) with no id.
        setNeedTestDevice(needTest, "");
    }

    /**
     * GDPR, shows the Consent Message Dialog.
     * url is the local path to html.
     * Once the user has answered, the dialog is marked as shown.
     * If url is empty, the default HTML file inside the SDK will be loaded.
     * @param url :html path
     */
    public static void showUploadDataNotifyDialog(final String url) {
        // Unlike most GDPR calls here, this one is not wrapped in runSafelyOnUiThread. It runs on
        // the caller's thread with the current activity.
        TradPlusSdk.showUploadDataNotifyDialog(getActivity(), new TradPlusSdk.TPGDPRAuthListener() {
            @Override
            public void onAuthResult(int i) {
                Log.i("GDPR level", "onAuthResult: "+i);
                // The first-show flag is set to true on any auth result, whatever level is
                // reported.
                setFirstShow(true);
            }
        }, url.isEmpty()?"file:////android_asset/privacy_policy_setting":url);
    }

    /**
     * Takes a boxed Boolean, which is unboxed when passed on to the SDK.
     */
    public static void setFirstShow(Boolean value) {
        TradPlusSdk.setIsFirstShowGDPR(getActivity(),value);
    }

    public static void setPrivacyUserAgree(boolean value) {
        Log.i(TAG, "privacyUserAgree: "+value);
        TradPlusSdk.setPrivacyUserAgree(value);
    }

    public static boolean isPrivacyUserAgree() {
         return TradPlusSdk.isPrivacyUserAgree();
    }

    /**
     * support California
     */
    public static void setCalifornia(boolean value){
        // Stored through the SDK using the current activity, and read back the same way by
        // isCalifornia.
        TradPlusSdk.setCalifornia(getActivity(),value);
    }
    public static boolean isCalifornia() {
        return TradPlusSdk.isCalifornia(getActivity());
    }

    public static void setGDPRChild(final boolean change) {
        TradPlusSdk.setGDPRChild(getActivity(),change);
    }

    /**
     * Sets the GDPR data collection status.
     */
    public static void setGDPRDataCollection(final int dataCollection) {
        // The int is passed unchanged. The range of valid values is defined by the SDK, not
        // checked here.
        TradPlusSdk.setGDPRDataCollection(getActivity(),dataCollection);
    }

    /**
     * Gets the GDPR data collection status.
     */
    public static int getGDPRDataCollection() {
        return TradPlusSdk.getGDPRDataCollection(getActivity());
    }

    public static boolean isFirstShow(){
        return TradPlusSdk.isFirstShowGDPR(getActivity());
    }

    /**
     * Registers the listener on the UI thread. After that, SDK results reach Unity as GDPRSuccess
     * or GDPRFailed events carrying the SDK's string.
     */
    public static void setGDPRListener(){
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK keeps this listener. Calling setGDPRListener again registers a new one.
                TradPlusSdk.setGDPRListener(new TradPlusSdk.TPGDPRListener() {
                    @Override
                    public void success(String s) {
                        TradplusUnityPlugin.UnityEvent.GDPRSuccess.Emit(s);
                    }

                    @Override
                    public void failed(String s) {
                        TradplusUnityPlugin.UnityEvent.GDPRFailed.Emit(s);
                    }
                });
            }
        });
    }



    /**
     * The region check is asynchronous. Its outcome reaches Unity only through the
     * checkCurrentAreaSuccess or checkCurrentAreaFailed event, never through a return value.
     */
    private static void checkCurrentArea() {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                TradPlusSdk.checkCurrentArea(getActivity(), new TPPrivacyManager.OnPrivacyRegionListener() {
                    @Override
                    public void onFailed() {
                        // A single empty string is sent, so the payload is [""] rather than [],
                        // and the Unity handler always gets one argument.
                        UnityEvent.checkCurrentAreaFailed.Emit("");
                    }

                    @Override
                    public void onSuccess(boolean isGDPR, boolean isCalifornia, boolean isEEA) {
                        // The argument order differs from the callback's own parameter order.
                        // Unity receives [isCalifornia, isEEA, isGDPR] as strings; for example, an
                        // EEA-only user gives ["false","true","false"] when isGDPR is false.
                        UnityEvent.checkCurrentAreaSuccess.Emit(isCalifornia+"",isEEA+"",isGDPR+"");
                    }
                });
            }
        });
    }

    /**
     * Starts or removes the AutoLoadManager's repeating runnable. Calling it twice with the same
     * value just repeats that call on the manager.
     */
    public static void setAutoExpiration(boolean isOn) {
        Log.i(TAG, "setAutoExpiration: "+ "isOn :"+isOn);
        //true start,false stop
        if (isOn) {
            AutoLoadManager.getInstance().startAutoLoadRunnable();
        } else {
            AutoLoadManager.getInstance().removeAutoLoadRunnable();
        }
    }

    /**
     * Asks the manager to run its load check now, instead of waiting for the scheduled runnable.
     */
    public static void checkAutoExpiration() {
        Log.i(TAG, "checkAutoExpiration: ");
        AutoLoadManager.getInstance().timeToLoadAd();
    }


    /**
     * Returns a fixed string literal. It is not read from the SDK, so it has to be edited by hand.
     */
    public static String getSDKVersion(){
        return "10.8.0.1";
    }

    /**
     * Only logs the flag and stores it in TPDownloadConfirm. Nothing else here reads it.
     */
    private static void setToutiaoIsConfirmDownload(boolean isConfirmDownload) {
          Log.i(TAG, "setToutiaoIsConfirmDownload: confirm  :"+isConfirmDownload);
        TPDownloadConfirm.getInstance().setToutiaoConfirmDownload(isConfirmDownload);
    }

    /**
     * Stores the id in the GlobalTradPlus singleton. The value is passed through without any
     * check.
     */
    private static void setWxAppId(String appId) {
        Log.i(TAG, "setWxAppId :"+appId);
        GlobalTradPlus.getInstance().setWxAppId(appId);

    }

    /**
     * Keeps a local copy of the flag as well as passing it to TradPlusSdk.
     */
    public static void setIsCNLanguageLog(boolean isCNlanguageLog) {
        CNlanguageLog = isCNlanguageLog;
        TradPlusSdk.setIsCNLanguageLog(isCNlanguageLog);
    }

    /**
     * If this is already called on the UI thread, Android's runOnUiThread runs the posted runnable
     * immediately; otherwise it is queued. It needs getActivity() to be non-null at the moment of
     * the call.
     */
    public static void runSafelyOnUiThread(final Runnable runnable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any Exception from the wrapped work is caught and printed, so it neither reaches
                // the caller nor crashes the UI thread. An Error is not caught by this block.
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Whether the server in Chinese Mainland is used
     */
    public static void setCnServer(boolean isCn) {
        Log.i(TAG, "是否访问国内服务器 : "+ isCn);
        TradPlusSdk.setCnServer(isCn);
    }

    public static void setAuthUID(boolean isAuthUID) {
        TradPlusSdk.setAuthUID(getActivity(),isAuthUID);
    }

    /**
     * setCCPA DoNotSell
     * true：do not sell personal information
     * false：sell personal information
     */
    public static void setCCPADoNotSell(boolean isDoNotSell) {
        TradPlusSdk.setCCPADoNotSell(getActivity(),isDoNotSell);
    }

    /**
     * coppa
     * true：user is age restricted
     * false：user is not age restricted
     */
    public static void setCOPPAIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        TradPlusSdk.setCOPPAIsAgeRestrictedUser(getActivity(),isAgeRestrictedUser);
    }

    /**
     * Whether personalized ads are allowed
     */
    public static void setOpenPersonalizedAd(boolean isOpenPersonalizedAd) {
        Log.i(TAG, "setOpenPersonalizedAd: "+isOpenPersonalizedAd);
        TradPlusSdk.setOpenPersonalizedAd(isOpenPersonalizedAd);
    }

    public static boolean isOpenPersonalizedAd() {
        return TradPlusSdk.isOpenPersonalizedAd();
    }

    /**
     * Whether usage time may be tracked
     */
    public static void setAllowPostUseTime(boolean isAllowPostUseTime){
        Log.i(TAG, "setAllowPostUseTime: "+isAllowPostUseTime);
        TPUseTimeManager.getInstance().setTrackUseTimeAllow(isAllowPostUseTime);
    }

    /**
     * Whether message push is allowed
     */
    public static void setAllowMessagePush(boolean isAllowMessagePush){
        Log.i(TAG, "setAllowMessagePush: "+isAllowMessagePush);
        TradPlusSdk.setAllowMessagePush(isAllowMessagePush);
    }

    /**
     * set segment
     */
    public static void initCustomMap(String map){
        Log.i(TAG, "initCustomMap: "+"map"+map);
        // An empty map string returns before any parsing, so the existing segment data is left
        // untouched.
        if (map.isEmpty()){
            return;
        }
        try {
            // If the JSON cannot be parsed or the SDK throws, the stack is printed and nothing is
            // applied.
            SegmentUtils.initCustomMap(Json.jsonStringToMap(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initPlacementCustomMap(String placementId,String map){
        Log.i(TAG, "initPlacementCustomMap: placementId  ："+placementId+" ，map ："+map);
        // Both strings must be non-empty. If either is empty, the call does nothing and parses
        // nothing.
        if (map.isEmpty()||placementId.isEmpty()){
            return;
        }
        try {
            // The parsed map is tied to this one placementId. Bad JSON is caught and printed in
            // the same way as in initCustomMap.
            SegmentUtils.initPlacementCustomMap(placementId, Json.jsonStringToMap(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
