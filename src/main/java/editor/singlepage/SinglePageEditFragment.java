/*
 * Hosts a ViewPager of SinglePageFragment pages for editing one page of the shared ProjectEditor
 * model at a time, together with prev/next arrows, a copies counter for print products, tip
 * bubbles and an overlay for swapping photos by dragging. restoreState binds the activity and
 * model, refreshes the header, then builds the pager and button listeners. When a scroll settles,
 * the pager listener moves the activity's current page index and rebuilds the bottom toolbar
 * through refreshPageList. Page fragments report taps and drags through pageListener. A drag runs
 * startReorder, then moveDragView and updateDragView on each move, then commitReorder and
 * endReorder, all sharing dragState.
 */
package editor.singlepage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvetra.editor.TTCoreActivity;
import com.cyvetra.editor.TTEditorMainActivityV2;
import com.cyvetra.editor.TTEditorMainActivityV2.ToolbarItem;
import com.cyvetra.editor.templates.PhotoPrintsTmpl;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;

import app.colorpicker.EditInputDialog;
import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;

import app.sticker.EditData;
import app.sticker.Page2;
import app.sticker.Page2.PhotoFrame2;

import app.editor.helper.CardThemeLoader;
import app.editor.helper.ClothTemplate;
import app.editor.helper.EditorToolbar;
import app.editor.helper.FrameHelper;
import app.editor.helper.GirdleTemplate;
import app.editor.helper.LayoutTemplate;
import app.editor.helper.PhotoFrameUtils;
import app.editor.helper.PrintLayouts;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.editor.helper.ThemeOptions;
import app.editor.helper.ToolbarItems;
import app.editor.helper.WoodenBaseTemplate;

import app.card.ProjectEditor;

import app.editor.page.DeviceUtils;
import app.editor.page.PhotoPageUtils;
import app.editor.page.TextFrameLocator;

import app.auth.BaseFragment;
import app.auth.ColorRes;
import app.auth.DrawableRes;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;

import app.util.ResourceUtils;
import app.util2.AnimationUtils2;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Must be attached to a TTEditorMainActivityV2, because restoreState casts getActivity() to that
 * type.
 */
public class SinglePageEditFragment extends BaseFragment {
  private ViewPager pager;
  private ImageView prevButton;
  private ImageView nextButton;
  private TextView pageNameView;
  /**
   * The copies counter controls. updatePrintsGroup and refreshView show this group instead of
   * pageNameView for photo-print products and for templates where needsPostcardUpgrade holds.
   */
  protected LinearLayout photoPrintsGroup;
  protected ImageButton photoPrintsMinus;
  protected ImageButton photoPrintsPlus;
  protected TextView photoPrintsCount;
  /**
   * Tip bubbles that fade in and out over 300 ms. Any tap, drag, scroll or arrow press fades out
   * the arrow tip.
   */
  private LinearLayout arrowTipGroup;
  private LinearLayout textTipGroup;

  private SinglePageEditFragment.PageAdapter pageAdapter;
  private TTEditorMainActivityV2 editorActivity;
  private ProjectEditor bookModel;
  private View layoutRoot;
  /**
   * Overlay whose child 0 is the ImageView that follows the finger during a reorder drag.
   */
  private FrameLayout reorderContent;
  /**
   * Set by refreshPageList when the photo tool becomes active or the product is canvas. It gates
   * frame selection on tap and the start of a reorder drag.
   */
  private boolean isPhotoMode;
  /**
   * Slide position within the current page, read and written by the page fragments through
   * pageListener. refreshView resets it to 0.
   */
  private int currentPosition;
  /**
   * True from showReorder until hideReorder. Move and commit events are ignored while it is false.
   */
  private boolean isReordering = false;

  /**
   * Null outside a drag. It holds the dragged frame, its bitmaps and the current drop target.
   */
  private SinglePageEditFragment.DragState dragState;

  /**
   * The same listener is handed to every SinglePageFragment in getItem, so all pages report to
   * this fragment.
   */
  private SinglePageEditFragment.PageEditListener pageListener = new SinglePageEditFragment.PageEditListener() {
    @Override
    public boolean canEdit() {
      return editorActivity.isEditable();
    }

    @Override
    public void onTextFrameClick(int frameIndex) {
      hideArrowTip();
      hideTextTip();
      editorActivity.openTextPage();
    }

    @Override
    public void onItemChosen(String message, int level) {
      // An error level shows the bottom tip with code 300; every other level uses 301.
      if (level == EditData.EditEntry.LEVEL_ERROR) {
        editorActivity.showBottomTip(message, 300);
      } else {
        editorActivity.showBottomTip(message, 301);
      }

    }

    @Override
    public void onPhotoClick(MotionEvent ev, int position) {
      hideArrowTip();
      hideTextTip();
      if (isPhotoMode) {
        editorActivity.selectPhotoFrame(position);
      }

    }

    @Override
    public int getPosition() {
      return currentPosition;
    }

    // Dragging starts a reorder only in photo mode; otherwise it just hides the tips.
    @Override
    public void onDragStart(View view, MotionEvent ev, int dragIndex) {
      hideArrowTip();
      hideTextTip();
      if (isPhotoMode) {
        SinglePageEditFragment.this.startReorder(view, ev, dragIndex);
      }

    }

    @Override
    public void onDragMove(MotionEvent ev, int position) {
      // The overlay is moved first, then retargeted, so the hit test and the crop use the same
      // touch.
      if (isReordering) {
        SinglePageEditFragment.this.moveDragView(ev);
        SinglePageEditFragment.this.updateDragView(ev);
      }

    }

    @Override
    public void onDragEnd(MotionEvent ev, int position) {
      // Both calls return at once when no reorder is active, so a drag end without a started
      // reorder does nothing.
      SinglePageEditFragment.this.commitReorder();
      SinglePageEditFragment.this.endReorder();
    }

    @Override
    public int getPageIndex() {
      return editorActivity.getCurrentPageIndex();
    }

    @Override
    public void setPosition(int index) {
      currentPosition = index;
    }
  };

