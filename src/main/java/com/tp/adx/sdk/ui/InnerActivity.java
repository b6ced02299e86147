/*
 * Runs a full-screen ad, either video or a still image, for an ad unit that was registered with
 * InnerFullScreenMgr before start is called. init reads that registration (payload, bid, listener,
 * mute, reward and skip settings), then initView picks video playback or a 30-tick image
 * countdown. Both paths end in videoComplete and showEndCard. Clicks from the action view, media
 * view and second end card go through onThirdPicActionListener, which fills the click macros
 * before onJumpAction opens a landing page, deep link, download dialog, quick-app scheme or mini
 * program. Closing sends the close event, may fire onReward, and unregisters the ad unit in
 * onDestroy.
 */
package com.tp.adx.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tp.adx.R;
import com.tp.adx.open.InnerSdk;
import com.tp.adx.open.TPInnerAdListener;
import com.tp.adx.open.TPInnerMediaView;
import com.tp.adx.sdk.InnerFullScreenMgr;
import com.tp.adx.sdk.bean.TPFullScreenInfo;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.common.GlobalInner;
import com.tp.adx.sdk.common.InnerImageLoader;
import com.tp.adx.sdk.common.InnerTaskManager;
import com.tp.adx.sdk.event.InnerSendEventMessage;
import com.tp.adx.sdk.tracking.InnerMediaNotificationUtils;
import com.tp.adx.sdk.tracking.InnerTrackNotification;
import com.tp.adx.sdk.ui.views.InnerNativeConfirmDialog;
import com.tp.adx.sdk.ui.views.reward.FullScreenActionView;
import com.tp.adx.sdk.ui.views.reward.InnerSecondEndCardView;
import com.tp.adx.sdk.util.Audio;
import com.tp.adx.sdk.util.BitmapUtil;
import com.tp.adx.sdk.util.ImageLoader;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.adx.sdk.util.ResourceUtils;
import com.tp.common.network.AdxResourceManager;
import com.tp.common.network.ApkDownloadManager;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

/**
 * Reads the registered settings once in onCreate and keeps all playback, countdown and reward
 * state in fields. The back key is swallowed, so the ad can only be left through the close, skip
 * or dismiss paths below.
 */
