/*
 * Runs full-screen ads end to end under Robolectric against a local ConfigServer. The server
 * serves files from a per-test temp directory and writes every request line into `requests`. Each
 * test builds a bid with payload(), loads it through InnerFullScreenMgr, then builds the
 * InnerActivity from the Intent the manager starts. Listener callbacks append to `events` in
 * order, so assertions compare exact sequences. Time moves only through advance() and waitUntil(),
 * which idle the main looper and the InnerTaskManager worker looper, and hit() checks the request
 * log for tracker calls.
 */
package com.tp.adx.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brineria.gameworks_adsdk.GWTestSupport;
import com.tp.adx.R;
import com.tp.adx.open.AdError;
import com.tp.adx.open.TPAdOptions;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.sdk.common.GlobalInner;
import com.tp.adx.sdk.common.InnerTaskManager;
import com.tp.adx.sdk.ui.InnerActivity;
import com.tp.adx.sdk.ui.InnerWebViewActivity;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InnerFullScreenTest {
    /**
     * Must match the port passed to ConfigServer.start in setUp; payload() rewrites every "H/"
     * prefix to this host, so all trackers and media land on the local server.
     */
    static final String HOST = "http://127.0.0.1:18080";
    /**
     * Suffix the countdown label is expected to gain once skipping is allowed; tests compare the
     * label against it rather than parsing the number.
     */
    static final String SKIP = "s | \u8df3\u8fc7";

    private ConfigServer server;
    /**
     * The server's PrintStream auto-flushes into this buffer, so hit() and the timeout message in
     * waitUntil() see requests as soon as they are logged.
     */
    private final ByteArrayOutputStream requests = new ByteArrayOutputStream();
    /**
     * Ordered record of listener callbacks; load() and the load-failure test also use its size to
     * tell that a callback has arrived.
     */
    private final List<String> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Milliseconds, read by the media info provider lambda each time a player asks, so a test can
     * change it before show(), as the long-video test does with 45000.
     */
    private int videoLength = 20000;
    private InnerActivity activity;
    /**
     * Kept so the next show() can pause, stop and destroy the previous activity before starting
     * another.
     */
    private org.robolectric.android.controller.ActivityController<InnerActivity> controller;

    /**
     * Failures carry their code, so a failed load reads like "failed:1001" in `events`.
     */
    private final TPInnerAdListener listener = new TPInnerAdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdLoadFailed(AdError e) { events.add("failed:" + e.getErrorCode()); }
        public void onAdImpression() { events.add("impression"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
        public void onVideoStart() { events.add("videoStart"); }
        public void onVideoEnd() { events.add("videoEnd"); }
        public void onReward() { events.add("reward"); }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh directory per test, so no file from an earlier test is served.
        File root = Files.createTempDirectory("adx").toFile();
        // The image is a real PNG copied from the drawables so it can be decoded; the video and
        // apk files hold only a few bytes, since the player's duration comes from the media info
        // provider instead.
        Files.write(new File(root, "image.png").toPath(), Files.readAllBytes(new File("src/main/res/drawable/tp_inner_video_mute.png").toPath()));
        Files.write(new File(root, "video.mp4").toPath(), new byte[]{0, 0, 0, 24});
        Files.write(new File(root, "app.apk").toPath(), new byte[]{80, 75});
        server = ConfigServer.start(root, 18080, new PrintStream(requests, true));
        // Every source reports a duration of videoLength milliseconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(videoLength, 0));
        // Starts each test with no app id; clickThroughByInteractType sets one part-way through to
        // cover the other mini-program branch.
        GlobalInner.getInstance().setWxAppId(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A bid payload; ad type 1 image or 2 video, with every tracking list on the local server. */
    static String payload(int adtype, int interactType, int clickType, int clickArea, String video) {
        return ("{'seatbid':[{'bidcn':{'ad':{'adtype':" + adtype + ",'title':'Sample','desc':'A sample ad',"
                + "'images':[{'url':'H/image.png'}],'logo':{'url':'H/image.png'},'video':{'url':'H/" + video + "',"
                + "'progress_trackers':[{'percent':0,'url':'H/v0'},{'percent':25,'url':'H/v25?ts=__TIMESTAMP__'},{'percent':50,'url':'H/v50'},"
                + "{'percent':75,'url':'H/v75'},{'percent':100,'url':'H/v100'}]}},"
                + "'action':{'landingpage_url':'H/landing.html','deeplink_url':'sampleapp://open','app_download_url':'H/app.apk',"
                + "'quick_app_url':'hap://app/sample','wxoid':'gh_1','wxp':'pages/index'},"
                + "'downloadapp':{'app_name':'Sample App','app_intro':'An app'},'interact_type':" + interactType + ","
                + "'imp_trackers':['H/imp?w=__WIDTH__&t=__TIMESTAMP__'],'click_trackers':['H/click?x=__DOWN_X__&cx=__CLIENT_DOWN_X__&cy=__CLIENT_DOWN_Y__&cuy=__CLIENT_UP_Y__&w=__WIDTH__'],"
                + "'dp_start_trackers':['H/dpstart'],'dp_success_trackers':['H/dpok'],'mini_start_trackers':['H/ministart'],"
                + "'mini_success_trackers':['H/miniok'],'download_start_trackers':['H/dlstart'],'download_end_trackers':['H/dlend']}}],"
                + "'ext':{'cn_splash_config':{'click_type':" + clickType + ",'click_area':" + clickArea + ",'slide_up_distance':10}}}")
                .replace('\'', '"').replace("H/", HOST + "/");
    }

    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of idling the main looper and sleeping 10 ms, failing with the
        // events so far and the full request log.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 500) throw new AssertionError("timed out; events " + events + "\n" + requests);
            // Idling on each round runs callbacks that background loading and tracking work has
            // posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private boolean hit(String path) {
        // Matches a prefix of the request line, so "/v0" also matches "/v0?..." and "/imp?w="
        // matches any width value.
        return requests.toString().contains("GET " + path);
    }

    /**
     * Returns once the first callback arrives, which can be either "loaded" or a failure; callers
     * check which.
     */
    private InnerFullScreenMgr load(String unit, String payload, boolean rewarded, int skipTime) throws Exception {
        InnerFullScreenMgr mgr = new InnerFullScreenMgr(app, unit, payload);
        mgr.setAdListener(listener);
        TPAdOptions options = new TPAdOptions();
        options.setRewarded(rewarded);
        options.setSkipTime(skipTime);
        mgr.setAdOption(options);
        mgr.loadAd();
        waitUntil(() -> !events.isEmpty());
        return mgr;
    }

    private InnerActivity show(String payload, boolean rewarded, int skipTime) throws Exception {
        if (controller != null)
            controller.pause().stop().destroy(); // what the system does once the last ad finished
        InnerFullScreenMgr mgr = load("unit-1", payload, rewarded, skipTime);
        // Removes "loaded" so later assertions see only the events that showing the ad produces.
        assertEquals("loaded", events.remove(0));
        mgr.show();
        // Under Robolectric show() only records the started Intent; the activity has to be built
        // from it by hand, and setup() drives it through create, start and resume.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InnerActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(InnerActivity.class, started).setup();
        activity = controller.get();
        // Runs work posted during resume, such as the impression and the first countdown text,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets the screen's clocks (the worker's countdown and the player) run for whole seconds. */
    private void advance(int seconds) throws Exception {
        // Each second moves the main clock on, then runs the worker looper's due tasks, then idles
        // the main looper again so anything the worker posted back is applied before the next
        // second.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(InnerTaskManager.getInstance().getThreadHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String countdown() {
        return ((TextView) view(R.id.tp_tv_countdown)).getText().toString();
    }

    @Test
    public void loadReportsReadyOrTheFailureCode() throws Exception {
        // Cases in order: empty unit id, empty payload, no bids, the literal "null", a bid without
        // an ad, malformed JSON, a valid image ad, a video whose file is missing, and a video
        // under a fresh URL. They map one-to-one onto the expected list, e.g. the empty unit id
        // gives "failed:1000".
        String image = payload(1, 2, 1, 1, "video.mp4");
        for (String[] c : new String[][]{{"", image}, {"u", ""}, {"u", "{\"seatbid\":[]}"}, {"u", "null"},
                {"u", "{\"seatbid\":[{\"bidcn\":{}}]}"}, {"u", "{not json"}, {"u", image},
                {"u", payload(2, 2, 1, 1, "missing-" + System.nanoTime() + ".mp4")}, {"u", payload(2, 2, 1, 1, "video.mp4?fresh=" + System.nanoTime())}}) {
            int before = events.size();
            // An anonymous subclass whose instance initializer sets the listener and starts
            // loading in one expression.
            new InnerFullScreenMgr(app, c[0], c[1]) {{ setAdListener(listener); loadAd(); }};
            // `before` is copied into a local so the lambda can read it; each case waits for
            // exactly one new callback.
            waitUntil(() -> events.size() > before);
        }
        assertEquals(Arrays.asList("failed:1000", "failed:1001", "failed:1001", "failed:1100", "failed:1100",
                "failed:1005", "loaded", "failed:1006", "loaded"), events);
        // The video ad's load is expected to have downloaded the file from the server.
        assertTrue(hit("/video.mp4"));
    }

    @Test
    public void imageAdCountsDownThenSkipsAndCloses() throws Exception {
        show(payload(1, 2, 1, 1, "video.mp4"), false, 5);
        assertEquals(View.VISIBLE, view(R.id.tp_img_endcard).getVisibility());
        assertEquals(View.GONE, view(R.id.tp_inner_mediaview).getVisibility());
        assertEquals(View.GONE, view(R.id.tp_layout_close).getVisibility());
        assertEquals(Arrays.asList("impression"), events);
        advance(3);
        // "27s" after three seconds means the image countdown starts at thirty.
        assertEquals("27s", countdown());
        view(R.id.tp_tv_countdown).performClick();
        // Back is consumed without finishing while skipping is not yet allowed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        advance(1);
        // By the fourth second the label shows the SKIP suffix and a tap on it closes the screen.
        assertEquals("26" + SKIP, countdown());
        view(R.id.tp_tv_countdown).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("impression", "closed"), events);
        // The impression tracker must be requested, and no logged request may still contain the
        // raw __TIMESTAMP__ macro.
        waitUntil(() -> hit("/imp?w=") && !requests.toString().contains("__TIMESTAMP__"));
    }

    @Test
    public void imageAdEndsWithTheSecondEndCardWhoseCloseComesAfterThreeSeconds() throws Exception {
        // Rewarded with click area 2; thirty-one seconds runs the thirty-second image countdown
        // out, which is expected to switch to the second end card.
        show(payload(1, 2, 1, 2, "video.mp4"), true, 0);
        advance(31);
        assertEquals(View.GONE, view(R.id.tp_inner_action).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tp_inner_second_endcard).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tp_inner_click_cover).getVisibility());
        View close = view(R.id.tp_inner_btn_endcard_close);
        assertEquals(View.GONE, close.getVisibility());
        advance(3);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // The reward is reported only on close, after videoEnd.
        assertEquals(Arrays.asList("impression", "videoEnd", "reward", "closed"), events);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPlaysWithMuteTracksProgressAndRewardsAtTheEnd() throws Exception {
        // With the default videoLength of 20000, the video lasts twenty seconds.
        show(payload(2, 2, 1, 1, "video.mp4"), true, 0);
        assertEquals(Arrays.asList("videoStart", "impression"), events);
        assertEquals(View.VISIBLE, view(R.id.tp_layout_close).getVisibility());
        View mute = view(R.id.tp_img_mute);
        assertEquals(R.drawable.tp_inner_video_mute, shadowOf(mute.getBackground()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.tp_inner_video_no_mute, shadowOf(mute.getBackground()).getCreatedFromResId());
        advance(5);
        // Accepts either 15 or 16 seconds remaining five seconds into the twenty-second video,
        // leaving one second of slack.
        assertTrue(countdown(), countdown().matches("\u89c2\u770b1[56]\u79d2\u5373\u53ef\u83b7\u5f97\u5956\u52b1"));
        // Twenty-one seconds in total passes the video's end.
        advance(16);
        assertEquals(Arrays.asList("videoStart", "impression", "videoEnd"), events);
        assertEquals(View.VISIBLE, view(R.id.tp_inner_second_endcard).getVisibility());
        assertEquals(View.GONE, view(R.id.tp_inner_mediaview).getVisibility());
        assertEquals(View.GONE, view(R.id.tp_layout_close).getVisibility());
        advance(3);
        view(R.id.tp_inner_btn_endcard_close).performClick();
        assertEquals(Arrays.asList("videoStart", "impression", "videoEnd", "reward", "closed"), events);
        // All five progress trackers must be hit; "/v25?ts=1" holds because the filled
        // __TIMESTAMP__ is a current epoch-millisecond value, which begins with 1.
        waitUntil(() -> hit("/v0") && hit("/v25?ts=1") && hit("/v50") && hit("/v75") && hit("/v100"));
    }

    @Test
    public void longVideoRewardsAtThirtySecondsAndClosingEarlyEarnsNothing() throws Exception {
        // A 45-second video, longer than the thirty-second reward point the test name gives.
        videoLength = 45000;
        show(payload(2, 2, 1, 1, "video.mp4"), true, 0);
        advance(10);
        view(R.id.tp_layout_close).performClick();
        // Closing after ten seconds yields neither videoEnd nor reward.
        assertEquals(Arrays.asList("videoStart", "impression", "closed"), events);

        // Cleared so the second show's events are compared from empty; show() also destroys the
        // first activity.
        events.clear();
        show(payload(2, 2, 1, 1, "video.mp4"), true, 0);
        // Thirty-two seconds passes the thirty-second point, so the end card is expected to be up
        // and closing it to give the reward.
        advance(32);
        assertEquals(View.VISIBLE, view(R.id.tp_inner_second_endcard).getVisibility());
        view(R.id.tp_img_close).performClick();
        assertEquals(Arrays.asList("videoStart", "impression", "videoEnd", "reward", "closed"), events);
    }

    @Test
    public void nonRewardedVideoSkipsOnceSkipTimeHasPassed() throws Exception {
        show(payload(2, 2, 1, 1, "video.mp4"), false, 5);
        // A non-rewarded video shows no close button; it can only be left through the countdown
        // once skipping is allowed.
        assertEquals(View.GONE, view(R.id.tp_layout_close).getVisibility());
        advance(3);
        view(R.id.tp_tv_countdown).performClick();
        assertFalse(activity.isFinishing());
        advance(3);
        assertTrue(countdown(), countdown().endsWith(SKIP));
        view(R.id.tp_tv_countdown).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("videoStart", "impression", "closed"), events);
    }

    /**
     * Shows an image ad with the given interact and click types, taps the download button and
     * returns the next started activity, or null when nothing was started.
     */
    private Intent clickThrough(int interactType, int clickType) throws Exception {
        events.clear();
        show(payload(1, interactType, clickType, 1, "video.mp4"), false, 5);
        view(R.id.tp_btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void clickThroughByInteractType() throws Exception {
        // With activity checking on, an Intent no activity resolves fails as on a device, so the
        // deeplink, quick-app and mini-program paths take their fallbacks.
        shadowOf(app).checkActivities(true);
        Intent web = clickThrough(2, 1);
        assertEquals(InnerWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(HOST + "/landing.html", web.getStringExtra("inner_adx_url"));
        assertEquals(Arrays.asList("impression", "clicked"), events);

        Intent deeplink = clickThrough(4, 1);
        // The deeplink URL is chosen but cannot be opened, so the web view gets the landing page.
        assertEquals("sampleapp://open", activity.getUrlByInteractType());
        assertEquals(HOST + "/landing.html", deeplink.getStringExtra("inner_adx_url"));

        // Interact type 6 starts no activity.
        assertNull(clickThrough(6, 1));
        assertEquals("hap://app/sample", activity.getUrlByInteractType());

        Intent mini = clickThrough(5, 1);
        // Without an app id the mini-program URL is empty and the web view opens the landing page;
        // with an id set it still falls back to the landing page.
        assertEquals("", activity.getUrlByInteractType());
        assertEquals(HOST + "/landing.html", mini.getStringExtra("inner_adx_url"));
        GlobalInner.getInstance().setWxAppId("wx-app"); // WeChat is not installed
        assertEquals(HOST + "/landing.html", clickThrough(5, 1).getStringExtra("inner_adx_url"));

        // Interact type 3 starts no activity but shows a confirmation dialog, whose two buttons
        // are found by their text.
        assertNull(clickThrough(3, 1));
        assertEquals(HOST + "/app.apk", activity.getUrlByInteractType());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertNotNull(GWTestSupport.findByText(confirm.getWindow().getDecorView(), "\u53d6\u6d88"));
        GWTestSupport.findByText(confirm.getWindow().getDecorView(), "\u4e0b\u8f7d").performClick();
        // Pressing the download button dismisses the dialog and is expected to fetch the apk and
        // fire the download-end tracker.
        assertFalse(confirm.isShowing());
        waitUntil(() -> hit("/app.apk") && hit("/dlend"));
        // Start trackers fire for deeplink, mini-program and download, while the deeplink and
        // mini-program success trackers never do.
        waitUntil(() -> hit("/dpstart") && !hit("/dpok") && hit("/ministart") && !hit("/miniok") && hit("/dlstart"));
    }

    @Test
    public void clickMacrosAreFilledOnlyForClickTypesOneAndThree() throws Exception {
        // With click type 2 the position macros are expected to read -999.
        clickThrough(2, 2);
        waitUntil(() -> hit("/click?x=-999&cx=-999"));
        events.clear();
        show(payload(1, 2, 3, 1, "video.mp4"), false, 5);
        View slide = view(R.id.tp_inner_fullscreen_slide);
        assertEquals(View.VISIBLE, slide.getVisibility());
        slide.performClick();
        // Click type 3 fills the macros; a plain performClick has no touch, so they read 0.
        waitUntil(() -> hit("/click?x=0&cx=0"));
        // No click tracker request may carry a numeric &w= value, i.e. the click's width macro is
        // never filled with a number.
        assertFalse(requests.toString(), requests.toString().matches("(?s).*&w=\\d.*"));
    }

    @Test
    public void slideFlingRecordsWhereItStartedAndEnded() throws Exception {
        show(payload(1, 2, 3, 1, "video.mp4"), false, 5);
        View slide = view(R.id.tp_inner_fullscreen_slide);
        long t = android.os.SystemClock.uptimeMillis();
        // A drag up from y 465 to y 265 at x 100, in three events on the same down time.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 465, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 365, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 265, 0));
        assertEquals(Arrays.asList("impression", "clicked"), events);
        // The tracker is expected to record the down x, the down y and the up y of the fling.
        waitUntil(() -> hit("/click?x=100&cx=100&cy=465&cuy=265"));
    }

    @Test
    public void shownAdWithoutAPayloadABidOrAnAdCloses() throws Exception {
        // Each payload loads without a usable ad; the activity started by show() finishes as soon
        // as it is set up.
        for (String payload : new String[]{"", "{\"seatbid\":[]}", "{\"seatbid\":[{\"bidcn\":{\"interact_type\":1}}]}"}) {
            events.clear();
            InnerFullScreenMgr mgr = load("unit-1", payload, false, 5);
            mgr.show();
            Intent started = shadowOf(app).getNextStartedActivity();
            InnerActivity closing = Robolectric.buildActivity(InnerActivity.class, started).setup().get();
            assertTrue(closing.isFinishing());
            // Only the bid without an ad fails with 1100 and no close; the empty payload and the
            // empty bid list fail with 1001 and then report closed.
            assertEquals(payload.contains("bidcn") ? Arrays.asList("failed:1100")
                    : Arrays.asList("failed:1001", "closed"), events);
        }
    }

    @Test
    public void fullAreaClickOnTheActionViewJumps() throws Exception {
        // Click area 2 makes the whole action view clickable, so a tap there opens the landing
        // page in the web view.
        show(payload(1, 2, 1, 2, "video.mp4"), false, 5);
        view(R.id.tp_inner_action).performClick();
        assertEquals(Arrays.asList("impression", "clicked"), events);
        assertEquals(InnerWebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
