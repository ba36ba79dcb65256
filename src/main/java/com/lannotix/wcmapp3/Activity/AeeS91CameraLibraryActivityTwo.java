/*
 * Shows the camera's files as a four-column thumbnail grid, lets the user mark files, and either
 * hands the marked files to a download screen or deletes them on the camera. At creation a
 * single-thread executor runs GetFileListThread, which opens a camera session and builds one
 * unselected FileAttr per file, then posts a message so handleMessage attaches the adapter. The
 * selection state is spread over selectNum, isSelectState, isSelectAll, actList and the selected
 * flags in fileAttr_list. The tap handlers, select-all toggle, cancel paths and DeleteThread each
 * update these together. Thumbnails that arrive in message 10 go into the in-memory LRU cache and
 * into a 60x60 JPEG under the external cache directory.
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
import com.lannotix.wcmapp3.SDKAPI.CameraAction;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;
import com.lannotix.wcmapp3.SDKAPI.CameraState;
import com.lannotix.wcmapp3.SDKAPI.FileOperation;
import com.lannotix.wcmapp3.camera.MyCamera;
import com.lannotix.wcmapp3.function.BitmapsLoad;
import com.lannotix.wcmapp3.function.BitmapsLoad.ThreadInfo;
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

public class AeeS91CameraLibraryActivityTwo extends BaseActivity {

	private ImageView iv_back;
	private MpbPhotoAdapter photoWallAdapter;
	private GridView mGridView;
	private List<ICatchFile> fileList;
	private ImageView iv_delete, iv_download;
	private TextView tv_select, tv_selectAllOrNone;
	private int selectNum = 0;
	private boolean isSelectState = false;// false:未处于选择状态,true:处于选择状态,默认false.
	private boolean isSelectAll = false;// false:未处于全选状态,true:处于全选状态,默认false.
	/**
	 * The ICatchFile objects currently marked; passed to the adapter, handed to the download
	 * screen, and read by index in DeleteThread.
	 */
	private LinkedList<ICatchFile> actList = new LinkedList<ICatchFile>();
	/**
	 * Static, keyed by file handle; its size limit is counted in kilobytes through sizeOf below.
	 */
	public static LruCache<Integer, BitmapsLoad.ThreadInfo> bitmapMemeryCache;
	public CameraProperties cameraProperties = CameraProperties.getInstance();
	private DotSelectedNumView dot_selectNum;
	private ExecutorService executor;
	private Future<Object> getListFuture;
	private String fromWhere;
	private DiskLruCache diskLruCache;
	/**
	 * Message codes posted by the worker runnables and matched in handleMessage.
	 */
	private static final int MESSAGE_GET_PHOTO_LIST_HAVEDONE = 17;
	private static final int MESSAGE_DELETE_HAVEDONE = 18;
	
	/**
	 * Heap limit in kilobytes; cacheSize takes one eighth, e.g. a 256 MB heap gives 262144 KB and
	 * a 32768 KB cache.
	 */
	final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	private int cacheSize = maxMemory / 8;
	private FileOperation fileOperation = FileOperation.getInstance();

	/**
	 * Positions are stored as strings so that remove(position+"") removes by value and does not
	 * pick the remove(int index) overload.
	 */
	private LinkedList<String> itemSelectPosition_list = new LinkedList<String>();
	/**
	 * Parallel to fileList: entry i carries the selected flag for file i.
	 */
	private ArrayList<FileAttr> fileAttr_list = new ArrayList<FileAttr>();
	private int fileHandle;
	private AlertDialog mDelete_Dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_library);
		// Views must exist before initListener attaches to them and before the list-loading task's
		// message uses mGridView.
		initView();
		initData();
		initListener();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reads the list shared through the application; GetFileListThread reads it again because
		// it may run before this.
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
		// Guard so the list load is submitted at most once per executor.
		if (getListFuture == null && (!executor.isShutdown())) {
			getListFuture = executor.submit(new GetFileListThread(), null);
		}
	}

	
	private void createLruCache(){
		// sizeOf returns kilobytes to match cacheSize; a 100x100 ARGB_8888 bitmap is 40000 bytes
		// and counts as 39.
		bitmapMemeryCache = new LruCache<Integer, ThreadInfo>(cacheSize) {
			@Override
			protected int sizeOf(Integer key, ThreadInfo threadInfo) {
				return threadInfo.mBitmap.getByteCount() / 1024;
			}

			@Override
			protected void entryRemoved(boolean b, Integer key, ThreadInfo threadInfo, ThreadInfo threadInfo2) {
				super.entryRemoved(b, key, threadInfo, threadInfo2);
				if (threadInfo != null) {
					threadInfo.mBitmap.recycle();
					threadInfo.mBitmap = null;
				}
			}
		};
	}
	
	/**
	 * Create DiskLruCache.
	 * DiskLruCache is to save the first screenshot of the video
	 */
	private void createDiskLruCache(){
		// Ten megabyte cache with one value per key; if open throws, diskLruCache stays null.
		File cacheDir = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		int cacheSize = 10 * 1024 * 1024;
		int version = AppUtil.getAppVersion(mContext);
		try {
			diskLruCache = DiskLruCache.open(cacheDir, version, 1, cacheSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 给gridview里的item添加点击、长按监听
	 */
	private void initGridViewItemListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pageIndex, long id) {
				// pbMode 1 is the browsing mode (selection entry sets 2, cancelMarkView restores
				// 1): a tap opens the viewer at that position with request code 0, otherwise it
				// toggles the mark.
				if (AeeApplication.pbMode == 1) {
					if (!cameraProperties.supportVideoPlayback()) {
						Toast.makeText(AeeS91CameraLibraryActivityTwo.this, R.string.no_surport, Toast.LENGTH_SHORT).show();
					}else {
						Intent intent = new Intent(AeeS91CameraLibraryActivityTwo.this, AeeS91ShowCameraFileActivity.class);
						intent.putExtra("pageIndex", pageIndex);
						AeeS91CameraLibraryActivityTwo.this.startActivityForResult(intent, 0);
					}
				}else {
					markView(view, pageIndex);
				}
			}
		});

		// Long press enters selection mode like the Select button, but only when not already in
		// it; returning true consumes the event so no click follows.
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 该状态表明当前未处于选择模式，长按动作可以触发选择动作，否则不能触发。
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
	 * Toggles one mark and keeps selectNum, actList, itemSelectPosition_list and the FileAttr flag
	 * in step. With 3 files and 2 marked, marking the third makes selectNum 3 equal the list size,
	 * so the label switches to select-none and isSelectAll becomes true.
	 */
	private void markView(View view,int position){
		Boolean isSelect = fileAttr_list.get(position).getSelected();
		// The item's two icons are switched directly so the change shows before the adapter
		// redraws.
		ImageView itemSelected_iv = (ImageView) view.findViewById(R.id.item_selected_iv);
		ImageView itemSelectedPre_iv = (ImageView) view.findViewById(R.id.item_selectedpre_iv);
		if (isSelect) {
			fileAttr_list.get(position).setSelected(false);
			// remove(Object) drops the first element equal to this file.
			actList.remove(fileList.get(position));
			itemSelectPosition_list.remove(position+"");
			itemSelectedPre_iv.setVisibility(View.VISIBLE);
			itemSelected_iv.setVisibility(View.GONE);
			selectNum--;
			// With one item unselected, not all are selected any more.
			if (isSelectAll) {
				tv_selectAllOrNone.setText(R.string.library_selectAll);
				isSelectAll = false;
			}
		} else {
			fileAttr_list.get(position).setSelected(true);
			actList.add(fileList.get(position));
			itemSelectPosition_list.add(position+"");
			itemSelected_iv.setVisibility(View.VISIBLE);
			itemSelectedPre_iv.setVisibility(View.GONE);
			selectNum++;
			if (selectNum == fileAttr_list.size()) {
				tv_selectAllOrNone.setText(R.string.library_selectNone);
				isSelectAll = true;
			}

		}
		// Download and delete look enabled, and the count badge shows, only while at least one
		// file is marked.
		if (selectNum > 0) {
			iv_download.setImageResource(R.drawable.btn_download_h);// mark item, download and delete can use.
			iv_delete.setImageResource(R.drawable.library_delete_pressed);
			dot_selectNum.setVisibility(View.VISIBLE);
			dot_selectNum.setSelectedNum(selectNum);// Show selected file number.
		} else {
			iv_download.setImageResource(R.drawable.btn_download_n);// none item marked,
			iv_delete.setImageResource(R.drawable.library_delete_unpressed);
			dot_selectNum.setVisibility(View.GONE);
		}
		photoWallAdapter.notifyDataSetChanged();
	}

	private void cancelMarkView(){
		// Returns early on an empty list, leaving pbMode untouched; counters and labels are reset
		// by the callers, not here.
		if(fileList.size()==0) return;
		// fileAttr_list is empty when GetFileListThread found no session, while fileList is not.
		for (int i=0;i<fileAttr_list.size();i++) {
			fileAttr_list.get(i).setSelected(false);
		}
		// Back to browsing mode so taps open the viewer again.
		AeeApplication.pbMode = 1;
		actList.clear();
	}
	
	private void sendOkMsg(int msgID,int position,int which, Object data) {

		// msgID matches a case of handleMessage, so worker runnables can hand their results to
		// mHandler.
		Message msg = mHandler.obtainMessage(msgID, position, which, data);
		msg.sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_GET_PHOTO_LIST_HAVEDONE:
			// The adapter is built only for a non-empty list; otherwise the grid has no adapter,
			// which select_tv checks for.
			if (fileList != null && fileList.size() != 0) {
				photoWallAdapter = new MpbPhotoAdapter(AeeS91CameraLibraryActivityTwo.this, mHandler, fileList, bitmapMemeryCache, mGridView, actList, fileAttr_list);
				mGridView.setAdapter(photoWallAdapter);
			}
			break;
		case MESSAGE_DELETE_HAVEDONE:
			// Selection mode is left only when everything had been marked; after a partial delete
			// it stays on with nothing marked.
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
		// A loaded thumbnail: the grid view is found by its tag, the file handle; if that view is
		// no longer in the grid, the bitmap is neither cached nor saved.
		case 10:
			ThreadInfo threadInfo = (ThreadInfo) msg.obj;
			ImageView imageView = (ImageView) mGridView.findViewWithTag(threadInfo.mFileHandle);
			if (imageView != null) {
				if(threadInfo.mBitmap!=null){
					// Cached first, then a small copy written to disk, then shown.
					addThreadInfoToMemoryCache(threadInfo.mFileHandle,threadInfo);
					createThumbnails(threadInfo.mFileHandle,threadInfo);
					imageView.setImageBitmap(threadInfo.mBitmap);
				}
			}
			break;
		default:
			break;
		}
		// Every message, handled or not, also goes to the superclass.
		return super.handleMessage(msg);
	}

	private void addThreadInfoToMemoryCache(int fileHandle,ThreadInfo threadInfo){
		// Only puts when absent: replacing an entry would fire entryRemoved and recycle a bitmap
		// that may still be displayed.
		if (getThreadInfoFromMemoryCache(fileHandle) == null) {
			bitmapMemeryCache.put(fileHandle, threadInfo);
		}
	}

	private void createThumbnails(int fileHandle,ThreadInfo threadInfo){
		// Scales and centre-crops to 60x60 before saving.
		Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(threadInfo.mBitmap, 60, 60);
		saveMyBitmap(thumbBitmap,fileHandle+"");
	}

	/**
	 * Writes a quality-100 JPEG to s91thumbnails/<fileHandle>.jpg in the external cache, the same
	 * path DeleteThread removes; if the stream cannot be opened it returns without writing.
	 */
	private void saveMyBitmap(Bitmap bmp, String bitName) {
		File dir = new File(getExternalCacheDir()+"/s91thumbnails");
		if(!dir.exists()){
			// mkdir creates only this last directory level.
			dir.mkdir();
		}
		String filePath = getExternalCacheDir()+"/s91thumbnails/"+bitName+".jpg";
		File f = new File(filePath);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fOut == null) {
			return;
		}
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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

	public ThreadInfo getThreadInfoFromMemoryCache(Integer key) {
		// Returns null when the handle is not cached.
		return bitmapMemeryCache.get(key);
	}

	private void initClint() {
		// Refetches the SDK singletons and asks the application to initialise its client.
		cameraProperties = CameraProperties.getInstance();
		CameraAction.getInstance();
		CameraState.getInstance();
		AeeApplication.getInstance().initClint();
		fileOperation = FileOperation.getInstance();
	}

	private void selectBtnForChoose() {
		// Entering selection from mode 1 switches to mode 2 and empties actList so the new
		// selection starts blank; in mode 2 nothing changes.
		if (AeeApplication.pbMode == 1) {
			AeeApplication.pbMode = 2;
			if (actList != null) {
				actList.clear();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_lib_back:
			// Marks are cleared before the session is torn down and the activity finishes.
			cancelMarkView();
			backToLastActivity();
			finish();
			break;
		case R.id.library_delete_iv:
			// Delete needs at least one mark; otherwise only a hint is shown.
			if(selectNum == 0){
				Toast.makeText(this, getResources().getString(R.string.library_delete), Toast.LENGTH_SHORT).show();
				return;
			}
			showDeleteDialog();
			break;
		case R.id.library_right_iv:
			if (actList.size() != 0) {
				// The application field receives the actList object itself, not a copy.
				AeeApplication.getInstance().s91IsSelectedTaskList = actList;
				Intent downloadIntent = new Intent(this, AeeS91DownloadActivity.class);
				startActivity(downloadIntent);
			} else {
				Toast.makeText(this, getResources().getString(R.string.library_download), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.select_tv:
			// Without an adapter (no session in GetFileListThread) the grid is empty: nothing to select.
			if (fileList == null || fileList.size() == 0 || photoWallAdapter == null)
				return;
			
			if (!isSelectState) {
				isSelectState = true;
				tv_select.setText(R.string.cancel);
				tv_selectAllOrNone.setVisibility(View.VISIBLE);
				selectBtnForChoose();
			} else {
				// Leaving selection resets every counter, label and badge, then cancelMarkView
				// clears the flags.
				isSelectState = false;
				tv_select.setText(R.string.lib_select);
				tv_selectAllOrNone.setText(R.string.library_selectAll);
				tv_selectAllOrNone.setVisibility(View.GONE);
				iv_download.setImageResource(R.drawable.btn_download_n);
				iv_delete.setImageResource(R.drawable.library_delete_unpressed);
				selectNum = 0;
				isSelectAll = false;
				dot_selectNum.setVisibility(View.GONE);
				cancelMarkView();
			}
			photoWallAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_done:
			// actList is emptied first and, for select-all, refilled in fileList order;
			// DeleteThread relies on that order. With 5 files the badge shows 5 and selectNum
			// becomes 5.
			actList.clear();
			if (!isSelectAll) {
				tv_selectAllOrNone.setText(R.string.library_selectNone);

				iv_download.setImageResource(R.drawable.btn_download_h);// selectAll,download and delete can use
				iv_delete.setImageResource(R.drawable.library_delete_pressed);
				dot_selectNum.setVisibility(View.VISIBLE);
				dot_selectNum.setSelectedNum(fileList.size());
				for (int position = 0; position < fileList.size(); position++) {
					fileAttr_list.get(position).setSelected(true);
					actList.add(fileList.get(position));
				}
				selectNum = actList.size();
			} else {
				tv_selectAllOrNone.setText(R.string.library_selectAll);
				iv_download.setImageResource(R.drawable.btn_download_n);// none is selected, download and delete can't use
				iv_delete.setImageResource(R.drawable.library_delete_unpressed);
				dot_selectNum.setVisibility(View.GONE);
				for (int i = 0; i < fileList.size(); i++) {
					fileAttr_list.get(i).setSelected(false);
				}
				selectNum = 0;
			}
			photoWallAdapter.notifyDataSetChanged();
			// The flag flips after the branch, so the branch tests the state before the tap.
			isSelectAll = !isSelectAll;
			break;
		default:
			break;
		}
	}

	private void showDeleteDialog(){
		View deleteView = View.inflate(this,R.layout.deletedialog_layout,null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(deleteView);
		mDelete_Dialog = builder.create();
		Window deleteWindow = mDelete_Dialog.getWindow();
		// The dialog slides in at the bottom using the DeleteDialogStyle animation.
		deleteWindow.setGravity(Gravity.BOTTOM);
		deleteWindow.setWindowAnimations(R.style.DeleteDialogStyle);
		mDelete_Dialog.show();
		TextView tv_confirmDelete = (TextView)deleteView.findViewById(R.id.confirmdelete_tv);
		TextView tv_cancelDelete = (TextView) deleteView.findViewById(R.id.canceldelete_tv);
		// Listeners go on the buttons of the inflated view used as the dialog body.
		setDeleteDialogListener(tv_confirmDelete,tv_cancelDelete);
	}

	private void setDeleteDialogListener(TextView t1,TextView t2){
		t1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion runs on the executor, so the dialog closes while the camera work
				// continues.
				deleteSelectedFile();
				mDelete_Dialog.dismiss();
			}
		});

		t2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDelete_Dialog.dismiss();
			}
		});
	}

	private void deleteSelectedFile(){
		// Recreated if shut down; tasks run one at a time, after any pending list load.
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.submit(new DeleteThread(),null);
	}
	
	private void backToLastActivity(){
		// Restores browsing mode, stores fileList back so the caller sees the deletions, and
		// returns RESULT_OK.
		AeeApplication.pbMode = 1;
		// Leaving tears down the session and camera. The next entry builds a new MyCamera in
		// GetFileListThread. There is no camera if no session was ever made.
		if (AeeApplication.getInstance().getCurrentCamera() != null) {
			AeeApplication.getInstance().getCurrentCamera().getSDKsession().destroySession();
			AeeApplication.getInstance().getCurrentCamera().destroyCamera();
		}
		AeeApplication.getInstance().setFileList(fileList);
		setResult(Activity.RESULT_OK, new Intent());
	}
	@Override
	public void onBackPressed() {
		// In selection mode, Back only leaves selection; otherwise it tears down the session and
		// closes.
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
		}else{
			backToLastActivity();
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Calls initData and killLoadThread on the shared BitmapsLoad before the superclass
		// teardown.
		BitmapsLoad bitmaps = BitmapsLoad.getInstance();
		bitmaps.initData();
		bitmaps.killLoadThread();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Coming back from the viewer redraws the grid.
		photoWallAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class DeleteThread implements Runnable{
		@Override
		public void run() {
			// actList.get(i) is used as the file at index i, which matches the order select-all
			// fills it in. The camera and thumbnail work runs here; fileList and fileAttr_list,
			// which the adapter and the taps read, change only on the UI thread, together with the
			// adapter's notice.
			if (actList.size() == fileList.size()) {
				// All-selected branch walks from the last index down to 0, deleting each camera
				// file and its saved thumbnail.
				for (int i = fileList.size() - 1; i >= 0; i--) {
					
					fileOperation.deleteFile(actList.get(i));
					int fileHandle = fileList.get(i).getFileHandle();
					String filePath = getExternalCacheDir()+"/s91thumbnails/"+fileHandle+".jpg";
					File thumbFile = new File(filePath);
					if(thumbFile.exists()){
						thumbFile.delete();
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// Both parallel lists are emptied together on the UI thread before the
						// adapter is told.
						fileList.clear();
						fileAttr_list.clear();
						photoWallAdapter.notifyDataSetChanged();
					}
				});
				sendOkMsg(MESSAGE_DELETE_HAVEDONE, 0, 0, null);
			} else {
				ArrayList<Integer> delItemIndex_list = new ArrayList<Integer>();
				final ArrayList<FileAttr> delItemAttr_list = new ArrayList<FileAttr>();
				// The deleted entries are collected and removed on the UI thread after the loop. i
				// is the position in fileList, which does not change during the loop, and j counts
				// files deleted so far.
				Iterator<FileAttr> it=fileAttr_list.iterator();
				// i starts at -1 so the first increment gives position 0. With flags [F,T,F,T],
				// actList[0] is deleted along with file 1's thumbnail, and actList[1] along with
				// file 3's.
				int i =-1,j=0;
				while (it.hasNext()) {
					i++;
					if(it.next().getSelected()){
						fileOperation.deleteFile(actList.get(j));
						int fileHandle = fileList.get(i).getFileHandle();
						String filePath = getExternalCacheDir()+"/s91thumbnails/"+fileHandle+".jpg";
						File thumbFile = new File(filePath);
						if(thumbFile.exists()){
							thumbFile.delete();
						}
						j++;
						delItemAttr_list.add(fileAttr_list.get(i));
					}
				}
				// A snapshot taken on this worker thread, so the UI runnable removes exactly the
				// files deleted here.
				final ArrayList<ICatchFile> delItemFile_list = new ArrayList<ICatchFile>(actList);
				runOnUiThread(new Runnable() {
					public void run() {
						// removeAll matches by equals, removing every listed entry from each
						// parallel list.
						fileAttr_list.removeAll(delItemAttr_list);
						fileList.removeAll(delItemFile_list);
						photoWallAdapter.notifyDataSetChanged();
					}
				});
				sendOkMsg(MESSAGE_DELETE_HAVEDONE, 0, 0, null);
			}
		}
	}

	class GetFileListThread implements Runnable {

		@Override
		public void run() {

			MyCamera mCurrentCamera = new MyCamera();
			// Both the session preparation and the Wi-Fi check must succeed; if either fails
			// nothing is posted and the grid stays empty.
			if (mCurrentCamera.getSDKsession().prepareSession()) {
				if (mCurrentCamera.getSDKsession().checkWifiConnection()) {
					// Registers the new camera as current, which backToLastActivity later
					// destroys.
					AeeApplication.getInstance().addCamera(mCurrentCamera);
					AeeApplication.getInstance().setCurrentCamera(mCurrentCamera);
					mCurrentCamera.initCamera();
					// The list SelectS91LibraryActivity handed over; onResume may not have read it yet.
					fileList = AeeApplication.getInstance().getFileList();
					for(int j=0;j<fileList.size();j++){
						// One FileAttr per file, unselected, keeping fileAttr_list the same length
						// as fileList.
						FileAttr fileAttr = new FileAttr(null, null, true, null, false);
						fileAttr.setSelected(false);
						fileAttr_list.add(fileAttr);
					}
					// Sent only after fileAttr_list is filled, so the adapter built in
					// handleMessage sees both lists complete.
					sendOkMsg(MESSAGE_GET_PHOTO_LIST_HAVEDONE, 0, 0, null);
				}
			}
			
		}
	}

}
