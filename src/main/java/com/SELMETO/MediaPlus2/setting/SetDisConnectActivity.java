/*
 * Builds the settings screen for what happens on disconnect: a switch stored as record_stop and a
 * single-choice list whose chosen index is stored as disconnet_status. Both tables are cleared and
 * rebuilt from preferences in every onResume, so returning to the screen always shows the stored
 * values. Tapping a list row highlights it and saves its index.
 */
package com.SELMETO.MediaPlus2.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.utils.MySharedPreferences;
import com.SELMETO.MediaPlus3.R;

/**
 * 断开处理
 * 
 * 
 */
public class SetDisConnectActivity extends MuviBaseActivity {
	private ViewItem[] statusItems;
	private UITableView tableVieStatus;
	private UITableView tableViewStopRecord;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_when_the_connection_is_broken);
	}

	@Override
	protected void onResume() {
		// init runs on every resume rather than in onCreate, which is why it clears both tables
		// before adding rows.
		init();
		super.onResume();
	}

	private void init() {
		setTitleText(R.string.when_the_connection_is_broken);
		tableViewStopRecord = (UITableView) findViewById(R.id.tableView_stop_record);
		tableVieStatus = (UITableView) findViewById(R.id.tableView_status);
		tableViewStopRecord.clear();
		tableVieStatus.clear();
		createList();
		tableViewStopRecord.commit();
		tableVieStatus.commit();
		tableViewStopRecord.setClickListener(new CommonClickListener());
		tableVieStatus.setClickListener(new CameraClickListener());
	}

	private void createList() {
		String stopRecord = getResources().getString(R.string.record_stop);
		ViewItem toggleItem = getView(0, stopRecord);
		tableViewStopRecord.addViewItem(toggleItem);

		ToggleButton tb = (ToggleButton) toggleItem.getView().findViewById(R.id.id_switch);
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MySharedPreferences.putBoolean("record_stop", isChecked);
			}
		});
		// The listener is already attached, so restoring a stored true here fires it and writes
		// the same value back.
		tb.setChecked(MySharedPreferences.getBoolean("record_stop", false));
		

		String[] disconnet_status = getResources().getStringArray(R.array.disconnet_status);
		// One row per string in the disconnet_status array; a row's position is the index saved to
		// preferences.
		statusItems = new ViewItem[disconnet_status.length];
		for (int i = 0; i < statusItems.length; i++) {
			statusItems[i] = getView(disconnet_status[i]);
			tableVieStatus.addViewItem(statusItems[i]);
		}
		setSelect(MySharedPreferences.getInt("disconnet_status"));
	}

	/**
	 * Marks the row at index with the select_ background and a blue title and resets every other
	 * row; an index outside the range leaves all rows unmarked.
	 */
	private void setSelect(int index) {
		for (int i = 0; i < statusItems.length; i++) {
			if (index == i) {
				statusItems[i].getView().findViewById(R.id.check)
						.setBackgroundResource(R.drawable.select_);
				((TextView) statusItems[i].getView().findViewById(android.support.v4.R.id.title))
						.setTextColor(getResources().getColor(R.color.blue));
			} else {
				statusItems[i].getView().findViewById(R.id.check).setBackgroundResource(0);
				((TextView) statusItems[i].getView().findViewById(android.support.v4.R.id.title))
						.setTextColor(getResources().getColor(br.com.dina.ui.R.color.text_color_default));
			}
		}
	}

	private ViewItem getView(String content) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.list_item_checkbox, null);

		TextView title = (TextView) v.findViewById(android.support.v4.R.id.title);
		if (title != null && content != null) {
			title.setText(content);
		}
		ViewItem item = new ViewItem(v);
		return item;
	}

	/**
	 * An i of 0 gives a switch row and any other value gives a button row; both fill the title the
	 * same way.
	 */
	private ViewItem getView(int i, String content) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		if (i == 0) {
			v = inflater.inflate(R.layout.list_item_switch, null);
			TextView title = (TextView) v.findViewById(android.support.v4.R.id.title);
			if (title != null && content != null) {
				title.setText(content);
			}
		} else {
			v = inflater.inflate(R.layout.list_item_button, null);
			TextView title = (TextView) v.findViewById(android.support.v4.R.id.title);
			if (title != null && content != null) {
				title.setText(content);
			}
		}
		ViewItem item = new ViewItem(v);
		return item;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Row taps are ignored here; the ToggleButton saves its own state through its change listener.
	 */
	private class CommonClickListener implements UITableView.ClickListener {
		public void onClick(int index) {
		}
	}

	private class CameraClickListener implements UITableView.ClickListener {
		/**
		 * The tapped index is both highlighted and saved, so the screen and the stored value stay
		 * in step.
		 */
		public void onClick(int index) {
			setSelect(index);
			MySharedPreferences.putInt("disconnet_status", index);
		}
	}
}
