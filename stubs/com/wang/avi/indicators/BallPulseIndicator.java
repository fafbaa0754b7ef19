// Stand-in for com.wang.avi.indicators.BallPulseIndicator (AVLoadingIndicatorView library, not
// served by any registry): a plain row of three still dots; subclasses draw and animate their own.
package com.wang.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public class BallPulseIndicator extends Indicator {
    @Override
    public void draw(Canvas canvas, Paint paint) {
        float radius = Math.min(getWidth() / 6f, getHeight() / 2f) * 0.8f;
        float y = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, y, radius, paint);
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        return new ArrayList<>();
    }
}
