/*
 * Banner events that a plugin reports to the game.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADBannerListener {
    void onBannerLoaded(String msg);

    void onBannerError(String msg);

    void onBannerShow(String msg);

    void onBannerClose(String msg);
}
