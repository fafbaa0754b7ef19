/*
 * Full-screen overlay that shows a pulsing-ball progress indicator over a blurred snapshot of
 * another view. init inflates the layout and binds the background image and the indicator.
 * showBlurred and showBlurredNow capture the given view as a bitmap, blur it with RenderScript and
 * set it as the background, while hideLoading clears it. The showing flag decides whether a fade
 * runs, so fades play only when the overlay actually changes between shown and hidden.
 */
package app.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wang.avi.AVLoadingIndicatorView;

import app.res.IdRes;
import app.res.LayoutRes;

import app.util2.AppUtils;
import app.util2.RenderScriptBlur;

public class LoadingView extends RelativeLayout {

    protected Context context;
    /**
     * True after showBlurred and false after hideLoading; lets both skip the fade when the overlay
     * is already in the requested state.
     */
    protected boolean showing;
    protected AVLoadingIndicatorView indicatorView;
    private ImageView backgroundView;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    private void hideWithFade() {
        this.indicatorView.smoothToHide();
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        setVisibility(View.GONE);
    }

    private void showWithFade() {
        this.indicatorView.smoothToShow();
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setVisibility(View.VISIBLE);
    }

    protected void init(Context context) {
        this.context = context;
        this.inflate(context, LayoutRes.com_tt_design_loading_transparent_layout, this);
        this.backgroundView = (ImageView) this.findViewById(IdRes.backgroundView);
        this.indicatorView = (AVLoadingIndicatorView) this.findViewById(IdRes.indicatorView);
        // The indicator is picked by a class-name string, which must match an indicator class
        // available at runtime.
        this.indicatorView.setIndicator("com.cyvetra.android.design.progress.TTBallPulseIndicator");
    }

    public void hideLoading(boolean animated) {
        // Fades out only if the overlay was marked showing; otherwise it is hidden at once.
        if (animated && this.showing) {
            hideWithFade();
        } else {
            this.setVisibility(View.GONE);
            this.indicatorView.smoothToHide();
        }
        this.showing = false;
        // Drops the blurred snapshot so the view stops holding that bitmap.
        backgroundView.setImageBitmap(null);
    }

    public void hideIndicator() {
        this.indicatorView.smoothToHide();
    }

    public void showBlurred(View view, boolean animated) {
        if (animated && !this.showing) {
            showWithFade();
        } else {
            this.setVisibility(View.VISIBLE);
            this.indicatorView.smoothToShow();
        }
        this.showing = true;

        // A RenderScript context is created per call and destroyed once the blur is done, so none
        // is kept between shows.
        RenderScript renderScript = RenderScript.create(context);
        RenderScriptBlur renderScriptBlur = new RenderScriptBlur(renderScript);
        Bitmap bitmap = AppUtils.viewToBitmap(view);
        bitmap = renderScriptBlur.blur(bitmap, 15.0F, 1);
        renderScript.destroy();
        backgroundView.setImageBitmap(bitmap);
    }

    /**
     * Unlike showBlurred, shows the blurred background at once with the indicator hidden, runs no
     * fade and leaves showing unchanged.
     */
    public void showBlurredNow(View view) {
        this.setVisibility(View.VISIBLE);
        this.indicatorView.hide();

        RenderScript renderScript = RenderScript.create(context);
        RenderScriptBlur renderScriptBlur = new RenderScriptBlur(renderScript);
        Bitmap bitmap = AppUtils.viewToBitmap(view);
        bitmap = renderScriptBlur.blur(bitmap, 15.0F, 1);
        renderScript.destroy();
        backgroundView.setImageBitmap(bitmap);
    }
}
