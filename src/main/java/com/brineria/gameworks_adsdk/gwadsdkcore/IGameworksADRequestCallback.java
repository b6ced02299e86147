/*
 * Called once the ad config request has ended, on success or failure.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

public interface IGameworksADRequestCallback {
    void Invoke();
}
