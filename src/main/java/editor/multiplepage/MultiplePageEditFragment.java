/*
 * Shows the project's pages as a scrollable preview list where the user can change print copy
 * counts, open a page for single-page editing, or long-press to drag a whole page or a single
 * photo to a new place. restoreState wires everything up. It reads the host activity and the
 * ProjectEditor singleton, picks a layout type from the product, sizes the items, builds the
 * adapter and layout manager, then fills the toolbar. The adapter reports touches through
 * itemListener. A long press starts a drag: it sets reordering, puts a floating preview in
 * reorderContainer and starts a repeating timer that auto-scrolls. Each move updates the drop
 * target, and touch-up commits the swap before cancelDrag resets the shared drag fields.
 */
package editor.multiplepage;

import android.app.Dialog;
import app.util.ResourceUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.fragment.PagePreview.MultiplePage.MultiplePageRecyclerView;
import com.cyvetra.editor.templates.PhotoPrintsTmpl;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;

import app.auth.BaseFragment;
import app.auth.ColorRes;
import app.auth.DrawableRes;
import app.auth.EditorPrefs;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;

import app.card.ProjectEditor;

import app.colorpicker.EditInputDialog;

import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;

import app.editor.helper.CardThemeLoader;
import app.editor.helper.EditorToolbar;
import app.editor.helper.PhotoFrameUtils;
import app.editor.helper.PrintLayouts;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.editor.helper.StyleHelper;
import app.editor.helper.ThemeOptions;
import app.editor.helper.ToolbarItems;

import app.editor.page.DeviceUtils;

import app.sticker.Page2;

