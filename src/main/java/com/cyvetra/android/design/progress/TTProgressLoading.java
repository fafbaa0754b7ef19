/*
 * Loading dialog with an optional message and a looping frame animation. Frames are built lazily
 * when window focus changes, from drawables named loading1, loading2 and so on, stopping at the
 * first missing number. The frames play as the background of the image view. On detach the
 * animation is stopped, its bitmaps are recycled and the field is cleared, so a later focus change
 * rebuilds it.
 */
package com.cyvetra.android.design.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutRes;
import res.StyleRes;

/**
 * 说明:自定义样式进度条
 */
public class TTProgressLoading extends Dialog {

	public static final String TAG = "TTProgressHUD";
	
	public final String TAG_CANCELABLE = "CANCELABLE";
	public final String TAG_MESSAGE = "MESSAGE";
	
	private Context context;
	
	/**
	 * Milliseconds each frame stays on screen.
	 */
	public static final int LOADING_ANIM_DURATION = 60;
	
	private TTProgressLoading(Context context) {
		super(context);
		this.context = context;
	}

    private TTProgressLoading(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

	/**
	 * Null until the first focus change and again after detach; held across focus changes so
	 * frames are decoded once per attachment.
	 */
	private AnimationDrawable anim = null;
	
	private AnimationDrawable getAnim() {
		Resources r = context.getResources();
		AnimationDrawable anim = new AnimationDrawable();
		// getIdentifier returns 0 for a missing name, so the loop ends at the first gap; with
		// loading1 to loading12 present except loading7, six frames are added.
		int index = 1;
		int id;
		while (true) {
			id = context.getResources().getIdentifier("loading" + ( index ++ ), "drawable", context.getPackageName());
			if (id <= 0) break;
			anim.addFrame(new BitmapDrawable(r, BitmapFactory.decodeResource(r, id)), LOADING_ANIM_DURATION);
		}
		anim.setOneShot(false);
		
		return anim;
	}

	/**
	 * Builds the dialog the same way as show but does not display it, so the caller must call
	 * show.
	 */
	public static TTProgressLoading getInstance(Context context, String msg, boolean cancelable) {
        TTProgressLoading dialog = new TTProgressLoading(context, StyleRes.TTDesign_Progress_Loading);
		dialog.setContentView(LayoutRes.com_tt_design_progress_loading_layout);

		TextView message = (TextView) dialog.findViewById(IdRes.message);
		if (msg != null && msg.trim().length() > 0) {
			message.setText(msg);
		} else {
			message.setVisibility(View.GONE);
		}
        dialog.setCancelable(cancelable);

		return dialog;
	}


    public static TTProgressLoading show(Context context, String msg, boolean cancelable) {
        TTProgressLoading dialog = new TTProgressLoading(context, StyleRes.TTDesign_Progress_Loading);
        dialog.setContentView(LayoutRes.com_tt_design_progress_loading_layout);

        TextView message = (TextView) dialog.findViewById(IdRes.message);
        if (msg != null && msg.trim().length() > 0) {
            message.setText(msg);
        } else {
            message.setVisibility(View.GONE);
        }
        dialog.setCancelable(cancelable);
        dialog.show();

        return dialog;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nothing to release if no frames were ever built.
		if (null == anim) return;
		anim.stop();
		ImageView imageView = (ImageView) findViewById(IdRes.image);
		// The drawable is removed from the view before its bitmaps are recycled below.
		imageView.setBackgroundDrawable(null);
		for (int i = 0; i < anim.getNumberOfFrames(); i ++) {
			Drawable d = anim.getFrame(i);
			if (d instanceof BitmapDrawable)
				((BitmapDrawable)d).getBitmap().recycle();
			d.setCallback(null);
		}
		// Cleared so the next focus change builds a new frame set instead of starting the stopped
		// one.
		anim = null;
	}

	

	//Ensure anim is running
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, gained or lost, and decodes a frame set only when none is
		// held. If getAnim throws, anim keeps its earlier value.
		try {
			if (null == anim) anim = getAnim();
		} catch (Exception e) {
		}
		// Also reached when no frames could be built, in which case the image view gets no
		// animation.
		if (null == anim) return;
		ImageView imageView = (ImageView) findViewById(IdRes.image);
		imageView.setBackgroundDrawable(anim);
		anim.start();
	}

	/**
	 * Sets VISIBLE explicitly because creating the dialog with a blank message leaves the view
	 * GONE.
	 */
	public void updateMessage(String msg) {
		TextView message = (TextView) findViewById(IdRes.message);
		message.setText(msg);
		message.setVisibility(View.VISIBLE);
	}
}
