/*
 * Builds a simple dialog in code: a padded vertical layout holding a bold title, a message and a
 * row of two buttons. Each setter changes one view or dialog setting and returns this, so calls
 * can be chained before show(). A button stays hidden until its setter runs. Its click listener
 * then runs alone, so that listener must call dismiss() itself if the dialog should close.
 */
package com.brineria.gwjniutils.gwcoreutils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog with a title, a message and up to two buttons. A button runs its listener and
 * leaves the dismissing to it.
 */
public class MaterialDialog {
    private final Dialog dialog;
    private final TextView title;
    private final TextView message;
    private final Button positive;
    private final Button negative;

    public MaterialDialog(Context context) {
        dialog = new Dialog(context);
        // Dropping the window title has to happen before setContentView below, because a window
        // feature cannot be requested after its content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels for the padding. At a density of 2.0 this gives 32 px, and the
        // cast truncates any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        message = new TextView(context);
        // Only top and bottom padding, which spaces the message away from the title and the
        // buttons.
        message.setPadding(0, pad, 0, pad);
        root.addView(title);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negative = new Button(context);
        positive = new Button(context);
        // GONE buttons take no room, so a dialog with no buttons shows just the title and the
        // message.
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        // Zero width with weight 1 splits the row equally between the visible buttons, with
        // negative on the left and positive on the right. If only one is visible, it fills the
        // whole row.
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        dialog.setContentView(root);
    }

    public MaterialDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public MaterialDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        positive.setText(text);
        // A later call replaces the text and the listener rather than adding a second button.
        positive.setOnClickListener(listener);
        positive.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        negative.setText(text);
        negative.setOnClickListener(listener);
        negative.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The dialog also dismisses when it is cancelled by a touch outside or by back, so this
     * listener runs for those too.
     */
    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
