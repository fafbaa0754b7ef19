package app.util2;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils2 {

    /**
     * Makes view visible and fades it in over duration ms; listener (may be null) gets the
     * animation's callbacks.
     */
    public static void fadeIn(View view, int duration, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Fades view out over duration ms and leaves it INVISIBLE at the end; listener (may be null)
     * gets the animation's callbacks after that.
     */
    public static void fadeOut(final View view, int duration, final Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                if (listener != null) listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) listener.onAnimationRepeat(animation);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Today's date in the given pattern, where Y, M and D stand for year, month and day
     * (e.g. "Y-M-D" gives 2024-01-31).
     */
    public static String getCurrentDate(String format) {
        String pattern = format.replace("Y", "yyyy").replace("M", "MM").replace("D", "dd");
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(new java.util.Date());
    }
}
