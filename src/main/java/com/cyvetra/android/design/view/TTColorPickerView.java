/*
 * Draws an HSV colour picker and turns touches into colour changes, all through the three-entry
 * hsv array that drawing, touch handling, getColor and setColor share. onSizeChanged splits the
 * padded area into a hue bar along the bottom and a saturation/value square above it, with a gap
 * between them. onDraw paints both areas from the current hue and puts a marker on each at the
 * position the hsv values give. onTouchEvent chooses an area on the down event, maps later moves
 * into hsv, redraws and tells the listener. Nothing can be drawn or touched until the first size
 * change has set the two rectangles.
 */
package com.cyvetra.android.design.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation/value square above a hue bar. Touching either one changes the
 * colour and tells the listener.
 */
public class TTColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /** Hue bar height and the gap above it, as fractions of the view height. */
    private static final float HUE_BAR_RATIO = 0.12f;
    private static final float GAP_RATIO = 0.05f;

    /**
     * Hue in degrees (0 up to just under 360), saturation and value in 0..1; the picker starts at
     * black.
     */
    private final float[] hsv = new float[]{0f, 0f, 0f};
    /**
     * One paint for every fill: onDraw swaps its shader per rectangle and clears it afterwards.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both rectangles stay empty until onSizeChanged runs, so onDraw returns early and a down
     * event cannot land in either one.
     */
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    private OnColorChangedListener listener;
    /** 1 while dragging in the square, 2 in the hue bar, 0 otherwise. */
    private int dragTarget;

    public TTColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels, for example 9 px at density 3.
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * Shows the given colour; its alpha is dropped. With notify set, the listener hears of it.
     */
    public void setColor(int color, boolean notify) {
        // Overwrites all three hsv entries in place, so the markers move on the next draw.
        Color.colorToHSV(color, hsv);
        invalidate();
        // The value passed on is rebuilt from hsv by getColor, so it is always fully opaque,
        // whatever alpha the argument had.
        if (notify && listener != null) listener.onColorChanged(getColor());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float left = getPaddingLeft();
        float right = w - getPaddingRight();
        float top = getPaddingTop();
        float bottom = h - getPaddingBottom();
        float height = bottom - top;
        // Example: with no padding and a height of 500, the hue bar spans 440..500, the gap is 25
        // and the square ends at 415.
        hueRect.set(left, bottom - height * HUE_BAR_RATIO, right, bottom);
        squareRect.set(left, top, right, hueRect.top - height * GAP_RATIO);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (squareRect.isEmpty()) return;

        // Saturation grows left to right over the pure hue, value falls top to bottom.
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // The first pass runs white to the pure hue horizontally; the second pass lays
        // transparent-to-black vertically over it to darken towards the bottom.
        paint.setShader(new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(squareRect, paint);
        paint.setShader(new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(squareRect, paint);

        int[] hues = new int[7];
        // Stops at 0, 60 ... 300 degrees, with the seventh stop red, so the bar wraps back to its
        // starting colour; null positions spread the stops evenly.
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        hues[6] = Color.RED;
        paint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        float markerRadius = hueRect.height() / 2f;
        // Saturation sets x and value sets y inverted, so full value sits at the top edge.
        canvas.drawCircle(squareRect.left + hsv[1] * squareRect.width(),
                squareRect.top + (1f - hsv[2]) * squareRect.height(), markerRadius, markerPaint);
        canvas.drawCircle(hueRect.left + hsv[0] / 360f * hueRect.width(), hueRect.centerY(), markerRadius, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The area is chosen once per gesture; later moves outside it keep editing that
                // same area and are clamped to its edges.
                if (squareRect.contains(x, y)) dragTarget = 1;
                else if (hueRect.contains(x, y)) dragTarget = 2;
                else return false;
                // Stops an enclosing parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                // Up, cancel and any other action end the drag without changing the colour.
                dragTarget = 0;
                return true;
        }
        if (dragTarget == 1) {
            hsv[1] = clamp((x - squareRect.left) / squareRect.width());
            hsv[2] = 1f - clamp((y - squareRect.top) / squareRect.height());
        } else if (dragTarget == 2) {
            // Example: a touch halfway along the bar gives 0.5 * 359.9 = 179.95 degrees.
            hsv[0] = clamp((x - hueRect.left) / hueRect.width()) * 359.9f;
        }
        invalidate();
        // The listener fires on the down event and on every move, even when the colour has not
        // changed.
        if (listener != null) listener.onColorChanged(getColor());
        return true;
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
