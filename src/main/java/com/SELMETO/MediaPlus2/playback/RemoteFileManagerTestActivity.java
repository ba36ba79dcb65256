/*
 * Browses and edits the file listing of a remote device through ControlCMD commands. Each action
 * sends a SendMsg (list, change directory, delete) and handles the reply in a callback. List
 * replies replace the contents of files, which the adapter displays, and change-directory and
 * successful delete replies trigger a fresh listing. The adapter refresh is posted to mHandler as
 * message 32781 instead of being done in the callback, and handleMessage also appends timestamped
 * sent and received text to a scrolling log view. The first listing is requested at the end of
 * initView, after the adapter and listeners are in place.
 */
package com.SELMETO.MediaPlus2.playback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.adapter.RemoteFileTestAdapter;
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus3.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemoteFileManagerTestActivity extends MuviBaseActivity {

	private TextView showInfo;
	private ListView list;

	private RemoteFileTestAdapter adapter;
	private List<FileAttr> files;

	private String currentPath = "/";

	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_file);

		initView();

	}

	private void initView() {
		showInfo = (TextView) findViewById(R.id.showInfo);
		list = (ListView) findViewById(R.id.listView1);

		// The same list instance is shared with the adapter, so getFiles must change it in place
		// (clear and addAll) instead of replacing it, or the adapter would keep showing the old
		// entries.
		files = new ArrayList<FileAttr>();

		adapter = new RemoteFileTestAdapter(RemoteFileManagerTestActivity.this,
				files);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileAttr fil = files.get(position);
				// Taps on plain files are ignored; only folders are entered, by passing just the
				// entry name to cd.
				if (fil.isFolder() == false) {
					return;
				}
				cd(fil.getName());

			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileAttr fil = files.get(position);
				final String name = fil.getName();

				AlertDialog dialog = new AlertDialog.Builder(
						RemoteFileManagerTestActivity.this)
						.setTitle("删除文件" + name + "?")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The negative button is the one wired to deleterFile; the
										// positive button only closes the dialog.
										deleterFile(name);

									}
								})
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				dialog.show();
				// Returning true consumes the long press so no item click follows.
				return true;
			}
		});

		getFiles();

	}

	private String getNowTime() {
		return df.format(new Date());
	}

	private void getFiles() {
		SendMsg msg = new SendMsg(Constants.AMBA_LS, null, null);
		ControlCMD.getInstance().cmd(
				new ControlCMD.SocketInfoReTurnInfo() {

					@Override
					public void returnInfo(Object o) {
						ReceiveMsg re = (ReceiveMsg) o;
						if (re != null) {
							Object obj = re.getListing();
							if (obj != null) {
								List<FileAttr> fil = FileAttr.getFileAttr(obj);
								// Refilled in place so the adapter's list reference stays valid; a
								// null reply or a reply without a listing leaves the current
								// entries untouched.
								files.clear();
								files.addAll(fil);
								// listing refreshed
								mHandler.sendEmptyMessage(32781);
							}
						}

					}
				}, msg);

	}

	private void deleterFile(String name) {
		SendMsg msg = new SendMsg(Constants.AMBA_DEL_FILE, name, null);
		ControlCMD.getInstance().cmd(
				new ControlCMD.SocketInfoReTurnInfo() {

					@Override
					public void returnInfo(Object o) {
						ReceiveMsg re = (ReceiveMsg) o;
						if (re != null) {
							int rval = re.getRval();
							// An rval of 0 counts as success and re-lists the directory so the
							// deleted entry disappears; any other value only shows the failure
							// toast, and a null reply shows nothing.
							if (rval == 0) {
								getFiles();
								MyToast.showInfo(R.string.success, true);
							} else {
								MyToast.showInfo(R.string.failed, true);
							}

						}

					}
				}, msg);
	}

	private void cd(String path) {

		SendMsg msg = new SendMsg(Constants.AMBA_CD, path, null);
		ControlCMD.getInstance().cmd(
				new ControlCMD.SocketInfoReTurnInfo() {

					@Override
					public void returnInfo(Object o) {
						ReceiveMsg re = (ReceiveMsg) o;
						if (re != null) {
							// The directory is re-listed on any non-null reply, without checking
							// rval.
							getFiles();
						}

					}
				}, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enterDir:
			// The buttons map to fixed targets: a media folder path, the root, and the parent
			// through the relative ../ path; reFresh re-lists without changing directory.
			cd("/tmp/fuse_d/DCIM/100MEDIA");
			break;
		case R.id.rebackRoot:
			cd("/");
			break;
		case R.id.rebackPre:
			cd("../");
			break;
		case R.id.reFresh:
			getFiles();
			
			break;
		default:
			break;
		}
		// Called after the local handling so the base activity can also react to the same click.
		super.onClick(v);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String showStr="";
		switch (msg.what) {
		case 32779: // data sent

			 showStr = getNowTime() + " 发送：" + msg.obj.toString();

			// Each line is appended to the whole existing text, so the log grows for as long as
			// the activity lives.
			showInfo.setText(showInfo.getText().toString() + "\n" + showStr);

			// Posted so the scroll runs after the new text is laid out; the cast requires the log
			// TextView to sit directly inside a ScrollView.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ScrollView sv = (ScrollView) showInfo.getParent();
					sv.fullScroll(View.FOCUS_DOWN);
				}
			});

			break;
		case 32780: // data received

			 showStr = getNowTime() + " 接收：" + msg.obj.toString();

			showInfo.setText(showInfo.getText().toString() + "\n" + showStr);

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ScrollView sv = (ScrollView) showInfo.getParent();
					sv.fullScroll(View.FOCUS_DOWN);
				}
			});

			break;
		case 32781: // listing refreshed
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		// Every message, handled here or not, is still passed on to the base class.
		return super.handleMessage(msg);
	}
}
