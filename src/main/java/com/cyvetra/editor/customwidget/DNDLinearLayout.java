package com.cyvetra.editor.customwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Horizontal {@link android.widget.LinearLayout} whose children can be reordered,
 * removed and clicked with drag and drop.
 * 
 * @see android.widget.LinearLayout
 */
public class DNDLinearLayout extends LinearLayout {

	private DragAndDropListener dragListener;
	private ItemClickListener itemClickListener;

	private WindowManager windowManager;
	private ImageView dragView;
	private Bitmap dragBitmap;

	/**
	 * Defines callbacks for drag-n-drop actions. You must implement
	 * this interface and override the methods.
	 * 
	 * @see DNDLinearLayout#setDragAndDropListener(DragAndDropListener)
	 */
	public interface DragAndDropListener {
		public boolean canRemove(int position);
		public void onItemSwapped(int from, int to);
		public void onDragStart();
		public void onDragEnd();
	}
	/**
	 * Defines callbacks for item clicked action. You must implement
	 * this interface and override the methods.
	 * 
	 * @see DNDLinearLayout#setOnItemClickListener(ItemClickListener)
	 */
	public interface ItemClickListener{
		public void onItemClick(View view,int position);
	}

	private int screenWidth = 0;
	private int contentWidth = 0;
	private int rawX = 0;
	private int downX = 0;
	private int touchX = 0;
	private int absoluteX = 0;
	private int grabOffsetX = 0;
	private int rawY = 0;
	private int touchY = 0;
	private int absoluteY = 0;
	private int grabOffsetY = 0;
	private int scrollPosition = 0;
	private int pressedIndex = -1;
	private boolean pendingClick = false;
	private boolean scrolling = false;
	private boolean dragging = false;

	private Rect childHitRect;
	private Rect layoutHitRect;

