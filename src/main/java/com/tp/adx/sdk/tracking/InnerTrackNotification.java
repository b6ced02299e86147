/*
 * Sends a bid's tracking pings. Each event method selects the bid's tracker list for that event
 * and passes it to send. send fills the macros on the calling thread and queues one GET per URL on
 * a single background executor. Outcomes only reach the log.
 */
package com.tp.adx.sdk.tracking;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.AdxResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the payload's tracking URLs off the main thread, each __MACRO__ that the macro map holds
 * replaced by its value as it stands when the call is made.
 */
public class InnerTrackNotification {
    /**
     * There is one thread, so pings run one at a time in the order queued, and a slow URL holds
     * back the ones after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** A click point that is not known yet. */
    public static final long UNKNOWN = -999;

    /**
     * The eight click-coordinate macros start at UNKNOWN. The timestamp is taken when the map is
     * built, so a map reused later still carries that earlier time.
     */
    public static Map<String, Long> getDefaultMacroMap(TPPayloadInfo payloadInfo) {
        Map<String, Long> map = new HashMap<>();
        for (String macro : new String[]{"__DOWN_X__", "__DOWN_Y__", "__UP_X__", "__UP_Y__",
                "__CLIENT_DOWN_X__", "__CLIENT_DOWN_Y__", "__CLIENT_UP_X__", "__CLIENT_UP_Y__"})
            map.put(macro, UNKNOWN);
        map.put("__TIMESTAMP__", System.currentTimeMillis());
        return map;
    }

    /**
     * Plain text replacement of every occurrence. For example, "?ts=__TIMESTAMP__&x=__DOWN_X__"
     * becomes "?ts=1234&x=-999". Macros missing from the map stay literal, and a null map returns
     * the URL unchanged.
     */
    public static String fillMacros(String url, Map<String, Long> macroMap) {
        if (macroMap != null) {
            for (Map.Entry<String, Long> macro : macroMap.entrySet())
                url = url.replace(macro.getKey(), String.valueOf(macro.getValue()));
        }
        return url;
    }

    /**
     * A null list sends nothing, and null or empty entries inside it are skipped.
     */
    static void send(final String kind, List<String> urls, Map<String, Long> macroMap) {
        if (urls == null)
            return;
        for (String url : urls) {
            if (url == null || url.isEmpty())
                continue;
            // Filling happens here, before queueing, and the result is final so the runnable can
            // capture it.
            final String filled = fillMacros(url, macroMap);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The response body is discarded. A non-200 answer or a network error
                        // throws and is logged as failed, with no retry.
                        AdxResourceManager.download(filled);
                        InnerLog.v("InnerTrack", kind + " sent: " + filled);
                    } catch (Exception e) {
                        InnerLog.v("InnerTrack", kind + " failed: " + filled + " " + e);
                    }
                }
            });
        }
    }

    public static void sendImpressionNotification(TPPayloadInfo.SeatBid.BidCn bidCn, InnerSendEventMessage eventMessage, Map<String, Long> macroMap) {
        // A null tracker list from the bid means nothing is sent for this event, and the same
        // holds for each event method below.
        send("impression", bidCn.getImp_trackers(), macroMap);
    }

    public static void sendClickNotification(TPPayloadInfo.SeatBid.BidCn bidCn, InnerSendEventMessage eventMessage, Map<String, Long> macroMap) {
        send("click", bidCn.getClick_trackers(), macroMap);
    }

    public static void sendDeeplinkStartNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send("deeplink start", bidCn.getDp_start_trackers(), macroMap);
    }

    public static void sendDeeplinkSuccessNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send("deeplink success", bidCn.getDp_success_trackers(), macroMap);
    }

    public static void sendMiniStartNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send("mini program start", bidCn.getMini_start_trackers(), macroMap);
    }

    public static void sendMiniSuccessNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send("mini program success", bidCn.getMini_success_trackers(), macroMap);
    }

    public static void sendDownloadStartNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send("download start", bidCn.getDownload_start_trackers(), macroMap);
    }

    public static void sendDownloadEndNotification(TPPayloadInfo.SeatBid.BidCn bidCn, Map<String, Long> macroMap) {
        send("download end", bidCn.getDownload_end_trackers(), macroMap);
    }
}
