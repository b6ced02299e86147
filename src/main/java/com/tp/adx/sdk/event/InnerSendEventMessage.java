package com.tp.adx.sdk.event;

import android.content.Context;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.util.InnerLog;

/**
 * The exchange's own show and click events. They belong to the ad service's event server, which
 * is not rebuilt here, so each is written to the log with its unit id and code.
 */
public class InnerSendEventMessage {
    private final String adUnitId;

    public InnerSendEventMessage(Context context, String adUnitId, TPPayloadInfo payloadInfo) {
        this.adUnitId = adUnitId;
    }

    private void send(String event, String detail) {
        InnerLog.v("InnerEvent", event + " unit=" + adUnitId + detail);
    }

    public void sendShowAdStart() {
        send("show_start", "");
    }

    public void sendShowEndAd(int code) {
        send("show_end", " code=" + code);
    }

    public void sendClickAdStart() {
        send("click_start", "");
    }

    public void sendClickAdEnd(int code) {
        send("click_end", " code=" + code);
    }

    public void sendCloseAd(float x, float y) {
        send("close", " x=" + x + " y=" + y);
    }
}
