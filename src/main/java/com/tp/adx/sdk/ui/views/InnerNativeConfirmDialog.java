/*
 * Builds the download confirmation dialog entirely in code, with no layout resource: an icon, a
 * bold name, an intro and a row of two equal-width buttons. The icon loads asynchronously through
 * InnerImageLoader, so it can appear after show(). Download progress reaches downloadListener
 * through ApkDownloadManager, and each button's end is reported to the OnActionListener.
 */
package com.tp.adx.sdk.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.common.InnerImageLoader;
import com.tp.adx.sdk.ui.TPInnerNativeSplashFactory;
import com.tp.common.network.ApkDownloadManager;

/**
 * Asks before an app download: the app's icon, name and intro, with download and cancel. Download
 * starts the download of the bid's app_download_url; both buttons then close through the
 * listener's onDismiss.
 */
public class InnerNativeConfirmDialog {
    /**
     * The built dialog; show and dismiss only forward to it.
     */
    private final Dialog dialog;

    public InnerNativeConfirmDialog(final Context context, final TPPayloadInfo.SeatBid.BidCn bidCn,
                                    final TPInnerNativeSplashFactory.OnActionListener onActionListener,
                                    final ApkDownloadManager.OnDownloadStatusListener downloadListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels. At density 2.0 this gives 32 px of padding and a 128 px
        // square icon (pad * 4).
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TPPayloadInfo.SeatBid.BidCn.Downloadapp app = bidCn.getDownloadapp();
        ImageView icon = new ImageView(context);
        root.addView(icon, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        // A missing app or an empty icon URL leaves the icon blank.
        if (app != null && !TextUtils.isEmpty(app.getApp_icon()))
            InnerImageLoader.getInstance().loadImage(icon, app.getApp_icon());
        TextView name = new TextView(context);
        name.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setText(app == null ? "" : app.getApp_name());
        root.addView(name);
        TextView intro = new TextView(context);
        intro.setTextColor(Color.rgb(0x61, 0x61, 0x61));
        intro.setText(app == null ? "" : app.getApp_intro());
        root.addView(intro);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        // Cancel starts nothing and only reports onDismiss.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionListener.onDismiss();
            }
        });
        Button download = new Button(context);
        download.setText("下载");
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TPPayloadInfo.SeatBid.BidCn.Action action = bidCn.getAction();
                // A missing action or an empty download URL skips the download, but onDismiss is
                // still reported.
                if (action != null && !TextUtils.isEmpty(action.getApp_download_url()))
                    ApkDownloadManager.download(context, action.getApp_download_url(), downloadListener);
                // Neither click dismisses the dialog itself. It stays up unless onDismiss's
                // handler or a call to dismiss() closes it.
                onActionListener.onDismiss();
            }
        });
        // Width 0 with weight 1 on each button splits the row evenly.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(download, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        dialog.setContentView(root);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
