/*
 * FrameLayout that sizes itself to a fixed width/height ratio. When the side chosen by relative is
 * measured exactly and the ratio is non-zero, the other side is derived from it. Children are then
 * measured exactly to the inner area minus padding. In every other case normal FrameLayout
 * measuring applies.
 */
package com.SELMETO.MediaPlus2.aeezone.widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.SELMETO.MediaPlus3.R;

/**
 * 适配不同手机机型按宽度判断伸缩或者按高度判断伸缩
 */
public class RatioLayout extends FrameLayout{

    // 图片ratio=宽/高
    private float mPicRatio = 0f;

    // 图片居于宽/高
    public static final int RELATIVE_WIDTH = 0;
    public static final int RELATIVE_HEIGHT = 1;
    /**
     * Every constructor chains to the three-argument one, which overwrites this with the
     * attribute, whose default is RELATIVE_WIDTH.
     */
    private int relative = RELATIVE_HEIGHT;

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        // Attribute index 0 is the ratio, defaulting to 1.0 for a square, and index 1 is the
        // relative side.
        mPicRatio = array.getFloat(0, 1.0f);
        relative = array.getInt(1, RELATIVE_WIDTH);

        array.recycle();
    }

    public RatioLayout(Context context) {
        this(context, null);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPicRatio(float ratio){
        // Takes effect on the next measure pass.
        mPicRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取测量的模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 如果是精确值，我们自己接管onMeasure中的计算流程
        if(widthMode == MeasureSpec.EXACTLY && mPicRatio != 0 && relative == RELATIVE_WIDTH){
            // 拿到测量的宽度
            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Adding 0.5 rounds to the nearest pixel. For example, a width of 1080 with a ratio of
            // 16/9 gives 607.5 + 0.5, which becomes 608.
            int measureHeight = (int)(measureWidth / mPicRatio + 0.5f);

            // 计算子View测量，必须要先去掉padding的所占宽度
            int childWidthSize = measureWidth - getPaddingLeft() - getPaddingRight();
            // Padding is removed so that children fill only the content area.
            int childHeightSize = measureHeight - getPaddingBottom() -getPaddingTop();

            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
            // 设置子View的的测量方法
            measureChildren(childWidthSpec,childHeightSpec);

            // 设置父布局的测量值
            setMeasuredDimension(measureWidth,measureHeight);
        } else if (heightMode == MeasureSpec.EXACTLY && mPicRatio != 0.0f && relative == RELATIVE_HEIGHT) {
            // 计算高度
            int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
            // For example, a height of 600 with a ratio of 1.5 gives a width of 900.
            int measureWidth = (int) (measureHeight * mPicRatio + 0.5f);

            // 计算子View测量，必须要先去掉padding的所占宽度
            int childWidthSize = measureWidth - getPaddingLeft() - getPaddingRight();
            int childHeightSize = measureHeight - getPaddingBottom() -getPaddingTop();

            int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
            // 设置子View的的测量方法
            measureChildren(childWidthSpec,childHeightSpec);

            // 设置父布局的测量值
            setMeasuredDimension(measureWidth,measureHeight);
        } else {
            // Reached when the chosen side is not exact, for example wrap_content, or when the
            // ratio is 0.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
