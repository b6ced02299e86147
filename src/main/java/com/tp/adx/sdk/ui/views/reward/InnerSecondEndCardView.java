/*
 * Shows a second end card for an ad: icon, name, description, a call-to-action button, and a close
 * button that appears after a delay. setData fills the views using the same download-app-then-ad
 * fallbacks, picks the button label from the interact type, and schedules the close button. With
 * needFullClick, it also shows a full-size click cover that toggles on a timer. Delayed work runs
 * on the InnerTaskManager thread handler and hops to the main thread for view changes. Each step
 * checks isDismiss, which flips once the view leaves its window. Clicks report a jump with the URL
 * from getUrlByInteractType, and the close button reports a dismiss.
 */
package com.tp.adx.sdk.ui.views.reward;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.common.InnerImageLoader;
import com.tp.adx.sdk.common.InnerTaskManager;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.util.ResourceUtils;

/**
 * 二跳 endcard 结构
 */
public class InnerSecondEndCardView extends FrameLayout {
    private ImageView tp_inner_img_endcard_icon;
    private TextView tp_inner_tv_endcard_name;
    private TextView tp_inner_tv_endcard_desc;
    private ImageView tp_inner_btn_endcard_close;
    private Button tp_inner_btn_endcard_get;
    private LinearLayout tp_inner_click_cover;
    /**
     * Bid from setData. getUrlByInteractType and the click listeners read it, so setData must run
     * before any click.
     */
    private TPPayloadInfo.SeatBid.BidCn bidcn;
    private boolean needFullClick;
    private TPInnerNativeSplashFactory.OnActionListener onClickDownloadListener;

    /**
     * Set once the view detaches and never reset. After that, every pending delayed task,
     * including the cover cycle, returns without touching views.
     */
    private boolean isDismiss;

    public InnerSecondEndCardView(Context context) {
        super(context);
        // Views are inflated and wired in the constructor, so setData can be called right after
        // construction.
        initView(context);
    }

