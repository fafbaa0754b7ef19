/*
 * Lets the user restyle and retype the text frames of one page. It shows a scaled page preview in
 * a zoomable area, with an outline row and an edit icon over each editable frame, a list of frame
 * titles, six function buttons and a slide-out strip of options. restoreState loads the page,
 * template and style settings, then wires the adapters and listeners. The first global layout
 * starts the preview. Each change writes into the current frame, and into frames that share its
 * sync key. A PagePreviewTask redraws the page, and showPreview rebuilds the overlays. Font family
 * and size changes also re-check the text through applyTextResult, which fills frameErrors; Done
 * submits only when no error is stored and no check is pending.
 */
package editor.edittext;

import android.os.Build;
import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.otaliastudios.zoom.ZoomEngine;
import com.otaliastudios.zoom.ZoomLayout;
import com.cyvetra.android.design.view.TTTextFrameView;
import com.cyvetra.editor.TTCoreActivity;
import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.editpage.DrawTextFrameReceiver;
import com.cyvetra.editor.templates.item.Layer;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.TextFrame;

import app.auth.BaseFragment;
import res.Colors;
import app.auth.DrawableIds;
import app.auth.DrawableRes;
import res.Ids;
import app.auth.LayoutRes;
import app.auth.StringResources;

import app.colorpicker.ColorPickerDialog;
import app.colorpicker.EditTextDialog;
import app.editor.check.PagePreviewTask;
import app.editor.check.TextRecognizeTask;
import app.editor.helper.CacheFiles;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.editor.helper.TextFrameUrls;
import app.card.ProjectEditor;
import app.picker2.ColorSwatch;
import app.picker2.FontOption;
import app.picker2.SizeOption;
import app.util2.AnimationUtils2;
import app.util2.AppUtils;
import app.util2.BitmapLruCache;
import app.util2.BitmapUtils;

import animation.ViewAnimator;
import app.sticker.Page2;
import app.sticker.ResourceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Nearly every listener below reads currentFrame, so it must be set before any view callback
 * fires. loadPageData sets it to the first entry of editableFrames, which means the page needs at
 * least one editable frame. Rows in previewGroup are found by frame index through their tags,
 * while title positions and click callbacks use positions in editableFrames; selectFrame converts
 * between the two.
 */
public class EditTextFragment extends BaseFragment {
   private View rootLayout;
   private ImageView previewImage;
   private RecyclerView titleList;
   private RecyclerView functionList;
   private RecyclerView expandToolList;
   private Button cancelButton;
   private Button doneButton;
   private ImageView expandCloseButton;
   /**
    * True while the option strip is slid open. onFunctionSelected uses it to choose between
    * switching the strip's contents and animating it open, and the close button hides the strip
    * only while it is open.
    */
   private boolean expandOpen = false;
   private ZoomLayout zoomLayout;
   private FrameLayout previewGroup;
   private TextView tipsView;

   /**
    * Holds the round edit icon from createEditIcon, not page content. The zoom listener and
    * buildFrameViews hand out scaled copies of it and leave this bitmap as built.
    */
   private Bitmap backgroundBitmap;
   /**
    * Keyed by frame index, seeded with an empty string for indexes 0 to texts.size()-1.
    * showTextEditDialog and applyTextResult overwrite entries, and buildFrameViews re-shows them
    * after each rebuild. Done treats any entry that AppUtils.isNullOrNullString rejects as an
    * error.
    */
   private HashMap<Integer, String> frameErrors;
   private TitleAdapter titleAdapter;
   private FunctionAdapter functionAdapter;
   private ExpandToolAdapter toolAdapter;
   /**
    * Both loaders build exactly six items in type order 0 to 5, so a position in this list equals
    * its type. The click listener and notifyItemChanged(functionType) depend on that.
    */
   private ArrayList<FunctionItem> functionItems;
   private ArrayList<FontOption> fontFamilies;
   private ArrayList<SizeOption> fontSizes;
   private ArrayList<ColorSwatch> fontColors;
   /**
    * The palette from fontColors, with colors used on the page but missing from the palette added
    * to the front. The color picker also puts new colors at the front.
    */
   private ArrayList<ColorSwatch> mergedColors;
   private Page page;
   private Page2 pageTemplate;
   private ProjectEditor project;
   private EditCallback callback;
   private TTCoreActivity activity;
   private int pageIdx;
   private TextFrame currentFrame;
   /**
    * Type of the function whose option strip was opened last. It starts at 0, so the first tool
    * selection clears no earlier flag.
    */
   private int selectedFunction;
   /**
    * Preview pixels per page unit, set in showPreview. buildFrameViews multiplies template frame
    * coordinates and sizes by it.
    */
   private float bitmapScale;
   /**
    * The inverse of the current zoom factor, or 0 until the zoom engine first reports.
    * buildFrameViews uses it to give rebuilt edit icons the same on-screen size as the one the
    * zoom listener resized.
    */
   private float previewScale;
   /**
    * Read from the arguments. When true, the first layout pass redraws the page and re-checks
    * every text frame. The value is handed back unchanged to EditCallback.submit.
    */
   private boolean textTooLong;
   /**
    * Frames whose own edit flag is set and whose template frame is editable, in frame index order.
    * Title positions and row click callbacks are positions in this list.
    */
   private ArrayList<TextFrame> editableFrames;
   private ResourceInfo styleConfig;
   private DrawTextFrameReceiver frameReceiver;
   /**
    * Reacts only to draws of the page with the same edit index, so broadcasts for other pages do
    * not reload this preview.
    */
   private DrawTextFrameReceiver.PageDrawnListener receiverListener = new DrawTextFrameReceiver.PageDrawnListener() {
      @Override
      public void onPageDrawn(Page page) {
         if (page.editIdx == EditTextFragment.this.page.editIdx) {
            EditTextFragment.this.loadPreviewBitmap();
         }
      }
   };
   /**
    * Types 0 to 2 act as a radio group of alignments and are handled inline. Other types open or
    * close the option strip through onFunctionSelected.
    */
   public EditTextFragment.FunctionClickListener functionClickListener = new EditTextFragment.FunctionClickListener() {
      @Override
      public void onFunctionClick(int index) {
         EditTextFragment.FunctionItem item = EditTextFragment.this.functionItems.get(index);
         switch(item.type) {
         case 0:
            // Tapping the alignment that is already set returns early, so there is no redraw and
            // no adapter refresh.
            if (EditTextFragment.this.currentFrame.textAlign.equals("left")) {
               return;
            }

            EditTextFragment.this.currentFrame.textAlign = "left";
            item.selected = true;
            EditTextFragment.this.functionItems.get(1).selected = false;
            EditTextFragment.this.functionItems.get(2).selected = false;
            // Passes the type so synced frames get the same alignment before the page is redrawn.
            EditTextFragment.this.applyAndRefresh(item.type, "left");
            break;
         case 1:
            if (EditTextFragment.this.currentFrame.textAlign.equals("center")) {
               return;
            }

            EditTextFragment.this.currentFrame.textAlign = "center";
            item.selected = true;
            EditTextFragment.this.functionItems.get(0).selected = false;
            EditTextFragment.this.functionItems.get(2).selected = false;
            EditTextFragment.this.applyAndRefresh(item.type, "center");
            break;
         case 2:
            if (EditTextFragment.this.currentFrame.textAlign.equals("right")) {
               return;
            }

            EditTextFragment.this.currentFrame.textAlign = "right";
            item.selected = true;
            EditTextFragment.this.functionItems.get(0).selected = false;
            EditTextFragment.this.functionItems.get(1).selected = false;
            EditTextFragment.this.applyAndRefresh(item.type, "right");
            break;
         default:
            // Font, size and color items go here, including a second tap that closes the strip.
            EditTextFragment.this.onFunctionSelected(item);
         }
         
         // A full refresh is needed because up to three selected flags may have changed.
         EditTextFragment.this.functionAdapter.notifyDataSetChanged();
      }
   };

   /**
    * The function type tells which frame property the chosen option replaces. Every path except
    * the color picker entry redraws the page.
    */
   private ToolClickListener toolClickListener = new ToolClickListener() {
      @Override
      public void onToolClick(int index, int functionType, EditTextFragment.ToolItem option) {
         if (functionType == 3) {
            EditTextFragment.this.currentFrame.fontFamily = option.value;
         } else if (functionType == 4) {
            // For size, option.value is a display size. The stored size divides it by the
            // product's scale and rounds: option 12 with scale 1.5 stores "8". onFunctionSelected
            // and FunctionAdapter multiply by the same scale to get back to display sizes.
            float rate = Float.parseFloat(EditorSdk.getInstance().getDataSource().parseJsonObject(EditTextFragment.this.project.getProduct()).optString("scale", "1"));
            EditTextFragment.this.currentFrame.fontSize = String.valueOf(Math.round(Float.valueOf(option.value) / rate));
         } else if (functionType == 5) {
            // The "#" entry opens the color picker without changing the frame. colorPickListener
            // applies the chosen color later, so the return skips the redraw here.
            if (option.value.equals("#")) {
               ColorPickerDialog.newInstance(EditTextFragment.this.currentFrame.getFontColor(), EditTextFragment.this.colorPickListener).show(EditTextFragment.this.getFragmentManager(), "");
               return;
            }

            EditTextFragment.this.currentFrame.setFontColor(option.value);
         }

         // Redraws only the function button for this type, which works because item positions
         // equal types.
         EditTextFragment.this.functionAdapter.notifyItemChanged(functionType);
         EditTextFragment.this.toolAdapter.notifyDataSetChanged();
         EditTextFragment.this.applyAndRefresh(functionType, option.value);
         // Font family and size change how much space the text takes, so the text is checked
         // again. Alignment and color are not re-checked. The result arrives in applyTextResult,
         // which records any error and redraws.
         if (functionType == 3 || functionType == 4) {
            Page2.TextFrame2 textFrame = EditTextFragment.this.pageTemplate.findTextFrame(EditTextFragment.this.currentFrame.idx);
            // The resolved text of the frame is passed through the template frame's
            // toVerticalLayout before the check.
            String textValue = textFrame.toVerticalLayout(TextFrameUrls.resolveTextValue(EditTextFragment.this.project, EditTextFragment.this.currentFrame));
            boolean textAllowed = TextFrameUrls.isTextAllowed(EditTextFragment.this.project.getProduct(), EditTextFragment.this.page);
            TextRecognizeTask task = new TextRecognizeTask(EditTextFragment.this.activity, textFrame, EditTextFragment.this.currentFrame, textValue, textAllowed);
            task.setListener(new TextRecognizeTask.TextResultListener() {
               @Override
               public void onTextResult(TextFrame frame, int event, String columnWidth, String textOverflow, String textBehavior, String invalid, String invalidString, int frameIndex) {
                  EditTextFragment.this.applyTextResult(frame, event, columnWidth, textOverflow, textBehavior, invalid, invalidString, frameIndex);
               }
            });
            EditTextFragment.this.currentFrame.checkText(task);
         }
      }
   };
   /**
    * Looks the picked hex up in mergedColors without regard to case. If it is new, it becomes a
    * swatch at the front of mergedColors and of the visible strip. If it exists, that position is
    * selected and scrolled to. In both cases the frame color changes and the page is redrawn.
    */
   private ColorPickerDialog.OnColorSelectedListener colorPickListener = new ColorPickerDialog.OnColorSelectedListener() {
      @Override
      public void onColorSelected(String hex) {
         int colorIndex = -1;
         int i = 0;
         for(int len = EditTextFragment.this.mergedColors.size(); i < len; ++i) {
            if (hex.equalsIgnoreCase(EditTextFragment.this.mergedColors.get(i).hexCode)) {
               colorIndex = i;
               break;
            }
         }

         // addColor also makes position 0 the selected one, so scrolling to 0 shows the new color
         // with its dot.
         if (colorIndex < 0) {
            ColorSwatch customColor = new ColorSwatch(EditTextFragment.this.activity, hex);
            EditTextFragment.this.mergedColors.add(0, customColor);
            EditTextFragment.this.toolAdapter.addColor(customColor);
            EditTextFragment.this.expandToolList.scrollToPosition(0);
         } else {
            EditTextFragment.this.toolAdapter.setSelected(colorIndex);
            EditTextFragment.this.expandToolList.scrollToPosition(colorIndex);
         }

         EditTextFragment.this.currentFrame.setFontColor(hex);
         // Position 5 is the color button, whose icon is drawn from the frame's current color.
         EditTextFragment.this.functionAdapter.notifyItemChanged(5);
         EditTextFragment.this.toolAdapter.notifyDataSetChanged();
         EditTextFragment.this.applyAndRefresh(5, hex);
      }
   };

