/*
 * Compound view that inflates its own layout and shows a selection count in one TextView, which
 * setSelectedNum updates.
 */
package com.SELMETO.MediaPlus2.aeezone.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SELMETO.MediaPlus3.R;

/**
 * 显示选中数量的小圆点view，布局通过xml加载
 */
public class DotSelectedNumView extends RelativeLayout{

    private TextView mTv_selectedNum;

    public DotSelectedNumView(Context context) {
        this(context,null);
    }

    public DotSelectedNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotSelectedNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout and returns this view, so rl is the
        // view itself.
        RelativeLayout rl = (RelativeLayout) View.inflate(context, R.layout.layout_dot_selectnum, this);
        mTv_selectedNum = (TextView) rl.findViewById(R.id.num_selected_tv);
    }

    public void setSelectedNum(int selectedNum){
        // Appending "" turns the number into a String, because an int passed to setText would be
        // taken as a string resource id.
        mTv_selectedNum.setText(selectedNum + "");
    }
}
