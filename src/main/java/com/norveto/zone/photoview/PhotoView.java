/*
 * Makes the zoomable com.SELMETO.MediaPlus2.photoview.PhotoView available under this package,
 * passing each constructor straight through.
 */
package com.norveto.zone.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable ImageView of the S91 viewers; it is com.SELMETO.MediaPlus2.photoview.PhotoView.
 */
public class PhotoView extends com.SELMETO.MediaPlus2.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