   /**
    * Registers the first-layout hook, the strip close button, the zoom listener and the Cancel and
    * Done buttons. It uses the views found by initViews and data from loadPageData.
    */
   private void setupListeners() {
      // showPreview measures zoomLayout, so the preview waits for a pass that gives the root a
      // nonzero width. The listener removes itself so this runs only once.
      this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            if (EditTextFragment.this.rootLayout.getWidth() > 0) {
               EditTextFragment.this.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               // In this case the page is first drawn with mode 1. Then every text frame on the
               // page is checked, not only the editable ones. Each result goes through
               // applyTextResult.
               if (EditTextFragment.this.textTooLong) {
                  (new PagePreviewTask(EditTextFragment.this.activity, EditTextFragment.this.project, EditTextFragment.this.page, new PagePreviewTask.PreviewCallback() {
                     @Override
                     public void onPreviewReady(Page page, Bitmap result) {
                        EditTextFragment.this.loadPreviewBitmap();
                        Iterator i = page.texts.iterator();

                        // re-check every frame's text once the page is drawn
                        while(i.hasNext()) {
                           TextFrame frame = (TextFrame)i.next();
                           Page2.TextFrame2 frame2 = EditTextFragment.this.pageTemplate.findTextFrame(frame.idx);
                           boolean textAllowed = TextFrameUrls.isTextAllowed(EditTextFragment.this.project.getProduct(), EditTextFragment.this.page);
                           TextRecognizeTask task = new TextRecognizeTask(EditTextFragment.this.activity, frame2, frame, frame2.toVerticalLayout(TextFrameUrls.resolveTextValue(EditTextFragment.this.project, frame)), textAllowed);
                           task.setListener(new TextRecognizeTask.TextResultListener() {
                              @Override
                              public void onTextResult(TextFrame frame, int event, String columnWidth, String textOverflow, String textBehavior, String invalid, String invalidString, int frameIndex) {
                                 EditTextFragment.this.applyTextResult(frame, event, columnWidth, textOverflow, textBehavior, invalid, invalidString, frameIndex);
                              }
                           });
                           frame.checkText(task);
                        }

                     }
                  }, 1)).start();
               } else {
                  // With no pending text problem, the preview is just loaded.
                  EditTextFragment.this.loadPreviewBitmap();
               }
            }

         }
      });
      this.expandCloseButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
         @Override
         public void onClick(View v) {
            if (!super.isRapidClick()) {
               if (EditTextFragment.this.expandOpen) {
                  EditTextFragment.this.hideExpandToolbar();
               }
            }
         }
      });
      // On every zoom change, the current frame's edit icon is rebuilt at the inverse scale. At 2x
      // zoom the icon bitmap is made at half size, so it looks the same size on screen. Icons of
      // other rows keep their old bitmaps until buildFrameViews runs again.
      this.zoomLayout.getEngine().addListener(new ZoomEngine.Listener() {
         @Override
         public void onUpdate(ZoomEngine engine, Matrix matrix) {
            LinearLayout pageFrame = EditTextFragment.this.findLayoutByIdx(EditTextFragment.this.currentFrame.idx);
            if (pageFrame != null) {
               // Child 1 of each row is the FrameLayout that buildFrameViews made to hold the icon
               // ImageView.
               FrameLayout previewLayout = (FrameLayout)pageFrame.getChildAt(1);
               ImageView preview = (ImageView)previewLayout.getChildAt(0);
               float[] values = new float[9];
               matrix.getValues(values);
               // keep the edit icon at a constant size while zooming
               float scale = 1.0F / values[0];
               // Kept so rows rebuilt later get an icon scaled the same way.
               EditTextFragment.this.previewScale = scale;
               Log.v("Morgan test", "ZoomLayout  : x: " + engine.getPanX() + " , y: " + engine.getPanY());
               Log.v("Morgan test", "ZoomLayout scale : x: " + engine.getScaledPanX() + " , y: " + engine.getScaledPanY());
               Matrix editMatrix = new Matrix();
               editMatrix.setScale(scale, scale);
               preview.setImageBitmap(Bitmap.createBitmap(EditTextFragment.this.backgroundBitmap, 0, 0, EditTextFragment.this.backgroundBitmap.getWidth(), EditTextFragment.this.backgroundBitmap.getHeight(), editMatrix, true));
            }
         }

         @Override
         public void onIdle(ZoomEngine engine) {
         }
      });
      // Routes through canGoBack, so Cancel and the back action share the discard prompt.
      this.cancelButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
         @Override
         public void onClick(View v) {
            if (!super.isRapidClick()) {
               EditTextFragment.this.canGoBack();
            }
         }
      });
      // Done first notes whether any frame error is stored. It then ignores the click, with no
      // message, while any editable frame still has a text check running. Otherwise it either
      // repeats the message on the tip view or submits and leaves.
      this.doneButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
         @Override
         public void onClick(View v) {
            if (!super.isRapidClick()) {
               boolean hasErrors = false;
               Iterator i = EditTextFragment.this.frameErrors.entrySet().iterator();

               while(i.hasNext()) {
                  Map.Entry<Integer, String> errorEntry = (Map.Entry)i.next();
                  if (!AppUtils.isNullOrNullString(errorEntry.getValue())) {
                     hasErrors = true;
                  }
               }

               Iterator frameIter = EditTextFragment.this.editableFrames.iterator();

               // wait until every pending text check has finished
               while(frameIter.hasNext()) {
                  TextFrame frame = (TextFrame)frameIter.next();
                  if (frame.isCheckText()) {
                     return;
                  }
               }

               if (hasErrors) {
                  // Shows the tip view's current text again; that is the last message shown, which
                  // is not always the one for the erroneous frame.
                  EditTextFragment.this.showError(EditTextFragment.this.tipsView.getText().toString());
               } else {
                  EditTextFragment.this.callback.submit(EditTextFragment.this.textTooLong);
                  EditTextFragment.this.activity.navigateBack();
               }
            }
         }
      });
   }

   /**
    * Returns one new swatch for each text frame whose font color matches no palette swatch,
    * ignoring case. Two frames with the same custom color give two swatches. Frames without a
    * color are skipped.
    */
   private ArrayList<ColorSwatch> collectCustomColors() {
      ArrayList<ColorSwatch> customColors = new ArrayList<>();
      Iterator frameIter = this.page.texts.iterator();

      while(frameIter.hasNext()) {
         TextFrame frame = (TextFrame)frameIter.next();
         if (!AppUtils.isNullOrNullString(frame.getFontColor())) {
            String selectedHex = "";
            Iterator swatchIter = this.fontColors.iterator();

            while(swatchIter.hasNext()) {
               ColorSwatch swatch = (ColorSwatch)swatchIter.next();
               if (frame.getFontColor().equalsIgnoreCase(swatch.hexCode)) {
                  selectedHex = frame.getFontColor();
               }
            }

            if (AppUtils.isNullOrNullString(selectedHex)) {
               customColors.add(new ColorSwatch(this.activity, frame.getFontColor()));
            }
         }
      }

      return customColors;
   }

   /**
    * The owner supplies the frames as they were before editing, in page order, and the original
    * title, subtitle and author, all used by hasChanges. It is told about submit or cancel.
    */
   public interface EditCallback {
      void submit(boolean textTooLong);
      void onCancel();
      List<TextFrame> getFrames();
      String getTitle();
      String getSubtitle();
      String getAuthor();
   }

   /**
    * type equals the item's position, 0 to 5. enabled decides whether taps are handled. options,
    * when non-empty, limit the tool strip to those entries.
    */
   public class FunctionItem {
      public int type;
      public boolean enabled;
      public boolean selected;
      public ArrayList<ResourceInfo.Option> options;
   }

   private class FunctionViewHolder extends RecyclerView.ViewHolder {
      public ImageView icon;

      public FunctionViewHolder(View view) {
         super(view);
         this.icon = (ImageView)view.findViewById(Ids.iv_text_function_btn);
      }
   }

   public interface FunctionClickListener {
      void onFunctionClick(int position);
   }

   /**
    * All three lists scroll horizontally and have change animations turned off, so the frequent
    * notify calls do not cross-fade. The title list starts on position 0 to match loadPageData,
    * which selects the first editable frame.
    */
   private void setupRecyclerViews() {
      this.titleAdapter = new TitleAdapter(this.activity, this.editableFrames, 0, new TitleClickListener() {
         @Override
         public void onTitleClick(int position) {
            EditTextFragment.this.selectFrame(position);
         }
      });
      this.titleList.setAdapter(this.titleAdapter);
      this.titleList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
      ((SimpleItemAnimator)this.titleList.getItemAnimator()).setSupportsChangeAnimations(false);
      DisplayMetrics metrics = new DisplayMetrics();
      this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // One sixth of the screen width, so the six function buttons fill one row.
      int itemWidth = metrics.widthPixels / 6;
      this.functionAdapter = new FunctionAdapter(this.activity, itemWidth, this.functionItems, this.functionClickListener);
      this.functionList.setAdapter(this.functionAdapter);
      this.functionList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
      ((SimpleItemAnimator)this.functionList.getItemAnimator()).setSupportsChangeAnimations(false);
      this.toolAdapter = new ExpandToolAdapter(this.activity, this.toolClickListener);
      this.expandToolList.setAdapter(this.toolAdapter);
      this.expandToolList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
      ((SimpleItemAnimator)this.expandToolList.getItemAnimator()).setSupportsChangeAnimations(false);
   }

   /**
    * Asks before discarding only when hasChanges finds a difference. Discard tells the callback
    * and leaves. The other button only closes the dialog and stays on the page.
    */
   private void confirmCancel() {
      boolean dataChange = this.hasChanges();
      if (dataChange) {
         (new AlertDialog.Builder(new ContextThemeWrapper(this.activity, android.R.style.Theme_DeviceDefault_Light_Dialog))).setTitle(this.activity.getString(StringResources.com_tt_editor_editphoto_cancel_confirm_title)).setMessage(this.activity.getString(StringResources.com_tt_editor_editphoto_cancel_confirm_message)).setPositiveButton(StringResources.com_tt_editor_editphoto_cancel_confirm_btn_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               EditTextFragment.this.callback.onCancel();
               EditTextFragment.this.activity.navigateBack();
            }
         }).setNegativeButton(StringResources.com_tt_editor_editphoto_cancel_confirm_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         }).show();
      } else {
         this.callback.onCancel();
         this.activity.navigateBack();
      }
   }

   /**
    * Collapses the strip to zero height over 300 ms. The function item that opened it keeps its
    * selected flag here.
    */
   private void hideExpandToolbar() {
      this.expandOpen = false;
      this.expandCloseButton.setVisibility(View.INVISIBLE);
      ViewAnimator.of(this.expandToolList).duration(300L).toHeight(0).start();
   }

   /**
    * Compares page frames with the callback's saved frames by position, so both lists must have
    * the same length and order. Frames whose names start with "$" are first compared by the
    * project title, subtitle or author. Every frame is then compared on font family, text data,
    * alignment, color and size, and the first difference returns true.
    */
   private boolean hasChanges() {
      List<TextFrame> frames = this.callback.getFrames();

      for(int i = 0; i < this.page.texts.size(); ++i) {
         TextFrame now = this.page.texts.get(i);
         TextFrame old = frames.get(i);
         if (now.name.startsWith("$")) {
            if (now.name.equals("$__PROJECT_TITLE__")) {
               if (!this.project.getTitle().equals(this.callback.getTitle())) {
                  return true;
               }
            } else if (now.name.equals("$__PROJECT_SUBTITLE__")) {
               if (!this.project.getSubTitle().equals(this.callback.getSubtitle())) {
                  return true;
               }
            } else if (now.name.equals("$__PROJECT_AUTHOR__") && !this.project.getAuthor().equals(this.callback.getAuthor())) {
               return true;
            }
         }

         if (!now.fontFamily.equals(old.fontFamily) || !now.value_textData.equals(old.value_textData) || !now.textAlign.equals(old.textAlign) || !now.getFontColor().equals(old.getFontColor()) || !now.fontSize.equals(old.fontSize)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Builds a square bitmap whose side is the source icon width plus 5 dp. At 3 px per dp, a 48 px
    * icon gives 63 px. It fills a dark translucent circle and adds a 1 dp outline in the tint
    * color, inset by half the stroke so the outline is not cut off. The icon is drawn at a 2.5 dp
    * margin, which centers it.
    */
   private Bitmap createEditIcon() {
      Bitmap iconSrc = BitmapFactory.decodeResource(this.activity.getResources(), DrawableRes.ic_edit_white_shadows);
      float size = (float)(iconSrc.getWidth() + AppUtils.dpToPx(this.activity, 5));
      Bitmap iconBmp = Bitmap.createBitmap((int)size, (int)size, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(iconBmp);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setColor(Color.parseColor("#D9000000"));
      paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(size / 2.0F, size / 2.0F, size / 2.0F - (float)AppUtils.dpToPx(this.activity, 1) / 2.0F, paint);
      paint.reset();
      paint.setAntiAlias(true);
      paint.setColor(this.activity.getResources().getColor(Colors.colorTinTint1));
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth((float)AppUtils.dpToPx(this.activity, 1));
      canvas.drawCircle(size / 2.0F, size / 2.0F, size / 2.0F - (float)AppUtils.dpToPx(this.activity, 1) / 2.0F, paint);
      float margin = (float)AppUtils.dpToPx(this.activity, 5) / 2.0F;
      Rect src = new Rect(0, 0, iconSrc.getWidth(), iconSrc.getHeight());
      RectF dst = new RectF(margin, margin, margin + (float)iconSrc.getWidth(), margin + (float)iconSrc.getHeight());
      paint.reset();
      paint.setAntiAlias(true);
      paint.setDither(true);
      canvas.drawBitmap(iconSrc, src, dst, paint);
      return iconBmp;
   }

   /**
    * Order matters here. The template must be known before collectEditableFrames. The current
    * frame must be set before the function items are built from it, and styleConfig must exist
    * before loadFunctionItems looks up resources. loadFontData runs last because
    * collectCustomColors reads the page's frames.
    */
   private void loadPageData() {
      this.previewScale = 0.0F;
      this.project = ProjectEditor.getInstance();
      this.page = this.project.findPageByEditIdx(this.pageIdx);
      this.pageTemplate = this.project.getPageLayout(this.page);
      // When the page names a template id, the matching layout from the project's layout map
      // replaces the page's default layout, if the map has it.
      if (!AppUtils.isNullOrNullString(this.page.getTemplateId())) {
         Page2 changeTemplate = this.project.getLayoutsMap().get(Integer.parseInt(this.page.getTemplateId()));
         if (changeTemplate != null) {
            this.pageTemplate = changeTemplate;
         }
      }

      JSONObject settingsJson = CacheFiles.readJsonCache(this.activity, "settings", this.project.getProduct());
      // Without cached settings, the page is edited with no style resources or syncs.
      if (settingsJson == null) {
         settingsJson = new JSONObject();
      }

      this.styleConfig = new ResourceInfo(settingsJson);
      this.frameErrors = new HashMap<>();

      // Seeds one entry per text frame so every index the views look up already has a value.
      for (int i = 0; i < this.page.texts.size(); ++i) {
         this.frameErrors.put(i, "");
      }

      this.collectEditableFrames();
      // Takes the first editable frame; an empty list has no first entry, so a page without
      // editable frames cannot load.
      this.setCurrentFrame((this.editableFrames.get(0)).idx);
      this.backgroundBitmap = this.createEditIcon();
      if (this.currentFrame.propertysLock) {
         this.loadLockedFunctionItems();
      } else {
         this.loadFunctionItems(this.currentFrame);
      }

      this.loadFontData();
   }

   /**
    * Starts with six enabled items and the alignment matching the frame selected. Then each
    * comma-separated resource id, trimmed, is looked up in styleConfig. A resource found with no
    * options turns all six items off. Otherwise each known key limits its items. Keys other than
    * textAlign, fontFamily, fontSize and fontColor are ignored, as are ids that are not found.
    */
   private void loadFunctionItems(TextFrame frame) {
      String resource = frame.resource;
      this.functionItems = new ArrayList<>();

      for (int i = 0; i < 6; ++i) {
         EditTextFragment.FunctionItem functionItem = new EditTextFragment.FunctionItem();
         functionItem.type = i;
         functionItem.enabled = true;
         switch(i) {
         case 0:
            functionItem.selected = frame.textAlign.equals("left");
            break;
         case 1:
            functionItem.selected = frame.textAlign.equals("center");
            break;
         case 2:
            functionItem.selected = frame.textAlign.equals("right");
         default:
         }

         this.functionItems.add(functionItem);
      }

      String[] resIds = resource.split(",");

      for (int j = 0; j < resIds.length; ++j) {
         String resId = resIds[j].trim();
         ResourceInfo.ResourceEntry resourceInfo = this.styleConfig.findResource(resId);
         if (resourceInfo != null) {
            HashMap<String, ArrayList<ResourceInfo.Option>> resOpts = resourceInfo.options;
            if (resOpts.size() > 0) {
               Iterator keyIter = resOpts.keySet().iterator();

               while (keyIter.hasNext()) {
                  String key = (String)keyIter.next();
                  ArrayList<ResourceInfo.Option> opts = resOpts.get(key);
                  if (opts != null) {
                     if (key.equals("textAlign")) {
                        // An empty alignment list turns all three alignment buttons off.
                        if (opts.size() == 0) {
                           (this.functionItems.get(0)).enabled = false;
                           this.functionItems.get(1).enabled = false;
                           this.functionItems.get(2).enabled = false;
                        } else {
                           (this.functionItems.get(0)).enabled = false;
                           this.functionItems.get(1).enabled = false;
                           this.functionItems.get(2).enabled = false;
                           Iterator optIter = opts.iterator();

                           // only the listed alignments stay enabled
                           while (optIter.hasNext()) {
                              ResourceInfo.Option opt = (ResourceInfo.Option)optIter.next();
                              if (opt.value.equals("left")) {
                                 (this.functionItems.get(0)).enabled = true;
                              } else if (opt.value.equals("center")) {
                                 this.functionItems.get(1).enabled = true;
                              } else if (opt.value.equals("right")) {
                                 this.functionItems.get(2).enabled = true;
                              }
                           }
                        }
                     } else {
                        // For font, size and color, an empty list disables the button. A non-empty
                        // list becomes the item's options, which onFunctionSelected uses to limit
                        // the strip. Nothing in this branch turns a button back on.
                        EditTextFragment.FunctionItem targetItem;
                        if (key.equals("fontFamily")) {
                           if (opts.size() == 0) {
                              this.functionItems.get(3).enabled = false;
                           } else {
                              targetItem = this.functionItems.get(3);
                              targetItem.options = opts;
                           }
                        } else if (key.equals("fontSize")) {
                           if (opts.size() == 0) {
                              this.functionItems.get(4).enabled = false;
                           } else {
                              targetItem = this.functionItems.get(4);
                              targetItem.options = opts;
                           }
                        } else if (key.equals("fontColor")) {
                           if (opts.size() == 0) {
                              this.functionItems.get(5).enabled = false;
                           } else {
                              targetItem = this.functionItems.get(5);
                              targetItem.options = opts;
                           }
                        }
                     }
                  }
               }
            } else {
               // A matching resource with an empty options map locks the whole toolbar. A later
               // resource can re-enable alignments only.
               Iterator itemIter = this.functionItems.iterator();

               while (itemIter.hasNext()) {
                  EditTextFragment.FunctionItem item = (EditTextFragment.FunctionItem)itemIter.next();
                  item.enabled = false;
               }
            }
         }
      }

   }

   /**
    * For a locked frame, only the alignment button matching the current alignment is enabled, and
    * it is also selected. Font, size and color stay disabled with no options. For example,
    * "center" leaves only item 1 usable, so tapping it returns early without a change.
    */
   private void loadLockedFunctionItems() {
      EditTextFragment.FunctionItem functionItem;
      this.functionItems = new ArrayList<>();

      for (int i = 0; i < 6; ++i) {
         functionItem = new EditTextFragment.FunctionItem();
         functionItem.type = i;
         // a locked frame only keeps its current alignment enabled
         if ((i != 0 || !this.currentFrame.textAlign.equals("left")) && (i != 1 || !this.currentFrame.textAlign.equals("center")) && (i != 2 || !this.currentFrame.textAlign.equals("right"))) {
            functionItem.enabled = false;
         } else {
            functionItem.enabled = true;
         }

         switch(i) {
         case 0:
            functionItem.selected = this.currentFrame.textAlign.equals("left");
            break;
         case 1:
            functionItem.selected = this.currentFrame.textAlign.equals("center");
            break;
         case 2:
            functionItem.selected = this.currentFrame.textAlign.equals("right");
         default:
         }

         this.functionItems.add(functionItem);
      }

   }

   /**
    * Font sizes are generated with the project config's scale. Custom colors are each inserted at
    * index 0, so they end up in reverse order before the palette: customs A then B give B, A,
    * palette.
    */
   private void loadFontData() {
      this.fontFamilies = FontOption.getAllFonts(this.activity);
      float rate = Float.parseFloat(this.project.getConfigJson().optString("scale", "1"));
      this.fontSizes = SizeOption.generateSizes(this.activity, rate);
      this.fontColors = ColorSwatch.getAllSwatches(this.activity);
      this.mergedColors = new ArrayList<>(this.fontColors);
      ArrayList<ColorSwatch> customColors = this.collectCustomColors();
      if (customColors.size() > 0) {
         Iterator colorIter = customColors.iterator();

         while(colorIter.hasNext()) {
            ColorSwatch customColor = (ColorSwatch)colorIter.next();
            this.mergedColors.add(0, customColor);
         }
      }
   }

   /**
    * Walks frame indexes 0 to size-1 and looks each frame up by index, so the list follows index
    * order, not the order of page.texts.
    */
   private void collectEditableFrames() {
      this.editableFrames = new ArrayList<>();

      for(int i = 0; i < this.page.texts.size(); ++i) {
         TextFrame tf = this.page.getTextFrameByIdx(i);
         if (tf.edit && this.pageTemplate.findTextFrame(i).isEditable()) {
            this.editableFrames.add(tf);
         }
      }

   }

   /**
    * Reads the page image path stored under override key "1". If it is missing, a mode 1 preview
    * task runs and this method runs again when it finishes. Otherwise the page bitmap is loaded.
    * For an editable frame, the cached bitmap under key "2" replaces it when present and not
    * recycled; if it is absent, a mode 2 task runs and this method runs again. When the project
    * reports key "2" as downloaded, the method returns without showing the preview.
    */
   private void loadPreviewBitmap() {
      String pagePath = this.project.getStringOverrideFor(String.valueOf(this.pageIdx), "1");
      String bgPath = this.project.getStringOverrideFor(String.valueOf(this.pageIdx), "2");
      Bitmap pageBitmap;
      if (pagePath == null) {
         (new PagePreviewTask(this.activity, this.project, this.page, new PagePreviewTask.PreviewCallback() {
            @Override
            public void onPreviewReady(Page page, Bitmap result) {
               EditTextFragment.this.loadPreviewBitmap();
            }
         }, 1)).start();
      } else {
         // The override path is relative and is appended to the project folder.
         pageBitmap = BitmapUtils.loadBitmap(this.activity, EditorSdk.getInstance().getDataSource().getProjectFolder(this.project.getPid()) + pagePath);
         if (this.currentFrame.edit) {
            boolean createCutoff = false;
            if (bgPath == null) {
               createCutoff = true;
            } else {
               // the cached cut-off bitmap replaces the page bitmap
               Bitmap cutoffBitmap = BitmapLruCache.getInstance().get(bgPath);
               if (cutoffBitmap == null || cutoffBitmap.isRecycled()) {
                  createCutoff = true;
               } else {
                  pageBitmap = cutoffBitmap;
               }
            }

            // The page bitmap is still shown below while the task runs. The callback then calls
            // this method again and shows the result.
            if (createCutoff) {
               (new PagePreviewTask(this.activity, this.project, this.page, new PagePreviewTask.PreviewCallback() {
                  @Override
                  public void onPreviewReady(Page page, Bitmap result) {
                     EditTextFragment.this.loadPreviewBitmap();
                  }
               }, 2)).start();
            }
         }

         if (this.project.hasDownloaded(String.valueOf(this.pageIdx), "2")) {
            return;
         }

         this.showPreview(pageBitmap);
      }
   }

   /**
    * Fits the bitmap into the zoom layout minus 20 dp per side, scales it, and rebuilds the frame
    * overlays. For example, a 1000 x 2000 bitmap in a 600 x 1400 area starts at 700 x 1400. That
    * is too wide, so the loop drops the scale from 0.7 to 0.6, giving 600 x 1200.
    */
   private void showPreview(Bitmap bitmap) {
      // The area is the zoom layout's measured size less 20 dp on each side, so layout must
      // already have happened.
      int availW = this.zoomLayout.getMeasuredWidth() - AppUtils.dpToPx(this.activity, 20) * 2;
      int availH = this.zoomLayout.getMeasuredHeight() - AppUtils.dpToPx(this.activity, 20) * 2;
      float bitmapWidth = (float)bitmap.getWidth();
      float bitmapHeight = (float)bitmap.getHeight();
      int width;
      int height;
      // Wider-than-tall bitmaps start at full available width. Tall or square ones start at full
      // available height.
      if (bitmapWidth > bitmapHeight) {
         width = availW;
         height = (int)((float)availW / bitmapWidth * bitmapHeight);
      } else {
         width = (int)((float)availH / bitmapHeight * bitmapWidth);
         height = availH;
      }

      float scale = (float)width / bitmapWidth;

      // shrink step by step until the bitmap fits into the preview area
      while(true) {
         if (width <= availW && height <= availH) {
            // The scale is recomputed from the whole-pixel width, so the bitmap matches the size
            // that was checked against the limits.
            scale = (float)width / bitmapWidth;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            this.previewImage.setImageBitmap(bitmap);
            // The page width comes from the project's page layout. Dividing the preview width by
            // it gives preview pixels per page unit for buildFrameViews.
            float pageWidth = ProductTemplates.getPageSize(this.project, this.page, this.project.getPageLayout(this.page))[0];
            this.bitmapScale = (float)bitmap.getWidth() / pageWidth;
            this.buildFrameViews();
            return;
         }

         // Shrinks in fixed steps of 0.1 rather than solving for a fit, so the result can be up to
         // one step smaller than the area allows.
         scale = (float)((double)scale - 0.1D);
         width = (int)(bitmapWidth * scale);
         height = (int)(bitmapHeight * scale);
      }
   }

   /**
    * Removes every LinearLayout child of previewGroup, which are the rows from the last build, and
    * keeps other children such as the preview image. It then adds one row per editable template
    * frame, placed at the frame's page position scaled by bitmapScale. The offsets come from the
    * first layer of type "layout", or a new Layer when the page has none.
    */
   private void buildFrameViews() {
      ArrayList<View> remove = new ArrayList<View>();

      int image;
      for(image = 0; image < this.previewGroup.getChildCount(); ++image) {
         View layout = this.previewGroup.getChildAt(image);
         if (layout instanceof LinearLayout) {
            remove.add(layout);
         }
      }

      if (remove.size() > 0) {
         Iterator viewIter = remove.iterator();

         while(viewIter.hasNext()) {
            View linearLayout = (View)viewIter.next();
            this.previewGroup.removeView(linearLayout);
         }
      }

      if (this.pageTemplate.getTextFrames() != null && this.pageTemplate.getTextFrames().size() > 0) {
         Layer mainLayer = new Layer();
         Iterator iter = this.page.layers.iterator();

         while (iter.hasNext()) {
            Layer layer = (Layer) iter.next();
            if (layer.type.equals("layout")) {
               mainLayer = layer;
               break;
            }
         }

         iter = this.pageTemplate.getTextFrames().iterator();

         while (iter.hasNext()) {
            final Page2.TextFrame2 tf = (Page2.TextFrame2) iter.next();
            if (tf.isEditable()) {
               final TextFrame textFrame = this.page.getTextFrameByIdx(tf.getIndex());
               // A template frame that is editable while its page frame is not in editableFrames
               // falls back to position 0. Tapping that row selects the first editable frame.
               int frameIdx = this.editableFrames.indexOf(textFrame);
               if (frameIdx < 0) {
                  frameIdx = 0;
               }

               FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               int marginLeft = ((ViewGroup.MarginLayoutParams) this.previewImage.getLayoutParams()).leftMargin;
               int marginTop = ((ViewGroup.MarginLayoutParams) this.previewImage.getLayoutParams()).topMargin;
               // Frame x plus layer offset, less left bleed, plus left binding. For example, x
               // 100, offset 0, bleed 10 and binding 0 at bitmapScale 0.5 give 45 px past the
               // preview image's margin. y has no binding term.
               float x = tf.getX() + mainLayer.offsetX - this.pageTemplate.getBleedLeft() + this.pageTemplate.getBindingLeft();
               float y = tf.getY() + mainLayer.offsetY - this.pageTemplate.getBleedTop();
               float width = tf.getWidth();
               float height = tf.getHeight();
               this.previewImage.getWidth();
               this.zoomLayout.getWidth();
               float scale = this.bitmapScale;

               x *= scale;
               y *= scale;
               width *= scale;
               height *= scale;
               params.leftMargin = marginLeft + (int) x;
               params.topMargin = marginTop + (int) y;
               // Each row holds the TTTextFrameView outline at child 0 and the icon FrameLayout at
               // child 1. findLayoutByIdx, setFrameSelected, scrollToLayout and the zoom listener
               // all reach the row's parts by these positions.
               LinearLayout layout = new LinearLayout(this.activity);
               layout.setLayoutParams(params);
               // The outline and the icon sit side by side.
               layout.setOrientation(LinearLayout.HORIZONTAL);
               TTTextFrameView frameView = new TTTextFrameView(this.activity);
               FrameLayout frameLayout = new FrameLayout(this.activity);
               ImageView previewImage = new ImageView(this.activity);
               frameLayout.addView(previewImage);
               layout.addView(frameView);
               layout.addView(frameLayout);
               LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams((int) width, (int) height);
               frameParams.gravity = Gravity.CENTER;
               frameView.setLayoutParams(frameParams);
               frameView.setFrameSize((int) width, (int) height);
               // Style 2 and a visible icon mark the current frame. Other rows use style 3 and
               // keep their icon space but hide it.
               if (tf.getIndex() == this.currentFrame.idx) {
                  frameView.setFrameStyle(this.activity, 2);
                  frameLayout.setVisibility(View.VISIBLE);
               } else {
                  frameView.setFrameStyle(this.activity, 3);
                  frameLayout.setVisibility(View.INVISIBLE);
               }

               int finalFrameIdx = frameIdx;
               frameView.setListener(new TTTextFrameView.FrameListener() {
                  @Override
                  public void onErrorClicked(String error) {
                     EditTextFragment.this.showError(error);
                  }

                  @Override
                  public void onFrameClicked() {
                     EditTextFragment.this.selectFrame(finalFrameIdx);
                  }
               });
               previewImage.setOnClickListener(new TTCoreActivity.ClickThrottle() {
                  @Override
                  public void onClick(View view) {
                     if (!this.isRapidClick()) {
                        EditTextFragment.this.selectFrame(finalFrameIdx);
                     }
                  }
               });
               LinearLayout.LayoutParams bgParams = new LinearLayout.LayoutParams(this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight());
               bgParams.gravity = Gravity.CENTER_VERTICAL;
               frameLayout.setLayoutParams(bgParams);
               params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
               params.gravity = Gravity.CENTER_VERTICAL;
               previewImage.setLayoutParams(params);
               // center the edit icon vertically on frames lower than the icon
               if ((float) this.backgroundBitmap.getHeight() > height) {
                  // With a 63 px icon and a 40 px outline, the row moves up by (63 - 40) / 2,
                  // truncated to 11 px. The outline is centered in the row, so it stays at its
                  // page position.
                  image = (int) (((float) this.backgroundBitmap.getHeight() - height) / 2.0F);
                  ((FrameLayout.LayoutParams) layout.getLayoutParams()).topMargin = ((FrameLayout.LayoutParams) layout.getLayoutParams()).topMargin - image;
               }

               Bitmap iconBitmap = this.backgroundBitmap;
               // Once the zoom engine has reported a scale, new icons are made at that inverse
               // scale so a rebuild does not jump the icon back to full size.
               if (this.previewScale != 0.0F) {
                  Matrix editMatrix = new Matrix();
                  scale = this.previewScale;
                  editMatrix.setScale(scale, scale);
                  iconBitmap = Bitmap.createBitmap(this.backgroundBitmap, 0, 0, this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight(), editMatrix, true);
               }

               previewImage.setImageBitmap(iconBitmap);
               // The Integer tag is the frame index that findLayoutByIdx matches.
               layout.setTag(tf.getIndex());
               this.previewGroup.addView(layout);
               // Rows are recreated on every redraw, so stored errors are shown again here.
               if (!AppUtils.isNullOrNullString(this.frameErrors.get(tf.getIndex()))) {
                  frameView.showError(this.activity, this.frameErrors.get(tf.getIndex()));
               }
            }
         }
      }

   }

   /**
    * Page index and textTooLong go into the arguments that restoreState reads. The callback is
    * held only in this instance's field, not in the bundle.
    */
   public static EditTextFragment newInstance(int pageIdx, boolean textTooLong, EditCallback callback) {
      Bundle args = new Bundle();
      args.putInt("com.cyvetra.editor.fragment.EditPage.EditTextFragment.EDIT_PAGE_IDX", pageIdx);
      args.putBoolean("com.cyvetra.editor.fragment.EditPage.EditTextFragment.IS_TEXT_TOO_LONG", textTooLong);
      EditTextFragment fragment = new EditTextFragment();
      fragment.setArguments(args);
      fragment.setCallback(callback);
      return fragment;
   }

   /**
    * selectIndex is a position in editableFrames. Tapping the frame that is already current opens
    * the text dialog. Any other frame swaps the outline styles, moves the title highlight,
    * rebuilds the function items for the new frame's lock state and zooms to its row.
    */
   private void selectFrame(int selectIndex) {
      TextFrame tf = this.editableFrames.get(selectIndex);
      int previousIdx = this.currentFrame.idx;
      if (previousIdx == tf.idx) {
         this.showTextEditDialog();
      } else {
         this.setFrameSelected(false, this.findLayoutByIdx(previousIdx));
         this.setCurrentFrame(tf.idx);
         LinearLayout layout = this.findLayoutByIdx(this.currentFrame.idx);
         this.setFrameSelected(true, layout);
         this.titleAdapter.setSelected(selectIndex);
         this.setCurrentFrame(tf.idx);
         if (this.currentFrame.propertysLock) {
            this.loadLockedFunctionItems();
         } else {
            this.loadFunctionItems(this.currentFrame);
         }

         this.functionAdapter.setItems(this.functionItems);
         // Zooms so the newly selected frame fills a large part of the screen.
         this.scrollToLayout(layout);
      }
   }

   /**
    * Opens the text dialog in mode 0 for frames wider than tall and mode 1 otherwise, square ones
    * included. The callback hands the dialog the page, frame, project, template style and the
    * frame's position in editableFrames. Both submit and cancel redraw the page.
    */
   private void showTextEditDialog() {
      Page2.TextFrame2 frame = this.pageTemplate.findTextFrame(this.currentFrame.idx);
      EditTextDialog.newInstance(frame.getWidth() > frame.getHeight() ? 0 : 1, new EditTextDialog.Callback() {
         @Override
         public Page getPage() {
            return EditTextFragment.this.page;
         }

         @Override
         public TextFrame getTextFrame() {
            return EditTextFragment.this.currentFrame;
         }

         @Override
         public ProjectEditor getProject() {
            return EditTextFragment.this.project;
         }

         @Override
         public int getType() {
            return EditTextFragment.this.editableFrames.indexOf(EditTextFragment.this.currentFrame);
         }

         @Override
         public void submit(String valueTextData, String value, String errorMessage) {
            // A non-empty error is stored under the current frame's index and shown at once.
            // Otherwise the stored entry is reset to an empty string.
            if (!AppUtils.isNullOrNullString(errorMessage)) {
               EditTextFragment.this.frameErrors.put(EditTextFragment.this.currentFrame.idx, errorMessage);
               EditTextFragment.this.showError(errorMessage);
            } else {
               EditTextFragment.this.frameErrors.put(EditTextFragment.this.currentFrame.idx, "");
            }

            // The three project-level names store the text on the project, not on the frame. Other
            // frames get both text forms and a new cache key made from the new text.
            if (EditTextFragment.this.currentFrame.name.equals("$__PROJECT_TITLE__")) {
               EditTextFragment.this.project.setTitle(valueTextData);
            } else if (EditTextFragment.this.currentFrame.name.equals("$__PROJECT_SUBTITLE__")) {
               EditTextFragment.this.project.setSubTitle(valueTextData);
            } else if (EditTextFragment.this.currentFrame.name.equals("$__PROJECT_AUTHOR__")) {
               EditTextFragment.this.project.setAuthor(valueTextData);
            } else {
               EditTextFragment.this.currentFrame.value_textData = valueTextData;
               EditTextFragment.this.currentFrame.value = value;
               EditTextFragment.this.currentFrame.hash = TextFrameUrls.computeTextCacheKey(valueTextData, EditTextFragment.this.currentFrame);
            }

            EditTextFragment.this.refreshFrameBitmap();
         }

         @Override
         public void cancel() {
            EditTextFragment.this.refreshFrameBitmap();
         }

         @Override
         public Page2.TextFrame2 getTextStyle() {
            return EditTextFragment.this.pageTemplate.findTextFrame(EditTextFragment.this.currentFrame.idx);
         }
      }).show(this.getFragmentManager(), "");
   }

   /**
    * A second tap on the function whose strip is open closes it. Otherwise the previous tool
    * function, if type 3 or higher, loses its selected flag, because alignment flags track the
    * current alignment and must stay. A list of options is then built for the type, with
    * defaultIdx at the frame's current value, or 0 when nothing matches.
    */
   private void onFunctionSelected(EditTextFragment.FunctionItem item) {
      int defaultIdx;
      if (this.expandOpen && item.type == this.selectedFunction) {
         this.hideExpandToolbar();
         item.selected = false;
      } else {
         if (this.selectedFunction > 2) {
            (this.functionItems.get(this.selectedFunction)).selected = false;
         }
         item.selected = true;
         this.selectedFunction = item.type;
         ArrayList<ToolItem> toolItems = new ArrayList<>();
         defaultIdx = 0;
         ToolItem tool;
         int i;
         ResourceInfo.Option allowedOption;
         switch(item.type) {
         case 3:
            // With template options, the strip follows the options' order and keeps only fonts
            // whose key matches. defaultIdx is counted in strip positions, not font list
            // positions.
            if (item.options != null && item.options.size() > 0) {
               for (i = 0; i < item.options.size(); ++i) {
                  allowedOption = item.options.get(i);
                  Iterator fontIter = this.fontFamilies.iterator();

                  while (fontIter.hasNext()) {
                     FontOption font = (FontOption) fontIter.next();
                     if (font.fontKey.equals(allowedOption.value)) {
                        if (font.fontKey.equals(this.currentFrame.fontFamily)) {
                           defaultIdx = toolItems.size();
                        }

                        tool = new ToolItem();
                        tool.value = font.fontKey;
                        tool.image = font.previewBitmap;
                        toolItems.add(tool);
                     }
                  }
               }
            } else {
               for (i = 0; i < this.fontFamilies.size(); ++i) {
                  FontOption textFontInfo = this.fontFamilies.get(i);
                  if (this.currentFrame.fontFamily.equals(textFontInfo.fontKey)) {
                     defaultIdx = i;
                  }

                  tool = new ToolItem();
                  tool.value = textFontInfo.fontKey;
                  tool.image = textFontInfo.previewBitmap;
                  toolItems.add(tool);
               }
            }
            break;
         case 4:
            // The stored size times the product scale, rounded, gives the display size. For
            // example, "8" at scale 1.5 gives 12. Options are matched on SizeOption spacing rather
            // than on size.
            float scale = Float.parseFloat(EditorSdk.getInstance().getDataSource().parseJsonObject(this.project.getProduct()).optString("scale", "1"));
            i = Math.round(Float.parseFloat(this.currentFrame.fontSize) * scale);
            SizeOption currentSpacingOption = new SizeOption(this.activity, i, scale);
            int newSpacing = currentSpacingOption.spacing;
            if (item.options == null || item.options.size() <= 0) {
               for(i = 0; i < this.fontSizes.size(); ++i) {
                  SizeOption textSizeInfo = this.fontSizes.get(i);
                  if (newSpacing == textSizeInfo.spacing) {
                     defaultIdx = i;
                  }

                  tool = new ToolItem();
                  tool.value = String.valueOf(textSizeInfo.size);
                  tool.image = textSizeInfo.bitmap;
                  toolItems.add(tool);
               }
            } else {
               Iterator optIter = item.options.iterator();

               while(optIter.hasNext()) {
                  allowedOption = (ResourceInfo.Option)optIter.next();
                  Iterator sizeIter = this.fontSizes.iterator();

                  while(sizeIter.hasNext()) {
                     SizeOption option = (SizeOption)sizeIter.next();
                     // Allowed size options are parsed as integers and matched to generated sizes
                     // by their size field.
                     if (option.size == Integer.parseInt(allowedOption.value)) {
                        if (newSpacing == option.spacing) {
                           defaultIdx = toolItems.size();
                        }

                        tool = new ToolItem();
                        tool.value = String.valueOf(option.size);
                        tool.image = option.bitmap;
                        toolItems.add(tool);
                     }
                  }
               }
            }
            break;
         case 5:
            if (item.options != null && item.options.size() > 0) {
               for(i = 0; i < item.options.size(); ++i) {
                  allowedOption = item.options.get(i);
                  Iterator swatchIter = this.fontColors.iterator();

                  while(swatchIter.hasNext()) {
                     ColorSwatch colorSwatch = (ColorSwatch)swatchIter.next();
                     // option values are written as 0xRRGGBB
                     String colorHex = "#" + allowedOption.value.split("x")[1];
                     if (colorHex.equalsIgnoreCase(colorSwatch.hexCode)) {
                        if (colorHex.equalsIgnoreCase(this.currentFrame.getFontColor())) {
                           defaultIdx = toolItems.size();
                        }

                        ToolItem colorTool = new ToolItem();
                        colorTool.value = colorSwatch.hexCode;
                        colorTool.image = colorSwatch.swatch;
                        toolItems.add(colorTool);
                        break;
                     }
                  }
               }
            } else {
               // Without template options, every merged color is offered, custom ones first. The
               // default match here is case-sensitive, unlike the option branch.
               for(i = 0; i < this.mergedColors.size(); ++i) {
                  ColorSwatch swatch = this.mergedColors.get(i);
                  if (swatch.hexCode.equals(this.currentFrame.getFontColor())) {
                     defaultIdx = i;
                  }

                  ToolItem colorTool = new ToolItem();
                  colorTool.value = swatch.hexCode;
                  colorTool.image = swatch.swatch;
                  toolItems.add(colorTool);
               }
            }
         }

         this.toolAdapter.setItems(toolItems, item.type, defaultIdx);
         // If the strip is already open, it only scrolls to the default. Otherwise it animates to
         // 50 dp high over 300 ms and scrolls.
         if (this.expandOpen) {
            this.expandToolList.scrollToPosition(defaultIdx);
         } else {
            this.expandOpen = true;
            this.expandCloseButton.setVisibility(View.VISIBLE);
            int slideDistance = AppUtils.dpToPx(this.activity, 50);
            ViewAnimator.of(this.expandToolList).duration(300L).toHeight(slideDistance).addListener(new Animator.AnimatorListener() {
               @Override
               public void onAnimationCancel(Animator animation) {
               }

               @Override
               public void onAnimationEnd(Animator animation) {
               }

               @Override
               public void onAnimationRepeat(Animator animation) {
               }

               @Override
               public void onAnimationStart(Animator animation) {
               }
            }).start();
            this.expandToolList.scrollToPosition(defaultIdx);
         }
      }

   }

   /**
    * Context.RECEIVER_NOT_EXPORTED exists only from API 33, so older devices use the two-argument
    * call. onResume registers a new receiver and onPause unregisters it, so the preview reloads
    * only while the fragment is resumed.
    */
   private void registerFrameReceiver() {
      this.frameReceiver = new DrawTextFrameReceiver(this.receiverListener);
      if (Build.VERSION.SDK_INT >= 33) {
        this.activity.registerReceiver(this.frameReceiver, new IntentFilter("com.cyvetra.editor.editpage.DrawTextFrameReceiver.ACTION_DOWNLOAD_TEXT_FRAME_BITMAP"), Context.RECEIVER_NOT_EXPORTED);
      } else {
        this.activity.registerReceiver(this.frameReceiver, new IntentFilter("com.cyvetra.editor.editpage.DrawTextFrameReceiver.ACTION_DOWNLOAD_TEXT_FRAME_BITMAP"));
      }
   }

   /**
    * Looks the frame up by frame index, not by position in editableFrames.
    */
   private void setCurrentFrame(int frameIdx) {
      this.currentFrame = this.page.getTextFrameByIdx(frameIdx);
   }

   /**
    * Rows are missing before the first preview and for frames that are not editable; then nothing
    * happens.
    */
   private void showIndicatorAt(int frameIdx) {
      LinearLayout layout = this.findLayoutByIdx(frameIdx);
      if (layout != null) {
         ((TTTextFrameView)layout.getChildAt(0)).showIndicator(this.activity);
      }
   }

   private void unregisterFrameReceiver() {
      this.activity.unregisterReceiver(this.frameReceiver);
      this.frameReceiver = null;
   }

   /**
    * Shows the busy indicator on the current frame's row, then redraws the page in mode 2.
    * showPreview takes the result directly and rebuilds all rows. It expects a row for the current
    * frame to exist.
    */
   private void refreshFrameBitmap() {
      TTTextFrameView frameView = (TTTextFrameView)this.findLayoutByIdx(this.currentFrame.idx).getChildAt(0);
      frameView.showIndicator(this.activity);
      (new PagePreviewTask(this.activity, this.project, this.page, new PagePreviewTask.PreviewCallback() {
         @Override
         public void onPreviewReady(Page page, Bitmap result) {
            EditTextFragment.this.showPreview(result);
         }
      }, 2)).start();
   }

   /**
    * Copies the change to synced frames first, so the redraw shows all of them. Then it starts the
    * same indicator and redraw as refreshFrameBitmap.
    */
   private void applyAndRefresh(int itemType, String option) {
      this.applyToSyncedFrames(itemType, option);
      TTTextFrameView frameView = (TTTextFrameView)this.findLayoutByIdx(this.currentFrame.idx).getChildAt(0);
      frameView.showIndicator(this.activity);
      (new PagePreviewTask(this.activity, this.project, this.page, new PagePreviewTask.PreviewCallback() {
         @Override
         public void onPreviewReady(Page page, Bitmap result) {
            EditTextFragment.this.showPreview(result);
         }
      }, 2)).start();
   }

   /**
    * Zooms so the outline fills 60% of screen width if it is wider than tall, otherwise 50% of
    * screen height. A 200 x 50 outline on a 1080 px wide screen gets scale 648 / 200 = 3.24. Pan
    * offsets stay 0 or negative and are set only when the zoomed group is larger than the view on
    * that axis.
    */
   private void scrollToLayout(LinearLayout frameRow) {
      if (frameRow == null) {
         return;
      }

      float maxW = (float) EditorSdk.screenWidth * 0.6F;
      float maxH = (float) EditorSdk.screenHeight * 0.5F;
      TTTextFrameView frameView = (TTTextFrameView)frameRow.getChildAt(0);
      float frameW = (float)frameView.getWidth();
      float frameH = (float)frameView.getHeight();
      // zoom so the frame takes 60% of the screen width, or 50% of its height for tall frames
      float scale = (frameW > frameH ? maxW : maxH / frameH * frameW) / (float)frameView.getWidth();
      float groupW = (float)this.previewGroup.getWidth() * scale;
      float groupH = (float)this.previewGroup.getHeight() * scale;
      float offsetY = 0.0F;
      float offsetX;
      if ((float)this.zoomLayout.getWidth() < groupW) {
         this.zoomLayout.getWidth();
         int zoomW = this.zoomLayout.getWidth();
         // For example, with a 1080 px view, a 648 px zoomed outline, leftMargin 300 and 16 dp =
         // 48 px: center = 216, frameLeft = 348 * 3.24 = 1127.5. The offset is (216 - 1127.5) /
         // 3.24, about -281.3.
         float frameLeft = (float)(((FrameLayout.LayoutParams)frameRow.getLayoutParams()).leftMargin + AppUtils.dpToPx(this.activity, 16)) * scale;
         float center = ((float)zoomW - (float)frameView.getWidth() * scale) / 2.0F;
         if (frameLeft > center) {
            offsetX = (center - frameLeft) / scale;
         } else {
            offsetX = 0.0F;
         }
      } else {
         offsetX = 0.0F;
      }

      if ((float)this.zoomLayout.getHeight() < groupH) {
         this.zoomLayout.getWidth();
         int zoomH = this.zoomLayout.getHeight();
         // When the icon is taller than the outline, half the difference is added back, undoing
         // the upward shift buildFrameViews gave the row.
         int padding = frameView.getHeight() < frameRow.getChildAt(1).getHeight() ? (frameRow.getChildAt(1).getHeight() - frameView.getHeight()) / 2 : 0;
         float frameTop = (float)(((FrameLayout.LayoutParams)frameRow.getLayoutParams()).topMargin + AppUtils.dpToPx(this.activity, 16) + padding) * scale;
         float center = ((float)zoomH - (float)frameView.getHeight() * scale) / 2.0F;
         if (frameTop > center) {
            offsetY = (center - frameTop) / scale;
         }
      }

      this.zoomLayout.moveTo(scale, offsetX, offsetY, true);
   }

   /**
    * Does nothing unless the current frame has a sync key. Otherwise it looks up the sync entry
    * and, for each comma-separated scope entry containing the page type, gives the value to every
    * frame whose sync matches, ignoring case. The current frame is included. A property changes
    * only if the sync entry's options list its key. Several matching scope entries repeat the same
    * change.
    */
   public void applyToSyncedFrames(int functionType, String value) {
      if (AppUtils.isNullOrNullString(this.currentFrame.sync)) {
         return;
      }

      ResourceInfo.SyncEntry syncInfo = this.styleConfig.findSync(this.currentFrame.sync);
      String[] syncScope = syncInfo.scope.split(",");

      for (String scopeEntry : syncScope) {
         if (!scopeEntry.contains(this.page.type)) {
            continue;
         }

         switch(functionType) {
         case 0:
         case 1:
         case 2:
            if (syncInfo.options.containsKey("textAlign")) {
               Iterator textIter = this.page.texts.iterator();

               while(textIter.hasNext()) {
                  TextFrame tf = (TextFrame)textIter.next();
                  if (tf.sync.equalsIgnoreCase(this.currentFrame.sync)) {
                     tf.textAlign = value;
                     this.showIndicatorAt(tf.idx);
                  }
               }
            }
            break;
         case 3:
            if (syncInfo.options.containsKey("fontFamily")) {
               Iterator textIter = this.page.texts.iterator();

               while(textIter.hasNext()) {
                  TextFrame tf = (TextFrame)textIter.next();
                  if (tf.sync.equalsIgnoreCase(this.currentFrame.sync)) {
                     tf.fontFamily = value;
                     this.showIndicatorAt(tf.idx);
                  }
               }
            }
            break;
         case 4:
            if (syncInfo.options.containsKey("fontSize")) {
               Iterator textIter = this.page.texts.iterator();

               while(textIter.hasNext()) {
                  TextFrame tf = (TextFrame)textIter.next();
                  if (tf.sync.equalsIgnoreCase(this.currentFrame.sync)) {
                     float rate = Float.parseFloat(EditorSdk.getInstance().getDataSource().parseJsonObject(this.project.getProduct()).optString("scale", "1"));
                     // Converted from display size with the same rounding as toolClickListener: 12
                     // at scale 1.5 stores "8".
                     tf.fontSize = String.valueOf(Math.round(Float.parseFloat(value) / rate));
                     this.showIndicatorAt(tf.idx);
                  }
               }
            }
            break;
         case 5:
            if (syncInfo.options.containsKey("fontColor")) {
               Iterator textIter = this.page.texts.iterator();

               while(textIter.hasNext()) {
                  TextFrame tf = (TextFrame)textIter.next();
                  if (tf.sync.equalsIgnoreCase(this.currentFrame.sync)) {
                     tf.setFontColor(value);
                     this.showIndicatorAt(tf.idx);
                  }
               }
            }
         }
      }

   }

   /**
    * Stores the checked text form and a new cache key on the frame. If invalid is set, it records
    * and shows an error for the frame's row. "y" means the text is too long. Otherwise
    * invalidString is turned into a list of characters that cannot be printed. When invalid is
    * empty, the stored error is left as it was. clearCheckTextTask is called on both exits, and
    * only the normal exit redraws.
    */
   public synchronized void applyTextResult(TextFrame frame, int event, String column_width, String textOverflow, String textBehavior, String invalid, String invalidString, int layoutIndex) {
      frame.value = textBehavior;
      frame.hash = TextFrameUrls.computeTextCacheKey(frame.value_textData, frame);
      if (!AppUtils.isNullOrNullString(invalid)) {
         LinearLayout layout = this.findLayoutByIdx(layoutIndex);
         // Without a row there is nowhere to show the error, so the check is closed without
         // recording anything or redrawing.
         if (layout == null) {
            frame.clearCheckTextTask();
            return;
         }

         TTTextFrameView frameView = (TTTextFrameView)layout.getChildAt(0);
         if (invalid.equalsIgnoreCase("y")) {
            String longTxtError = this.activity.getResources().getString(StringResources.com_tt_editor_text_out_of_textframe_length);
            frameView.showError(this.activity, longTxtError);
            this.showError(longTxtError);
            this.frameErrors.put(layoutIndex, longTxtError);
         } else if (!AppUtils.isNullOrNullString(invalidString)) {
            // Quotes and brackets are removed, and the comma-separated parts are joined with no
            // separator. For example, ["a","b"] becomes "ab".
            invalidString = invalidString.replace("\"", "").replace("[", "").replace("]", "");
            String[] parts = invalidString.split(",");
            StringBuilder sb = new StringBuilder();
            int count = parts.length;

            for(int i = 0; i < count; ++i) {
               String item = parts[i];
               sb.append(item);
            }

            invalidString = sb.toString();
            String unsupportString = this.activity.getResources().getString(StringResources.com_tt_editor_font_cannot_print) + "\n" + invalidString;
            frameView.showError(this.activity, unsupportString);
            this.showError(unsupportString);
            this.frameErrors.put(layoutIndex, unsupportString);
         } else {
            this.frameErrors.put(layoutIndex, "");
         }
      }

      frame.clearCheckTextTask();
      this.refreshFrameBitmap();
   }

   /**
    * Linear scan of previewGroup's LinearLayout rows by their Integer tag. It returns null before
    * the first build and for frames that got no row.
    */
   private LinearLayout findLayoutByIdx(int frameIdx) {
      int i = 0;

      for(int len = this.previewGroup.getChildCount(); i < len; ++i) {
         View pv = this.previewGroup.getChildAt(i);
         if (pv instanceof LinearLayout) {
            int idx = ((Integer)pv.getTag()).intValue();
            if (idx == frameIdx) {
               return (LinearLayout)pv;
            }
         }
      }

      return null;
   }

   @Override
   protected void initViews(View v) {
      this.rootLayout = v.findViewById(Ids.root_layout);
      this.previewImage = (ImageView)v.findViewById(Ids.iv_resource);
      this.titleList = (RecyclerView)v.findViewById(Ids.rv_text_title);
      this.functionList = (RecyclerView)v.findViewById(Ids.rv_edit_text_function_group);
      this.expandToolList = (RecyclerView)v.findViewById(Ids.rv_edit_text_expand_tool_bar);
      this.cancelButton = (Button)v.findViewById(Ids.btn_cancel);
      this.doneButton = (Button)v.findViewById(Ids.btn_done);
      this.expandCloseButton = (ImageView)v.findViewById(Ids.iv_expand_close_btn);
      this.zoomLayout = (ZoomLayout)v.findViewById(Ids.zoomlayout_layout_preview);
      this.previewGroup = (FrameLayout)v.findViewById(Ids.fl_preview_group);
      this.tipsView = (TextView)v.findViewById(Ids.tv_tips);
   }

   @Override
   protected void setupViews() {
   }

   @Override
   protected void releaseResources() {
   }

   @Override
   protected void clearData() {
   }

   /**
    * The activity is taken first because every later step uses it. loadPageData must come before
    * setupRecyclerViews, which hands its lists to the adapters. setupListeners uses the views
    * found by initViews.
    */
   @Override
   protected void restoreState(Bundle savedInstanceState) {
      this.activity = (TTCoreActivity)this.getActivity();
      Bundle args = this.getArguments();
      this.pageIdx = args.getInt("com.cyvetra.editor.fragment.EditPage.EditTextFragment.EDIT_PAGE_IDX", 0);
      this.textTooLong = args.getBoolean("com.cyvetra.editor.fragment.EditPage.EditTextFragment.IS_TEXT_TOO_LONG", false);
      this.loadPageData();
      this.setupRecyclerViews();
      this.setupListeners();
   }

   @Override
   protected int getLayoutResId() {
      return LayoutRes.com_tt_editor_editpage_edit_text;
   }

   /**
    * Always returns false so the caller does not leave on its own. confirmCancel navigates back
    * itself when discarding.
    */
   @Override
   public boolean canGoBack() {
      this.confirmCancel();
      return false;
   }

   public void setCallback(EditCallback callback) {
      this.callback = callback;
   }

   /**
    * Same styles as buildFrameViews: style 2 with a visible icon when selected, style 3 with a
    * hidden icon otherwise. A null row is ignored.
    */
   public void setFrameSelected(boolean selected, LinearLayout linearLayout) {
      if (linearLayout == null) {
         return;
      }

      TTTextFrameView frameView = (TTTextFrameView)linearLayout.getChildAt(0);
      frameView.setFrameStyle(this.activity, selected ? 2 : 3);
      FrameLayout background = (FrameLayout)linearLayout.getChildAt(1);
      background.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
   }

   public void showError(String errorMessage) {
      this.showMessage(errorMessage, 301);
   }

   /**
    * Mode 300 uses the tint background and mode 301 the error background. Other modes keep the
    * last background. The tip fades in over 300 ms and fades out four seconds after the fade-in
    * ends. Each call schedules its own fade-out.
    */
   public void showMessage(String message, int mode) {
      this.tipsView.setVisibility(View.VISIBLE);
      this.tipsView.setText(message);
      if (mode == 300) {
         this.tipsView.setBackgroundColor(this.activity.getResources().getColor(Colors.colorTinTint1));
      } else if (mode == 301) {
         this.tipsView.setBackgroundColor(this.activity.getResources().getColor(Colors.com_tt_editor_editphoto_error_bg));
      }

      AnimationUtils2.fadeIn(this.tipsView, 300, new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation animation) {
            // hide the tip again after four seconds
            (new Handler()).postDelayed(new Runnable() {
               @Override
               public void run() {
                  AnimationUtils2.fadeOut(EditTextFragment.this.tipsView, 300, null);
               }
            }, 4000L);
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationStart(Animation animation) {
         }
      });
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Registers this fragment as the activity's top fragment once the activity exists.
      this.activity.onTopFragmentChanged(this);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Paired with onResume, so the receiver is registered only while the fragment is resumed.
      this.unregisterFrameReceiver();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.registerFrameReceiver();
   }

   /**
    * Shows the options for one function. setItems replaces the whole list together with its
    * function type and selected position. A tap records the position for the dot and reports it
    * with the current function type. The listener then refreshes the adapter so the dot moves.
    */
   public class ExpandToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private ArrayList<ToolItem> items = new ArrayList<>();
      private int selectedIdx;
      private int functionType;
      private Context context;
      private EditTextFragment.ToolClickListener listener;

      public ExpandToolAdapter(Context context, EditTextFragment.ToolClickListener listener) {
         this.context = context;
         this.listener = listener;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         if (holder instanceof EditTextFragment.ExpandToolViewHolder) {
            final EditTextFragment.ToolItem item = this.items.get(position);
            EditTextFragment.ExpandToolViewHolder toolHolder = (EditTextFragment.ExpandToolViewHolder)holder;
            toolHolder.image.setImageBitmap(item.image);
            // The choice dot shows only on the selected position.
            toolHolder.choiceDot.setVisibility(position == this.selectedIdx ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new TTCoreActivity.ClickThrottle() {
               @Override
               public void onClick(View v) {
                  if (!super.isRapidClick()) {
                     ExpandToolAdapter.this.selectedIdx = position;
                     ExpandToolAdapter.this.listener.onToolClick(position, ExpandToolAdapter.this.functionType, item);
                  }
               }
            });
         }
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(this.context).inflate(LayoutRes.com_tt_editor_tmp_edit_text_expand_toolbar, parent, false);
         return new EditTextFragment.ExpandToolViewHolder(view);
      }

      @Override
      public int getItemCount() {
         return this.items.size();
      }

      /**
       * Prepends a color and selects it. The caller adds the same swatch to the front of
       * mergedColors so the two lists stay aligned.
       */
      public void addColor(ColorSwatch item) {
         ToolItem toolItem = new ToolItem();
         toolItem.value = item.hexCode;
         toolItem.image = item.swatch;
         this.items.add(0, toolItem);
         this.selectedIdx = 0;
         this.notifyDataSetChanged();
      }

      public void setItems(ArrayList<ToolItem> items, int functionType, int selectedIdx) {
         this.items = items;
         this.functionType = functionType;
         this.selectedIdx = selectedIdx;
         this.notifyDataSetChanged();
      }

      public void setSelected(int selectedIdx) {
         this.selectedIdx = selectedIdx;
         this.notifyDataSetChanged();
      }
   }

   private class ExpandToolViewHolder extends RecyclerView.ViewHolder {
      private ImageView image;
      private View itemView;
      private ImageView choiceDot;

      public ExpandToolViewHolder(View view) {
         super(view);
         this.itemView = view;
         this.choiceDot = (ImageView)view.findViewById(Ids.iv_choice_point);
         this.image = (ImageView)view.findViewById(Ids.iv_image);
      }
   }

   /**
    * value is a font key, a display size as a string, or a hex color, depending on the function
    * type that built the list. The color value "#" opens the color picker.
    */
   public class ToolItem {
      public String value;
      public Bitmap image;
   }

   public interface ToolClickListener {
      void onToolClick(int position, int functionType, EditTextFragment.ToolItem item);
   }

   /**
    * Draws the six function buttons at a fixed width each. Items that are neither enabled nor
    * selected get no icon, and only enabled items get a click handler. Icons use white or
    * unselected variants depending on the selected flag.
    */
   public class FunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private ArrayList<EditTextFragment.FunctionItem> items;
      private int itemWidth;
      private Context context;
      private FunctionClickListener listener;

      public FunctionAdapter(Context context, int itemWidth, ArrayList<EditTextFragment.FunctionItem> items, FunctionClickListener listener) {
         this.context = context;
         this.itemWidth = itemWidth;
         this.items = items;
         this.listener = listener;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         final EditTextFragment.FunctionItem item = this.items.get(position);
         if (holder instanceof EditTextFragment.FunctionViewHolder) {
            holder.itemView.getLayoutParams().width = this.itemWidth;
            // A disabled item that is still selected keeps its icon, so the current alignment
            // stays visible even when it cannot be tapped.
            if (item.enabled || item.selected) {
               Drawable drawable;
               switch(item.type) {
               case 0:
                  if (item.selected) {
                     drawable = this.context.getResources().getDrawable(DrawableRes.ic_text_toolbar_align_left_wh);
                     ((FunctionViewHolder)holder).icon.setImageDrawable(drawable);
                  } else {
                     drawable = this.context.getResources().getDrawable(DrawableRes.ic_text_toolbar_align_left);
                     ((FunctionViewHolder)holder).icon.setImageDrawable(drawable);
                  }
                  break;
               case 1:
                  if (item.selected) {
                     drawable = this.context.getResources().getDrawable(DrawableRes.ic_text_toolbar_align_center_wh);
                     ((FunctionViewHolder)holder).icon.setImageDrawable(drawable);
                  } else {
                     drawable = this.context.getResources().getDrawable(DrawableRes.ic_text_toolbar_align_center);
                     ((FunctionViewHolder)holder).icon.setImageDrawable(drawable);
                  }
                  break;
               case 2:
                  if (item.selected) {
                     drawable = this.context.getResources().getDrawable(DrawableRes.ic_text_toolbar_align_right_wh);
                     ((FunctionViewHolder)holder).icon.setImageDrawable(drawable);
                  } else {
                     drawable = this.context.getResources().getDrawable(DrawableRes.ic_text_toolbar_align_right);
                     ((FunctionViewHolder)holder).icon.setImageDrawable(drawable);
                  }
                  break;
               case 3:
                  if (item.selected) {
                     drawable = this.context.getResources().getDrawable(DrawableRes.ic_text_toolbar_font_wh);
                     ((FunctionViewHolder)holder).icon.setImageDrawable(drawable);
                  } else {
                     drawable = this.context.getResources().getDrawable(DrawableRes.ic_text_toolbar_font);
                     ((FunctionViewHolder)holder).icon.setImageDrawable(drawable);
                  }
                  break;
               // The label defaults to the stored size cut to an integer, then is replaced by the
               // size of any generated option whose spacing matches the display size. With "8" at
               // scale 1.5 the display size is 12. Without a matching option the label stays
               // "8pt".
               case 4:
                  String text = "";
                  int size = (int)Float.parseFloat(EditTextFragment.this.currentFrame.fontSize);
                  text = String.valueOf(size) + "pt";
                  float scale = Float.parseFloat(EditorSdk.getInstance().getDataSource().parseJsonObject(EditTextFragment.this.project.getProduct()).optString("scale", "1"));
                  int originSize = Math.round(Float.parseFloat(EditTextFragment.this.currentFrame.fontSize) * scale);
                  SizeOption currentSpacingOption = new SizeOption(EditTextFragment.this.activity, originSize, scale);
                  int newSpacing = currentSpacingOption.spacing;

                  // show the size of the matching option instead of the raw font size
                  for(int i = 0; i < EditTextFragment.this.fontSizes.size(); ++i) {
                     SizeOption sizeOption = EditTextFragment.this.fontSizes.get(i);
                     if (newSpacing == sizeOption.spacing) {
                        text = String.valueOf(sizeOption.size) + "pt";
                     }
                  }

                  float sizePx = (float)AppUtils.dpToPx(this.context, 17);
                  Bitmap bitmap;
                  if (item.selected) {
                     bitmap = AppUtils.textToBitmap(text, sizePx, this.context.getResources().getColor(Colors.colorWhite));
                  } else {
                     bitmap = AppUtils.textToBitmap(text, sizePx, this.context.getResources().getColor(Colors.colorEditTextUnselected));
                  }

                  ((FunctionViewHolder)holder).icon.setImageBitmap(bitmap);
                  break;
               case 5:
                  // The icon shows the current frame's color, whatever item it is bound for.
                  Bitmap ic = this.createFunctionIcon(Color.parseColor(EditTextFragment.this.currentFrame.getFontColor()), item.selected);
                  ((FunctionViewHolder)holder).icon.setImageBitmap(ic);
               }
            } else {
               ((FunctionViewHolder)holder).icon.setImageDrawable(null);
            }

            if (item.enabled) {
               holder.itemView.setOnClickListener(new TTCoreActivity.ClickThrottle() {
                  @Override
                  public void onClick(View v) {
                     if (!super.isRapidClick()) {
                        FunctionAdapter.this.listener.onFunctionClick(position);
                     }
                  }
               });
            } else {
               holder.itemView.setOnClickListener(null);
            }
         }
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(this.context).inflate(LayoutRes.com_tt_editor_tmp_edit_text_text_function, parent, false);
         return new FunctionViewHolder(view);
      }

      /**
       * Draws a 25 dp rounded square in white or the unselected color, with a rounded square of
       * the given color inset 1.5 dp on each side. At 3 px per dp: 75 px outside, inset 9 px in
       * total, so 66 px inside, placed at (75 - 66) / 2 = 4 px after integer division.
       */
      private Bitmap createFunctionIcon(int color, boolean selected) {
         int radius = AppUtils.dpToPx(this.context, 3);
         int size = AppUtils.dpToPx(this.context, 25);
         Bitmap bg = BitmapUtils.createSolidColor(size, size, selected ? this.context.getResources().getColor(Colors.colorWhite) : this.context.getResources().getColor(Colors.colorEditTextUnselected));
         bg = BitmapUtils.toRoundedCorners(bg, radius);
         int dp15 = (int)((float)AppUtils.dpToPx(this.context, 1) * (float)1.5 * (float)2);
         int colorSize = size - dp15;
         Bitmap colorRect = BitmapUtils.createSolidColor(colorSize, colorSize, color);
         colorRect = BitmapUtils.toRoundedCorners(colorRect, radius);
         Bitmap dst = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), bg.getConfig());
         Canvas canvas = new Canvas(dst);
         canvas.drawBitmap(bg, new Matrix(), null);
         canvas.drawBitmap(colorRect, (float)((bg.getWidth() - colorRect.getWidth()) / 2), (float)((bg.getHeight() - colorRect.getWidth()) / 2), new Paint());
         return dst;
      }

      @Override
      public int getItemCount() {
         return this.items.size();
      }

      /**
       * The list is replaced wholesale because selectFrame builds a new one for each frame.
       */
      public void setItems(ArrayList<EditTextFragment.FunctionItem> items) {
         this.items = items;
         this.notifyDataSetChanged();
      }
   }

   /**
    * Lists one title per editable frame; frames is the fragment's editableFrames, so positions
    * match selectFrame's index. Labels come from ProductHelper using the frame name and position.
    * The selected title gets the highlight background and white text, and a tap reports its
    * position.
    */
   public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private ArrayList<TextFrame> frames;
      private int selectedIdx;
      private EditTextFragment.TitleClickListener listener;
      private Context context;

      public TitleAdapter(Context context, ArrayList<TextFrame> frames, int selectedIdx, EditTextFragment.TitleClickListener listener) {
         this.context = context;
         this.frames = frames;
         this.selectedIdx = selectedIdx;
         this.listener = listener;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
         if (holder instanceof EditTextFragment.TitleViewHolder) {
            TextFrame frame = this.frames.get(position);
            EditTextFragment.TitleViewHolder titleHolder = (EditTextFragment.TitleViewHolder)holder;
            titleHolder.titleView.setText(ProductHelper.getProjectFieldLabel(this.context, EditTextFragment.this.project, frame.name, position));
            if (position == this.selectedIdx) {
               titleHolder.titleView.setBackground(this.context.getResources().getDrawable(DrawableIds.bg_edit_text_selected));
               titleHolder.titleView.setTextColor(this.context.getResources().getColor(Colors.colorWhite));
            } else {
               titleHolder.titleView.setBackground(null);
               titleHolder.titleView.setTextColor(this.context.getResources().getColor(Colors.colorEditTextUnselected));
            }

            titleHolder.titleView.setOnClickListener(new TTCoreActivity.ClickThrottle() {
               @Override
               public void onClick(View v) {
                  if (!super.isRapidClick()) {
                     TitleAdapter.this.listener.onTitleClick(position);
                  }
               }
            });
         }
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(this.context).inflate(LayoutRes.com_tt_editor_tmp_edit_text_text_title, parent, false);
         return new EditTextFragment.TitleViewHolder(view);
      }

      @Override
      public int getItemCount() {
         return this.frames.size();
      }

      /**
       * Rebinds every title, so the old highlight clears and the new one appears.
       */
      public void setSelected(int selectedIdx) {
         this.selectedIdx = selectedIdx;
         this.notifyDataSetChanged();
      }
   }

   private class TitleViewHolder extends RecyclerView.ViewHolder {
      public TextView titleView;

      public TitleViewHolder(View view) {
         super(view);
         this.titleView = (TextView)view.findViewById(Ids.tv_text_title);
      }
   }

   public interface TitleClickListener {
      void onTitleClick(int position);
   }
}
