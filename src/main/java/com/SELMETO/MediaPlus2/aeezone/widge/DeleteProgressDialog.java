/*
 * Shows a delete-progress dialog with a bar, a "current/max" count and a bold whole-number
 * percentage. Values given before the layout exists are held in mMax and mProgressVal. onCreate
 * finds the views, creates the update Handler and replays those values, and onStart then pushes
 * the held progress to the bar. Each change posts message 0 only if none is already queued. The
 * Handler reads progress and max back from the ProgressBar, so one message shows the latest state
 * after any number of changes.
 */
package com.SELMETO.MediaPlus2.aeezone.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SELMETO.MediaPlus3.R;

import java.text.NumberFormat;

/**
 * 自定义删除进度条
 * 仅实现设置进度条Max,进度Progress;设置更新进度条ProgressBar的显示，
 * 设置进度百分比显示,设置进度数字显示,删除元素数量更新以及进度Progress和Max变化
 */
public class DeleteProgressDialog extends AlertDialog {

    // 滚动条
    private ProgressBar mProgress;

    // 当前进度
    private int mProgressVal;

    /**
     * Percent formatter built in initFormats with no fraction digits, so 0.333 is shown as 33% in
     * the default locale's style.
     */
    private NumberFormat mProgressPercentFormat;

    // 更新view作用
    private Handler viewUpdateHandler;

    // 是否开始滚动
    private boolean mHasStarted;

    // 最大值
    private int mMax;

    // 删除数量
    private TextView deleteNumber;

    // 设置删除item数量的格式
    private String mProgressNumberFormat;

    // 进度数字
    private TextView progressPrecent;


    public DeleteProgressDialog(Context context) {
        super(context);
        initFormats();
    }

    public DeleteProgressDialog(Context context, int theme) {
        super(context, theme);
        initFormats();
    }

    private void initFormats() {
        // Minimum widths 1 and 2 are used, so progress 3 of max 10 gives "3/10" and progress 3 of
        // max 5 gives "3/ 5".
        mProgressNumberFormat = "%1d"+"/"+"%2d";
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_myprogress_dialog);
        init();
    }

    private void init() {
        // 滚动条
        mProgress = (ProgressBar) findViewById(R.id.pb_delete);
        // 进度百分比
        progressPrecent = (TextView) findViewById(R.id.tv_progress_precent);
        // 删除的数量的进度
        deleteNumber = (TextView) findViewById(R.id.tv_delete_number);


        // The Handler binds to the looper of the thread running onCreate, so the text updates run
        // on that thread.
        viewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // 当前更新的值
                int progress = mProgress.getProgress();
                // 最大值
                int max = mProgress.getMax();

                // 用格式占位符显示 当前/最大 数量
                if (mProgressNumberFormat != null) {
                    String format = mProgressNumberFormat;
                    deleteNumber.setText(String.format(format, progress, max));
                } else {
                    deleteNumber.setText("");
                }

                if(mProgressPercentFormat != null) {
                    // For example, progress 3 and max 10 give 0.3, which is formatted as "30%".
                    double percent = (double) progress / (double) max;
                    String formatText = mProgressPercentFormat.format(percent);

                    SpannableString string = new SpannableString(formatText);
                    string.setSpan(new StyleSpan(Typeface.BOLD),
                            0, string.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    progressPrecent.setText(string);
                } else {
                    progressPrecent.setText("");
                }

            }
        };

        // Replays a max that setMax stored while mProgress was still null.
        if (mMax > 0) {
            setMax(mMax);
        }
        // onStart runs after onCreate, so mHasStarted is still false here and this call only keeps
        // the value; onStart applies it to the bar.
        if (mProgressVal > 0) {
            setProgress(mProgressVal);
        }

        // Forces a first refresh so both texts are filled even if no value was ever set.
        onProgressChanged();
    }

    // 进度参数改变，更新view
    private void onProgressChanged() {
        // Before onCreate the Handler is null, so changes are only stored. Skipping when message 0
        // is already queued merges bursts of updates into one redraw.
        if (viewUpdateHandler != null && !viewUpdateHandler.hasMessages(0)) {
            // 发送一个标示为0 的信息
            viewUpdateHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 表示开始滚动
        mHasStarted = true;
        // mHasStarted is set first so that this setProgress reaches the bar.
        if (mProgress != null) {
            setProgress(mProgressVal);
        }
    }

    // 结束滚动
    @Override
    protected void onStop() {
        super.onStop();
        // 不在滚动
        mHasStarted = false;
    }

    // 设置最大值
    public void setMax(int max) {
        // Before onCreate the value is only stored, and init applies it later.
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
        } else {
            mMax = max;
        }
    }

    public void setProgress(int value) {
        mProgressVal = value;
        // Outside the onStart to onStop window the value is only stored and is applied at the next
        // onStart.
        if (mHasStarted) {
            mProgress.setProgress(value);
            onProgressChanged();
        }
    }

    // 获取最大值
    public int getMax() {
        // Falls back to the stored value while the bar does not exist yet.
        return mProgress != null ? mProgress.getMax() : mMax;
    }
}
