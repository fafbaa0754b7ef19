package animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a view's height from its current value to a target, e.g.
 * ViewAnimator.of(v).toHeight(80).duration(300).delay(400L).start().
 */
public class ViewAnimator {
    private final View view;
    private final ValueAnimator animator = new ValueAnimator();

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator of(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator toHeight(int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        animator.setIntValues(params == null ? view.getHeight() : Math.max(params.height, 0), height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                ViewGroup.LayoutParams p = view.getLayoutParams();
                p.height = (Integer) a.getAnimatedValue();
                view.setLayoutParams(p);
            }
        });
        return this;
    }

    public ViewAnimator duration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewAnimator addListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
        return this;
    }

    public ViewAnimator delay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }

    public void start() {
        animator.start();
    }
}