public class InnerActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "InnerSDK";

    private FullScreenActionView tp_inner_action;
    private ImageView tp_img_blur; // 图片模糊效果
    private ViewGroup tp_inner_activity_main;
    private InnerSecondEndCardView tp_inner_second_endcard;

    /**
     * X of the last touch seen by dispatchTouchEvent; onFinish sends it with the close event.
     */
    private float touchX = 0.0F;

    private float touchY = 0.0F;

    // activity是否结束
    private boolean isDestroy;

    private TPInnerMediaView inner_mediaview;

    private TPInnerAdListener tpInnerAdListener;
    // 是否激励调用
    private boolean isCallReward;
    private int mScreenWidth;
    private int mScreenHeight;

    private ImageView img_endcard;
    private ImageView img_mute;
    private ImageView img_close;
    private LinearLayout layout_close;

    // 是否静音
    private boolean isMute;
    // 是否是暂停
    private boolean isPause;
    private boolean isSkip;
    // 是否视频播放完成
    private boolean isVideoComplete;
    // 倒计时
    private TextView tv_countdown;

    private InnerSendEventMessage innerSendEventMessage;
    /**
     * Equal to 1 for a rewarded ad. That value shows the rewarded close layout, the "watch N
     * seconds" countdown text and the onReward callback. Any other value uses the skippable
     * countdown instead.
     */
    private int isRewarded;
    // 是否可以跳过
    private boolean canSkip;

    private TPPayloadInfo payloadInfo;
    private TPPayloadInfo.SeatBid.BidCn bidInfo;
    private String adUnitId; //广告位id
    /**
     * Macro values for tracking URLs, built from the payload in initView and later updated by
     * setClickMacroMap before click tracking is sent.
     */
    protected Map<String, Long> trackingMacroMap;
    private Bitmap blurBitmap;

    // 多少秒后可以跳过
    private int skipTime;
    private String endCardUrl;
    private TextView tp_tv_ad;
    private InnerNativeConfirmDialog innerNativeConfirmDialog;
    private boolean canSecondCardFullClick;

    /**
     * Raw touch coordinates reported through onThirdPicActionListener.onTouch. setClickMacroMap
     * turns them into the click macros.
     */
    private int touchScreenDownX;
    private int touchScreenDownY;
    private int touchScreenUpX;
    private int touchScreenUpY;

    /**
     * Intent extra keys read by InnerWebViewActivity for the landing URL and the payload.
     */
    private static final String INNER_ADX_URL = "inner_adx_url";
    private static final String INNER_ADX_TP = "inner_adx_tp";


    /**
     * adUnitId is the key under which the ad was registered with InnerFullscreenAdMessager, and
     * init looks it up again. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an
     * application context, start this screen.
     */
    public static void start(Context context, String adUnitId) {

        Intent intent = new Intent(context, InnerActivity.class);
        intent.putExtra("adUnitId", adUnitId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutIdByName(this, "tp_activity_layout_inner_fullscreen"));
        init();
    }

    /**
     * Screen orientation is locked before anything else. If the payload or the bid is missing, the
     * listener gets onAdClosed, a failure is reported and the activity finishes before any view is
     * set up.
     */
    private void init() {
        getScreenParams();
        Intent intent = getIntent();
        adUnitId = intent.getStringExtra("adUnitId");

        TPFullScreenInfo tpFullScreenInfo = InnerFullScreenMgr.InnerFullscreenAdMessager.getInstance().getListener(adUnitId);
        // This messenger from the registration only serves the failure reports for a missing
        // payload or bid. Once both exist, a new one built for this ad unit and payload replaces
        // it.
        innerSendEventMessage = tpFullScreenInfo.getInnerSendEventMessage();
        tpInnerAdListener = tpFullScreenInfo.getTpInnerAdListener();
        payloadInfo = tpFullScreenInfo.getTpPayloadInfo();
        if (null == payloadInfo) {
            if (tpInnerAdListener != null) {
                tpInnerAdListener.onAdClosed();
            }
            showFailed("900");
            finish();
            return;
        }

        bidInfo = tpFullScreenInfo.getBidInfo();
        if (null == bidInfo) {
            if (tpInnerAdListener != null)
                tpInnerAdListener.onAdClosed();
            showFailed("900");
            finish();
            return;
        }

        adUnitId = tpFullScreenInfo.getAdUnitId();

        // 是否静音
        isMute = tpFullScreenInfo.isMute();

        // The ad plays muted when the registration asks for it, or when Audio.isAudioSilent
        // reports the device as silent.
        if (!isMute) {
            isMute = Audio.isAudioSilent(this);
        }

        isRewarded = tpFullScreenInfo.getIsRewarded();

        skipTime = tpFullScreenInfo.getSkipTime();
        canSecondCardFullClick = tpFullScreenInfo.isCanSecondCardFullClick();
        innerSendEventMessage = new InnerSendEventMessage(this, adUnitId, payloadInfo);

        initView();
    }

    /**
     * Wires the controls, then resolves the end-card URL, sends the show-start event and builds
     * the macro map. Only after that does it pick the video or image path, because the image path
     * needs endCardUrl and impression tracking needs the macro map.
     */
    private void initView() {
        img_mute = findViewById(ResourceUtils.getViewIdByName(this, "tp_img_mute"));
        img_mute.setOnClickListener(this);
        img_close = findViewById(ResourceUtils.getViewIdByName(this, "tp_img_close"));
        layout_close = findViewById(ResourceUtils.getViewIdByName(this, "tp_layout_close"));

        img_close.setOnClickListener(this);
        layout_close.setOnClickListener(this);

        // Only rewarded ads keep the close layout visible.
        if (isRewarded != 1) {
            layout_close.setVisibility(View.GONE);
        }

        tp_tv_ad = findViewById(ResourceUtils.getViewIdByName(this, "tp_tv_ad"));
        tp_inner_action = findViewById(ResourceUtils.getViewIdByName(this, "tp_inner_action"));
        tp_inner_action.init(bidInfo, payloadInfo, onThirdPicActionListener);

        tv_countdown = findViewById(ResourceUtils.getViewIdByName(this, "tp_tv_countdown"));
        tv_countdown.setOnClickListener(this);

        img_endcard = findViewById(ResourceUtils.getViewIdByName(this, "tp_img_endcard"));
        tp_inner_second_endcard = findViewById(ResourceUtils.getViewIdByName(this, "tp_inner_second_endcard"));
        tp_img_blur = findViewById(ResourceUtils.getViewIdByName(this, "tp_img_blur"));
        tp_inner_activity_main = findViewById(ResourceUtils.getViewIdByName(this, "tp_inner_activity_main"));

        img_endcard.setOnClickListener(this);

        findViewById(ResourceUtils.getViewIdByName(this, "tp_layout_ad")).setOnClickListener(this);

        tp_img_blur.setOnClickListener(this);

        inner_mediaview = findViewById(ResourceUtils.getViewIdByName(this, "tp_inner_mediaview"));

        initEndCard();

        innerSendEventMessage.sendShowAdStart();

        trackingMacroMap = InnerTrackNotification.getDefaultMacroMap(payloadInfo);

        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidInfo.getAd();

        if (null == ad) {
            showFailed("401");
            finish();
            return;
        }

        // adtype 2 为视频广告，其余按图片素材展示
        if (ad.getAdtype() == 2) {
            initMediaPlayer();
        } else {
            if (!TextUtils.isEmpty(endCardUrl)) {
                initPicResourceInterstitial();
                countDownPicResource();
                impression();
            } else {
                showFailed("401");
                finish();
            }
        }
    }

    /**
     * Each tick runs on the task manager's background handler one second after it is posted, and
     * updates the UI on the main thread.
     */
    private void countDownPicResource() {
        InnerTaskManager.getInstance().getThreadHandler().postDelayed(picResourceRunnable, 1000);
    }

    /**
     * Image ads count 30 ticks of one second. The counter goes 29, 28, … 0, and the tick that
     * brings it to -1 calls videoComplete, about 31 seconds after the first post.
     */
    private final int PICRESOURCE_COUNTDOWN = 30;
    private int picResourceCountdown = PICRESOURCE_COUNTDOWN;

    private Runnable picResourceRunnable = new Runnable() {

        @Override
        public void run() {
            // After onDestroy the chain stops here, because no further tick is posted.
            if (isDestroy) {
                return;
            }
            picResourceCountdown--;
            InnerTaskManager.getInstance().runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    // This gives the number of ticks that have run so far, plus one. With skipTime
                    // 5, the ticks at 29, 28 and 27 give 2, 3 and 4. At 26 it gives 5, so the
                    // label changes to the "26s | skip" form and tv_countdown starts closing the
                    // ad.
                    if (PICRESOURCE_COUNTDOWN - picResourceCountdown + 1 >= skipTime) {
                        tv_countdown.setText(picResourceCountdown + "s | 跳过");
                        canSkip = true;
                    } else {
                        tv_countdown.setText(picResourceCountdown + "s");
                    }

                    // Posts the next tick while the counter is still zero or above.
                    if (picResourceCountdown + 1 > 0) {
                        countDownPicResource();
                    } else {
                        videoComplete();
                    }
                }
            });

        }
    };

    /**
     * Shows the still image in place of the media view. The image is loaded from endCardUrl into
     * img_endcard.
     */
    private void initPicResourceInterstitial() {
        img_endcard.setVisibility(View.VISIBLE);
        inner_mediaview.setVisibility(View.GONE);
        InnerImageLoader.getInstance().loadImage(img_endcard, endCardUrl);
    }

    /**
     * Returns the main layout's screen position as {x, y}, or {0, 0} when that layout was not
     * found.
     */
    public int[] getAdLayoutLocation() {
        int[] loc = new int[2];
        if (tp_inner_activity_main != null)
            tp_inner_activity_main.getLocationOnScreen(loc);
        return loc;
    }

    /**
     * Only click types 1 and 3 fill the macros. Raw screen coordinates go into the CLIENT macros,
     * and the same coordinates relative to adSize, the ad layout origin, go into the plain ones.
     * For example, a down at (540, 1200) with the layout at (0, 80) stores __DOWN_Y__ as 1120.
     * Both timestamp macros share one clock reading.
     */
    protected void setClickMacroMap(long downX, long downY, long upX, long upY, int[] adSize) {

        TPPayloadInfo.Ext extInfo = payloadInfo.getExt();
        if (extInfo != null) {
            int clickType = extInfo.getCn_splash_config().getClick_type();

            if ((clickType == 1 || clickType == 3) && adSize != null && adSize.length >= 2) {
                trackingMacroMap.put("__CLIENT_DOWN_X__", downX);
                trackingMacroMap.put("__CLIENT_DOWN_Y__", downY);
                trackingMacroMap.put("__CLIENT_UP_X__", upX);
                trackingMacroMap.put("__CLIENT_UP_Y__", upY);

                trackingMacroMap.put("__DOWN_X__", downX - adSize[0]);
                trackingMacroMap.put("__DOWN_Y__", downY - adSize[1]);
                trackingMacroMap.put("__UP_X__", upX - adSize[0]);
                trackingMacroMap.put("__UP_Y__", upY - adSize[1]);

                long timestamp = System.currentTimeMillis();
                trackingMacroMap.put("__TIMESTAMP__", timestamp);
                trackingMacroMap.put("__TIMESTAMP_SECONDS__", timestamp / 1000);
            }
        }
    }

    /**
     * A blurred first frame is used as the background. Any failure while reading or blurring it is
     * swallowed, so playback setup still goes on without a blur.
     */
    private void initMediaPlayer() {
        inner_mediaview.setVideoConfig(bidInfo, onThirdPicActionListener);
        try {
            Bitmap bitmap = getFirstFrame();
            if (bitmap != null) {
                blurBitmap = BitmapUtil.blurBitmap(this, bitmap);
                if (blurBitmap != null) tp_img_blur.setImageBitmap(blurBitmap);
            }
        } catch (Throwable e) {

        }
        // The view gets the mute state first, and setMute then sets the matching icon.
        inner_mediaview.setIsMute(isMute);
        setMute();

        inner_mediaview.setOnPlayerListener(new TPInnerMediaView.OnPlayerListener() {

            @Override
            public void onVideoPlayStart() {
                if (tpInnerAdListener != null) {
                    tpInnerAdListener.onVideoStart();
                }

                // Sends 0% progress tracking before the countdown becomes visible and the
                // impression is sent.
                sendVideoPlayProgressTrack(0);
                startVideo();
            }

            @Override
            public void onVideoUpdateProgress(int progress, int duration) {
                // 最多播放30秒
                int rewardTime = inner_mediaview.getVideoLength() < 30000 ? inner_mediaview.getVideoLength() : 30000;

                // Integer division truncates toward zero. At progress 4200 of a 15000 ms video
                // this gives 10, shown as 11. Up to 999 ms past rewardTime it still gives 0, so
                // the labels keep updating until the value turns negative.
                int leftPlayTime = (rewardTime - progress) / 1000;
                if (leftPlayTime >= 0) {
                    // Whole seconds the user must watch to earn the reward, capped at 30. A 45000
                    // ms video gives 30, and a 12500 ms video gives 12.
                    int showRewardTime = inner_mediaview.getVideoLength() / 1000 < 30 ? (inner_mediaview.getVideoLength() / 1000) : 30;
                    if (isRewarded == 1) {
                        tv_countdown.setText("观看" + (leftPlayTime + 1) + "秒即可获得奖励");
                    } else {

                        // Non-rewarded videos become skippable once the elapsed whole seconds
                        // reach skipTime. From then on a tap on tv_countdown closes the ad.
                        if (progress / 1000 >= skipTime) {
                            tv_countdown.setText((leftPlayTime + 1) + "s | 跳过");
                            canSkip = true;
                        } else {
                            tv_countdown.setText((leftPlayTime + 1) + "s");
                        }
                    }

                    // The reward is only marked here. onReward fires later, when the ad is closed.
                    if (isRewarded == 1 && progress >= showRewardTime * 1000 && !isCallReward) {
                        isCallReward = true;
                    }
                }

                // A video still running after 30 whole seconds (progress 31000 ms or more) is
                // forced to end. isVideoComplete stops onVideoPlayCompletion from running
                // videoComplete a second time.
                if (progress / 1000 > 30 && !isVideoComplete) {
                    isVideoComplete = true;
                    inner_mediaview.seekToEnd();
                    videoComplete();
                }
            }

            @Override
            public void onVideoPlayCompletion() {
                Log.v(TAG, "onVideoPlayCompletion");
                if (isVideoComplete) {
                    return;
                }
                isVideoComplete = true;
                videoComplete();
            }

            @Override
            public void onVideoShowFailed() {
                // On a playback failure, the failure is reported and the end card is shown instead
                // of a countdown.
                showFailed("405");
                showEndCard();
            }

            @Override
            public void onVideoPlayProgress(int progress) {
                sendVideoPlayProgressTrack(progress);
            }

            @Override
            public void onVideoMute() {
                Log.v(TAG, "onVideoMute");
            }

            @Override
            public void onVideoNoMute() {
                Log.v(TAG, "onVideoNoMute");
            }
        });

        inner_mediaview.setOnClickListener(this);
    }

    /**
     * Shared end step for both the image countdown and the video. It sends the show-end event,
     * marks a rewarded ad as earned even if it ended early, shows the end card, sends 100%
     * progress and releases the player.
     */
    private void videoComplete() {
        innerSendEventMessage.sendShowEndAd(1);
        if (isRewarded == 1 && !isCallReward) {
            isCallReward = true;
        }

        showEndCard();
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onVideoEnd();
        }
        sendVideoPlayProgressTrack(100);
        if (inner_mediaview != null) {
            inner_mediaview.release();
        }
    }

    /**
     * The countdown label stays hidden until playback actually starts. Video impressions are
     * counted from here rather than from setup.
     */
    private void startVideo() {
        tv_countdown.setVisibility(View.VISIBLE);
        impression();
    }

    private void impression() {
        impressionCallback();
    }

    /**
     * Sends impression tracking with the current macro map, then notifies the listener.
     */
    private void impressionCallback() {
        InnerTrackNotification.sendImpressionNotification(bidInfo, innerSendEventMessage, trackingMacroMap);
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdImpression();
        }
    }


    /**
     * adshow failed
     *
     * @param errorMsg
     */
    private void showFailed(String errorMsg) {
        // Reports the show as ended with code 24. Nothing is sent before the event messenger
        // exists.
        if (innerSendEventMessage != null)
            innerSendEventMessage.sendShowEndAd(24);
    }


    /**
     * Progress tracking needs bid data, so without a bid nothing is sent.
     */
    private void sendVideoPlayProgressTrack(int percent) {
        if (bidInfo == null) {
            return;
        }
        InnerMediaNotificationUtils.getInstance().sendProgressNotification(percent, bidInfo);
    }

    /**
     * Locks the orientation to the shape of the display at launch. Wider than tall gives sensor
     * landscape, and otherwise, square included, gives portrait.
     */
    private void getScreenParams() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;

        if (mScreenWidth > mScreenHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * 设置静音
     */
    private void setMute() {

        // Uses the icon that matches the current state, then applies the state to the player if
        // there is one.
        if (isMute) {
            img_mute.setBackgroundResource(R.drawable.tp_inner_video_mute);
        } else {
            img_mute.setBackgroundResource(R.drawable.tp_inner_video_no_mute);
        }

        if (inner_mediaview != null) {
            inner_mediaview.setMute(isMute);
        }
    }

    /**
     * Close path for the close controls and the skip label. onReward fires only when the reward
     * was earned on a rewarded ad, then the close event is sent with the last touch point. Both
     * the close event and onAdClosed are sent only when a listener exists, but the activity always
     * finishes.
     */
    private void onFinish() {
        if (tpInnerAdListener != null) {
            if (isCallReward) {
                if (tpInnerAdListener != null && isRewarded == 1) {
                    tpInnerAdListener.onReward();
                }
            }

            innerSendEventMessage.sendCloseAd(touchX, touchY);

            tpInnerAdListener.onAdClosed();
        }

        finish();
    }

    /**
     * View ids are looked up by resource name on every click. The end-card image, blur layer, ad
     * layout and media view are also registered here but match no branch, so taps on them do
     * nothing in this method.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getViewIdByName(this, "tp_img_mute")) {
            isMute = !isMute;
            setMute();
        } else if (id == ResourceUtils.getViewIdByName(this, "tp_layout_close") || id == ResourceUtils.getViewIdByName(this, "tp_img_close")) {
            onFinish();
        } else if (id == ResourceUtils.getViewIdByName(this, "tp_tv_countdown")) {
            if (canSkip) {
                onFinish();
            }
        }
    }

    /**
     * Records the coordinates of every touch event before it is dispatched, so onFinish can report
     * where the user last touched. The event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        String result = "You click at x = " + ev.getX() + " and y = " + ev.getY();
        touchX = ev.getX();
        touchY = ev.getY();
        InnerLog.v(result);

        return super.dispatchTouchEvent(ev);
    }


    /**
     * onClickJump
     */
    private void mediaViewClick() {
        String url = getUrlByInteractType();
        int interactType = bidInfo.getInteract_type();
        onJumpAction(url, interactType);
    }

    /**
     * Picks the action URL for the bid's interact type: 2 landing page, 3 app download, 4 deep
     * link, 6 quick app. Type 5 and unknown types give "", as does a missing action; the
     * mini-program jump reads its own fields instead.
     */
    public String getUrlByInteractType() {
        TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
        if (action == null) {
            return "";
        }

        String url = "";

        int interactType = bidInfo.getInteract_type();
        switch (interactType) {
            case 4:
                url = action.getDeeplink_url();
                break;
            case 3:
                url = action.getApp_download_url();
                break;
            case 2:
                url = action.getLandingpage_url();
                break;
            case 5:
                break;
            case 6:
                url = action.getQuick_app_url();
                break;
        }

        return url;
    }

    /**
     * Sends click-start and onAdClicked, then opens the target for the given type. Any throwable
     * during the jump makes the click-end code 32. Otherwise it is 1, which also covers types with
     * no matching case.
     */
    protected boolean onJumpAction(String url, int type) {
        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdStart();
        }
        if (tpInnerAdListener != null) {
            tpInnerAdListener.onAdClicked();
        }

        boolean isSuccess = true;
        String error = null;
        try {
            switch (type) {
                case 2:
                    startHtmlActivity(this, url);
                    break;
                case 4:
                    // A deep link that cannot be opened falls back to the landing page, when the
                    // bid has one.
                    boolean isAppInstalled = openDeepLink(this, url);
                    if (!isAppInstalled) {
                        TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
                        if (action != null) {
                            String landUrl = action.getLandingpage_url();
                            if (!TextUtils.isEmpty(landUrl)) {
                                startHtmlActivity(this, landUrl);
                            }
                        }
                    }
                    break;
                case 6://快应用
                    startScheme(this, url);
                    break;
                case 3:
                    // A download first asks the user in a confirm dialog. A jump from the dialog
                    // re-enters this method, so click-start and click-end events are sent again.
                    // Download start and success send their own tracking.
                    innerNativeConfirmDialog = new InnerNativeConfirmDialog(this, bidInfo, new TPInnerNativeSplashFactory.OnActionListener() {
                        @Override
                        public void onDismiss() {
                            if (innerNativeConfirmDialog != null) {
                                innerNativeConfirmDialog.dismiss();
                            }
                        }

                        @Override
                        public void onJump(String url, int interactType) {
                            onJumpAction(url, interactType);
                        }

                        @Override
                        public void onTouch(int x, int y, int touchType) {

                        }

                        @Override
                        public void onFling(long width, long height, long adType) {

                        }
                    }, new ApkDownloadManager.OnDownloadStatusListener() {
                        @Override
                        public void onStart() {
                            InnerTrackNotification.sendDownloadStartNotification(bidInfo, trackingMacroMap);
                        }

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onSuccess() {
                            InnerTrackNotification.sendDownloadEndNotification(bidInfo, trackingMacroMap);
                        }
                    });

                    innerNativeConfirmDialog.show();
                    break;
                case 5:
                    final Context contextWx = this;
                    // A mini-program launch that fails falls back to the landing page through the
                    // callback, using the activity captured as contextWx.
                    startWxMiniProgram(this, new OnWxMiniprogramJumpStatus() {
                        @Override
                        public void onSendFinish(boolean success) {
                            if (!success) {
                                TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
                                if (action != null) {
                                    String landUrl = action.getLandingpage_url();
                                    if (!TextUtils.isEmpty(landUrl)) {
                                        startHtmlActivity(contextWx, landUrl);
                                    }
                                }
                            }
                        }
                    });
                    break;
            }
        } catch (Throwable e) {
            error = e.getMessage();
            InnerLog.v(TAG, "onJumpAction:" + error);
            isSuccess = false;
        }

        if (innerSendEventMessage != null) {
            innerSendEventMessage.sendClickAdEnd(!isSuccess ? 32 : 1);
        }
        return isSuccess;
    }

    /**
     * Deep-link start tracking is always sent. The result is true only when the URL is non-empty
     * and startActivity does not throw, and only then is success tracking sent.
     */
    protected boolean openDeepLink(Context context, String deepLinkUrl) {
        boolean isAppInstalled = false;
        InnerTrackNotification.sendDeeplinkStartNotification(bidInfo, trackingMacroMap);
        try {
            if (!TextUtils.isEmpty(deepLinkUrl)) {
                Uri uri = Uri.parse(deepLinkUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                isAppInstalled = true;
            }
        } catch (Throwable e) {
        }
        if (isAppInstalled) {
            InnerTrackNotification.sendDeeplinkSuccessNotification(bidInfo, trackingMacroMap);
        }
        return isAppInstalled;
    }


    /**
     * Reports every outcome through the callback. It reports false when no app id is configured,
     * when the action or its username or path is missing, when the request is not sent, or on any
     * throwable. Start tracking is sent just before the request, and success tracking only when
     * the SDK's callback reports true.
     */
    protected void startWxMiniProgram(Context context, final OnWxMiniprogramJumpStatus onWxMiniprogramJumpStatus) {
        String wx_appId = GlobalInner.getInstance().getWxAppId();
        if (TextUtils.isEmpty(wx_appId) && onWxMiniprogramJumpStatus != null) {
            onWxMiniprogramJumpStatus.onSendFinish(false);
            return;
        }

        try {
            TPPayloadInfo.SeatBid.BidCn.Action action = bidInfo.getAction();
            if (action == null && onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
                return;
            }

            String username = action.getWxoid();
            String path = action.getWxp();

            if ((TextUtils.isEmpty(username) || TextUtils.isEmpty(path)) && onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
                return;
            }

            InnerTrackNotification.sendMiniStartNotification(bidInfo, trackingMacroMap);

            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, wx_appId);

            WXLaunchMiniProgram.Req request = new WXLaunchMiniProgram.Req();
            request.userName = username;
            request.path = path;
            // Asks the SDK for the release build of the mini program.
            request.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

            boolean sent = wxApi.sendReq(request, new SendReqCallback() {
                public void onSendFinish(boolean ret) {
                    if (onWxMiniprogramJumpStatus != null) {
                        onWxMiniprogramJumpStatus.onSendFinish(ret);
                    }
                    if (ret) {
                        InnerTrackNotification.sendMiniSuccessNotification(bidInfo, trackingMacroMap);
                    }
                }
            });
            // Without WeChat, sendReq returns false and never calls back.
            if (!sent && onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (onWxMiniprogramJumpStatus != null) {
                onWxMiniprogramJumpStatus.onSendFinish(false);
            }
        }
    }

    /**
     * Depending on InnerSdk.isJumpWebViewOutSide, the URL opens either in an external browsable
     * handler or in InnerWebViewActivity, which receives the URL and the payload.
     */
    protected void startHtmlActivity(Context context, String clickUrl) {
        Intent it;
        if (InnerSdk.isJumpWebViewOutSide()) {
            it = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
            it.addCategory(Intent.CATEGORY_BROWSABLE);
        } else {
            it = new Intent(context, InnerWebViewActivity.class);
            it.putExtra(INNER_ADX_URL, clickUrl);
            it.putExtra(INNER_ADX_TP, payloadInfo);
        }

        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * The scheme is opened only when some activity resolves it. When none does, the method returns
     * without error, so onJumpAction records the click end as code 1.
     */
    protected void startScheme(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setData(uri);
            if (it.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the action view, the media view and the second end card. It records touch points,
     * handles dismiss and routes jumps with click-macro and click tracking.
     */
    private TPInnerNativeSplashFactory.OnActionListener onThirdPicActionListener = new TPInnerNativeSplashFactory.OnActionListener() {
        @Override
        public void onTouch(int x, int y, int touchType) {
            if (touchType == MotionEvent.ACTION_UP) {
                touchScreenUpX = x;
                touchScreenUpY = y;
            } else if (touchType == MotionEvent.ACTION_DOWN) {
                touchScreenDownX = x;
                touchScreenDownY = y;
            }
        }

        // Close path from the shown views. Unlike onFinish, the close event is sent without a
        // touch point and is sent even when no listener exists. The reward rule is the same.
        @Override
        public void onDismiss() {
            if (innerSendEventMessage != null) {
                innerSendEventMessage.sendCloseAd(0.0F, 0.0F);
            }

            if (tpInnerAdListener != null) {
                if (isCallReward) {
                    if (isRewarded == 1) {
                        tpInnerAdListener.onReward();
                    }
                }
                tpInnerAdListener.onAdClosed();
            }
            finish();
        }

        @Override
        public void onFling(long width, long height, long downTime) {

        }

        @Override
        public void onJump(String url, int interactType) {
            Log.v(TAG, "onClick");
            // The macros must be filled before onJumpAction, because click tracking is sent right
            // after the jump with these values.
            setClickMacroMap(touchScreenDownX, touchScreenDownY,
                    touchScreenUpX, touchScreenUpY, getAdLayoutLocation());
            onJumpAction(url, interactType);
            InnerTrackNotification.sendClickNotification(bidInfo, innerSendEventMessage, trackingMacroMap);
        }
    };

    /**
     * Takes the first image with a non-empty URL as the end card and loads it in the background.
     * On success it sets the end-card bitmap and stores its blur, which showEndCard applies to the
     * background.
     */
    private void initEndCard() {

        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidInfo.getAd();
        if (ad == null) {
            return;
        }

        List<TPPayloadInfo.SeatBid.BidCn.Ad.Images> imagesList = ad.getImages();

        if (imagesList != null && imagesList.size() > 0 && !TextUtils.isEmpty(imagesList.get(0).getUrl())) {
            endCardUrl = imagesList.get(0).getUrl();
        }

        if (!TextUtils.isEmpty(endCardUrl)) {
            InnerImageLoader.getInstance().loadImage(endCardUrl, new ImageLoader.ImageLoaderListener() {
                @Override
                public void onSuccess(String url, Bitmap bitmap) {
                    if (bitmap != null) {
                        img_endcard.setImageBitmap(bitmap);
                        blurBitmap = BitmapUtil.blurBitmap(InnerActivity.this, bitmap);
                    }
                }

                @Override
                public void onFail(String url, String msg) {

                }
            });
        }
    }

    /**
     * Hides the countdown, mute and close controls and shows the second end card. With the back
     * key swallowed, onThirdPicActionListener.onDismiss is then the only finish path left in this
     * class. The return value tells whether a still end-card image was available to replace the
     * media view.
     */
    private boolean showEndCard() {
        tv_countdown.setVisibility(View.GONE);
        img_mute.setVisibility(View.GONE);
        img_close.setVisibility(View.GONE);
        layout_close.setVisibility(View.GONE);
        tp_inner_second_endcard.setVisibility(View.VISIBLE);
        tp_inner_second_endcard.setData(bidInfo, canSecondCardFullClick, onThirdPicActionListener);

        tp_inner_action.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(endCardUrl)) {
            img_endcard.setVisibility(View.VISIBLE);
            inner_mediaview.setVisibility(View.GONE);
            if (blurBitmap != null)
                tp_img_blur.setImageBitmap(blurBitmap);
            return true;
        }
        return false;
    }

    /**
     * Returns null when the ad has no video or no video URL. Otherwise it reads the frame from the
     * descriptor returned by getVideoFileDescriptor.
     */
    public Bitmap getFirstFrame() throws java.io.IOException {

        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidInfo.getAd();
        if (ad == null) {
            return null;
        }

        TPPayloadInfo.SeatBid.BidCn.Ad.Video video = ad.getVideo();
        if (video == null) {
            return null;
        }

        String videoUrl = video.getUrl();

        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }

        // The frame is read from the cached file, not the network URL. The retriever is released
        // right after one frame, or after the failure to read it.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        final FileDescriptor videoFD = getVideoFileDescriptor(videoUrl);
        Bitmap bmp;
        try {
            media.setDataSource(videoFD);

            bmp = media.getFrameAtTime();
        } finally {
            media.release();
        }

        return bmp;
    }


    /**
     * 获取视频的FileDescriptor
     *
     * @param videoUrl
     * @return
     */
    private FileDescriptor getVideoFileDescriptor(final String videoUrl) {
        // The stream is closed only when getting the descriptor fails. On success it stays open,
        // because the descriptor is only valid while its stream is open.
        FileInputStream inputStream = AdxResourceManager.getInstance().getInputStream(videoUrl);

        // Stays true until getFD succeeds. The close below depends on it, so a stream is closed
        // only when no descriptor came from it.
        boolean noDescriptor = true;
        FileDescriptor fd = null;
        if (inputStream != null) {
            try {
                fd = inputStream.getFD();
                noDescriptor = false;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (noDescriptor && inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Null when no stream was available for the URL or getFD failed.
        return fd;
    }

    @Override
    protected void onResume() {
        isPause = false;

        // Restarts playback on return to the foreground when the player is not already running.
        if (inner_mediaview != null && !inner_mediaview.isPlaying() && !isSkip) {
            inner_mediaview.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        isPause = true;
        // Pauses playback whenever the activity leaves the foreground.
        if (inner_mediaview != null) {
            inner_mediaview.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // isDestroy stops the image countdown on its next tick. Unregistering frees the ad unit's
        // entry, so a second show needs a new registration.
        isDestroy = true;
        InnerFullScreenMgr.InnerFullscreenAdMessager.getInstance().unRegister(adUnitId);
        if (inner_mediaview != null) {
            inner_mediaview.release();
        }

        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the ad cannot be left with it.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback for the mini-program jump. isSuccess is false on every failure path of
     * startWxMiniProgram, and otherwise carries the SDK's own send result.
     */
    public interface OnWxMiniprogramJumpStatus {
        void onSendFinish(boolean isSuccess);
    }

}
