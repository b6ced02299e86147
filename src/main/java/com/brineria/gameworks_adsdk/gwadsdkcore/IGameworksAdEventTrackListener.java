package com.brineria.gameworks_adsdk.gwadsdkcore;

/**
 * Ad event tracking listener that the game may hand in; nothing is reported on it yet.
 */
public interface IGameworksAdEventTrackListener {
}
