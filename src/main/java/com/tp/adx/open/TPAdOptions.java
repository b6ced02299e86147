package com.tp.adx.open;

/**
 * The host SDK's options for one ad: muted start (default true), whether a full-screen ad is
 * rewarded, and after how many seconds a non-rewarded one may be skipped.
 */
public class TPAdOptions {
    private boolean mute = true;
    private boolean rewarded;
    private int skipTime;

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }
}
