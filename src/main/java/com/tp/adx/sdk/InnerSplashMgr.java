/*
 * Loads and shows a splash ad built from a JSON bid payload. loadAd parses the payload with Gson
 * and checks the first seat bid. It then reports the ad as loaded at once, or first downloads its
 * media through AdxResourceManager, and sends a win notification on success. getSplashView builds
 * the layout with TPInnerNativeSplashFactory and wraps it in a CountDownView; the first layout
 * pass reports the impression and starts a 200 ms visibility poll. Touch and fling values from the
 * factory are stored in fields and merged into trackingMacroMap just before click tracking, and
 * onJumpAction then acts on the interaction type. setAdOption must come before loadAd, loadAd
 * before getSplashView, and onDestroy ends the poll.
 */
package com.tp.adx.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tp.adx.open.AdError;
import com.tp.adx.open.InnerSdk;
import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.common.GlobalInner;
import com.tp.adx.sdk.common.InnerTaskManager;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.tracking.InnerMediaNotificationUtils;
import com.tp.adx.sdk.tracking.InnerTrackNotification;
import com.tp.adx.sdk.ui.InnerWebViewActivity;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.ui.views.CountDownView;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.AdxResourceManager;
import com.tp.common.network.ApkDownloadManager;
import com.tp.common.network.resource.AdxLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * adUnitId, payload, tpInnerAdListener and bidCn are not declared here, so they come from
 * InnerBaseMgr.
 */
public class InnerSplashMgr extends InnerBaseMgr {

    /**
     * Created in getSplashView and null before it; it wraps the rendered view, is paused when the
     * download view opens, and gets splashClick on dismiss and after a jump.
     */
    private CountDownView countDownView;
    /**
     * Created in getSplashView; later asked for the layout's screen location, the click views and
     * the download view, and used by the visibility poll to mute media.
     */
    private TPInnerNativeSplashFactory tpInnerNativeSplashFactory;
    /**
     * Set true by each of the three load-success paths (needPayload, ad types 1 and 4, finished
     * media download); isReady() reports it.
     */
    protected boolean isReady;
    protected TPPayloadInfo payloadInfo;
    /**
     * Built in parseAdm from the payload's default macros. Impression, click and swing values are
     * then written into it just before the matching tracking call reads it.
     */
    protected Map<String, Long> trackingMacroMap;
    protected TPPayloadInfo.SeatBid.BidCn bidInfo;
    protected InnerSendEventMessage innerSendEventMessage;
    private Context context;
    /**
     * Once a download interaction has opened the download view, the visibility poll stops changing
     * mute or download-view state.
     */
    private boolean isShowDownloadView;
    /**
     * Set by onDestroy; checkVisible reads it on entry and on each tick, so the self-posting poll
     * ends on the tick after destroy.
     */
    private boolean isDestroy;

    /**
     * Last ACTION_DOWN and ACTION_UP screen positions from onTouch; a later touch overwrites them,
     * and onJump reads whatever is stored at click time.
     */
    private int touchScreenDownX;
    private int touchScreenDownY;
    private int touchScreenUpX;
    private int touchScreenUpY;

    /**
     * Last absolute fling values from onFling; written to macros only when the splash click type
     * is 2.
     */
    private long flingX;
    private long flingY;
    private long flingZ;

    /**
     * When true, checkCNPayloadValid reports the ad loaded as soon as the first seat bid is read
     * and skips parseAdm.
     */
    private boolean needPayload;
    private boolean isLandscape;
    /**
     * Starts muted until setAdOption overrides it; read when the view is built and when a media
     * view is set up.
     */
    protected boolean isMute = true;

    public InnerSplashMgr(Context context, String unitid, String payload) {
        super(unitid, payload);
        this.context = context;
    }

    @Override
    public void setAdOption(TPAdOptions tpAdOptions) {
        super.setAdOption(tpAdOptions);
        // These values are read during loadAd (needPayload) and view creation (isMute), so this
        // must be called first.
        this.isMute = tpAdOptions.isMute();
        this.needPayload = tpAdOptions.isNeedPayload();
        this.isLandscape = tpAdOptions.isLandscape();
    }

