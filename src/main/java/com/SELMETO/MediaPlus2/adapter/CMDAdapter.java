/*
 * Shows each command message as a plain text row labelled with its position and message name,
 * reading straight from the list handed to the constructor.
 */
package com.SELMETO.MediaPlus2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.bean.SendMsg;

import java.util.List;

public class CMDAdapter extends BaseAdapter {
    private Context mContext;
    public List<SendMsg> msgList;

    public CMDAdapter(Context context, List<SendMsg> list) {
        this.mContext = context;
        this.msgList = list;
    }

    /**
     * A new TextView is built on every call and the recycled view is ignored, so row i reads "i :
     * name", left-aligned (gravity 3 is Gravity.LEFT), with 40 px padding on every side except the
     * right.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = new TextView(this.mContext);
        textView.setText(i + " : " + this.msgList.get(i).getMsgName());
        textView.setGravity(3);
        textView.setPadding(40, 40, 0, 40);
        return textView;
    }

    public int getCount() {
        return this.msgList.size();
    }

    public Object getItem(int i) {
        return this.msgList.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }
}
