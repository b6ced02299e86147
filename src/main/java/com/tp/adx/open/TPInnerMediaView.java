/*
 * Plays an ad's cached video onto a TextureView surface and reports playback to an
 * OnPlayerListener. setVideoConfig opens the cached stream and prepares a MediaPlayer
 * asynchronously. The surface and preparation can arrive in either order, and start() may be
 * called before preparation ends, which the prepared and wantPlay flags settle. While playing, a
 * runnable on the main thread reports the position every 250 ms and fires each quarter mark once.
 * release() ends playback for good, and every later player call is guarded by the released flag.
 */
package com.tp.adx.open;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.util.InnerLog;
import com.tp.common.network.AdxResourceManager;

import java.io.FileInputStream;

/**
 * Plays the cached copy of an ad's video and reports the position in ms, the 25/50/75 percent
 * marks, the completion or the failure. Touches on it go to the action listener as raw points.
 */
public class TPInnerMediaView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * The period of the progress loop, so a quarter mark can be reported up to this late.
     */
    private static final int PROGRESS_INTERVAL_MS = 250;

    /**
     * The main looper, so progress and failure reports run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private FileInputStream source;
    private Surface surface;
    private OnPlayerListener listener;
    private TPInnerNativeSplashFactory.OnActionListener actionListener;
    /**
     * Starts muted. The value is applied when the player is prepared and whenever it changes.
     */
    private boolean mute = true;
    /**
     * Set only in onPrepared. Until then start, isPlaying and getVideoLength leave the player
     * alone.
     */
    private boolean prepared;
    /**
     * Remembers a start() made before preparation, so onPrepared can begin playback.
     */
    private boolean wantPlay;
    /**
     * Ensures onVideoPlayStart is reported only for the first start, not after each resume from a
     * pause.
     */
    private boolean started;
    private boolean released;
    /**
     * The next quarter mark to report. It only grows and is never reset, so 25, 50 and 75 each
     * fire at most once for this view.
     */
    private int nextMark = 25;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Not rescheduling here ends the loop once playback pauses, completes or is released.
            if (!isPlaying())
                return;
            int position = player.getCurrentPosition();
            int duration = player.getDuration();
            if (listener != null) {
                listener.onVideoUpdateProgress(position, duration);
                // Integer math in long, with no division. For example, at a duration of 20000 and
                // a position of 10000, 1000000 ≥ 500000 reports 25, then 1000000 ≥ 1000000 reports
                // 50, and 1500000 stops the loop. A late tick can report several marks.
                while (nextMark <= 75 && duration > 0 && position * 100L >= nextMark * (long) duration) {
                    listener.onVideoPlayProgress(nextMark);
                    nextMark += 25;
                }
            }
            // The runnable reposts itself while the video keeps playing.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public TPInnerMediaView(Context context) {
        this(context, null);
    }

    public TPInnerMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Prepares the cached video of the bid. A failure is reported once the listener is set.
     */
    public void setVideoConfig(TPPayloadInfo.SeatBid.BidCn bidCn, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        actionListener = onActionListener;
        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidCn == null ? null : bidCn.getAd();
        String url = ad == null || ad.getVideo() == null ? null : ad.getVideo().getUrl();
        // With no video URL, or no cached stream for it, no player is created and only a failure
        // is posted.
        source = url == null ? null : AdxResourceManager.getInstance().getInputStream(url);
        if (source == null) {
            postFailure("no cached video for " + url);
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Applies the mute setting chosen before preparation ended.
                applyVolume();
                if (wantPlay)
                    start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion stops the progress loop. The marks still unreported are then never
                // reported.
                handler.removeCallbacks(progress);
                if (listener != null)
                    listener.onVideoPlayCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                postFailure("player error " + what + "/" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            // Plays straight from the file descriptor of the cached stream, so the stream stays
            // open until release().
            player.setDataSource(source.getFD());
            // The surface exists only if the texture became available first. Otherwise
            // onSurfaceTextureAvailable attaches it later.
            if (surface != null)
                player.setSurface(surface);
            player.prepareAsync();
        } catch (Exception e) {
            postFailure(e.toString());
        }
    }

    private void postFailure(final String reason) {
        InnerLog.v("InnerSDK", "video failed: " + reason);
        // Posting, rather than calling directly, lets a listener set right after setVideoConfig
        // still receive the failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onVideoShowFailed();
            }
        });
    }

    private void applyVolume() {
        if (player != null && !released) {
            float volume = mute ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        listener = onPlayerListener;
    }

    public void setIsMute(boolean isMute) {
        mute = isMute;
        applyVolume();
    }

    public void setMute(boolean isMute) {
        setIsMute(isMute);
        if (listener != null) {
            if (isMute)
                listener.onVideoMute();
            else
                listener.onVideoNoMute();
        }
    }

    public int getVideoLength() {
        // Returns 0 before preparation and after release.
        return prepared && !released ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && !released && player.isPlaying();
    }

    public void start() {
        wantPlay = true;
        // Before preparation, this only records the wish. Once playing, a repeated call does
        // nothing.
        if (!prepared || released || player.isPlaying())
            return;
        player.start();
        if (!started) {
            started = true;
            if (listener != null)
                listener.onVideoPlayStart();
        }
        // Removing any queued run before posting keeps a single progress loop running.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void pause() {
        // Clearing the wish keeps a pending preparation from starting playback afterwards.
        wantPlay = false;
        handler.removeCallbacks(progress);
        if (isPlaying())
            player.pause();
    }

    /**
     * Jumps to the last frame and stops reporting.
     */
    public void seekToEnd() {
        // Stops reporting first, so the jump to the end produces no progress or quarter-mark
        // reports.
        handler.removeCallbacks(progress);
        if (prepared && !released) {
            player.seekTo(player.getDuration());
            player.pause();
        }
    }

    public void release() {
        handler.removeCallbacks(progress);
        // On a second call, released is already true, so player.release() is skipped.
        if (player != null && !released)
            player.release();
        // Set even when no player was ever created, so that start, pause and the queries stay
        // no-ops afterwards.
        released = true;
        try {
            if (source != null)
                source.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports raw screen coordinates for down and up touches only. The event then goes on to
        // normal dispatch, so children still receive it.
        if (actionListener != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
                actionListener.onTouch((int) ev.getRawX(), (int) ev.getRawY(), MotionEvent.ACTION_DOWN);
            else if (ev.getAction() == MotionEvent.ACTION_UP)
                actionListener.onTouch((int) ev.getRawX(), (int) ev.getRawY(), MotionEvent.ACTION_UP);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Keeps the surface so that a player created later can attach it in setVideoConfig.
        surface = new Surface(texture);
        if (player != null && !released)
            player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Detaches the player so that it no longer draws to the surface being torn down.
        if (player != null && !released)
            player.setSurface(null);
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public interface OnPlayerListener {
        void onVideoPlayStart();

        void onVideoUpdateProgress(int progress, int duration);

        void onVideoPlayCompletion();

        void onVideoShowFailed();

        /** 25, 50 or 75 once each, as the position passes that percent of the video. */
        void onVideoPlayProgress(int percent);

        void onVideoMute();

        void onVideoNoMute();
    }
}