    @Override
    public void loadAd() {
        // Exceptions from parsing, such as Gson rejecting malformed JSON, become error 1005;
        // failures found by the checks are reported from inside the checks themselves.
        try {
            checkAndParsePayloadData();
        } catch (Exception e) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1005, "payload parse error"));
            return;
        }
    }

    protected void checkAndParsePayloadData() {
        // With an empty listener in place, the failure calls below always have a target.
        if (tpInnerAdListener == null)
            tpInnerAdListener = new TPInnerAdListener();

        // The unit id and payload are checked before any event is sent, so these two failures
        // produce no load events.
        if (adUnitId == null || adUnitId.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1000, "adUnitId is null"));
            return;
        }
        if (payload == null || payload.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
            return;
        }
        Log.v("InnerSDK", "loadStart");
        InnerLog.v("InnerSDK", "payload:" + payload + " adUnitId:" + adUnitId);
        Gson gson = new Gson();
        // Malformed JSON throws here and is caught by loadAd. A null result, as for
        // whitespace-only input, is handled below as no fill.
        payloadInfo = gson.fromJson(payload, TPPayloadInfo.class);

        // Built before the null check so the start events and the load-end event are sent for
        // no-fill payloads too.
        innerSendEventMessage = new InnerSendEventMessage(context, adUnitId, payloadInfo);

        innerSendEventMessage.sendOpenAPIStart();
        innerSendEventMessage.sendLoadAdNetworkStart();
        if (payloadInfo == null) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill, payload is null"));
            innerSendEventMessage.sendLoadAdNetworkEnd(12);
            return;
        }
        // A true result means the outcome (a failure, or the needPayload success) has already been
        // reported, so parsing stops here.
        boolean unSupport = checkCNPayloadValid();
        if (unSupport) return;
        parseAdm();
    }

    /**
     * Returns true when it has reported the outcome itself and false when parseAdm should
     * continue; any Throwable, such as a null payloadInfo field access, is reported as failure
     * 1001.
     */
    protected boolean checkCNPayloadValid() {
        try {
            List<TPPayloadInfo.SeatBid> seatBids = payloadInfo.getSeatbid();
            if (seatBids == null || seatBids.size() == 0) {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
                }
                innerSendEventMessage.sendLoadAdNetworkEnd(12);
                return true;
            }

            // Only the first seat bid is used; later entries are ignored.
            bidInfo = seatBids.get(0).getBidcn();
            // On this path success is reported before bidInfo is checked for null, no media is
            // downloaded, and parseAdm is not run here.
            if (needPayload) {
                innerSendEventMessage.sendLoadAdNetworkEnd(1);
                isReady = true;
                sendWinNotification();
                tpInnerAdListener.onAdLoaded();
                setBidCn(bidInfo);
                return true;
            }
            if (bidInfo == null) {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
                }
                innerSendEventMessage.sendLoadAdNetworkEnd(12);
                return true;
            }
        } catch (Throwable e) {
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
            }
            innerSendEventMessage.sendLoadAdNetworkEnd(12);
            return true;
        }
        return false;
    }

    /**
     * parse payload data
     */
    public void parseAdm() {
        // parseResource may start an asynchronous download, so the macro map is built here while
        // that download can still be running.
        parseBidInfoResource();
        trackingMacroMap = InnerTrackNotification.getDefaultMacroMap(payloadInfo);
    }

    protected void parseBidInfoResource() {
        try {
            // Load end with 1 is sent before the ad is inspected; the failure paths below then
            // send 17, and types 1 and 4 send 1 again.
            innerSendEventMessage.sendLoadAdNetworkEnd(1);
            TPPayloadInfo.SeatBid.BidCn.Ad ad = bidInfo.getAd();
            if (ad == null) {
                tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill，ad is null"));
                innerSendEventMessage.sendLoadAdNetworkEnd(17);
                return;
            }
            int type = ad.getAdtype();
            // Type 2 waits for a media download. Types 1 and 4 are ready at once. Any other type
            // returns with neither a loaded nor a failed callback.
            switch (type) {
                case 2:
                    parseResource();
                    return;
                case 1:
                case 4:
                    isReady = true;
                    sendWinNotification();
                    tpInnerAdListener.onAdLoaded();
                    innerSendEventMessage.sendLoadAdNetworkEnd(1);
                    return;
                default:
                    return;
            }

        } catch (Throwable e) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill，adm parse error"));
            innerSendEventMessage.sendLoadAdNetworkEnd(17);
        }
    }

    protected void sendWinNotification() {
        InnerTrackNotification.sendWinNotification(bidInfo);
    }

    /**
     * 检查广告的有效显示
     *
     * @param adRootLayout 广告容器
     */
    protected void checkVisible(final ViewGroup adRootLayout) {
        // Runs every 200 ms on the task manager's thread handler and switches to the main thread
        // to read view state. After an impression at time t, checks run at t+200, t+400 and so on
        // until onDestroy.
        if (isDestroy) return;
        InnerTaskManager.getInstance().getThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("InnerSplashMgr", "isDestroy = " + isDestroy + " checkViewHasVisible(viewGroup) = " + checkViewHasVisible(adRootLayout));
                if (!isDestroy) {
                    InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the ad is hidden, 100 px or smaller on either side, or fully
                            // clipped, the media is muted; otherwise the download view is hidden.
                            if (!isShowDownloadView) {
                                if (!checkViewHasVisible(adRootLayout)) {
                                    if (null != tpInnerNativeSplashFactory)
                                        tpInnerNativeSplashFactory.setMediaViewMute();
                                } else {
                                    tpInnerNativeSplashFactory.hideDownloadView();
                                }
                            }
                        }
                    });

                    // The next tick is posted from the background thread, apart from the
                    // main-thread runnable, so the 200 ms cadence continues even if the main
                    // thread is slow.
                    checkVisible(adRootLayout);
                }
            }
        }, 200);

    }

    /**
     * 广告最小可视宽度
     */
    private static final int AD_MIN_VISIBLE_WIDTH = 100;

    protected void parseResource() {
        // Start time for the download duration passed to sendDownloadAdEnd in both callbacks.
        final long startTime = System.currentTimeMillis();
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendDownloadAdStart("5830");
        }
        // The load runs asynchronously; on success the ad becomes ready, then onAdLoaded, download
        // end, the win notification and load end follow in that order.
        AdxResourceManager.getInstance().load(bidInfo, new AdxLoader.AdxLoaderListener() {
            @Override
            public void onSuccess() {
                isReady = true;
                Log.v("InnerSDK", "download video success");
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoaded();
                }
                if (innerSendEventMessage != null) {
                    innerSendEventMessage.sendDownloadAdEnd("5840", 1, startTime);
                }
                sendWinNotification();
                innerSendEventMessage.sendLoadAdNetworkEnd(1);
            }

            @Override
            public void onFailed(AdError adError) {
                // Every download error is reported to the listener as 1006; the AdError received
                // here is not passed on.
                innerSendEventMessage.sendLoadAdNetworkEnd(2);
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdLoadFailed(new AdError(1006, "ad media source download fail"));
                }
                if (innerSendEventMessage != null) {
                    innerSendEventMessage.sendDownloadAdEnd("5840", 18, startTime);
                }
            }
        });
    }

    protected void loadDataEnd() {

    }

    protected void loadVideoDataEnd() {

    }

    /**
     * 收集ViewGroup里所有子View，包括ViewGroup
     *
     * @param viewGroup
     * @param viewList
     */
    protected void getAllChildByViewGroup(ViewGroup viewGroup, ArrayList<View> viewList) {
        // Depth-first, with a group's children added before the group itself, and the root left
        // out. A root holding [A containing B, C] yields [B, A, C].
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                getAllChildByViewGroup((ViewGroup) view, viewList);
            }
            viewList.add(view);
        }
    }

    /**
     * 检查view是否可见
     *
     * @param view
     * @return
     */
    private boolean checkViewHasVisible(View view) {
        // A view fails if it or any ancestor is not visible.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            InnerLog.v("InnerSDK", "view is not visible");
            return false;
        }
        // Each side must be strictly over AD_MIN_VISIBLE_WIDTH: 101x101 passes, 100x500 fails.
        if (view.getWidth() <= AD_MIN_VISIBLE_WIDTH || view.getHeight() <= AD_MIN_VISIBLE_WIDTH) {
            return false;
        }

        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when the view is entirely clipped or off screen.
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }

        return true;
    }

    /**
     * get bidcn object of payload
     *
     * @return
     */
    @Override
    public TPPayloadInfo.SeatBid.BidCn getNativeAd() {
        // Null before loading, or when the payload had no seat bids.
        return bidInfo;
    }

    public View getSplashView() {
        // Depends on loadAd having filled payloadInfo, bidInfo and innerSendEventMessage. Each
        // call builds a new factory and countdown view, replacing the previous ones.
        countDownView = new CountDownView(context, tpInnerAdListener, innerSendEventMessage, payloadInfo);
        tpInnerNativeSplashFactory = new TPInnerNativeSplashFactory();
        ViewGroup splashView = tpInnerNativeSplashFactory.createNativeSplash(context, payloadInfo, isMute, new TPInnerNativeSplashFactory.OnActionListener() {
            @Override
            public void onDismiss() {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onAdClosed();
                }
                if(countDownView!=null){
                    countDownView.splashClick();
                }
            }

            @Override
            public void onJump(String url, int interactType) {
                // The stored touches are screen positions; the ad layout's screen location lets
                // setClickMacroMap make them relative to the ad. The macros are set before
                // sendClickNotification so it sees the values for this click.
                int[] location = tpInnerNativeSplashFactory.getAdLayoutLocation();
                setClickMacroMap(touchScreenDownX, touchScreenDownY, touchScreenUpX, touchScreenUpY, location);
                setSwingMacroMap(flingX, flingY, flingZ);
                InnerTrackNotification.sendClickNotification(bidInfo, innerSendEventMessage, trackingMacroMap);
                onJumpAction(url, interactType);
            }

            @Override
            public void onTouch(int x, int y, int type) {
                // Only down and up events are stored; other touch types are ignored.
                if (type == MotionEvent.ACTION_UP) {
                    touchScreenUpX = x;
                    touchScreenUpY = y;
                } else if (type == MotionEvent.ACTION_DOWN) {
                    touchScreenDownX = x;
                    touchScreenDownY = y;
                }
            }

            @Override
            public void onFling(long absX, long absY, long absZ) {
                flingX = absX;
                flingY = absY;
                flingZ = absZ;
            }
        }, new ApkDownloadManager.OnDownloadStatusListener() {
            @Override
            public void onStart() {
                InnerTrackNotification.sendDownloadStartNotification(bidInfo, trackingMacroMap);
            }

            @Override
            public void onSuccess() {
                InnerTrackNotification.sendDownloadEndNotification(bidInfo, trackingMacroMap);
            }

            @Override
            public void onFailed() {

            }
        });

        // Registration starts impression tracking; the returned view is what the CountDownView
        // makes of the splash layout.
        registerView(splashView, tpInnerNativeSplashFactory.getClickViews(), bidInfo);

        return countDownView.setRenderAdView(splashView);
    }

    @Override
    public void registerView(ViewGroup adRootLayout, List<View> clickViews, TPPayloadInfo.SeatBid.BidCn adInfo) {
        // Builds an event sender when registerView is called before a successful load filled one
        // in.
        if (null == innerSendEventMessage) {
            innerSendEventMessage = new InnerSendEventMessage(context, adUnitId, "", payloadInfo);
        }
        innerSendEventMessage.sendShowAdStart();

        // A null layout ends the show with 14 and no impression tracking is set up.
        if (adRootLayout == null) {
            Log.v("InnerSDK", "registerView adLayout is null");
            innerSendEventMessage.sendShowEndAd(14);
            return;
        }

        prepareView(adRootLayout);
    }

    /**
     * Ensures the impression is reported once per manager, even if the layout listener is added or
     * fires again.
     */
    private boolean mIsShowing = false;

    public void prepareView(ViewGroup adRootLayout) {
        try {
            // Only the first TPInnerMediaView found, in depth-first order, gets mute, video config
            // and the player listener. An exception is logged, and visibility tracking still
            // starts.
            ArrayList<View> clickViewList = new ArrayList<View>();
            getAllChildByViewGroup(adRootLayout, clickViewList);
            for (View view : clickViewList) {
                if (view instanceof TPInnerMediaView) {
                    tpInnerMediaView = (TPInnerMediaView) view;
                    tpInnerMediaView.setIsMute(isMute);
                    tpInnerMediaView.setVideoConfig(bidInfo, null);
                    tpInnerMediaView.setOnPlayerListener(onPlayerListener);
                    break;
                }
            }
        } catch (Exception e) {
            Log.v("InnerSDK", "register view click exception:" + e);
        }

        visibilityTracker(adRootLayout);
    }

    private void visibilityTracker(final ViewGroup adLayout) {
        final ViewTreeObserver viewTreeObserver = adLayout.getViewTreeObserver();
        // With a dead observer no listener is added, so no impression or visibility poll ever
        // happens for this layout.
        if (!viewTreeObserver.isAlive()) {
            return;
        }

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (viewTreeObserver.isAlive()) {
                    // The listener removes itself on its first callback, so the impression is tied
                    // to the first layout pass, when width and height are known.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }

                Log.i("InnerSDK", "mIsShowing = " + mIsShowing);
                if (mIsShowing) {
                    return;
                }
                mIsShowing = true;
                long width = adLayout.getWidth();
                long height = adLayout.getHeight();

                // Width, height and time go into the macro map before onImpression, so the
                // impression trackers include them.
                setImpressionMacroMap(width, height);
                onImpression();
                checkVisible(adLayout);
            }
        });
    }

    /**
     * event track:show end ad
     */
    protected void onImpression() {
        // Show end with 1 is sent before the impression trackers and the listener callback.
        innerSendEventMessage.sendShowEndAd(1);
        InnerTrackNotification.sendImpressionNotification(bidInfo, innerSendEventMessage, trackingMacroMap);

        Log.i("InnerSDK", "onShown");
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdImpression();
        }
    }

    /**
     * event track:click ad
     *
     * @param jumpUrl      url
     * @param interactType
     * @return whether the jump action succeeded
     */
    protected boolean onJumpAction(String jumpUrl, int interactType) {
        // Sends click start, calls onAdClicked, acts on the interaction type, then calls
        // splashClick and sends click end: 1 normally, 32 if anything threw. Returns true for any
        // type the switch does not handle as well.
        if (context == null) {
            return false;
        }

        boolean isSuccess = false;
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdStart();
        }

        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdClicked();
        }

        try {
            switch (interactType) {
                // deeplink
                case 4:
                    // If the deep link cannot be opened, the bid's landing page opens instead when
                    // it has one; the ad is closed either way.
                    if (!openDeepLink(context, jumpUrl)) {
                        TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
                        if (action != null) {
                            String landingPageUrl = action.getLandingpage_url();
                            if (!TextUtils.isEmpty(landingPageUrl)) {
                                startHtmlActivity(context, landingPageUrl);
                            }
                        }
                    }
                    if (tpInnerAdListener != null) {
                        tpInnerAdListener.onAdClosed();
                    }

                    break;
                // download
                case 3:
                    // Download pauses the countdown and does not close the ad; the flag stops the
                    // visibility poll from hiding the download view again.
                    countDownView.pause();
                    tpInnerNativeSplashFactory.showDownloadView();
                    isShowDownloadView = true;
                    break;

                // scheme
                case 6:
                    startScheme(context, jumpUrl);
                    if (tpInnerAdListener != null) {
                        tpInnerAdListener.onAdClosed();
                    }
                    break;
                // WeChat mini program
                case 5:
                    // The mini-program result arrives in a callback, so the fallback page and
                    // onAdClosed may happen after this method has returned.
                    startWxMiniProgram(context, new OnWxMiniprogramJumpStatus() {
                        @Override
                        public void onSendFinish(boolean success) {
                            if (!success) {
                                TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
                                if (action != null) {
                                    String landingPageUrl = action.getLandingpage_url();
                                    if (!TextUtils.isEmpty(landingPageUrl)) {
                                        startHtmlActivity(context, landingPageUrl);
                                    }
                                }
                            }
                            if (tpInnerAdListener != null) {
                                tpInnerAdListener.onAdClosed();
                            }
                        }
                    });
                    break;
                // webview
                case 2:
                    startHtmlActivity(context, jumpUrl);
                    if (tpInnerAdListener != null) {
                        tpInnerAdListener.onAdClosed();
                    }
                    break;
            }
            // Runs after every handled type, including download, and after the mini-program
            // request has been sent.
            if (null != countDownView) countDownView.splashClick();
            isSuccess = true;
        } catch (Throwable e) {
            InnerLog.v("InnerSDK", "onJumpAction:" + e.getMessage());
        }
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdEnd(!isSuccess ? 32 : 1);
        }

        return isSuccess;
    }

    /**
     * deeplink jump action
     *
     * @param context context
     * @param url     url
     * @return start deeplink
     */
    protected boolean openDeepLink(Context context, String url) {
        // The start notification is sent even for an empty URL; the success one only when
        // startActivity did not throw.
        InnerTrackNotification.sendDeeplinkStartNotification(bidInfo, trackingMacroMap);
        boolean isOpen = false;
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // startActivity throws when no app handles the URI; isOpen stays false and the
                // caller falls back to the landing page.
                context.startActivity(intent);
                isOpen = true;
            }
        } catch (Throwable e) {
        }
        if (isOpen) {
            InnerTrackNotification.sendDeeplinkSuccessNotification(bidInfo, trackingMacroMap);
        }
        return isOpen;
    }

    /**
     * jump to WeChat mini program
     */
    protected void startWxMiniProgram(Context context, final OnWxMiniprogramJumpStatus onWxMiniprogramJumpStatus) {
        // Needs an app id, an action, and both wxoid and wxp; if any is missing the status
        // callback gets false and no request is sent.
        String appId = GlobalInner.getInstance().getWxAppId();
        if (TextUtils.isEmpty(appId) && onWxMiniprogramJumpStatus != null) {
            onWxMiniprogramJumpStatus.onSendFinish(false);
            return;
        }

        try {
            TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
            if (action == null && onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
                return;
            }

            String mp = action.getWxoid();

            String mpUrl = action.getWxp();

            if ((TextUtils.isEmpty(mp) || TextUtils.isEmpty(mpUrl)) && onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
                return;
            }

            // The start notification is sent only once every field is present; the success
            // notification only when the request reports success.
            InnerTrackNotification.sendMiniStartNotification(bidInfo, trackingMacroMap);

            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = mp; // 填小程序原始id
            req.path = mpUrl;//拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req, new SendReqCallback() {

                public void onSendFinish(boolean success) {
                    if (null != onWxMiniprogramJumpStatus) {
                        onWxMiniprogramJumpStatus.onSendFinish(success);
                    }
                    if (success) {
                        InnerTrackNotification.sendMiniSuccessNotification(bidInfo, trackingMacroMap);
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            if (onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
            }
        }
    }

    public interface OnWxMiniprogramJumpStatus {
        void onSendFinish(boolean success);
    }

    /**
     * start html link
     *
     * @param context context
     * @param url     html
     */
    protected void startHtmlActivity(Context context, String url) {
        Intent intent;
        // Either hands the URL to an outside browser, or opens the in-app web view with the URL
        // and the payload as extras.
        if (InnerSdk.isJumpWebViewOutSide()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            intent = new Intent(context, InnerWebViewActivity.class);
            intent.putExtra("inner_adx_url", url);
            intent.putExtra("inner_adx_tp", payloadInfo);
        }
        // NEW_TASK lets this start from a non-Activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected void startScheme(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            // With no matching activity nothing starts and no error is raised, yet onJumpAction
            // still closes the ad.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set view show macro, like: __WIDTH__, __HEIGHT__
     *
     * @param width
     * @param height
     */
    protected void setImpressionMacroMap(long width, long height) {
        // Called once from the first layout pass with the ad layout's pixel size.
        trackingMacroMap.put("__WIDTH__", width);
        trackingMacroMap.put("__HEIGHT__", height);

        long timeStamp = System.currentTimeMillis();

        // __TIMESTAMP__ holds the current time in milliseconds, __TIMESTAMP_SECONDS__ in seconds.
        trackingMacroMap.put("__TIMESTAMP__", timeStamp);
        // A time of 12345 ms becomes 12 seconds through integer division.
        trackingMacroMap.put("__TIMESTAMP_SECONDS__", timeStamp / 1000);
    }

    /**
     * set view click macro, like: __DOWN_X__, __DOWN_Y__, __UP_X__, __UP_Y__
     *
     * @param downX
     * @param downY
     * @param upX
     * @param upY
     */
    protected void setClickMacroMap(long downX, long downY, long upX, long upY, int[] adLayoutLocation) {
        // Click-position macros are written only for click type 1 or 3 with a two-element
        // location. A screen touch at (540, 960) with the layout at (0, 200) gives __DOWN_X__ 540
        // and __DOWN_Y__ 760.
        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        if (ext == null)
            return;
        int clickType = ext.getCn_splash_config().getClick_type();
        if (clickType != 1 && clickType != 3)
            return;

        if (null == adLayoutLocation || adLayoutLocation.length < 2)
            return;

        trackingMacroMap.put("__CLIENT_DOWN_X__", downX);
        trackingMacroMap.put("__CLIENT_DOWN_Y__", downY);
        trackingMacroMap.put("__CLIENT_UP_X__", upX);
        trackingMacroMap.put("__CLIENT_UP_Y__", upY);

        trackingMacroMap.put("__DOWN_X__", downX - adLayoutLocation[0]);
        trackingMacroMap.put("__DOWN_Y__", downY - adLayoutLocation[1]);
        trackingMacroMap.put("__UP_X__", upX - adLayoutLocation[0]);


        trackingMacroMap.put("__UP_Y__", upY - adLayoutLocation[1]);
        // Replaces the impression timestamp with the click time.
        long timeStamp = System.currentTimeMillis();
        trackingMacroMap.put("__TIMESTAMP__", timeStamp);
        trackingMacroMap.put("__TIMESTAMP_SECONDS__", timeStamp / 1000);
    }

    /**
     * Motion macros are written only for click type 2 and hold the values stored by the last
     * onFling.
     */
    protected void setSwingMacroMap(long flingX, long flingY, long flingZ) {
        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        if (ext == null)
            return;
        int clickType = ext.getCn_splash_config().getClick_type();
        if (clickType != 2)
            return;

        trackingMacroMap.put("__X_MAX_ACC__", flingX);
        trackingMacroMap.put("__Y_MAX_ACC__", flingY);
        trackingMacroMap.put("__Z_MAX_ACC__", flingZ);

        long timeStamp = System.currentTimeMillis();
        trackingMacroMap.put("__TIMESTAMP__", timeStamp);
        trackingMacroMap.put("__TIMESTAMP_SECONDS__", timeStamp / 1000);
    }

    /**
     * Set by prepareView when the layout has a media view; stays null otherwise.
     */
    protected TPInnerMediaView tpInnerMediaView;

    /**
     * Progress tracking is sent at 0 on start, at the reported percent while playing, and at 100
     * on completion.
     */
    protected TPInnerMediaView.OnPlayerListener onPlayerListener = new TPInnerMediaView.OnPlayerListener() {
        @Override
        public void onVideoPlayStart() {
            sendVideoPlayProgressTrack(0);
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onVideoStart();
            }
        }


        @Override
        public void onVideoPlayCompletion() {
            Log.v("InnerSDK", "onVideoPlayCompletion");
            sendVideoPlayProgressTrack(100);
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onVideoEnd();
            }
        }

        @Override
        public void onVideoShowFailed() {
            if (innerSendEventMessage != null) {
                // Playback failure ends the show with 24.
                innerSendEventMessage.sendShowEndAd(24);
            }
        }

        @Override
        public void onVideoPlayProgress(int percent) {
            sendVideoPlayProgressTrack(percent);
        }

        @Override
        public void onVideoMute() {
            Log.v("InnerSDK", "onVideoMute");
        }

        @Override
        public void onVideoNoMute() {
            Log.v("InnerSDK", "onVideoNoMute");
        }

        @Override
        public void onVideoUpdateProgress(int curTime, int totalTime) {

        }
    };

    private void sendVideoPlayProgressTrack(int percent) {
        if (bidCn == null) {
            return;
        }
        InnerMediaNotificationUtils.getInstance().sendProgressNotification(percent, bidInfo);
    }

    /**
     * Each call also sends the current readiness as an event, so polling this method produces
     * repeated events.
     */
    public boolean isReady() {
        if (null != innerSendEventMessage) {
            innerSendEventMessage.sendAdNetworkIsReady(1, isReady);
        }
        return isReady;
    }


    /**
     * The delayed poll task already posted still runs once, sees isDestroy and stops; the factory
     * then releases its own resources.
     */
    public void onDestroy() {
        isDestroy = true;
        if (tpInnerNativeSplashFactory != null) {
            tpInnerNativeSplashFactory.onDestory();
        }
    }

}
