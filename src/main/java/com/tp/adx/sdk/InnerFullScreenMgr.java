/*
 * Loads and shows one full-screen ad from a bid payload for its host SDK. loadAd checks the unit
 * id and the payload, and parses the payload with Gson. It keeps the first seat bid and either
 * reports the ad loaded at once or first caches video media through the resource manager. Failures
 * reach the listener as AdError codes. show() packs the parsed bid, the options, the listener and
 * the event sender into a TPFullScreenInfo and stores it in the messager under the unit id. It
 * then starts InnerActivity with that id, from which the activity can fetch it.
 */
package com.tp.adx.sdk;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.tp.adx.open.AdError;
import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.bean.TPFullScreenInfo;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.ui.InnerActivity;
import com.tp.common.network.AdxResourceManager;
import com.tp.common.network.resource.AdxLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The exchange's full-screen ad, as its host SDK drives it: built with a unit id and the bid
 * payload, loaded (a video's media is cached first), then shown in InnerActivity.
 */
public class InnerFullScreenMgr {
    private final Context context;
    private final String adUnitId;
    private final String payload;
    private TPInnerAdListener tpInnerAdListener;
    /**
     * Default options when setAdOption is never called: muted, not rewarded, skip time 0.
     */
    private TPAdOptions tpAdOptions = new TPAdOptions();
    private TPPayloadInfo payloadInfo;
    private TPPayloadInfo.SeatBid.BidCn bidInfo;
    private InnerSendEventMessage innerSendEventMessage;
    /**
     * Becomes true only after a successful load. Nothing here sets it back to false.
     */
    private boolean isReady;

    public InnerFullScreenMgr(Context context, String unitId, String payload) {
        this.context = context;
        this.adUnitId = unitId;
        this.payload = payload;
    }

    public void setAdListener(TPInnerAdListener listener) {
        tpInnerAdListener = listener;
    }

    public void setAdOption(TPAdOptions options) {
        tpAdOptions = options;
    }

    /**
     * Reports onAdLoaded, or onAdLoadFailed with 1000 (no unit id), 1001 (no payload or no seat
     * bid), 1005 (payload unreadable), 1100 (no fill) or 1006 (media download failed).
     */
    public void loadAd() {
        // A do-nothing listener stands in when none was set, so later reports need no null checks.
        if (tpInnerAdListener == null)
            tpInnerAdListener = new TPInnerAdListener();
        if (adUnitId == null || adUnitId.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1000, "adUnitId is null"));
            return;
        }
        if (payload == null || payload.length() <= 0) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
            return;
        }
        try {
            // Any parse exception maps to 1005. Gson can also return null without throwing, for
            // example for the JSON literal null, which is handled below.
            payloadInfo = new Gson().fromJson(payload, TPPayloadInfo.class);
        } catch (Exception e) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1005, "payload parse error"));
            return;
        }
        // The event sender is built with whatever Gson returned, before the null check just below.
        innerSendEventMessage = new InnerSendEventMessage(context, adUnitId, payloadInfo);
        if (payloadInfo == null) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill, payload is null"));
            return;
        }
        List<TPPayloadInfo.SeatBid> seatBids = payloadInfo.getSeatbid();
        // Only the first seat bid is used. A missing or empty seatbid list is reported as 1001,
        // like an empty payload.
        bidInfo = seatBids == null || seatBids.isEmpty() ? null : seatBids.get(0).getBidcn();
        if (bidInfo == null) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1001, "payload is null"));
            return;
        }
        if (bidInfo.getAd() == null) {
            tpInnerAdListener.onAdLoadFailed(new AdError(1100, "no fill, ad is null"));
            return;
        }
        // Any ad type other than 2 (video, per the payload's own notes) is ready at once, with no
        // media fetched here.
        if (bidInfo.getAd().getAdtype() != 2) {
            isReady = true;
            tpInnerAdListener.onAdLoaded();
            return;
        }
        AdxResourceManager.getInstance().load(bidInfo, new AdxLoader.AdxLoaderListener() {
            @Override
            public void onSuccess() {
                Log.v("InnerSDK", "download video success");
                isReady = true;
                tpInnerAdListener.onAdLoaded();
            }

            @Override
            public void onFailed(AdError adError) {
                // The loader's own error is replaced by code 1006. isReady stays false.
                tpInnerAdListener.onAdLoadFailed(new AdError(1006, "ad media source download fail"));
            }
        });
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Hands the ad to InnerActivity under its unit id and starts it.
     */
    public void show() {
        // A null payload or missing config leaves fullClick false.
        TPPayloadInfo.Ext ext = payloadInfo == null ? null : payloadInfo.getExt();
        // A click_area of 2 lets the whole ad area take a click.
        boolean fullClick = ext != null && ext.getCn_splash_config() != null
                && ext.getCn_splash_config().getClick_area() == 2;
        // Replaces any earlier entry for the same unit id. The rewarded flag becomes 1 or 0.
        InnerFullscreenAdMessager.getInstance().setListener(adUnitId, new TPFullScreenInfo(adUnitId,
                payloadInfo, bidInfo, tpAdOptions.isMute(), tpAdOptions.isRewarded() ? 1 : 0,
                tpAdOptions.getSkipTime(), fullClick, tpInnerAdListener, innerSendEventMessage));
        InnerActivity.start(context, adUnitId);
    }

    /**
     * Hands each shown ad to the activity that shows it, under its unit id.
     */
    public static class InnerFullscreenAdMessager {
        /**
         * Created eagerly, so one process-wide instance holds every shown ad.
         */
        private static final InnerFullscreenAdMessager instance = new InnerFullscreenAdMessager();
        /**
         * One entry per unit id. A later show() for the same id overwrites the entry.
         */
        private final Map<String, TPFullScreenInfo> infos = new HashMap<>();

        public static InnerFullscreenAdMessager getInstance() {
            return instance;
        }

        /**
         * All three methods synchronize on the instance, because the map is a plain HashMap.
         */
        public synchronized void setListener(String adUnitId, TPFullScreenInfo info) {
            infos.put(adUnitId, info);
        }

        public synchronized TPFullScreenInfo getListener(String adUnitId) {
            return infos.get(adUnitId);
        }

        /**
         * Removing the entry for a unit id that has none does nothing.
         */
        public synchronized void unRegister(String adUnitId) {
            infos.remove(adUnitId);
        }
    }
}
