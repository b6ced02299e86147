/*
 * Adapts the TradPlus ad SDK to the Gameworks ad plugin contract, serving interstitial, rewarded
 * video and banner ads and relaying their events to the listeners the host registers.
 * initComponents has to run first: it stores the activity, marks the plugin initialized and starts
 * the SDK, whose success hook sets the OAID and sends each impression the SDK reports globally to
 * GameAnalytics as revenue data. preloadAd then creates and loads the interstitial and reward
 * objects and builds the banner slot on the UI thread, and the show, hide and reload calls act on
 * those shared fields. Reward delivery runs through a RewardWorker that receives reward and close
 * notices and reports back through rewardWorkerListener.
 */
package com.brineria.gameworks_adsdk.gwadsdk_tradplus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GameAnalytics;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBannerManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADBox;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksAdEventTrackListener;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.core.GlobalImpressionManager;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GWADSDK_tradplus plugin for TradPlus
 */
public class GWADSDK_tradplus extends BaseGameworksAdTemplate implements IGameworksADTemplate {

    /**
     * Plugin name returned by getPluginName and used as the key for every priority, app id and
     * scene id lookup in this class.
     */
    public static final String ADSRV_MARK = "tradplus";
    /**
     * Returned by getVersionCode and also passed as the version argument of each impression event
     * sent to GameAnalytics.
     */
    public static final String ADSRV_VERSION = "10.8.0.1";


    /**
     * Local property key read by isInstAdVideo.
     */
    private static final String INST_ISVIDEO_TAG = "tradplus.inst.is_inst_ad_video";

    /**
     * Current Activity
     */
    private Activity currentActivity;
    /**
     * Ad Manager Status flags
     */
    private boolean instAdAvaliable = false;
    /**
     * The two availability flags are set from the TradPlus load and close callbacks, but the
     * availability checks query isReady on the ad objects directly.
     */
    private boolean videoAdAvaliable = false;
    /**
     * Set as soon as initComponents runs, before the SDK reports success, so preloading and banner
     * calls are not blocked waiting for onInitSuccess.
     */
    private boolean isInitialized = false;
    /**
     * True only between a reward ad impression and a failure; onAdClosed notifies the reward
     * worker only while it is set, so a close with no impression is not treated as a finished
     * view.
     */
    private boolean startPlay = false;

    /**
     * Ad Manager Listeners
     */
    private IGameworksADPreloadListener mPreloadListener;
    /**
     * Each listener is stored by its setter and may stay null; every callback that uses one checks
     * for null first.
     */
    private IGameworksADBannerListener bannerListener;
    /**
     * Shared by interstitial and rewarded video: both ad types report show, click, close and
     * failure events through this one listener.
     */
    private IGameworksADShowListener videoListener;
    private IGameworksADRewardListener rewardListener;

    /**
     * Banner Ad Fields
     */
    private TPBanner mTpBanner = null;
    /**
     * Container added to the activity root by GWADBannerManager; it holds mTpBanner and is rebuilt
     * on each loadBannerAdSlot call.
     */
    private FrameLayout mBannerContainer;

    private TPInterstitial mTpInterstitial = null;
    private TPReward mTpRewardAd = null;
    /**
     * Banner vertical placement; only Gravity.TOP is honoured, and any other value places the
     * banner at the bottom.
     */
    private int view_gravity = Gravity.BOTTOM;

    /**
     * Worker queue for Reward Video Ad
     */
    private RewardWorker m_RewardWorker;

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityStart(Activity activity) {

    }

    @Override
    public void onActivityStop(Activity activity) {

    }

    @Override
    public void initComponents(final Activity activity) {
        // Kept for banner layout and gravity changes, which need an activity even when the caller
        // passes none.
        currentActivity = activity;
        String appid = getAppid(getPluginName());
        isInitialized = true;
        // The init listener is registered before initSdk so the success callback cannot be missed.
        TradPlusSdk.setTradPlusInitListener(new TradPlusSdk.TradPlusInitListener() {
            @Override
            public void onInitSuccess() {
                // The OAID is passed to TradPlus only when GWADBox reports that OAID is supported
                // on this device.
                if(GWADBox.supportOAID()){
                    TradPlusSdk.setDevOAID(activity, GWADBox.getOAID());
                }

                TradPlusSdk.setGlobalImpressionListener(new GlobalImpressionManager.GlobalImpressionListener() {
                    @Override
                    public void onImpressionSuccess(TPAdInfo tpAdInfo) {
                        addImpressionEvent(tpAdInfo);
                    }
                });
            }
        });
        TradPlusSdk.initSdk(activity, appid);
    }

