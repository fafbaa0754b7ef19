/*
 * An ImageView held in matrix scaling, drawn through its displayMatrix field. setDisplayMatrix and
 * setScale change that matrix and then call applyMatrix. applyMatrix installs the matrix on the
 * view and, when a drawable is present, maps the drawable's intrinsic bounds through it for the
 * listener.
 */
package lib.TTPhotoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.ImageView;

import photoview.PhotoMatrixListener;
import photoview.PhotoStatusListener;

/**
 * An ImageView drawn through one display matrix, which callers read and set; every change is
 * told to the matrix listener with the photo's displayed bounds.
 */
public class PhotoView extends ImageView {

    private final Matrix displayMatrix = new Matrix();
    private PhotoMatrixListener matrixChangeListener;
    private PhotoStatusListener statusListener;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only affects drawing in MATRIX mode, which is set here once at
        // construction.
        super.setScaleType(ScaleType.MATRIX);
    }

    public void setOnMatrixChangeListener(PhotoMatrixListener listener) {
        this.matrixChangeListener = listener;
    }

    public void setOnStatusListener(PhotoStatusListener listener) {
        this.statusListener = listener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    /** Copies the current display matrix into matrix. */
    public void getDisplayMatrix(Matrix matrix) {
        // The matrix is copied, so later changes to the caller's matrix leave the view untouched.
        matrix.set(displayMatrix);
    }

    public void setDisplayMatrix(Matrix matrix) {
        displayMatrix.set(matrix);
        applyMatrix();
    }

    /** Scales to scale (absolute) about the focal point. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        float[] values = new float[9];
        displayMatrix.getValues(values);
        // Reads the current scale from the X scale entry and post-scales by the ratio to the
        // target. For example, a current scale of 2 and a target of 3 scales by 1.5 about the
        // focal point. With a zero entry the scale is skipped, but the matrix is still applied.
        float current = values[Matrix.MSCALE_X];
        if (current != 0) {
            displayMatrix.postScale(scale / current, scale / current, focalX, focalY);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        setImageMatrix(displayMatrix);
        Drawable d = getDrawable();
        if (matrixChangeListener != null && d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            displayMatrix.mapRect(rect);
            matrixChangeListener.onMatrixChanged(rect);
        }
    }
}
