/*
 * Drives the ad SDK the way a host game would, in three stages that run in order on one activity.
 * The first stage goes through GWADManager's public calls, the second through the
 * TradplusUnityPlugin bridge, and the third shows two exchange ads directly through
 * InnerFullScreenMgr. The main looper and the simulated clock move only when the code moves them
 * through idle, advance and waitFor, so every step that expects a callback first lets those run.
 * The local config server lives for the whole run and is stopped in finally. Output goes to
 * System.out, with the game's own lines prefixed by "[game]" and the log lines filtered to two
 * tags.
 */
package com.brineria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineria.gameworks_adsdk.gwadsdkcore.GWADManager;
import com.brineria.gameworks_adsdk.gwadsdkcore.GWADSDKFactory;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.tp.adx.R;
import com.tp.adx.open.AdError;
import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.InnerFullScreenMgr;
import com.tp.adx.sdk.common.InnerTaskManager;
import com.tp.adx.sdk.ui.InnerActivity;
import com.tradplus.ads.unity.TradplusUnityPlugin;
import com.unity3d.player.UnityPlayer;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as a Unity game runs this code: the game's scripts call GWADManager and
 * TradplusUnityPlugin, and the ad SDK drives its exchange's InnerFullScreenMgr. Runs under
 * Robolectric with the stub server (stubs/configserver) serving the config, the sample ads and
 * the tracking hits. Not a test: run it with  mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Root that the config server serves from; showExchangeAd also reads the ad payloads from its
     * adx subfolder.
     */
    static final File WWW = new File("stubs/configserver/www");
    /**
     * Length the shadow media player reports for any source. exchange uses it to run past the
     * video's end: 15000 / 1000 + 1 = 16 seconds.
     */
    static final int SAMPLE_VIDEO_MS = 15000;
    /**
     * Kept as a field so that say() and the log filter write to the same stream.
     */
    final PrintStream out = System.out;

    @Test
    public void playTheGame() throws Exception {
        // Installed before the server and the SDK start, so their log lines are filtered from the
        // first one.
        ShadowLog.stream = onlyTags("I/Unity", "I/GameAnalytics");
        ConfigServer server = ConfigServer.start(WWW, 18080, out);
        // the device's part: its media player knows the sample video's length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SAMPLE_VIDEO_MS, 0));
        // The try/finally stops the server and frees its port even when a stage throws.
        try {
            // setup() takes the activity through create, start and resume, so it has a window for
            // dialogs and content views.
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            // Filled in the way a running Unity player would have it, before any stage runs.
            UnityPlayer.currentActivity = game;
            adManager(game);
            unityBridge();
            exchange(game);
        } finally {
            server.stop();
        }
    }

    void say(String line) {
        out.println("[game] " + line);
    }

    /**
     * The listeners are registered before initialize, so that callbacks from initialization and
     * from each show are printed.
     */
    void adManager(Activity game) throws Exception {
        GWADManager ads = GWADManager.GetInstance();
        ads.setAdListener(new IGameworksADShowListener() {
            public void onShowSuccess(String m) { say("onShowSuccess " + m); }
            public void onShowFailed(String m, String r) { say("onShowFailed " + m + " " + r); }
            public void onADComplete(String m) { say("onADComplete " + m); }
            public void onADClose(String m) { say("onADClose " + m); }
            public void onADClick(String m) { say("onADClick " + m); }
        });
        ads.setRewardListener(new IGameworksADRewardListener() {
            public void onADRewardFailed(String m, String r) { say("onADRewardFailed " + m + " " + r); }
        });
        ads.setBannerListener(new IGameworksADBannerListener() {
            public void onBannerLoaded(String m) { say("onBannerLoaded " + m); }
            public void onBannerError(String m) { say("onBannerError " + m); }
            public void onBannerShow(String m) { say("onBannerShow " + m); }
            public void onBannerClose(String m) { say("onBannerClose " + m); }
        });
        say("GWADManager.initialize");
        ads.initialize(game);
        // Polls up to 1000 times. Each try idles the main looper by 500 ms of simulated time and
        // sleeps 10 ms of real time. It returns without error even if the video never becomes
        // available. getCustomADSDK creates the plugin itself if initialize has not.
        waitFor(() -> GWADSDKFactory.getCustomADSDK("tradplus").isVideoAdAvaliable(), Duration.ofMillis(500));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11)); // the game has run a while

        say("showInterstitialAd");
        ads.showInterstitialAd(game);
        // Runs the tasks the show posted, so its callbacks print before the next call.
        idle();
        say("showVideoAd");
        ads.showVideoAd(game);
        idle();
        // The latest dialog may be an older one that was already dismissed, so it only counts
        // while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            say("cellular warning shown: Continue");
            // findText searches the dialog's view tree for the button whose text is exactly
            // "Continue".
            findText(dialog.getWindow().getDecorView(), "Continue").performClick();
        }
        // The condition is never true, so all 10 tries run: 1 second of simulated time and about
        // 100 ms of real time.
        waitFor(() -> false, Duration.ofMillis(100), 10);

        say("showBannerAd, setBannerLayoutGravity(TOP), hideBannerAd");
        ads.showBannerAd(game);
        ads.setBannerLayoutGravity(Gravity.TOP);
        // Show, gravity and hide run back to back with no idle in between.
        ads.hideBannerAd(game);
        say("reportCustomEvent RewardedVideoEntryAdScenario {\"ScenesID\":\"shop\"}");
        ads.reportCustomEvent("RewardedVideoEntryAdScenario", "{\"ScenesID\":\"shop\"}");
        say("getOAID " + ads.getOAID() + " (supportOAID " + ads.supportOAID() + ")");
        ads.showTestPanel(game);
        idle();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // The panel's text uses line breaks, which are replaced by " | " so that it prints as one
        // line.
        say("test panel: " + shadowOf(panel).getMessage().toString().replace("\n", " | "));
        // Dismissed so that the panel does not stay over the activity during the later stages.
        panel.dismiss();
    }

    /**
     * Calls the plugin in the order a Unity script would: initialize, then the privacy settings,
     * then the area check.
     */
    void unityBridge() throws Exception {
        say("TradplusUnityPlugin.initializeSdk player-1");
        TradplusUnityPlugin.initializeSdk("player-1");
        TradplusUnityPlugin.setPrivacyUserAgree(true);
        TradplusUnityPlugin.setCalifornia(false);
        TradplusUnityPlugin.setGDPRDataCollection(0);
        // Unity calls it through JNI, which does not check Java's access
        Method checkCurrentArea = TradplusUnityPlugin.class.getDeclaredMethod("checkCurrentArea");
        checkCurrentArea.setAccessible(true);
        // The null receiver works only because checkCurrentArea is static.
        checkCurrentArea.invoke(null);
        // Delivers whatever the area check posted to the main thread.
        idle();
    }

    void exchange(Activity game) throws Exception {
        ActivityController<InnerActivity> image = showExchangeAd(game, "adx-image", "image_payload.json", false);
        // Five seconds, the same as the skip time that showExchangeAd sets, so the countdown text
        // printed next is the one shown after that time.
        advance(5);
        say("skip: " + text(image.get(), R.id.tp_tv_countdown));
        image.get().findViewById(R.id.tp_tv_countdown).performClick();
        // Ends the screen's lifecycle in the order Android would, before the next ad starts.
        image.pause().stop().destroy();

        ActivityController<InnerActivity> video = showExchangeAd(game, "adx-video", "video_payload.json", true);
        // 16 seconds: the 15-second video plus one, so playback is past its end. The next call
        // adds 3 more seconds before the end card's close button is clicked.
        advance(SAMPLE_VIDEO_MS / 1000 + 1);
        advance(3);
        say("end card close");
        video.get().findViewById(R.id.tp_inner_btn_endcard_close).performClick();
        video.pause().stop().destroy();
        waitFor(() -> false, Duration.ofMillis(100), 10); // the last tracking hits
    }

    ActivityController<InnerActivity> showExchangeAd(Activity game, final String unit, String file, boolean rewarded) throws Exception {
        String payload = new String(Files.readAllBytes(new File(WWW, "adx/" + file).toPath()), StandardCharsets.UTF_8);
        // A one-element array works as a mutable flag, because the anonymous listener can only
        // capture effectively final locals.
        final boolean[] loaded = {false};
        InnerFullScreenMgr ad = new InnerFullScreenMgr(game, unit, payload);
        ad.setAdListener(new TPInnerAdListener() {
            public void onAdLoaded() { loaded[0] = true; say(unit + " onAdLoaded"); }
            public void onAdLoadFailed(AdError e) { say(unit + " onAdLoadFailed " + e); }
            public void onAdImpression() { say(unit + " onAdImpression"); }
            public void onAdClicked() { say(unit + " onAdClicked"); }
            public void onAdClosed() { say(unit + " onAdClosed"); }
            public void onVideoStart() { say(unit + " onVideoStart"); }
            public void onVideoEnd() { say(unit + " onVideoEnd"); }
            public void onReward() { say(unit + " onReward"); }
        });
        TPAdOptions options = new TPAdOptions();
        options.setRewarded(rewarded);
        options.setSkipTime(5);
        ad.setAdOption(options);
        ad.loadAd();
        // With a zero step, the looper only runs tasks that are due now, so the 10 ms sleeps are
        // what give the load time: about 10 seconds over 1000 tries. If the load fails, show() is
        // still called after the last try.
        waitFor(() -> loaded[0], Duration.ZERO);
        ad.show();
        // Takes the intent that show() queued on the shadow application.
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        ActivityController<InnerActivity> screen = Robolectric.buildActivity(InnerActivity.class, intent).setup();
        idle();
        return screen;
    }

    /**
     * Runs every task due on the main looper at the current simulated time, including tasks those
     * tasks post. The clock does not move.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the ad screen's clocks run whole seconds. */
    void advance(int seconds) {
        // For each second, the main clock moves one second and runs its due tasks. Next the SDK
        // task thread's looper is drained, and then the main looper is idled again. That last idle
        // lets results posted back from that thread run within the same second.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(InnerTaskManager.getInstance().getThreadHandler().getLooper()).idle();
            idle();
        }
    }

    /**
     * Default of 1000 tries. With a 500 ms step, that is up to 500 seconds of simulated time.
     */
    void waitFor(BooleanSupplier done, Duration step) throws InterruptedException {
        waitFor(done, step, 1000);
    }

    /**
     * The condition is checked before each step, and the loop stops at the first true. After the
     * last try the method returns quietly and never throws.
     */
    void waitFor(BooleanSupplier done, Duration step, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            // Real time, so that other threads such as the config request can make progress
            // between steps.
            Thread.sleep(10);
        }
    }

    /**
     * Text of the TextView with the given id in the activity's layout.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search, in child order; it returns the first TextView whose text content equals
     * the given string, or null. contentEquals compares characters, so styled text matches too.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The log lines of the given tags only: what Unity and the analytics service receive. */
    PrintStream onlyTags(final String... tags) {
        // Collects bytes into a line until '\n', then prints that line only if it starts with one
        // of the tags followed by a colon.
        return new PrintStream(new OutputStream() {
            final StringBuilder line = new StringBuilder();

            // Synchronized because log lines may come from several threads, and all of them share
            // the one line buffer.
            @Override
            public synchronized void write(int b) {
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                for (String tag : tags)
                    if (line.indexOf(tag + ":") == 0) out.println(line);
                // Cleared after every line, whether or not it was printed.
                line.setLength(0);
            }
        }, true, StandardCharsets.UTF_8);
    }
}
