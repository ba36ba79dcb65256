package com.SELMETO.MediaPlus2.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Code only usable on API Level 16 (JellyBean)+
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    /**
     * TargetApi does not check at runtime, so callers must ensure API level 16 or later.
     */
    static public void postOnAnimation(View view, Runnable animator) {
        view.postOnAnimation(animator);
    }

}
