/*
 * Draws a frame that holds a content image, an error icon and a pulse indicator, and reports frame
 * clicks and error-icon clicks to a FrameListener. Most mutators take an Activity and post their
 * work through runOnUiThread, so callers on other threads can use them. hideIndicator,
 * setFrameStyle, showError and showIndicator return early on a null Activity, but clearImage,
 * hideErrorImage and setImage do not check it. setImage copies the bitmap into a new ARGB_8888
 * bitmap of the given size, offset by the line width according to orientation and side. show and
 * showAutoHide apply style 1, make the frame visible and can schedule fadeOutFrame after a delay.
 */
package com.cyvetra.android.design.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.wang.avi.AVLoadingIndicatorView;

import res.ColorRes;
import res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import app.util2.AnimationUtils2;
import app.util2.AppUtils;

public class TTTextFrameView extends FrameLayout {
    private Context context;
    private View frameView;
    private ImageView contentImage;
    private AVLoadingIndicatorView indicator;
    private ImageView errorImage;
    /**
     * Written inside showError's posted runnable and null before the first showError; an
     * error-icon click passes the last value written.
     */
    private String errorText;
    private FrameListener listener;

    public TTTextFrameView(Context context) {
        super(context);
        init(context);
    }

    /**
     * width and height are in pixels. Values of zero or less keep the layout's own size.
     */
    public TTTextFrameView(Context context, int width, int height) {
        super(context);
        init(context, width, height);
    }

    public TTTextFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface FrameListener {
        void onFrameClicked();
        void onErrorClicked(String errorText);
    }

