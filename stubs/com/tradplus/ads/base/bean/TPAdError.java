/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): an ad error. See README.
 */
package com.tradplus.ads.base.bean;

public class TPAdError {
    private final String errorMsg;

    public TPAdError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
