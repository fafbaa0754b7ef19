/*
 * Draws a stroked three-quarter ring and spins it about the indicator's centre. onCreateAnimators
 * builds one endlessly repeating animator whose listener writes the current angle into degrees and
 * asks for a redraw. draw reads degrees to rotate the canvas before stroking the arc.
 */
package com.cyvetra.android.design.progress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wang.avi.indicators.BallClipRotateIndicator;

import java.util.ArrayList;

public class TTBallClipRotateIndicator extends BallClipRotateIndicator {
    /**
     * Shared between the animator listener, which writes it, and draw, which reads it; it starts
     * at 0, so a draw before the first update is unrotated.
     */
    float degrees;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        float translate_x = getWidth() / 2;
        float translate_y = getHeight() / 2;
        // Moving the origin to the centre first makes the rotation pivot there and lets the arc's
        // box be centred on zero.
        canvas.translate(translate_x,translate_y);
        canvas.rotate(degrees);
        // Inset of 12 on every side; a 100 by 100 area gives a box from -38 to 38 on both axes.
        RectF rectF = new RectF(-getWidth() / 2 + 12, -getHeight() / 2 + 12, getWidth() / 2 - 12,
                        getHeight() / 2 - 12);
        // Starts at -45 degrees and sweeps 270, leaving a 90-degree gap; useCenter false draws an
        // open arc rather than a wedge.
        canvas.drawArc(rectF, -45, 270, false, paint);
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Ends at 360, which matches the start at 0, so each repeat continues without a jump.
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0, 180, 360);
        rotateAnim.setDuration(750);
        // INFINITE repeats forever, giving one full turn every 750 ms.
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(rotateAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animators.add(rotateAnim);
        return animators;
    }
}
