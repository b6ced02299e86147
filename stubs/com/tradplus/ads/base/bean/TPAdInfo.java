/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): the facts of one ad. See README.
 */
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String adSourceName;
    public String adSourcePlacementId;
    public String tpAdUnitId;
    public String ecpm;
    public String format;

    /**
     * The stand-in's own ad for a unit: it is its only ad source, at a flat eCPM of 1.0.
     */
    public TPAdInfo(String unitId, String format) {
        this.adSourceName = "TradPlusStandIn";
        this.adSourcePlacementId = unitId;
        this.tpAdUnitId = unitId;
        this.ecpm = "1.0";
        this.format = format;
    }
}