  private void setupButtons() {
    // Each listener returns at once when the activity is not editable. The minus and plus buttons
    // are also dimmed to 0.4 alpha in that case.
    photoPrintsMinus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!editorActivity.isEditable()) {
          return;
        }

        // The copies count is stored as text, so it is parsed and then decremented, e.g. "3"
        // becomes 2.
        int copies = Integer.valueOf(bookModel.getFaceCopies(editorActivity.getCurrentPageIndex())) - 1;
        // For a photo-print product that reaches zero while more than one frame is preselected,
        // the delete confirmation opens instead of storing 0. Otherwise photo prints and postcards
        // floor the count at 0.
        if (copies <= 0) {
          if (ProductHelper.isPhotoPrintProduct(bookModel.getProduct())) {
            if (bookModel.countPreSelectedFrames() > 1) {
              showDeleteDialog();
              return;
            }

            copies = 0;
          } else if (bookModel.getProduct().equals("postcard")) {
            copies = 0;
          }
        }

        editorActivity.updatePageCounts(editorActivity.getCurrentPageIndex(), copies);
        updatePageCount();
      }
    });
    photoPrintsPlus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!editorActivity.isEditable()) {
          return;
        }

        // Only photo prints and postcards react; for any other product the plus button does
        // nothing.
        int copies = Integer.valueOf(bookModel.getFaceCopies(editorActivity.getCurrentPageIndex())) + 1;
        if (ProductHelper.isPhotoPrintProduct(bookModel.getProduct())) {
          // The check asks whether one more copy still fits; if not, the message quotes the
          // template's maxcopies. That cast assumes photo-print products carry a PhotoPrintsTmpl.
          if (PrintLayouts.fitsPageLimit(bookModel, 1) == 1) {
            editorActivity.updatePageCounts(editorActivity.getCurrentPageIndex(), copies);
            updatePageCount();
          } else {
            int maxPhotos = Integer.valueOf(((PhotoPrintsTmpl)bookModel.getTemplate()).maxcopies);
            String message = editorActivity.getResources().getString(StringResources.com_tt_editor_photoprints_less_photos_message, maxPhotos);
            editorActivity.showProgressMessage(message);
          }
        } else if (bookModel.getProduct().equals("postcard")) {
          // The postcard path writes the count straight to the model with setFaceCopies rather
          // than through the activity's updatePageCounts.
          if (EditorToolbar.fitsCopyLimit(bookModel, 1) == 1) {
            bookModel.setFaceCopies(editorActivity.getCurrentPageIndex(), copies);
            updatePageCount();
          } else {
            int maxCount = Integer.valueOf(bookModel.getMaxCopies(bookModel.getProduct()));
            String message = editorActivity.getResources().getString(StringResources.com_tt_editor_postcard_print_counts_message, maxCount);
            editorActivity.showProgressMessage(message);
          }
        }

      }
    });
    // Tapping the count opens a numeric input. The confirmed text goes to applyCopies, and the
    // bottom toolbar is hidden while the keyboard shows and brought back when the dialog closes.
    photoPrintsCount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!editorActivity.isEditable()) {
          return;
        }

        Dialog copiesDialog = new EditInputDialog(editorActivity, bookModel.getFaceCopies(editorActivity.getCurrentPageIndex()), new EditInputDialog.Listener() {
          @Override
          public void onKeyboardShown(int height) {
            editorActivity.hideBottomToolbarNow();
          }

          @Override
          public void onTextConfirmed(String inputText) {
            applyCopies(inputText);
          }

          @Override
          public void onDismissed() {
            editorActivity.showBottomToolbarNow();
          }
        });
        // A transparent window background, and clearing FLAG_DIM_BEHIND, leave the editor behind
        // the dialog undimmed.
        copiesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        copiesDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        copiesDialog.show();
      }
    });
    prevButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
      @Override
      public void onClick(View v) {
        hideArrowTip();
        hideArrowTip();
        int currentIndex = editorActivity.getCurrentPageIndex();
        int prevIndex = currentIndex - 1;
        // Only the pager is moved here; the activity's page index is updated later, when
        // onPageScrolled sees the scroll settle.
        if (prevIndex >= 0) {
          pager.setCurrentItem(prevIndex);
        }

      }
    });
    nextButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
      @Override
      public void onClick(View v) {
        hideArrowTip();
        hideArrowTip();
        int currentIndex = editorActivity.getCurrentPageIndex();
        int nextIndex = currentIndex + 1;
        // The upper bound is the adapter count, which is the number of sorted pages.
        if (nextIndex <= pageAdapter.getCount() - 1) {
          pager.setCurrentItem(nextIndex);
        }

      }
    });
  }

  /**
   * Centres the overlay under the finger. Raw coordinates are screen based, so the status bar
   * height is subtracted: a touch at (500, 900) with a 200x100 view and a 60 px status bar gives
   * left 400, top 790.
   */
  private void moveDragView(MotionEvent ev) {
    // Only move events reposition the overlay.
    if (ev.getAction() != MotionEvent.ACTION_MOVE) {
      return;
    }

    ImageView reorderView = (ImageView)reorderContent.getChildAt(0);
    // Nothing to move when the overlay is still empty, for example before startReorder has added
    // its view.
    if(reorderView==null)
    return;
    int dragX = (int)(ev.getRawX() - reorderView.getWidth()/2);
    int dragY = (int)(ev.getRawY() - (float)editorActivity.getStatusBarHeight() - reorderView.getHeight()/2);
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)reorderView.getLayoutParams();
    params.leftMargin = dragX;
    params.topMargin = dragY;
    reorderView.setLayoutParams(params);
  }

  /**
   * Undoes showReorder: clears the flag, hides the overlay and restores the toolbars and arrows.
   */
  private void hideReorder() {
    isReordering = false;
    reorderContent.setVisibility(View.GONE);
    editorActivity.showToolbars();
    updateNavButtons();
  }

  private void showReorder() {
    isReordering = true;
    reorderContent.setVisibility(View.VISIBLE);
    editorActivity.hideAllToolbars();
    hideNavButtons();
  }

  /**
   * On confirm, removes the current page through PrintLayouts.removePage and refreshes the header
   * and pager. Cancel only dismisses the dialog.
   */
  private void showDeleteDialog() {
    TextDialogFragment confirmDialog = TextDialogFragment.newInstance(this.getString(StringResources.com_tt_editor_delete_photo), this.getString(StringResources.com_tt_editor_delete_photo_detail), this.getString(StringResources.cancel), this.getString(StringResources.confirm), new ButtonListener() {
      @Override
      public void onLeftClick(DialogFragment dialog) {
        dialog.dismiss();
      }

      @Override
      public void onRightClick(DialogFragment dialog) {
        dialog.dismiss();
        // The removal is skipped when at most one photo exists, so the last photo is kept.
        if (bookModel.countExistingPhotos() <= 1) {
          return;
        }

        PrintLayouts.removePage(bookModel, editorActivity.getCurrentPageIndex());
        editorActivity.updateHeaderText();
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page fragment against
        // the shortened page list.
        pageAdapter.notifyDataSetChanged();
      }
    });
    confirmDialog.show(this.getChildFragmentManager(), "");
  }

  /**
   * Swaps the dragged frame's photo with the photo in the frame under the finger, on the same
   * page. For example, dropping frame 0 on frame 2 swaps the two and re-renders just that page. A
   * drop outside any frame leaves dragIndex at -1, so nothing is swapped.
   */
  private void commitReorder() {
    if (!isReordering) {
      return;
    }

    Page page = bookModel.findPageByEditIdx(editorActivity.getCurrentPageIndex());
    SinglePageEditFragment.DragState state = dragState;
    PhotoFrame frameA = state.photoFrame;
    int indexA = frameA.idx;
    int indexB = state.dragIndex;
    if (indexA >= 0 && indexB >= 0 && indexA != indexB) {
      PhotoFrame frameB = page.getPhotoFrameByIdx(indexB);
      bookModel.swapPhotosByFrame(page, dragState.photoFrame, page, frameB);
      ArrayList<Page> pages = new ArrayList<>();
      pages.add(page);
      editorActivity.renderPagesDefault(pages);
    }
  }

  /**
   * Hit-tests the raw touch against the visible page's photo frame area. Frame views carry their
   * frame index as an Integer tag. A new target gets the highlight colour, the old one is cleared,
   * and the overlay shows the photo cropped to the target frame's shape.
   */
  private void updateDragView(MotionEvent ev) {
    ImageView dragView = (ImageView)reorderContent.getChildAt(0);
    View hitView = DeviceUtils.findViewAt(((SinglePageFragment)pageAdapter.primaryFragment).getPhotoFrameArea(), (int)ev.getRawX(), (int)ev.getRawY());
    if (hitView != null) {
      int hitIndex = ((Integer)hitView.getTag()).intValue();
      // dragIndex starts at -1, so the first frame hit always passes; staying over the same frame
      // skips the re-crop.
      if(dragState.dragIndex==hitIndex)
        return;

      if(dragState.dragView!=null)
        dragState.dragView.setBackground(null);
      dragState.dragView = hitView;
      hitView.setBackgroundColor(editorActivity.getResources().getColor(ColorRes.com_tt_editor_reorder_photo_background));
      dragState.dragIndex = hitIndex;
    } else {
      // Off any frame the target is cleared and the overlay falls back to the photo scaled to the
      // page bitmap width.
      dragState.dragIndex = -1;
      if(dragState.dragView!=null)
        dragState.dragView.setBackground(null);
      dragView.getLayoutParams().width = dragState.scaledBitmap.getWidth();
      dragView.getLayoutParams().height = dragState.scaledBitmap.getHeight();
      dragView.setImageBitmap(dragState.scaledBitmap);
      return;
    }
    // find the target frame on the current page to crop the source bitmap for it
    Page page = bookModel.findPageByEditIdx(editorActivity.getCurrentPageIndex());
    Page2 page2 = bookModel.getPageLayout(page);
    if (page2 == null) {
      return;
    }
    Page2.PhotoFrame2 targetFrame = page2.findPhotoFrame(dragState.dragIndex);

    // The crop uses the original decoded photo and the page scale fixed in startReorder. A null
    // result keeps the previous overlay image.
    Bitmap croppedBmp = PhotoFrameUtils.cropFrameBitmap(editorActivity, bookModel.getProduct(), dragState.sourceBitmap, dragState.photoFrame, targetFrame, dragState.scale);
    if (croppedBmp == null) {
      return;
    }
    dragView.getLayoutParams().width = croppedBmp.getWidth();
    dragView.getLayoutParams().height = croppedBmp.getHeight();
    dragView.setImageBitmap(croppedBmp);

  }

  /**
   * hideReorder runs first and clears isReordering, so a second call, such as one from
   * onPageScrolled after onDragEnd, returns early.
   */
  private void endReorder() {
    if(!isReordering)
      return;

    // restore view status before reordering completes
    hideReorder();

    if (dragState != null) {
      if (dragState.dragView != null) {
        dragState.dragView.setBackground(null);
      }
      dragState = null;
    }
      if (reorderContent.getChildCount() > 0) {
      reorderContent.removeAllViews();
    }

  }

  private void hideNavButtons() {
    prevButton.setVisibility(View.GONE);
    nextButton.setVisibility(View.GONE);
  }

  private void clearEditFlag() {
    isPhotoMode = false;
  }

  /**
   * Outside single-page mode the back button shows the arrow icon; in single-page mode it is left
   * unchanged.
   */
  private void updateNavIcon() {
    if (editorActivity.getEditorMode() != TTEditorMainActivityV2.MODE_SINGLE_PAGE) {
      editorActivity.getBackButton().setImageResource(DrawableRes.icon_navigationbar_arrowback);
    }

  }

  /**
   * The framed or canvas check runs last and hides both the name and the counter, overriding the
   * earlier choice.
   */
  private void updatePrintsGroup() {
    if (ProductHelper.isPhotoPrintProduct(bookModel.getProduct()) || ProductHelper.needsPostcardUpgrade(bookModel.getTemplate())) {
      pageNameView.setVisibility(View.INVISIBLE);
      photoPrintsGroup.setVisibility(View.VISIBLE);
      if (!editorActivity.isEditable()) {
        photoPrintsMinus.setAlpha(0.4F);
        photoPrintsPlus.setAlpha(0.4F);
      } else {
        photoPrintsMinus.setAlpha(1.0F);
        photoPrintsPlus.setAlpha(1.0F);
      }
    } else {
      photoPrintsGroup.setVisibility(View.GONE);
      pageNameView.setVisibility(View.VISIBLE);
    }

    if (ProductHelper.isFramedOrCanvasProduct(bookModel.getProduct())) {
      pageNameView.setVisibility(View.GONE);
      photoPrintsGroup.setVisibility(View.GONE);
    }

  }

  /**
   * An offscreen limit of 1 keeps one page on each side alive; these pages are what the adapter's
   * fragments map tracks.
   */
  private void setupPager() {
    pageAdapter = new SinglePageEditFragment.PageAdapter(this);
    pager.setAdapter(pageAdapter);
    pager.setOffscreenPageLimit(1);
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any scroll cancels an active reorder, so a drag cannot continue across pages.
        if(isReordering)
          endReorder();
        editorActivity.setProcessing(true);
        hideArrowTip();
        hideTextTip();
        // A zero pixel offset means the pager rests exactly on a page. Only then are the page
        // index, name, arrows, toolbar and title updated, not on every intermediate scroll step.
        if (positionOffsetPixels == 0) {
          editorActivity.setCurrentPageIndex(position);
          updatePageName();
          updateNavButtons();
          SinglePageEditFragment.this.refreshPageList();
          editorActivity.refreshPageTitle(position);

          editorActivity.showFramedTips(position);
          editorActivity.hideTipsIfFramed(position);
        }

      }

      @Override
      public void onPageSelected(int position) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    // Posted to the pager's message queue, so it runs after the current setup finishes.
    pager.post(new Runnable() {
      @Override
      public void run() {
        editorActivity.getThumbnailView().setVisibility(View.INVISIBLE);
      }
    });
  }

  /**
   * Fragments need a public no-argument constructor so the framework can re-create them.
   */
  public SinglePageEditFragment() {
  }

  public static SinglePageEditFragment newInstance() {
    return new SinglePageEditFragment();
  }

  /**
   * A nonzero value is checked against the page limit by its difference from the old count; for
   * example, going from 2 to 5 asks fitsPageLimit for 3 more. Zero opens the delete confirmation
   * when more than one frame is preselected, and stores 0 otherwise.
   */
  private void applyCopies(String inputText) {
    try {
      int newCopies = Integer.valueOf(inputText).intValue();
      if(newCopies!=0){
        int oldCopies = Integer.valueOf(bookModel.getFaceCopies(editorActivity.getCurrentPageIndex()));
        if (PrintLayouts.fitsPageLimit(bookModel, newCopies - oldCopies) == 1) {
          editorActivity.updatePageCounts(editorActivity.getCurrentPageIndex(), newCopies);
          updatePageCount();

        } else {
          int maxPhotos = Integer.valueOf(((PhotoPrintsTmpl)bookModel.getTemplate()).maxcopies);
          String message = editorActivity.getResources().getString(StringResources.com_tt_editor_photoprints_less_photos_message, maxPhotos);
          editorActivity.showProgressMessage(message);
        }

      }else if (bookModel.countPreSelectedFrames() > 1) {
        showDeleteDialog();
      } else {
        editorActivity.updatePageCounts(editorActivity.getCurrentPageIndex(), newCopies);
        updatePageCount();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      editorActivity.dismissKeyboard();
    }

  }

  /**
   * Uses the same sorted page count as the adapter. With 3 pages at index 2, prev shows and next
   * turns INVISIBLE, which keeps its layout space.
   */
  private void updateNavButtons() {
    int pageCount = bookModel.getSortedPages(true).size();
    if (editorActivity.getCurrentPageIndex() > 0) {
      prevButton.setVisibility(View.VISIBLE);
    } else {
      prevButton.setVisibility(View.INVISIBLE);
    }

    if (editorActivity.getCurrentPageIndex() < pageCount - 1) {
      nextButton.setVisibility(View.VISIBLE);
    } else {
      nextButton.setVisibility(View.INVISIBLE);
    }
  }

  private void updatePageName() {
    if (!ProductHelper.isPhotoPrintProduct(bookModel.getProduct()) && !ProductHelper.needsPostcardUpgrade(bookModel.getTemplate())) {
      // Newlines are stripped so a multi-line page name fits the single header line.
      this.pageNameView.setText(PhotoPageUtils.getPageName(this.editorActivity, this.bookModel, this.editorActivity.getCurrentPageIndex()).replace("\n", ""));
    } else {
      this.updatePageCount();
    }

  }

  /**
   * Rebuilds the bottom toolbar for the current page and recomputes isPhotoMode from scratch.
   * Pages with neither a layoutId nor a template id get no toolbar. The clothbound portrait book
   * exempts its last edit index, faces times 2 minus 1; with 10 faces, editIdx 19 keeps a toolbar
   * even without a layout.
   */
  private void refreshPageList() {
    isPhotoMode = false;
    Page page = bookModel.findPageByEditIdx(editorActivity.getCurrentPageIndex());
    if (!bookModel.getProduct().equals("classic-clothbound-portraitbook")) {
      if (page == null || (AppUtils.isNullOrNullString(page.layoutId) && AppUtils.isNullOrNullString(page.getTemplateId()))) {
        editorActivity.setToolList(null);
        return;
      }
    } else {
      int maxEditIdx = bookModel.getFaceList().size() * 2;
      if (page != null && page.editIdx != maxEditIdx - 1 && AppUtils.isNullOrNullString(page.layoutId) && AppUtils.isNullOrNullString(page.getTemplateId())) {
        editorActivity.setToolList(null);
        return;
      }
    }

    // The layout may be null, in which case frames stays empty and the photo item cannot become
    // active.
    Page2 template = bookModel.getPageLayout(page);
    ArrayList<Page2.PhotoFrame2> frames = new ArrayList<>();
    if (template != null) {
      frames = template.getPhotoFrames();
    }

    ArrayList<ToolbarItem> toolList;
    if (ProductHelper.isCanvasProduct(bookModel.getProduct())) {
      toolList = LayoutTemplate.buildBottomToolbar(editorActivity, bookModel);
      isPhotoMode = true;
      // Canvas products take their layout choices from the page at edit index 0, whichever page is
      // shown.
      ArrayList<Page2> templates = bookModel.getLayoutsForPage(bookModel.findPageByEditIdx(0));
      editorActivity.setLayoutTemplates(templates);
    } else if (bookModel.getProduct().equals("greeting-folded-card")) {
      toolList = CardThemeLoader.buildToolbarItems(editorActivity, bookModel);
    } else if (ProductHelper.needsPostcardUpgrade(bookModel.getTemplate())) {
      ArrayList<Page2> templates = new ArrayList<>();

      // Postcard templates offer every layout in the model's layouts map.
      for(int i = 0; i < bookModel.getLayoutsMap().size(); ++i) {
        templates.add(bookModel.getLayoutsMap().valueAt(i));
      }

      editorActivity.setLayoutTemplates(templates);

      toolList = EditorToolbar.buildToolbarItems(editorActivity, bookModel, page);
    } else if (ProductHelper.isFramedPrintProduct(bookModel.getProduct())) {
      ArrayList<Page2> templates;
      // For framed prints the upgrade path replaces the local layout with the map entry keyed by
      // the page's template id parsed as an int. Otherwise edit index 0 uses the page's own
      // layouts and later pages use template layouts.
      if (ProductHelper.needsFramedPrintUpgrade(bookModel.getTemplate())) {
          template = bookModel.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
          templates = bookModel.getTemplateLayoutsForPage(page);

      } else if (page.editIdx == 0) {
        templates = bookModel.getLayoutsForPage(page);
      } else {
            templates = bookModel.getTemplateLayoutsForPage(page);
      }

      editorActivity.setLayoutTemplates(templates);
      toolList = FrameHelper.buildToolbarItems(editorActivity, bookModel, editorActivity.getCurrentPageIndex(), editorActivity.getFrameItems(), templates);
    } else {
      toolList = ToolbarItems.createDefaultItems(editorActivity);
      ArrayList<Page2> templates = bookModel.getLayoutsForPage(page);
      // The item at index 1 of the default list is marked active only when the page has at least
      // one layout.
      if (templates.size() > 0) {
          editorActivity.setLayoutTemplates(templates);
          toolList.get(1).active = true;
      }

      ToolbarItem extraItem;
      // Each product adds at most one extra item; breaking out of the labelled block ends the
      // branch once it has been added.
      extraItems: {
        if (ProductHelper.isBunkoProduct(bookModel.getProduct())) {
          extraItem = GirdleTemplate.createGirdleItem(bookModel, editorActivity.getCurrentPageIndex());
          if (extraItem != null) {
            extraItem.value = GirdleTemplate.findColor(extraItem.value, editorActivity.getGirdleThemes());
            toolList.add(extraItem);
            break extraItems;
          }
        } else if (bookModel.getProduct().equals("diary")) {
          extraItem = ThemeOptions.buildPageOption(bookModel, editorActivity.getCurrentPageIndex());
          if (extraItem != null) {
            if (extraItem.type.equals("diary_background")) {
              extraItem.value = ThemeOptions.findBackgroundColor(extraItem.value, editorActivity.getDiaryBackgrounds());
            } else if (extraItem.type.equals("diary_theme")) {
              ThemeOptions.ThemeItem diaryTheme = ThemeOptions.findTheme(extraItem.value, editorActivity.getDiaryThemes());
              // The theme entry's value becomes the drawable id of the theme's thumbnail, as in
              // ThemeOptions.buildThemeSection.
              extraItem.value = String.valueOf(ResourceUtils.getResourceId(editorActivity, diaryTheme.thumbnail));
            }

            toolList.add(extraItem);
            break extraItems;
          }
        } else if (ProductHelper.isPhotoPrintProduct(bookModel.getProduct())) {
          // In the upgrade case, the first item typed "layout" is retyped "layout_v2" and
          // activated. Otherwise a background item is appended.
          if (ProductHelper.needsPhotoPrintUpgrade(bookModel.getTemplate())) {
            Iterator layoutIterator = toolList.iterator();

            while(layoutIterator.hasNext()) {
              extraItem = (ToolbarItem) layoutIterator.next();
              if (extraItem.type.equals("layout")) {
                extraItem.type = "layout_v2";
                extraItem.active = true;
                break;
              }
            }
          } else {
            toolList.add(PrintLayouts.photoPrintsBackgroundItem(this.editorActivity));
          }
        } else if (bookModel.getProduct().equals("classic-clothbound-portraitbook")) {
          extraItem = ClothTemplate.createClothItem(bookModel, editorActivity.getCurrentPageIndex());
          if (extraItem != null) {
            extraItem.value = ClothTemplate.getClothIcon(editorActivity, extraItem.value, bookModel.getProduct(), editorActivity.getClothStyles());
            toolList.add(extraItem);
            break extraItems;
          }
        } else if (bookModel.getProduct().equals("wooden-base-calendar")) {
          extraItem = WoodenBaseTemplate.createWoodenItem(bookModel, editorActivity.getCurrentPageIndex());
          if (extraItem != null) {
            toolList.add(extraItem);
          }

          // On page index 16 of this product, the first text item is retitled with the laser text
          // string.
          if (editorActivity.getCurrentPageIndex() == 16) {
            Iterator textIterator = toolList.iterator();

            while(textIterator.hasNext()) {
              ToolbarItem item = (ToolbarItem) textIterator.next();
              if (item.type.equals("text")) {
                item.title = editorActivity.getResources().getString(StringResources.com_tt_editor_bottom_toolbar_laser_text);
                break;
              }
            }
          }
        }
      }
    }

    // The photo item becomes active, and photo mode is enabled, when any layout frame has no link.
    // The text item becomes active when findFirstEditableIndex returns anything but -2.
    for (int i = 0; i < toolList.size(); i++) {
      ToolbarItem item = toolList.get(i);
      if (item.type.equals("photo")) {
        if (frames != null && frames.size() > 0) {
          for (Page2.PhotoFrame2 frame : frames) {
            if (AppUtils.isNullOrNullString(frame.getLink())) {
              item.active = true;
              isPhotoMode = true;
            }
          }
        }
      } else if (item.type.equals("text") && TextFrameLocator.findFirstEditableIndex(template) != -2) {
        item.active = true;
      }
    }
    editorActivity.setToolList(toolList);
  }

  /**
   * Begins a reorder only when isPhotoMissing(fullFrame) and hasMultiplePhotos(page) both return
   * true. The scale maps layout units to rendered pixels: a page bitmap 1080 px wide over a base
   * width of 540 gives 2.0.
   */
  private void startReorder(View view, MotionEvent ev, int pressedIndex) {
    if(isReordering)
      return;

    Page page = bookModel.findPageByEditIdx(editorActivity.getCurrentPageIndex());
    PhotoFrame fullFrame = page.getPhotoFrameByIdx(pressedIndex);

    Page2 layout = bookModel.getPageLayout(page);
    Page2.PhotoFrame2 photoSlot = layout.findPhotoFrame(pressedIndex);
    if (PhotoFrameUtils.isPhotoMissing(fullFrame) && PhotoFrameUtils.hasMultiplePhotos(page)) {
      // showReorder runs before the bitmaps are built. This is why a failed crop must go through
      // endReorder, to restore the toolbars and clear dragState.
      showReorder();
      Bitmap refBitmap = ((SinglePageFragment)pageAdapter.primaryFragment).getPageBitmap();
      int finalPageWidth = refBitmap.getWidth();
      float[] baseWH = ProductTemplates.getPageSize(bookModel, page, layout);
      float baseWidth = baseWH[0];
      float scale = (float)finalPageWidth / baseWidth;
      // The full photo is decoded from file for cropping, and a copy scaled to the page bitmap
      // width is kept for when the finger is off every frame.
      Bitmap rawBitmap = BitmapFactory.decodeFile(fullFrame.getAbsolutePhotoPath(editorActivity));
      Bitmap scaledBitmap = PhotoFrameUtils.scaleBitmap(rawBitmap, refBitmap.getWidth());
      dragState = new SinglePageEditFragment.DragState(fullFrame, photoSlot, rawBitmap, scaledBitmap, scale);
      Bitmap blinkBmp = PhotoFrameUtils.cropFrameBitmap(editorActivity, bookModel.getProduct(), dragState.sourceBitmap, fullFrame, photoSlot, scale);
      if (blinkBmp == null) {
        endReorder();
        return;
      }

      int[] pixelLoc = new int[2];
      view.getLocationInWindow(pixelLoc);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(blinkBmp.getWidth(), blinkBmp.getHeight());
      // The overlay starts over the pressed frame's window position, shifted up by the status bar.
      // It is drawn at 0.8 alpha, and moveDragView then re-centres it under the finger.
      params.leftMargin = pixelLoc[0];
      params.topMargin = pixelLoc[1] - editorActivity.getStatusBarHeight();
      ImageView blinkView = new ImageView(editorActivity);
      blinkView.setImageBitmap(blinkBmp);
      blinkView.setLayoutParams(params);
      blinkView.setAlpha(0.8F);
      reorderContent.addView(blinkView);
      moveDragView(ev);
    }

  }

  /**
   * Applies the same header visibility rules as updatePrintsGroup, without the alpha dimming. It
   * then refreshes the arrows and asks the visible page to reset its slide position.
   */
  public void refreshView() {
    currentPosition = 0;
    if (!ProductHelper.isPhotoPrintProduct(bookModel.getProduct()) && !ProductHelper.needsPostcardUpgrade(bookModel.getTemplate())) {
      photoPrintsGroup.setVisibility(View.GONE);
      pageNameView.setVisibility(View.VISIBLE);
      pageNameView.setText(PhotoPageUtils.getPageName(editorActivity, bookModel, editorActivity.getCurrentPageIndex()).replace("\n", ""));
    } else {
      updatePageCount();
      pageNameView.setVisibility(View.INVISIBLE);
      photoPrintsGroup.setVisibility(View.VISIBLE);
    }

    if (ProductHelper.isFramedOrCanvasProduct(bookModel.getProduct())) {
      pageNameView.setVisibility(View.GONE);
      photoPrintsGroup.setVisibility(View.GONE);
    }

    updateNavButtons();
    ((SinglePageFragment) pageAdapter.getCurrentFragment()).resetPosition();
  }

  public void hideArrowTip() {
    AnimationUtils2.fadeOut(arrowTipGroup, 300, null);
  }

  public void hideTextTip() {
    AnimationUtils2.fadeOut(textTipGroup, 300, null);
  }

  /**
   * Hides the header and arrows while the visible page slides to the given position.
   */
  public void setPositionInternal(int position) {
    currentPosition = position;
    photoPrintsGroup.setVisibility(View.GONE);
    pageNameView.setVisibility(View.GONE);
    hideNavButtons();
    ((SinglePageFragment)pageAdapter.getCurrentFragment()).slideTo(position);
  }

  public void setPage(int pageIndex) {
    pager.setCurrentItem(pageIndex);
  }

  /**
   * The count text comes directly from the model for the current page, and the activity title is
   * refreshed with it.
   */
  public void updatePageCount() {
    photoPrintsCount.setText(bookModel.getFaceCopies(editorActivity.getCurrentPageIndex()));
    editorActivity.refreshPageTitle(editorActivity.getCurrentPageIndex());
  }

  public void showArrowTip() {
    AnimationUtils2.fadeIn(arrowTipGroup, 300, null);
  }

  /**
   * Must have run before restoreState, because setupButtons and the update methods use these
   * views.
   */
  @Override
  protected void initViews(View v) {
    layoutRoot = v;
    pager = v.findViewById(IdRes.viewpager_single_page_edit);
    prevButton = v.findViewById(IdRes.iv_single_page_prev);
    nextButton = v.findViewById(IdRes.iv_single_page_next);
    pageNameView = v.findViewById(IdRes.tv_single_page_name);
    photoPrintsGroup = v.findViewById(IdRes.ll_photoprints_group);
    photoPrintsCount = v.findViewById(IdRes.tv_photoprints_count);
    photoPrintsMinus = v.findViewById(IdRes.ib_photoprints_minus);
    photoPrintsPlus = v.findViewById(IdRes.ib_photoprints_plus);
    arrowTipGroup = v.findViewById(IdRes.ll_popup_frame_arrow_tip_group);
    textTipGroup = v.findViewById(IdRes.ll_popup_frame_text_tip_group);
    reorderContent = v.findViewById(IdRes.fl_reorder_content);
  }

  @Override
  protected void setupViews() {
  }

  @Override
  protected void clearData() {
  }

  @Override
  protected void releaseResources() {
  }

  @Override
  protected int getLayoutResId() {
    return LayoutRes.com_tt_editor_single_page_edit;
  }

  /**
   * Places the tip so that its centre sits 3/8 of the screen width from the right edge. On a 1080
   * px screen with a 200 px tip, the pivot is 405 and the right margin 305. It relies on a
   * measured width, which is 0 before the first layout.
   */
  public void showTextTip() {
    float tipPivotX = (float)textTipGroup.getMeasuredWidth();
    float screenWidth = (float)editorActivity.getResources().getDisplayMetrics().widthPixels;
    float pivotPoint = 1.5F * (screenWidth / 4.0F);
    float rightMargin = pivotPoint - tipPivotX / 2.0F;
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)textTipGroup.getLayoutParams();
    layoutParams.rightMargin = (int)rightMargin;
    textTipGroup.setLayoutParams(layoutParams);
    AnimationUtils2.fadeIn(textTipGroup, 300, null);
  }

  public void refreshPageContent() {
    ((SinglePageFragment)pageAdapter.getCurrentFragment()).updateTextFrames();
  }

  /**
   * Reloads every page fragment the adapter currently tracks, not just the visible one.
   */
  public void refreshAll() {
    refreshPageList();
    updatePageName();
    SparseArray<Fragment> fragments = pageAdapter.getFragments();

      for(int i = 0; i < fragments.size(); ++i) {
      Fragment f = fragments.get(fragments.keyAt(i));
      if (f instanceof SinglePageFragment) {
        ((SinglePageFragment)f).loadPage();
      }
    }

  }

  /**
   * The activity and model must be bound first, because every later step reads them. setupPager
   * must come before any call that uses pageAdapter.
   */
  @Override
  protected void restoreState(Bundle savedInstanceState) {
    editorActivity = (TTEditorMainActivityV2)this.getActivity();
    bookModel = ProjectEditor.getInstance();
    clearEditFlag();
    updateNavIcon();
    updatePrintsGroup();
    updatePageName();
    updateNavButtons();
    setupPager();
    setupButtons();
    editorActivity.hideTipsBar();
    editorActivity.refreshPageTitle(editorActivity.getCurrentPageIndex());
  }

  @Override
  public boolean canGoBack() {
    // Back is refused while the activity is processing. In multiple-page mode, instantiateItem
    // returns the existing page fragment for the index, and back waits until it stops rendering.
    // It then animates to a thumbnail at the preview location, shifted up by the status bar and
    // toolbar height. Other modes show the exit dialog instead.
    if (editorActivity.isProcessing()) {
      return false;
    } else if (editorActivity.getEditorMode() == TTEditorMainActivityV2.MODE_MULTIPLE_PAGE) {
      SinglePageFragment spf = (SinglePageFragment)pager.getAdapter().instantiateItem(pager, editorActivity.getCurrentPageIndex());
      if (spf.isRendering()) {
        return false;
      } else {
        int[] loc = spf.getPreviewLocation();
        loc[1] -= editorActivity.getStatusBarHeight() + editorActivity.getToolbar().getHeight();
        editorActivity.showThumbnail(loc);
        return super.canGoBack();
      }
    } else {
      editorActivity.showExitDialog();
      return false;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    editorActivity.onTopFragmentChanged(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-syncs the pager to the activity's page index, then rebuilds the pages, since
    // getItemPosition discards them all.
    pager.setCurrentItem(editorActivity.getCurrentPageIndex());
    pageAdapter.notifyDataSetChanged();
  }

  /**
   * Keeps a position-to-fragment map of live pages, maintained by instantiateItem and destroyItem,
   * plus the fragment currently on screen as primaryFragment.
   */
  private class PageAdapter extends FragmentStatePagerAdapter {
    private SparseArray<Fragment> fragments;
    private Fragment primaryFragment;

    public PageAdapter(Fragment fragment) {
      super(fragment.getChildFragmentManager());
      this.fragments = new SparseArray<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      this.fragments.remove(position);
      super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
      return SinglePageEditFragment.this.bookModel.getSortedPages(true).size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Fragment f = (Fragment)super.instantiateItem(container, position);
      this.fragments.put(position, f);
      return f;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      // primaryFragment is replaced only when a different page becomes primary. The drag code and
      // refreshView read the visible page from it.
      if (this.getCurrentFragment() != object) {
        this.primaryFragment = (Fragment)object;
      }

      super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
      // Every page gets the activity's shared page arguments and the same pageListener, differing
      // only in position.
      return SinglePageFragment.newInstance(position, SinglePageEditFragment.this.editorActivity.getPageArguments(), SinglePageEditFragment.this.pageListener);
    }

    public Fragment getCurrentFragment() {
      return this.primaryFragment;
    }

    public SparseArray<Fragment> getFragments() {
      return this.fragments;
    }

    // pages are always recreated when the data changes
    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }

    // saved page fragments are not restored
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
  }

  /**
   * photoSlot is the layout frame of the dragged photo. dragView is the highlighted drop target,
   * and dragIndex is its frame index, or -1 when there is none. sourceBitmap is the full decoded
   * photo, scaledBitmap is its page-width copy, and scale converts layout units to pixels.
   */
  public class DragState {
    PhotoFrame photoFrame;
    PhotoFrame2 photoSlot;
    View dragView;
    int dragIndex;
    Bitmap sourceBitmap;
    Bitmap scaledBitmap;
    float scale;

    public DragState(PhotoFrame photoFrame, PhotoFrame2 photoSlot, Bitmap sourceBitmap, Bitmap scaledBitmap, float scale) {
      this.photoFrame = photoFrame;
      this.photoSlot = photoSlot;
      this.sourceBitmap = sourceBitmap;
      this.scaledBitmap = scaledBitmap;
      this.scale = scale;
      dragIndex = -1;
    }
  }

  /**
   * Callbacks from each SinglePageFragment to its host. A drag reports start, moves and end in
   * that order, and the host ignores moves and ends unless a reorder has begun.
   */
  public interface PageEditListener {
    boolean canEdit();

    void onTextFrameClick(int frameIndex);

    void onItemChosen(String message, int level);

    void onPhotoClick(MotionEvent evt, int frameIndex);

    int getPosition();

    void onDragStart(View view, MotionEvent evt, int frameIndex);

    void onDragMove(MotionEvent evt, int frameIndex);

    void onDragEnd(MotionEvent evt, int frameIndex);

    int getPageIndex();

    void setPosition(int position);
  }
}