    /**
     * Reads a stored flag whose default is "true"; any stored value other than "false", in any
     * letter case, counts as true.
     */
    private boolean isInstAdVideo() {
        String val = GWADLocalData.GetInstance().readProperty(INST_ISVIDEO_TAG, "true");
        return !val.equalsIgnoreCase("false"); // 只要不是false就返回true
    }

    @Override
    public boolean isInstAdAvaliable() {
        // Availability comes from the SDK's own ready state, so it is false until preloadAd has
        // created the interstitial object.
        if (mTpInterstitial != null) {
            return mTpInterstitial.isReady();
        } else {
            return false;
        }
    }

    @Override
    public boolean isVideoAdAvaliable() {
        if (mTpRewardAd != null) {
            return mTpRewardAd.isReady();
        } else {
            return false;
        }
    }

    @Override
    public boolean isBannerAdAvaliable() {
        // Depends only on configuration, a banner priority above 1 and a non-empty banner scene
        // id, not on whether a banner has loaded.
        return getPriority("banner") > 1 && !TextUtils.isEmpty(getBannerSceneID(getPluginName()));
    }

    @Override
    public void enableTestMode() {

    }

    @Override
    public String getPluginName() {
        return ADSRV_MARK;
    }

    /**
     * Maps an ad type string to its configured priority, passing 10 with the plugin name; an
     * unknown type gives 0. Callers treat a priority above 1 as enabled.
     */
    @Override
    public int getPriority(String adType) {
        if (adType.equals("inst")) {
            return getInstAdPriority(getPluginName(), 10);
        } else if (adType.equals("video")) {
            return getVideoAdPriority(getPluginName(), 10);
        } else if (adType.equals("banner")) {
            return getBannerAdPriority(getPluginName(), 10);
        }

        return 0;
    }

    @Override
    public void preloadAd(Activity activity, IGameworksADPreloadListener listener) {
        // Preloading happens only when at least one ad type has priority above 1; otherwise the
        // listener is never stored or called.
        if(getPriority("inst") > 1 || getPriority("video") > 1 || getPriority("banner") > 1) {
            preload_internal(activity, listener);
        }
    }

    /**
     * 预加载，实际就是初始化Ad
     * @param activity
     * @param listener
     */
    private void preload_internal(final Activity activity, IGameworksADPreloadListener listener) {
        // Stored before the initialization check so the listener is kept even when preloading
        // returns early.
        mPreloadListener = listener; //定义为全局成员，后面的回调就可以调用他进行回调的。
        if (!isInitialized) {
            return;
        }

        if (!(getPriority("inst") > 1 || getPriority("video") > 1 || getPriority("banner") > 1)) {
            return;
        }

        // Inst Ad Init
        mTpInterstitial = new TPInterstitial(activity, getInstSceneID(getPluginName()));
        mTpInterstitial.setAdListener(interstitialAdListener);
        mTpInterstitial.loadAd();

        // Reward Ad Init
        mTpRewardAd = new TPReward(activity, getVideoSceneID(getPluginName()));
        mTpRewardAd.setAdListener(rewardAdListener);
        mTpRewardAd.loadAd();
        // 监听所有层的广告加载情况，全部加载完成后通知预加载成功
        mTpRewardAd.setAllAdLoadListener(new LoadAdEveryLayerListener() {
            @Override
            public void onAdAllLoaded(boolean b) {
                if (b) {
                    mPreloadListener.onPreloadSuccess(getPluginName());
                }
            }

            @Override
            public void onAdStartLoad(String s) {

            }

            @Override
            public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {

            }

            @Override
            public void oneLayerLoadStart(TPAdInfo tpAdInfo) {

            }

            @Override
            public void oneLayerLoaded(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdIsLoading(String s) {

            }

            @Override
            public void onBiddingStart(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {

            }
        });

        // Bannner view Init
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                loadBannerAdSlot(true);
            }
        };
        // The banner slot adds views to the activity hierarchy, so it is built on the UI thread
        // and shown immediately.
        activity.runOnUiThread(runnable);
    }

