/*
 * Measures like a FrameLayout but passes the height constraint to both axes, so the width is sized
 * from the height the parent offers.
 */
package com.cyvetra.editor.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ISPreviewLayout extends FrameLayout {

	public ISPreviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}

}
