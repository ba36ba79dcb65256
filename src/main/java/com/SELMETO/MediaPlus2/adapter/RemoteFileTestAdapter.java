/*
 * Lists remote files as plain text rows giving position, name and creation time.
 */
package com.SELMETO.MediaPlus2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.bean.FileAttr;

import java.util.List;

public class RemoteFileTestAdapter extends BaseAdapter{
	private Context mContext;
	public List<FileAttr> files;

	public RemoteFileTestAdapter(Context mContext, List<FileAttr> files){
		this.mContext = mContext;
		this.files = files;
	}
	
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int arg0) {
		return files.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new TextView is built on every call; row 3 for a file a.jpg
		// reads 3 : a.jpg, with the creation time on a second line.
		TextView tv = new TextView(mContext);
		tv.setText("" + position + " : " + files.get(position).getName() + "\n"
						+ files.get(position).getCreateTime());
		tv.setPadding(40, 40, 0, 40);
		return tv;
	}

}