    /*
     * 加载Banner容器
     */
    private void loadBannerAdSlot(boolean isLoadBannerImmediately) {
        if (!isInitialized)
            return;

        String posID = getBannerSceneID(getPluginName());
        // A banner scene id of "0" is treated the same as an empty one and disables the banner.
        if (TextUtils.isEmpty(posID) || "0".equals(posID)
                || getPriority("banner") <= 1)
            return;

        // 尝试释放之前的资源
        if (mBannerContainer != null) {
            // The old banner is destroyed and the container detached from its parent before a new
            // container is created, so repeated reloads do not stack containers on the root.
            if (mTpBanner != null) {
                try {
                    mTpBanner.onDestroy();
                    mTpBanner = null;
                } catch (Exception e) { //忽略异常处理
                }
            }
            mBannerContainer.removeAllViews();
            if (mBannerContainer.getParent() instanceof ViewGroup)
                ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
        }

        // 检查Banner位置
        int cDirection = Gravity.BOTTOM;
        // Any gravity other than TOP falls back to BOTTOM, matching setBannerLayoutGravity.
        if(view_gravity == Gravity.TOP){
            cDirection = Gravity.TOP;
        }

        // 计算Banner的显示尺寸
        // 提前计算容器尺寸
        DisplayMetrics metrics = currentActivity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int targetWidth = 320;
        int targetHeight = 50;

        // Portrait keeps the 320 by 50 ratio at full screen width; for example a 1080 pixel wide
        // screen gives 1080 by 1080*50/320, which is 168 after integer division.
        if (screenWidth <= screenHeight) { // 竖屏，屏幕宽度达到需求
            targetWidth = screenWidth;
            targetHeight = targetWidth * 50 / 320;
        } else {
            targetHeight = 50;
            // Landscape scales the height by screen width over 1136; for example a 2400 pixel wide
            // screen gives (50/1136)*2400, about 105.6, cast to 105, and a width of 105*320/50,
            // which is 672.
            targetHeight = (int) ((targetHeight / 1136.0f) * screenWidth);
            targetWidth = (int) ((float) targetHeight * 320 / 50);
        }

        mBannerContainer = new FrameLayout(currentActivity);
        // The container has a fixed size, while lp2 gives the banner view the container width with
        // a height that wraps its content, aligned with the same gravity.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(targetWidth, targetHeight);
        lp.width = targetWidth;
        lp.height = targetHeight;
        lp.gravity = cDirection | Gravity.CENTER_HORIZONTAL;
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(targetWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.gravity = lp.gravity;
        GWADBannerManager.GetInstance().addViewToRoot(currentActivity, mBannerContainer, lp);

        // 加载Banner
        mTpBanner = new TPBanner(currentActivity);
        // The ad request always asks for a 320 by 50 banner, whatever container size was computed
        // above.
        Map<String,Object> extraHashMap = new HashMap<>();
        int requestWidth = 320 ; // 请求的Banner尺寸 320*50
        int requestHeight = 50;
        extraHashMap.put("width", requestWidth);
        extraHashMap.put("height", requestHeight);
        mTpBanner.setCustomParams(extraHashMap);
        mTpBanner.setLayoutParams(lp2);
        mBannerContainer.addView(mTpBanner, lp2);

        mTpBanner.loadAd(getBannerSceneID(getPluginName()));
        mTpBanner.requestLayout();
        // Auto destroy is turned off so the banner view lives on while hidden and is freed only by
        // onDestroy on the next rebuild.
        mTpBanner.setAutoDestroy(false);

        // When hidden, both the banner and its container are GONE; showBanner later makes both
        // visible again without reloading.
        if (isLoadBannerImmediately) {
            mBannerContainer.setVisibility(View.VISIBLE);
            mBannerContainer.bringToFront();
            mTpBanner.showAd();
        } else {
            mTpBanner.setVisibility(View.GONE);
            mBannerContainer.setVisibility(View.GONE);
        }
        mTpBanner.setAdListener(bannerAdListener);
        mTpBanner.setAllAdLoadListener(new LoadAdEveryLayerListener() {
            @Override
            public void onAdAllLoaded(boolean b) {

            }

            @Override
            public void onAdStartLoad(String s) {

            }

            @Override
            public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {

            }

            @Override
            public void oneLayerLoadStart(TPAdInfo tpAdInfo) {

            }

            @Override
            public void oneLayerLoaded(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdIsLoading(String s) {

            }

            @Override
            public void onBiddingStart(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {

            }
        });

    }

    @Override
    public void showAd(final Activity activity, String adType) {
        // The banner branch does not return, but the later checks cannot match "banner", so only
        // one show method runs per call.
        if (adType.equals("banner")) {
            showBanner(activity);
        }

        if (adType.equals("inst")) {
            showInstAd(activity);
            return;
        } else if (adType.equals("video")) {
            showVideoAd(activity);
        }
    }

    @Override
    public void reloadAd(final Activity activity) {

    }

    /**
     * Rebuilds the slot on the UI thread; the new slot starts visible only if the current
     * container exists and is visible.
     */
    @Override
    public void reloadBanner(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The rebuilt slot stays shown or hidden as the banner was.
                loadBannerAdSlot(mBannerContainer != null && mBannerContainer.getVisibility() == View.VISIBLE);
            }
        });
    }

