/*
 * Singleton that starts the ad plugins and gates every ad request. initialize stores the activity
 * and asks for permissions. Each of the four permission callbacks then runs loadSDKInstances,
 * which reads the app config and local config, registers for the OAID and requests the network
 * config. Its callback moves to the UI thread, initializes each configured ad plugin, saves
 * properties and preloads two seconds later. The show methods check the loader mode, the
 * initialized flags and the time gaps before handing the request to GWADSDKFactory with the
 * registered listeners.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IRegisterCallback;
import com.brineria.gameworks_adsdk.data.GWADAppConfig;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.utils.NetworkChecker;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.brineria.gwjniutils.gwcoreutils.permissionext.AndPermissionHelper;
import com.brineria.gwjniutils.gwcoreutils.permissionext.PermissionListener;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GWADManager {

    private boolean isAppValid = false;
    private boolean isSDKInitialized = false;
    private boolean isTestMode = false;
    private boolean isPreloading = false;
    private boolean isPreloaded = false;
    private boolean isNetworkConfigFetched = false;

    /**
     * How many more times the cellular warning dialog appears before a video plays on a non-wifi
     * network without asking. It is loaded from the "4G_AD_DISMISS" property (default 3) and drops
     * by one on each confirm, so after three confirms the dialog is no longer shown.
     */
    private int disableTimes = 3;
    /**
     * The cellular warning dialog currently shown, if any. showVideoAd dismisses it first so that
     * two dialogs never stack.
     */
    private MaterialDialog wifiCheckDialog = null;

    /**
     * Minimum gap between interstitials, compared against SystemClock.elapsedRealtime(), which
     * keeps counting during deep sleep and ignores wall-clock changes.
     */
    private final long mInstInterval = 10 * 1000;
    /**
     * Minimum gap between video requests. Unlike the interstitial gap, it is measured with
     * System.currentTimeMillis().
     */
    private final long mRewardInterval = 10 * 1000;
    private long mInstTime = 0;
    private long mRewardVideoTime = 0;

    IGameworksADShowListener showListener;
    IGameworksADRewardListener rewardListener;
    IGameworksADBannerListener bannerListener;
    IGameworksADPreloadListener preloadListener;
    IGameworksAdEventTrackListener adEventTrackListener;

    /**
     * The dialog's dismiss listener reads this to tell a button press from a back-key or
     * outside-touch dismissal. Without it, a negative-button press would report onShowFailed
     * twice.
     */
    private boolean isBtnClicked = false;   //锁定时判断按钮是否已点击

    Activity currentActivity;
    private static GWADManager Instance;
    /**
     * Holds the OAID under the key "oaid" once a non-empty value is found. Empty results are not
     * stored, so later calls try the lookup again.
     */
    private final Map<String, String> _idCache = new HashMap<>();

    /**
     * Starts at 0, so the first showInterstitialAdWithTimeInterval call passes once device uptime
     * exceeds the lock length.
     */
    private long mTimeLock=0;    //静默广告的时间锁

    /**
     * Creates the shared instance on the first call. Later calls return that same object, so all
     * flags and listeners live in one place.
     */
    public static GWADManager GetInstance() {
        if (Instance == null)
            Instance = new GWADManager();
        return Instance;
    }

    /**
     * Registers with DeviceIdentifier using the application context. When registration completes
     * and OAID is supported, getOAID is called so the cache is filled early. Errors are logged or
     * printed rather than thrown, so loadSDKInstances still goes on to the network config request.
     */
    private  void initializeOAID(final Activity activity)
    {
        try
        {
            DeviceIdentifier.register(activity.getApplication(), false, new IRegisterCallback() {
                @Override
                public void onComplete(String id, Exception e) {
                    if( DeviceID.supportedOAID(activity)){
                        getOAID();
                    }
                    if (e != null) {
                        GLog.LogError(e.toString());
                    }
                }
            });
        }
        catch (Exception ex)
        {
            GLog.LogError(ex.toString());
        }
        catch (Throwable th)
        {
            th.printStackTrace();
        }

    }

    public synchronized void initialize(final Activity activity) {
        // Initialization runs once. The flag is set before permissions are answered, so a second
        // call is ignored while the first one waits for the answer.
        if (isSDKInitialized) return;

        GWADBannerManager.GetInstance().initialize();
        isSDKInitialized = true;
        // Stored before the permission request because later steps (_getCustomSDK, _getOAIDValue,
        // preload_Internal) reach the activity only through getActivity().
        currentActivity = activity;
        requestPermission(activity);
    }


    /**
     * Any exception or error during the check counts as unsupported. It relies on currentActivity,
     * which initialize or onActivityStart/Resume set.
     */
    public synchronized boolean supportOAID(){
        boolean isSupport = false;
        try {
            isSupport = DeviceID.supportedOAID(currentActivity);
        }
        catch (Exception exception){
            GLog.LogError(exception.toString());
        }catch (Throwable throwable) {
            GLog.LogError(throwable.toString());
        }
        return isSupport;
    }

    /**
     * Returns the cached value if one exists. Otherwise it asks _getOAIDValue and caches only a
     * non-empty answer. Failures are logged, and a null result becomes "", so callers always get a
     * non-null string.
     */
    public synchronized String getOAID()
    {
        String ret="";
        try
        {
            if (_idCache.containsKey("oaid"))
            {
                ret = _idCache.get("oaid");
            }
            else
            {
                String data = _getOAIDValue();
                if (!TextUtils.isEmpty(data))
                {
                    _idCache.put("oaid", data);
                    ret = data;
                }
            }
        }
        catch (Exception ex)
        {
            GLog.LogError(ex.toString());
        }
        catch(Throwable th)
        {
            GLog.LogError(th.toString());
        }
        return ret==null?"":ret;
    }

    /**
     * Falls back to GWCoreUtils.getFakeDeviceCRC when DeviceIdentifier returns null or empty, so
     * getOAID can still cache a value.
     */
    private String _getOAIDValue()
    {
        String ret="";
        ret = DeviceIdentifier.getOAID(getActivity());
        if (TextUtils.isEmpty(ret))
        {
            ret = GWCoreUtils.getFakeDeviceCRC(getActivity());
        }
        return ret;
    }

    /**
     * Whatever the user answers in any of the four handled callbacks, loading continues; the
     * permissions only affect what the plugins can use afterwards.
     */
    private void requestPermission(final Activity activity) {
        AndPermissionHelper.autoRequestPermission(activity, new PermissionListener() {
            @Override
            public void onAlwaysSucceed(List<String> permissionsList) {
                GLog.Log("应用获取了一部分权限");
                if (permissionsList != null) {
                    for (String val : permissionsList) {
                        GLog.LogWarning("应用成功获取权限 " + val);
                    }
                }
                // Loading still goes ahead when only some permissions are granted; the list is
                // logged only for diagnosis.
                loadSDKInstances(activity);
            }

            @Override
            public void onPartialSucceed(List<String> permissionsList, List<String> noPermissionList) {
                GLog.Log("应用获取了一部分权限");
                if (permissionsList != null) {
                    for (String val : permissionsList) {
                        GLog.LogWarning("应用成功获取权限 " + val);
                    }
                }
                loadSDKInstances(activity);
            }

            @Override
            public void onNoPermissionSucceed(List<String> noPermissionList) {
                loadSDKInstances(activity);
            }

            // Ads load without the refused permissions, as they do after a partial grant.
            @Override
            public void onAlwaysDenied(List<String> permissionsList) {
                if (permissionsList != null) {
                    for (String val : permissionsList) {
                        GLog.LogWarning("应用拒绝了权限 " + val);
                    }
                }
                loadSDKInstances(activity);
            }

        });

    }

    /**
     * The two configs are read before the network request because _getCustomSDK later relies on
     * GWADLocalData.getAdSrv() and the app config's loader mode.
     */
    private void loadSDKInstances(final Activity activity) {
        GWADAppConfig.GetInstance().readConfig(activity);
        GWADLocalData.GetInstance().readConfig(activity);

        initializeOAID(activity);

        // The callback can arrive off the UI thread, and plugin initialization needs the UI
        // thread, so it only hands off to getCustomSDKOnUIThread.
        GWADLocalData.GetInstance().requestNetworkConfig(new IGameworksADRequestCallback() {
            @Override
            public void Invoke() {
                //同步线程State抛到UI线程
                getCustomSDKOnUIThread();
            }
        });
    }

    private void showToast(final Activity context, final CharSequence text) {
        if( context == null || text==null)
            return;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getCustomSDKOnUIThread() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _getCustomSDK();
            }
        });
    }

    /**
     * The loader-mode switch only logs, so plugins are initialized even in DISABLED or ALLSKIP
     * mode; those modes are enforced later in preload and the show methods. Test mode is switched
     * on for each plugin before initComponents, so enableDebugOutput must run before this point to
     * take effect.
     */
    private void _getCustomSDK() {
        if (GWADAppConfig.GetInstance().isTestBuild()) {
            GWADBox.enableDebugOutput();
        }

        switch (GWADAppConfig.GetInstance().getLoaderMode(getActivity())) {
            case GWADAppConfig.ADLOADER_MODE_DISABLED:
                GLog.LogWarning("[GWADManager]当前LoaderMode 为 GWADAppConfig.ADLOADER_MODE_DISABLED");
                break;
            case GWADAppConfig.ADLOADER_MODE_ALLSKIP:
                GLog.LogWarning("[GWADManager]当前LoaderMode 为 GWADAppConfig.ADLOADER_MODE_ALLSKIP");
                break;
        }

        List<String> adServers = GWADLocalData.GetInstance().getAdSrv();
        GLog.Log(String.format("[GWADManager]Local AD PLUGINS :%s", Utility.StringJoin(",", adServers)));
        for (String adSrv : adServers) {
            IGameworksADTemplate adTemplate = GWADSDKFactory.getCustomADSDK(adSrv);
            if (isTestMode) {
                adTemplate.enableTestMode();
            }
            adTemplate.initComponents(getActivity());
        }

        isNetworkConfigFetched = true;

        //写一次缓存数据
        GWADLocalData.GetInstance().writeAllProperty(getActivity());

        //2秒后预加载广告
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted on the main looper with a 2000 ms delay, which gives the newly initialized
        // plugins time before the first preload.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preload_Internal();
            }
        }, 2 * 1000);

    }

    /**
     * Refreshes the OAID cache, ignoring any error, then preloads with a listener that only logs
     * each result.
     */
    private void preload_Internal(){

        try
        {
            if( DeviceID.supportedOAID(getActivity())){
                getOAID();
            }
        }
        catch (Exception exception)
        {
            GLog.LogError(exception.toString());
        }
        catch (Throwable th){

        }

        preloadAd(getActivity(), new IGameworksADPreloadListener() {

            @Override
            public void onPreloadSuccess(String msg) {
                GLog.Log(String.format("GWADManager::preloadAd - onPreloadSuccess %s", msg));
            }

            @Override
            public void onPreloadFailed(String msg, String arg) {
                GLog.Log(String.format("GWADManager::preloadAd - onPreloadFailed %s %s", msg, arg));
            }

            @Override
            public void onInstADLoaded(String msg) {
                GLog.Log(String.format("GWADManager::preloadAd - onInstADLoaded %s", msg));
            }

            @Override
            public void onVideoADLoaded(String msg) {
                GLog.Log(String.format("GWADManager::preloadAd - onVideoADLoaded %s", msg));
            }

            @Override
            public void onBannerLoaded(String msg) {
                GLog.Log(String.format("GWADManager::preloadAd - onBannerLoaded %s", msg));
            }
        });
    }

    public void enableDebugOutput() {
        GLog.EnableDebugOutput(true);
        // Also marks test mode, which _getCustomSDK passes to each plugin at initialization;
        // calling this later does not affect plugins already started.
        isTestMode = true;
    }

    public void enableDebugOutput(boolean enable) {
        GLog.EnableDebugOutput(enable);
        isTestMode = enable;
    }

    /**
     * Uses currentActivity, so it is only usable after initialize or onActivityStart/Resume has
     * set it.
     */
    public PackageManager getPackageManager() {
        return currentActivity.getApplicationContext().getPackageManager();
    }

    private void preloadAd(final Activity activity, final IGameworksADPreloadListener listener) {
        if (!isSDKInitialized) {
            GLog.LogError("Please call GWADManager preload. initialize first");
            return;
        }
        // Reloads the persisted count here so that confirms from earlier sessions carry over. A
        // stored value of "1", for example, means one more dialog before videos play on cellular
        // without asking.
        disableTimes = Integer.valueOf(GWADLocalData.GetInstance().readProperty("4G_AD_DISMISS", "3"));
        preload(activity, listener);
    }

    /**
     * Listeners are read at the moment each ad is shown, so replacing one affects only later
     * requests.
     */
    public void setBannerListener(IGameworksADBannerListener listener) {
        bannerListener = listener;
    }

    public void setAdListener(IGameworksADShowListener listener) {
        showListener = listener;
    }

    public void setRewardListener(IGameworksADRewardListener listener) {
        rewardListener = listener;
    }

    public void setAdEventTrackListener(IGameworksAdEventTrackListener listener) {
        adEventTrackListener = listener;
    }

    /**
     * 开始预加载广告
     */
    private synchronized void preload(final Activity activity, final IGameworksADPreloadListener listener) {
        // Both flags are set even when the mode stops the preload, so the "initialize first"
        // checks in the show methods still pass in DISABLED or ALLSKIP mode.
        isPreloading = true;
        isPreloaded = true;
        if (GWADAppConfig.GetInstance().getLoaderMode(activity) == GWADAppConfig.ADLOADER_MODE_DISABLED) return;
        if (GWADAppConfig.GetInstance().getLoaderMode(activity) == GWADAppConfig.ADLOADER_MODE_ALLSKIP) return;
        GWADSDKFactory.getInstance().preloadAd(activity, listener);
    }

    /**
     * 设置横幅广告布局的位置
     */
    public synchronized void setBannerLayoutGravity(int gravity) {
        GWADSDKFactory.getInstance().setBannerLayoutGravity(gravity);
    }

    /**
     * Only DISABLED blocks banners; in ALLSKIP mode banners are still shown, unlike interstitials
     * and videos.
     */
    public synchronized void showBannerAd(final Activity activity) {
        if (GWADAppConfig.GetInstance().getLoaderMode(activity) == GWADAppConfig.ADLOADER_MODE_DISABLED) return;
        GWADSDKFactory.getInstance().showBannerAd(activity, bannerListener);
    }

    public synchronized void hideBannerAd(final Activity activity) {
        if (GWADAppConfig.GetInstance().getLoaderMode(activity) == GWADAppConfig.ADLOADER_MODE_DISABLED) return;
        GWADSDKFactory.getInstance().closeBannerAd(activity);
    }

    public synchronized void reloadBannerAd(Activity pActivity) {
        if (GWADAppConfig.GetInstance().getLoaderMode(pActivity) == GWADAppConfig.ADLOADER_MODE_DISABLED) return;
        GWADSDKFactory.getInstance().reloadBanner(pActivity);
    }

    /**
     * ALLSKIP reports success without showing anything, so the game continues as though the ad
     * ran. DISABLED reports failure. Both checks come before the initialized check, so they answer
     * even before initialize.
     */
    public synchronized void showInterstitialAd(final Activity activity) {
        if (GWADAppConfig.GetInstance().getLoaderMode(activity) == GWADAppConfig.ADLOADER_MODE_ALLSKIP) {
            GLog.LogWarning("[GWADManager] Current Loader Mode = GWADAppConfig.ADLOADER_MODE_ALLSKIP, skip ad");
            if (showListener != null) showListener.onShowSuccess("ok");
            return;
        }
        if (GWADAppConfig.GetInstance().getLoaderMode(activity) == GWADAppConfig.ADLOADER_MODE_DISABLED) {
            if (showListener != null) showListener.onShowFailed("fail", "ADLOADER DISABLED");
            return;
        }
        if (!(isSDKInitialized || isPreloaded)) {
            GLog.LogError("GWADManager::showInterstitialAd() - Please call GWADManager preload. initialize first");
            return;
        }

        GLog.Log("GWADManager::showInterstitialAd() - Calling showInterstitialAd");

        //写一次缓存数据
        GWADLocalData.GetInstance().writeAllProperty(getActivity());
        try {
            // Example: last shown at 100000 ms of uptime. A call at 105000 gives 5000, which is
            // not above 10000, so it is refused; a call at 110001 is shown. mInstTime is updated
            // only after showAd returns, so a throwing showAd leaves the gap open for an immediate
            // retry.
            if ((SystemClock.elapsedRealtime() - mInstTime) > mInstInterval) {
                GWADSDKFactory.getInstance().showAd(activity, "inst", showListener, null);
                mInstTime = SystemClock.elapsedRealtime();
            } else {
                if (showListener != null)
                    showListener.onShowFailed("fail", "两个插屏广告间隔事件太短，跳过这次展示，每次广告展示不要短于10秒钟");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (showListener != null) showListener.onShowFailed("fail", "error");
        }
    }

    /*
    插屏时间间隔锁
     */
    public synchronized void showInterstitialAdWithTimeInterval(final Activity activity){
        // The interval is read in seconds from "inst_interval" (default "180"), with 60 as the
        // fallback argument to tryParseInteger. It is multiplied by 1000, so 180 becomes 180000
        // ms. mTimeLock is set before showInterstitialAd runs, so a call that the 10-second gap or
        // the loader mode then rejects still uses up the window. A locked call returns without any
        // listener callback.
        String timeinterval= GWADLocalData.GetInstance().readProperty("inst_interval","180");
        long lockTime=GWADLocalData.tryParseInteger(timeinterval,60)*1000;
        if ((SystemClock.elapsedRealtime() - mTimeLock) > lockTime) {
            mTimeLock= SystemClock.elapsedRealtime();
            showInterstitialAd(activity);
        }
    }

    /**
     * Parses value as a JSON object into a string map. If parsing throws, the event is still
     * reported with an empty map.
     */
    public void reportCustomEvent(String key, String value) {
        Map<String, String> arg = new HashMap<String, String>();
        try {
            arg = Utility.JsonMapConverter(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GWADSDKFactory.getInstance().reportCustomEvent(key, arg);
    }

    public void reportCustomEvent(String key, Map<String, String> value) {
        GWADSDKFactory.getInstance().reportCustomEvent(key, value);
    }

    public synchronized void showVideoAd(final Activity pActivity) {
        // Any dialog left from an earlier request is closed first, so its dismiss listener may
        // report a failure for that earlier request.
        if (wifiCheckDialog != null) {
            wifiCheckDialog.dismiss();
            wifiCheckDialog = null;
        }

        // Fires success, complete and close in sequence so the caller's flow finishes as if the
        // video had been watched. rewardListener is not called on this path.
        if (GWADAppConfig.GetInstance().getLoaderMode(pActivity) == GWADAppConfig.ADLOADER_MODE_ALLSKIP) {
            GLog.LogWarning("[GWADManager] Current Loader Mode = GWADAppConfig.ADLOADER_MODE_ALLSKIP, skip ad");
            if (showListener != null) {
                showListener.onShowSuccess("ok");
                showListener.onADComplete("ok");
                showListener.onADClose("ok");
            }
            return;
        }
        if (GWADAppConfig.GetInstance().getLoaderMode(pActivity) == GWADAppConfig.ADLOADER_MODE_DISABLED) {
            if (showListener != null)
                showListener.onShowFailed("fail", "ADLOADER DISABLED");
            return;
        }

        // The timestamp is recorded before the network check and the dialog, so a request the user
        // then cancels still starts the 10-second window.
        if ((System.currentTimeMillis() - mRewardVideoTime) > mRewardInterval) {
            mRewardVideoTime = System.currentTimeMillis();
        } else {
            if (showListener != null)
                showListener.onShowFailed("fail", "两个视屏广告间隔事件太短，跳过这次展示，每次广告展示不要短于10秒钟");
            return;
        }

        // Clamps the count so a negative stored value behaves like 0.
        if (disableTimes < 0) disableTimes = 0;
        // Skips the dialog only when a show listener is set; without one, the warning is still
        // shown on cellular even after the count runs out.
        if (disableTimes <= 0 && showListener != null && !NetworkChecker.isNetworkWifi(pActivity)) {
            showVideoAdInternal(pActivity);
            return;
        }
        isBtnClicked = false;
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The network is checked again on the UI thread; on wifi the video plays straight
                // away with no dialog.
                if (!NetworkChecker.isNetworkWifi(pActivity)) {
                    final MaterialDialog mMaterialDialog = new MaterialDialog(pActivity)
                            .setTitle(pActivity.getString(R.string.gw_str_cellular_warning_title))
                            .setMessage(pActivity.getString(R.string.gw_str_cellular_warning));
                    mMaterialDialog.setCanceledOnTouchOutside(true)
                            .setPositiveButton(pActivity.getString(R.string.gw_str_cellular_warning_p), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Marked first so the dismiss that follows, triggered by
                                    // dismiss(), does not also report a failure.
                                    isBtnClicked = true;
                                    disableTimes--;
                                    mMaterialDialog.dismiss();
                                    // The new count is written and then all properties are saved,
                                    // so it survives a restart and preloadAd reads it back next
                                    // session.
                                    GWADLocalData.GetInstance().writeProperty("4G_AD_DISMISS", Integer.toString(disableTimes));
                                    GWADLocalData.GetInstance().writeAllProperty(getActivity());
                                    //游戏继续
                                    showVideoAdInternal(pActivity);
                                }
                            })
                            .setNegativeButton(pActivity.getString(R.string.gw_str_cellular_warning_n), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reports the cancel here; isBtnClicked keeps the dismiss
                                    // listener from reporting it a second time.
                                    isBtnClicked = true;
                                    mMaterialDialog.dismiss();
                                    if (showListener != null)
                                        showListener.onShowFailed("fail", "not wifi, user cancel");
                                }
                            })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Only a dismissal without a button press, such as a back key or an
                            // outside touch (setCanceledOnTouchOutside(true)), reaches this
                            // report.
                            if (showListener != null&&!isBtnClicked)
                                showListener.onShowFailed("fail", "not wifi, user cancel");
                        }
                    });
                    // Stored so the next showVideoAd can close this dialog if it is still open.
                    wifiCheckDialog = mMaterialDialog;
                    mMaterialDialog.show();
                } else {
                    showVideoAdInternal(pActivity);
                }
            }
        });
    }

    /**
     * An exception from showAd is reported to both the show listener and the reward listener, so a
     * reward flow does not wait for a result that never comes.
     */
    private void showVideoAdInternal(Activity pActivity) {
        if (!(isSDKInitialized || isPreloaded)) {
            GLog.LogError("GWADManager::showVideoAd() - Please call GWADManager preload. initialize first");
            return;
        }
        GLog.Log("GWADManager::showVideoAd() - Calling showVideoAd");

        try {
            GWADSDKFactory.getInstance().showAd(pActivity, "video", showListener, rewardListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (showListener != null) showListener.onShowFailed("fail", "error");
            if (rewardListener != null) rewardListener.onADRewardFailed("fail", "error");
        }
    }

    public synchronized void showTestPanel(final Activity pActivity) {
        if (!(isSDKInitialized || isPreloaded)) {
            GLog.LogError("GWADManager::showTestPanel() - Please call GWADManager preload. initialize first");
            return;
        }
        // The test panel is built on the UI thread, whichever thread the caller uses.
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GWADSDKFactory.getInstance().showTestPanel(pActivity);
            }
        });
    }

    public Activity getActivity() {
        return currentActivity;
    }

    /**
     * Start and resume update currentActivity; stop, pause and destroy leave it unchanged. One try
     * block wraps the whole loop, so an exception in one plugin skips the plugins after it and is
     * otherwise ignored.
     */
    public void onActivityStart(Activity activity) {
        currentActivity = activity;
        try
        {
            List<String> adServers = GWADLocalData.GetInstance().getAdSrv();
            for (String adSrv : adServers) {
                IGameworksADTemplate adTemplate = GWADSDKFactory.getCustomADSDK(adSrv);
                adTemplate.onActivityStart(activity);
            }
        }
        catch (Exception ex){

        }
    }

    /**
     * Forwards to each configured plugin in getAdSrv() order; an exception ends the loop quietly.
     */
    public void onActivityStop(Activity activity) {
        try
        {
            List<String> adServers = GWADLocalData.GetInstance().getAdSrv();
            for (String adSrv : adServers) {
                IGameworksADTemplate adTemplate = GWADSDKFactory.getCustomADSDK(adSrv);
                adTemplate.onActivityStop(activity);
            }
        }
        catch (Exception ex){

        }
    }

    public void onActivityPause(Activity activity) {
        try
        {
            List<String> adServers = GWADLocalData.GetInstance().getAdSrv();
            for (String adSrv : adServers) {
                IGameworksADTemplate adTemplate = GWADSDKFactory.getCustomADSDK(adSrv);
                adTemplate.onActivityPause(activity);
            }
        }
        catch (Exception ex){

        }
    }

    /**
     * Updating the stored activity here keeps getActivity() pointing at the foreground activity
     * for later property writes and OAID lookups.
     */
    public void onActivityResume(Activity activity) {
        currentActivity = activity;
        try
        {
            List<String> adServers = GWADLocalData.GetInstance().getAdSrv();
            for (String adSrv : adServers) {
                IGameworksADTemplate adTemplate = GWADSDKFactory.getCustomADSDK(adSrv);
                adTemplate.onActivityResume(activity);
            }
        }
        catch (Exception ex){

        }
    }

    public void onActivityDestroy(Activity activity) {
        try
        {
            List<String> adServers = GWADLocalData.GetInstance().getAdSrv();
            for (String adSrv : adServers) {
                IGameworksADTemplate adTemplate = GWADSDKFactory.getCustomADSDK(adSrv);
                adTemplate.onActivityDestroy(activity);
            }
        }
        catch (Exception ex){

        }
    }


    /**
     * Runs the task inline when already on the main thread, otherwise posts it to the main looper.
     * A null task is ignored.
     */
    public void runOnMainThread(Runnable run) {
        if (run == null) return;
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            run.run();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(run);
    }

}
