/*
 * Moves four coloured dots clockwise around the corners of a rectangle set in from the edges. For
 * each dot, onCreateAnimators builds an X animator and a Y animator with five keyframes that step
 * through the corners. Their listeners write into translateX and translateY at the dot's index and
 * ask for a redraw, and draw reads both arrays. Each dot starts one corner ahead of the previous
 * one, so at every quarter of the cycle the four dots sit on the four corners.
 */
package com.cyvetra.android.design.progress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public class TTBallRectanglePathIndicator extends Indicator {

    /**
     * Per-dot centre positions; they start at 0, so before the first update every dot is drawn at
     * the top-left origin.
     */
    float[] translateX = new float[4];
    float[] translateY = new float[4];

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 4; i++) {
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
            canvas.save();
            canvas.translate(translateX[i], translateY[i]);
            // Radius is a tenth of the width; with width 100 it is 10, and an inset of 20 keeps
            // each dot inside the area.
            canvas.drawCircle(0, 0, getWidth()/10, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Both insets are taken from the width, and all sizes are read once here, so the path
        // stays fixed to the size at the time this method runs.
        float insetX = getWidth()/5;
        float insetY = getWidth()/5;
        for (int i = 0; i < 4; i++) {
            final int index = i;
            // Dot 0 path: top-left, top-right, bottom-right, bottom-left, back to top-left; dots 1
            // to 3 replace it below with the same loop started at the top-right, bottom-right and
            // bottom-left corners.
            ValueAnimator translateXAnim = ValueAnimator.ofFloat(insetX, getWidth()-insetX, getWidth()-insetX, insetX, insetX);
            if (i == 1){
                translateXAnim = ValueAnimator.ofFloat(getWidth()-insetX, getWidth()-insetX, insetX, insetX, getWidth()-insetX);
            } else if (i == 2){
                translateXAnim = ValueAnimator.ofFloat(getWidth()-insetX, insetX, insetX, getWidth()-insetX, getWidth()-insetX);
            } else if (i == 3){
                translateXAnim = ValueAnimator.ofFloat(insetX, insetX, getWidth()-insetX, getWidth()-insetX, insetX);
            }
            // In every pair of keyframes only one axis changes, so between corners a dot moves
            // along a single edge.
            ValueAnimator translateYAnim = ValueAnimator.ofFloat(insetY, insetY, getHeight()-insetY, getHeight()-insetY, insetY);
            if (i == 1){
                translateYAnim = ValueAnimator.ofFloat(insetY, getHeight()-insetY, getHeight()-insetY, insetY, insetY);
            } else if (i == 2){
                translateYAnim = ValueAnimator.ofFloat(getHeight()-insetY, getHeight()-insetY, insetY, insetY, getHeight()-insetY);
            } else if (i == 3){
                translateYAnim = ValueAnimator.ofFloat(getHeight()-insetY, insetY, insetY, getHeight()-insetY, getHeight()-insetY);
            }
            // X and Y share duration and a linear interpolator, so their keyframes line up and
            // each edge takes 500 ms at constant speed.
            translateXAnim.setDuration(2000);
            translateXAnim.setInterpolator(new LinearInterpolator());
            translateXAnim.setRepeatCount(ValueAnimator.INFINITE);
            addUpdateListener(translateXAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    translateX[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            translateYAnim.setDuration(2000);
            translateYAnim.setInterpolator(new LinearInterpolator());
            translateYAnim.setRepeatCount(ValueAnimator.INFINITE);
            addUpdateListener(translateYAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    translateY[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(translateXAnim);
            animators.add(translateYAnim);
        }
        return animators;
    }
}
