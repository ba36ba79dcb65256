/*
 * Settings screen that shows the installed app's version name and the size of the disk cache
 * directory in megabytes, and lets the user empty that directory or close the screen. onCreate
 * binds the views and their click handlers, then initData fills the two text fields; onResume
 * calls initData again so the size is measured anew whenever the screen comes back. Static helpers
 * walk the cache directory tree recursively to sum its size and to delete it. A table-based list
 * builder and several index-keyed click listeners route table rows to other screens or to a share
 * action, and onDestroy turns off update prompts on a held UpdateManager.
 */
package com.SELMETO.MediaPlus2.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.capturesetting.SelectNormalActivity;
import com.SELMETO.MediaPlus2.softwareupdate.UpdateManager;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus2.aeezone.widge.MyProgressDialog;
import com.SELMETO.MediaPlus3.R;

import java.io.File;

public class SettingActivity extends MuviBaseActivity {

	private ImageView iv_settingback;
	private TextView tv;

	private RelativeLayout clear_appcache;
	private TextView tv_appcachesize, tv_version;

	private UITableView tableViewCommon;
	private UITableView tableViewOther;

	/**
	 * When non-null, onDestroy clears its isShow flag, so a later checkUpdate on it skips the
	 * update notice dialog.
	 */
	protected UpdateManager manager;

	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// initView must run first: initData writes into tv_version and tv_appcachesize, which stay
		// null until initView looks them up.
		initView();
		initData();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		iv_settingback = (ImageView) findViewById(R.id.iv_settingback);
		tv_appcachesize = (TextView) findViewById(R.id.tv_appcachesize);
		tv_version = (TextView) findViewById(R.id.tv_version);
		clear_appcache = (RelativeLayout) findViewById(R.id.clear_appcache);
		clear_appcache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the whole cache tree, including the directory itself, then shows a zero
				// size without measuring again; the next initData, for example from onResume,
				// computes the real value.
				clearFiles(Constants.DISKCACHEPATH);
				tv_appcachesize.setText("0.00M");
			}
		});
		iv_settingback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		tv_version.setText(getAppVersionName(SettingActivity.this));
		// A missing directory measures 0.0. Example: files totalling 3,670,016 bytes give 3.5,
		// which %.2f renders as "3.50 M" using the device's default locale for the decimal
		// separator.
		double size = getDirSize(new File(Constants.DISKCACHEPATH));
		String tempS = String.format("%.2f", size) + " M";
		tv_appcachesize.setText(tempS);
	}

	@Override
	protected void onResume() {
		// Reads the version and cache size each time the screen becomes visible, so a cache that
		// grew or was emptied while away shows its current size.
		initData();
		super.onResume();
	}

	/**
	 * 清除缓存
	 * 
	 * @param mPath
	 *            缓存文件
	 */
	private static void clearFiles(String mPath) {
		File file = new File(mPath);
		// A path that does not exist is left alone and nothing happens.
		if (file.exists()) {
			deleteFile(file);
		}
	}

	/**
	 * 删除文件夹
	 * 
	 * @param file
	 *            删除文件夹
	 */
	private static void deleteFile(File file) {
		// Children are deleted first because File.delete removes a directory only once it is
		// empty; the walk is depth-first and deletes each node after its contents.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
		}
		file.delete();
	}

	/**
	 * 取得文件夹大小
	 * 
	 * @param directory
	 *            file
	 * @return double
	 */
	public static double getDirSize(File directory) {
		// Each regular file's byte length is divided by 1024 twice before summing, so the total is
		// a sum of per-file megabyte fractions; a path that does not exist counts as 0.0. Example:
		// two files of 524,288 bytes give 0.5 + 0.5 = 1.0.
		if (directory.exists()) {
			if (directory.isDirectory()) {
				File[] files = directory.listFiles();
				double size = 0;
				for (File file : files)
					size += getDirSize(file);
				return size;
			} else {
				double size = directory.length();
				return (size / 1024 / 1024);
			}
		} else {
			return 0.0;
		}
	}

	/**
	 * Builds table rows: a button row titled with the clear-cache string, whose info text shows
	 * the cache size and whose button empties the cache, then a version row and a share row in the
	 * second table. tableViewCommon and tableViewOther must be set before it runs.
	 */
	private void createList() {
		ViewItem item = getView(1, getResources().getString(
				R.string.clear_app_cache));
		tableViewCommon.addViewItem(item);

		Button tempButton = (Button) item.getView().findViewById(R.id.clear);
		tv = (TextView) item.getView().findViewById(android.support.v4.R.id.info);
		double size = getDirSize(new File(Constants.DISKCACHEPATH));
		String tempS = String.format("%.2f", size) + " M";
		tv.setText(tempS);
		tempButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearFiles(Constants.DISKCACHEPATH);
				tv.setText("0.00M");
			}
		});
		// UpdateManager.getVersionName falls back to "1.0" when the package lookup fails, whereas
		// getAppVersionName below returns an empty string.
		String versionName = UpdateManager.getVersionName(getApplicationContext());
		tableViewOther.addBasicItem(getResources().getString(R.string.version),
				null, versionName);
		tableViewOther.addBasicItem(getResources().getString(R.string.share));

	}

	@Override
	protected void onDestroy() {
		// Turns off the update prompt so a later check on the same manager does not open the
		// notice dialog once this screen is gone.
		if (null != manager) {
			manager.isShow = false;
		}
		super.onDestroy();
	}

	private class CommonClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			// 清除缓存 index = 0
		}
	}

	private class CameraClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			// Row 1 opens the disconnect settings screen and row 2 opens SelectNormalActivity with
			// a fromFlag extra of 32772; row 0 and any other index do nothing.
			switch (index) {
			case 0:
				break;
			case 1:
				//设置
				Intent intent1 = new Intent(SettingActivity.this, SetDisConnectActivity.class);
				startActivity(intent1);
				break;
			case 2:
				Intent intent = new Intent(SettingActivity.this, SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32772);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	private class PTZClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			// Row 0 opens SelectNormalActivity with fromFlag 32771, a different value from the
			// camera list's, and row 3 opens the altitude restriction screen; rows 1, 2 and any
			// other index do nothing.
			switch (index) {
			case 0:
				Intent intent = new Intent(SettingActivity.this, SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32771);
				startActivity(intent);
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:// 高度限制设置
				Intent intent2 = new Intent(SettingActivity.this,
						AltitudeRestrictionsActivity.class);
				startActivity(intent2);
				break;

			default:
				break;
			}
		}
	}

	private class OtherClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			// Row 1 passes the share title twice, the share message and a null to
			// PublicUtils.shareMsg; row 0 does nothing.
			switch (index) {
			case 0:// 版本更新 index = 0
				break;
			case 1:
				PublicUtils.shareMsg(mContext, getString(R.string.share_title),
						getString(R.string.share_title),
						getString(R.string.share_msg), null);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Type 0 inflates the switch row layout and any other value the button row layout; in both,
	 * the title is set only when the layout has a title view and name is non-null.
	 */
	private ViewItem getView(int type, String name) {

		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		if (type == 0) {
			view = mInflater.inflate(R.layout.list_item_switch, null);
			TextView title = (TextView) view.findViewById(android.support.v4.R.id.title);
			if (title != null && name != null)
				title.setText(name);

		} else {
			view = mInflater.inflate(R.layout.list_item_button, null);
			TextView title = (TextView) view.findViewById(android.support.v4.R.id.title);
			if (title != null && name != null)
				title.setText(name);

		}
		ViewItem item = new ViewItem(view);

		return item;
	}

	private class ShareClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			switch (index) {
			case 0:// 版本更新 index = 0

				break;

			default:
				break;
			}
		}
	}

	/**
	 * 返回当前程序版本名
	 */
	public static String getAppVersionName(Context context) {
		// Returns the manifest versionName, or an empty string when the lookup throws or the name
		// is null or empty, so the result can go straight into setText.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
		return versionName;
	}

}
