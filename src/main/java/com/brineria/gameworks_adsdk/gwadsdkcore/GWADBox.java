/*
 * Static forwarders to the GWADManager singleton.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

/**
 * Static access to GWADManager for the plugins.
 */
public class GWADBox {
    public static boolean supportOAID() {
        return GWADManager.GetInstance().supportOAID();
    }

    public static String getOAID() {
        return GWADManager.GetInstance().getOAID();
    }

    public static void enableDebugOutput() {
        GWADManager.GetInstance().enableDebugOutput();
    }
}
