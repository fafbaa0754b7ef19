/*
 * Lists editor tool items in a RecyclerView and draws a thumbnail for each, choosing how to build
 * it from the current category string and the item's value. The owner replaces the list with
 * setData, which also sets the category and the mode the list belongs to. toolbarType is read only
 * when a view holder is created, where it picks between two item layouts. While binding, the
 * Callback answers which mode and index are selected, and taps go back to it with the position and
 * this list's mode.
 */
package app.editor.toolbar;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.IdRes;
import app.auth.LayoutRes;
import app.editor.helper.FrameHelper;
import app.editor.helper.LayoutBuilder;
import app.editor.helper.PrintLayouts;
import app.editor.helper.ProductHelper;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import com.cyvetra.editor.TTEditorMainActivityV2;

import java.util.ArrayList;

public class ToolbarAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Starts empty, so getItemCount is 0 until setData runs; setData swaps in the caller's list by
   * reference.
   */
  private ArrayList<? extends TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem> items;

  private TTEditorMainActivityV2 editor;
  private Callback callback;

  /**
   * Compared with literal keys in onBindViewHolder; any value that matches no branch leaves the
   * thumbnail bitmap null, which clears the image.
   */
  private String category;
  /**
   * Read only in onCreateViewHolder, so holders that already exist keep the layout they were
   * created with.
   */
  private int toolbarType;
  /**
   * The mode this list belongs to; the selection dot appears only when it equals
   * callback.getMode().
   */
  private int selectedType;

  public ToolbarAdapter2(TTEditorMainActivityV2 editor, Callback callback) {
    this.editor = editor;
    this.callback = callback;
    items = new ArrayList<>();
  }

  public void setData(ArrayList<? extends TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem> items, String category, int selectedType) {
    this.items = items;
    this.category = category;
    this.selectedType = selectedType;
    // Full refresh, because the category and mode can change how every row is drawn.
    notifyDataSetChanged();
  }

  /**
   * Does not notify, so the new type affects only view holders created afterwards.
   */
  public void setToolbarType(int toolbarType) {
    this.toolbarType = toolbarType;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof BaseViewHolder) {
      final TTEditorMainActivityV2.ToolState.ToolGroup.ToolItem item = items.get(position);

      // Example: selectedType 3, getMode() 3 and getSelectedIndex() 2 show the dot only on
      // position 2. The INVISIBLE branches are needed because recycled holders would otherwise
      // keep an old VISIBLE dot. INVISIBLE still reserves the dot's space.
      if (selectedType == callback.getMode()) {
        if (position == callback.getSelectedIndex()) {
          ((BaseViewHolder) holder).choiceIndicator.setVisibility(View.VISIBLE);
        } else {
          ((BaseViewHolder) holder).choiceIndicator.setVisibility(View.INVISIBLE);
        }
      } else {
        ((BaseViewHolder) holder).choiceIndicator.setVisibility(View.INVISIBLE);
      }

      ((BaseViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Sends the position captured at bind time and this list's mode, so the owner can tell
          // which toolbar the tap came from.
          callback.onItemClick(position, selectedType);
        }
      });

      if (holder instanceof NormalViewHolder) {
        Bitmap bmp = null;

        // Most branches size the thumbnail to 50dp converted to pixels. Branches that pass
        // item.value through Integer.valueOf throw NumberFormatException if the value is not
        // numeric.
        if (category.equals("layout")) {
          float size = AppUtils.dpToPx(editor, 50);
          bmp = ProductHelper.scaleBitmap(editor.loadThumbnail(item.value), size);
        } else if (category.equals("layout_v2")) {
          float size = AppUtils.dpToPx(editor, 50);
          bmp = ProductHelper.scaleBitmap(BitmapUtils.loadBitmap(editor, item.value), size);
        } else if (category.equals("girdle")) {
          bmp = LayoutBuilder.createColorBitmap(editor, item.value);
        } else if (category.equals("cloth")) {
          float size = AppUtils.dpToPx(editor, 50);
          bmp = BitmapUtils.loadBitmapScaledSampled(editor, Integer.valueOf(item.value), (int) size, (int) size, -1);
        } else if (category.equals("wooden_base")) {
          float size = AppUtils.dpToPx(editor, 50);
          bmp = BitmapUtils.roundCorners(BitmapUtils.loadBitmapScaled(editor, item.value, (int) size, (int) size, -1));
        } else if (category.equals("frame")) {
          float size = AppUtils.dpToPx(editor, 50);
          Bitmap on = BitmapUtils.loadBitmapScaledSampled(editor, Integer.valueOf(item.value), (int) size, (int) size, -1);
          // The selection test uses the adapter position: the selected frame gets a white
          // background, and every other frame gets the not-on-sale watermark.
          if (callback.isSelected(position)) on = FrameHelper.withWhiteBackground(editor, on);
          else on = FrameHelper.drawNotOnSaleWatermark(editor, on);
          bmp = on;
        } else if (category.equals("frame_laser")) {
          float size = AppUtils.dpToPx(editor, 50);
          bmp = BitmapUtils.loadBitmapScaled(editor, item.value, (int) size, (int) size, -1);
        } else if (category.equals("theme")) {
          float size = AppUtils.dpToPx(editor, 50);
          bmp = ProductHelper.scaleBitmap(BitmapUtils.loadBitmap(editor, item.value), size);
        } else if (category.equals("template")) {
          float size = AppUtils.dpToPx(editor, 50);
          bmp = ProductHelper.scaleBitmap(BitmapUtils.loadBitmap(editor, item.value), size);
        } else if (category.equals("diary_background")) {
          bmp = LayoutBuilder.createColorBitmap(editor, item.value);
        } else if (category.equals("card_style")) {
          bmp = BitmapUtils.loadBitmap(editor, item.value);
        } else if (category.equals("photo_prints_background")
            || category.equals("multiple_page_background")) {
          bmp = LayoutBuilder.createColorBitmap(editor, item.value);
        } else if (category.equals("flipbook_style")) {
          bmp = BitmapUtils.loadBitmap(editor, Integer.valueOf(item.value));
        } else if (category.equals("multiple_page_layout")) {
          // Here the result depends on the product category reported by the callback: the two
          // flipbook categories use editor thumbnails, and every other category gets a print icon
          // generated from the integer value.
          if (callback.getCategory().equals("flipbook")
              || callback.getCategory().equals("flipbook-square")) {
            float size = AppUtils.dpToPx(editor, 50);
            bmp = ProductHelper.scaleBitmap(editor.loadThumbnail(item.value), size);
          } else {
            bmp = PrintLayouts.createPrintIcon(editor, callback.getCategory(), Integer.valueOf(item.value));
          }
        }

        ((NormalViewHolder) holder).image.setImageBitmap(bmp);

        // When the label counts as empty, the text view becomes GONE so it takes no space;
        // otherwise it is shown with the label.
        if (AppUtils.isNullOrNullString(item.label)) {
          ((NormalViewHolder) holder).valueText.setVisibility(View.GONE);
        } else {
          ((NormalViewHolder) holder).valueText.setVisibility(View.VISIBLE);
          ((NormalViewHolder) holder).valueText.setText(item.label);
        }
      }

      // Diary theme rows ignore the category and load two bitmaps from integer ids: extraId for
      // the option icon and value for the main image.
      if (holder instanceof DiaryThemeViewHolder) {
        Bitmap optionBmp = BitmapUtils.loadBitmap(editor, Integer.valueOf(item.extraId));
        Bitmap imageBmp = BitmapUtils.loadBitmap(editor, Integer.valueOf(item.value));
        ((DiaryThemeViewHolder) holder).optionIcon.setImageBitmap(optionBmp);
        ((DiaryThemeViewHolder) holder).image.setImageBitmap(imageBmp);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // toolbar type 11 shows items with an extra option icon
    if (toolbarType == 11) {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(LayoutRes.com_tt_editor_tmp_expand_toolbar_diary_theme, parent, false);
      return new DiaryThemeViewHolder(v);
    } else {
      View v = LayoutInflater.from(parent.getContext())
          .inflate(LayoutRes.com_tt_editor_tmp_expand_toolbar_normal, parent, false);
      return new NormalViewHolder(v);
    }
  }

  /**
   * Implemented by the owner, which keeps the selection state; the adapter only reads it while
   * binding and reports taps.
   */
  public interface Callback {

    int getSelectedIndex();

    boolean isSelected(int index);

    int getMode();

    String getCategory();

    void onItemClick(int position, int mode);
  }

  /**
   * Both item layouts must contain iv_choice_point, because binding calls setVisibility on it
   * without a null check.
   */
  private class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holds the same view as RecyclerView.ViewHolder.itemView, which this field shadows.
     */
    private View itemView;
    private ImageView choiceIndicator;

    public BaseViewHolder(View itemView) {
      super(itemView);
      this.itemView = itemView;
      choiceIndicator = (ImageView) itemView.findViewById(IdRes.iv_choice_point);
    }
  }

  private class NormalViewHolder extends BaseViewHolder {

    private ImageView image;
    private TextView valueText;

    public NormalViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(IdRes.iv_image);
      valueText = (TextView) itemView.findViewById(IdRes.tv_value);
    }
  }

  private class DiaryThemeViewHolder extends BaseViewHolder {

    private ImageView image;
    private ImageView optionIcon;

    public DiaryThemeViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(IdRes.iv_image);
      optionIcon = (ImageView) itemView.findViewById(IdRes.iv_option);
    }
  }
}
