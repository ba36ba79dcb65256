/*
 * Shows the camera's file list as a four-column thumbnail grid where a tap either opens a file
 * viewer or, in selection mode, marks the file for download or deletion. Setup builds a disk cache
 * and an in-memory bitmap cache, then a single-thread executor reads the shared file list and
 * posts a message; handleMessage, reached through mHandler, builds the adapter when that message
 * arrives. Selection is tracked in parallel: flags in fileAttr_list by grid position, chosen files
 * in actList, and their count in selectNum. Deletion runs on the executor and hands list changes
 * back to the UI thread through runOnUiThread. The static pbMode decides what a tap does: 1 opens
 * the viewer, any other value marks.
 */
package com.lannotix.wcmapp3.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DiskLruCache;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus2.aeezone.widge.DotSelectedNumView;
import com.SELMETO.MediaPlus3.R;
import com.norveto.zone.adapter.MpbPhotoAdapter;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;
import com.lannotix.wcmapp3.SDKAPI.FileOperation;
import com.lannotix.wcmapp3.function.BitmapsLoad;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wificam.customer.type.ICatchFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AeeS91CameraLibraryActivity extends BaseActivity {
	/**
	 * Static, so code outside this activity can read loaded thumbnails; every createLruCache call
	 * replaces it with a new cache. Keys are file handles, and sizes are counted in kilobytes.
	 */
	public static LruCache<Integer, BitmapsLoad.ThreadInfo> bitmapMemeryCache;
	private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	/**
	 * One eighth of the heap limit in KB. For example, a 256 MB limit gives 262144 KB, so the
	 * cache holds 32768 KB of bitmaps, the same unit that sizeOf returns.
	 */
	private final int cacheSize = (maxMemory / 8);

	private static final int MESSAGE_GET_PHOTO_LIST_DONE = 1;
	private static final int MESSAGE_DOWNLOAD_DONE = 2;
	private static final int MESSAGE_DOWNLOAD_FAIL = 3;
	private static final int MESSAGE_DELETE_DONE = 4;
	private static final int MESSAGE_DELETE_FAIL = 5;
	public static final int MESSAGE_SHARE_DOWNLOAD_COMPLETED = 13;

	private FileOperation fileOperation = FileOperation.getInstance();
	private TextView tv_select, tv_selectAllOrNone;
	private ImageView iv_back, iv_download, iv_delete;
	private DotSelectedNumView dot_selectNum;
	private GridView mGridView;
	private MpbPhotoAdapter photoWallAdapter;
	private int selectNum = 0;
	private boolean isSelectState = false;
	private boolean isSelectAll = false;
	private int fileHandle;
	private List<ICatchFile> fileList;
	/**
	 * Files the user has chosen, in the order they were marked. The download screen receives this
	 * same list object.
	 */
	private LinkedList<ICatchFile> actList = new LinkedList<ICatchFile>();
	public CameraProperties cameraProperties = CameraProperties.getInstance();
	private AlertDialog mDelete_Dialog;
	/**
	 * Positions are stored as decimal strings so that remove("" + position) removes by value and
	 * not by index.
	 */
	private LinkedList<String> itemSelectPosition_list = new LinkedList<String>();
	/**
	 * Holds one FileAttr per fileList entry at the same index, and the selected flag lives here.
	 * GetFileListThread fills it.
	 */
	private ArrayList<FileAttr> fileAttr_list = new ArrayList<FileAttr>();
	private ExecutorService executor;

	private Future<Object> getListFuture;

	private String fromWhere;
	private DiskLruCache diskLruCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_library);

		initView();

		initData();

		initListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Takes the application's current list reference each time the screen comes to the front,
		// including after the viewer or download screen returns.
		fileList = AeeApplication.getInstance().getFileList();
	}

	private void initView() {

		mGridView = (GridView) findViewById(R.id.library_gv);
		iv_back = (ImageView) findViewById(R.id.iv_lib_back);
		iv_delete = (ImageView) findViewById(R.id.library_delete_iv);
		iv_download = (ImageView) findViewById(R.id.library_right_iv);
		tv_select = (TextView) findViewById(R.id.select_tv);
		tv_selectAllOrNone = (TextView) findViewById(R.id.tv_done);
		dot_selectNum = (DotSelectedNumView) findViewById(R.id.dotSelectedNumView);

		iv_download.setImageResource(R.drawable.btn_download_n);
		mGridView.setNumColumns(4);
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		iv_download.setOnClickListener(this);
		tv_select.setOnClickListener(this);
		tv_selectAllOrNone.setOnClickListener(this);
		iv_delete.setOnClickListener(this);

		initGridViewItemListener();
	}

	private void initData() {
		createDiskLruCache();
		createLruCache();
		AeeApplication.getInstance().setCurrentApp(this);
		ExitApp.getInstance().addActivity(this);

		executor = Executors.newSingleThreadExecutor();
		// ########### get file list thread ##############
		if (getListFuture == null && !executor.isShutdown()) {
			getListFuture = executor.submit(new GetFileListThread(), null);
		}

	}

	private void createLruCache() {
		bitmapMemeryCache = new LruCache<Integer, BitmapsLoad.ThreadInfo>(
				cacheSize) {
			@Override
			protected int sizeOf(Integer key,
					BitmapsLoad.ThreadInfo threadInfo) {
				// Returns kilobytes to match cacheSize. For example, a 160x120 ARGB_8888 bitmap is
				// 76800 bytes, which counts as 75.
				return threadInfo.mBitmap.getByteCount() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, Integer key,
					BitmapsLoad.ThreadInfo oldValue,
					BitmapsLoad.ThreadInfo newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				// This runs on eviction and also on explicit remove or replace, and it recycles
				// the bitmap at once. A removed entry's bitmap must not be drawn afterwards.
				if (oldValue != null) {
					oldValue.mBitmap.recycle();
					oldValue.mBitmap = null;
				}
			}

		};
	}

	private void createDiskLruCache() {
		File cacheDir = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// The arguments are the directory, the app version, one value per entry and a 10 MB limit.
		// If open throws, diskLruCache stays null.
		int lruCacheVersion = AppUtil.getAppVersion(mContext);
		try {
			diskLruCache = DiskLruCache.open(cacheDir, lruCacheVersion, 1,
					10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the executor. It adds one unselected FileAttr per file, so the two lists line up by
	 * index, then posts MESSAGE_GET_PHOTO_LIST_DONE.
	 */
	class GetFileListThread implements Runnable {
		@Override
		public void run() {

			fileList = AeeApplication.getInstance().getFileList();
			for (int i = 0; i < fileList.size(); i++) {
				FileAttr fileAttr = new FileAttr(null, null, true, null, false);
				fileAttr.setSelected(false);
				fileAttr_list.add(fileAttr);

			}

			sendOkMsg(MESSAGE_GET_PHOTO_LIST_DONE, 0, 0, null);

		}
	}

	private void initGridViewItemListener() {
		mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In pbMode 1 the tap opens the viewer at this position, and the viewer receives
				// it as pageIndex. Otherwise the tap toggles the mark on the cell.
				if (AeeApplication.pbMode == 1) {
					if (!cameraProperties.supportVideoPlayback()) {
						Toast.makeText(AeeS91CameraLibraryActivity.this, R.string.no_surport,
								Toast.LENGTH_SHORT).show();
						return;
					}

					Intent intent = new Intent(
							AeeS91CameraLibraryActivity.this,
							AeeS91ShowCameraFileActivity.class);
					intent.putExtra("pageIndex", position);

					startActivityForResult(intent, 0);

				} else {
					markView(view, position);
				}
			}

		});

		mGridView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// A long press enters selection mode just as the select button does. Returning
				// true consumes the event so that no item click follows.
				if (!isSelectState) {
					isSelectState = true;
					tv_select.setText(R.string.cancel);
					tv_selectAllOrNone.setVisibility(View.VISIBLE);
					selectBtnForChoose();
					photoWallAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
	}

	/**
	 * Toggles one cell and keeps selectNum, actList, the position list and the select-all label
	 * consistent. For example, with 3 files and 2 marked, marking the third makes selectNum 3,
	 * which equals the size, so the label switches to select-none and isSelectAll becomes true.
	 */
	private void markView(View view, int position) {
		Boolean isCheck = fileAttr_list.get(position).getSelected();
		ImageView iv1 = (ImageView) view.findViewById(R.id.item_selectedpre_iv);
		ImageView iv2 = (ImageView) view.findViewById(R.id.item_selected_iv);

		if (isCheck) {
			fileAttr_list.get(position).setSelected(false);
			// remove(Object) drops the first element equal to this file.
			actList.remove(fileList.get(position));

			itemSelectPosition_list.remove("" + position);
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.GONE);
			selectNum--;
			// With one item unselected, not all are selected any more.
			if (isSelectAll) {
				tv_selectAllOrNone
						.setText(R.string.library_selectAll);
				isSelectAll = false;
			}
		} else {
			fileAttr_list.get(position).setSelected(true);
			actList.add(fileList.get(position));

			itemSelectPosition_list.add("" + position);
			iv2.setVisibility(View.VISIBLE);
			iv1.setVisibility(View.GONE);
			selectNum++;
			if (selectNum == fileAttr_list.size()) {
				tv_selectAllOrNone
						.setText(R.string.library_selectNone);
				isSelectAll = true;
			}
		}

		// The download and delete icons look active, and the count dot shows, only while at least
		// one file is marked.
		if (selectNum > 0) {
			iv_download.setImageResource(R.drawable.btn_download_h);
			iv_delete.setImageResource(R.drawable.library_delete_pressed);
			dot_selectNum.setVisibility(View.VISIBLE);
			dot_selectNum.setSelectedNum(selectNum);
		} else {
			iv_download.setImageResource(R.drawable.btn_download_n);
			iv_delete.setImageResource(R.drawable.library_delete_unpressed);
			dot_selectNum.setVisibility(View.GONE);

		}
		photoWallAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears every flag, returns pbMode to 1 and empties actList. On a null or empty list it
	 * returns first and leaves pbMode unchanged.
	 */
	private void cancelMarkView() {
		if (fileList == null || (fileList != null && fileList.size() == 0))
			return;
		for (int i = 0; i < fileList.size(); i++) {
			fileAttr_list.get(i).setSelected(false);
		}
		AeeApplication.pbMode = 1;
		actList.clear();
	}

	/**
	 * Posts through the inherited mHandler so that the executor's results arrive in handleMessage.
	 */
	private void sendOkMsg(int msgWhat, int arg0, int arg1, Object obj) {
		mHandler.obtainMessage(msgWhat, arg0, arg1, obj).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MESSAGE_GET_PHOTO_LIST_DONE:
			// The adapter is built only for a non-empty list; otherwise photoWallAdapter stays
			// null.
			if (fileList != null && fileList.size() != 0) {
				photoWallAdapter = new MpbPhotoAdapter(this, mHandler,
						fileList, bitmapMemeryCache, mGridView, actList, fileAttr_list);
				mGridView.setAdapter(photoWallAdapter);
			}
			break;
		case MESSAGE_DELETE_DONE:

			// Selection mode is left after a delete only if everything had been selected.
			// Otherwise the mode stays on with nothing marked.
			if (isSelectAll) {
				isSelectAll = false;
				isSelectState = false;
				tv_select.setText(R.string.lib_select);
				tv_selectAllOrNone.setText(R.string.library_selectAll);
				tv_selectAllOrNone.setVisibility(View.GONE);
			}
			actList.clear();
			iv_download.setImageResource(R.drawable.btn_download_n);
			iv_delete.setImageResource(R.drawable.library_delete_unpressed);
			dot_selectNum.setVisibility(View.GONE);
			selectNum = 0;
			photoWallAdapter.notifyDataSetChanged();
			break;

		// one thumbnail bitmap has been loaded
		case 10: {
			final BitmapsLoad.ThreadInfo threadInfo = (BitmapsLoad.ThreadInfo) msg.obj;
			final ImageView view = (ImageView) mGridView.findViewWithTag(threadInfo.mFileHandle);
			if (view != null && threadInfo.mBitmap!=null) {
				addThreadInfoToMemoryCache(threadInfo.mFileHandle, threadInfo);
				createThumbnails(threadInfo.mFileHandle, threadInfo);
				view.setImageBitmap(threadInfo.mBitmap);
			}
			break;
		}

		}

		return super.handleMessage(msg);
	}
	/**
	 * Stores the entry only when the handle is absent, because replacing an entry would fire
	 * entryRemoved and recycle the bitmap already on screen.
	 */
	private void addThreadInfoToMemoryCache(int videoId,
			BitmapsLoad.ThreadInfo threadInfo) {

		if (getThreadInfoFromMemoryCache(videoId) == null) {
			bitmapMemeryCache.put(videoId, threadInfo);
		}

	}
	/**
	 * extractThumbnail scales and centre-crops to 60x60 before saving under the file handle.
	 */
	private void createThumbnails(int videoId, BitmapsLoad.ThreadInfo threadInfo) {
		Bitmap mypBitmap = ThumbnailUtils.extractThumbnail(threadInfo.mBitmap,
				60, 60);
		saveMyBitmap(mypBitmap, "" + videoId);

	}
	/**
	 * Writes a JPEG at quality 100 to s91thumbnails/<name>.jpg in the external cache. mkdir
	 * creates only that last folder, and a failed open returns without writing. DeleteThread
	 * removes files from this same path.
	 */
	private void saveMyBitmap(Bitmap mBitmap, String bitName) {

		File outdir = new File(getExternalCacheDir() + "/s91thumbnails");
		if (!outdir.exists()) {
			outdir.mkdir();
		}

		File f = new File(getExternalCacheDir() + "/s91thumbnails/" + bitName
				+ ".jpg");
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fOut == null) {
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	public BitmapsLoad.ThreadInfo getThreadInfoFromMemoryCache(Integer videoId) {
		return bitmapMemeryCache.get(videoId);
	}
	
	/**
	 * Switches to marking mode and drops any earlier choices. If pbMode is already 2, nothing
	 * changes.
	 */
	private void selectBtnForChoose() {
		if (AeeApplication.pbMode == 1) {
			AeeApplication.pbMode = 2;
			if (actList != null)
				actList.clear();
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the marks, then publishes the list and the result before finishing.
		case R.id.iv_lib_back:
			cancelMarkView();
			backToLastActivity();
			finish();
			break;
		case R.id.select_tv:
			if (fileList == null
					|| (fileList != null && fileList.size() == 0)) {
				return;
			}

			if (!isSelectState) {
				isSelectState = true;
				tv_select.setText(R.string.cancel);
				tv_selectAllOrNone.setVisibility(View.VISIBLE);
				selectBtnForChoose();
			} else {
				isSelectState = false;
				tv_select.setText(R.string.lib_select);
				tv_selectAllOrNone.setText(R.string.library_selectAll);
				tv_selectAllOrNone.setVisibility(View.GONE);
				iv_download.setImageResource(R.drawable.btn_download_n);
				iv_delete
						.setImageResource(R.drawable.library_delete_unpressed);
				selectNum = 0;
				isSelectAll = false;
				dot_selectNum.setVisibility(View.GONE);

				cancelMarkView();
			}

			photoWallAdapter.notifyDataSetChanged();

			break;
		case R.id.tv_done:
			// actList is emptied first so that selecting all does not add files twice.
			actList.clear();
			if (isSelectAll) {
				tv_selectAllOrNone
						.setText(R.string.library_selectAll);
				iv_download.setImageResource(R.drawable.btn_download_n);
				iv_delete
						.setImageResource(R.drawable.library_delete_unpressed);
				dot_selectNum.setVisibility(View.GONE);
				// Deselect-all branch. Select-all adds every file in list order; for example, 5
				// files give 5 flags set, 5 actList entries and selectNum 5.
				for (int i = 0; i < fileList.size(); i++) {
					fileAttr_list.get(i).setSelected(false);
				}
				selectNum = 0;
			} else {
				tv_selectAllOrNone
						.setText(R.string.library_selectNone);
				iv_download.setImageResource(R.drawable.btn_download_h);
				iv_delete.setImageResource(R.drawable.library_delete_pressed);
				dot_selectNum.setVisibility(View.VISIBLE);
				dot_selectNum.setSelectedNum(fileList.size());

				for (int i = 0; i < fileList.size(); i++) {
					fileAttr_list.get(i).setSelected(true);
					actList.add(fileList.get(i));
				}

				selectNum = actList.size();
			}

			photoWallAdapter.notifyDataSetChanged();
			// Flipped last because both branches test the old value.
			isSelectAll = !isSelectAll;
			break;
		case R.id.library_delete_iv:
			if (selectNum == 0) {
				Toast.makeText(AeeS91CameraLibraryActivity.this,
						getResources().getString(R.string.library_delete),
						Toast.LENGTH_SHORT).show();
			} else {
				showDeleteDialog();
			}
			break;
		case R.id.library_right_iv:
			if (actList.size() != 0) {
				// The download screen reads this list from the application.
				AeeApplication.getInstance().s91IsSelectedTaskList = actList;
				Intent intent = new Intent(this, AeeS91DownloadActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(AeeS91CameraLibraryActivity.this,
						getResources()
								.getString(R.string.library_download),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	private void showDeleteDialog() {
		View view = View.inflate(this, R.layout.deletedialog_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		mDelete_Dialog = builder.create();
		Window dialogwindow = mDelete_Dialog.getWindow();
		dialogwindow.setGravity(Gravity.BOTTOM);// set the location
		dialogwindow.setWindowAnimations(R.style.DeleteDialogStyle);
		mDelete_Dialog.show();

		TextView confirmBtn = (TextView) view
				.findViewById(R.id.confirmdelete_tv);
		TextView cancelBtn = (TextView) view.findViewById(R.id.canceldelete_tv);

		setDeleteDialogListener(confirmBtn, cancelBtn);
	}

	private void setDeleteDialogListener(TextView confirmBtn,
			TextView cancelBtn) {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelectedFile();
				mDelete_Dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDelete_Dialog.dismiss();
			}
		});
	}

	private void deleteSelectedFile() {
		// submit on a shut-down executor would be rejected, so a new one is made.
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}

		executor.submit(new DeleteThread(), null);
	}

	private class DeleteThread implements Runnable {
		@Override
		public void run() {

			// The camera and thumbnail work runs here; fileList and fileAttr_list, which the adapter
			// and the taps read, change only on the UI thread, together with the adapter's notice.
			if (actList.size() == fileList.size()) { // delete all files;

				for (int i = fileList.size() - 1; i >= 0; i--) {
					fileOperation.deleteFile(actList.get(i));
					int videoId = fileList.get(i).getFileHandle();
					String thumbNailName = AeeS91CameraLibraryActivity.this.getExternalCacheDir()
							+ "/s91thumbnails/" + videoId + ".jpg";
					File f = new File(thumbNailName);
					if (f.exists()) {
						f.delete();
					}
				}
				// The shared lists are cleared on the UI thread, where the adapter reads them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fileList.clear();
						fileAttr_list.clear();
						photoWallAdapter.notifyDataSetChanged();
					}
				});

				sendOkMsg(MESSAGE_DELETE_DONE, 0, 0, null);
				return;
			}

			ArrayList<Integer> deletePosition_list = new ArrayList<Integer>();
			final ArrayList<FileAttr> deleteAttr_list = new ArrayList<FileAttr>();

			// i steps through actList once per selected flag, while j is the fileList position.
			// For example, flags F,T,F,T delete actList[0] with fileList[1]'s thumbnail, then
			// actList[1] with fileList[3]'s.
			int i = 0, j = 0;
			Iterator<FileAttr> iterator = fileAttr_list.iterator();
			// The deleted entries are collected and removed on the UI thread after the loop; j
			// follows fileList positions because neither list changes during the loop.
			while (iterator.hasNext()) {
				FileAttr fileAttr = iterator.next();

				if (fileAttr.getSelected()) {
					fileOperation.deleteFile(actList.get(i));
					int videoId = fileList.get(j).getFileHandle();
					String thumbNailName = AeeS91CameraLibraryActivity.this.getExternalCacheDir()
							+ "/s91thumbnails/" + videoId + ".jpg";
					File f = new File(thumbNailName);
					if (f.exists()) {
						f.delete();
					}

					deleteAttr_list.add(fileAttr);
					i++;
				}
				j++;
			}
			// A copy of actList is taken so that the UI-thread removal works on the files as they
			// were at this point. removeAll matches by equals.
			final ArrayList<ICatchFile> deleteFile_list = new ArrayList<ICatchFile>(actList);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fileAttr_list.removeAll(deleteAttr_list);
					fileList.removeAll(deleteFile_list);
					photoWallAdapter.notifyDataSetChanged();
				}
			});

			sendOkMsg(MESSAGE_DELETE_DONE, 0, 0, null);

		}

	}

	/**
	 * Resets pbMode to 1, writes the possibly shortened list back to the application, and reports
	 * RESULT_OK with an empty intent.
	 */
	private void backToLastActivity() {
		AeeApplication.pbMode = 1;
		AeeApplication.getInstance().setFileList(fileList);
		setResult(Activity.RESULT_OK, new Intent());
	}

	@Override
	public void onBackPressed() {
		// The first back press leaves selection mode and the second one leaves the screen.
		if (isSelectState) {
			isSelectState = false;
			tv_select.setText(R.string.lib_select);
			tv_selectAllOrNone.setVisibility(View.GONE);
			iv_download.setImageResource(R.drawable.btn_download_n);
			iv_delete.setImageResource(R.drawable.library_delete_unpressed);
			selectNum = 0;
			dot_selectNum.setVisibility(View.GONE);
			cancelMarkView();
			photoWallAdapter.notifyDataSetChanged();

		} else {
			backToLastActivity();
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the shared loader's data and stops its thread, since that loader outlives this
		// activity.
		BitmapsLoad bitmapsLoad = BitmapsLoad.getInstance();
		bitmapsLoad.initData();
		bitmapsLoad.killLoadThread();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Redraws the grid when the viewer returns, whatever its result.
		photoWallAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

}
