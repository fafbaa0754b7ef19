/*
 * A RecyclerView whose vertical scrolling can be switched off at runtime. It starts enabled. While
 * disabled, it reports no scroll range and never intercepts touches, so gestures fall through to
 * its children.
 */
package com.cyvetra.editor.fragment.PagePreview.MultiplePage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MultiplePageRecyclerView extends RecyclerView {
    private boolean verticalScrollingEnabled = true;

    public MultiplePageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int computeVerticalScrollRange() {
        if (this.verticalScrollingEnabled) {
            return super.computeVerticalScrollRange();
        }
        // A zero range gives nothing to scroll and no scrollbar to show.
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.verticalScrollingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false leaves every touch to the child views.
        return false;
    }

    public void setVerticalScrollingEnabled(boolean flag) {
        this.verticalScrollingEnabled = flag;
    }
}
