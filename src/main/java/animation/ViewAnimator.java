/*
 * Builds a group of property animations for one view through chained calls and plays them at once.
 * The value methods each add one or more animators to a list, while duration, delay and listeners
 * are held apart and only applied when start wraps the whole list in an AnimatorSet. Nothing runs
 * before start, so the order of chained calls matters only for height, which reads the view's
 * height when it is called.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Chains property animations on one view: collect the target values, then start them together.
 */
public class ViewAnimator {

    private final View view;
    private final ArrayList<Animator> animators = new ArrayList<>();
    private final ArrayList<Animator.AnimatorListener> listeners = new ArrayList<>();
    /**
     * Milliseconds; start applies it to the set, which overrides each collected animator's own
     * duration.
     */
    private long duration = 300;
    private long delay = 0;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator of(View view) {
        return new ViewAnimator(view);
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator duration(long duration) {
        return setDuration(duration);
    }

    public ViewAnimator delay(long delay) {
        this.delay = delay;
        return this;
    }

    public ViewAnimator alpha(float alpha) {
        // With a single value, ObjectAnimator takes its start value from the view itself, so only
        // the target is given.
        animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, alpha));
        return this;
    }

    public ViewAnimator scale(float scale) {
        animators.add(ObjectAnimator.ofFloat(view, View.SCALE_X, scale));
        // Each axis gets its own animator with the same target, so one scale call adds two entries
        // to the list.
        animators.add(ObjectAnimator.ofFloat(view, View.SCALE_Y, scale));
        return this;
    }

    public ViewAnimator translationX(float translationX) {
        animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, translationX));
        return this;
    }

    public ViewAnimator translationY(float translationY) {
        animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, translationY));
        return this;
    }

    /**
     * Animates the layout height from its current measured height to the given one.
     */
    public ViewAnimator height(int height) {
        // The start height is read now rather than at start; a view that has not been laid out yet
        // reports 0.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // ofInt yields Integer values; assigning the params back on each frame makes the
                // view lay out again at the new height.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animators.add(animator);
        return this;
    }

    public ViewAnimator toHeight(int height) {
        return height(height);
    }

    public ViewAnimator addListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Each call builds a new set from the same collected animators; listeners are attached to the
     * set, so they hear the group's start and end rather than each animator's.
     */
    public void start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.setStartDelay(delay);
        for (Animator.AnimatorListener listener : listeners) {
            set.addListener(listener);
        }
        set.start();
    }
}
