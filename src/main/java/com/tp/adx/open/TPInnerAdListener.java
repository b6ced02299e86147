package com.tp.adx.open;

/**
 * What the exchange reports to its host SDK. The host overrides the calls it needs.
 */
public class TPInnerAdListener {
    public void onAdLoaded() {
    }

    public void onAdLoadFailed(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onVideoStart() {
    }

    public void onVideoEnd() {
    }

    public void onReward() {
    }
}
