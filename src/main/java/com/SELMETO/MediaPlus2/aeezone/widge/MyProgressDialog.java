/*
 * Loading dialog on the loading_dialog theme with a spinning image and a text label. The content
 * is built and the animation loaded in the constructor. Both setTitle overloads also copy the
 * title onto the label.
 */
package com.SELMETO.MediaPlus2.aeezone.widge;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SELMETO.MediaPlus3.R;

/**
 * 基于dialog的基础进行自定义加载框view以及加载动画的设置
 */
public class MyProgressDialog extends Dialog {

    // loading的图片
    private ImageView loadingImg;
    // loading的text
    private TextView loadingText;

    // load动画属性
    private Animation loadAnimation;

    public MyProgressDialog(Context context) {
        // 使用loading_dialog样式创建
        super(context, R.style.loading_dialog);
        // Inflated without a parent, and only the dialog_view subview is set as the content,
        // stretched to match parent.
        View view = getLayoutInflater().inflate(R.layout.dialog_loading_aeezone,null);

        LinearLayout loadingView = (LinearLayout) view.findViewById(R.id.dialog_view);

        loadingImg = (ImageView) view.findViewById(R.id.loading_img);
        loadingText = (TextView) view.findViewById(R.id.loading_text);

        loadAnimation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        // Started here and again in show, so the spin also runs once the dialog is actually
        // displayed.
        loadingImg.startAnimation(loadAnimation);

        // 点击dialog之外的区域不取消
        setCanceledOnTouchOutside(false);
        setContentView(loadingView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // 开启动画
        super.show();
        // Restarts the animation on every show, including later re-shows.
        loadingImg.startAnimation(loadAnimation);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Mirrors the title onto the visible label.
        loadingText.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        loadingText.setText(title);
    }

}
