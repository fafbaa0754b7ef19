/*
 * Shows a project's pages as scrollable previews in a RecyclerView, with a header placeholder
 * before them and a footer placeholder after them, so an adapter position is the page index plus
 * one. getItemViewType picks a holder kind from layoutMode and the page index. onBindViewHolder
 * first runs bindPage for the shared work (load and scale the page bitmap, lay photo-frame and
 * text-frame overlays over it, show a copy counter or the page name, dim locked pages) and then a
 * kind-specific bind that sets padding, gravity or width. Touch and button events on each page go
 * to PageActionListener. setPages rebuilds the page list at construction and on every refresh.
 */
package editor.multiplepage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvetra.android.design.view.TTTextFrameView;
import com.cyvetra.editor.templates.item.Layer;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.ProductBase;

import app.auth.IdRes;
import app.auth.LayoutRes;
import app.card.ProjectEditor;
import app.editor.helper.CardThemeLoader;
import app.editor.helper.PhotoFrameUtils;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.editor.page.DeviceUtils;
import app.editor.page.PhotoPageUtils;
import app.render.PagePreviewRenderer;
import app.sticker.EditData;
import app.sticker.Page2;
import app.util2.AnimationUtils2;
import app.util2.AppUtils;
import app.util2.BitmapUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Every bind reads the shared layout figures held here; pages is indexed by page index, not by
 * adapter position.
 */
