/*
 * Shows a grid of media, either from the camera or from the local gallery directory, and lets the
 * user select entries to delete, download or share. The intent extra fromWhere picks the mode:
 * "camera_lib" builds the list from the application's fileslist, and any other value loads the
 * gallery directory. The adapter and every handler read the same files list, which is also held by
 * AeeApplication. The select label and a long press switch selection mode through isSelected, and
 * the handlers update selectedNum, each entry's flags and the bottom icons together. Photos load
 * through Universal Image Loader, while video thumbnails come from FFmpegMediaMetadataRetriever in
 * an AsyncTask, are stored in a DiskLruCache and an LruCache, and are matched back to grid cells
 * by view tags.
 */
package com.SELMETO.MediaPlus2.playback;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DiskLruCache;
import com.SELMETO.MediaPlus2.aeezone.utils.Md5Utils;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.UILCacheFileNameGenerator;
import com.SELMETO.MediaPlus2.aeezone.widge.DeleteProgressDialog;
import com.SELMETO.MediaPlus2.aeezone.widge.DotSelectedNumView;
import com.SELMETO.MediaPlus2.bean.FileContent;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus3.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class AeeSeriesCameraLibraryActivity extends BaseActivity {
	/**
	 * Grid position that onResume restores through setSelection. onDestroy resets it to 0. Because
	 * it is static, it outlives a single instance of this screen.
	 */
	public static int afterScrollPosition;
	/**
	 * Camera listing read from the application in camera mode. Each entry is copied into a
	 * FileAttr in files.
	 */
	private List<FileContent> fileslist;
	private boolean isSelectAll = false;
	/**
	 * While true, a tap on a cell opens the viewer. The select label or a long press sets it to
	 * false, and taps then toggle selection instead.
	 */
	private boolean isSelected = true;
	/**
	 * Count of entries whose selected flag is set. The tap, select-all, select-label and delete
	 * paths each change it by hand, and the bottom icons and the badge are driven from it.
	 */
	private int selectedNum = 0;
	/**
	 * Backing list for the grid. In local mode it is the same list object as the application's
	 * localFiles, so a removal here also changes that list.
	 */
	private List<FileAttr> files = new ArrayList<FileAttr>();


	private ImageView mIv_right;
	private ImageView mIv_delete;
	private GridView mGridView;
	private TextView mTv_select;
	private ImageView mIv_lib_back;
	private TextView mTv_selectAllOrNone;
	private DotSelectedNumView mSelectedNumView;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private MyAdapter mAdapter;
	private String mFromWhere;
	private Dialog mDelete_Dialog;
	protected DeleteProgressDialog mProgressDialog;

	protected boolean isLocalFile;

	private UILCacheFileNameGenerator mFileNameGenerator;

	private DiskLruCache diskLruCache;// 用来永久保存缩略图的
	private LruCache<String, Bitmap> lruCache;// 用来快速显示缩略图的

	private Bitmap videoBitmap;
	private FFmpegMediaMetadataRetriever ffmr;
	/**
	 * Running thumbnail tasks keyed by grid position. A new task for the same position replaces
	 * the map entry, and onPostExecute removes it.
	 */
	HashMap<Integer, LoadVideoThumbnailAsync> task = new HashMap<Integer, LoadVideoThumbnailAsync>();
	public int start = 0;
	/**
	 * Failure count that the 32793 branch of handleMessage reports and then clears.
	 */
	public int deleteFailCount = 0;
	private final String TAG = "AeeSeriesCameraLibraryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_library);
		initView();
		initData();
		initListener();
		
	}
	
	/**
	 * Re-runs the onResume logic so the column count follows the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onResume();
	}

	/**
	 * Sets 6 columns in landscape and 4 in portrait, then chooses between a refresh and a new
	 * adapter. Camera mode only refreshes, because initData has already built the adapter. Local
	 * mode refreshes when the application's localFiles is empty. Otherwise it points files at that
	 * list again, builds a fresh adapter and scrolls to afterScrollPosition.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (AppUtil.isLand(this)) {
			mGridView.setNumColumns(6);
		} else {
			mGridView.setNumColumns(4);
		}
		if ("local_lib".equals(mFromWhere)) {							
			if(AeeApplication.getInstance().localFiles.size() == 0){
				if(mAdapter!= null){
					mAdapter.notifyDataSetChanged();
					return ;
				}
			}
			files = AeeApplication.getInstance().localFiles;
		}else{
			if(files!=null&&mAdapter!=null){
				mAdapter.notifyDataSetChanged();
				return ;
			}
		}
		mAdapter = new MyAdapter();
		mGridView.setColumnWidth(6);
		mGridView.setAdapter(mAdapter);
		mGridView.setSelection(afterScrollPosition);
	};

	private void initView() {
		mGridView = (GridView) findViewById(R.id.library_gv);
		mIv_delete = (ImageView) findViewById(R.id.library_delete_iv);
		mIv_right = (ImageView) findViewById(R.id.library_right_iv);
		mTv_select = (TextView) findViewById(R.id.select_tv);
		mSelectedNumView = (DotSelectedNumView) findViewById(R.id.dotSelectedNumView);
		mIv_lib_back = (ImageView) findViewById(R.id.iv_lib_back);
		mTv_selectAllOrNone = (TextView) findViewById(R.id.tv_done);
	}

	/**
	 * Builds both thumbnail caches and the loader options first, because the adapter created at
	 * the end binds cells that use them. A "camera_lib" extra converts the application's fileslist
	 * and publishes the result as filesAee. Any other value, including a missing extra, loads the
	 * gallery directory into the application's localFiles and shares that list.
	 */
	private void initData() {
		createLruCache();
		createDiskLruCache();

		// RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_POWER_OF_2 decodes at a
		// reduced power-of-two scale. The loading_libpic drawable shows until the image arrives.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_libpic)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();

		mFileNameGenerator = new UILCacheFileNameGenerator();

		mFromWhere = getIntent().getStringExtra("fromWhere");
		if ("camera_lib".equals(mFromWhere)) {
			fileslist = AeeApplication.getInstance().fileslist;
			// A null fileslist leaves files empty, so the grid shows nothing.
			if (fileslist != null) {
				for (int i = 0; i < fileslist.size(); i++) {
					FileContent fileContent = fileslist.get(i);
					Log.i("AeeSeriesCameraLibraryActivity", "fileContent=" + fileContent.toString());
					FileAttr fileAttr = new FileAttr( fileContent.getName(), null ,true, fileContent.getUrl(), false );
					fileAttr.setName(fileContent.getName());
					Log.i("AeeSeriesCameraLibraryActivity",fileAttr.toString());
					files.add(fileAttr);
				}
			}
			AeeApplication.getInstance().filesAee = files;
			mIv_right.setImageResource(R.drawable.btn_download_n);
		}else{
			mIv_right.setImageResource(R.drawable.library_share_unpressed);
			AeeApplication.getInstance().localFiles =SortFiles.getDownloadFiles(AeeConstants.AEE_GALLERY_PATH);
			files = AeeApplication.getInstance().localFiles;
		}
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * 取得DiskLruCache
	 */
	private void createDiskLruCache() {

		// Thumbnails go under a videoThumbnailCache directory from SortFiles.getDiskCacheDir,
		// which is created if absent, and the app version is passed to DiskLruCache.open. If open
		// throws, diskLruCache stays null. Thumbnail tasks then return null from their catch
		// block, and onDestroy skips the close.
		File key = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
		if (!key.exists()) {
			key.mkdirs();
		}
		int appVersion = AppUtil.getAppVersion(mContext);
		try {
			diskLruCache = DiskLruCache.open(key, appVersion, 1, 10485760L);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取得缓存 LruCache
	 * 
	 */
	private void createLruCache() {
		// 可用内存的1/8大小
		int maxMemory = (int) Runtime.getRuntime().maxMemory();

		// The limit and sizeOf are both in bytes, so entries are evicted once the total of their
		// getByteCount values exceeds the limit. For example, a 256 MB heap limit gives 33554432
		// bytes.
		int cacheSize = maxMemory / 8;

		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			};
		};
	}

	/**
	 * Runs after initData because the scroll listener set in gridViewListener needs imageLoader.
	 */
	private void initListener() {
		selectListener();
		gridViewListener();
		deleteListener();
		downLoadOrShareListener();
		backListener();
		selectAllOrNoneListener();
	}

	/**
	 * 全选或者全不选
	 */
	private void selectAllOrNoneListener() {


		mTv_selectAllOrNone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only in selection mode. isSelectAll flips after each use, so taps alternate
				// between selecting every entry and clearing all of them, and selectedNum, the
				// badge and the label text are set to match.
				if(!isSelected){
					if(isSelectAll){
						// 全不选
						for (int i = 0; i < files.size(); i++) {
							files.get(i).setSelected(false);
						}
						// Clearing need2DownloadFiles keeps it in line with the selection, since
						// the select-all branch adds every entry to it.
						AeeApplication.getInstance().need2DownloadFiles.clear();
						mAdapter.notifyDataSetChanged();
						mSelectedNumView.setVisibility(View.GONE);
						selectedNum = 0;
						setBottomPicStates();
						mTv_selectAllOrNone.setText(getResources().getString(R.string.library_selectAll));
					}else{
						// 全选
						if(files == null||files.size()==0){
							return;
						}
						if(AeeApplication.getInstance().need2DownloadFiles == null ){
							AeeApplication.getInstance().need2DownloadFiles = new ArrayList<FileAttr>();
						}
						for (int i = 0; i < files.size(); i++) {
							files.get(i).setSelected(true);
							AeeApplication.getInstance().need2DownloadFiles.add(files.get(i));
						}
						mAdapter.notifyDataSetChanged();
						mSelectedNumView.setVisibility(View.VISIBLE);
						mSelectedNumView.setSelectedNum(files.size());
						selectedNum = files.size();
						setBottomPicStates();
						mTv_selectAllOrNone.setText(getResources().getString(R.string.library_selectNone));
					}
					isSelectAll = !isSelectAll;
				}
			}
		});

	}

	private void backListener() {
		mIv_lib_back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clears both the selection and the selectable marks before finishing, because
				// these FileAttr objects are also held in application lists and would otherwise
				// keep the flags for the next screen.
				for (int i = 0; i < files.size(); i++) {
					files.get(i).isSelectedPre = false;
					files.get(i).setSelected(false);
				}
				finish();
			}
		});

	}

	private void downLoadOrShareListener() {
		// 下载或者分享
		mIv_right.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Camera mode rebuilds need2DownloadFiles from the selected flags, so earlier
				// contents are dropped. It then starts SeriesDownLoadActivity with an intent that
				// carries no extras.
				if ("camera_lib".equals(mFromWhere)) {
					if (selectedNum == 0) {
						ToastUtil.showInfo(R.string.library_download, true);
					} else {
						AeeApplication.getInstance().need2DownloadFiles.clear();
						for (int i = 0; i <files.size(); i++) {
							if(files.get(i).getSelected()){
								AeeApplication.getInstance().need2DownloadFiles.add(files.get(i));
							}
						}
						Intent intent = new Intent(AeeSeriesCameraLibraryActivity.this, SeriesDownLoadActivity.class);
						startActivity(intent);
					}

				} else {
					if (selectedNum == 0) {
						ToastUtil.showInfo(R.string.library_share, true);
					} else if (selectedNum == 1) {
						// Sharing happens only when exactly one entry is selected, and the loop
						// shares that entry. The share text is the fifth underscore-separated part
						// of the file name, so "p0_p1_p2_p3_p4.JPG" gives "p4.JPG", and the name
						// needs at least five parts.
						for (FileAttr fileAttr : files) {
							if (fileAttr.getSelected()) {
								String name2Filter = fileAttr.getName();
								String url = AeeConstants.AEE_GALLERY_PATH + File.separator +name2Filter;
								String nameFilter = name2Filter.split("_")[4];
								OnekeyShare oks = new OnekeyShare();
								oks.setTitle(getString(R.string.share));
								oks.setText(nameFilter);
								oks.setImagePath(url);
								oks.show(AeeSeriesCameraLibraryActivity.this);
							}

						}
					}
				}

			}

		});
	}

	/**
	 * With nothing selected, a hint toast appears instead of the confirmation dialog, so
	 * deleteSelectedFile only runs while selectedNum is above zero.
	 */
	private void deleteListener() {
		// 删除监听
		mIv_delete.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (selectedNum == 0) {
					ToastUtil.showInfo(R.string.library_delete, true);
				} else {
					showDeleteDialog();
				}
			}
		});
	}

	/**
	 * Builds a new dialog anchored to the bottom on every call and keeps it in mDelete_Dialog,
	 * which both buttons dismiss.
	 */
	private void showDeleteDialog() {
		View deleteDialog_View = View.inflate(this, R.layout.deletedialog_layout, null);

		Builder builder = new AlertDialog.Builder(this);
		builder.setView(deleteDialog_View);
		mDelete_Dialog = builder.create();

		Window window = mDelete_Dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DeleteDialogStyle);

		mDelete_Dialog.show();

		setDeleteDialogListener((TextView) deleteDialog_View.findViewById(R.id.confirmdelete_tv),
				(TextView) deleteDialog_View.findViewById(R.id.canceldelete_tv));
	}

	/**
	 * Confirm starts the background delete before dismissing. The delete shows its progress in the
	 * separate DeleteProgressDialog.
	 */
	private void setDeleteDialogListener(TextView confirmdelete_tv, TextView canceldelete_tv) {
		confirmdelete_tv.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				deleteSelectedFile();
				mDelete_Dialog.dismiss();
			}
		});
		canceldelete_tv.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mDelete_Dialog.dismiss();
			}
		});
	}

	/**
	 * Runs on a worker thread and deletes each selected file by sending AMBA_DEL_FILE to the
	 * camera, or in local mode by removing the gallery file. Only entries whose delete succeeds
	 * leave the list and lower selectedNum. Failed
	 * entries stay selected, so afterwards selectedNum equals the number of failures.
	 */
	protected void deleteSelectedFile() {
		// The dialog's maximum comes from selectedNum here, before the worker starts decrementing
		// it.
		showProgressDialog();
		// The worker iterates over and removes from this copy, so files itself changes only later,
		// on the main thread.
		final List<FileAttr> toDelete = new ArrayList<FileAttr>(files);

		new Thread(new Runnable() {
			public void run() {
				// finish counts every selected entry tried, including failures, so progress skips
				// past failed ones. With three selected and the second failing, progress goes 1
				// and then 3.
				int finish = 0;
				Iterator<FileAttr> iterator = toDelete.iterator();
				final List<String> deleteFiles = new ArrayList<String>();
				while (iterator.hasNext()) {
					FileAttr fileAttr = iterator.next();
					if (fileAttr.isSelected()) {
						finish++;
						String filename = fileAttr.getName();
						
						boolean deleted;
						if ("local_lib".equals(mFromWhere)) {
							deleted = new File(AeeConstants.AEE_GALLERY_PATH + File.separator + filename).delete();
						} else {
							SendMsg deleteMsg = new SendMsg(Constants.AMBA_DEL_FILE, filename, null);
							
							ReceiveMsg delMsg = ControlCMD.getInstance().cmd(deleteMsg);
							// A missing reply counts as a failure, as does any nonzero rval.
							deleted = delMsg != null && delMsg.getRval() == 0;
						}
						if (deleted) {
							mProgressDialog.setProgress(finish);
							deleteFiles.add(filename);
							iterator.remove();
							selectedNum--;
						} else {
							MyToast.showInfo("Delete " + filename + " Failed", true);
						}

					}
				}
				// The list and views may only be touched on the main thread, so the removals,
				// dialog, counter and adapter refresh are posted through mHandler.
				mHandler.post(new Runnable() {				
					@Override
					public void run() {
						// The application's list is updated first, and then delSeriesCameraFile
						// removes the same names from files.
						AeeApplication.getInstance().delSeriesCameraFile(deleteFiles);
						delSeriesCameraFile(deleteFiles);
						if(mProgressDialog !=null&&mProgressDialog.isShowing()){
							mProgressDialog.hide();
						}
						// selectedNum now equals the number of failures, so the badge stays while
						// any entries remain selected.
						if(selectedNum > 0){
							mSelectedNumView.setVisibility(View.VISIBLE);
							mSelectedNumView.setSelectedNum(selectedNum);
						}else{
							mSelectedNumView.setVisibility(View.GONE);
						}
						
						mAdapter.notifyDataSetChanged();
					}
				});                   
			}

			
		}).start();
	}
	
	// delete <String> name
	private void delSeriesCameraFile(List<String> deleteFiles) {

		// For each deleted name, removes the first entry in files whose name matches ignoring
		// case. The break stops after one match, so two entries with the same name need two
		// occurrences in deleteFiles. Names with no match are ignored.
		for (int i = 0; i < deleteFiles.size(); i++) {
			for (int j = 0; j < files.size(); j++) {
				if(deleteFiles.get(i).equalsIgnoreCase(files.get(j).getName())){
					files.remove(j);
					break;
				}				
			}
		}
	}

	/**
	 * Clears the cached thumbnail of one deleted entry. Any name not ending in ".JPG"
	 * (case-sensitive) is treated as a video and sent to handleMessage through mHandler. That
	 * branch removes the DiskLruCache entry keyed by the MD5 of strDownload plus the name, which
	 * is the key LoadVideoThumbnailAsync uses for the remote URL form. For a photo, the file that
	 * SortFiles.getDiskCacheDir resolves for the generated name of URI plus file name is deleted.
	 */
	private void deleteFileCache(FileAttr fileAttr, String filename) {
		/*
		 * 如果是视频，直接就在磁盘缓存里清视频的缩略图
		 */
		if (!filename.endsWith(".JPG")) {
			// 说明是视频
			Message msg = new Message();
			msg.what = 32792;
			msg.obj = filename;
			mHandler.sendMessage(msg);
		} else {
			/*
			 * 如果是图片，删除对应的磁盘缓存文件
			 */
			File diskCacheDir = SortFiles.getDiskCacheDir(this, mFileNameGenerator.generate(fileAttr.getUri()+ fileAttr.getName()));
						
			if (diskCacheDir.exists()) {
				diskCacheDir.delete();
			}
		}

	}

	/**
	 * The 32792 branch removes one video thumbnail from the disk cache. The 32793 branch finishes
	 * a delete: it reports and resets deleteFailCount, drops every entry still flagged selected,
	 * hides the progress dialog, and refreshes the grid and the bottom icons. Every message also
	 * reaches super.handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 32792:
			String filename = (String) msg.obj;
			clearDiskLrucache(Md5Utils.md5(AeeApplication.getInstance().strDownload + filename));
			break;
		case 32793:
			if (deleteFailCount != 0) {
				Toast.makeText(this, getResources().getString(R.string.deletefail) + " " + deleteFailCount,
						Toast.LENGTH_SHORT).show();
				deleteFailCount = 0;
			}

			Iterator<FileAttr> iterator = files.iterator();
			while (iterator.hasNext()) {
				FileAttr fileAttr = iterator.next();
				if (fileAttr.isSelected()) {
					iterator.remove();
				}
			}
			if (mProgressDialog.isShowing()) {
				mProgressDialog.hide();
			}
			/*
			 * 没有文件时只刷新，否则重新设置Adapter
			 */
			if (files.size() == 0) {
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new MyAdapter();
				mGridView.setAdapter(mAdapter);
			}
			if (selectedNum == 0) {
				mSelectedNumView.setVisibility(View.GONE);
				mIv_delete.setImageResource(R.drawable.library_delete_unpressed);
				if("camera_lib".equals(mFromWhere)){
					mIv_right.setImageResource(R.drawable.btn_download_n);
				}else{
					mIv_right.setImageResource(R.drawable.library_share_unpressed);
				}
			} else {
				mSelectedNumView.setSelectedNum(selectedNum);
			}
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 清理DiskLruCache
	 * 
	 */
	public void clearDiskLrucache(String key) {
		// A removal error is only printed, so the entry stays in the cache.
		try {
			diskLruCache.remove(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the dialog once and reuses it afterwards. Each call resets its maximum to the
	 * current selectedNum and its progress to 0, and touches outside the dialog do not close it.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new DeleteProgressDialog(mContext);
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMax(selectedNum);
		mProgressDialog.setProgress(0);
		mProgressDialog.show();

	}

	/**
	 * In selection mode a tap toggles the entry's selected flag, and otherwise it opens
	 * ShowPicOrVideoActivity with the position and the mode string. The bottom icons are refreshed
	 * either way. The tapped cell's check mark is set directly, so the change shows without a full
	 * refresh. PauseOnScrollListener is built with pauseOnScroll false and pauseOnFling true, so
	 * image loading pauses only while flinging.
	 */
	private void gridViewListener() {
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				ImageView iv_selected = (ImageView) view.findViewById(R.id.item_selected_iv);
				if (!isSelected) {
					if(AeeApplication.getInstance().need2DownloadFiles == null ){
						AeeApplication.getInstance().need2DownloadFiles = new ArrayList<FileAttr>();
					}
					if (!files.get(position).getSelected()) {
						files.get(position).setSelected(true);
						iv_selected.setVisibility(View.VISIBLE);
						selectedNum++;

						if (selectedNum != 0) {
							mSelectedNumView.setVisibility(View.VISIBLE);
							mSelectedNumView.setSelectedNum(selectedNum);
						}
					} else {
						iv_selected.setVisibility(View.GONE);
						files.get(position).setSelected(false);
						selectedNum--;

						if (selectedNum == 0) {
							mSelectedNumView.setVisibility(View.GONE);
						} else {
							mSelectedNumView.setSelectedNum(selectedNum);
						}
					}
				} else {
					if ("camera_lib".equals(mFromWhere)) {

						Intent intent = new Intent(AeeSeriesCameraLibraryActivity.this,
								com.SELMETO.MediaPlus2.aeezone.activity.ShowPicOrVideoActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("fromWhere", "camera_lib");
						startActivity(intent);
					} else {
						Intent intent = new Intent(AeeSeriesCameraLibraryActivity.this,
								com.SELMETO.MediaPlus2.aeezone.activity.ShowPicOrVideoActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("fromWhere", "local_lib");
						startActivity(intent);
					}
				}
				setBottomPicStates();
			}

		});
		mGridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
		// Returning true consumes the long press, so the item click handler does not also run for
		// it.
		mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				mTv_selectAllOrNone.setVisibility(View.VISIBLE);
				mTv_select.setTextColor(Color.GRAY);
				mTv_select.setText(R.string.dialog_right_text);
				// This enters selection mode like the select label does, but it does not clear
				// existing selections.
				isSelected = false;
				for (int i = 0; i < files.size(); i++) {
					files.get(i).isSelectedPre = true;
				}
				mAdapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	/**
	 * Each tap flips isSelected. Entering selection mode shows the select-all label and marks
	 * every entry selectable through isSelectedPre. Leaving it clears the selected and selectable
	 * flags, resets selectedNum to 0, hides the badge, and restores the unpressed icons and the
	 * red label.
	 */
	private void selectListener() {
		mTv_select.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (isSelected) {
					mTv_selectAllOrNone.setVisibility(View.VISIBLE);
					mTv_select.setTextColor(Color.GRAY);
					mTv_select.setText(R.string.dialog_right_text);
					for (int i = 0; i < files.size(); i++) {
						files.get(i).isSelectedPre = true;
					}
					// The refresh is skipped when the list is empty.
					if(files.size()!=0){
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if(files.size()!=0){
						mAdapter.notifyDataSetChanged();
					}
					mTv_selectAllOrNone.setVisibility(View.GONE);
					mIv_delete.setImageResource(R.drawable.library_delete_unpressed);
					if("camera_lib".equals(mFromWhere)){
						mIv_right.setImageResource(R.drawable.btn_download_n);
					}else{
						mIv_right.setImageResource(R.drawable.library_share_unpressed);
					}
					mTv_select.setTextColor(Color.RED);
					mTv_select.setText(R.string.lib_select);
					mSelectedNumView.setVisibility(View.GONE);
					selectedNum = 0;
					for (int i = 0; i < files.size(); i++) {
						files.get(i).setSelected(false);
						files.get(i).isSelectedPre = false;
						mAdapter.notifyDataSetChanged();
					}
				}

				isSelected = !isSelected;
			}

		});
	}

	/**
	 * Delete shows as pressed whenever anything is selected. Camera mode shows download as pressed
	 * for any nonzero count. Local mode shows share as pressed only for exactly one selection,
	 * matching the share handler, which acts only in that case.
	 */
	private void setBottomPicStates() {
		if (selectedNum != 0) {
			mIv_delete.setImageResource(R.drawable.library_delete_pressed);
			if("camera_lib".equals(mFromWhere)){
				mIv_right.setImageResource(R.drawable.btn_download_h);	
			}else{
				if (selectedNum == 1) {
					mIv_right.setImageResource(R.drawable.library_share_pressed);
				} else {
					mIv_right.setImageResource(R.drawable.library_share_unpressed);
				}
			}
		} else {
			mIv_delete.setImageResource(R.drawable.library_delete_unpressed);
			if("camera_lib".equals(mFromWhere)){
				mIv_right.setImageResource(R.drawable.btn_download_n);
			}else{
				mIv_right.setImageResource(R.drawable.library_share_unpressed);
			}
		}

	}

	/**
	 * Prefers a copy already in the gallery directory: if that file exists, its absolute path is
	 * returned, and otherwise the result is strDownload plus the name. The result serves as the
	 * cell's view tag, and its MD5 is the disk cache key.
	 */
	private String getVideoThumbnailUrl(int position) {
		String localFileName = AeeConstants.AEE_GALLERY_PATH + File.separator + files.get(position).getName();
		File file = new File(localFileName);
		if(file.exists()){
			// 离线文件--AEE_Gallery--缩略图
			return file.getAbsolutePath();						
		}else{
			//网络视频、在线图片
			return AeeApplication.getInstance().strDownload + files.get(position).getName();
		}

	}	

	/**
	 * 设置视频的缩略图，先判断当前的内存缓存是否有该缩略图，如果有的话，就取来显示
	 * 
	 * @param position
	 *            当前的position位置
	 */
	private void setVideoThumbnaiFromLruCache(String url, ImageView iv_content,
			ImageView play, int position) {

		// On a miss nothing is drawn now. The task started below finds the cell again by its tag
		// when it finishes.
		Bitmap bitmap = lruCache.get(url);
		if (bitmap != null) {
			iv_content.setImageBitmap(bitmap);
			play.setVisibility(View.VISIBLE);
		} else {

			setVideoThumbnai2DiskLrucache(url, play, position);
		}
	}

	/**
	 * 异步下载Bitmap ，然后将网络上取到的视频缩略图放到DiskLruCache和lrucache中
	 */
	private void setVideoThumbnai2DiskLrucache(String url, ImageView iv_content, int position) {

		// The task is stored under its position, replacing any earlier map entry for that
		// position.
		LoadVideoThumbnailAsync task = new LoadVideoThumbnailAsync(position);
		task.execute(url);

		this.task.put(position, task);
	}

	/**
	 * Produces one video thumbnail in the background: it fills the disk cache if needed, decodes
	 * the cached PNG and passes the bitmap to onPostExecute. path is kept so onPostExecute can
	 * find the cell by the tag that getView set.
	 */
	class LoadVideoThumbnailAsync extends AsyncTask<String, Void, Bitmap> {

		private String path = null;

		private String videoTime = "";
		private int position;

		public LoadVideoThumbnailAsync(int position) {
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			path = params[0];
			// The same MD5 key is used for the disk cache and for the lruCache put below.
			String key = Md5Utils.md5(path);

			DiskLruCache.Editor edit = null;
			OutputStream out = null;
			try {
				DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
				// On a miss, an editor writes an 80x80 PNG into stream 0. A path that exists on
				// disk is read directly, and anything else goes through downloadVideoThumbnai.
				// commit publishes the entry, abort discards it, and a null editor skips writing.
				if (snapshot == null) {

					edit = diskLruCache.edit(key);

					if (edit != null) {
						out = edit.newOutputStream(0);

						File file = new File(path);
						
						if (file.exists()) {
							// 本地
							if (downloadLocalVideoThumbnai(path, out)) {
								edit.commit();
							} else {
								edit.abort();
							}
						} else {
							// 网络
							if (downloadVideoThumbnai(path, out)) {
								edit.commit();
							} else {
								edit.abort();
							}
						}
					}

					diskLruCache.flush();
				} else {
					// A hit is closed here and opened again below, so both cases decode through
					// the same code.
					snapshot.close();
				}

				snapshot = diskLruCache.get(key);

				if (snapshot != null) {
					// 放到bitmap中
					Bitmap bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
					snapshot.close();
					if (bitmap != null) {
						lruCache.put(key, bitmap);
						return bitmap;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		/**
		 * Looks up the cell and its play icon by the tags getView assigned. A recycled cell that
		 * is now tagged for another file is not found, so the bitmap is not drawn into the wrong
		 * item. The size check skips positions past the end of the list after a delete. The stored
		 * bitmap lets getView skip the task next time.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {

			super.onPostExecute(result);

			ImageView iv_content = (ImageView) mGridView.findViewWithTag(path);
			ImageView play = (ImageView)mGridView.findViewWithTag(path + "play");
						
			if (iv_content != null && result != null) {	
				
				if( position < files.size()) {
					iv_content.setImageBitmap(result);

					play.setVisibility(View.VISIBLE);
					files.get(position).bitmap = result;
				}
			}
			task.remove(position);
		}

	}

	/**
	 * 网络
	 * 
	 * @param url
	 */
	public boolean downloadVideoThumbnai(String url, OutputStream out) {
		Bitmap bitmap = null;
		try {
			DiskLruCache.Snapshot snapshot = diskLruCache.get(Md5Utils.md5(url));
			if (snapshot != null) {
				InputStream inputStream = snapshot.getInputStream(0);
				bitmap = BitmapFactory.decodeStream(inputStream);
				snapshot.close();
			} else {
				bitmap = getViedeoThumbnail(url);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap extractThumb = ThumbnailUtils.extractThumbnail(bitmap, 80,
				80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		boolean compress = extractThumb != null
				&& extractThumb.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (bitmap != null) {
			bitmap.recycle();
		}
		return compress;

	}

	/**
	 * 本地
	 * 
	 * @param url
	 */

	public boolean downloadLocalVideoThumbnai(String url, OutputStream out) {
		// Works like downloadVideoThumbnai but without the cache check. url is a file path here,
		// and a frame that cannot be read gives false.
		Bitmap bitmap = null;
		bitmap = getViedeoThumbnail(url);
		Bitmap extractThumb = ThumbnailUtils.extractThumbnail(bitmap, 80,
				80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		boolean compress = extractThumb != null
				&& extractThumb.compress(Bitmap.CompressFormat.PNG, 100, out);
		return compress;

	}

	/**
	 * Grabs the sync frame closest to time 1000 (microseconds in this retriever API) from a file
	 * path or URL. A frame wider than 640 pixels is cut down to an 80x80 center crop here, while
	 * narrower ones come back at full size for the callers to crop. An IllegalArgumentException
	 * yields null, and the retriever is released in every case.
	 */
	private Bitmap getViedeoThumbnail(String url) {	
		
		try {
			ffmr = new FFmpegMediaMetadataRetriever();
			ffmr.setDataSource(url);			
			Bitmap frameAtTime = ffmr.getFrameAtTime(1000,
					FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			videoBitmap = frameAtTime;
			
			if(frameAtTime!=null) {
				if(frameAtTime.getWidth() > 640){ 
					videoBitmap = ThumbnailUtils.extractThumbnail(frameAtTime,
							80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);				
				}
			}				
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			videoBitmap = null;
		} finally{
			ffmr.release();
		}
		
		return videoBitmap;
	}

	/**
	 * Grabs a frame with the platform retriever and returns the frame getFrameAtTime picks, or
	 * null when the source cannot be read. From API 14 it uses the overload that takes a header
	 * map, here an empty one. Errors from release are ignored so they cannot replace the result.
	 */
	private Bitmap createVideoThumbnail(String filePath, int kind, int defaultDuration) {
		Bitmap videoThumbnail;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (Build.VERSION.SDK_INT >= 14) {
				retriever.setDataSource(filePath, new HashMap<String, String>());
			} else {
				retriever.setDataSource(filePath);
			}
			videoThumbnail = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			videoThumbnail = null;
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
			videoThumbnail = null;
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException | java.io.IOException ex) {
				// Ignore failures while cleaning up.
			}
		}

		return videoThumbnail;
	}

	/**
	 * MyAdapter
	 * 
	 */
	private class MyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
		
		/**
		 * Stores the bitmap that Universal Image Loader delivers on the entry at its position, so
		 * getView can draw it directly next time. The bounds check skips positions past the end of
		 * the list.
		 */
		public class MyLoadingCallback implements ImageLoadingListener {
			private int position;

			public MyLoadingCallback(int position) {
				this.position = position;
			}
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(files.size()-1  >= position){
					files.get(position).bitmap = loadedImage;
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		}
		
		/**
		 * Cell views found once per inflated row and kept in that view's tag for reuse.
		 */
		private class ViewHolder {
			ImageView iv_selected;
			ImageView iv_selectedpre;
			ImageView iv_content;
			ImageView mIv_play;
		}
		

		/**
		 * The click handlers read files by position, so these return placeholder values.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Every item shares header id 0 from getHeaderId, so the sticky-header grid shows a single
		 * group, and its header text view is made 1 pixel high.
		 */
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder = null;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = View.inflate(mContext, R.layout.header, null);
				holder.mTextView = (TextView) convertView.findViewById(R.id.header);		
				holder.mTextView.setHeight(1);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			return convertView;
		}

		public long getHeaderId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(AeeSeriesCameraLibraryActivity.this, R.layout.item_library, null);
				holder = new ViewHolder();
				holder.iv_selected = (ImageView) convertView.findViewById(R.id.item_selected_iv);
				holder.iv_selectedpre = (ImageView) convertView.findViewById(R.id.item_selectedpre_iv);
				holder.iv_content = (ImageView) convertView.findViewById(R.id.item_content_iv);
				holder.mIv_play = (ImageView)convertView.findViewById(R.id.iv_play);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			files.get(position).iv_content = holder.iv_content;
						
			holder.mIv_play.setVisibility(View.GONE);
			holder.iv_content.setImageResource(R.drawable.loading_libpic);
			if (files.get(position).isSelectedPre) {
				holder.iv_selectedpre.setVisibility(View.VISIBLE);
			} else {
				holder.iv_selectedpre.setVisibility(View.GONE);
			}

			if ("camera_lib".equals(mFromWhere)) {
				String url = files.get(position).getUri();
				String filename = files.get(position).getName();
				Log.i("AeeSeriesCameraLibraryActivity", "uri ="+ url+"name="+files.get(position).getName());
				
				// 在线
				if (filename.endsWith(".JPG")) {
					holder.mIv_play.setVisibility(View.GONE);		
					// 获取原图的缓存大图 显示
					
					Bitmap bitmap = files.get(position).bitmap;
					
					if(bitmap!=null) {
						holder.iv_content.setImageBitmap(bitmap);
						
					}else {
						// 从网络上获取
						Log.i("AeeSeriesCameraLibraryActivity", "uri ="+ url+files.get(position).getName());
						imageLoader.displayImage(url + filename,
								holder.iv_content, options, new MyLoadingCallback(position));						
					}
					
					
				} else {												
					//取出缩略图
						Bitmap bitmap = files.get(position).bitmap;						
						
						if(bitmap != null) {
							holder.iv_content.setImageBitmap(bitmap);
							holder.mIv_play.setVisibility(View.VISIBLE);
							
						}else {							
							String videoThumbnailUrl= getVideoThumbnailUrl(position);												
							// The tags must be set before the task starts so that
							// LoadVideoThumbnailAsync can find this exact cell when it finishes.
							holder.iv_content.setTag(videoThumbnailUrl);
							holder.mIv_play.setTag(videoThumbnailUrl + "play");
							setVideoThumbnaiFromLruCache(videoThumbnailUrl, holder.iv_content,
									holder.mIv_play,position);		
						}							
 				}

			} else {

				// 本地
				String url = AeeConstants.AEE_GALLERY_PATH + File.separator + files.get(position).getName();
				// 图片
				if (url.endsWith(".JPG")) {
					holder.mIv_play.setVisibility(View.GONE);
					// 显示缓存到本地的文件
					
					Bitmap bitmap = files.get(position).bitmap;
					if(bitmap !=null) {
						holder.iv_content.setImageBitmap(bitmap);
					}else {
						Environment.getExternalStorageDirectory().getAbsolutePath();					
						imageLoader.displayImage("file:///" + url, holder.iv_content, options,new MyLoadingCallback(position));
					}
				} else {
					// 视频
					
					Bitmap bitmap = files.get(position).bitmap;
					if(bitmap!=null) {
						holder.iv_content.setImageBitmap(bitmap);
						holder.mIv_play.setVisibility(View.VISIBLE);
					}else {
						String videoThumbnailUrl= getVideoThumbnailUrl(position);
						holder.iv_content.setTag(videoThumbnailUrl);
						holder.mIv_play.setTag(videoThumbnailUrl + "play");
						setVideoThumbnaiFromLruCache(videoThumbnailUrl, holder.iv_content,
								holder.mIv_play,position);									
					}
				}
			}

			// The check mark follows the entry's flag on every bind, so a recycled view never
			// carries another item's mark.
			if (files.get(position).getSelected()) {
				holder.iv_selected.setVisibility(View.VISIBLE);
			} else {
				holder.iv_selected.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * A null list counts as empty.
		 */
		public int getCount() {
			return files != null ? files.size() : 0;
		}

	}

	/**
	 * Keeps the header's text view in the header view's tag.
	 */
	public static class HeaderViewHolder {
		public TextView mTextView;
	}

	/**回退的时候全不选
	 * 
	 */
	@Override
	public void onBackPressed() {
		// isSelectedPre is left for onDestroy to clear.
		for (int i = 0; i < files.size(); i++) {
			files.get(i).setSelected(false);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Clears the selectable marks on the shared entries, resets the static scroll position so
		// the next visit starts at the top, and closes the disk cache. A cache that failed to open
		// is null and skipped.
		for (int i = 0; i < files.size(); i++) {
			files.get(i).isSelectedPre = false;
		}
		afterScrollPosition = 0;
		if (diskLruCache != null) {
			try {
				diskLruCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

}
