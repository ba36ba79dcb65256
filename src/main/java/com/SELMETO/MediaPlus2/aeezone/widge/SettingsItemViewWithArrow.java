/*
 * Settings row with a left label, a right label and an arrow, inflated into itself. The
 * two-argument constructor takes the label texts from XML attributes, and the setters change them
 * later.
 */
package com.SELMETO.MediaPlus2.aeezone.widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SELMETO.MediaPlus3.R;

/**
 * 设置界面中带箭头的条目view
 */
public class SettingsItemViewWithArrow extends RelativeLayout{

    // 上下文
    private Context context;

    // 箭头
    private ImageView iv_arrow;

    // 左边的textView
    private TextView tv_left;

    // 右边的TextView
    private TextView tv_right;

    // 自定义属性
    private String leftText;
    private String rightText;

    public SettingsItemViewWithArrow(Context context) {
        this(context, null);
    }

    public SettingsItemViewWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored before initView, which inflates with it.
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemViewWithArrow);
        // Index 0 is the left text and index 1 the right text, and an attribute that is not set
        // yields null, shown as empty.
        leftText = array.getString(0);
        rightText = array.getString(1);
        array.recycle();

        initView();
    }

    /**
     * This constructor reads no attributes, so both labels start empty.
     */
    public SettingsItemViewWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.item_settings_arrow,this);
        tv_left = (TextView) view.findViewById(R.id.item_left);
        tv_right = (TextView) view.findViewById(R.id.item_right);
        iv_arrow = (ImageView) view.findViewById(R.id.item_arrow);
        // 设置左右的文字
        tv_left.setText(leftText);
        tv_right.setText(rightText);
    }

    public void setLeftText(int leftId){
        tv_left.setText(leftId);
    }

    public void setRightText(int rightId){
        tv_right.setText(rightId);
    }

    public void setRightText(String rightText){
        tv_right.setText(rightText);
    }

    public void setTextColor(int color){
        tv_left.setTextColor(color);
        tv_right.setTextColor(color);
        // Besides recoloring both texts, this also swaps the arrow drawable.
        iv_arrow.setImageResource(R.drawable.expand_gray);
    }

    public String getRightText(){
        // Surrounding whitespace is trimmed from the returned text.
        return tv_right.getText().toString().trim();
    }

}
