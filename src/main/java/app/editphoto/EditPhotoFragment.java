/*
 * Lets the user pan, zoom, rotate, replace or remove one photo inside a page frame, then hands the
 * resulting crop back through PhotoEditorCallback. restoreState loads the scale limits and page
 * item, and bindListeners waits for the first layout of the button group to size the frame, draw
 * the bleed and crop overlays and border bitmaps, and decode the photo. applyFrameOffset then
 * places the photo from the stored frame offset. Each matrix change from the photo view updates
 * the zoom field and a resolution tip, and confirm turns the display matrix back into
 * rotated-source pixel units. Timers hide the controls during gestures and cross-fade the border
 * to a variant with guide lines.
 */
package app.editphoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import photoview.PhotoMatrixListener;

import photoview.PhotoStatusListener;

import com.cyvetra.editor.EditorSdk;
import com.cyvetra.editor.TTContainerActivity;
import com.cyvetra.editor.TTCoreActivity;
import com.cyvetra.editor.TTImageSelectorActivity;
import com.cyvetra.editor.templates.item.PhotoFrame;

import app.auth.BaseFragment;
import app.auth.ColorRes;
import app.auth.DrawableRes;
import app.auth.IdRes;
import app.auth.LayoutRes;
import app.auth.StringResources;

import app.dialog2.ButtonListener;
import app.dialog2.TextDialogFragment;

import app.editor.helper.ProductHelper;

import app.editor.page.DeviceUtils;
import app.editor.page.Logger;
import app.editor.page.PhotoPageUtils;

import app.sticker.Page2;
import app.sticker.Page2.PhotoFrame2;

import app.util2.AnimationUtils2;
import app.util2.BitmapUtils;

import java.util.Timer;
import java.util.TimerTask;

import lib.TTPhotoview.PhotoView;

import org.json.JSONObject;

public class EditPhotoFragment extends BaseFragment {

    /**
     * Supplies the slot size, frame, page and config, and receives the edit result. setPhotoEditor
     * must be called before restoreState, because loadPhotoData and loadScaleLimits read it at
     * once.
     */
    public interface PhotoEditorCallback {

        /**
         * Slot width in page units; it sets the frame aspect in layoutPhotoFrame, the fit scale at
         * confirm and the scale limits.
         */
        public float getPhotoWidth();

        public float getPhotoHeight();

        /**
         * Offsets and slot size arrive divided by both the fit scale and the user zoom, so they
         * are in pixels of the rotated source bitmap; rotation is a count of quarter turns from 0
         * to 3.
         */
        public boolean applyCrop(float rawOffsetX, float rawOffsetY, int rotation, float scale, float raw_p_w, float raw_p_h,
                                 int mediaId, String photoPath);

        /**
         * Called only after the user confirms removal, just before the editor navigates back.
         */
        public void removePhoto();

        /**
         * The first photo frame of this page decides whether rotation is allowed and gives the
         * bleed and crop margins.
         */
        public Page2 getPhotoItem();

        /**
         * Holds the stored rotation, media id, path, zoom and offset; read only after the first
         * layout, in layoutPhotoFrame.
         */
        public PhotoFrame getPhotoFrame();

        /**
         * Key handed to the editor data source to parse the JSON config that holds the scale, dpi
         * and ratio fields.
         */
        public String getConfigKey();

    }


    /**
     * Assigned in restoreState; every handler and drawing method below resolves resources and
     * navigation through it.
     */
    protected TTContainerActivity activity;

    /**
     * Set to null in clearData, so any callback that arrives after that point cannot reach the
     * editor.
     */
    private PhotoEditorCallback photoEditor;

    /**
     * Assigned in layoutPhotoFrame, so the replace button and hasUnsavedChanges need the first
     * layout to have run.
     */
    private PhotoFrame photoFrame;

    private FrameLayout photoArea;
    private LinearLayout bottomToolbar;
    private LinearLayout buttonGroup;
    private LinearLayout errorArea;
    private TextView messageView;
    private PhotoView photoView;
    private ImageView borderView;
    private ImageView bleedView;
    private ImageView bindingView;
    private Button confirmButton;
    private Button cancelButton;

    private LinearLayout removeButtonArea;
    private LinearLayout replaceButtonArea;
    private LinearLayout fitButtonArea;
    private LinearLayout rotateButtonArea;

    private ImageView removeIcon;
    private ImageView replaceIcon;
    private ImageView fitIcon;
    private ImageView rotateIcon;

    private TextView removeLabel;
    private TextView replaceLabel;
    private TextView fitLabel;
    private TextView rotateLabel;

    /**
     * Decoded photo with EXIF rotation and mirroring applied but not the user rotation;
     * rotateCounterClockwise derives each new view bitmap from it.
     */
    private Bitmap sourceBitmap;
    /**
     * sourceBitmap turned by the current quarter turns and then multiplied by baseScale, so at
     * zoom 1 it fits the on-screen frame exactly.
     */
    private Bitmap scaledBitmap;

    /**
     * Pixel size of the on-screen page frame, set in layoutPhotoFrame; it stays 0 until then, and
     * the margin and scale helpers read it.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;

    /**
     * Crop area plus 4dp, which leaves 2dp on each side for the outline stroke.
     */
    private int borderWidth = 0;
    private int borderHeight = 0;

    /**
     * Plain crop outline; errorBorderBitmap is a copy with corner marks and thirds lines added,
     * shown while the user edits.
     */
    private Bitmap borderBitmap;
    private Bitmap errorBorderBitmap;

    /**
     * Current photo identity; replacing the photo updates both, and both go to applyCrop.
     */
    private int mediaId = 0;
    private String photoPath;

    /**
     * User zoom relative to the fitted bitmap, where 1 means fitted. Every matrix change refreshes
     * it, and confirm refuses any value below 1.
     */
    private float scale = 1f;

    /**
     * Quarter turns from 0 to 3; values 1 and 3 swap the width and height of the photo.
     */
    private int rotation = 0;

    private int previewMode = 0;

    /**
     * initialMatrix is the display matrix just after the stored offset is applied, and
     * hasUnsavedChanges compares against it. cropMatrix captures the default matrix before that
     * offset.
     */
    private Matrix initialMatrix = new Matrix();
    private Matrix cropMatrix = new Matrix();

