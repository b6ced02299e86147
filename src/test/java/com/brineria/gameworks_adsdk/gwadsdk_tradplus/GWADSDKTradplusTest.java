/*
 * Drives the TradPlus plugin through GWADManager under Robolectric. Each game start serves a
 * config with TradPlus scene ids and waits for the preload log. Each test then checks listener
 * events, log lines and the plugin's private fields, which it reads by reflection. Both listeners
 * append to one shared events list in arrival order, so assertions compare whole sequences.
 * Rewarded video outcomes arrive through RewardWorker's background task, so tests wait or sleep
 * before idling the main looper for them.
 */
package com.brineria.gameworks_adsdk.gwadsdk_tradplus;

import static com.brineria.gameworks_adsdk.GWTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADSDKFactory;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.TPBanner;

import configserver.ConfigServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GWADSDKTradplusTest {
    /**
     * The object is left unclosed so startGame can append extra properties such as BANNER before
     * adding the closing brace.
     */
    static final String CONFIG = "{\"ad_srv\":\"tradplus\",\"tradplus.appid\":\"TP-APP\","
            + "\"tradplus.inst.scene_id\":\"inst-1\",\"tradplus.video.scene_id\":\"video-1\"";
    /**
     * Starts with a comma so it can follow CONFIG directly.
     */
    static final String BANNER = ",\"tradplus.banner.scene_id\":\"banner-1\"";

    private ConfigServer server;
    private Activity activity;
    private GWADManager manager;
    private GWADSDK_tradplus plugin;
    /**
     * Holds one short tag per listener callback, with the failure reason or banner message
     * appended, in the order the callbacks arrive.
     */
    private final List<String> events = new ArrayList<>();
    private final IGameworksADShowListener listener = new IGameworksADShowListener() {
        public void onShowSuccess(String m) { events.add("success"); }
        public void onShowFailed(String m, String r) { events.add("failed:" + r); }
        public void onADComplete(String m) { events.add("complete"); }
        public void onADClose(String m) { events.add("close"); }
        public void onADClick(String m) { events.add("click"); }
    };
    private final IGameworksADBannerListener bannerListener = new IGameworksADBannerListener() {
        public void onBannerLoaded(String m) { events.add("bannerLoaded"); }
        public void onBannerError(String m) { events.add("bannerError:" + m); }
        public void onBannerShow(String m) { events.add("bannerShow"); }
        public void onBannerClose(String m) { events.add("bannerClose"); }
    };

    @Before
    public void setUp() throws Exception {
        restart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Wi-Fi is on because GWADManagerTest shows that on cellular a video first asks for
        // confirmation in a dialog.
        setWifi(activity, true);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        // field() reads from plugin, so it is only consulted once a game has started.
        RewardWorker worker = plugin == null ? null : field("m_RewardWorker");
        if (worker != null) worker.cancel(true); // frees AsyncTask's serial executor for the next test
    }

    /** Starts the game with the config's extra properties and waits until the ads are preloaded. */
    private void startGame(String extra) throws Exception {
        // The server is kept in a field so tearDown, or a test restarting the game, can stop it;
        // its printed output is discarded.
        server = ConfigServer.start(configDir(CONFIG + extra + "}"), 18080, new PrintStream(OutputStream.nullOutputStream()));
        // Clearing the log here makes logged() and lastImpression() see only what this start and
        // the test produce.
        ShadowLog.clear();
        manager = GWADManager.GetInstance();
        manager.setAdListener(listener);
        manager.initialize(activity);
        // idle2s advances the main looper two seconds per poll and returns false, so only the
        // preload success line ends the wait.
        waitUntil(() -> logged("GWPayment", "onPreloadSuccess tradplus") || idle2s());
        plugin = (GWADSDK_tradplus) GWADSDKFactory.getCustomADSDK("tradplus");
        shadowOf(Looper.getMainLooper()).idle();
        // Moves the clock past the ten-second spacing GWADManagerTest shows between interstitial
        // shows, so a test's first interstitial is not refused.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
    }

    /**
     * Always returns false; its only job is letting delayed main-thread work run while a wait
     * condition is polled.
     */
    private static boolean idle2s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return false;
    }

    /**
     * Substring match on any message under tag since the last ShadowLog.clear().
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text)) return true;
        return false;
    }

    /**
     * Scans newest entries first so a test sees the impression from its latest ad, then parses the
     * JSON after the fixed prefix; fails the test if no such line exists.
     */
    private static JSONObject lastImpression() throws Exception {
        List<ShadowLog.LogItem> logs = new ArrayList<>(ShadowLog.getLogsForTag("GameAnalytics"));
        Collections.reverse(logs);
        for (ShadowLog.LogItem item : logs)
            if (item.msg.startsWith("addImpressionEvent max 10.8.0.1 "))
                return new JSONObject(item.msg.substring("addImpressionEvent max 10.8.0.1 ".length()));
        throw new AssertionError("no impression");
    }

    /**
     * Reads a private field of the current plugin by reflection; the cast is unchecked, so asking
     * for the wrong type fails only where the value is used.
     */
    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = GWADSDK_tradplus.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(plugin);
    }

    @Test
    public void initializationAndPreloadBuildTheAdsAndTheBanner() throws Exception {
        startGame(BANNER);
        assertTrue(logged("TradPlusSdk", "initSdk TP-APP"));
        assertTrue(plugin.isInstAdAvaliable());
        assertTrue(plugin.isVideoAdAvaliable());
        FrameLayout container = field("mBannerContainer");
        // The banner container sits directly in the activity's content view, visible, with the
        // TPBanner as its first child.
        assertSame(activity.findViewById(android.R.id.content), container.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof TPBanner);
        // Showing the banner also logs an impression with format BANNER.
        assertEquals("BANNER", lastImpression().getString("adunit_format"));
    }

    @Test
    public void interstitialShowsWhenReadyAndFailsWhenNot() throws Exception {
        // A plugin that was never initialized has no loaded interstitial, so the show reports the
        // not-ready failure straight away.
        GWADSDK_tradplus fresh = new GWADSDK_tradplus();
        fresh.setAdListener(listener);
        fresh.showInstAd(activity);
        assertEquals(Arrays.asList("failed:tradplus inst ad not ready"), events);
        events.clear();

        startGame(BANNER);
        manager.showInterstitialAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // For an interstitial, close is reported before complete, unlike rewarded video below.
        assertEquals(Arrays.asList("success", "close", "complete"), events);
        assertTrue(logged("GameAnalytics", "addAdEvent Show Interstitial TradPlusStandIn inst-1"));
        assertEquals("INTERSTITIAL", lastImpression().getString("adunit_format"));
        // The interstitial counts as available again right after the show.
        assertTrue(plugin.isInstAdAvaliable());
    }

    @Test
    public void rewardedVideoRewardThenCloseCompletes() throws Exception {
        startGame(BANNER);
        manager.showVideoAd(activity);
        // Reward and close come back through RewardWorker's background task, so the test waits for
        // all three events instead of idling once.
        waitUntil(() -> events.size() == 3);
        assertEquals(Arrays.asList("success", "complete", "close"), events);
        assertTrue(logged("GameAnalytics", "addAdEvent Show RewardedVideo TradPlusStandIn video-1"));
    }

    @Test
    public void rewardedVideoClosedWithoutRewardFails() throws Exception {
        startGame(BANNER);
        manager.showVideoAd(activity);
        RewardWorker worker = field("m_RewardWorker");
        worker.notifyAdClose(); // the close arrives before the reward
        waitUntil(() -> events.size() == 1);
        // The extra second of idle confirms no later event, such as a success, follows the
        // failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("failed:tradplus reward ad not complete"), events);
    }

    @Test
    public void rewardedVideoErrorCancelsTheWorker() throws Exception {
        startGame(BANNER);
        manager.showVideoAd(activity);
        RewardWorker worker = field("m_RewardWorker");
        com.tradplus.ads.open.reward.RewardAdListener sdkListener = field("rewardAdListener");
        // Calls the plugin's SDK listener directly with a video error while the worker is still
        // waiting.
        sdkListener.onAdVideoError(new TPAdInfo("video-1", "rewarded-video"), new com.tradplus.ads.base.bean.TPAdError("decode"));
        // Cancellation happens inside the error callback, before the main looper runs.
        assertTrue(worker.isCancelled());
        // The sleep lets the cancelled background task end, so idling afterwards shows only the
        // failure the error path reports.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("failed:tradplus reward ad video error"), events);
    }

    @Test
    public void bannerHidesShowsMovesAndReloads() throws Exception {
        startGame(BANNER);
        manager.setBannerListener(bannerListener);
        // Hide and show switch the container between GONE and VISIBLE.
        manager.hideBannerAd(activity);
        FrameLayout container = field("mBannerContainer");
        assertEquals(View.GONE, container.getVisibility());
        manager.showBannerAd(activity);
        assertEquals(View.VISIBLE, container.getVisibility());
        // TOP is stored together with CENTER_HORIZONTAL on both the container and the banner view;
        // idle() runs pending main-thread work before the check.
        manager.setBannerLayoutGravity(Gravity.TOP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        TPBanner shown = field("mTpBanner");
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) shown.getLayoutParams()).gravity);

        // Reloading while hidden replaces the TPBanner and empties the old one, and the rebuilt
        // container keeps both the hidden state and the TOP gravity.
        manager.hideBannerAd(activity);
        TPBanner before = field("mTpBanner");
        manager.reloadBannerAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        TPBanner after = field("mTpBanner");
        FrameLayout rebuilt = field("mBannerContainer");
        assertNotSame(before, after);
        assertEquals(0, before.getChildCount());
        assertEquals(View.GONE, rebuilt.getVisibility());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) rebuilt.getLayoutParams()).gravity);
        // Only the reload produced banner callbacks, because the banner listener was set after the
        // first banner load.
        assertEquals(Arrays.asList("bannerLoaded", "bannerShow"), events);
        manager.showBannerAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, after.getVisibility());
        assertEquals(1, after.getChildCount()); // the ad that loaded while hidden
    }

    @Test
    public void scenariosReachTheSdkWithAndWithoutScenesId() throws Exception {
        startGame(BANNER);
        // Scenario ids reported before a show reach the SDK when that ad is shown, as the
        // TradPlusSdk log lines record.
        manager.reportCustomEvent("RewardedVideoEntryAdScenario", "{\"ScenesID\":\"shop\"}");
        manager.reportCustomEvent("InterstitialEntryAdScenario", "{\"ScenesID\":\"level\"}");
        manager.showInterstitialAd(activity);
        manager.showVideoAd(activity);
        assertTrue(logged("TradPlusSdk", "rewarded video-1 shown, scenario 'shop'"));
        assertTrue(logged("TradPlusSdk", "interstitial inst-1 shown, scenario 'level'"));
        // An event without ScenesID sets an empty scenario at report time, without waiting for a
        // show.
        manager.reportCustomEvent("RewardedVideoEntryAdScenario", "{}");
        manager.reportCustomEvent("InterstitialEntryAdScenario", "{}");
        assertTrue(logged("TradPlusSdk", "rewarded video-1 entryAdScenario ''"));
        assertTrue(logged("TradPlusSdk", "interstitial inst-1 entryAdScenario ''"));
    }

    @Test
    public void impressionEventNamesTheFormatAndRevenuePerImpression() throws Exception {
        GWADSDK_tradplus tradplus = new GWADSDK_tradplus();
        String[][] formats = {{"banner", "BANNER"}, {"interstitial", "INTERSTITIAL"},
                {"rewarded-video", "REWARDED_VIDEO"}, {"native", "NATIVE"}};
        // Each ad format string maps to its adunit_format; ecpm 2.5 becomes revenue 2.5 / 1000 =
        // 0.0025 for the single impression.
        for (String[] format : formats) {
            TPAdInfo info = new TPAdInfo("unit-9", format[0]);
            info.ecpm = "2.5";
            tradplus.addImpressionEvent(info);
            JSONObject event = lastImpression();
            assertEquals(format[1], event.getString("adunit_format"));
            assertEquals(0.0025, event.getDouble("revenue"), 1e-7);
            assertEquals("unit-9", event.getString("adunit_id"));
            assertEquals("TradPlusStandIn", event.getString("network_name"));
        }
    }

    @Test
    public void priorityAtOrBelowOneSwitchesTheTypeOff() throws Exception {
        // Priority 1 for interstitials and 0 for banners both switch the type off: no banner
        // container is built, and both shows fail as if nothing were loaded.
        startGame(BANNER + ",\"tradplus.inst.priority\":\"1\",\"tradplus.banner.priority\":\"0\"");
        assertNull(field("mBannerContainer"));
        manager.setBannerListener(bannerListener);
        manager.showInterstitialAd(activity);
        manager.showBannerAd(activity);
        assertEquals(Arrays.asList("failed:no inst ad ready", "bannerError:no banner ad ready"), events);
    }

    @Test
    public void bannerSceneIdZeroOrEmptyMeansNoBanner() throws Exception {
        // With scene id "0" no TPBanner exists even after a show.
        startGame(",\"tradplus.banner.scene_id\":\"0\"");
        manager.showBannerAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(field("mTpBanner"));
        // The first server is stopped before the restart because the next startGame serves on the
        // same port.
        server.stop();
        restart();
        // An empty scene id behaves the same, and the banner show reports the not-ready error.
        startGame(",\"tradplus.banner.scene_id\":\"\"");
        manager.setBannerListener(bannerListener);
        manager.showBannerAd(activity);
        assertNull(field("mTpBanner"));
        assertEquals(Arrays.asList("bannerError:no banner ad ready"), events);
    }

    @Test
    public void workerReportsSuccessOnlyWhenTheRewardCameFirst() throws Exception {
        List<String> out = new ArrayList<>();
        IRewardWorker report = new IRewardWorker() {
            public void onSuccess() { out.add("success"); }
            public void onFail() { out.add("fail"); }
        };
        // execute(0) starts the worker; a reward before the close reports success.
        RewardWorker first = new RewardWorker(report);
        first.execute(0);
        first.notifyAdReward();
        first.notifyAdClose();
        waitUntil(() -> out.size() == 1);
        // A close before the reward reports failure even though the reward follows.
        RewardWorker second = new RewardWorker(report);
        second.execute(0);
        second.notifyAdClose();
        second.notifyAdReward();
        waitUntil(() -> out.size() == 2);
        // A cancelled worker reports nothing; the sleep and idle give time for any stray report
        // before the final list is checked.
        RewardWorker third = new RewardWorker(report);
        third.execute(0);
        third.cancel(true);
        third.notifyAdReward();
        third.notifyAdClose();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success", "fail"), out);
    }
}
