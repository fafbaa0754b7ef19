// Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView library, not served by the
// project's registries): a plain ImageView without pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }
}