    //比例适应page的值
    private float baseScale = 1f;
    /**
     * Stored frame rotation, kept so a change of rotation counts as unsaved.
     */
    private int originalRotation;

    private boolean interactive = true;
    /**
     * True while the buttons are hidden for a gesture; restoreControls clears it.
     */
    private boolean isAnimating = false;

    private boolean dirty = false;

    /**
     * Both arrays hold left, top, right and bottom in frame pixels, rounded to whole values. The
     * crop margins lie inside the bleed margins.
     */
    private float[] bleedMargins = new float[]{0, 0, 0, 0};
    private float[] cropMargins = new float[]{0, 0, 0, 0};

    /**
     * Width and height pairs from recommendedResolution. Index 0 is compared against the source
     * width covered by the frame, and index 1 against the height.
     */
    private int[] warnScaleLimits;
    private int[] maxScaleLimits;

    /**
     * Created lazily in crossFadeImage around the border bitmaps that exist at that moment, so
     * they must not be built before buildBorderBitmaps.
     */
    private Drawable normalDrawable;
    private Drawable errorDrawable;

    /**
     * Last tip level shown. It starts at -1, so the first matrix change always sets the message.
     */
    int tipState = -1;

    /**
     * The fit and rotate buttons share rotateTimer, so a new press cancels the fade-back still
     * pending from an earlier one. hideTimer runs restoreControls one second after a gesture
     * starts.
     */
    private Timer rotateTimer;
    private Timer hideTimer;

    private Page2 photoItem;

    /**
     * Created on the first failed decode and reused on any later failure.
     */
    private TextDialogFragment tipsDialog;

    /**
     * Only looks up views here; no sizes are known yet, because layout has not been measured.
     */
    @Override
    protected void initViews(View rootView) {
        photoArea = (FrameLayout) findView(rootView, IdRes.rl_editphoto_photo_area);
        bottomToolbar = (LinearLayout) findView(rootView, IdRes.ll_edit_page_bottom_toolbar_area);
        buttonGroup = (LinearLayout) findView(rootView, IdRes.ll_editphoto_btn_group_area);
        errorArea = (LinearLayout) findView(rootView, IdRes.ll_editphoto_error_area);
        messageView = (TextView) findView(rootView, IdRes.tv_editphoto_message);

        photoView = (PhotoView) findView(rootView, IdRes.iv_editphoto_photo);

        borderView = (ImageView) findView(rootView, IdRes.iv_editphoto_photo_border);

        bleedView = (ImageView) findView(rootView, IdRes.iv_editphoto_bleed);

        bindingView = (ImageView) findView(rootView, IdRes.iv_editphoto_binding);

        confirmButton = (Button) findView(rootView, IdRes.btn_editphoto_confirm);
        cancelButton = (Button) findView(rootView, IdRes.btn_editphoto_cancel);

        removeButtonArea = (LinearLayout) findView(rootView, IdRes.ll_editphoto_remove_btn_area);
        replaceButtonArea = (LinearLayout) findView(rootView, IdRes.ll_editphoto_replace_btn_area);
        fitButtonArea = (LinearLayout) findView(rootView, IdRes.ll_editphoto_fit_btn_area);
        rotateButtonArea = (LinearLayout) findView(rootView, IdRes.ll_editphoto_rotate_btn_area);

        removeIcon = (ImageView) findView(rootView, IdRes.iv_editphoto_remove);
        replaceIcon = (ImageView) findView(rootView, IdRes.iv_editphoto_replace);
        fitIcon = (ImageView) findView(rootView, IdRes.iv_editphoto_fit);
        rotateIcon = (ImageView) findView(rootView, IdRes.iv_editphoto_rotate);

        removeLabel = (TextView) findView(rootView, IdRes.tv_editphoto_remove);
        replaceLabel = (TextView) findView(rootView, IdRes.tv_editphoto_replace);
        fitLabel = (TextView) findView(rootView, IdRes.tv_editphoto_fit);
        rotateLabel = (TextView) findView(rootView, IdRes.tv_editphoto_rotate);
    }

    /**
     * Must be called before restoreState runs.
     */
    public void setPhotoEditor(PhotoEditorCallback editor) {
        this.photoEditor = editor;
    }

    @Override
    protected void setupViews() {
        // intentionally empty
    }

    /**
     * Order matters: loadPhotoData sets photoItem, which updateRotateButton reads, and
     * bindListeners comes last because its layout listener starts the frame and bitmap setup.
     */
    @Override
    protected void restoreState(Bundle savedInstance) {
        activity = (TTContainerActivity) getActivity();
        loadPhotoData();
        updateRotateButton();
        bindListeners();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.com_tt_editor_editpage_editphoto_view;
    }

