/*
 * Tells the game that a rewarded ad gave no reward.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADRewardListener {
    void onADRewardFailed(String msg, String reason);
}
