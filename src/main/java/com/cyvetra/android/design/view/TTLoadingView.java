/*
 * Provides a loading overlay made of a root view, a content area, a pulse indicator and optional
 * percent and message labels. showLoading and dismissLoading toggle the overlay and its indicator,
 * and the loading flag lets the fade animations run only on a real change of state. setStyle picks
 * background and text colours from five int constants, while setBackground and
 * setLoadingViewBackground override the root colour directly. The root view consumes clicks, so
 * views underneath cannot be tapped while the overlay is showing.
 */
package com.cyvetra.android.design.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import res.ColorRes;
import res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import app.util2.AppUtils;

public class TTLoadingView extends RelativeLayout {
    /**
     * setStyle compares against these values 0 to 4; any other value leaves the current appearance
     * unchanged.
     */
    public static int STYLE_DEFAULT = 0;    // light
    public static int STYLE_LIGHT = 1;
    public static int STYLE_DARK = 2;
    public static int STYLE_DARK_ALPHA = 3;
    public static int STYLE_HUD = 4;

    /**
     * True after showLoading and false after dismissLoading; it decides whether an animated call
     * actually fades.
     */
    protected boolean loading;
    protected Context context;
    protected LinearLayout contentArea;
    protected AVLoadingIndicatorView indicatorView;
    protected View rootView;
    protected TextView percentText;
    protected TextView messageText;

    public TTLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TTLoadingView(Context context) {
        super(context);
        init(context);
    }

    /**
     * A do-nothing click listener makes the root view clickable, so taps on the overlay are
     * consumed instead of passing to views beneath it.
     */
    private void setupClickBlocker() {
        // block click event under loading view
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // no reaction
            }
        });
    }

    private void fadeOutAndHide() {

        indicatorView.smoothToHide();

        Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        startAnimation(animation);

        // Visibility becomes GONE in the same call that starts the fade animation, with no wait
        // for the animation to end.
        setVisibility(GONE);
    }

    private void fadeInAndShow() {
        indicatorView.smoothToShow();

        Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        startAnimation(animation);

        setVisibility(View.VISIBLE);
    }

    protected void init(Context context) {
        this.context = context;

        inflate(context, LayoutRes.com_tt_design_loading_layout, this);

        rootView = findViewById(IdRes.root_layout);

        contentArea = (LinearLayout)findViewById(IdRes.ll_loading_area);

        indicatorView = (AVLoadingIndicatorView) findViewById(IdRes.indicatorView);
        // The indicator is given as a fully qualified class name string, so it must match that
        // indicator class exactly.
        indicatorView.setIndicator("com.cyvetra.android.design.progress.TTBallPulseIndicator");

        percentText = (TextView)findViewById(IdRes.tv_percent);
        messageText = (TextView)findViewById(IdRes.tv_message);

        setupClickBlocker();
    }

    public void dismissLoading(boolean animated) {

        // The fade runs only when animated and currently loading. For example,
        // dismissLoading(true) on an overlay that is already hidden takes the plain branch and
        // just hides again.
        if(animated && loading) {
            fadeOutAndHide();
        } else {
            setVisibility(GONE);
            indicatorView.smoothToHide();
        }
        // Cleared on both branches, so a later showLoading(true) will fade in.
        loading = false;
    }

    public void hideIndicator() {
        indicatorView.smoothToHide();
    }

    public void showLoading(boolean animated) {
        // Mirrors dismissLoading: showLoading(true) while already loading skips the fade and only
        // re-asserts visibility.
        if(animated && !loading) {
            fadeInAndShow();
        } else {
            setVisibility(View.VISIBLE);
            indicatorView.smoothToShow();
        }
        loading = true;
    }

    public void setBackground(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        rootView.setBackgroundColor(Color.parseColor(color));

        // transparent content area to show color on parent view.
        contentArea.setBackgroundColor(context.getResources().getColor(ColorRes.colorTransparent));
    }

    public void setLoadingMessage(String msg) {
        // The label is hidden when AppUtils.isNullOrNullString reports no message; otherwise it
        // gets the text and becomes visible again, even after a HUD style hid it.
        if(AppUtils.isNullOrNullString(msg)) {
            messageText.setVisibility(GONE);
        } else {
            messageText.setText(msg);
            messageText.setVisibility(VISIBLE);
        }
    }

    public void setLoadingPercent(String percent) {
        if(AppUtils.isNullOrNullString(percent)) {
            percentText.setVisibility(GONE);
        } else {
            percentText.setText(percent);
            percentText.setVisibility(VISIBLE);
        }
    }

    /**
     * Takes a packed ARGB int instead of a colour string and leaves the content area's background
     * as it is.
     */
    public void setLoadingViewBackground(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setStyle(int style) {

        // DEFAULT and LIGHT share transparent content and primary-coloured text, and differ only
        // in the root background.
        if(style == STYLE_DEFAULT || style == STYLE_LIGHT) {
            if(style == STYLE_LIGHT) {
                rootView.setBackgroundColor(context.getResources().getColor(ColorRes.colorLoadingBackgroundLightAlpha40));
            } else {
                rootView.setBackgroundColor(context.getResources().getColor(ColorRes.colorLight));
            }
            contentArea.setBackgroundColor(context.getResources().getColor(ColorRes.colorTransparent));
            messageText.setVisibility(VISIBLE);
            messageText.setTextColor(context.getResources().getColor(ColorRes.colorPrimary));

            percentText.setVisibility(VISIBLE);
            percentText.setTextColor(context.getResources().getColor(ColorRes.colorPrimary));
        }
        else if(style == STYLE_DARK || style == STYLE_DARK_ALPHA) {

            // DARK and DARK_ALPHA likewise differ only in the root background and both use light
            // text.
            if(style == STYLE_DARK_ALPHA) {
                rootView.setBackgroundColor(context.getResources().getColor(ColorRes.colorLoadingBackgroundDarkAlpha60));
            } else {
                rootView.setBackgroundColor(context.getResources().getColor(ColorRes.colorDark));
            }
            contentArea.setBackgroundColor(context.getResources().getColor(ColorRes.colorTransparent));
            messageText.setVisibility(VISIBLE);
            messageText.setTextColor(context.getResources().getColor(ColorRes.colorLight));

            percentText.setVisibility(VISIBLE);
            percentText.setTextColor(context.getResources().getColor(ColorRes.colorLight));
        }
        else if(style == STYLE_HUD) {
            // HUD keeps the root transparent and draws a drawable behind the content area only.
            // Both labels are hidden, but their text colour is still set to light so a later
            // setLoadingMessage shows readable text.
            rootView.setBackgroundColor(context.getResources().getColor(ColorRes.colorTransparent));
            contentArea.setBackground(context.getResources().getDrawable(DrawableRes.com_tt_design_progress_loading_hud_bg));
            messageText.setVisibility(GONE);
            messageText.setTextColor(context.getResources().getColor(ColorRes.colorLight));

            percentText.setVisibility(GONE);
            percentText.setTextColor(context.getResources().getColor(ColorRes.colorLight));
        }
    }
}
