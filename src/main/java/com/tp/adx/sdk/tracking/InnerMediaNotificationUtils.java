/*
 * Selects the progress trackers of a bid's video whose percent matches the given one and fires
 * them through InnerTrackNotification with a fresh default macro map.
 */
package com.tp.adx.sdk.tracking;

import com.tp.adx.sdk.bean.TPPayloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the video's progress tracking URLs for one percent (0 start, 25, 50, 75, 100 end).
 */
public class InnerMediaNotificationUtils {
    private static final InnerMediaNotificationUtils instance = new InnerMediaNotificationUtils();

    public static InnerMediaNotificationUtils getInstance() {
        return instance;
    }

    public void sendProgressNotification(int percent, TPPayloadInfo.SeatBid.BidCn bidCn) {
        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidCn.getAd();
        // A missing ad, video or tracker list ends the call without sending anything.
        if (ad == null || ad.getVideo() == null || ad.getVideo().getProgress_trackers() == null)
            return;
        List<String> urls = new ArrayList<>();
        for (TPPayloadInfo.SeatBid.BidCn.Ad.Video.ProgressTracker tracker : ad.getVideo().getProgress_trackers()) {
            // Matching is exact: 30 matches only trackers at 30, and every tracker at that percent
            // is sent.
            if (tracker.getPercent() == percent)
                urls.add(tracker.getUrl());
        }
        // With the default map, click points read UNKNOWN and the timestamp is the moment of this
        // call.
        InnerTrackNotification.send("video " + percent + "%", urls, InnerTrackNotification.getDefaultMacroMap(null));
    }
}
