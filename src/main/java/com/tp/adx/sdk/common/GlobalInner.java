package com.tp.adx.sdk.common;

/**
 * The exchange's global settings that its host SDK hands on.
 */
public class GlobalInner {
    private static final GlobalInner instance = new GlobalInner();
    private String wxAppId;

    public static GlobalInner getInstance() {
        return instance;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String appId) {
        wxAppId = appId;
    }
}
