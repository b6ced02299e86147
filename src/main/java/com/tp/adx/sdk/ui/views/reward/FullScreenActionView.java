/*
 * Builds a full-screen call-to-action panel for a splash ad. initView inflates a portrait or
 * landscape layout and finds its child views. init then fills the icon, title, description and
 * button text from the bid: each field tries the download-app value first, then the generic ad
 * value, and its view is hidden when both are empty. Taps on the button, and optionally on the
 * whole panel, report a jump through the listener with the inherited URL lookup and the bid's
 * interact type. When the payload's splash config asks for it, init hands the same bid and
 * listener to the embedded FullScreenSlideView and shows it. initView must run before init,
 * because init writes into the views that initView finds.
 */
package com.tp.adx.sdk.ui.views.reward;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.common.InnerImageLoader;
import com.tp.adx.sdk.ui.BaseSplashChildView;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.adx.sdk.util.ResourceUtils;

public class FullScreenActionView extends BaseSplashChildView {
    private Button tp_btn_download;
    private TextView tp_title;
    private TextView tp_desc;
    private ImageView tp_img_icon;
    private FullScreenSlideView fullScreenSlideView;

    /**
     * Assigned in init. The button listener installed in initView reads this field when the tap
     * happens, so a tap before init does nothing.
     */
    private TPInnerNativeSplashFactory.OnActionListener onActionListener;


    public FullScreenActionView(Context context) {
        super(context);
    }

    public FullScreenActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        // Landscape selects the _hor layout; every other orientation value, including undefined,
        // uses the portrait layout.
        int orientation = context.getResources().getConfiguration().orientation;
        String layoutName = "tp_inner_fullscreen_action";
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutName = "tp_inner_fullscreen_action_hor";
        }
        // Layout and view ids are resolved by name through ResourceUtils at runtime, so a renamed
        // resource shows up here and not at compile time.
        inflate(context, ResourceUtils.getLayoutIdByName(context, layoutName), this);
        tp_btn_download = findViewById(ResourceUtils.getViewIdByName(context, "tp_btn_download"));
        fullScreenSlideView = findViewById(ResourceUtils.getViewIdByName(context, "tp_inner_fullscreen_slide"));

        tp_btn_download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    // Reads the field, not a captured value, so the listener that init stores
                    // later is the one called.
                    onActionListener.onJump(getUrlByInteractType(), bidCn.getInteract_type());
                }
            }
        });
        tp_title = findViewById(ResourceUtils.getViewIdByName(context, "tp_title"));
        tp_desc = findViewById(ResourceUtils.getViewIdByName(context, "tp_desc"));
        tp_img_icon = findViewById(ResourceUtils.getViewIdByName(context, "tp_img_icon"));

    }

    public void init(final TPPayloadInfo.SeatBid.BidCn bidcn, TPPayloadInfo payloadInfo, final TPInnerNativeSplashFactory.OnActionListener onActionListener) {
        // The listener is stored before the bid check, so a null bid still replaces any earlier
        // listener and then leaves the views as inflated.
        this.onActionListener = onActionListener;
        if (bidcn == null) return;
        this.bidCn = bidcn;
        TPPayloadInfo.SeatBid.BidCn.Downloadapp downloadapp = bidcn.getDownloadapp();
        TPPayloadInfo.SeatBid.BidCn.Ad ad = bidcn.getAd();

        // Icon source falls back in order: app icon, then ad logo URL. For example, an empty app
        // icon with a logo URL of "a.png" loads "a.png"; with neither, the icon view is set to
        // GONE.
        String imageUrl = "";
        if (downloadapp != null) {
            imageUrl = downloadapp.getApp_icon();
        }
        if (TextUtils.isEmpty(imageUrl) && ad != null) {
            TPPayloadInfo.SeatBid.BidCn.Ad.Images logo = ad.getLogo();
            if (logo != null) {
                imageUrl = logo.getUrl();
            }
        }
        if (TextUtils.isEmpty(imageUrl)) {
            tp_img_icon.setVisibility(GONE);
        } else {
            InnerImageLoader.getInstance().loadImage(tp_img_icon, imageUrl);
        }
        // Same fallback for the title: app name first, then the ad title, and the view is hidden
        // if both are empty.
        String appName = "";
        if (downloadapp != null) {
            appName = downloadapp.getApp_name();
        }
        if (TextUtils.isEmpty(appName) && ad != null) {
            appName = ad.getTitle();
        }
        if (TextUtils.isEmpty(appName)) {
            tp_title.setVisibility(GONE);
        } else {
            tp_title.setText(appName);
        }

        // Description follows the same rule: app intro first, then ad description.
        String desc = "";
        if (downloadapp != null) {
            desc = downloadapp.getApp_intro();
        }
        if (TextUtils.isEmpty(desc) && ad != null) {
            desc = ad.getDesc();
        }
        if (TextUtils.isEmpty(desc)) {
            tp_desc.setVisibility(GONE);
        } else {
            tp_desc.setText(desc);
        }

        String cta = "";
        // Interact type 3 always gets the first fixed label and ignores the ad's cta. Other types
        // use the ad's cta and fall back to the second fixed label when the ad is missing or its
        // cta is empty.
        int int_type = bidcn.getInteract_type();
        if (int_type == 3) {
            cta = "\u7acb\u5373\u4e0b\u8f7d";
        } else {
            cta = ad == null ? "" : ad.getCta();
            if (TextUtils.isEmpty(cta)) {
                cta = "\u7acb\u5373\u67e5\u770b";
            }
        }
        tp_btn_download.setText(cta);

        // payloadInfo is dereferenced without a check, so callers must pass a non-null payload. A
        // null ext skips both the slide view and the whole-panel click.
        TPPayloadInfo.Ext ext = payloadInfo.getExt();
        if (ext != null) {
            TPPayloadInfo.Ext.CnSplashConfig splashConfig = ext.getCn_splash_config();
            if (splashConfig != null) {
                int click_type = splashConfig.getClick_type();
                // Only click_type 3 shows the slide view, and it passes slide_up_distance, which
                // the slide view compares against a distance converted to dp. With any other
                // click_type, the slide view keeps the visibility it has from the layout.
                if (click_type == 3) {
                    fullScreenSlideView.setData(bidcn, payloadInfo, splashConfig.getSlide_up_distance(), onActionListener);
                    fullScreenSlideView.setVisibility(VISIBLE);
                }
            }

            // click_area 2 makes the whole panel clickable. This listener captures the init
            // arguments bidcn and onActionListener rather than the fields.
            if (splashConfig != null && splashConfig.getClick_area() == 2) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onActionListener != null) {
                            onActionListener.onJump(getUrlByInteractType(), bidcn.getInteract_type());
                        }
                    }
                });
            }
        }
    }

}
