/*
 * SeekBar that ignores touch input, so its progress changes only when code sets it.
 */
package com.SELMETO.MediaPlus2.aeezone.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 不可以通过手指滑动来更新进度
 */
public class NoTouchSeekBar extends SeekBar {

    public NoTouchSeekBar(Context context) {
        super(context);
    }

    public NoTouchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTouchSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super means drags are never handled, and the event is
        // left unconsumed for the parent.
        return false;
    }
}