public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ProjectEditor editor;
    private String basePath;
    private PageActionListener listener;
    /**
     * Given in dp and converted with DeviceUtils.dpToPx at each use; the constructor replaces this
     * default.
     */
    private int margin = 20;
    /**
     * The tips view that was last faded in; hideTipView clears it, and dismissTip uses it to hide
     * a tip from outside a holder.
     */
    public View tipView;
    /**
     * Chooses the view-type scheme in getItemViewType (0 single pages, 1 alternating left/right, 2
     * and 4 spreads, 3 stacked top/bottom halves); modes 1 and 4 also split the inner margin in
     * the left and right binds.
     */
    private int layoutMode;
    /**
     * Applied to every loaded page bitmap; for small print products bindPage overwrites it per
     * bitmap, and that value stays in place for later binds.
     */
    private float scale; //比例
    /**
     * Width in pixels for full, top and bottom preview groups, and the base for the empty fallback
     * bitmap.
     */
    private int pageWidth;
    /**
     * Wraps the header and footer views at the first and last adapter positions; onBindViewHolder
     * returns early for them, so they are never bound.
     */
    private class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View view) {
            super(view);
        }
    }

    /**
     * The width is fixed to pageWidth and the height wraps; adjustViewBounds lets the ImageView
     * keep the bitmap's aspect ratio, so the height follows the width. With topMargin 0 this half
     * joins the bottom half above it, which drops its bottomMargin.
     */
    private void bindTopPage(TopPageHolder pageHolder, Page page, int position) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageHolder.previewGroup.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = pageWidth;
        pageHolder.previewImage.setAdjustViewBounds(true);
        ((RecyclerView.LayoutParams)pageHolder.rootLayout.getLayoutParams()).topMargin = 0;

    }

    /**
     * In modes 1 and 4 the outer side gets the full margin and the spine side half of it; margin
     * 20 gives dpToPx(20) on the left and dpToPx(20)/2 on the right, so with the matching right
     * page the gap between them is one margin. In other modes the spine side gets no padding and
     * the preview is pushed right against the spine.
     */
    private void bindLeftPage(LeftPageHolder pageHolder, Page page, int position) {
        if (layoutMode == 1 || layoutMode == 4) {
            pageHolder.rootView.setPadding((int) DeviceUtils.dpToPx(margin, this.activity), 0, (int) (DeviceUtils.dpToPx(this.margin, this.activity) / 2.0F), 0);
        } else {
            pageHolder.rootView.setPadding((int) DeviceUtils.dpToPx(margin, this.activity), 0, 0, 0);
            ((FrameLayout.LayoutParams) pageHolder.previewGroup.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
    }

    /**
     * Mirror of bindLeftPage: in modes 1 and 4 half the margin on the spine (left) side and the
     * full margin outside; otherwise no left padding and the preview is pulled left to meet its
     * partner.
     */
    private void bindRightPage(RightPageHolder pageHolder, Page page, int position) {
        if (layoutMode == 1 || layoutMode == 4) {
            pageHolder.rootView.setPadding((int) (DeviceUtils.dpToPx(margin, this.activity) / 2.0F), 0, (int) DeviceUtils.dpToPx(margin, this.activity), 0);
        } else {
            pageHolder.rootView.setPadding(0, 0, (int) DeviceUtils.dpToPx(margin, this.activity), 0);
            ((FrameLayout.LayoutParams) pageHolder.previewGroup.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
    }

    /**
     * Same sizing as the top and bottom halves: pageWidth wide, height taken from the bitmap's
     * aspect ratio.
     */
    private void bindFullPage(FullPageHolder pageHolder, Page page, int position) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageHolder.previewGroup.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = pageWidth;
        pageHolder.previewImage.setAdjustViewBounds(true);
    }

    /**
     * Besides the sizing shared with bindTopPage, this drops the bottom margin so the next top
     * half sits flush, and hides the holder's bottom bar.
     */
    private void bindBottomPage(final BottomPageHolder pageHolder, Page page, int position) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageHolder.previewGroup.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.width = pageWidth;

        pageHolder.previewImage.setAdjustViewBounds(true);
        ((RecyclerView.LayoutParams)pageHolder.rootLayout.getLayoutParams()).bottomMargin = 0;

        pageHolder.bottomBar.setVisibility(View.GONE);
    }


    /**
     * Draws an alert icon into the scaled page bitmap for the first photo frame, depending on what
     * kind of entries the page's edit data holds. Returns without drawing when the layout, edit
     * data or photo frames are missing.
     */
    private void drawLayerFrame(Bitmap bitmap, Page page) {
        Page2 page2 = editor.getPageLayout(page);
        if(page2==null)return;
        EditData faceGroup = editor.getFaceGroup(page.editIdx);
        if(faceGroup==null)return;
        int type = EditData.EditEntry.TYPE_DEFAULT;
        // Stops at the first text entry, so type is TYPE_TEXT whenever any entry is text;
        // otherwise it ends as the last entry's type, and stays TYPE_DEFAULT for an empty list.
        Iterator<EditData.EditEntry> it = faceGroup.items.iterator();
        while (it.hasNext()) {
            EditData.EditEntry entry = it.next();
            type = entry.type;
            if(type == EditData.EditEntry.TYPE_TEXT){
                break;
            }
        }
        if(type == EditData.EditEntry.TYPE_DEFAULT)return;
        // the last layout layer is used
        Layer layer = new Layer();
        // When no layer has type "layout", the empty Layer made above is passed on.
        Iterator<Layer> iterator = page.layers.iterator();
        while (iterator.hasNext()) {
            Layer item = iterator.next();
            if(item.type.equals("layout")){
                layer = item;
            }
        }

        // The size is settled in rising priority: the layout's own size, then a product base of
        // type "size", then the page's width and height when both are positive.
        float page_width = (int) page2.getWidth();
        float page_height = (int) page2.getHeight();
        ProductBase productBase = editor.getProductBase();
        if (productBase != null) {
            if(productBase.type.equals("size")){
                // The value is read as width@height, so "1200@800" gives 1200 by 800; a part that
                // is not an integer makes parseInt throw, and bindPage's catch then ends the whole
                // bind before the image is set.
                String[] sizes = productBase.value.split("@");
                page_width = Integer.parseInt(sizes[0]);
                page_height = Integer.parseInt(sizes[1]);
            }
        }

        if (page.width > 0 && page.height > 0) {
            page_width = page.width;
            page_height = page.height;
        }

        if (ProductHelper.isCanvasProduct(this.editor.getProduct())) {
            // Both sides grow by the same share of the original shorter side. For 1000x800:
            // width = 1000 + 800*0.018907564 ≈ 1015.13, and height = 800 +
            // 800*0.018907564 ≈ 815.13.
            float margin = (page_height < page_width ? page_height : page_width) * 0.018907564F;
            page_width += margin;
            page_height += margin;
        }

        // Only the first photo frame gets the icon.
        if(page2.getPhotoFrames()==null||page2.getPhotoFrames().isEmpty())return;
        PagePreviewRenderer.drawAlertIcon(this.activity, bitmap, page_width, page_height,
                page2.getPhotoFrames().get(0), page2, layer, type);

    }

    /**
     * 更新文本框的框架线和Erro图标，
     */
    private void updateTextFrames(PageHolder pageHolder, Page page) {
        // Finds each text entry's view by the "textframe"+index tag that addTextFrames sets, so
        // this has to run after addTextFrames in the same bind. Entries with no matching view, or
        // whose view is not a TTTextFrameView, are passed over.
        EditData faceGroup = editor.getFaceGroup(page.editIdx);
        if(faceGroup==null)return;
        Iterator<EditData.EditEntry> it = faceGroup.items.iterator();
        while (it.hasNext()) {
            EditData.EditEntry value = it.next();
            if(value.type==EditData.EditEntry.TYPE_TEXT){
                View view = pageHolder.previewGroup.findViewWithTag("textframe"+value.idx);
                if(view instanceof TTTextFrameView){
                    TTTextFrameView textFrameView = (TTTextFrameView) view;
                    textFrameView.showError(this.activity,value.message);
                }
            }
        }
    }
    private void showFrameIndicators(PageHolder pageHolder, Page page, Bitmap bitmap) {
        // Indicators are shown on every text-frame overlay only when hasDownloaded is true for
        // this page's editIdx with "1"; otherwise the overlays are left as they are.
        boolean downloaded = editor.hasDownloaded(String.valueOf(page.editIdx), "1");
        if(downloaded){
            int childCount = pageHolder.previewGroup.getChildCount();
            for(int i=0;i<childCount;i++){
                View child = pageHolder.previewGroup.getChildAt(i);
                if(child instanceof TTTextFrameView){
                    TTTextFrameView textFrameView = (TTTextFrameView) child;
                    textFrameView.showIndicator(this.activity);
                }
            }
        }
    }

    /**
     * Shared binding for every page holder. Any exception is printed and ends the bind, so fields
     * set before it stay and later ones keep the recycled holder's old state.
     */
    private void bindPage(final PageHolder holder, final Page page, int position) {
        try {
            // The image file is basePath followed by the editor's string for this page's editIdx.
            String path = basePath + this.editor.getStringOverride(String.valueOf(page.editIdx));
            // Gestures are wired with the page index from onBindViewHolder, before the
            // greeting-card branch below may lower position.
            holder.setupGestures(page, position);
            holder.setPage(page);
            Bitmap bitmap = null;
            Page pData=page;
            // For folded greeting cards the synthetic inside page takes its bitmap from the theme,
            // and pData stays at this index. Every other page loads from path and reads pData one
            // index back, with index 0 kept at 0 (at index 3 it is pages.get(2)). The lowered
            // position is also what the counter callbacks receive.
            if (editor.getProduct().equals("greeting-folded-card")) {
                if(page.layoutName.equals("fake_greeting_card_inside_up")){
                  bitmap = CardThemeLoader.loadInsideBitmap(activity, editor.getTheme());
                  pData = pages.get(position);
                }else {
                    bitmap = BitmapUtils.loadBitmap(this.activity, path);
                    if (position != 0) {
                        position--;
                    }
                    pData = this.pages.get(position);
                }
            }else {
                bitmap = BitmapUtils.loadBitmap(this.activity, path);
            }

            if (bitmap == null || bitmap.isRecycled()) {
                // An empty transparent square 70% of pageWidth wide, e.g. 700x700 for 1000; no
                // overlays or indicators are added in this case.
                bitmap = BitmapUtils.createSolidColor((int) (pageWidth*0.7), (int) (pageWidth*0.7), Color.TRANSPARENT);
            }else {
                Matrix scaleMatrix = new Matrix();
                if (ProductHelper.isSmallPrintProduct(editor.getProduct())) {
                    scale = ProductHelper.getBitmapScale(bitmap,pageWidth);
                }
                scaleMatrix.setScale(scale, scale);
                // The scaled copy is what overlays are measured against: addPhotoFrames and
                // addTextFrames take its width as the display width of the page.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
                // Order matters: the overlays must exist in previewGroup before
                // showFrameIndicators and updateTextFrames look them up.
                this.drawLayerFrame(bitmap,page);
                this.addPhotoFrames(holder,page,bitmap);
                this.addTextFrames(holder,page,bitmap);
                this.showFrameIndicators(holder,page,bitmap);
                this.updateTextFrames(holder,page);
            }
            holder.previewImage.setImageBitmap(bitmap);
            // Photo print and upgradable postcard pages show a copy counter in place of the name.
            // When the listener is not interactive the buttons are only dimmed; their listeners
            // are still set, and each checks isInteractive again when clicked.
            if (ProductHelper.isPhotoPrintProduct(editor.getProduct())||ProductHelper.needsPostcardUpgrade(editor.getTemplate())) {
                holder.nameText.setVisibility(View.GONE);
                holder.photoprintsArea.setVisibility(View.VISIBLE);
                if (!this.listener.isInteractive()) {
                    holder.minusButton.setAlpha(0.4f);
                    holder.plusButton.setAlpha(0.4f);
                } else {
                    holder.minusButton.setAlpha(1.0f);
                    holder.plusButton.setAlpha(1.0f);
                }
                // getFaceCopies returns text; a value that is not a number throws here and ends
                // the bind through the catch.
                int faceCopies = Integer.valueOf(editor.getFaceCopies(page.editIdx));
                holder.countText.setText(String.valueOf(faceCopies));
                // Final copies for the anonymous listeners. Each bind replaces all three
                // listeners, so a recycled holder reports the page from its latest bind.
                final Page clickPage=pData;
                final int clickPosition=position;
                holder.countText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PreviewAdapter.this.listener.isInteractive()) {
                            PreviewAdapter.this.listener.onCountClick(clickPage,clickPosition);
                        }
                    }
                });
                holder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PreviewAdapter.this.listener.isInteractive()) {
                            PreviewAdapter.this.listener.onMinusClick(clickPage,holder.countText,clickPosition);
                        }
                    }
                });
                holder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PreviewAdapter.this.listener.isInteractive()) {
                            PreviewAdapter.this.listener.onPlusClick(clickPage,holder.countText,clickPosition);
                        }
                    }
                });

            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.photoprintsArea.setVisibility(View.GONE);
                // Line breaks are removed so the name fits on one line.
                holder.nameText.setText(PhotoPageUtils.getPageName(this.activity, this.editor, page.editIdx).replace("\n",""));
            }
            // Dimmed only when the listener is locked and the page counts as a general page for
            // this product; any other page stays fully opaque.
            if (!this.listener.isLocked() || !PhotoFrameUtils.isGeneralPage(editor.getProduct(),pData)) {
                holder.rootView.setAlpha(1.0f);
            } else {
                holder.rootView.setAlpha(0.4f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the blank Views that mark unlinked photo frames over the preview, placed in bitmap
     * pixels. These are the views getOverlayViews and findChildAtPoint hit-test.
     */
    private void addPhotoFrames(PageHolder pageHolder, Page page, Bitmap bitmap) {
        Page2 page2 = editor.getPageLayout(page);
        if(page2==null)return;
        ArrayList<Page2.PhotoFrame2> photoFrame2s = page2.getPhotoFrames();
        if(photoFrame2s==null)return;
        if(page2.getPhotoFrames().size()<=0)return;
        //removePhotoFrames
        int childCount = pageHolder.previewGroup.getChildCount();
        // Matches are collected first and removed afterwards, because removing inside the index
        // loop would shift the later children and skip some.
        ArrayList<View> photoFrames = new ArrayList<>();
        for(int i=0;i<childCount;i++){
            View child = pageHolder.previewGroup.getChildAt(i);
            if(child.getTag() instanceof String){
               String tag = (String) child.getTag();
               if(tag.startsWith("photoframe")){
                   photoFrames.add(child);
               }
            }
        }
        for(View frame:photoFrames){
            pageHolder.previewGroup.removeView(frame);
        }
        int imageWidth = bitmap.getWidth();
        float[] sizes = ProductTemplates.getPageSize(this.editor,page,page2);
        float pageWidth = sizes[0];
        float pageHeight = sizes[1];
        // Converts page units to bitmap pixels; a 500 px wide bitmap of a 1000-unit page gives
        // 0.5.
        float ratio  = imageWidth/pageWidth;
        Layer layout = page.getLayerByType("layout");

        Iterator<Page2.PhotoFrame2> iterator = photoFrame2s.iterator();
        while(iterator.hasNext()){
            Page2.PhotoFrame2 frame2 = iterator.next();
            // Frames with a link get no marker view.
            if(!AppUtils.isNullOrNullString(frame2.getLink()))continue;
            // The bleed is taken off and the result clamped at 0, then the binding offset and
            // layout offset are added. With x 30, bleedLeft 40, bindingLeft 15 and offsetX 0:
            // 30-40 = -10, clamped to 0, plus 15 = 15 units, which at ratio 0.5 gives leftMargin
            // 7.
            float frameL =frame2.getX()-page2.getBleedLeft();
            if(frameL<0){
                frameL=0;
            }
            float frameT =frame2.getY()-page2.getBleedTop();
            if(frameT<0){
                frameT=0;
            }

            frameL=frameL+page2.getBindingLeft()+layout.offsetX;
            frameT = frameT+layout.offsetY;
            // Both side bleeds are taken off the size, so the marker covers only the visible part
            // of the frame.
            float frameW =frame2.getWidth()-page2.getBleedLeft()-page2.getBleedRight();
            float frameH =frame2.getHeight()-page2.getBleedTop()-page2.getBleedBottom();
            View photoFrame = new View(this.activity);
            photoFrame.setTag("photoframe"+frame2.getIndex());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (frameL*ratio);
            params.topMargin = (int) (frameT*ratio);
            params.width = (int) (frameW*ratio);
            params.height = (int) (frameH*ratio);
            photoFrame.setLayoutParams(params);
            pageHolder.previewGroup.addView(photoFrame);
        }
    }

    /**
     * Rebuilds one TTTextFrameView per editable text frame over the preview, tagged so
     * updateTextFrames can find it. The old overlays are removed before the layout check, so they
     * are cleared even when no layout is found.
     */
    private void addTextFrames(PageHolder pageHolder, Page page, Bitmap bitmap) {
        //remove exist text frame
        int childCount = pageHolder.previewGroup.getChildCount();
        ArrayList<View> textFrames = new ArrayList<>();
        for(int i=0;i<childCount;i++){
            View view = pageHolder.previewGroup.getChildAt(i);
            if(view instanceof TTTextFrameView){
                textFrames.add(view);
            }
        }
        for(View view:textFrames){
            pageHolder.previewGroup.removeView(view);
        }
        Page2 page2 = editor.getPageLayout(page);
        if(page2==null)return;
        int imageWidth = bitmap.getWidth();

        float[] sizes = ProductTemplates.getPageSize(this.editor,page,page2);
        float pageWidth = sizes[0];
        float pageHeight = sizes[1];
        float ratio  = imageWidth/pageWidth;
        Layer layer = new Layer();
        // Unlike drawLayerFrame, this stops at the first "layout" layer; when there is none, the
        // empty Layer gives its default offsets.
        Iterator<Layer> iterator = page.layers.iterator();
        while(iterator.hasNext()){
            Layer item = iterator.next();
            if(item.type.equals("layout")){
                layer = item;
                break;
            }
        }
        float l = 0;
        float t = 0;
        float w = 0;
        float h = 0;
        Iterator<Page2.TextFrame2> it = page2.getTextFrames().iterator();
        while(it.hasNext()){
            Page2.TextFrame2 textFrame2 = it.next();
            if(!textFrame2.isEditable())continue;
            // The same conversion as the photo frames, except that negative positions after taking
            // off the bleed are kept rather than clamped to 0.
            l =textFrame2.getX()+layer.offsetX-page2.getBleedLeft()+page2.getBindingLeft();
            t = textFrame2.getY()+layer.offsetY-page2.getBleedTop();
            w = textFrame2.getWidth() - page2.getBleedRight() - page2.getBleedLeft();
            h = textFrame2.getHeight() - page2.getBleedTop() - page2.getBleedBottom();

            // The size goes to the view's constructor, and only the position is set through the
            // layout params.
            int textFrameWidth = (int) (w*ratio);
            int textFrameHeight = (int) (h*ratio);
            TTTextFrameView textFrameView = new TTTextFrameView(this.activity,textFrameWidth, textFrameHeight);
            textFrameView.setTag("textframe"+textFrame2.getIndex());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (l*ratio);
            params.topMargin = (int) (t*ratio);
            pageHolder.previewGroup.addView(textFrameView,params);
        }
    }

    /**
     * Callbacks from the page holders. isInteractive gates the counter buttons and isLocked
     * decides the dimming; positions are page indexes, not adapter positions.
     */
    public interface PageActionListener {
        boolean isInteractive();

        boolean isLocked();

        void onCountClick(Page page, int position);

        void onSingleTap(Page page, int position);

        void onPageLongPress(MotionEvent e, Page page, int position);

        void onMinusClick(Page page, TextView textView, int position);

        void onPlusClick(Page page, TextView textView, int position);

        void onTouchMove(MotionEvent event, Page page, int position);

        void onTouchUp(MotionEvent event, Page page, int position);
    }

    /**
     * width becomes pageWidth and scale is the starting bitmap scale; setPages then edits the list
     * from editor.getPages() in place.
     */
    public PreviewAdapter(Activity activity, ProjectEditor editor, String path, int layoutMode, int margin, int width , float scale,PageActionListener listener) {
        this.activity = activity;
        this.editor = editor;
        this.basePath = path;
        this.margin = margin;
        this.layoutMode = layoutMode;
        this.listener=listener;
        this.pageWidth = width;
        this.scale = scale;
        this.setPages(editor.getPages());
    }

    private ArrayList<Page> pages;

    /**
     * Removes pages whose draw flag is false, then for folded greeting cards inserts a synthetic
     * inside page at index 1.
     */
    private void setPages(ArrayList<Page> newPages) {

        //skip page.draw==false
        for(int i=newPages.size()-1;i>=0;i--){
            Page page = newPages.get(i);
            if(!page.draw){
                newPages.remove(page);
            }
        }
        if(editor.getProduct().equals("greeting-folded-card")){
            Page fakePage = new Page();
            fakePage.layoutName = "fake_greeting_card_inside_up";
            // Needs at least one drawn page, since add at index 1 on an empty list throws
            // IndexOutOfBoundsException.
            newPages.add(1,fakePage);
        }
        this.pages = newPages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // The page layout is inflated for every type, including the placeholder types that return
        // their own view below.
        v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_tmp_preview, parent, false);

        if(viewType==15){
            View headerView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_multiple_page_header_placeholder, parent, false);
            return new PlaceholderHolder(headerView);
        }
        if(viewType==16){
            View bottomView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.com_tt_editor_multiple_page_footer_placeholder, parent, false);
            return new PlaceholderHolder(bottomView);
        }
        if(viewType==11){
           return  new LeftPageHolder(v);
        }else if(viewType==12){
            return  new RightPageHolder(v);
        }else if(viewType==13){
            return new BottomPageHolder(v);
        }else if(viewType==14){
            return new TopPageHolder(v);
        }
        // Type 10, and any type not listed above such as 0, becomes a full page.
        return new FullPageHolder(v);
    }

    private void showTipView(View tipsText) {
        this.tipView = tipsText;
        // Kept in tipView so dismissTip can fade it out later.
        AnimationUtils2.fadeIn(tipsText,300,null);
    }

    /**
     * Fades out the last shown tip over 300 ms, only while it is still visible.
     */
    public void dismissTip() {
        if(tipView!=null){
            if(tipView.getVisibility()== View.VISIBLE){
                hideTipView(tipView,300);
            }
        }
    }

    private void hideTipView(View tipView,int duration) {
        // Cleared before the fade starts, so a second dismissTip during the fade finds nothing.
        this.tipView=null;
        AnimationUtils2.fadeOut(tipView,duration,null);
    }

    // view types: 10 full, 11 left, 12 right, 13 bottom, 14 top, 15 header placeholder, 16 footer placeholder
    @Override
    public int getItemViewType(int position) {
        if(position==0)return 15;
        if(position==this.getItemCount()-1)return 16;
        // From here on position is a page index.
        position-=1;
        if(layoutMode== 0){
            return 10;
        }else if(this.layoutMode==1){
            if(position%2==0){
                return 11;
            }else {
                return 12;
            }
        }else if(this.layoutMode==2||this.layoutMode==4){

            // Example with 5 pages (4 % 2 == 0): index 0 full, then 1 left, 2 right, 3 left, 4
            // right. With 6 pages the else branch makes 0 and 5 full and 1 to 4 alternate
            // left/right.
            if((pages.size()-1)%2==0){
               //偶数 首页只有一页
                if(position==0){
                    return 10;
                }else if(position%2==0){
                    return 12;
                }else {
                    return 11;
                }

            }else {
                //奇数，首页和尾页各有一页
                if(position==0||position==pages.size()-1){

                    return 10;
                }else if(position%2==0){
                    return 12;
                }else {
                    return 11;
                }
            }

        }else if(this.layoutMode==3){
            // Example with 4 pages: 0 full, 1 bottom, 2 top, 3 full, so each inner bottom half is
            // followed by the top half it joins.
            if(position==0||position==pages.size()-1){
                return 10;
            }else if(position%2==0){
                return 14;
            }else {
                return 13;
            }
        }else{
            // Other modes fall back to the RecyclerView default of 0, which onCreateViewHolder
            // turns into a full page.
            return super.getItemViewType(position);
        }
    }

    public void refreshPages() {
        // Rebuilds the list from the editor and redraws every row, placeholders included.
        this.setPages(editor.getPages());
        notifyDataSetChanged();
    }

    public void refreshPageAt(int position) {
        this.setPages(editor.getPages());
        // position is a page index; the whole list is rebuilt, but only that one row is redrawn.
        notifyItemChanged(position+1);//skip placeholder
    }

    /**
     * Left, Right, Top and Full holders add no fields; their class only steers the instanceof
     * dispatch in onBindViewHolder.
     */
    private class LeftPageHolder extends PageHolder {
        public LeftPageHolder(View v) {
            super(v);
        }
    }

    private class RightPageHolder extends PageHolder {
        public RightPageHolder(View v) {
            super(v);
        }
    }

    private class BottomPageHolder extends PageHolder {
        private RelativeLayout bottomBar;
        public BottomPageHolder(View view) {
            super(view);
            bottomBar=view.findViewById(IdRes.rl_preivew_bottom_group);
        }
    }

    private class TopPageHolder extends PageHolder {
        public TopPageHolder(View view) {
            super(view);

        }
    }

    private class FullPageHolder extends PageHolder {
        public FullPageHolder(View v) {
            super(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholders carry no page and are left as inflated.
        if(position==0||position==this.getItemCount()-1)return;
        position-=1;
        Page pData = this.pages.get(position);

        if (holder instanceof PageHolder) {
            // The shared bind runs first; the kind-specific bind then overrides layout params and
            // padding.
            bindPage((PageHolder) holder, pData, position);

            if (holder instanceof LeftPageHolder) {
                bindLeftPage((LeftPageHolder) holder, pData, position);
            } else if (holder instanceof RightPageHolder) {
                bindRightPage((RightPageHolder) holder, pData, position);
            } else if(holder instanceof BottomPageHolder){
                bindBottomPage((BottomPageHolder) holder, pData, position);
            }else if(holder instanceof TopPageHolder){
                bindTopPage((TopPageHolder) holder, pData, position);
            }else if(holder instanceof FullPageHolder){
                bindFullPage((FullPageHolder) holder, pData, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        if(pages==null)return 0;
        // Two extra items for the header and footer; 0 only while pages has not been set.
        return pages.size()+2;
    }

    /**
     * Finds each child view by id in the shared preview layout; previewGroup holds the image and
     * the overlay views that bindPage adds.
     */
    public class PageHolder extends RecyclerView.ViewHolder {
        protected View rootLayout;
        protected FrameLayout previewGroup;
        protected ImageView previewImage;
        protected TextView nameText;
        protected LinearLayout photoprintsArea;
        protected TextView countText;
        protected ImageButton minusButton;
        protected ImageButton plusButton;
        protected View rootView;
        protected TextView tipsText;
        protected Page page;

        public PageHolder(View view) {
            super(view);
            rootView = view;
            rootLayout = rootView.findViewById(IdRes.root_layout);
            previewImage = view.findViewById(IdRes.iv_preview);
            nameText = view.findViewById(IdRes.tv_preview_name);
            previewGroup = view.findViewById(IdRes.fl_preview_group);
            photoprintsArea = view.findViewById(IdRes.ll_preview_photoprints_area);
            countText = view.findViewById(IdRes.tv_preview_photoprints_count);
            minusButton = view.findViewById(IdRes.ib_preview_photoprints_minus);
            plusButton = view.findViewById(IdRes.ib_preview_photoprints_plus);
            tipsText=view.findViewById(IdRes.tv_tips);
        }

        /**
         * Compares the event's raw screen coordinates with each overlay's on-screen bounds, so
         * scrolling does not matter. Edges are excluded by the strict comparisons, and the first
         * overlay in child order wins; null means no overlay was hit.
         */
        public View findChildAtPoint(MotionEvent ev) {
            int childCount = previewGroup.getChildCount();
            ArrayList<View> childViews = getOverlayViews();
            float eventX = ev.getRawX();
            float eventY = ev.getRawY();
            for(View child:childViews){
                int[] leftTop = new int[2];
                child.getLocationOnScreen(leftTop);
                float vLeft = leftTop[0],vTop = leftTop[1],vRight=leftTop[0]+child.getWidth(),vBottom=leftTop[1]+child.getHeight();
                if(eventX>vLeft&&eventX<vRight&&eventY>vTop&&eventY<vBottom){
                    return child;
                }
            }
            return null;
        }

        public Page getPage() {
            return page;
        }

        /**
         * Returns previewGroup's children that are neither ImageView nor TTTextFrameView; of the
         * views this class adds, that means the photo-frame markers.
         */
        public ArrayList<View> getOverlayViews(){
            int childCount = previewGroup.getChildCount();
            ArrayList<View> childViews = new ArrayList<>();
            for(int i=0;i<childCount;i++) {
                View child = previewGroup.getChildAt(i);
                if(!(child instanceof ImageView)&&!(child instanceof TTTextFrameView)){
                    childViews.add(child);
                }
            }
            return childViews;
        }

        public ImageView getPreviewImage() {
            return previewImage;
        }

        public void setPage(Page page) {
            this.page=page;
        }

        /**
         * Each bind installs a new detector and touch listener, which replace the old ones and
         * capture this bind's page and index.
         */
        public void setupGestures(final Page page, final int position) {
            final GestureDetector gestureDetector = new GestureDetector(activity,new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true here keeps the detector following the gesture, so it can
                    // report taps and long presses.
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // A tap while the tip is visible only hides the tip and is not passed on.
                    if(tipsText.getVisibility()==View.VISIBLE){
                        hideTipView(tipsText,300);
                        return true;
                    }
                    listener.onSingleTap(page,position);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if(tipsText.getVisibility()==View.VISIBLE){
                        // A long press hides the tip almost at once and still reports the press.
                        hideTipView(tipsText,1);

                    }
                    listener.onPageLongPress(e,page,position);

                }


                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Move and hover-enter events go to onTouchMove without passing through the
                    // detector. Other events go to the detector first, and an up it does not
                    // consume is reported as onTouchUp. Returning true makes the root view consume
                    // every event.
                    if(motionEvent.getAction()==MotionEvent.ACTION_MOVE){
                        listener.onTouchMove(motionEvent,page,position);
                    }else  if(motionEvent.getAction()==MotionEvent.ACTION_HOVER_ENTER){
                        listener.onTouchMove(motionEvent,page,position);
                    }else if(!gestureDetector.onTouchEvent(motionEvent)){
                        if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                             listener.onTouchUp(motionEvent,page,position);
                        }
                    }
                    return true;
                }
            });
        }

        public void showTipText(Activity activity, String tip) {
             // The text is set on the calling thread, and only the fade-in is posted to the UI
             // thread.
             tipsText.setText(tip);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTipView(tipsText);
                }
            });
        }
    }
}
