/*
 * Draws four dots in a row, each with a fixed colour and its own scale. onCreateAnimators gives
 * every dot an endlessly repeating scale animator, and the animators start at staggered delays.
 * Each listener writes into scaleFloats at its dot's index and asks for a redraw, and draw reads
 * the whole array on every frame.
 */
package com.cyvetra.android.design.progress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.wang.avi.indicators.BallPulseIndicator;

import java.util.ArrayList;

public class TTBallPulseIndicator extends BallPulseIndicator {

    public static final float SCALE = 1.0f;

    /**
     * One scale per dot; its length sets the dot count in both draw and onCreateAnimators, so
     * delays needs at least as many entries.
     */
    private float[] scaleFloats = {SCALE, SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // Leaves room for three gaps; a smaller side of 100 gives radius (100 - 12) / 8 = 11.
        float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 3) / 8;
        // Centre of the first dot, one and a half dots plus one and a half gaps left of the middle;
        // width 100 and radius 11 give 50 - 39 = 11.
        float x = getWidth() / 2 - (radius * 3 + circleSpacing * 1.5f);
        float y = getHeight() / 2;
        for (int i = 0; i < scaleFloats.length; i++) {
            // save and restore keep each dot's translate and scale from adding up across the loop.
            canvas.save();
            // Centres are one diameter plus one gap apart; with radius 11 and gap 4 they land at
            // 11, 37, 63 and 89.
            float translateX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(translateX, y);
            // Scaling after the translate shrinks the dot about its own centre, so it pulses in
            // place.
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            // i % 4 is always 0 to 3 here, so the default branch is never taken.
            switch (i % 4){
                case 0:
                    paint.setColor(Color.parseColor("#bfbf36"));
                    break;
                case 1:
                    paint.setColor(Color.parseColor("#98bd3a"));
                    break;
                case 2:
                    paint.setColor(Color.parseColor("#c46d25"));
                    break;
                case 3:
                    paint.setColor(Color.parseColor("#ba2b4f"));
                    break;
                default:
                    break;
            }
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Delays 90 ms apart make the pulse travel from the first dot to the last.
        int[] delays = new int[]{90, 180, 270, 360};
        for (int i = 0; i < scaleFloats.length; i++) {
            final int index = i;
            // Keyframes 1, 0.5, 0.3, 0.1, 0.3, 0.5, 1 shrink and regrow symmetrically, so each
            // repeat starts where the last one ended.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(SCALE, SCALE / 2, 0.3f, SCALE / 10, 0.3f, SCALE / 2, SCALE);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            // A ValueAnimator's start delay applies only before its first run, so the offset
            // remains as a fixed phase shift between the dots.
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