    /**
     * Cancels both timers so their tasks cannot run restoreControls or crossFadeImage after the
     * views are released.
     */
    @Override
    protected void releaseResources() {
        if (rotateTimer != null) {
            rotateTimer.cancel();
            rotateTimer = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Returning true consumes every event, so the views never detect clicks themselves and
     * performClick is the only way their click listeners run. It fires on both ACTION_UP and
     * ACTION_CANCEL.
     */
    View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 你可以在按钮按下时，更改图标或按钮的背景
                setButtonPressed(view, true);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // 在用户松手时，恢复按钮的状态
                view.performClick();
                setButtonPressed(view, false);
            }
            // 返回 true 表示事件处理完成
            return true;
        }
    };

    /**
     * Matches the view id to one of the four button areas and swaps icon and label colour. Pressed
     * uses the _org drawable with colorTinTint1, released uses the _wh drawable with the press
     * text colour, and any other id is ignored.
     */
    private void setButtonPressed(View view, boolean pressed) {
        if (view.getId() == IdRes.ll_editphoto_remove_btn_area) {
            if (pressed) {
                removeIcon.setImageDrawable(activity.getResources().getDrawable(DrawableRes.ic_remove_org));
                removeLabel.setTextColor(activity.getResources().getColor(ColorRes.colorTinTint1));
            } else {
                removeIcon
                        .setImageDrawable(activity.getResources().getDrawable(DrawableRes.ic_remove_wh));
                removeLabel.setTextColor(
                        activity.getResources().getColor(ColorRes.com_tt_editor_editphoto_btn_text_press));
            }
        } else if (view.getId() == IdRes.ll_editphoto_replace_btn_area) {
            if (pressed) {
                replaceIcon.setImageDrawable(
                        activity.getResources().getDrawable(DrawableRes.ic_replace_org));
                replaceLabel.setTextColor(activity.getResources().getColor(ColorRes.colorTinTint1));
            } else {
                replaceIcon
                        .setImageDrawable(activity.getResources().getDrawable(DrawableRes.ic_replace_wh));
                replaceLabel.setTextColor(
                        activity.getResources().getColor(ColorRes.com_tt_editor_editphoto_btn_text_press));
            }
        } else if (view.getId() == IdRes.ll_editphoto_fit_btn_area) {
            if (pressed) {
                fitIcon.setImageDrawable(activity.getResources().getDrawable(DrawableRes.ic_fit_org));
                fitLabel.setTextColor(activity.getResources().getColor(ColorRes.colorTinTint1));
            } else {
                fitIcon.setImageDrawable(activity.getResources().getDrawable(DrawableRes.ic_fit_wh));
                fitLabel.setTextColor(
                        activity.getResources().getColor(ColorRes.com_tt_editor_editphoto_btn_text_press));
            }
        } else if (view.getId() == IdRes.ll_editphoto_rotate_btn_area) {
            if (pressed) {
                rotateIcon.setImageDrawable(
                        activity.getResources().getDrawable(DrawableRes.ic_rotate_org));
                rotateLabel.setTextColor(activity.getResources().getColor(ColorRes.colorTinTint1));
            } else {
                rotateIcon
                        .setImageDrawable(activity.getResources().getDrawable(DrawableRes.ic_rotate_wh));
                rotateLabel.setTextColor(
                        activity.getResources().getColor(ColorRes.com_tt_editor_editphoto_btn_text_press));
            }
        }
    }

    /**
     * Wires the touch feedback, one-shot layout hooks, button actions, gesture callbacks and
     * matrix tracking.
     */
    private void bindListeners() {

        removeButtonArea.setOnTouchListener(buttonTouchListener);

        replaceButtonArea.setOnTouchListener(buttonTouchListener);

        fitButtonArea.setOnTouchListener(buttonTouchListener);

        rotateButtonArea.setOnTouchListener(buttonTouchListener);

        // Waits until the button group has a nonzero measured height, when the photo area is
        // measured too, then removes itself so layoutPhotoFrame runs only once.
        buttonGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final int height = buttonGroup.getMeasuredHeight();
                if (height > 0) {
                    buttonGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    layoutPhotoFrame();
                }
            }
        });

        // Shows the plain outline once the border view first has a height, then removes itself so
        // later layouts leave the image alone.
        borderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final int height = borderView.getMeasuredHeight();
                if (height > 0) {
                    borderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    borderView.setImageBitmap(borderBitmap);
                }
            }
        });

        // Throttled by ClickThrottle; the photo is removed and the editor left only when the user
        // picks remove in the dialog.
        removeButtonArea.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (super.isRapidClick()) {
                    return;
                }

                new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog))
                        .setTitle(activity.getString(StringResources.com_tt_editor_editphoto_remove_confirm_title))
                        .setPositiveButton(StringResources.com_tt_editor_editphoto_remove_confirm_btn_remove,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        photoEditor.removePhoto();
                                        activity.navigateBack();
                                    }
                                })
                        .setNegativeButton(StringResources.com_tt_editor_editphoto_remove_confirm_btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        });

        // Opens the selector at the frame's original path. A chosen photo resets zoom and rotation
        // and reloads with isInitMatrix false, so the stored offset is not applied again and
        // initialMatrix keeps its old snapshot.
        replaceButtonArea.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (super.isRapidClick()) {
                    return;
                }

                String originalPhotoPath = photoFrame.getOriginalPhotoPath();
                activity.openImageSelector(originalPhotoPath, new TTImageSelectorActivity.OnChosenListener() {
                    @Override
                    public void onChosen(int newMediaId, String newPhotoPath) {
                        mediaId = newMediaId;
                        photoPath = newPhotoPath;

                        scale = 1f;
                        rotation = 0;
                        loadPhotoBitmap(false);
                    }
                });
            }
        });

        fitButtonArea.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                // Does nothing when the zoom is already exactly 1, the fitted state.
                if (scale == 1) return;
                // Shows the guided border, animates the zoom back to 1, then fades back after
                // 300ms. Any pending timer is cancelled first, so rapid presses leave only one
                // fade-back.
                crossFadeImage(true);
                resetPhotoMatrix();

                if (rotateTimer != null) {
                    rotateTimer.cancel();
                    rotateTimer.purge();
                    rotateTimer = null;
                }

                rotateTimer = new Timer();
                rotateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        crossFadeImage(false);
                    }
                }, 300);
            }
        });

        rotateButtonArea.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                // Rotation needs the decoded source, so it does nothing after a failed load.
                if (sourceBitmap == null) return;
                crossFadeImage(true);
                rotateCounterClockwise();

                if (rotateTimer != null) {
                    rotateTimer.cancel();
                    rotateTimer.purge();
                    rotateTimer = null;
                }

                rotateTimer = new Timer();
                rotateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        crossFadeImage(false);
                    }
                }, 300);
            }
        });

        // A gesture start hides the controls; the hide timer brings them back later.
        photoView.setOnStatusListener(new PhotoStatusListener() {
            @Override
            public void onStart() {
                hideControlsTemporarily();
            }

            @Override
            public void onCancel() {
                // no op
            }
        });


        // bmpScale is displayed width over fitted-bitmap width, so it is the zoom. bmpWidth is the
        // source pixels the frame width covers at that zoom. Example: source 4000 wide, baseScale
        // 0.2 gives a bitmap 800 wide; displayed at 1600, the zoom is 2 and bmpWidth = 800/0.2/2 =
        // 2000. Tip 0 needs both sides above the warn limits, tip 1 both above the max limits, and
        // anything else gives tip 2.
        photoView.setOnMatrixChangeListener(new PhotoMatrixListener() {
            @Override
            public void onMatrixChanged(RectF rectF) {
                Matrix mm = new Matrix();
                photoView.getDisplayMatrix(mm);

                float bmpScale = (rectF.right - rectF.left) / scaledBitmap.getWidth();
                float bmpWidth = scaledBitmap.getWidth() / baseScale / bmpScale;
                float bmpHeight = scaledBitmap.getHeight() / baseScale / bmpScale;

                if (bmpWidth > warnScaleLimits[0] && bmpHeight > warnScaleLimits[1]) {
                    updateTipMessage(0, bmpScale);
                } else if (bmpWidth > maxScaleLimits[0] && bmpHeight > maxScaleLimits[1]) {
                    updateTipMessage(1, bmpScale);
                } else {
                    updateTipMessage(2, bmpScale);
                }

                // Confirm, fit and rotate read this latest zoom.
                scale = bmpScale;
            }
        });


        // Throttled, and it refuses to apply a zoom below the fitted size or to run with no
        // decoded photo.
        confirmButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {
            @Override
            public void onClick(View v) {
                if (super.isRapidClick()) {
                    return;
                }

                if (scale < 1 || sourceBitmap == null) return;

                Matrix mm = new Matrix();
                photoView.getDisplayMatrix(mm);
                // 获取变换矩阵的值
                float[] values = new float[9];
                mm.getValues(values);
                int iw = sourceBitmap.getWidth();
                int ih = sourceBitmap.getHeight();

                // For quarter or three-quarter turns the rotated image is ih wide and iw high, so
                // the dimensions are swapped before the fit is computed.
                if (rotation == 1 || rotation == 3) {
                    iw = sourceBitmap.getHeight();
                    ih = sourceBitmap.getWidth();
                }

                // The display translation in view pixels becomes rotated-source pixels by dividing
                // by baseScale and then by zoom; abs drops the negative sign that a photo gets
                // when it extends past the left or top edge. Example: tx -300, baseScale 0.2, zoom
                // 1.5 gives 300/0.2/1.5 = 1000.
                float rawOffsetX = Math.abs(values[2] / baseScale);
                float rawOffsetY = Math.abs(values[5] / baseScale);

                rawOffsetX = rawOffsetX / scale;
                rawOffsetY = rawOffsetY / scale;

                float p_w = photoEditor.getPhotoWidth();
                float p_h = photoEditor.getPhotoHeight();

                // This local hides the field and measures the fit of the rotated source to the
                // page slot in page units, not to the on-screen frame.
                float baseScale = PhotoPageUtils.computeFitScale(iw, ih, p_w, p_h);

                // The slot size expressed in source pixels at the current zoom. Example: p_w 100
                // with fit 0.025 gives 4000, and zoom 2 halves that to 2000.
                float raw_p_w = (p_w / baseScale) / scale;
                float raw_p_h = (p_h / baseScale) / scale;

                photoEditor.applyCrop(rawOffsetX, rawOffsetY, rotation, scale, raw_p_w, raw_p_h, mediaId, photoPath);
                activity.navigateBack();
            }
        });

        // Cancel goes through confirmCancel, which asks the user only when something has changed.
        cancelButton.setOnClickListener(new TTCoreActivity.ClickThrottle() {

            @Override
            public void onClick(View v) {
                super.onClick(v);

                confirmCancel();
            }
        });

        // Acts only while the message shows the error tip text, compared with the resource string.
        // It flashes the guided border for 300ms and zooms back to the fitted size.
        messageView.setOnClickListener(new TTCoreActivity.ClickThrottle() {

            @Override
            public void onClick(View v) {
                if (super.isRapidClick()) {
                    return;
                }

                String tips = messageView.getText().toString();
                if (tips.equals(activity.getString(StringResources.com_tt_editor_editphoto_error_tips))) {

                    borderView.setImageBitmap(errorBorderBitmap);
                    resetPhotoMatrix();
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            borderView.setImageBitmap(borderBitmap);
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Enables the rotate button at full opacity only when the first frame is rotatable, otherwise
     * greys it to 40%. restoreControls calls this too, so re-enabling the controls keeps this
     * rule. It also clears the photo view's double-tap listener.
     */
    private void updateRotateButton() {
        PhotoFrame2 frame = photoItem.getPhotoFrames().get(0);
        if (frame.isRotatable()) {
            rotateButtonArea.setEnabled(true);
            rotateButtonArea.setAlpha(1f);
        } else {
            rotateButtonArea.setEnabled(false);
            rotateButtonArea.setAlpha(0.4f);
        }
        photoView.setOnDoubleTapListener(null);
    }

    /**
     * A change counts as unsaved when the display matrix differs from initialMatrix, the rotation
     * differs, or the path differs from the frame's original path. It needs the first layout,
     * because photoFrame and photoPath are set there.
     */
    private boolean hasUnsavedChanges() {
        Matrix m = new Matrix();
        photoView.getDisplayMatrix(m);

        if (matricesDiffer(m, initialMatrix)) return true;
        if (originalRotation != rotation) return true;
        if (!photoPath.equals(photoFrame.getOriginalPhotoPath())) return true;

        return false;
    }

    /**
     * Compares only the x scale and the two translations, with fractions dropped by
     * DeviceUtils.dropFraction, so sub-pixel drift and the other matrix entries do not count as
     * changes.
     */
    private boolean matricesDiffer(Matrix a, Matrix b) {
        float[] va = new float[9];
        float[] vb = new float[9];
        a.getValues(va);
        b.getValues(vb);

        float sA = va[0], sB = vb[0];
        float rawTx_A = va[2], rawTy_A = va[5];
        float rawTx_B = vb[2], rawTy_B = vb[5];

        float tx_A = DeviceUtils.dropFraction(rawTx_A);
        float ty_A = DeviceUtils.dropFraction(rawTy_A);
        float tx_B = DeviceUtils.dropFraction(rawTx_B);
        float ty_B = DeviceUtils.dropFraction(rawTy_B);

        boolean isSameBitmapScale = false;

        if (tx_A == tx_B && ty_A == ty_B && sA == sB) {
            isSameBitmapScale = true;
        }

        return !isSameBitmapScale;
    }


    /**
     * Leaves through activity.onBackPressed, while the other exits call navigateBack directly.
     */
    private void finishEditing() {
        activity.onBackPressed();
    }

    /**
     * Shades each nonzero crop margin, in the order left, top, right, bottom, with the background
     * colour. Its alpha is parsed from hexadecimal A6, which gives 166 of 255, so the photo shows
     * through. The result goes to the binding view.
     */
    private void drawBleedOverlay(Bitmap argbaBitmap) {
        Canvas canvas = new Canvas(argbaBitmap);
        Paint paint = new Paint();
        paint.setColor(activity.getResources().getColor(ColorRes.com_tt_editor_editpage_editphoto_bg_color));
        paint.setAlpha(Integer.parseInt("A6", 16));

        if (cropMargins[0] != 0)
            canvas.drawRect(0, 0, cropMargins[0], argbaBitmap.getHeight(), paint);

        if (cropMargins[1] != 0)
            canvas.drawRect(0, 0, argbaBitmap.getWidth(), cropMargins[1], paint);

        if (cropMargins[2] != 0)
            canvas.drawRect(argbaBitmap.getWidth() - cropMargins[2], 0, argbaBitmap.getWidth(),
                    argbaBitmap.getHeight(), paint);

        if (cropMargins[3] != 0)
            canvas.drawRect(0, argbaBitmap.getHeight() - cropMargins[3], argbaBitmap.getWidth(),
                    argbaBitmap.getHeight(), paint);

        bindingView.setImageBitmap(argbaBitmap);
    }

    /**
     * already loaded bleedMargin (pixel)
     */
    private void drawBleedPreview() {
        // Frame-sized bitmap with each nonzero bleed margin filled in the background colour at
        // that colour's own alpha, using the same index order as the crop overlay.
        Bitmap argbaBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(argbaBitmap);
        Paint paint = new Paint();
        paint.setColor(activity.getResources().getColor(ColorRes.com_tt_editor_editpage_editphoto_bg_color));

        if (bleedMargins[0] != 0)
            canvas.drawRect(0, 0, bleedMargins[0], argbaBitmap.getHeight(), paint);

        if (bleedMargins[1] != 0)
            canvas.drawRect(0, 0, argbaBitmap.getWidth(), bleedMargins[1], paint);

        if (bleedMargins[2] != 0)
            canvas.drawRect(
                    argbaBitmap.getWidth() - bleedMargins[2], 0, argbaBitmap.getWidth(),
                    argbaBitmap.getHeight(),
                    paint);

        if (bleedMargins[3] != 0)
            canvas.drawRect(
                    0, argbaBitmap.getHeight() - bleedMargins[3], argbaBitmap.getWidth(),
                    argbaBitmap.getHeight(),
                    paint);

        bleedView.setImageBitmap(argbaBitmap);
    }

    /**
     * Draws an L at each corner from two rectangles: arms 25dp long and 1.5dp thick, flush with
     * the canvas edges.
     */
    private void drawCornerMarks(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(activity.getResources().getColor(ColorRes.colorWhite));
        float armLength = DeviceUtils.dpToPx(25f, activity);
        float thickness = DeviceUtils.dpToPx(1.5f, activity);
        canvas.drawRect(0, 0, thickness, armLength, paint);
        canvas.drawRect(0, 0, armLength, thickness, paint);

        canvas.drawRect(canvas.getWidth() - armLength, 0, canvas.getWidth(), thickness, paint);
        canvas.drawRect(canvas.getWidth() - thickness, 0, canvas.getWidth(), armLength, paint);

        canvas.drawRect(0, canvas.getHeight() - armLength, thickness, canvas.getHeight(), paint);
        canvas.drawRect(0, canvas.getHeight() - thickness, armLength, canvas.getHeight(), paint);

        canvas.drawRect(canvas.getWidth() - armLength, canvas.getHeight() - thickness, canvas.getWidth(), canvas.getHeight(), paint);
        canvas.drawRect(canvas.getWidth() - thickness, canvas.getHeight() - armLength, canvas.getWidth(), canvas.getHeight(), paint);
    }

    /**
     * Thirds guides drawn inset by the corner-mark thickness. The thirds use integer division, so
     * a 301-pixel width puts the lines at 100 and 201.
     */
    private void drawGuideLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(activity.getResources().getColor(ColorRes.colorWhite));
        paint.setStrokeWidth(DeviceUtils.dpToPx(0.5f, activity));
        float inset = DeviceUtils.dpToPx(1.5f, activity);

        // v
        float startX = canvas.getWidth() / 3;
        float endX = canvas.getWidth() - startX;
        canvas.drawLine(startX, inset, startX, canvas.getHeight() - inset, paint);
        canvas.drawLine(endX, inset, endX, canvas.getHeight() - inset, paint);
        // h
        float startY = canvas.getHeight() / 3;
        float endY = canvas.getHeight() - startY;
        canvas.drawLine(inset, startY, canvas.getWidth() - inset, startY, paint);
        canvas.drawLine(inset, endY, canvas.getWidth() - inset, endY, paint);
    }

    /**
     * The outline is inset by 2dp, which matches the 2dp the border view extends past the crop
     * area on each side, so the stroke sits on the crop edge. The error copy is taken after the
     * outline is drawn, so it keeps the outline under the marks and guides.
     */
    private void buildBorderBitmaps() {
        borderBitmap = Bitmap.createBitmap(borderWidth, borderHeight, Bitmap.Config.ARGB_8888);
        Canvas bCanvas = new Canvas(borderBitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(activity.getResources().getColor(ColorRes.colorWhite));
        strokePaint.setStrokeWidth(DeviceUtils.dpToPx(1f, activity));
        RectF rect = new RectF();
        rect.left = DeviceUtils.dpToPx(2f, activity);
        rect.top = DeviceUtils.dpToPx(2f, activity);
        rect.right = borderWidth - DeviceUtils.dpToPx(2f, activity);
        rect.bottom = borderHeight - DeviceUtils.dpToPx(2f, activity);
        bCanvas.drawRect(rect, strokePaint);

        errorBorderBitmap = borderBitmap.copy(borderBitmap.getConfig(), true);
        Canvas ebCanvas = new Canvas(errorBorderBitmap);
        // draw corner mark
        drawCornerMarks(ebCanvas);
        // draw guide lines
        drawGuideLines(ebCanvas);
    }

    /**
     * Animates the zoom back to 1 around the current translation point of the display matrix.
     */
    private void resetPhotoMatrix() {

        Matrix m = new Matrix();
        photoView.getDisplayMatrix(m);

        float[] current_v = new float[9];
        m.getValues(current_v);

        float[] mMedia2PageMatrix_v = new float[9];
        cropMatrix.getValues(mMedia2PageMatrix_v);

        float pTX = current_v[2];
        float pTY = current_v[5];
        photoView.setScale(1, pTX, pTY, true);
    }

    /**
     * Without changes it leaves at once. With changes, discard leaves without calling applyCrop,
     * and the other button only closes the dialog.
     */
    private void confirmCancel() {

        if (hasUnsavedChanges()) {
            new AlertDialog.Builder(
                    new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog))
                    .setTitle(activity.getString(StringResources.com_tt_editor_editphoto_cancel_confirm_title))
                    .setMessage(activity.getString(StringResources.com_tt_editor_editphoto_cancel_confirm_message))
                    .setPositiveButton(StringResources.com_tt_editor_editphoto_cancel_confirm_btn_discard,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    activity.navigateBack();
                                }
                            })
                    .setNegativeButton(StringResources.com_tt_editor_editphoto_cancel_confirm_btn_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                    .show();

        } else {
            activity.navigateBack();
        }
    }

    /**
     * Timer threads call this, so it posts to the UI thread. It fades the buttons in, re-enables
     * fit and remove, and restores rotate through updateRotateButton so non-rotatable frames stay
     * disabled.
     */
    private void restoreControls() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationUtils2.fadeIn(buttonGroup, 300, null);
                updateRotateButton();
                fitButtonArea.setEnabled(true);
                removeButtonArea.setEnabled(true);
                crossFadeImage(false);

                isAnimating = false;
            }
        });
    }

    /**
     * Needs frameWidth and frameHeight to be set. Values come from ProductHelper scaled to the
     * frame and are rounded to whole pixels, so the drawn overlays and the layout margins line up.
     */
    private void loadBleedMargins() {

        PhotoFrame2 photoFrame = photoItem.getPhotoFrames().get(0);
        bleedMargins[0] = ProductHelper.getHorizontalMarginScaled(photoItem, photoFrame, frameWidth);
        bleedMargins[1] = ProductHelper.getRemainingHeight(photoItem, photoFrame, frameHeight);
        bleedMargins[2] = ProductHelper.getHorizontalGapScaled(photoItem, photoFrame, frameWidth);
        bleedMargins[3] = ProductHelper.getVerticalMarginScaled(photoItem, photoFrame, frameHeight);

        cropMargins[0] = ProductHelper.getHorizontalSpaceScaled(photoItem, photoFrame, frameWidth);
        cropMargins[1] = ProductHelper.getSideSpaceFitted(photoItem, photoFrame, frameHeight);
        cropMargins[2] = ProductHelper.getSideSpaceScaled(photoItem, photoFrame, frameWidth);
        cropMargins[3] = ProductHelper.getVerticalSpaceScaled(photoItem, photoFrame, frameHeight);

        bleedMargins[0] = (float) Math.round(bleedMargins[0]);
        bleedMargins[1] = (float) Math.round(bleedMargins[1]);
        bleedMargins[2] = (float) Math.round(bleedMargins[2]);
        bleedMargins[3] = (float) Math.round(bleedMargins[3]);

        cropMargins[0] = (float) Math.round(cropMargins[0]);
        cropMargins[1] = (float) Math.round(cropMargins[1]);
        cropMargins[2] = (float) Math.round(cropMargins[2]);
        cropMargins[3] = (float) Math.round(cropMargins[3]);
    }

    /**
     * Must run before updateRotateButton, which reads photoItem.
     */
    private void loadPhotoData() {

        loadScaleLimits();

        this.photoItem = photoEditor.getPhotoItem();
    }

    /**
     * Both limit pairs use the same slot size, scale and dpi and differ only in the ratio key.
     * optDouble yields NaN for a missing key.
     */
    private void loadScaleLimits() {

        JSONObject config = EditorSdk.getInstance().getDataSource().parseJsonObject(photoEditor.getConfigKey());

        warnScaleLimits = PhotoPageUtils.recommendedResolution(photoEditor.getPhotoWidth(), photoEditor.getPhotoHeight(),
                config.optDouble("scale"),
                config.optDouble("dpi"),
                config.optDouble("scale_ratio_warn_max"));

        maxScaleLimits = PhotoPageUtils.recommendedResolution(photoEditor.getPhotoWidth(), photoEditor.getPhotoHeight(),
                config.optDouble("scale"),
                config.optDouble("dpi"),
                config.optDouble("scale_ratio_max"));
    }

    /**
     * Fits the frame into 90% of the photo area with the slot's aspect ratio, and uses the smaller
     * side for a square slot. If the other side still overflows, it is clamped. Example: area
     * 1000x600 with slot 200x150 gives max 900x540; first w=900 and h=675, then h is clamped to
     * 540 and w becomes 720.
     */
    private void layoutPhotoFrame() {
        this.photoFrame = photoEditor.getPhotoFrame();
        this.originalRotation = photoFrame.rotate;
        this.mediaId = photoFrame.mediaId;
        this.photoPath = photoFrame.getAbsolutePhotoPath(activity);
        this.rotation = originalRotation;
        this.scale = photoFrame.scale;

        float maxWidth = (float) (photoArea.getMeasuredWidth() * 0.9);
        float maxHeight = (float) (photoArea.getMeasuredHeight() * 0.9);

        float p_w = photoEditor.getPhotoWidth();
        float p_h = photoEditor.getPhotoHeight();
        int w;
        int h;
        if (p_w > p_h) {
            w = (int) maxWidth;
            h = (int) (p_h * maxWidth / p_w);
        } else if (p_h > p_w) {
            h = (int) maxHeight;
            w = (int) (p_w * maxHeight / p_h);
        } else {
            if (maxWidth > maxHeight) {
                w = (int) maxHeight;
                h = w;
            } else {
                w = (int) maxWidth;
                h = w;
            }
        }

        if (w > maxWidth) {
            w = (int) maxWidth;
            h = (int) (p_h * maxWidth / p_w);
        } else if (h > maxHeight) {
            h = (int) maxHeight;
            w = (int) (p_w * maxHeight / p_h);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.CENTER;
        photoView.setLayoutParams(params);

        // The bleed view reuses the photo view's centred parameters, so the bleed preview covers
        // the frame exactly.
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) photoView.getLayoutParams();

        frameWidth = w;
        frameHeight = h;

        loadBleedMargins();

        float left = 0;
        float top = 0;

        // Top-left of the centred frame inside the photo area, from integer division. The binding
        // and border views are placed with margins from this point because they are not centred.
        left = (photoArea.getMeasuredWidth() - frameWidth) / 2;
        top = (photoArea.getMeasuredHeight() - frameHeight) / 2;

        // (2) Bleed area.

        bleedView.setLayoutParams(flp);
        drawBleedPreview();

        // The binding area is the frame minus the bleed margins, placed at the frame origin plus
        // the left and top bleed.
        int bindingWidth = (int) (frameWidth - bleedMargins[0] - bleedMargins[2]);
        int bindingHeight = (int) (frameHeight - bleedMargins[1] - bleedMargins[3]);

        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(bindingWidth, bindingHeight);

        int ml = (int) (left + bleedMargins[0]);
        int mt = (int) (top + bleedMargins[1]);

        mlp.leftMargin = ml;
        mlp.topMargin = mt;
        bindingView.setLayoutParams(mlp);
        // ARGB_8888
        Bitmap argbaBitmap = Bitmap.createBitmap(bindingWidth, bindingHeight, Bitmap.Config.ARGB_8888);

        drawBleedOverlay(argbaBitmap);

        // The crop area is the binding area minus the crop margins; the outline is drawn around
        // it.
        float cropWidth = frameWidth - bleedMargins[0] - bleedMargins[2];
        cropWidth = cropWidth - cropMargins[0] - cropMargins[2];

        float cropHeight = frameHeight - bleedMargins[1] - bleedMargins[3];
        cropHeight = cropHeight - cropMargins[1] - cropMargins[3];

        // The border view is 4dp larger and starts 2dp up and left, so the 2dp-inset stroke lands
        // on the crop edge.
        borderWidth = (int) (cropWidth + DeviceUtils.dpToPx(4, activity));
        borderHeight = (int) (cropHeight + DeviceUtils.dpToPx(4, activity));

        mlp = new FrameLayout.LayoutParams(borderWidth, borderHeight);

        ml = (int) (left + bleedMargins[0] + cropMargins[0] - DeviceUtils.dpToPx(2, activity));
        mt = (int) (top + bleedMargins[1] + cropMargins[1] - DeviceUtils.dpToPx(2, activity));

        mlp.leftMargin = ml;
        mlp.topMargin = mt;
        borderView.setLayoutParams(mlp);
        buildBorderBitmaps();

        // true makes the loaded photo take the stored offset and zoom once the photo view has the
        // bitmap.
        loadPhotoBitmap(true);
    }

    /**
     * Steps one quarter turn back and wraps -1 to 3; for example 0 becomes 3, which is a
     * 270-degree rotate. The view bitmap is rebuilt from sourceBitmap instead of turning the
     * current one, and baseScale is recomputed for the new aspect.
     */
    private void rotateCounterClockwise() {
        rotation--;
        if (rotation == -1) rotation = 3;

        Matrix transform = new Matrix();

        switch (rotation) {
            case 0:
                transform.postRotate(0);
                break;
            case 1:
                transform.postRotate(90);
                break;
            case 2:
                transform.postRotate(180);
                break;
            case 3:
                transform.postRotate(270);
                break;
        }

        scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), transform, true);

        baseScale = PhotoPageUtils.scaleForBitmap(scaledBitmap, frameWidth, frameHeight);

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(baseScale, baseScale);
        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), scaleMatrix, true);

        photoView.setImageBitmap(scaledBitmap);
    }

    /**
     * Posted to the UI thread because timers call it. It builds a two-layer transition from the
     * current border to the target border and runs it over 150ms; toError true moves to the guided
     * variant.
     */
    private void crossFadeImage(boolean toError) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (normalDrawable == null) {
                    normalDrawable = new BitmapDrawable(activity.getResources(), borderBitmap);
                }

                if (errorDrawable == null) {
                    errorDrawable = new BitmapDrawable(activity.getResources(), errorBorderBitmap);
                }

                Drawable[] layers = null;

                if (toError) {
                    layers = new Drawable[]{normalDrawable, errorDrawable};
                } else {
                    layers = new Drawable[]{errorDrawable, normalDrawable};
                }

                TransitionDrawable crossfader = new TransitionDrawable(layers);
                borderView.setImageDrawable(crossfader);
                crossfader.setCrossFadeEnabled(true);
                crossfader.startTransition(150);
            }
        });
    }

    /**
     * Skips when the level matches tipState, so repeated matrix events do not reset the view. Text
     * is chosen only when the level changes: above zoom 1 it shows the error tip, otherwise the
     * not-enough-pixel text. Levels 1 and 2 differ in background colour.
     */
    private void updateTipMessage(int tip, float bmpScale) {
        if (tip == tipState) return;

        if (tip == 0) {

            messageView.setText(activity.getString(StringResources.com_tt_editor_editphoto_normal_tips));
            messageView.setBackgroundColor(activity.getResources().getColor(ColorRes.colorTransparent));
            tipState = tip;

        } else if (tip == 1) {

            if (bmpScale > 1) {
                messageView.setText(activity.getString(StringResources.com_tt_editor_editphoto_error_tips));
            } else {
                messageView.setText(activity.getString(StringResources.com_tt_editor_editphoto_photo_not_enough_pixel));
            }

            messageView.setBackgroundColor(activity.getResources().getColor(ColorRes.colorTinTint1));
            tipState = tip;

        } else if (tip == 2) {

            if (bmpScale > 1) {
                messageView.setText(activity.getString(StringResources.com_tt_editor_editphoto_error_tips));
            } else {
                messageView.setText(activity.getString(StringResources.com_tt_editor_editphoto_photo_not_enough_pixel));
            }

            messageView.setBackgroundColor(activity.getResources().getColor(ColorRes.com_tt_editor_editphoto_error_bg));
            tipState = tip;
        }
    }

    /**
     * When the controls are already hidden, it only restarts the one-second restore timer, so a
     * run of gestures keeps them hidden until one second after the last start. Otherwise it fades
     * the buttons out, disables three of them, shows the guided border and schedules the restore.
     */
    private void hideControlsTemporarily() {
        if (isAnimating) {
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer.purge();
                hideTimer = null;
            }

            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    restoreControls();
                }
            }, 1000);

            return;
        }

        AnimationUtils2.fadeOut(buttonGroup, 300, null);
        rotateButtonArea.setEnabled(false);
        fitButtonArea.setEnabled(false);
        removeButtonArea.setEnabled(false);
        crossFadeImage(true);

        isAnimating = true;

        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer.purge();
            hideTimer = null;
        }

        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                restoreControls();
            }
        }, 1000);
    }

    /**
     * Decodes the photo, applies the EXIF rotation, then mirrors about the centre when flagged,
     * then applies the user quarter turns and the fit scale to get the view bitmap. If decoding
     * fails, it shows a dialog that cannot be cancelled and leaves sourceBitmap null.
     */
    private void loadPhotoBitmap(final boolean isInitMatrix) {
        sourceBitmap = BitmapUtils.decodeBitmap(activity, photoPath);
        if (sourceBitmap != null) {
            float degree = BitmapUtils.getExifRotationDegrees(photoPath);
            boolean mirrored = BitmapUtils.isMirrored(photoPath);
            Matrix m = new Matrix();
            m.postRotate(degree); // 图片中的EXIF 标示位置
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
            if (mirrored) {
                m = new Matrix();
                m.postScale(-1, 1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
            }
            Logger.log("MovePhotoView", "raw.mPhotoResourceBitmap.w/h", String.valueOf(sourceBitmap.getWidth()),
                    String.valueOf(sourceBitmap.getHeight()));
            Logger.log("MovePhotoView", "raw.mPhotoResourceBitmap.address",
                    Integer.toHexString(System.identityHashCode(sourceBitmap)));

            // 图片的原始旋转
            Matrix transform = new Matrix();
            switch (rotation) {
                case 0:
                    break;
                case 1:
                    transform.postRotate(90);
                    break;
                case 2:
                    transform.postRotate(180);
                    break;
                case 3:
                    transform.postRotate(270);
                    break;
            }

            scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), transform, true);
            // 计算图片在当前容器中的原始的缩放
            baseScale = PhotoPageUtils.scaleForBitmap(scaledBitmap, frameWidth, frameHeight);
            previewMode = PhotoPageUtils.computeFitMode(scaledBitmap.getWidth(), scaledBitmap.getHeight(), frameWidth,
                    frameHeight);

            // 初始化图片缩放
            transform.reset();
            transform.postScale(baseScale, baseScale);
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), transform, true);

            photoView.setImageBitmap(scaledBitmap);
            if (isInitMatrix) {
                // The 1ms post lets the photo view handle the new bitmap before the stored offset
                // is applied to its matrix.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyFrameOffset();
                    }
                }, 1);
            }
        } else {
            if (tipsDialog == null) {
                tipsDialog = TextDialogFragment.newInstance(getString(StringResources.com_tt_editor_photos_loading_fail),
                        getString(StringResources.com_tt_editor_photos_loading_fail_detail), getString(StringResources.confirm),
                        getString(StringResources.com_tt_editor_continue_new_photo), tipsListener);
            }

            tipsDialog.show(getChildFragmentManager(), "LOST_PHOTOS_TIPS");

            tipsDialog.setCancelable(false);
        }
    }

    /**
     * Captures the default matrix into cropMatrix, then sets zoom to the stored scale and shifts
     * by the stored offset. The stored x and y are multiplied by baseScale and zoom, and y is
     * negated. Example: x 10, baseScale 0.2, zoom 2 gives p_x 4; with a current tx of 50 the new
     * tx is -4 - 100 = -104. The result becomes initialMatrix.
     */
    private void applyFrameOffset() {

        Matrix m = new Matrix();
        photoView.getDisplayMatrix(m);

        photoView.getDisplayMatrix(cropMatrix);

        float p_x = photoFrame.x * baseScale * photoFrame.scale;
        float p_y = -(photoFrame.y * baseScale * photoFrame.scale);

        float[] current_v = new float[9];
        m.getValues(current_v);

        float realScale = photoFrame.scale;

        float pTX = current_v[2];
        float pTY = current_v[5];

        Matrix offsetMatrix = new Matrix();
        offsetMatrix.setScale(photoFrame.scale, photoFrame.scale);
        offsetMatrix.postTranslate(-p_x - pTX * realScale, p_y - pTY * realScale);

        photoView.setDisplayMatrix(offsetMatrix);

        photoView.getDisplayMatrix(initialMatrix);
    }

    /**
     * Left leaves the editor. Right only dismisses, which keeps the editor open with no decoded
     * photo, so rotate and confirm stay inactive.
     */
    final ButtonListener tipsListener = new ButtonListener() {

        @Override
        public void onLeftClick(DialogFragment dialog) {
            dialog.dismiss();
            finishEditing();
        }

        @Override
        public void onRightClick(DialogFragment dialog) {
            dialog.dismiss();
        }

    };

    /**
     * Always returns false and routes back presses through the same change prompt as cancel.
     */
    @Override
    public boolean canGoBack() {
        confirmCancel();
        return false;
    }


    /**
     * Drops the callback when the fragment clears its data.
     */
    @Override
    protected void clearData() {
        photoEditor = null;
    }

    /**
     * Tells the container activity that this fragment is now on top.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.onTopFragmentChanged(this);
    }


}
