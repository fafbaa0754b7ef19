package photoview;

import android.graphics.RectF;

/** Told the displayed bounds of the photo each time its matrix changes. */
public interface PhotoMatrixListener {
    void onMatrixChanged(RectF rect);
}
