package com.tp.adx.sdk.ui;

public class TPInnerNativeSplashFactory {

    /**
     * What an ad view reports: a close, a click-through, a raw touch point (0 down, 1 up) and a
     * fling.
     */
    public interface OnActionListener {
        void onDismiss();

        void onJump(String url, int interactType);

        void onTouch(int x, int y, int touchType);

        void onFling(long width, long height, long adType);
    }
}
