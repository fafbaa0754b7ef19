/*
 * Shows a modal dialog holding a ProgressBar and an optional message. Instances come only from
 * show, which inflates the layout, looks up the bar, resets it to zero, hides a blank message,
 * applies cancelability and displays the dialog. getProgress and setProgress pass straight through
 * to that bar.
 */
package com.cyvetra.android.design.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutRes;
import res.StyleRes;

public class TTProgressCircular extends Dialog {

    /**
     * Set only in show; both constructors are private, so every instance reaching getProgress or
     * setProgress has it assigned.
     */
    private ProgressBar mProgressBar;

    private TTProgressCircular(Context context) {
        super(context);
    }

    private TTProgressCircular(Context context, int theme) {
        super(context, theme);
    }

    public static TTProgressCircular show(Context context, String message, boolean cancelable) {
        TTProgressCircular dialog = new TTProgressCircular(context, StyleRes.TTDesign_Progress_Loading);
        dialog.setContentView(LayoutRes.com_tt_design_progress_circle);
        dialog.mProgressBar = (ProgressBar) dialog.findViewById(IdRes.progressBar);
        dialog.mProgressBar.setProgress(0);
        TextView messageView = (TextView) dialog.findViewById(IdRes.message);
        // Null, empty or whitespace-only text hides the view with GONE, so it takes no space in
        // the layout.
        if (message != null && message.trim().length() > 0) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public int getProgress() {
        return this.mProgressBar.getProgress();
    }

    public void setProgress(int progress) {
        this.mProgressBar.setProgress(progress);
    }
}
