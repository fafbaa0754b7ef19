/*
 * Shows one editable page as a scaled preview image with tappable, draggable photo frames and text
 * frames laid over it. Once the root view has a width, loadPage finds the page's stored preview,
 * or starts a PagePreviewTask and retries when it is ready, then hands a mutable copy to
 * showPreview. showPreview scales it to fit the screen and keeps the result in pageBitmap.
 * renderPhotoFrames then rebuilds the frame views, converting template units into pixels from
 * pageBitmap's height. Taps, drags and alert clicks all go back through the PageEditListener
 * passed to newInstance.
 */
package editor.singlepage;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.cyvetra.android.design.view.TTTextFrameView;
import com.cyvetra.editor.templates.item.Layer;
import com.cyvetra.editor.templates.item.Page;
import com.cyvetra.editor.templates.item.PhotoFrame;

import app.auth.DrawableRes;
import app.auth.IdRes;
import app.auth.LayoutRes;

import java.util.ArrayList;
import java.util.Map;

import animation.ViewAnimator;
import app.editor.page.PhotoPageUtils;
import app.sticker.EditData;
import app.sticker.Page2;
import app.editor.check.PagePreviewTask;
import app.editor.helper.ProductHelper;
import app.editor.helper.ProductTemplates;
import app.card.ProjectEditor;
import app.util2.AppUtils;
import app.util2.BitmapLruCache;
import app.util2.BitmapUtils;

public class SinglePageFragment extends Fragment {
    /**
     * Bundle keys for the page's edit index and the folder prefix; newInstance writes them and
     * readArguments reads them back.
     */
    private static final String PARAM_EDIT_INDEX = "com.cyvetra.editor.fragment.PageEdit.SinglePageTmpFragment.EDIT_INDEX";
    private static final String PARAM_EDIT_FOLDER = "com.cyvetra.editor.fragment.PageEdit.SinglePageTmpFragment.EDIT_FOLDER";

    private View rootView;

    private View placeholderView;

    private ImageView previewImage;
    private FrameLayout photoFrameArea;
    private FrameLayout textFrameArea;
    /**
     * Scaled preview shown in previewImage; its width and height size both overlay areas, and its
     * height sets the template-to-pixel scale in renderPhotoFrames.
     */
    private Bitmap pageBitmap;
    private Page page;
    private Context context;
    /**
     * Edit index read from the arguments; used to find the page and as the key for stored preview
     * file names.
     */
    private int pageIndex;
    private ProjectEditor project;

    private SinglePageEditFragment.PageEditListener callback;

    /**
     * True from the start of loadPage until renderPhotoFrames finishes or returns early; read
     * through isRendering.
     */
    private boolean rendering = false;

    /**
     * Prefix joined directly to stored file names, so it must end with whatever separator the
     * decoder expects.
     */
    private String folder;

