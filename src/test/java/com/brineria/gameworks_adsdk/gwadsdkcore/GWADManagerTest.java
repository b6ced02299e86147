/*
 * Exercises GWADManager end to end against the fake ad plugin. Each test serves a config and
 * starts the manager, then compares the plugin's recorded calls and the show listener's events.
 * GWADSDK_fake keeps its call log and ready flag in static fields, so setUp resets them, and
 * assertions index that log with init and preload as its first two entries. Loader mode comes from
 * manifest meta data changed at runtime, and cellular confirmation dialogs are answered through
 * Robolectric. The 4G_AD_DISMISS property is checked across restart() calls. Later tests cover log
 * filtering, the permission helper and main-thread dispatch.
 */
package com.brineria.gameworks_adsdk.gwadsdkcore;

import static com.brineria.gameworks_adsdk.GWTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;

import com.brineria.gameworks_adsdk.data.GWADAppConfig;
import com.brineria.gameworks_adsdk.data.GWADLocalData;
import com.brineria.gameworks_adsdk.gwadsdk_fake.GWADSDK_fake;
import com.brineria.gameworks_payment_java.utility.GLog;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.brineria.gwjniutils.gwcoreutils.permissionext.AndPermissionHelper;
import com.brineria.gwjniutils.gwcoreutils.permissionext.PermissionListener;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.PrintStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GWADManagerTest {
    /**
     * inst_interval 30 governs showInterstitialAdWithTimeInterval, while showInterstitialAd keeps
     * its own ten-second gap.
     */
    static final String CONFIG = "{\"ad_srv\":\"fake\",\"fake.appid\":\"app-1\",\"inst_interval\":\"30\"}";

    private ConfigServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    private final IGameworksADShowListener showListener = new IGameworksADShowListener() {
        public void onShowSuccess(String m) { events.add("success"); }
        public void onShowFailed(String m, String r) { events.add("failed:" + r); }
        public void onADComplete(String m) { events.add("complete"); }
        public void onADClose(String m) { events.add("close"); }
        public void onADClick(String m) { events.add("click"); }
    };

    @Before
    public void setUp() throws Exception {
        restart();
        // The fake plugin's state is static and outlives each test, so it is reset before every
        // one.
        GWADSDK_fake.calls.clear();
        GWADSDK_fake.ready = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Wi-Fi is on by default; the cellular tests switch it off to get the confirmation dialog.
        setWifi(activity, true);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void serve(String json) throws Exception {
        // Every test serves on port 18080, which is why tearDown stops the server; the server's
        // printed output is discarded.
        server = ConfigServer.start(configDir(json), 18080, new PrintStream(OutputStream.nullOutputStream()));
    }

    /** Starts the ad manager as the game does and lets the delayed preload run. */
    private GWADManager startGame() throws Exception {
        GWADManager manager = GWADManager.GetInstance();
        manager.setAdListener(showListener);
        // Taking the count before initialize lets the wait notice a new preload rather than one
        // recorded by an earlier start in the same test.
        int preloads = count("preload");
        manager.initialize(activity);
        // idleFor2s advances the main looper and returns false, so only a new preload ends the
        // wait.
        waitUntil(() -> count("preload") > preloads || idleFor2s());
        return manager;
    }

    private boolean idleFor2s() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return false;
    }

    private void setLoaderMode(int mode) {
        // Writes the mode as "str:" plus the number, the prefixed form Utility.GetManifestInfo
        // strips (see UtilityTest); tests change it after startup and expect later calls to follow
        // it.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.applicationInfo.metaData.putString(GWADAppConfig.META_LOADER_MODE, "str:" + mode);
    }

    @Test
    public void initializeFetchesConfigInitializesPluginsCachesAndPreloads() throws Exception {
        serve(CONFIG);
        startGame();
        // Exactly two plugin calls: init with the served app id, then the delayed preload.
        assertEquals(Arrays.asList("init:app-1", "preload"), GWADSDK_fake.calls);
        // The fetched config is saved to the local cache file, which the next test relies on.
        String cache = new String(Utility.LoadFromData(activity, GWADLocalData.CACHE_FILE), StandardCharsets.UTF_8);
        assertTrue(cache, cache.contains("\"fake.appid\":\"app-1\""));
    }

    private int count(String call) {
        // Counts exact entries only, so "show:inst" never matches "show:video".
        int n = 0;
        for (String c : GWADSDK_fake.calls) if (c.equals(call)) n++;
        return n;
    }

    private Dialog latestShownDialog() {
        // Idles first so a dialog posted to the main thread is already showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    private void click(Dialog d, String text) {
        // Finds the button by its label in the dialog's view tree, clicks it and runs whatever the
        // click posts.
        findByText(d.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configFetchFallsBackToTheCachedConfig() throws Exception {
        // No server is started here, so the config can only come from the cache written
        // beforehand; the plugin calls match the served case.
        Utility.SaveToData(activity, CONFIG.getBytes(StandardCharsets.UTF_8), GWADLocalData.CACHE_FILE);
        startGame();
        assertEquals(Arrays.asList("init:app-1", "preload"), GWADSDK_fake.calls);
    }

    @Test
    public void loaderModesSkipOrRefuseEveryAd() throws Exception {
        serve(CONFIG);
        GWADManager m = startGame();
        // ALLSKIP reports success without touching the plugin: one success for the interstitial,
        // then success, complete and close for the video.
        setLoaderMode(GWADAppConfig.ADLOADER_MODE_ALLSKIP);
        m.showInterstitialAd(activity);
        m.showVideoAd(activity);
        assertEquals(Arrays.asList("success", "success", "complete", "close"), events);
        events.clear();
        // DISABLED fails both full-screen ads with the same reason, while banner show and hide
        // give no event; the plugin log still holds only init and preload.
        setLoaderMode(GWADAppConfig.ADLOADER_MODE_DISABLED);
        m.showInterstitialAd(activity);
        m.showVideoAd(activity);
        m.showBannerAd(activity);
        m.hideBannerAd(activity);
        assertEquals(Arrays.asList("failed:ADLOADER DISABLED", "failed:ADLOADER DISABLED"), events);
        assertEquals(Arrays.asList("init:app-1", "preload"), GWADSDK_fake.calls);
    }

    @Test
    public void interstitialKeepsTenSecondsBetweenShows() throws Exception {
        serve(CONFIG);
        GWADManager m = startGame();
        // Eleven seconds past start the first show reaches the plugin; the immediate second call
        // is refused, and that refusal is the first event because the fake show reports none.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        m.showInterstitialAd(activity);
        m.showInterstitialAd(activity);
        assertEquals(1, count("show:inst"));
        assertTrue(events.get(0), events.get(0).startsWith("failed:"));
        // Eleven seconds later the plugin is called again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        m.showInterstitialAd(activity);
        assertEquals(2, count("show:inst"));
    }

    @Test
    public void interstitialIntervalLockIgnoresCallsInsideIt() throws Exception {
        serve(CONFIG);
        GWADManager m = startGame();
        // 31 s after start the timed show goes through. A call 20 s later is ignored silently with
        // no failure event, even though the ten-second gap has passed, because inst_interval is
        // 30.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        m.showInterstitialAdWithTimeInterval(activity);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        m.showInterstitialAdWithTimeInterval(activity);
        assertEquals(1, count("show:inst"));
        assertTrue(events.isEmpty());
        // At 20 + 11 = 31 s after the first show, past the 30-second interval, the second show
        // reaches the plugin.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        m.showInterstitialAdWithTimeInterval(activity);
        assertEquals(2, count("show:inst"));
    }

    @Test
    public void noReadyAdReportsFailure() throws Exception {
        serve(CONFIG);
        GWADManager m = startGame();
        // Set after startup so the preload still ran; the interstitial and the banner each report
        // their own not-ready reason.
        GWADSDK_fake.ready = false;
        List<String> banner = new ArrayList<>();
        m.setBannerListener(new IGameworksADBannerListener() {
            public void onBannerLoaded(String s) { }
            public void onBannerError(String s) { banner.add(s); }
            public void onBannerShow(String s) { }
            public void onBannerClose(String s) { }
        });
        // Clears the ten-second gap so the failure comes from readiness, not spacing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        m.showInterstitialAd(activity);
        m.showBannerAd(activity);
        assertEquals(Arrays.asList("failed:no inst ad ready"), events);
        assertEquals(Arrays.asList("no banner ad ready"), banner);
    }

    @Test
    public void videoOnWifiShowsAtOnceThenKeepsTenSeconds() throws Exception {
        serve(CONFIG);
        GWADManager m = startGame();
        // Unlike the interstitial, a video shows right after startup with no clock advance; an
        // immediate second show fails, and on Wi-Fi no dialog appears.
        m.showVideoAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("show:video"));
        m.showVideoAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("show:video"));
        assertTrue(events.get(0), events.get(0).startsWith("failed:"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cellularWarningCountsConfirmationsAcrossRestarts() throws Exception {
        serve(CONFIG);
        // On cellular each video show asks for confirmation first.
        setWifi(activity, false);
        for (int start = 1; start <= 3; start++) {
            // The 4G_AD_DISMISS counter set by Continue is read back after each restart(): 2, 1
            // and 0 after the first, second and third confirmations.
            restart();
            GWADManager m = startGame();
            m.showVideoAd(activity);
            click(latestShownDialog(), "Continue");
            assertEquals(start, count("show:video"));
            assertEquals(Integer.toString(3 - start), GWADLocalData.GetInstance().readProperty("4G_AD_DISMISS", ""));
        }
        // With the counter at 0 the fourth start shows the video without a dialog, so only three
        // dialogs were ever shown; the fake plugin sends no show events.
        restart();
        GWADManager m = startGame();
        m.showVideoAd(activity);
        assertEquals(4, count("show:video"));
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertTrue(events.isEmpty());
    }

    @Test
    public void cellularWarningCancelOrOutsideTapFailsOnce() throws Exception {
        serve(CONFIG);
        setWifi(activity, false);
        GWADManager m = startGame();
        m.showVideoAd(activity);
        // The Cancel button in the first start and cancel(), as from a tap outside the dialog, in
        // the second each fail the video once with the same reason.
        click(latestShownDialog(), "Cancel");
        restart();
        m = startGame();
        m.showVideoAd(activity);
        latestShownDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed:not wifi, user cancel", "failed:not wifi, user cancel"), events);
        assertEquals(0, count("show:video"));
        // readProperty returns the default "3" when unset, so this only checks the counter is
        // unset or still 3, never lowered by cancelling.
        assertEquals("3", GWADLocalData.GetInstance().readProperty("4G_AD_DISMISS", "3"));
    }

    @Test
    public void bannerCallsReachThePlugin() throws Exception {
        serve(CONFIG);
        GWADManager m = startGame();
        m.showBannerAd(activity);
        m.setBannerLayoutGravity(Gravity.TOP);
        m.reloadBannerAd(activity);
        m.hideBannerAd(activity);
        // subList(2, 6) skips init and preload; each banner call is forwarded in order, gravity
        // with its value.
        assertEquals(Arrays.asList("showBanner", "gravity:" + Gravity.TOP, "reloadBanner", "hideBanner"),
                GWADSDK_fake.calls.subList(2, 6));
    }

    @Test
    public void customEventsReachEveryPluginFromJsonOrMap() throws Exception {
        serve(CONFIG);
        GWADManager m = startGame();
        // A JSON string becomes a map of its fields, text that isn't JSON becomes an empty map,
        // and a Map is passed on as given.
        m.reportCustomEvent("Scene", "{\"ScenesID\":\"s1\"}");
        m.reportCustomEvent("Scene", "not json");
        Map<String, String> map = new HashMap<>();
        map.put("ScenesID", "s2");
        m.reportCustomEvent("Scene", map);
        assertEquals(Arrays.asList("event:Scene{ScenesID=s1}", "event:Scene{}", "event:Scene{ScenesID=s2}"),
                GWADSDK_fake.calls.subList(2, 5));
    }

    @Test
    public void testPanelListsEachPlugin() throws Exception {
        serve(CONFIG);
        GWADManager m = startGame();
        m.showTestPanel(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(panel.isShowing());
        // One block per plugin: name and version, then the readiness of each ad type.
        assertEquals("fake 1.2.3\ninst: true  video: true  banner: true", shadowOf(panel).getMessage().toString());
    }

    @Test
    public void oaidFallsBackToTheDeviceCrc() throws Exception {
        serve(CONFIG);
        GWADManager m = startGame();
        // Without OAID support the id falls back to the device CRC, and GWADBox returns the same
        // value.
        assertFalse(m.supportOAID());
        assertEquals(GWCoreUtils.getDeviceCRC(activity), m.getOAID());
        assertEquals(m.getOAID(), GWADBox.getOAID());
    }

    @Test
    public void activityCallsDebugModeAndMainThread() throws Exception {
        serve(CONFIG);
        GWADManager m = GWADManager.GetInstance();
        // Enabled before initialize, debug mode reaches the plugin as its first call, ahead of
        // init.
        m.enableDebugOutput();
        startGame();
        assertEquals("testMode", GWADSDK_fake.calls.get(0));
        m.onActivityStart(activity);
        m.onActivityResume(activity);
        m.onActivityPause(activity);
        m.onActivityStop(activity);
        m.onActivityDestroy(activity);
        // Indexes 3 to 7 follow testMode, init and preload; each lifecycle call is forwarded in
        // order.
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "destroy"), GWADSDK_fake.calls.subList(3, 8));

        AtomicBoolean ranOnMain = new AtomicBoolean();
        // Although it is called from another thread, the task runs on the main looper; waitUntil
        // polls until it has run there.
        Thread worker = new Thread(() -> m.runOnMainThread(() ->
                ranOnMain.set(Looper.myLooper() == Looper.getMainLooper())));
        worker.start();
        worker.join();
        waitUntil(ranOnMain::get);
    }

    @Test
    public void debugOutputOffKeepsOnlyWarningsAndErrors() {
        ShadowLog.clear();
        // With debug output off only warnings and errors are logged, with or without an explicit
        // tag.
        GWADManager.GetInstance().enableDebugOutput(false);
        try {
            GLog.Log("debug");
            GLog.Log("Game", "debug");
            GLog.LogWarning("warning");
            GLog.LogError("Game", "error");
        } finally {
            // Debug output is switched back on before the assertions, whatever happens in the log
            // calls.
            GLog.EnableDebugOutput(true);
        }
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.equals(GLog.debug_tag) || item.tag.equals("Game")) lines.add(item.msg);
        assertEquals(Arrays.asList("warning", "error"), lines);
    }

    @Test
    public void permissionRequestReportsEachOutcome() throws Exception {
        // Both permissions are registered as dangerous and listed as requested, so the helper asks
        // for them at runtime.
        String[] asked = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        PackageManager pm = activity.getPackageManager();
        for (String name : asked) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(pm).addPermissionInfo(info);
        }
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = asked;
        List<String> out = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            public void onAlwaysSucceed(List<String> g) { out.add("all" + g); }
            public void onPartialSucceed(List<String> g, List<String> r) { out.add("some" + g + r); }
            public void onNoPermissionSucceed(List<String> n) { out.add("none"); }
            public void onAlwaysDenied(List<String> r) { out.add("denied" + r); }
        };
        int ok = PackageManager.PERMISSION_GRANTED, no = PackageManager.PERMISSION_DENIED;
        // Three rounds, answered as both granted, camera only, then none; each answer yields
        // exactly one callback.
        for (int[] answer : new int[][]{{ok, ok}, {ok, no}, {no, no}}) {
            AndPermissionHelper.autoRequestPermission(activity, listener);
            answer(asked, answer);
        }
        assertEquals(Arrays.asList("all[android.permission.CAMERA, android.permission.RECORD_AUDIO]",
                "some[android.permission.CAMERA][android.permission.RECORD_AUDIO]",
                "denied[android.permission.CAMERA, android.permission.RECORD_AUDIO]"), out);

        // refused through the ad manager: the plugins still start
        serve(CONFIG);
        GWADManager.GetInstance().initialize(activity);
        answer(asked, new int[]{no, no});
        waitUntil(() -> count("preload") > 0 || idleFor2s());
        assertEquals(Arrays.asList("init:app-1", "preload"), GWADSDK_fake.calls);

        // With both already granted the helper reports onNoPermissionSucceed at once, before any
        // idle or answer.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        AndPermissionHelper.autoRequestPermission(activity, listener);
        assertEquals("none", out.get(3));
    }

    private void answer(String[] asked, int[] results) {
        // Idles so the helper's fragment is attached before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getFragmentManager().findFragmentByTag(AndPermissionHelper.FRAGMENT_TAG);
        // Delivers the results with the helper's own request code, then idles so the listener is
        // called.
        f.onRequestPermissionsResult(AndPermissionHelper.REQUEST_CODE, asked, results);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
