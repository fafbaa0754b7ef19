// Stand-in for com.wang.avi.indicators.BallClipRotateIndicator (AVLoadingIndicatorView library,
// not served by any registry): a plain still open ring; subclasses draw and animate their own.
package com.wang.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public class BallClipRotateIndicator extends Indicator {
    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        float inset = 4;
        canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), -45, 270, false, paint);
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        return new ArrayList<>();
    }
}