    private void setupListeners() {
        frameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onFrameClicked();
            }
        });

        errorImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) listener.onErrorClicked(errorText);
            }
        });
    }

    private void init(Context context) {
        // -1 for both sizes keeps the sizes from the layout file.
        init(context, -1, -1);
    }

    /**
     * Sizes of zero or less keep the layout's own size; positive values replace it in pixels.
     */
    private void init(Context context, int width, int height) {
        this.context = context;
        inflate(context, LayoutRes.com_tt_design_textframe_layout, this);

        frameView = findViewById(IdRes.root_layout);
        contentImage = (ImageView)findViewById(IdRes.iv_text);
        errorImage = (ImageView)findViewById(IdRes.iv_error);

        // Only the existing LayoutParams object is changed. This runs during construction, so no
        // requestLayout is issued, unlike setFrameSize.
        if(width > 0) frameView.getLayoutParams().width = width;
        if(height > 0) frameView.getLayoutParams().height = height;

        indicator = (AVLoadingIndicatorView) this.findViewById(IdRes.indicatorView);
        indicator.setIndicator("com.cyvetra.android.design.progress.TTBallPulseIndicator");

        setupListeners();
    }

    /**
     * No null check on activity here, unlike hideIndicator.
     */
    public void clearImage(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                contentImage.setImageBitmap(null);
            }
        });
    }

    public void hideErrorImage(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                errorImage.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void hideIndicator(Activity activity) {
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                indicator.smoothToHide();
            }
        });
    }

    public void fadeOutFrame() {

        // Fades over 300 ms and sets INVISIBLE only once the animation ends, so the frame keeps
        // its layout space.
        AnimationUtils2.fadeOut(frameView, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frameView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setFrameStyle(Activity activity, int style) {
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Style codes 0 to 5 each pick one background; any other value leaves the current
                // background unchanged.
                switch (style) {
                    case 0:
                        // Style 0 loads a colour resource through getDrawable to use it as a
                        // background.
                        frameView.setBackground(context.getResources().getDrawable(ColorRes.colorTransparent));
                        break;
                    case 1:
                        // Style 1 passes the tint colour to AppUtils.withAlpha with 0.2f; show and
                        // showAutoHide always apply this style.
                        frameView.setBackgroundColor(AppUtils.withAlpha(context.getResources().getColor(ColorRes.colorTinTint1), 0.2f));
                        break;
                    case 2:
                        frameView.setBackground(context.getResources().getDrawable(DrawableRes.bg_frame_border_tintint1));
                        break;
                    case 3:
                        frameView.setBackground(context.getResources().getDrawable(DrawableRes.bg_frame_dotted_line_gray4));
                        break;
                    case 4:
                        frameView.setBackground(context.getResources().getDrawable(DrawableRes.bg_frame_small_dotted_line_gray4));
                        break;
                    case 5:
                        frameView.setBackground(context.getResources().getDrawable(DrawableRes.bg_frame_small_dotted_line_error));
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * When source is non-null, orientation and side must be non-null, or equals throws
     * NullPointerException.
     */
    public void setImage(Activity activity, Bitmap bitmap, float lineWidth, int width, int height, String orientation, String side) {
        final Bitmap source = bitmap;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(source != null) {
                    // width and height must be positive, because Bitmap.createBitmap throws
                    // IllegalArgumentException otherwise.
                    Bitmap output = Bitmap.createBitmap(
                            width, height, Bitmap.Config.ARGB_8888);

                    // Halving and then doubling leaves the inset equal to lineWidth.
                    float inset = lineWidth / 2.0f * 2.0f;

                    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setFilterBitmap(true);

                    Canvas canvas = new Canvas(output);
                    final Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
                    RectF dst;
                    if(orientation.equals("vertical")) {
                        if(side.equals("left")) {
                            // With lineWidth 4, width 100 and height 50, left gives dst
                            // (4,4,104,50): the image moves 4 px right and down, and the 4 px past
                            // the right edge are clipped.
                            dst = new RectF(inset, inset, width + inset, height);
                        } else if(side.equals("right")) {
                            // The same numbers give (-4,4,96,50) on the right side: shifted left,
                            // with the left 4 px clipped.
                            dst = new RectF(-inset, inset, width + -inset, height);
                        } else {
                            // For any other side, only the top is inset, giving (0,4,100,50).
                            dst = new RectF(0, inset, width, height);
                        }
                    } else {
                        // Horizontal frames are inset on the left, top and right, giving
                        // (4,4,96,50), which squeezes the image slightly in width.
                        dst = new RectF(inset, inset, width - inset, height);
                    }

                    canvas.drawBitmap(source, src, dst, paint);

                    contentImage.setImageBitmap(output);
                } else {
                    // A null bitmap clears the image instead of drawing.
                    contentImage.setImageBitmap(null);
                }

            }
        });
    }

    /**
     * Unlike the constructor, any value is applied, including zero or negative LayoutParams
     * constants, and requestLayout makes the change take effect on a view that is already laid
     * out.
     */
    public void setFrameSize(int width, int height) {
        frameView.getLayoutParams().width = width;
        frameView.getLayoutParams().height = height;
        frameView.requestLayout();
    }

    public void showError(Activity activity, String text) {
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorImage.setVisibility(View.VISIBLE);
                // The text is stored inside the posted runnable, so an error click before it runs
                // still passes the previous text.
                errorText = text;
            }
        });
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public void showIndicator(Activity activity) {
        if(activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                indicator.smoothToShow();
            }
        });
    }

    public void show(Activity activity) {
        // Uses a 300 ms delay before the fade-out.
        showAutoHide(activity, true, 300);
    }

    public void showAutoHide(Activity activity, boolean autoHide, int delay) {
        setFrameStyle(activity, 1);
        // This visibility change and postDelayed run on the caller's thread, unlike the posted
        // style change. With a null activity the style is skipped but the frame still becomes
        // visible.
        frameView.setVisibility(View.VISIBLE);

        if(autoHide) {
            // After delay milliseconds, fadeOutFrame runs on the frame's message queue. A second
            // call before that schedules another fade, and neither is cancelled.
            frameView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TTTextFrameView.this.fadeOutFrame();

                }
            }, delay);
        }
    }
}