    public InnerSecondEndCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        inflate(context, ResourceUtils.getLayoutIdByName(context, "tp_inner_layout_second_endcard"), this);
        tp_inner_img_endcard_icon = findViewById(ResourceUtils.getViewIdByName(context, "tp_inner_img_endcard_icon"));
        tp_inner_click_cover = findViewById(ResourceUtils.getViewIdByName(context, "tp_inner_click_cover"));
        tp_inner_tv_endcard_desc = findViewById(ResourceUtils.getViewIdByName(context, "tp_inner_tv_endcard_desc"));
        tp_inner_btn_endcard_close = findViewById(ResourceUtils.getViewIdByName(context, "tp_inner_btn_endcard_close"));
        tp_inner_btn_endcard_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickDownloadListener != null) {
                    onClickDownloadListener.onDismiss();
                }
            }
        });
        tp_inner_tv_endcard_name = findViewById(ResourceUtils.getViewIdByName(context, "tp_inner_tv_endcard_name"));
        tp_inner_btn_endcard_get = findViewById(ResourceUtils.getViewIdByName(context, "tp_inner_btn_endcard_get"));
        tp_inner_btn_endcard_get.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickDownloadListener != null) {
                    // Uses the bidcn field that setData assigns, not a value captured at wiring
                    // time.
                    onClickDownloadListener.onJump(getUrlByInteractType(), bidcn.getInteract_type());
                }
            }
        });
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching is the only thing that stops the timers; re-attaching does not clear
                // the flag.
                isDismiss = true;
            }
        });
    }

    /**
     * bidcn must be non-null, because its getters are called here with no check.
     */
    public void setData(final TPPayloadInfo.SeatBid.BidCn bidcn, boolean needFullClick, TPInnerNativeSplashFactory.OnActionListener onClickDownloadListener) {
        this.bidcn = bidcn;
        this.needFullClick = needFullClick;
        this.onClickDownloadListener = onClickDownloadListener;
        TPPayloadInfo.SeatBid.BidCn.Downloadapp downloadapp = bidcn.getDownloadapp();
        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidcn.getAd();

        // Icon source falls back in order: app icon, then ad logo URL. If both are empty, the icon
        // view is set to GONE.
        String imgUrl = "";
        if (downloadapp != null) {
            imgUrl = downloadapp.getApp_icon();
        }

        if (TextUtils.isEmpty(imgUrl) && ad != null) {
            TPPayloadInfo.SeatBid.BidCn.Ad.Images logo = ad.getLogo();
            if (logo != null) {
                imgUrl = logo.getUrl();
            }
        }
        if (TextUtils.isEmpty(imgUrl)) {
            tp_inner_img_endcard_icon.setVisibility(View.GONE);
        } else {
            InnerImageLoader.getInstance().loadImage(tp_inner_img_endcard_icon, imgUrl);
        }

        // Title falls back from app name to ad title and is hidden when both are empty.
        String title = "";
        if (downloadapp != null) {
            title = downloadapp.getApp_name();
        }

        if (TextUtils.isEmpty(title) && ad != null) {
            title = ad.getTitle();
        }

        if (TextUtils.isEmpty(title)) {
            tp_inner_tv_endcard_name.setVisibility(View.GONE);
        } else {
            tp_inner_tv_endcard_name.setText(title);
        }

        // Description falls back from app intro to ad description and is hidden when both are
        // empty.
        String desc = "";
        if (downloadapp != null) {
            desc = downloadapp.getApp_intro();
        }

        if (TextUtils.isEmpty(desc) && ad != null) {
            desc = ad.getDesc();
        }

        if (TextUtils.isEmpty(desc)) {
            tp_inner_tv_endcard_desc.setVisibility(View.GONE);
        } else {
            tp_inner_tv_endcard_desc.setText(desc);
        }

        String cta = "";
        // Interact type 3 gets the first fixed label. Other types use the ad's cta, or the second
        // fixed label when the ad is missing or its cta is empty.
        int int_type = bidcn.getInteract_type();
        if (int_type == 3) {
            cta = "\u7acb\u5373\u4e0b\u8f7d";
        } else {
            cta = ad == null ? "" : ad.getCta();
            if (TextUtils.isEmpty(cta)) {
                cta = "\u7acb\u5373\u67e5\u770b";
            }
        }
        tp_inner_btn_endcard_get.setText(cta);

        // isDismiss is checked on the worker thread and again after the hop to the main thread,
        // because the view can detach between the two.
        InnerTaskManager.getInstance().getThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDismiss) return;
                InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDismiss) return;
                        //延迟显示关闭按钮
                        tp_inner_btn_endcard_close.setVisibility(VISIBLE);
                    }
                });
            }
        }, 3000);
        // The cover is wired and its cycle started only when needFullClick is true. Otherwise it
        // keeps the visibility it has from the layout.
        if (needFullClick) {
            tp_inner_click_cover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDownloadListener != null) {
                        onClickDownloadListener.onJump(getUrlByInteractType(), bidcn.getInteract_type());
                    }
                }
            });
            tp_inner_click_cover.setVisibility(VISIBLE);
            // Starts the toggling cycle while the cover is visible.
            fullClickViewStatus();
        }
    }

    /**
     * Repeats while the view stays attached. 3000 ms after each call the cover is hidden, 2000 ms
     * later it is shown again, and the method calls itself. The cover is therefore present for 3 s
     * and gone for 2 s, a 5 s period. Each call posts its own chain, so calling it while a chain
     * is pending adds a second, overlapping cycle.
     */
    public void fullClickViewStatus() {
        InnerTaskManager.getInstance().getThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDismiss) return;
                InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDismiss) return;
                        tp_inner_click_cover.setVisibility(GONE);
                        // The second delay starts only after the cover is hidden, so the 2000 ms
                        // is measured from the hide and not from the original call.
                        InnerTaskManager.getInstance().getThreadHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isDismiss) return;
                                InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isDismiss) return;
                                        tp_inner_click_cover.setVisibility(VISIBLE);
                                        // The next cycle is scheduled through a new post rather
                                        // than a loop, so no thread is held between steps.
                                        fullClickViewStatus();
                                    }
                                });
                            }
                        }, 2000);

                    }
                });

            }
        }, 3000);
    }

    /**
     * Maps the interact type to one of the action's URLs: 2 gives the landing page, 3 the app
     * download, 4 the deeplink, and 6 the quick app. Any other type, or a missing action, yields
     * an empty string, and whatever the action getter returns is passed back unchanged.
     */
    public String getUrlByInteractType() {
        TPPayloadInfo.SeatBid.BidCn.Action action = bidcn.getAction();
        if (action == null) return "";
        String url = "";
        int int_type = bidcn.getInteract_type();
        switch (int_type) {
            case 2:
                url = action.getLandingpage_url();
                break;
            case 3:
                url = action.getApp_download_url();
                break;
            case 4:
                url = action.getDeeplink_url();
                break;
            case 6:
                url = action.getQuick_app_url();
                break;
            default:
                break;
        }
        return url;
    }

}