    @Override
    public String getVersionCode() {
        return ADSRV_VERSION;
    }

    /**
     * Stores the new gravity for later rebuilds and also updates the live banner and container on
     * the UI thread. Uses currentActivity, so initComponents must have run first.
     */
    @Override
    public void setBannerLayoutGravity(int gravityFlag) {
        view_gravity = gravityFlag;
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                int val = Gravity.TOP;
                if(view_gravity != Gravity.TOP)
                    val = Gravity.BOTTOM;

                // The banner layout params are set to FrameLayout params in loadBannerAdSlot,
                // which the cast here relies on.
                if (mTpBanner != null && FrameLayout.class.isAssignableFrom(mTpBanner.getClass())) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTpBanner.getLayoutParams();
                    lp.gravity = val | Gravity.CENTER_HORIZONTAL;
                    mTpBanner.setLayoutParams(lp);
                    mTpBanner.requestLayout();
                    GLog.Log("Change Banner Layout!!!");
                }
                if (mBannerContainer != null && FrameLayout.class.isAssignableFrom(mBannerContainer.getClass())) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBannerContainer.getLayoutParams();
                    lp.gravity = val | Gravity.CENTER_HORIZONTAL;
                    mBannerContainer.setLayoutParams(lp);
                    mBannerContainer.requestLayout();
                    GLog.Log("Change Banner Layout!!!");
                }
            }
        });
    }


    @Override
    public void showBanner(final Activity activity) {
        // Nothing happens until initComponents has run and stored an activity.
        if (!isInitialized)
            return;

        if (currentActivity == null)
            return;

        Runnable runnable = new Runnable() {
            public void run() {
                // An existing banner is only made visible again; a fresh slot is built and shown
                // only when no banner has been created yet.
                if (mTpBanner != null) {
                    if (mBannerContainer != null) {
                        mBannerContainer.setVisibility(View.VISIBLE);
                    }
                    mTpBanner.setVisibility(View.VISIBLE);
                } else {
                    loadBannerAdSlot(true);
                }
            }
        };

        activity.runOnUiThread(runnable);
    }

    @Override
    public void hideBanner(final Activity activity) {

        // Hiding only changes visibility, so the loaded banner is kept for the next showBanner.
        Runnable runnable = new Runnable() {
            public void run() {
                if (mTpBanner != null) {
                    mTpBanner.setVisibility(View.GONE);
                }

                if (mBannerContainer != null) {
                    mBannerContainer.setVisibility(View.GONE);
                }
            }
        };

        activity.runOnUiThread(runnable);
    }


    @Override
    public void showInstAd(final Activity activity) {
        // Shows with the scenario name last set by reportCustomEvent; when the ad is not ready,
        // the failure goes to the shared show listener, if one is set.
        if (mTpInterstitial != null && mTpInterstitial.isReady()){
            mTpInterstitial.showAd(activity, instScenarioName);
       }
        else {
            if (videoListener != null) {
                videoListener.onShowFailed(getPluginName(), "tradplus inst ad not ready");
            }
        }
    }

    @Override
    public void showVideoAd(final Activity activity) {
        // A running reward worker from an earlier show is cancelled and replaced before showing,
        // so only the newest worker receives reward and close notices.
        if (mTpRewardAd != null && mTpRewardAd.isReady()) {
            if ( m_RewardWorker != null) {
                if (!m_RewardWorker.isCancelled()) {
                    m_RewardWorker.cancel(true);
                }
                m_RewardWorker = null;
            }

            m_RewardWorker = new RewardWorker(rewardWorkerListener);
            // The worker is started before showAd so it already exists when the SDK reward and
            // close callbacks arrive.
            m_RewardWorker.execute(0);

            mTpRewardAd.showAd(activity, rewardScenarioName);
        } else {
            // Cleared here so a later close callback cannot notify a worker for a show that never
            // happened.
            startPlay = false;
            if (videoListener != null) {
                videoListener.onShowFailed(getPluginName(), "tradplus reward ad not ready");
            }
        }
    }


    @Override
    public void reportCustomEvent(String action, Map<String, String> extras) {
        // Scenario events update the stored scenario name and tell the SDK the user entered that
        // scenario; a missing ScenesID key or null extras resets the name to an empty string. The
        // stored name is changed only when the matching ad object already exists.
        if (action.equalsIgnoreCase("RewardedVideoEntryAdScenario")) {
            if (extras != null && extras.containsKey("ScenesID")) {
                if(mTpRewardAd!=null){
                    rewardScenarioName = extras.get("ScenesID");
                    mTpRewardAd.entryAdScenario(rewardScenarioName);
                }
            } else {
                if(mTpRewardAd!=null) {
                    rewardScenarioName = "";
                    mTpRewardAd.entryAdScenario("");
                }
            }
        } else if (action.equalsIgnoreCase("InterstitialEntryAdScenario")) {
            if (extras != null && extras.containsKey("ScenesID")) {
                if(mTpInterstitial!=null) {
                    instScenarioName = extras.get("ScenesID");
                    mTpInterstitial.entryAdScenario(instScenarioName);
                }
            } else {
                if(mTpInterstitial!=null) {
                    instScenarioName = "";
                    mTpInterstitial.entryAdScenario("");
                }
            }
        }
    }

    @Override
    public void setBannerListener(IGameworksADBannerListener listener) {
        bannerListener = listener;
    }


    @Override
    public void setAdEventTrackListener(IGameworksAdEventTrackListener listener) {

    }

    @Override
    public void setAdListener(IGameworksADShowListener listener) {
        videoListener = listener;
    }

    @Override
    public void setAdRewardListener(IGameworksADRewardListener listener) {
        rewardListener = listener;
    }


    private BannerAdListener bannerAdListener = new BannerAdListener() {
        @Override
        public void onBannerRefreshed() {

        }

        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {

            GLog.Log("[GWADSDK_tradplus]BANNER广告加载成功");
            // Load results are reported to the banner listener only; no GameAnalytics event is
            // sent for a load.
            if (bannerListener != null) {
                bannerListener.onBannerLoaded(getPluginName());
            }
        }

        @Override
        public void onAdLoadFailed(TPAdError tpAdError) {
            GLog.Log("[GWADSDK_tradplus]BANNER广告加载错误" + tpAdError.getErrorMsg());
            if (bannerListener != null) {
                bannerListener.onBannerError(tpAdError.getErrorMsg());
            }
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            GLog.Log("[GWADSDK_tradplus]BANNER广告曝光");
            // 曝光后重新布局Banner
            mTpBanner.post(new Runnable() {
                @Override
                public void run() {
                    mTpBanner.forceLayout();
                }
            });
            // The GameAnalytics show event is sent only when a banner listener is registered.
            if (bannerListener != null) {
                bannerListener.onBannerShow(getPluginName());
                Log.d("GameAnalytics", tpAdInfo.adSourceName+tpAdInfo.adSourcePlacementId);
                GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.Banner,tpAdInfo.adSourceName,tpAdInfo.adSourcePlacementId);
            }

        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.Banner,tpAdInfo.adSourceName,tpAdInfo.adSourcePlacementId);
        }

        @Override
        public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
            GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Banner,tpAdInfo.adSourceName,tpAdInfo.adSourcePlacementId);
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            GLog.Log("[GWADSDK_tradplus]BANNER广告关闭");
            if (bannerListener != null) {
                bannerListener.onBannerClose(getPluginName());
            }
        }
    };

    /**
     * Relays interstitial events to the shared show listener; impression counts as show success,
     * and close is reported as close followed by complete.
     */
    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            instAdAvaliable = true;
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            // Show and click analytics for interstitials are sent only when a show listener is
            // registered, while a video error is always recorded.
            if (videoListener != null) {
                videoListener.onShowSuccess("tradeplus");
                GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.Interstitial,tpAdInfo.adSourceName,tpAdInfo.adSourcePlacementId);
            }
        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            if (videoListener != null) {
                videoListener.onADClick("tradeplus");
                GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.Interstitial,tpAdInfo.adSourceName,tpAdInfo.adSourcePlacementId);
            }
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            if (videoListener != null) {
                videoListener.onADClose("tradeplus");
            }

            if (videoListener != null) {
                videoListener.onADComplete("tradeplus");
            }

            instAdAvaliable = false;
        }

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Interstitial,tpAdInfo.adSourceName,tpAdInfo.adSourcePlacementId);
        }
    };

    /**
     * Relays reward ad events; reward and close notices go to the current worker, which decides
     * success or failure through rewardWorkerListener.
     */
    private RewardAdListener rewardAdListener = new RewardAdListener() {
        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            GLog.Log("GWADSDK_tradplus::loadRewardVideoAd video onVideoCached");
            videoAdAvaliable = true;
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.RewardedVideo,tpAdInfo.adSourceName,tpAdInfo.adSourcePlacementId);
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            // Marks the show as started so the later close is passed on to the worker.
            startPlay = true;
            GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.RewardedVideo,tpAdInfo.adSourceName,tpAdInfo.adSourcePlacementId);
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            if (startPlay) {
                GLog.Log("[GWADSDK_tradplus]onRewardAdClosed");
                if (m_RewardWorker != null) {
                    m_RewardWorker.notifyAdClose();
                }
            }
        }

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo,TPAdError tpAdError) {
            // A playback error ends the show: the worker is cancelled and dropped so no later
            // reward or close reaches it, and failure is reported.
            startPlay = false;
            if (m_RewardWorker != null) {
                m_RewardWorker.cancel(true);
                m_RewardWorker = null;
            }
            if (videoListener != null) {
                videoListener.onShowFailed(getPluginName(), "tradplus reward ad video error");
                GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.RewardedVideo,tpAdInfo.adSourceName,tpAdInfo.adSourcePlacementId);
            }
        }

        @Override
        public void onAdReward(TPAdInfo tpAdInfo) {
            GLog.Log("[GWADSDK_tradplus]onAdReward received");
            if (m_RewardWorker != null) {
                // The reward is only recorded on the worker; the show listener hears about it when
                // the worker calls onSuccess.
                m_RewardWorker.notifyAdReward();
            }

        }
    };

    
    /**
     * Scenario names set by reportCustomEvent and passed to showAd for the matching ad type.
     */
    private String rewardScenarioName = "";
    private String instScenarioName = "";


    /**
     * Receives the worker's verdict: success is reported as show success, then complete, then
     * close, and failure as a single show failure.
     */
    private IRewardWorker rewardWorkerListener = new IRewardWorker() {
        @Override
        public void onSuccess() {
            GLog.Log("[GWADSDK_tradplus]onAdReward isRewardGot");
            if (videoListener != null) {
                videoListener.onShowSuccess(getPluginName());
            }

            if (videoListener != null) {
                videoListener.onADComplete(getPluginName());
            }
            // 注意Order和其关闭消息的顺序
            if (videoListener != null) {
                videoListener.onADClose(getPluginName());
            }
        }

        @Override
        public void onFail() {
            GLog.Log("[GWADSDK_tradplus]onAdReward fail not complete");
            if (videoListener != null) {
                videoListener.onShowFailed(getPluginName(), "tradplus reward ad not complete");
            }
        }
    };

    /**
     * Builds a revenue record from a TradPlus impression and sends it to GameAnalytics. The SDK
     * format string is mapped to an ad unit type, and any format other than banner, interstitial
     * or rewarded video is reported as NATIVE.
     */
    public void addImpressionEvent(TPAdInfo tpAdInfo) {
        String adType = null;
        switch (tpAdInfo.format){
            case "banner":
                adType = "BANNER";
                break;
            case "interstitial":
                adType = "INTERSTITIAL";
                break;
            case "rewarded-video":
                adType = "REWARDED_VIDEO";
                break;
            default:
                adType = "NATIVE";
                break;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("network_name", tpAdInfo.adSourceName);
            jsonObject.put("placement", tpAdInfo.adSourcePlacementId);
            jsonObject.put("adunit_id", tpAdInfo.tpAdUnitId);
            jsonObject.put("currency", "USD");
            jsonObject.put("adunit_format", adType);
            // The eCPM string is divided by 1000 to give revenue for one impression; for example
            // an ecpm of "2.5" gives 0.0025.
            jsonObject.put("revenue", Float.parseFloat(tpAdInfo.ecpm) / 1000);
            jsonObject.put("publisher_revenue", Float.parseFloat(tpAdInfo.ecpm) / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameAnalytics.addImpressionEvent("max", ADSRV_VERSION, jsonObject);
    }
}
