// Stand-in for com.viewpagerindicator.TabPageIndicator (ViewPagerIndicator library, not served by
// any registry): a row of page titles of a bound androidx ViewPager, the current one underlined in
// a stronger colour; a tap on a title selects that page.
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Every title gets an equal share of the width and nothing scrolls, unlike the library, whose
 * TabPageIndicator is a HorizontalScrollView of tab views that scrolls the selected tab into view.
 */
public class TabPageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint();
    private final float density;
    private final DataSetObserver pagesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private int currentPage;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        titlePaint.setTextSize(14 * density);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        underlinePaint.setColor(Color.DKGRAY);
    }

    /**
     * A pager without an adapter is accepted and draws no tabs, unlike the library, which throws
     * IllegalStateException.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(pagesObserver);
            observedAdapter = null;
        }
        viewPager = view;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            observedAdapter = viewPager.getAdapter();
            if (observedAdapter != null) {
                observedAdapter.registerDataSetObserver(pagesObserver);
            }
            currentPage = viewPager.getCurrentItem();
        }
        invalidate();
    }

    private int pageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    private float tabWidth(int count) {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float tabWidth = tabWidth(count);
        float bottom = getHeight() - getPaddingBottom();
        float baseline = getPaddingTop() + (bottom - getPaddingTop()) / 2f
                - (titlePaint.descent() + titlePaint.ascent()) / 2f;
        for (int i = 0; i < count; i++) {
            CharSequence title = viewPager.getAdapter().getPageTitle(i);
            String text = title == null ? "" : TextUtils.ellipsize(title, titlePaint, tabWidth, TextUtils.TruncateAt.END).toString();
            titlePaint.setColor(i == currentPage ? Color.BLACK : Color.GRAY);
            float left = getPaddingLeft() + i * tabWidth;
            canvas.drawText(text, left + tabWidth / 2f, baseline, titlePaint);
            if (i == currentPage) {
                canvas.drawRect(left, bottom - 3 * density, left + tabWidth, bottom, underlinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = pageCount();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int tab = (int) ((event.getX() - getPaddingLeft()) / tabWidth(count));
            if (tab >= 0 && tab < count) {
                viewPager.setCurrentItem(tab);
            }
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
