/*
 * Web view that reports vertical scroll direction to an optional listener, with a dead zone for
 * downward moves.
 */
package hd.tintint.l.android.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.util2.AppUtils;

public class TTWebView extends WebView {
    private int scrollThreshold;
    private OnScrollChangedListener scrollListener;

    public interface OnScrollChangedListener {
        void onScrolledDown();
        void onScrolledUp();
    }

    public OnScrollChangedListener getOnScrollChangedListener() {
        return scrollListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        super.onScrollChanged(newX, newY, oldX, oldY);

        if (scrollListener != null) {
            // Downward scrolls count only when one step moves more than scrollThreshold pixels,
            // while any upward step counts. E.g. with a threshold of 66 and oldY 100, newY 170
            // reports down, newY 150 reports nothing and newY 90 reports up.
            if (newY - scrollThreshold > oldY) {
                scrollListener.onScrolledDown();
            } else if (newY < oldY) {
                scrollListener.onScrolledUp();
            }
        }
    }

    public TTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The threshold is the value AppUtils.dpToPx returns for 22, fixed at construction.
        scrollThreshold = AppUtils.dpToPx(context, 22);
    }
}
