package com.brineria.gameworks_adsdk.gwadsdk_tradplus;

/**
 * What a RewardWorker reports, on the main thread, once the rewarded ad has closed.
 */
public interface IRewardWorker {
    /** The reward came before the close. */
    void onSuccess();

    /** The ad closed without a reward. */
    void onFail();
}