    /**
     * Measured sizes are zero before the first layout pass, and showPreview sizes the image from
     * rootView's measured width and height, so loading waits for a layout with positive width.
     */
    private void registerLayoutListener() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootView.getWidth() <= 0) return;
                // The listener removes itself before loading, so each registration triggers
                // loadPage only once even though global layout fires repeatedly.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadPage();
            }
        });
    }

    /**
     * Finds each text view through the "textframe" + index tag that layoutTextFrames sets, so it
     * must run after layoutTextFrames has rebuilt the views. Entries whose view is missing are
     * skipped.
     */
    private void bindTextFrameContent() {
        EditData editData = project.getFaceGroup(page.editIdx);
        if (editData == null) return;
        for (EditData.EditEntry e : editData.items) {
            // Only text entries with error level are shown on their text frame.
            if (e.type != EditData.EditEntry.TYPE_TEXT || e.level != EditData.EditEntry.LEVEL_ERROR) continue;
            View v = textFrameArea.findViewWithTag("textframe" + e.idx);
            if (v instanceof TTTextFrameView) {
                ((TTTextFrameView) v).showError(getActivity(), e.message);
            }
        }
    }

    /**
     * Looks up the alert entry for a frame index in primaryEntries first and falls back to
     * secondaryEntries. It does nothing when there is no edit data or no entry for that index.
     */
    private void onFrameAlertClick(int idx) {
        EditData editData = project.getFaceGroup(pageIndex);
        if (editData == null) return;
        EditData.EditEntry e = editData.primaryEntries.get(idx);
        if (e == null) e = editData.secondaryEntries.get(idx);
        if (e == null) return;
        callback.onItemChosen(e.message, e.level);
    }

    /**
     * Shows a warning or error icon in the bottom-right of a photo frame. It returns early,
     * leaving the new ImageView without an image, when pf is null, when pf.link is not empty by
     * AppUtils.isNullOrNullString, or when preSelect is false.
     */
    private void updateAlertIcon(PhotoFrame pf, FrameLayout fl, ImageView v) {
        if (pf == null) return;
        if (!AppUtils.isNullOrNullString(pf.link)) return;
        if (!pf.preSelect) return;
        EditData editData = project.getFaceGroup(pageIndex);
        if (editData == null) {
            v.setVisibility(View.INVISIBLE);
            return;
        }
        EditData.EditEntry e = editData.primaryEntries.get(pf.idx);
        if (e == null) e = editData.secondaryEntries.get(pf.idx);
        if (e == null) {
            v.setVisibility(View.INVISIBLE);
            return;
        }
        // A LEVEL_NONE entry hides the icon; LEVEL_WARNING uses the orange drawable and any other
        // level uses the red one.
        Bitmap bitmap;
        if (e.level == EditData.EditEntry.LEVEL_NONE) {
            v.setVisibility(View.INVISIBLE);
        } else {
            if (e.level == EditData.EditEntry.LEVEL_WARNING) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_alert_org);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_alert_red);
            }
            // The icon is shrunk so it takes at most a third of the frame's shorter side. For a
            // 120x90 frame and a 48x48 icon, 90 < 144, so the scale is 90 / 144 = 0.625 and the
            // icon becomes 30x30.
            float scale = 1;
            if (fl.getLayoutParams().width < bitmap.getWidth() * 3 || fl.getLayoutParams().height < bitmap.getHeight() * 3) {
                scale = (float) Math.min(fl.getLayoutParams().width, fl.getLayoutParams().height)
                        / (bitmap.getWidth() * 3);
            }
            // A frame whose width or height param is zero or negative gives a scale of zero or
            // less, which would make createBitmap fail, so the original size is used instead.
            if (scale <= 0) {
                scale = 1;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Three dp of room on every side is added to the view's size around the scaled icon.
            int padding = AppUtils.dpToPx(context, 3);
            v.getLayoutParams().width = bitmap.getWidth() + padding * 2;
            v.getLayoutParams().height = bitmap.getHeight() + padding * 2;
            v.setImageBitmap(bitmap);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds one TTTextFrameView per editable text frame in the template. Each view is
     * positioned in template units shifted by the layout layer's offset and the bleed, then
     * multiplied by scale to give pixels.
     */
    private void layoutTextFrames(Layer layer, float scale) {
        Page2 template = project.getPageLayout(page);
        // Only framed print products replace the page layout with the entry found under the page's
        // template id. Integer.parseInt throws NumberFormatException if that id is not numeric.
        if (ProductHelper.isFramedPrintProduct(project.getProduct()) && !AppUtils.isNullOrNullString(page.getTemplateId())) {
            Page2 newTemplate = project.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
            if (newTemplate != null) {
                template = newTemplate;
            }
        }

        // Children are collected first and removed afterwards, because removing during the index
        // loop would shift later children and skip some.
        ArrayList<View> removeList = new ArrayList<>();
        for (int i = 0; i < textFrameArea.getChildCount(); i++) {
            View v = textFrameArea.getChildAt(i);
            if (v instanceof TTTextFrameView) {
                removeList.add(v);
            }
        }
        for (View v : removeList) {
            textFrameArea.removeView(v);
        }

        textFrameArea.getLayoutParams().width = pageBitmap.getWidth();
        textFrameArea.getLayoutParams().height = pageBitmap.getHeight();

        ArrayList<Page2.TextFrame2> textFrames = template.getTextFrames();
        if (textFrames != null && textFrames.size() > 0) {
            for (int i = 0; i < textFrames.size(); i++) {
                final Page2.TextFrame2 tf = textFrames.get(i);
                if (!tf.isEditable()) {
                    continue;
                }
                // X includes the template's offsetX but Y has no matching term. With tf x = 2,
                // bleedLeft = 0.125, offsetX = 0, layer offset 0 and scale 75, leftMargin is (int)
                // (1.875 * 75) = 140.
                float posX = layer.offsetX + tf.getX() - template.getBleedLeft() + template.getOffsetX();
                float posY = layer.offsetY + tf.getY() - template.getBleedTop();
                float w = tf.getWidth();
                float h = tf.getHeight();
                TTTextFrameView tfView = new TTTextFrameView(context, (int) (w * scale), (int) (h * scale));
                // This tag is how bindTextFrameContent finds the view again for error display.
                tfView.setTag("textframe" + tf.getIndex());

                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flp.leftMargin = (int) (posX * scale);
                flp.topMargin = (int) (posY * scale);

                tfView.setListener(new TTTextFrameView.FrameListener() {
                    @Override
                    public void onErrorClicked(String err) {

                    }

                    @Override
                    public void onFrameClicked() {
                        callback.onTextFrameClick(tf.getIndex());
                    }
                });
                textFrameArea.addView(tfView, flp);
            }
        }

        // One download check for the page's edit index decides whether every text frame shows or
        // hides its indicator.
        boolean loadNormal = project.hasDownloaded(String.valueOf(page.editIdx), "1");
        for (int i = 0; i < textFrameArea.getChildCount(); i++) {
            View v = textFrameArea.getChildAt(i);
            if (v instanceof TTTextFrameView) {
                if (loadNormal) {
                    ((TTTextFrameView) v).showIndicator(getActivity());
                } else {
                    ((TTTextFrameView) v).hideIndicator(getActivity());
                }
            }
        }
    }

    /**
     * The callback is set only on the instance, not stored in the arguments, so it must be
     * supplied here before the view is created.
     */
    public static SinglePageFragment newInstance(int idx, String folder, SinglePageEditFragment.PageEditListener callback) {
        Bundle args = new Bundle();
        SinglePageFragment fragment = new SinglePageFragment();
        args.putInt(PARAM_EDIT_INDEX, idx);
        args.putString(PARAM_EDIT_FOLDER, folder);
        fragment.setCallback(callback);
        fragment.setArguments(args);
        return fragment;
    }

    private void setCallback(SinglePageEditFragment.PageEditListener callback) {
        this.callback = callback;
    }

    /**
     * Sets the stored position to 0, redraws the frames, then animates the placeholder height to
     * 0. During the animation the photo frame area is hidden; at the end it is rebuilt and shown
     * again.
     */
    public void resetPosition() {
        callback.setPosition(0);
        renderPhotoFrames();
        ViewAnimator.of(placeholderView)
                .duration(300)
                .addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        photoFrameArea.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        renderPhotoFrames();
                        photoFrameArea.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .toHeight(0)
                .start();
    }

    /**
     * Caches the child views by id; rootView is kept because later methods read its measured size
     * and view tree observer.
     */
    protected void bindViews(View rootView) {
        this.rootView = rootView;
        placeholderView = rootView.findViewById(IdRes.v_placeholder);
        previewImage = rootView.findViewById(IdRes.iv_single_page_preview);
        photoFrameArea = rootView.findViewById(IdRes.fl_photo_frame_area);
        textFrameArea = rootView.findViewById(IdRes.fl_text_frame_area);
    }

    /**
     * Returns {x, y, width, height} of the displayed bitmap in window coordinates. The image is
     * assumed to be centred vertically in previewImage: a view 1000 px tall showing a 600 px
     * bitmap gives marginTop = 200.
     */
    public int[] getPreviewLocation() {
        int[] loc = new int[2];
        previewImage.getLocationInWindow(loc);
        int x = loc[0];
        int y = loc[1];
        int bmpWidth = previewImage.getDrawable().getIntrinsicWidth();
        int bmpHeight = previewImage.getDrawable().getIntrinsicHeight();
        int marginTop = (previewImage.getMeasuredHeight() - bmpHeight) / 2;
        return new int[]{x, y + marginTop, bmpWidth, bmpHeight};
    }

    public ViewGroup getPhotoFrameArea() {
        return photoFrameArea;
    }

    public Bitmap getPageBitmap() {
        return pageBitmap;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        // Context comes from the container, so this assumes a non-null container. readArguments
        // needs the views bound first because it resizes placeholderView.
        View rootView = inflater.inflate(LayoutRes.com_tt_editor_tmp_single_page, container, false);
        context = container.getContext();
        bindViews(rootView);
        readArguments();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Clears and rebuilds all photo frame views, and on the way rebuilds the text frames too. It
     * needs a live pageBitmap and a page with a layout id or template id. It always clears the
     * rendering flag, both on early returns and at the end.
     */
    public void renderPhotoFrames() {
        if (pageBitmap == null || pageBitmap.isRecycled()) {
            rendering = false;
            return;
        }
        if (AppUtils.isNullOrNullString(page.layoutId) &&
                AppUtils.isNullOrNullString(page.getTemplateId())) {
            rendering = false;
            return;
        }
        ArrayList<View> removeList = new ArrayList<>();
        for (int i = 0; i < photoFrameArea.getChildCount(); i++) {
            removeList.add(photoFrameArea.getChildAt(i));
        }
        for (View v : removeList) {
            photoFrameArea.removeView(v);
        }

        photoFrameArea.getLayoutParams().width = pageBitmap.getWidth();
        photoFrameArea.getLayoutParams().height = pageBitmap.getHeight();

        Page2 template = project.getPageLayout(page);
        // Unlike layoutTextFrames, the template-id lookup applies here to every product, so the
        // two methods can pick different templates for non-framed products.
        if (!AppUtils.isNullOrNullString(page.getTemplateId())) {
            Page2 newTemplate = project.getLayoutsMap().get(Integer.parseInt(page.getTemplateId()));
            if (newTemplate != null) {
                template = newTemplate;
            }
        }
        if (template == null) {
            rendering = false;
            return;
        }

        // The last layer of type "layout" wins; if there is none, a default Layer supplies the
        // offsets.
        Layer layout = new Layer();
        for (final Layer layer : page.layers) {
            if (!layer.type.equals("layout")) continue;
            layout = layer;
        }

        float[] size = ProductTemplates.getPageSize(project, page, template);
        float wInInch = size[0];
        float hInInch = size[1];
        // Converts template units to pixels from height alone. A 600 px tall bitmap and a page 8
        // units high give 75 px per unit, and width is assumed to scale the same way.
        float scale = pageBitmap.getHeight() / hInInch;

        layoutTextFrames(layout, scale);
        bindTextFrameContent();

        if (template.getPhotoFrames() == null || template.getPhotoFrames().size() <= 0) {
            photoFrameArea.setVisibility(View.INVISIBLE);
            rendering = false;
            return;
        }
        photoFrameArea.setVisibility(View.VISIBLE);
        for (final Page2.PhotoFrame2 pf : template.getPhotoFrames()) {
            PhotoFrame photoFrame = page.getPhotoFrameByIdx(pf.getIndex());

            float left = ProductHelper.getHorizontalMargin(template, pf);
            float top = ProductHelper.getHeightSpace(template, pf);
            float right = ProductHelper.getHorizontalGap(template, pf);
            float bottom = ProductHelper.getVerticalMargin(template, pf);
            ProductHelper.getHorizontalSpace(template, pf);
            float extraTop = ProductHelper.getSideSpace(template, pf);
            float extraBottom = ProductHelper.getVerticalSpace(template, pf);
            // Frame insets from ProductHelper shrink the frame and move it inward before scaling.
            // Its width and height are then capped at the full page size in pixels.
            float pfPosX = (pf.getX() - template.getBleedLeft() + template.getOffsetX() + layout.offsetX + left) * scale;
            float pfPosY = (pf.getY() - template.getBleedTop() + extraTop + layout.offsetY + top) * scale;
            float pfWidth = (pf.getWidth() - left - right) * scale;
            float pfHeight = (pf.getHeight() - top - bottom - extraTop - extraBottom) * scale;
            float pfMaxWidth = wInInch * scale;
            float pfMaxHeight = hInInch * scale;
            if (pfWidth > pfMaxWidth) pfWidth = pfMaxWidth;
            if (pfHeight > pfMaxHeight) pfHeight = pfMaxHeight;
            FrameLayout frameLayout = new FrameLayout(context);
            // The view is added before its params are edited, so getLayoutParams returns the
            // FrameLayout.LayoutParams that photoFrameArea generated for it.
            photoFrameArea.addView(frameLayout);
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            flp.leftMargin = (int) pfPosX;
            flp.topMargin = (int) pfPosY;
            flp.width = (int) pfWidth;
            flp.height = (int) pfHeight;
            // The frame index travels in the tag, and every callback below reads it back from
            // there.
            frameLayout.setTag(pf.getIndex());
            frameLayout.setLayoutParams(flp);

            final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down lets the detector keep tracking the gesture, so that
                    // taps and long presses are recognised.
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    //handle single tap
                    callback.onPhotoClick(e, (Integer) frameLayout.getTag());
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    //handle long press
                    callback.onDragStart(frameLayout, e, (Integer) frameLayout.getTag());
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
            frameLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Move and hover-enter events go straight to onDragMove and are never passed
                    // to the gesture detector. The detector only sees downs and ups, so moving
                    // does not cancel a pending long press.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        callback.onDragMove(event, (Integer) frameLayout.getTag());
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        callback.onDragMove(event, (Integer) frameLayout.getTag());
                    } else if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
                        // release
                        callback.onDragEnd(event, (Integer) frameLayout.getTag());
                    }
                    // Always consuming the event keeps this frame as the target for the rest of
                    // the gesture.
                    return true;
                }
            });

            ImageView alertView = new ImageView(context);
            frameLayout.addView(alertView);
            FrameLayout.LayoutParams alp = (FrameLayout.LayoutParams) alertView.getLayoutParams();
            alp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            alertView.setTag(pf.getIndex());

            alertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFrameAlertClick((Integer) alertView.getTag());
                }
            });

            updateAlertIcon(photoFrame, frameLayout, alertView);
        }
        rendering = false;
    }

    /**
     * The key "1" gives the preview file name and "2" the thumbnail name. When the first is
     * missing, a task is started and loadPage runs again from its callback, with nothing shown
     * until then.
     */
    protected void loadPage() {
        rendering = true;
        String previewFile = project.getStringOverrideFor(String.valueOf(pageIndex), "1");
        String thumbFile = project.getStringOverrideFor(String.valueOf(pageIndex), "2");
        if (previewFile == null) {
            // preview not generated yet: generate it, then load again
            PagePreviewTask previewTask = new PagePreviewTask(context, project, page,
                    new PagePreviewTask.PreviewCallback() {
                        @Override
                        public void onPreviewReady(Page page, Bitmap previewBitmap) {
                            loadPage();
                        }
                    },
                    1);
            previewTask.start();
            return;
        }

        Bitmap previewBitmap = BitmapUtils.decodeBitmap(context, folder + previewFile);

        // Editable pages prefer the cached thumbnail. If thumbFile is set but the cache misses,
        // previewBitmap becomes null and nothing is shown until the regeneration task calls
        // loadPage again. If thumbFile is null, the decoded preview is still shown while the task
        // runs.
        if (callback != null && callback.canEdit()) {
            boolean fileNotExist = false;
            if (thumbFile == null) {
                fileNotExist = true;
            } else {
                previewBitmap = BitmapLruCache.getInstance().get(thumbFile);
                if (previewBitmap == null || previewBitmap.isRecycled()) {
                    fileNotExist = true;
                }
            }

            if (fileNotExist) {
                PagePreviewTask previewTask = new PagePreviewTask(context, project, page,
                        new PagePreviewTask.PreviewCallback() {
                            @Override
                            public void onPreviewReady(Page page, Bitmap previewBitmap) {
                                loadPage();
                            }
                        },
                        2);
                previewTask.start();
            }
        }

        if (project.hasDownloaded(String.valueOf(pageIndex), "2")) return;

        // A mutable copy is passed because showPreview may draw onto it with a Canvas, which needs
        // a mutable bitmap.
        showPreview(previewBitmap != null ? previewBitmap.copy(Bitmap.Config.ARGB_8888, true) : previewBitmap);
    }

    protected void showPreview(Bitmap previewBitmap) {
        // The fit box is 75% of the root width and the root height minus 120 dp; one product at
        // one edit index gets half of each.
        float maxWidth = rootView.getMeasuredWidth() * 0.75f;
        float maxHeight = rootView.getMeasuredHeight() - AppUtils.dpToPx(context, 60) * 2;
        if (project.getProduct().equals("wooden-base-calendar") && page.editIdx == 17) {
            maxWidth *= 0.5f;
            maxHeight *= 0.5f;
        }
        if (previewBitmap != null) {
            // For framed print products, the first page's bitmap gets page 1's image stretched
            // over its full area. The cached image is copied before use, so recycling it
            // afterwards does not touch the cache's bitmap.
            if (ProductHelper.isFramedPrintProduct(project.getProduct()) && pageIndex == 0) {
                String previewFile = project.getStringOverrideFor(String.valueOf(1), "1");
                String thumbFile = project.getStringOverrideFor(String.valueOf(1), "2");
                Bitmap underlayBitmap;
                if (!AppUtils.isNullOrNullString(thumbFile) && BitmapLruCache.getInstance().get(thumbFile) != null) {
                    underlayBitmap = BitmapLruCache.getInstance().get(thumbFile).copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    underlayBitmap = BitmapUtils.decodeBitmap(context, folder + previewFile);
                }

                if (underlayBitmap != null) {
                    Canvas canvas = new Canvas(previewBitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    Rect uSrc = new Rect(0, 0, underlayBitmap.getWidth(), underlayBitmap.getHeight());
                    Rect uDst = new Rect(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
                    canvas.drawBitmap(underlayBitmap, uSrc, uDst, paint);
                    underlayBitmap.recycle();
                }
            }

            // The product-specific scale is corrected afterwards by a single clamp. For a 1000x800
            // bitmap, maxWidth 600 and scale 1, the width 1000 exceeds 600, so the scale becomes
            // 0.6. Only the width check runs when both sides overflow.
            float scale;
            if (ProductHelper.isFramedOrCanvasProduct(project.getProduct())) {
                scale = ProductHelper.getBitmapScale(previewBitmap, maxWidth > maxHeight ? maxHeight : maxWidth);
            } else {
                scale = PhotoPageUtils.scaleForBitmap(previewBitmap, maxWidth, maxHeight);
            }
            float scaledWidth = previewBitmap.getWidth() * scale;
            float scaledHeight = previewBitmap.getHeight() * scale;
            if (scaledWidth > maxWidth) {
                scale = maxWidth / previewBitmap.getWidth();
            } else if (scaledHeight > maxHeight) {
                scale = maxHeight / previewBitmap.getHeight();
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap previewBitmapScaled = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
            previewImage.setImageBitmap(previewBitmapScaled);
            // pageBitmap's size drives the overlay layout, so renderPhotoFrames must run after it
            // is set.
            pageBitmap = Bitmap.createBitmap(previewBitmapScaled);

            renderPhotoFrames();
        }
    }

    /**
     * Needs bindViews to have run and the callback to be set. It restores the placeholder offset
     * only for the page the callback reports as current, then waits for layout before loading.
     */
    protected void readArguments() {
        pageIndex = getArguments().getInt(PARAM_EDIT_INDEX);
        folder = getArguments().getString(PARAM_EDIT_FOLDER);
        project = ProjectEditor.getInstance();
        page = project.findPageByEditIdx(pageIndex);
        if (callback != null &&
                pageIndex == callback.getPageIndex()) {
            placeholderView.getLayoutParams().height = callback.getPosition();
        }

        registerLayoutListener();
    }

    public boolean isRendering() {
        return rendering;
    }

    /**
     * The offset is capped at half the root height, and the stored position is updated only when
     * that cap applies. Photo frames are hidden during the 300 ms animation and rebuilt at its
     * end.
     */
    public void slideTo(int scrollY) {
        if (scrollY > rootView.getMeasuredHeight() / 2) {
            scrollY = rootView.getMeasuredHeight() / 2;
            callback.setPosition(scrollY);
        }
        ViewAnimator.of(placeholderView)
                .duration(300)
                .toHeight(scrollY)
                .addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        photoFrameArea.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        renderPhotoFrames();
                        photoFrameArea.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    /**
     * Calls show on every existing text frame view without rebuilding them, so layoutTextFrames
     * must already have run.
     */
    public void updateTextFrames() {
        for (int i = 0; i < textFrameArea.getChildCount(); i++) {
            View v = textFrameArea.getChildAt(i);
            if (v instanceof TTTextFrameView) {
                ((TTTextFrameView) v).show(getActivity());
            }
        }
    }
}
