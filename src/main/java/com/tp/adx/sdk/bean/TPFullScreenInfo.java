/*
 * An immutable bundle of everything the full-screen activity needs for one ad.
 * InnerFullScreenMgr.show() builds it from the parsed payload, the first seat bid, the host's
 * options, the listener and the event sender, and stores it under the unit id. Every field is set
 * once in the constructor and only read afterwards. Its values are copied as given.
 */
package com.tp.adx.sdk.bean;

import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.event.InnerSendEventMessage;

/**
 * One loaded full-screen ad, handed to InnerActivity through the messager under its unit id.
 */
public class TPFullScreenInfo {
    private final String adUnitId;
    private final TPPayloadInfo tpPayloadInfo;
    private final TPPayloadInfo.SeatBid.BidCn bidInfo;
    /**
     * True means the video should start muted, taken from the host's TPAdOptions.
     */
    private final boolean mute;
    private final int isRewarded;
    /**
     * Seconds, as set on TPAdOptions. InnerFullScreenMgr passes it through unchanged.
     */
    private final int skipTime;
    /**
     * True only when the payload's cn_splash_config has a click_area of 2.
     */
    private final boolean canSecondCardFullClick;
    /**
     * Never null when built by InnerFullScreenMgr.show() after loadAd, since loadAd supplies a
     * default listener.
     */
    private final TPInnerAdListener tpInnerAdListener;
    /**
     * The event sender made during loadAd. It is null if show() runs before loadAd.
     */
    private final InnerSendEventMessage innerSendEventMessage;

    public TPFullScreenInfo(String adUnitId, TPPayloadInfo tpPayloadInfo, TPPayloadInfo.SeatBid.BidCn bidInfo,
                            boolean mute, int isRewarded, int skipTime, boolean canSecondCardFullClick,
                            TPInnerAdListener tpInnerAdListener, InnerSendEventMessage innerSendEventMessage) {
        this.adUnitId = adUnitId;
        this.tpPayloadInfo = tpPayloadInfo;
        this.bidInfo = bidInfo;
        this.mute = mute;
        this.isRewarded = isRewarded;
        this.skipTime = skipTime;
        this.canSecondCardFullClick = canSecondCardFullClick;
        this.tpInnerAdListener = tpInnerAdListener;
        this.innerSendEventMessage = innerSendEventMessage;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public TPPayloadInfo getTpPayloadInfo() {
        return tpPayloadInfo;
    }

    public TPPayloadInfo.SeatBid.BidCn getBidInfo() {
        return bidInfo;
    }

    public boolean isMute() {
        return mute;
    }

    /** 1 for a rewarded ad. */
    public int getIsRewarded() {
        return isRewarded;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public boolean isCanSecondCardFullClick() {
        return canSecondCardFullClick;
    }

    public TPInnerAdListener getTpInnerAdListener() {
        return tpInnerAdListener;
    }

    public InnerSendEventMessage getInnerSendEventMessage() {
        return innerSendEventMessage;
    }
}
