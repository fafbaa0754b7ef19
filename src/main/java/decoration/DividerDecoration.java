/*
 * Reserves a strip under each RecyclerView item and paints a divider drawable into it.
 * getItemOffsets makes the gap and onDraw fills it beneath the items. Both use the drawable's
 * intrinsic height, or one pixel when that is zero or negative, so the gap and the drawing match.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable under every row but the last, starting leftInset pixels in.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final float leftInset;

    public DividerDecoration(Context context, int drawableRes, float leftInset) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.leftInset = leftInset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last attached child gets the gap as well, but onDraw leaves that gap unpainted.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + (int) leftInset;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // The divider starts below the child's bottom margin, so it lies in the offset strip.
            // For example, a bottom of 200 with a margin of 8 starts it at y 208.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + (divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1));
            divider.draw(c);
        }
    }
}
