package com.brineria.gameworks_adsdk.gwadsdkcore;

/**
 * The game's listener for interstitial and video ads.
 */
public interface IGameworksADShowListener {
    void onShowSuccess(String msg);

    void onShowFailed(String msg, String reason);

    void onADComplete(String msg);

    void onADClose(String msg);

    void onADClick(String msg);
}
