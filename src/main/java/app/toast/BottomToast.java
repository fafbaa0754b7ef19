/*
 * A bottom banner view that slides its toast area in and out. show cancels any pending auto-hide,
 * sets the text and slides the area up. When that slide ends, the area becomes visible, an
 * auto-hide is scheduled after duration if requested, and the listener gets onShown. hide runs
 * when called directly, through dismiss or from the scheduled runnable; it slides the area down
 * and reports onHidden. The listener also receives taps on the area.
 */
package app.toast;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;
import com.cyvetra.android.design.view.AutoResizeTextView;

/**
 * Toast 類似樣式
 */

public class BottomToast extends FrameLayout{

    private Context context;
    private View rootLayout;
    private LinearLayout toastArea;
    private AutoResizeTextView toastText;
    private int duration;
    private BottomToastListener listener;
    /**
     * Posted on toastArea rather than on this view, so removeCallbacks must be called on toastArea
     * to cancel it.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(true);
        }
    };

    public BottomToast(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        FrameLayout.inflate(context, LayoutRes.com_tt_design_bottom_toast_layout, this);
        this.context = context;
        rootLayout = this.findViewById(IdRes.root_layout);
        toastArea = this.findViewById(IdRes.ll_toast_area);
        toastText = this.findViewById(IdRes.tv_toast_text);
        // Default auto-hide delay in milliseconds.
        duration = 2000;
        setupClick();
    }

    private void setupClick(){
        toastArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onToastClick();
                }
            }
        });
    }

    public void show(final String message, final boolean isHide ){
        // Cancels a hide left over from an earlier show so it cannot close the new message early.
        toastArea.removeCallbacks(hideRunnable);
        toastText.setText(message);

        // Slides from one area height below into place over 300 ms; before the area is measured
        // its height is 0 and the slide covers no distance.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,toastArea.getMeasuredHeight(),0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only after the slide ends, at the same point that onShown
                // fires.
                toastArea.setVisibility(View.VISIBLE);

                if(isHide){
                    // Clears any runnable posted in the meantime so only one hide is pending.
                    toastArea.removeCallbacks(hideRunnable);
                    toastArea.postDelayed(hideRunnable, duration);
                }

                if(listener!=null){
                    listener.onShown();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        toastArea.startAnimation(translateAnimation);
    }

    public void dismiss(){
        hide(true);
    }

    public void hide(boolean isHide){
        // With false, the slide and the onHidden callback are skipped and the area is only hidden.
        if(isHide){
            TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,toastArea.getMeasuredHeight());
            translateAnimation.setDuration(300);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(listener!=null){
                        listener.onHidden();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            toastArea.startAnimation(translateAnimation);
        }
        // Runs right after the slide starts, and in both cases.
        toastArea.setVisibility(View.INVISIBLE);
    }

    public String getToastMessage(){
        return toastText.getText().toString();
    }

    public void setToastMessage(String message){
        toastText.setText(message);
    }

    public void setToastDuration(int duration){
        this.duration = duration;
    }

    public void setToastHeight(int height){
        toastArea.getLayoutParams().height = height;
    }

    public void setListener(BottomToastListener listener){
        this.listener = listener;
    }

    public interface BottomToastListener{
        void onHidden();
        void onShown();
        void onToastClick();
    }

    public void setBottomToastStyle(int toastStyle) {
        // 900 uses the warning colour and 901 the error colour; any other value leaves the
        // background as it is.
        if(toastStyle == 900){
            toastArea.setBackgroundColor(getResources().getColor(ColorRes.bottom_toast_color_warn));
        }else if(toastStyle == 901){
            toastArea.setBackgroundColor(getResources().getColor(ColorRes.bottom_toast_color_error));
        }
    }
}
