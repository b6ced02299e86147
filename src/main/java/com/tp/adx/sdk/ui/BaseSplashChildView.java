package com.tp.adx.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tp.adx.sdk.bean.TPPayloadInfo;

/**
 * Base of the ad's child views: builds its content in initView() from both constructors and
 * gives the click-through URL of its bid.
 */
public abstract class BaseSplashChildView extends FrameLayout {
    protected Context context;
    protected TPPayloadInfo.SeatBid.BidCn bidCn;
    protected int interactType;

    public BaseSplashChildView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BaseSplashChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public abstract void initView();

    /**
     * Interact type 2 gives the landing page, 3 the app download, 4 the deeplink and 6 the quick
     * app; any other type, or a missing action, gives "".
     */
    public String getUrlByInteractType() {
        if (bidCn == null || bidCn.getAction() == null)
            return "";
        TPPayloadInfo.SeatBid.BidCn.Action action = bidCn.getAction();
        switch (bidCn.getInteract_type()) {
            case 2:
                return action.getLandingpage_url();
            case 3:
                return action.getApp_download_url();
            case 4:
                return action.getDeeplink_url();
            case 6:
                return action.getQuick_app_url();
            default:
                return "";
        }
    }
}
