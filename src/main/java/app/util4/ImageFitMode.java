package app.util4;

import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public enum ImageFitMode {
	
    // options for Image Views

    /** No crop - image is fitted within the image view */
    FIT_INSIDE,
    
    /** The image fills up the complete ImageView, with cropping */
    CROP;
    
    /**
     * Scale types that keep the whole image visible map to FIT_INSIDE. CENTER, CENTER_CROP and
     * MATRIX fall through to CROP.
     */
    public static ImageFitMode fromImageView(final ImageView imageView) {
    	final ScaleType scaleType = imageView.getScaleType();
        switch (scaleType) {
            case FIT_CENTER:
		    case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            default:
            	return CROP;
        }
    }

}
