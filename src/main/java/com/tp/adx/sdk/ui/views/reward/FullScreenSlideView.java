/*
 * Turns a full-screen overlay into a swipe and tap target for a splash ad. setData stores the bid
 * and listener, then routes touches through a GestureDetector. Its fling callback reports the down
 * and up points to the listener and fires a jump once the swipe covers slide_up_distance dp along
 * either axis. A plain click also fires a jump. Start and end coordinates live in fields that
 * persist across flings. The click and touch listeners are installed only in setData, after
 * initView has inflated the layout.
 */
package com.tp.adx.sdk.ui.views.reward;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.ui.BaseSplashChildView;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.util.ResourceUtils;
import com.tp.adx.sdk.util.ViewUtils;

/**
 * 全屏滑动
 */
public class FullScreenSlideView extends BaseSplashChildView {

    private LinearLayout tp_layout_slide;

    private GestureDetector gestureDetector;

    /**
     * Raw screen coordinates of the fling's down and up points. Each is overwritten only when an
     * event of the matching action arrives, and otherwise keeps its last value.
     */
    private float startx, starty, endx, endy;

    private TPInnerNativeSplashFactory.OnActionListener onActionListener;


    public FullScreenSlideView(Context context) {
        super(context);
    }

    public FullScreenSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        inflate(context, ResourceUtils.getLayoutIdByName(context, "tp_inner_layout_fullscreen_slide"), this);
        tp_layout_slide = findViewById(ResourceUtils.getViewIdByName(context, "tp_layout_slide"));
    }

    public void setData(TPPayloadInfo.SeatBid.BidCn bidcn, TPPayloadInfo payloadInfo, final int slide_up_distance, TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        this.bidCn = bidcn;
        // The bid and listener are stored even when the bid is null, but in that case no gesture,
        // click or touch listener is installed.
        if (bidcn == null) return;
        interactType = bidcn.getInteract_type();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    Log.i("SlideView", "action = " + e1.getAction() + " x = " + e1.getRawX() + " y = " + e1.getRawY());
                    Log.i("SlideView", "action = " + e2.getAction() + " x = " + e2.getRawX() + " y = " + e2.getRawY());
                    Log.i("SlideView", " x = " + velocityX + " y = " + velocityY);
                    // Start and end points are updated only for a down and an up.
                    if (e1.getAction() == MotionEvent.ACTION_DOWN) {
                        startx = e1.getRawX();
                        starty = e1.getRawY();
                        // Reports the down point to the listener as integer pixels, together with
                        // the event's action code.
                        onActionListener.onTouch((int) startx, (int) starty, e1.getAction());
                    }
                    if (e2.getAction() == MotionEvent.ACTION_UP) {
                        endx = e2.getRawX();
                        endy = e2.getRawY();
                        onActionListener.onTouch((int) endx, (int) endy, e2.getAction());
                    }

                    // Per-axis distance is the absolute difference, truncated to int pixels before
                    // pxToDp converts it. For example, a start y of 1500 and an end y of 900 give
                    // y = 600 px, and the jump fires when pxToDp of 600 reaches slide_up_distance.
                    // Either axis alone is enough, so a sideways swipe also counts.
                    int y = Math.abs((int) (starty - endy));
                    int x = Math.abs((int) (startx - endx));
                    Log.i("SlideView", "x = " + x + " y = " + y + " slide_up_distance = " + slide_up_distance);
                    if (ViewUtils.pxToDp(context, x) >= slide_up_distance || ViewUtils.pxToDp(context, y) >= slide_up_distance) {
                        if (onActionListener != null) {
                            onActionListener.onJump(getUrlByInteractType(), interactType);
                        }
                    }

                } catch (Throwable t) {

                }
                // The fling is consumed whether or not the threshold was met.
                return true;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onJump(getUrlByInteractType(), interactType);
                }
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true here stops the view's own touch handling for that event, and with
                // it the click listener; returning false lets the event through.
                return gestureDetector.onTouchEvent(event);
            }
        });

    }


}
