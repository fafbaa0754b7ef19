/*
 * Scroll view whose height is capped at the maxHeight attribute in pixels, or at 200 pixels when
 * that attribute is absent.
 */
package com.cyvetra.android.design.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.res.StyleableRes;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;
    private final int defaultMaxHeight = 200;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the attributes are not read, so maxHeight stays 0.
        if (!isInEditMode()) loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.MaxHeightScrollView);
            maxHeight = typedArray.getDimensionPixelSize(StyleableRes.MaxHeightScrollView_maxHeight, defaultMaxHeight);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, so the view can be shorter than maxHeight but
        // never taller, whatever the parent allows.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