import app.util2.AnimationUtils2;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import editor.singlepage.SinglePageEditFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class MultiplePageEditFragment extends BaseFragment {

	/**
	 * Static, so it is shared by every instance. newInstance sets it and setupList clears it.
	 * While it is set, setupList only shows the list and calls onPostLoad later, instead of
	 * scrolling to the current page and animating the thumbnail back.
	 */
	private static boolean pendingShow;
	private MultiplePageRecyclerView pageList;
	private FrameLayout reorderContainer;
	private PreviewAdapter adapter;
	private View rootView;
	private TTEditorMainActivityV2 activity;
	private ProjectEditor project;
	/**
	 * Set by initLayoutType: 0 mixed print, 1 photo or any unmatched product, 2 hardbook, 3
	 * greeting card, 4 desk diary. Types 0 and 3 get a single-column linear list and the rest a
	 * two-column grid; computeScale also sizes items by it.
	 */
	private int layoutType;
	/**
	 * Position of the page whose copy count is being edited. applyCopyCount and confirmDeletePhoto
	 * read it after their dialogs return.
	 */
	private int selectedIndex = 0;
	private int spacingDp = 20;
	private int itemWidth = 0;
	/**
	 * Ratio of item width to the width of the first override bitmap that loads. It stays 1.0 when
	 * none loads.
	 */
	private float itemScale = 1.0F;
	/**
	 * Fraction of the screen width given to each item in the single-column layouts (types 0 and
	 * 3).
	 */
	private float widthRatio;
	/**
	 * True only while a drag is active. It gates move handling, is reported to the adapter through
	 * isLocked, and makes commitDrop and cancelDrag do their full work.
	 */
	private boolean reordering = false;
	/**
	 * Makes the postcard zero-copy alert appear at most once per fragment instance.
	 */
	private boolean zeroCopyAlertShown = false;
	/**
	 * Position passed with the long press that started a page drag; -1 when no page drag is
	 * active. swapPages looks it up as an edit index.
	 */
	private int dragSourceIdx = -1;
	/**
	 * Edit index of the page under the finger during a page drag, or -1 when the finger is over
	 * nothing reorderable.
	 */
	private int dropTargetIdx = -1;
	/**
	 * 0 means no auto-scroll, 1 scroll up, 2 scroll down. updateAutoScroll writes it and
	 * autoScrollTick reads it.
	 */
	private int autoScrollDir = 0;
	/**
	 * Exists only during a photo drag; cancelDrag sets it back to null.
	 */
	private DragState dragState;
	/**
	 * A cancelled Timer cannot schedule again, so the scroll listener replaces this with a new
	 * Timer each time scrolling goes idle.
	 */
	public Timer scrollTimer = new Timer();
	/**
	 * Receives every touch the adapter forwards: taps, long presses, moves, touch-up and the
	 * copy-count buttons.
	 */
	PreviewAdapter.PageActionListener itemListener = new PreviewAdapter.PageActionListener() {
		@Override
		public boolean isInteractive() {
			return activity.isEditable();
		}

		@Override
		public void onTouchUp(MotionEvent event, Page page, final int position) {
			// The drop is committed before the drag is cancelled because cancelDrag clears
			// reordering and dragState, which commitDrop needs. On an ordinary tap commitDrop
			// returns at once, and cancelDrag only stops the auto-scroll timer.
			commitDrop();
			cancelDrag();
		}

		@Override
		public void onTouchMove(MotionEvent event, Page page, int position) {
			// Moves matter only during a drag. The floating preview follows the finger, the
			// auto-scroll direction is updated, and then the drop target under the finger is
			// found.
			if(reordering) {
				moveDragView(event);
				updateAutoScroll(event);
				onDragMove(event, page, position);
			}
		}

		@Override
		public void onCountClick(Page page, final int position) {
			// The position is stored so applyCopyCount, which runs after the dialog confirms,
			// knows which page to change.
			selectedIndex = position;
			Dialog dialog = new EditInputDialog(activity, project.getFaceCopies(selectedIndex), new EditInputDialog.Listener() {
				@Override
				public void onKeyboardShown(int height) {
					activity.hideBottomToolbarNow();
					// Once the keyboard is up the bottom toolbar is hidden, and 100 ms later the
					// tapped item is scrolled back into view.
					pageList.postDelayed(new Runnable() {
						@Override
						public void run() {
							pageList.smoothScrollToPosition(position);
						}
					}, 100L);
				}

				@Override
				public void onTextConfirmed(String text) {
					applyCopyCount(text);
				}

				@Override
				public void onDismissed() {
					activity.showBottomToolbarNow();
				}
			});
			// With a transparent background and no dimming, the list stays fully visible behind
			// the input dialog.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
		}

		@Override
		public void onSingleTap(Page page, int position) {
			// Maps the page position to an adapter position, since page holders sit one slot after
			// their index. For the folded card the mapping is irregular: 0→1, 1→3, 2→3 (opening
			// page 1), 3→4 (opening page 2), anything else →0. For example, tapping folded-card
			// position 2 finds the holder at 3 and sets the current page to 1.
			int x = 0;
			int holderPosition;
			if (project.getProduct().equals("greeting-folded-card")) {
				if (position == 0) {
					holderPosition = position + 1;
				} else if (position == 1) {
					holderPosition = position + 2;
				} else if (position == 2) {
					holderPosition = position + 1;
					position--;
				} else if (position == 3) {
					holderPosition = position + 1;
					position--;
				} else {
					holderPosition = 0;
				}
			} else {
				holderPosition = position + 1;
			}
			PreviewAdapter.PageHolder holder = (PreviewAdapter.PageHolder) pageList.findViewHolderForAdapterPosition(holderPosition);
			ImageView view = holder.getPreviewImage();
			// When a tip is showing, the first tap only hides it and opens nothing.
			if (holder.tipsText.getVisibility() == View.VISIBLE) {
				holder.tipsText.setVisibility(View.INVISIBLE);
			} else {
				if (reordering) {
					cancelDrag();
				}

				// A preview with no image switches fragments straight away. Otherwise its window
				// position, minus the status bar and toolbar heights, becomes the start point of
				// the thumbnail animation, and the fragment is replaced only when that animation
				// ends.
				if (view.getDrawable() == null) {
					activity.setCurrentPageIndex(position);
					activity.replaceFragment(SinglePageEditFragment.newInstance());
				} else {
					int[] location = new int[2];
					view.getLocationInWindow(location);
					activity.setCurrentPageIndex(position);
					x = location[0];
					int y = location[1] - activity.getStatusBarHeight() - activity.getToolbar().getHeight();
					int imageWidth = view.getDrawable().getIntrinsicWidth();
					int imageHeight = view.getDrawable().getIntrinsicHeight();
					activity.animatePhotoThumbnail(page, x, y, imageWidth, imageHeight, new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// The list is hidden while the animation runs, so only the moving
							// thumbnail is seen.
							rootView.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (reordering) {
								cancelDrag();
							}

							activity.replaceFragment(SinglePageEditFragment.newInstance());
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
				}
			}
		}

		@Override
		public boolean isLocked() {
			// Tells the adapter a drag is active.
			return reordering;
		}

		@Override
		public void onPlusClick(Page page, TextView view, int position) {
			selectedIndex = position;
			// The proposed count is the current face copies plus one; for example "3" becomes 4.
			// Photo prints accept it when fitsPageLimit returns 1 for one extra copy and otherwise
			// show a message with the template's maxcopies. Postcards use fitsCopyLimit, write
			// straight to the project and name a limit of 8. Other products change nothing.
			int pageCount = Integer.valueOf(project.getFaceCopies(page.editIdx)) + 1;
			String message;
			if (ProductHelper.isPhotoPrintProduct(project.getProduct())) {
				int count = PrintLayouts.fitsPageLimit(project, 1);
				if (count == 1) {
					view.setText(String.valueOf(pageCount));
					activity.updatePageCounts(page.editIdx, pageCount);
				} else {
					int maxcopies = Integer.valueOf(((PhotoPrintsTmpl) project.getTemplate()).maxcopies);
					message = activity.getResources().getString(StringResources.com_tt_editor_photoprints_less_photos_message, maxcopies);
					activity.showProgressMessage(message);
				}
			} else if (project.getProduct().equals("postcard")) {
				int count = EditorToolbar.fitsCopyLimit(project, 1);
				if (count == 1) {
					view.setText(String.valueOf(pageCount));
					project.setFaceCopies(page.editIdx, pageCount);
				} else {
					int maxCount = 8;
					message = activity.getResources().getString(StringResources.com_tt_editor_postcard_print_counts_message, maxCount);
					activity.showProgressMessage(message);
				}
			}
		}

		@Override
		public void onPageLongPress(MotionEvent event, Page page, int position) {
			onLongPress(event, page, position);
		}

		@Override
		public void onMinusClick(Page page, TextView view, int position) {
			selectedIndex = position;
			// Lowers the count by one. Photo prints with more than one preselected frame ask to
			// delete the photo instead of going to zero. For postcards, going from "1" to 0 shows
			// the alert the first time, and going from "0" to -1 is clamped back to 0 with no
			// alert, since pageCount is then not 0.
			int pageCount = Integer.valueOf(project.getFaceCopies(page.editIdx)) - 1;
			if (pageCount <= 0) {
				if (ProductHelper.isPhotoPrintProduct(project.getProduct())) {
					if (project.countPreSelectedFrames() > 1) {
						confirmDeletePhoto();
						return;
					}

					pageCount = 0;
				} else if (project.getProduct().equals("postcard")) {
					if (!zeroCopyAlertShown && pageCount == 0) {
						String message = activity.getResources().getString(StringResources.com_tt_editor_postcard_print_counts_zero_alert);
						activity.showProgressMessage(message);
						zeroCopyAlertShown = true;
					}

					pageCount = 0;
				}
			}

			view.setText(String.valueOf(pageCount));
			activity.updatePageCounts(page.editIdx, pageCount);
		}
	};
	/**
	 * Runs for up to 600000 ms, ticking every 100 ms. Each tick calls autoScrollTick, so during a
	 * drag the list moves 70 px per tick toward autoScrollDir. onLongPress starts it and
	 * cancelDrag stops it.
	 */
	private CountDownTimer longPressTimer = new CountDownTimer(600000L, 100L) {
		@Override
		public void onTick(long millisUntilFinished) {
			autoScrollTick();
		}

		@Override
		public void onFinish() {
		}
	};

	public MultiplePageEditFragment() {
	}

	/**
	 * Dims every visible reorderable (general) page to 0.4 and shows the rest at full opacity;
	 * highlightPage then restores the hovered page. GridLayoutManager extends LinearLayoutManager,
	 * so the instanceof check passes for both layouts.
	 */
	private void refreshItemAlpha() {
		RecyclerView.LayoutManager layoutManager = pageList.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
			int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
			int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

			for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition + 1; i++) {
				RecyclerView.ViewHolder baseViewHolder = pageList.findViewHolderForLayoutPosition(i);
				if (baseViewHolder instanceof PreviewAdapter.PageHolder) {
					if (PhotoFrameUtils.isGeneralPage(project.getProduct(), ((PreviewAdapter.PageHolder) baseViewHolder).getPage())) {
						baseViewHolder.itemView.setAlpha(0.4F);
					} else {
						baseViewHolder.itemView.setAlpha(1.0F);
					}
				}
			}
		}
	}

	private void moveDragView(MotionEvent event) {
		// Only ACTION_MOVE events move the preview. The long-press event that startPageDrag and
		// startPhotoDrag pass in therefore leaves the preview at its starting position.
		if (event.getAction() != MotionEvent.ACTION_MOVE) {
			return;
		}

		ImageView target = (ImageView) reorderContainer.getChildAt(0);
		if (target == null) {
			return;
		}
		// Centres the preview on the finger. The status bar height is subtracted from the top, the
		// same offset used when the preview was first placed.
		int left = (int) (event.getRawX() - (target.getWidth() / 2));
		int top = (int) (event.getRawY() - activity.getStatusBarHeight() - (target.getHeight() / 2));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) target.getLayoutParams();
		params.leftMargin = left;
		params.topMargin = top;
		target.setLayoutParams(params);
	}

	private void exitReorderMode() {
		reordering = false;
		pageList.setVerticalScrollingEnabled(true);
		reorderContainer.setVisibility(View.GONE);
		activity.showToolbars();
	}

	private void enterReorderMode() {
		// Mirrors exitReorderMode. It dismisses any tip, stops the list's own vertical scrolling,
		// shows the overlay that holds the floating preview and hides the toolbars.
		reordering = true;
		adapter.dismissTip();
		pageList.setVerticalScrollingEnabled(false);
		reorderContainer.setVisibility(View.VISIBLE);
		activity.hideAllToolbars();
	}

	/**
	 * On confirm, removes the page at selectedIndex, but only if at least one photo exists. It
	 * then refreshes the header and the adapter. Cancel only closes the dialog.
	 */
	private void confirmDeletePhoto() {
		TextDialogFragment.newInstance(getString(StringResources.com_tt_editor_delete_photo), getString(StringResources.com_tt_editor_delete_photo_detail), getString(StringResources.cancel), getString(StringResources.confirm), new ButtonListener() {
			@Override
			public void onLeftClick(DialogFragment dialog) {
				dialog.dismiss();
			}

			@Override
			public void onRightClick(DialogFragment dialog) {
				dialog.dismiss();
				if (project.countExistingPhotos() < 1) {
					return;
				}

				PrintLayouts.removePage(project, selectedIndex);
				activity.updateHeaderText();
				adapter.refreshPages();
			}
		}).show(getChildFragmentManager(), "");
	}


	/**
	 * Uses the same product test order as onDragMove, so the commit matches the kind of tracking
	 * that ran during the drag.
	 */
	private void commitDrop() {
		if (!reordering) {
			return;
		}

		if (PhotoFrameUtils.isSupportedProduct(project.getProduct())) {
			swapPages();
		} else if (PhotoFrameUtils.supportsPhotoLinks(project.getProduct())) {
			swapPhotos();
		}
	}

	private void swapPages() {
		// No drop target, a drop onto the source's own edit index, or a target that is not a
		// general page all leave the order unchanged.
		if (dropTargetIdx < 0) {
			return;
		}

		Page source = project.findPageByEditIdx(dragSourceIdx);
		Page target = project.findPageByEditIdx(dropTargetIdx);
		if (source.editIdx == dropTargetIdx || !PhotoFrameUtils.isGeneralPage(project.getProduct(), target)) {
			return;
		}

		project.reorderPages(source, target);
		activity.refreshAll();
	}

	private void trackPageDrag(MotionEvent event, Page page, int position) {
		// The raw screen coordinates of the event are used to find the child under the finger.
		// Over a page holder, that page is highlighted and its edit index recorded; over empty
		// space or a non-page item, the target is cleared and the normal alpha restored.
		View childViewUnder = pageList.findChildViewUnder(event.getRawX(), event.getRawY());
		if (childViewUnder == null) {
			refreshItemAlpha();
			dropTargetIdx = -1;
		} else {
			RecyclerView.ViewHolder baseViewHolder = pageList.findContainingViewHolder(childViewUnder);
			if (baseViewHolder instanceof PreviewAdapter.PageHolder) {
				highlightPage(childViewUnder);
				dropTargetIdx = ((PreviewAdapter.PageHolder) baseViewHolder).getPage().editIdx;
			} else {
				dropTargetIdx = -1;
				refreshItemAlpha();
			}
		}
	}

	private void swapPhotos() {
		// Does nothing when any index is still -1 or when the drop lands on the frame the photo
		// came from. Only the two pages involved are re-rendered.
		int sourcePageIdx = dragState.page.editIdx;
		int sourcePhotoIdx = dragState.photoFrame.idx;
		int targetPageIdx = dragState.targetPageIdx;
		int targetPhotoIdx = dragState.targetPhotoIdx;
		if (sourcePageIdx < 0 || sourcePhotoIdx < 0 || targetPageIdx < 0 || targetPhotoIdx < 0 || (sourcePageIdx == targetPageIdx && sourcePhotoIdx == targetPhotoIdx)) {
			return;
		}

		Page targetPage = project.findPageByEditIdx(targetPageIdx);
		PhotoFrame targetPhotoFrame = targetPage.getPhotoFrameByIdx(targetPhotoIdx);
		project.swapPhotos(dragState.page, dragState.photoFrame, targetPage, targetPhotoFrame);
		ArrayList<Page> pages = new ArrayList<>();
		pages.add(dragState.page);
		pages.add(targetPage);
		activity.renderPagesDefault(pages);
	}

	private void trackPhotoDrag(MotionEvent event, Page page, int position) {
		// Three cases are handled. Off the list or over a non-page item, the target is cleared and
		// the preview falls back to the plain thumbnail. Over a page but outside a frame, only the
		// photo target is cleared. Over a frame, the tag "photoframe<n>" is split to get n; for
		// example, "photoframe3" gives 3.
		ImageView preview = (ImageView) reorderContainer.getChildAt(0);
		View viewUnder = pageList.findChildViewUnder(event.getRawX(), event.getRawY());
		if (viewUnder == null) {
			dragState.targetPageIdx = -1;
			dragState.targetPhotoIdx = -1;
			if (dragState.highlightView != null) {
				dragState.highlightView.setBackground(null);
			}

			preview.getLayoutParams().width = dragState.thumbBitmap.getWidth();
			preview.getLayoutParams().height = dragState.thumbBitmap.getHeight();
			preview.setImageBitmap(dragState.thumbBitmap);
		} else {
			RecyclerView.ViewHolder viewHolder = pageList.findContainingViewHolder(viewUnder);
			if (viewHolder instanceof PreviewAdapter.PageHolder) {
				PreviewAdapter.PageHolder pageHolder = (PreviewAdapter.PageHolder) viewHolder;
				int previousPageIdx = dragState.targetPageIdx;
				dragState.targetPageIdx = pageHolder.page.editIdx;
				View photoView = pageHolder.findChildAtPoint(event);
				if (photoView == null) {
					dragState.targetPhotoIdx = -1;
					if (dragState.highlightView != null) {
						dragState.highlightView.setBackground(null);
					}

					preview.getLayoutParams().width = dragState.thumbBitmap.getWidth();
					preview.getLayoutParams().height = dragState.thumbBitmap.getHeight();
					preview.setImageBitmap(dragState.thumbBitmap);
				} else {
					Log.v("Dana test", "BaseViewHolder Tag Page :" + ((PreviewAdapter.PageHolder) viewHolder).page.editIdx);
					Log.v("Dana test", "BaseViewHolder Tag idx :" + photoView.getTag());
					int newTargetPhotoIdx = Integer.valueOf(((String) photoView.getTag()).split("photoframe")[1]);
					// This runs only when the page or photo index under the finger changes.
					// Further moves inside the same frame keep the
					// current preview and skip the crop.
					if (previousPageIdx != pageHolder.page.editIdx || dragState.targetPhotoIdx != newTargetPhotoIdx) {
						if (dragState.highlightView != null) {
							dragState.highlightView.setBackground(null);
						}

						dragState.highlightView = photoView;
						photoView.setBackgroundColor(activity.getResources().getColor(ColorRes.com_tt_editor_reorder_photo_background));
						dragState.targetPhotoIdx = newTargetPhotoIdx;
						// If the page has no layout, the method returns with the new frame already
						// highlighted and stored as the target, and the preview keeps its previous
						// image.
						Page2 pageLayout = project.getPageLayout(pageHolder.page);
						if (null == pageLayout) {
							return;
						}

						Page2.PhotoFrame2 photoFrame2 = pageLayout.findPhotoFrame(newTargetPhotoIdx);
						// The dragged photo is cropped to the hovered frame's shape at the
						// page-to-preview scale, so the floating preview shows how the photo would
						// fit there.
						Bitmap croppedBitmap = PhotoFrameUtils.cropFrameBitmap(activity, project.getProduct(), dragState.originalBitmap, dragState.photoFrame, photoFrame2, dragState.scaleFactor);
						preview.getLayoutParams().width = croppedBitmap.getWidth();
						preview.getLayoutParams().height = croppedBitmap.getHeight();
						preview.setImageBitmap(croppedBitmap);
					}
				}
			} else {
				dragState.targetPageIdx = -1;
				dragState.targetPhotoIdx = -1;
				if (dragState.highlightView != null) {
					dragState.highlightView.setBackground(null);
				}

				preview.getLayoutParams().width = dragState.thumbBitmap.getWidth();
				preview.getLayoutParams().height = dragState.thumbBitmap.getHeight();
				preview.setImageBitmap(dragState.thumbBitmap);
			}
		}
	}

	private synchronized void updateAutoScroll(MotionEvent event) {
		// The top and bottom quarters of the screen height are the scroll zones. With a 2000 px
		// screen, a finger above y=500 scrolls up, below y=1500 scrolls down, and anywhere between
		// stops scrolling.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int scrollThreshold = height / 4;
		int bottomThreshold = height - height / 4;
		if (event.getRawY() < scrollThreshold) {
			autoScrollDir = 1;
		} else if (event.getRawY() > bottomThreshold) {
			autoScrollDir = 2;
		} else {
			autoScrollDir = 0;
		}

	}

	/**
	 * Called from the CountDownTimer tick every 100 ms, so each tick scrolls 70 px in the current
	 * direction.
	 */
	private void autoScrollTick() {
		if (autoScrollDir == 1) {
			pageList.smoothScrollBy(0, -70);
		} else if (autoScrollDir == 2) {
			pageList.smoothScrollBy(0, 70);
		}

	}

	private void onDragMove(MotionEvent event, Page page, int position) {
		// isSupportedProduct is checked first, so it wins for a product that passes both tests.
		if (PhotoFrameUtils.isSupportedProduct(project.getProduct())) {
			trackPageDrag(event, page, position);
		} else if (PhotoFrameUtils.supportsPhotoLinks(project.getProduct())) {
			trackPhotoDrag(event, page, position);
		}
	}

	private void cancelDrag() {
		// The long-press timer is always stopped, even when no drag started. The full reset runs
		// only during a drag: it leaves reorder mode, clears the drag fields, rebinds the list and
		// removes the floating preview.
		if (!reordering) {
			longPressTimer.cancel();
			return;
		}

		exitReorderMode();
		dragSourceIdx = -1;
		dragState = null;
		longPressTimer.cancel();
		adapter.notifyDataSetChanged();
		if (reorderContainer.getChildCount() > 0) {
			reorderContainer.removeAllViews();
		}

	}

	private void initLayoutType() {
		// The first matching product test decides the layout type, and unmatched products use 1.
		String product = project.getProduct();
		if (ProductHelper.isMixedPrintProduct(product)) {
			layoutType = 0;
		} else if (ProductHelper.isPhotoProduct(product)) {
			layoutType = 1;
		} else if (ProductHelper.isHardbookProduct(product)) {
			layoutType = 2;
		} else if (ProductHelper.isGreetingCardProduct(product)) {
			layoutType = 3;
		} else if (ProductHelper.isDeskDiaryProduct(product)) {
			layoutType = 4;
		} else {
			layoutType = 1;
		}

		// widthRatio matters only for layout types 0 and 3, where computeScale sizes items from
		// it.
		widthRatio = 0.6F;
		if (product.equals("wall-calendar")) {
			widthRatio = 0.7F;
		}

	}

	private void setupList() {
		// Must run before the adapter is built, because itemWidth and itemScale are passed to its
		// constructor.
		computeScale();
		adapter = new PreviewAdapter(activity, project, activity.getProjectPath(), layoutType, spacingDp, itemWidth, itemScale, itemListener);
		if (layoutType != 0 && layoutType != 3) {
			GridLayoutManager layoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Position 0, the listed view types and the position equal to adapter.getItemCount() span
					// both columns. Everything else takes one column.
					if (position == 0
							|| adapter.getItemViewType(position) == 10
							|| adapter.getItemViewType(position) == 15
							|| adapter.getItemViewType(position) == 16
							|| position == adapter.getItemCount()) {
						return 2;
					} else {
						return 1;
					}
				}
			});
			pageList.setLayoutManager(layoutManager);
		} else {
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
			pageList.setLayoutManager(layoutManager);
		}
		pageList.setAdapter(adapter);
		((SimpleItemAnimator) pageList.getItemAnimator()).setSupportsChangeAnimations(false);
		// When scrolling stops, tips for the visible pages are scheduled 300 ms later on a fresh
		// Timer. The TimerTask runs off the main thread, so it posts back to the list. Any new
		// drag or fling cancels the pending tips.
		pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// show Preview tips
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {

					scrollTimer.cancel();
					scrollTimer.purge();
					scrollTimer = new Timer();
					scrollTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							pageList.post(new Runnable() {
								@Override
								public void run() {
									showVisibleTips();
								}
							});
						}
					}, 300);

				} else if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					scrollTimer.cancel();
					scrollTimer.purge();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Once a frame is loaded and a tip is showing, the tip is dismissed when the page
				// it belongs to leaves the visible range. That page sits at adapter position
				// pendingPageIdx + 1.
				if (activity.isFrameLoaded()) {
					if (adapter.tipView != null) {
						RecyclerView.LayoutManager layoutManager = pageList.getLayoutManager();
						if (layoutManager instanceof LinearLayoutManager) {
							LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
							int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
							int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
							int pendingIndex = activity.getPendingPageIdx() + 1;
							if (lastVisibleItemPosition < pendingIndex || firstVisibleItemPosition > pendingIndex) {
								adapter.dismissTip();
							}
						}
					}
				}
			}
		});
		// The first show after newInstance makes the list visible and calls onPostLoad one second
		// later, without the return animation.
		if (pendingShow) {
			pageList.setVisibility(View.VISIBLE);
			pendingShow = false;
			pageList.postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.onPostLoad();
				}
			}, 1000L);
		} else {
			RecyclerView.LayoutManager layoutManager = pageList.getLayoutManager();

			// Scroll to the current page first unless it is already fully on screen
			View pageView = layoutManager.findViewByPosition(activity.getCurrentPageIndex());
			if (pageView == null || layoutManager.isViewPartiallyVisible(pageView, false, true)) {
				pageList.post(new Runnable() {
					@Override
					public void run() {
						// For the folded card, page 0 is at position 0 and every later page is one
						// position further on. For all other products the page index is used as
						// the position.
						if (project.getProduct().equals("greeting-folded-card")) {
							if (activity.getCurrentPageIndex() == 0) {
								pageList.scrollToPosition(activity.getCurrentPageIndex());
							} else {
								pageList.scrollToPosition(activity.getCurrentPageIndex() + 1);
							}
						} else {
							pageList.scrollToPosition(activity.getCurrentPageIndex());
						}

						// The 100 ms delay gives the scroll a layout pass before animateToPreview
						// looks up the holder.
						pageList.postDelayed(new Runnable() {
							@Override
							public void run() {
								animateToPreview();
							}
						}, 100L);
					}
				});
			} else {
				animateToPreview();
			}

		}
	}

	private void setupCloseIcon() {
		activity.getBackButton().setImageResource(DrawableRes.icon_navigationbar_close);
	}

	public static MultiplePageEditFragment newInstance() {
		// Setting the static flag here makes setupList in the new instance take the first-show
		// path.
		pendingShow = true;
		return new MultiplePageEditFragment();
	}

	private void applyCopyCount(String text) {
		// A non-numeric entry throws, is caught and logged, and the keyboard is dismissed in the
		// finally block on every path.
		try {
			int newCount = Integer.valueOf(text);
			int diffCount = 0;
			if (newCount == 0) {
				// Zero for a photo print with more than one preselected frame asks to delete the
				// photo; with one frame or fewer, zero is stored and the method returns. Zero for
				// a postcard is stored and then continues into the limit check below.
				if (ProductHelper.isPhotoPrintProduct(project.getProduct())) {
					if (project.countPreSelectedFrames() > 1) {
						confirmDeletePhoto();
						return;
					} else {
						activity.updatePageCounts(selectedIndex, newCount);
						return;
					}
				} else if (project.getProduct().equals("postcard")) {
					activity.updatePageCounts(selectedIndex, newCount);
				}
			}

			// The limit checks take the change, not the new total. For example, going from 2
			// copies to 5 gives diffCount 3. The item is refreshed at selectedIndex + 1 because
			// page holders are offset by one in the adapter.
			diffCount = newCount - Integer.valueOf(project.getFaceCopies(selectedIndex));
			if (ProductHelper.isPhotoPrintProduct(project.getProduct())) {
				int isFits = PrintLayouts.fitsPageLimit(project, diffCount);
				if (isFits == 1) {
					activity.updatePageCounts(selectedIndex, newCount);
					adapter.notifyItemChanged(selectedIndex + 1);
				} else {
					int maxcopies = Integer.valueOf(((PhotoPrintsTmpl) project.getTemplate()).maxcopies);
					String errorMsg = activity.getResources().getString(StringResources.com_tt_editor_photoprints_less_photos_message, maxcopies);
					activity.showProgressMessage(errorMsg);
				}
			} else if (project.getProduct().equals("postcard")) {
				int isFits = EditorToolbar.fitsCopyLimit(project, diffCount);
				if (isFits == 1) {
					project.setFaceCopies(selectedIndex, newCount);
					adapter.notifyItemChanged(selectedIndex + 1);
				} else {
					int count = 8;
					String message = activity.getResources().getString(StringResources.com_tt_editor_postcard_print_counts_message, count);
					activity.showProgressMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.dismissKeyboard();
		}
	}

	private void computeScale() {
		// Layout types 1 and 4 fit two columns with three gaps, type 2 fits two columns with two
		// gaps, and the rest use widthRatio. On a 1080 px screen, if dpToPx turns 60 dp into 180
		// px, types 1 and 4 get (1080 - 180) / 2 = 450 px.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		if (layoutType == 1 || layoutType == 4) {
			itemWidth = (int) ((screenWidth - DeviceUtils.dpToPx(spacingDp * 3, activity)) / 2.0F);
		} else if (layoutType == 2) {
			itemWidth = (int) ((screenWidth - DeviceUtils.dpToPx(spacingDp * 2, activity)) / 2.0F);
		} else {
			itemWidth = (int) (screenWidth * widthRatio);
		}

		Bitmap bitmap = null;
		// Tries the overrides keyed "0", "1", … in turn and stops at the first bitmap that loads.
		// For example, a 450 px item and a 900 px bitmap give itemScale 0.5.
		for(int i = 0; i < project.getStringOverrides().size(); i++) {
			bitmap = BitmapUtils.loadBitmap(activity, activity.getProjectPath() + project.getStringOverride(String.valueOf(i)));
			if(bitmap != null) {
				break;
			}
		}

		if (null == bitmap) {
			return;
		}

		itemScale = ((float) itemWidth) / bitmap.getWidth();
	}

	private void buildToolbarItems() {
		// Add-photo is always first, and the product then decides the remaining items. Spacer
		// items pad the row so the later items land in the intended slots.
		String product = project.getProduct();
		ArrayList<TTEditorMainActivityV2.ToolbarItem> toolList = new ArrayList<>();
		toolList.add(ToolbarItems.createAddPhotoItem(activity));
		if (ProductHelper.isBookProduct(product)) {
			if (product.equals("flipbook") || product.equals("flipbook-square")) {
				toolList.add(ToolbarItems.createLayoutItem(activity));
				toolList.add(ToolbarItems.createEditPageCountItem(activity));
				toolList.add(StyleHelper.buildFlipbookStyleItem(activity, activity.getFlipbookStyles(), project.getStyle()));
			} else if(product.equals("shashinbook-portrait-l")) {
				toolList.add(ToolbarItems.createEditPageCountItem(activity));
				toolList.add(ToolbarItems.createSpacerItem());
				toolList.add(StyleHelper.buildFlipbookStyleItem(activity, activity.getFlipbookStyles(), project.getStyle()));
			} else {
				toolList.add(ToolbarItems.createEditPageCountItem(activity));
			}
		} else if (ProductHelper.isDeskCalendarProduct(product)) {
			toolList.add(ToolbarItems.createEditCalendarItem(activity));
			if (product.equals("diary")) {
				toolList.add(ToolbarItems.createSpacerItem());
				// For the diary, the option's text is swapped for the resource id of the matching
				// theme image, written as a string.
				TTEditorMainActivityV2.ToolbarItem optionItem = ThemeOptions.buildThemeOption(project);
				ThemeOptions.ThemeItem themeItem = ThemeOptions.findTheme(optionItem.text, activity.getDiaryThemes());
				optionItem.text = String.valueOf(ResourceUtils.getResourceId(activity, themeItem.image));
				toolList.add(optionItem);
			}

			if (ProductHelper.needsDeskCalendarUpgrade(project.getTemplate()) || product.equals("desk-calendar-landscape") || product.equals("desk-calendar-s")) {
				toolList.add(ToolbarItems.createSpacerItem());
				toolList.add(ToolbarItems.createThemeItem(activity, project.getTheme(), project.getThemes()));
			}
		} else if (product.equals("greeting-folded-card")) {
			toolList.add(ToolbarItems.createSpacerItem());
			toolList.add(ToolbarItems.createSpacerItem());
			toolList.add(CardThemeLoader.buildCardStyleItem(activity, project.getTheme()));
		} else if (ProductHelper.isPhotoPrintProduct(product)) {
			if (!ProductHelper.needsPhotoPrintUpgrade(project.getTemplate())) {
				toolList.add(ToolbarItems.createLayoutItem(activity));
				boolean hasText = false;
				// The text item is marked as having text as soon as any page's first text is
				// editable.
				Iterator<Page> iterator = project.getPages().iterator();

				while (iterator.hasNext()) {
					Page pageItem = iterator.next();
					if (pageItem.texts != null && pageItem.texts.size() > 0 && pageItem.texts.get(0).edit) {
						hasText = true;
						break;
					}
				}

				toolList.add(ToolbarItems.createTextItem(activity, hasText));
				toolList.add(ToolbarItems.createBackgroundItem(activity));
			} else {
				toolList.add(ToolbarItems.createSpacerItem());
				toolList.add(ToolbarItems.createSpacerItem());
				toolList.add(ToolbarItems.createThemeItem(activity, project.getTheme(), project.getThemes()));
			}
		} else if (ProductHelper.isPostcardProduct(product) && ProductHelper.needsPostcardUpgrade(project.getTemplate())) {
			toolList.add(ToolbarItems.createSpacerItem());
			toolList.add(ToolbarItems.createSpacerItem());
			toolList.add(ToolbarItems.createThemeItem(activity, project.getTheme(), project.getThemes()));
		}

		activity.setToolList(toolList);
	}

	private void highlightPage(View view) {
		// Dims all reorderable pages first, then lifts the hovered one back to full opacity.
		refreshItemAlpha();
		view.setAlpha(1.0F);
	}

	private void onLongPress(MotionEvent event, Page page, int position) {
		// The timer starts before either drag start runs. If a start method returns early,
		// cancelDrag on touch-up still stops the timer.
		if (PhotoFrameUtils.isGeneralPage(project.getProduct(), page)) {
			longPressTimer.start();
			startPageDrag(event, page, position);
		} else if (PhotoFrameUtils.supportsPhotoLinks(project.getProduct())) {
			longPressTimer.start();
			startPhotoDrag(event, page, position);
		}
	}

	private void startPageDrag(MotionEvent event, Page page, int position) {
		if (!PhotoFrameUtils.isGeneralPage(project.getProduct(), page)) {
			return;
		}

		// A second long press during an active drag is ignored.
		if (reordering) {
			return;
		}

		enterReorderMode();
		// The copy is placed at the preview image's own window position, less the status bar
		// height, so the drag begins exactly where the page is drawn.
		dragSourceIdx = position;
		refreshItemAlpha();
		PreviewAdapter.PageHolder pageHolder = (PreviewAdapter.PageHolder) pageList.findViewHolderForAdapterPosition(position + 1);
		if (null == pageHolder) {
			return;
		}

		ImageView imageView = pageHolder.getPreviewImage();
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		int[] array = new int[2];
		imageView.getLocationInWindow(array);
		int viewWidth = imageView.getWidth();
		int viewHeight = imageView.getHeight();
		int left = array[0];
		int top = array[1] - activity.getStatusBarHeight();
		if (bitmap == null) {
			return;
		}

		ImageView previewImage = new ImageView(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
		params.leftMargin = left;
		params.topMargin = top;
		previewImage.setImageBitmap(bitmap);
		previewImage.setLayoutParams(params);
		reorderContainer.addView(previewImage);
		moveDragView(event);
	}

	private void startPhotoDrag(MotionEvent event, Page page, int position) {
		// Starts only when the press lands inside a frame and isPhotoMissingAt returns true for
		// that frame.
		if (reordering) {
			return;
		}

		PreviewAdapter.PageHolder pageHolder = (PreviewAdapter.PageHolder) pageList.findViewHolderForAdapterPosition(position + 1);
		if (pageHolder == null) {
			return;
		}

		View photoView = pageHolder.findChildAtPoint(event);
		if (null == photoView) {
			return;
		}

		int pressedIdx = Integer.valueOf(((String) photoView.getTag()).split("photoframe")[1]);
		PhotoFrame dragSource = page.getPhotoFrameByIdx(pressedIdx);
		Page2 pageLayout = project.getPageLayout(page);
		Page2.PhotoFrame2 pressedPhotoFrame = pageLayout.findPhotoFrame(pressedIdx);
		if (!PhotoFrameUtils.isPhotoMissingAt(project.getProduct(), page, dragSource.idx)) {
			return;
		}

		enterReorderMode();
		ImageView previewView = pageHolder.getPreviewImage();
		Bitmap previewBitmap = ((BitmapDrawable) previewView.getDrawable()).getBitmap();
		int previewWidth = previewBitmap.getWidth();
		// scaleFactor maps page units to preview pixels; a 450 px preview of a page 1500 units
		// wide gives 0.3. thumbBitmap is the uncropped photo scaled to the preview width, shown
		// whenever the finger is not over a frame.
		float[] sizeArray = ProductTemplates.getPageSize(project, page, pageLayout);
		float pageWidth = sizeArray[0];
		float pageHeight = sizeArray[1];
		Bitmap originalBitmap = BitmapFactory.decodeFile(dragSource.getAbsolutePhotoPath(activity));
		Bitmap thumbBitmap = PhotoFrameUtils.scaleBitmap(originalBitmap, previewBitmap.getWidth());
		float scaleFactor = previewWidth / pageWidth;
		dragState = new DragState(page, dragSource, pressedPhotoFrame, originalBitmap, thumbBitmap, scaleFactor);
		Bitmap frameBitmap = PhotoFrameUtils.cropFrameBitmap(activity, project.getProduct(), dragState.originalBitmap, dragSource, pressedPhotoFrame, scaleFactor);
		if (frameBitmap == null) {
			return;
		}

		int[] containerArray = new int[2];
		photoView.getLocationInWindow(containerArray);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameBitmap.getWidth(), frameBitmap.getHeight());
		params.leftMargin = containerArray[0];
		params.topMargin = containerArray[1] - activity.getStatusBarHeight();
		ImageView previewImage = new ImageView(activity);
		previewImage.setImageBitmap(frameBitmap);
		previewImage.setLayoutParams(params);
		// The floating preview is slightly transparent and starts at the pressed frame's window
		// position.
		previewImage.setAlpha(0.8F);
		reorderContainer.addView(previewImage);
		moveDragView(event);
	}

	private void animateToPreview() {
		// Finds the holder of the current page, using the folded-card offset where needed, and
		// animates the shared thumbnail back into it. If any step throws, for example when no
		// holder is bound, the thumbnail is hidden and the list shown without animation.
		try {
			int pageIndex = activity.getCurrentPageIndex() + 1;
			int x;
			RecyclerView.ViewHolder pageHolder;
			if (project.getProduct().equals("greeting-folded-card")) {
				if (activity.getCurrentPageIndex() == 0) {
					pageHolder = pageList.findViewHolderForAdapterPosition(pageIndex);
				} else {
					pageHolder = pageList.findViewHolderForAdapterPosition(pageIndex + 1);
				}
			} else {
				pageHolder = pageList.findViewHolderForAdapterPosition(pageIndex);
			}

			ImageView imageView = (ImageView) pageHolder.itemView.findViewById(IdRes.iv_preview);
			int[] previewLoc = new int[2];
			imageView.getLocationInWindow(previewLoc);
			x = previewLoc[0];
			int y = previewLoc[1] - activity.getStatusBarHeight() - activity.getToolbar().getHeight();
			int imageWidth = imageView.getDrawable().getIntrinsicWidth();
			int imageHeight = imageView.getDrawable().getIntrinsicHeight();
			activity.animateThumbnailBack(x, y, imageWidth, imageHeight, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					activity.getThumbnailView().setVisibility(View.INVISIBLE);
					pageList.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		} catch (Exception e) {
			activity.getThumbnailView().setVisibility(View.INVISIBLE);
			pageList.setVisibility(View.VISIBLE);
		}

	}

	public void showVisibleTips() {
		// Does nothing once a frame is loaded and preview is allowed. Otherwise each visible page
		// can get a reorder tip, a photo tip when any of its frames passes isPhotoMissingAt, or a
		// baseboard tip. The baseboard tip sets preview allowed, so it appears at most once.
		if (!activity.isFrameLoaded() || !activity.isPreviewAllowed()) {
			RecyclerView.LayoutManager layoutManager = pageList.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
				int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
				int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

				for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition + 1; i++) {
					RecyclerView.ViewHolder baseViewHolder = pageList.findViewHolderForLayoutPosition(i);
					if (baseViewHolder instanceof PreviewAdapter.PageHolder) {
						PreviewAdapter.PageHolder pageHolder = (PreviewAdapter.PageHolder) baseViewHolder;
						Page page = pageHolder.getPage();
						String tip = "";
						if (!activity.isFrameLoaded() && PhotoFrameUtils.isGeneralPage(project.getProduct(), page)) {
							tip = activity.getResources().getString(StringResources.com_tt_editor_reorder_page_tips);
							pageHolder.showTipText(activity, tip);
							activity.setPageHintVisible(true);
							activity.setPendingPageIdx(page.idx);
						} else if (!activity.isFrameLoaded() && PhotoFrameUtils.supportsPhotoLinks(project.getProduct())) {
							boolean hasMissingPhoto = false;
							if (page.photos != null && page.photos.size() > 0) {
								Iterator<PhotoFrame> iterator = page.photos.iterator();

								while (iterator.hasNext()) {
									PhotoFrame photoFrame = iterator.next();
									if (PhotoFrameUtils.isPhotoMissingAt(project.getProduct(), page, photoFrame.idx)) {
										hasMissingPhoto = true;
										break;
									}
								}

								if (hasMissingPhoto) {
									tip = activity.getResources().getString(StringResources.com_tt_editor_reorder_photo_tips);
									pageHolder.showTipText(activity, tip);
									activity.setPageHintVisible(true);
									activity.setPendingPageIdx(page.idx);
								}
							}
						}

						if (!activity.isPreviewAllowed()) {
							String baseboardTip = ProductHelper.getBaseboardTip(activity, project.getProduct(), page);
							if (!AppUtils.isNullOrNullString(baseboardTip)) {
								pageHolder.showTipText(activity, baseboardTip);
								activity.setPreviewAllowed(true);
							}
						}
					}
				}
			}
		}
	}

	public void scrollToPage(final int pageIndex) {
		// Scrolls to the page's adapter position, then 600 ms later acts as if the page were
		// tapped, which opens it in single-page editing.
		pageList.scrollToPosition(pageIndex + 1);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Page page = project.findPageByEditIdx(pageIndex);
				itemListener.onSingleTap(page, pageIndex);
			}
		}, 600L);
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void initViews(View view) {
		this.rootView = view;
		this.pageList = (MultiplePageRecyclerView)view.findViewById(IdRes.rv_multiple_page);
		this.reorderContainer = (FrameLayout)view.findViewById(IdRes.fl_reorder_content);
	}

	/**
	 * The order matters. setupList needs the layout type from initLayoutType, and the toolbar is
	 * built once the list exists. The project id is also saved as the last edited project.
	 */
	@Override
	protected void restoreState(Bundle savedInstanceState) {
		this.activity = (TTEditorMainActivityV2)this.getActivity();
		this.project = ProjectEditor.getInstance();
		EditorPrefs.lastEditProjectId = this.project.getPid();
		EditorPrefs.save(this.activity);
		this.setupCloseIcon();
		this.initLayoutType();
		this.setupList();
		this.buildToolbarItems();
		this.setupEmpty();
		this.activity.hideTopSlideTip();
	}

	private void setupEmpty() {
	}

	@Override
	protected int getLayoutResId() {
		return LayoutRes.com_tt_editor_multiple_page_edit;
	}

	public void notifyItemChanged(int index) {
		adapter.refreshPageAt(index);
	}

	public void refreshPages() {
		this.refreshPagesAndScroll(false);
	}

	/**
	 * When isScroll is true, the list smooth-scrolls to the last item 300 ms after the refresh.
	 */
	public void refreshPagesAndScroll(boolean isScroll) {
		this.buildToolbarItems();
		this.adapter.refreshPages();
		if (isScroll) {
			this.pageList.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageList.smoothScrollToPosition(adapter.getItemCount() - 1);
				}
			}, 300L);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity.onTopFragmentChanged(this);
	}

	@Override
	public boolean canGoBack() {
		if (project.hasPreviewDrawing()) {
			activity.showBottomTip(activity.getString(StringResources.com_tt_editor_product_drawing_please_wait_message), 300);
			return false;
		}

		if (activity.isEditable()) {
			activity.showExitDialog();
		}
		return false;
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void clearData() {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Tips are checked one second after resuming.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showVisibleTips();
			}
		}, 1000);
	}

	/**
	 * Carries one photo drag: the source page and frame, the full and thumbnail bitmaps, the
	 * page-to-preview scale, the current target indices (starting at -1) and the frame view
	 * currently tinted as the drop target.
	 */
	public class DragState {
		Page page;
		PhotoFrame photoFrame;
		Page2.PhotoFrame2 photoInfo;
		Bitmap originalBitmap;
		Bitmap thumbBitmap;
		float scaleFactor;
		int targetPageIdx;
		int targetPhotoIdx;
		View highlightView;

		public DragState(Page page, PhotoFrame photoFrame, Page2.PhotoFrame2 photoInfo, Bitmap originalBitmap, Bitmap thumbBitmap, float scaleFactor) {
			this.page = page;
			this.photoFrame = photoFrame;
			this.photoInfo = photoInfo;
			this.originalBitmap = originalBitmap;
			this.thumbBitmap = thumbBitmap;
			this.scaleFactor = scaleFactor;
			this.targetPageIdx = -1;
			this.targetPhotoIdx = -1;
		}
	}
}
