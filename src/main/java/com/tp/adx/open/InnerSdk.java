package com.tp.adx.open;

public class InnerSdk {
    private static boolean jumpWebViewOutSide = false;

    /**
     * Whether landing pages open in the system browser rather than the exchange's web view.
     */
    public static boolean isJumpWebViewOutSide() {
        return jumpWebViewOutSide;
    }
}