	/**
	 * Sums measured widths plus horizontal margins of children 0..lastIndex. A lastIndex past the
	 * end covers all children, and a negative one gives 0. Example: children 100, 120 and 80 px
	 * wide with 5 px margins each side, lastIndex 1, gives 110 + 130 = 240.
	 */
	private int computeChildrenWidth(int lastIndex) {
		// Measure children up to and including lastIndex, or the whole list when it is out of range
		int nCount = getChildCount();
		if (lastIndex + 1 <= nCount) {
			nCount = lastIndex + 1;
			if (nCount < 0)
				nCount = 0;
		}
		int nWidth = 0;
		for (int i = 0; i < nCount; ++i) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Each child is measured unconstrained and laid out at the origin, so getWidth() is
			// its natural width.
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			LinearLayout.LayoutParams p = (LayoutParams) child.getLayoutParams();
			// A width of 0, MATCH_PARENT or WRAP_CONTENT is overwritten in the child's params with
			// the measured width, so later layouts keep that fixed width.
			if(p.width <= 0)
				p.width = child.getWidth();
			nWidth += p.width + p.leftMargin + p.rightMargin;
		}
		return nWidth;
	}

	public DNDLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@SuppressLint("RtlHardcoded")
	private void initView() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				// A long press becomes a drag only over a child, and only before any scroll has
				// started in this gesture.
				if(pressedIndex != -1 && !scrolling) {
					dragging = true;
					// This places the floating image where the child is on screen. With child left
					// 100, absoluteX 130 and rawX 180, grabOffsetX is 30 - 50 = -20, and the image
					// x is 130 + 20 = 150.
					grabOffsetX = absoluteX - getChildAt(pressedIndex).getLeft();
					grabOffsetX -= (rawX - absoluteX);
					grabOffsetY = absoluteY - getChildAt(pressedIndex).getTop();
					grabOffsetY -= (rawY - absoluteY);
					startDrag(pressedIndex, absoluteX, absoluteY);
					// Cleared so the release that ends the drag does not also report a click.
					pendingClick = false;
					return true;
				}
				return false;
			}
		});
	}



    /**
     * Moves the floating image and swaps the dragged child with the visible child under the
     * finger. The dragged child is invisible, so the hit test never returns its own index.
     */
    private void updateDragView(int x, int y){
        if (dragView == null) return;

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) dragView.getLayoutParams();
        params.x = x - grabOffsetX;
        params.y = y - grabOffsetY;

        final int target = getChildIndexAt(x, y);
        if (target != -1 && target != pressedIndex) {
            swapChildren(pressedIndex, target);
            // pressedIndex follows the dragged child to its new slot, so the next swap and the
            // drop use it.
            pressedIndex = target;
        }
        windowManager.updateViewLayout(dragView, params);
    }

    /**
     * 0 snaps back to the start, 1 scrolls by dX from the offset at gesture start, and 2 clamps to
     * the end.
     */
    private void handleScroll(int dX, int lastScrollX, int contentWidth){
        switch (computeScrollDirection(dX, lastScrollX, contentWidth)){
		case 0:
			if (getScrollX() != 0)
				scrollTo(0, 0);
			break;
		case 1:
			scrollTo(lastScrollX + dX, 0);
			break;
		case 2:
			scrollToEnd();
			break;
        }
        invalidate();
    }

    @SuppressLint("RtlHardcoded")
    private void startDrag(int position, int x, int y){
        final View view = getChildAt(position);
        if(view == null)
            return;

        if(dragListener != null)
            dragListener.onDragStart();

        // The bitmap comes from the child's drawing cache, which endDrag destroys after the image
        // is detached.
        view.setDrawingCacheEnabled(true);
        dragBitmap = view.getDrawingCache();

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x - grabOffsetX;
        params.y = y - grabOffsetY;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE lets touches keep reaching this layout while the image floats above it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;

        final ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(dragBitmap);
        imageView.setAlpha(180);

        windowManager.addView(imageView, params);
        dragView = imageView;
        // INVISIBLE keeps the child's slot so siblings don't shift, and excludes it from
        // getChildIndexAt.
        view.setVisibility(View.INVISIBLE);
        view.invalidate();
    }

    /**
     * A drop outside the layout's hit rect removes the item if the listener allows it, or always
     * when there is no listener.
     */
    private void endDrag(int position, int x, int y){
        if(dragView == null)
            return;

        // Fetched before any removal, so the dragged child's cache and visibility are restored
        // even if it was removed.
        final View view = getChildAt(position);

        if(layoutHitRect == null){
            layoutHitRect = new Rect();
        }
        layoutHitRect.set(0, 0, getWidth(), getHeight());
        if(!layoutHitRect.contains(x, y)){
            boolean canRemove;
            if(dragListener != null)
                canRemove = dragListener.canRemove(pressedIndex);
            else
                canRemove = true;

            if(canRemove)
                removeViewAt(pressedIndex);
            // Only an edge snap is applied here; direction 1 leaves the scroll unchanged.
            int newContentWidth = getContentWidth();
            if(newContentWidth != contentWidth){
                contentWidth = newContentWidth;
                switch (computeScrollDirection(touchX, scrollPosition, contentWidth)){
                case 0:
                    if (getScrollX() != 0)
                        scrollTo(0, 0);
                    break;
                case 2:
                    scrollToEnd();
                    break;
                }
            }
        }

        if(dragListener != null)
            dragListener.onDragEnd();

        dragView.setVisibility(View.GONE);
        windowManager.removeView(dragView);
        // The image is emptied before the drawing cache backing its bitmap is destroyed.
        dragView.setImageDrawable(null);
        dragView = null;

        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        view.setVisibility(View.VISIBLE);

        pressedIndex = -1;
        invalidate();
        requestLayout();
    }

	@Override
	public void addView(View child) {
		super.addView(child);
		// New items land at the right, so the strip scrolls to show the end.
		contentWidth = getContentWidth();
		scrollToEnd();
	}

	/**
	 * Measure the width of the contents including margins.
	 *
	 * @return total width of all children including their margins
	 */
	public int getContentWidth() {
		// Passing the count makes lastIndex + 1 exceed it, so every child is measured.
		return computeChildrenWidth(getChildCount());
	}

	/**
	 * Handle the touch event for drag-n-drop action.
	 *
	 * Drag only a few pixels to consider as a click.
	 * Long press on an item to start a drag.
	 * Horizontal scroll left or right to consider as scroll.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		rawX = (int) event.getRawX();
		rawY = (int) event.getRawY();
		// Child hit rects ignore scrolling, so x is shifted by the scroll offset. Scrolling is
		// horizontal only, so y needs no shift.
		absoluteX = touchX + getScrollX();
		absoluteY = touchY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = touchX;
			pressedIndex = getChildIndexAt(absoluteX, absoluteY);
			pendingClick = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if(dragging && !scrolling){
                updateDragView(absoluteX, absoluteY);
			}
			else{
				// A move of at most 10 px counts as a tap. Leftward moves within that range stay
				// taps even after scrolling started; rightward or unmoved ones count only before.
				if((touchX - downX) < 0 && (touchX - downX) >= -10
						||((touchX - downX) >= 0 && (touchX - downX) <= 10 && scrolling == false))
				{
					pendingClick = true;
				} else {
					pendingClick = false;
					scrolling = true;
					// Down at 200 and now at 150 gives dX 50, which scrolls the content 50 px
					// left.
					touchX = (touchX - downX) * -1;
                    handleScroll(touchX, scrollPosition, contentWidth);
				}
			}
			break;
		// Any other action, such as up or cancel, ends the gesture.
		default:
			if(dragging)
                endDrag(pressedIndex, touchX, touchY);
			if(pendingClick){
				// The click goes to the item under the release point, which is hit-tested again.
				int clickIndex = getChildIndexAt(absoluteX, absoluteY);
				if(clickIndex != -1 && itemClickListener != null)
					itemClickListener.onItemClick(getChildAt(clickIndex), clickIndex);
			}
			// The offset reached becomes the base for the next gesture's scroll.
			scrollPosition = getScrollX();
			dragging = false;
			pendingClick = false;
			scrolling = false;
			break;
		}
		// The superclass runs the long-press detection that fires the listener set in initView.
		return super.onTouchEvent(event);
	}

	/**
	 * Judge whether to scroll or not.
	 * 
	 * @return 0: no scroll, keep scroll at current position
	 *                       not enough width to scroll
	 * 			               reach the left boundary of the view
	 *         1: scroll the total movement
	 *            enough width to scroll
	 *            neither reach left or right boundary of the view
	 *         2: scroll to the very right
	 *            enough width to scroll
	 *            reach right boundary of the view but not left boundary.
	 */
	public int computeScrollDirection(int dX, int nLastScrollPos, int nContentWidth) {
		// Content narrower than the screen never scrolls.
		if(nContentWidth < screenWidth)
			return 0;
		if (nLastScrollPos + dX + getScrollX() <= 0 || nLastScrollPos + dX <= 0)
			return 0;
		// Example: screen 1080, content 1500 and a target scroll of 420 or more with dX > 0 gives
		// 2, so scrolling stops at the end.
		if (nLastScrollPos + dX + screenWidth >= nContentWidth && dX > 0)
			return 2;
		return 1;
	}

	/**
	 * Scroll to the very right.
	 */
	public void scrollToEnd() {
		// Example: content 1500 and screen 1080 give scrollX 420.
		if (contentWidth <= screenWidth)
			scrollTo(0, 0);
		else
			scrollTo(contentWidth - screenWidth, 0);
        scrollPosition = getScrollX();
        invalidate();
	}

	/**
	 * Remove a view, update properties and offsets accordingly.
	 * 
	 * @see #removeViewAt(int)
	 */
	@Override
	public void removeView(View view) {
		super.removeView(view);
		this.contentWidth = getContentWidth();
		// If the screen's right edge now reaches past the content, the scroll is pulled back so no
		// blank space shows.
		if (screenWidth + getScrollX() >= contentWidth) {
			scrollToEnd();
		}
	}

	/**
	 * Remove view by index, update properties and offsets accordingly.
	 *
	 * @see #removeView(android.view.View)
	 */
	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		this.contentWidth = getContentWidth();
		if (screenWidth + getScrollX() >= contentWidth) {
			scrollToEnd();
		}
	}

	/**
	 * Get the index of the child view at the specific touch position.
	 *
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @return -1 when not found
	 */
	public int getChildIndexAt(int x, int y){
		if(childHitRect == null)
			childHitRect = new Rect();
		// The search runs from the last child, so the topmost drawn child wins where rects
		// overlap. Coordinates are in content space, scroll included.
		for(int i = getChildCount() - 1; i >= 0; --i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != VISIBLE)
				continue;
			child.getHitRect(childHitRect);
			if (childHitRect.contains(x, y))
				return i;
		}
		return -1;
	}

	/**
	 * Implement your callbacks for drag-n-drop actions.
	 * 
	 * @param listener callbacks for drag-n-drop actions
	 */
	public void setDragAndDropListener(DragAndDropListener listener){
		this.dragListener = listener;
	}
	/**
	 * Implement your callbacks for item clicked action.
	 * 
	 * @param listener callback for item clicks
	 */
	public void setOnItemClickListener(ItemClickListener listener){
		this.itemClickListener = listener;
	}
	/**
	 * Swap the position of two items.
	 * 
	 * @param aIndex index of the first item
	 * @param bIndex index of the second item
	 */
	public void swapChildren(int aIndex, int bIndex){
		final View view1 = getChildAt(aIndex);
		final View view2 = getChildAt(bIndex);
		// Both views are removed, then the lower index is filled first so each insert index is
		// valid. Swapping 1 and 3 of five leaves three children; view2 goes to 1, then view1 to 3.
		// The InLayout calls leave contentWidth and scroll alone, since a swap keeps the total
		// width.
		removeViewInLayout(view1);
		removeViewInLayout(view2);
		if(aIndex > bIndex){
			addViewInLayout(view1, bIndex, view1.getLayoutParams());
			addViewInLayout(view2, aIndex, view2.getLayoutParams());
		}
		else{
			addViewInLayout(view2, aIndex, view2.getLayoutParams());
			addViewInLayout(view1, bIndex, view1.getLayoutParams());
		}
		if(dragListener != null)
			dragListener.onItemSwapped(aIndex, bIndex);
		requestLayout();
	}
}
