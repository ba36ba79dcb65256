/*
 * Warning dialog with an optional icon, a message and confirm and cancel buttons, using the
 * TransparentDialog theme unless another theme is passed. Its views are looked up in onCreate,
 * which runs when the dialog is first shown. The view setters therefore work only after that
 * point, while the icon flag must be set before it. Button clicks are passed to the registered
 * listener, and the dialog itself neither dismisses nor cancels on them.
 */
package com.SELMETO.MediaPlus2.aeezone.widge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SELMETO.MediaPlus3.R;

/**
 * 透明的自定义Dialog
 */
public class MyCustomTransparentDialog extends Dialog implements View.OnClickListener{

    /**
     * 警告icon是否显示，显示警告图标为true，
     * 默认不显示警告图标为false
     */
    private boolean isIconWarnShow;

    private ImageView iv_warning;
    private TextView tv_warning;
    private TextView tv_confirm;
    private TextView tv_cancel;

    // 定义接口，接口回调
    private OnTransparentDialogClickListener mDialogClickListener;

    // 构造方法
    public MyCustomTransparentDialog(Context context) {
        this(context, R.style.TransparentDialog);
    }

    /**
     * The flag is set after the themed constructor but before onCreate, so initView already sees
     * it.
     */
    public MyCustomTransparentDialog(Context context,boolean isIconWarnShow) {
        this(context);
        this.isIconWarnShow = isIconWarnShow;
    }

    public MyCustomTransparentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Uses the default dialog theme, not TransparentDialog.
     */
    public MyCustomTransparentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning);
        initView();
        initListener();
    }

    private void initView() {
        iv_warning = (ImageView) findViewById(R.id.icon_iv);
        tv_warning = (TextView) findViewById(R.id.warn_tv);
        tv_confirm = (TextView) findViewById(R.id.sure_tv);
        tv_cancel = (TextView) findViewById(R.id.cancel_tv);
        //设置默认的警告图
        setWarningIcon(R.drawable.icon_circlewarning);
    }

    private void initListener() {
        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    public void setWarningIcon(int resId){
        // When the flag is false the image is neither shown nor set, and its visibility stays as
        // the layout declares it.
        if (isIconWarnShow) {
            iv_warning.setVisibility(View.VISIBLE);
            iv_warning.setImageResource(resId);
        }
    }

    /**
     * 设置提示语 字体提示
     * @param str
     */
    public void setMessage(String str){
        // tv_warning is null until onCreate has run.
        tv_warning.setText(str);
    }

    /**
     * 通过一个string.xml中的资源来设置Message的显示
     * @param strResId
     */
    public void setMessage(int strResId){
        // The int is a string resource id, not a value to print.
        tv_warning.setText(strResId);
    }

    /**
     * 设置Message的字体颜色
     * @param color
     */
    public void setMessageTextColor(int color){
        tv_warning.setTextColor(color);
    }

    /**
     * 设置确认按钮字体
     * @param str
     */
    public void setConfirmBtnText(String str){
        tv_confirm.setText(str);
    }

    /**
     * 设置确认按钮字体
     * @param strResId
     */
    public void setConfirmBtnText(int strResId){
        tv_confirm.setText(strResId);
    }

    /**
     * 设置取消按钮字体
     * @param str
     */
    public void setCancelBtnText(String str){
        tv_cancel.setText(str);
    }

    /**
     * 设置取消按钮字体
     * @param strResId
     */
    public void setCancelBtnText(int strResId){
        tv_cancel.setText(strResId);
    }

    // 设置接口
    public void setOnTransparentDialogClickListener(OnTransparentDialogClickListener dialogClickListener){
        this.mDialogClickListener = dialogClickListener;
    }

    // 接口回调
    @Override
    public void onClick(View v) {
        // Dispatches by view id, and only the two buttons registered in initListener reach this
        // method.
        switch (v.getId()) {
            case R.id.cancel_tv:
                // Without a listener the click does nothing.
                if (mDialogClickListener != null){
                    mDialogClickListener.onCancelBtnClick();
                }
                break;
            case R.id.sure_tv:
                if (mDialogClickListener != null){
                    mDialogClickListener.onConfirmBtnClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 定义一个自定义的监听接口，将其暴露给外层类使用。在外层使用的时候只需要对两个btn
     * 中的事件做自己的操作就ok了
     */
    public interface OnTransparentDialogClickListener{

        /**
         * Called when sure_tv is clicked.
         */
        void onConfirmBtnClick();

        /**
         * Called when cancel_tv is clicked.
         */
        void onCancelBtnClick();
    }

}
