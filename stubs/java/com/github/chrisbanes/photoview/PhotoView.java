// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), not served by the registries here.
// A plain ImageView usable from layouts; it shows the image set into it, with no pinch-zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * No pinch-zoom, unlike the real PhotoView.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
