/*
 * Downloads the camera files queued in the application's selected-task list into the gallery
 * folder and shows each file's progress in a list. A single-thread executor walks bean_list from
 * downloadIndex and fetches each file through FileOperation. Meanwhile a Timer checks the growing
 * local file every 110 ms and posts its percentage to the handler. handleMessage redraws the rows
 * and moves downloadIndex on when a file reaches 100. The worker, the timer and the handler share
 * bean_list, downloadIndex and downloadIcatchFile, mostly under a lock on bean_list; rows can be
 * cancelled one by one, and leaving while files are waiting or loading asks for confirmation.
 */
package com.lannotix.wcmapp3.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.bean.S91DownloadBean;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.global.sdk.SDKEvent;
import com.SELMETO.MediaPlus2.aeezone.widge.MyCustomTransparentDialog;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.SDKAPI.FileOperation;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AeeS91DownloadActivity extends BaseActivity {
	private ImageView mIv_lib_back;
	private ListView mDownload_file_list;
	
	/**
	 * The same list object as the application's selected-task list, not a copy; it is only read
	 * here.
	 */
	private LinkedList<ICatchFile> downloadList;
	private SDKEvent sdkEvent;
	private Timer downloadProgressTimer;
	private static final int UPDATE_LOADING_PROGRESS = 1;
	public static final int CANCEL_DOWNLOAD_SINGLE = 2;
	public static final int CANCEL_DOWNLOAD_ALL = 3;
	public static final int UPDATE_TOTAL_PROGRESS = 4;
	public static final int ALL_TASK_COMPLETED = 5;
	private DownloadAdapter adapter;
	/**
	 * One bean per queued file, in queue order, and also the lock for the list and downloadIndex
	 * across threads. Going by the texts getView shows, downloadState 1 is waiting, 2 is loading
	 * and 3 is finished.
	 */
	private ArrayList<S91DownloadBean> bean_list = new ArrayList<S91DownloadBean>();
	private ExecutorService executor;
	private Future<Object> downloadFuture;
	private FileOperation fileOperation = FileOperation.getInstance();
	/**
	 * The file the worker took last. The cancel handler compares it by identity to decide whether
	 * the SDK transfer must be stopped.
	 */
	private ICatchFile downloadIcatchFile;
	/**
	 * Percent of the current file, from 0 to 100, written by the timer and reset to 0 by
	 * handleMessage when a file completes.
	 */
	private long downloadProgress;
	/**
	 * Position in bean_list of the file being fetched; it equals the list size once every file is
	 * done.
	 */
	private int downloadIndex = 0;
	/**
	 * Set on leaving or on losing the connection; the worker checks it before each file and stops.
	 */
	private boolean isBack = false;
	private boolean isHaveDownloading;
	
	private static final int MEDIA_TYPE_IMAGE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		
		initView();
		
		initData();
		
		initListener();
		
	}

	private void initView() {
		mIv_lib_back = (ImageView) findViewById(R.id.iv_download_back);
		 
		mDownload_file_list = (ListView) findViewById(R.id.download_file_list);
	}
	

	private void initData() {
		
		ExitApp.getInstance().addActivity(this);
		
		sdkEvent = new SDKEvent(mHandler);
		sdkEvent.addEventListener(74);
		
		downloadList = AeeApplication.getInstance().s91IsSelectedTaskList;
		
		// With nothing queued, no adapter, worker or timer is created; the null checks in
		// onDestroy cover this.
		if (downloadList.size() == 0) {
			return;
		}
		
		for (int i = 0; i < downloadList.size(); i++) {
			S91DownloadBean bean = new S91DownloadBean(downloadList.get(i), downloadList.get(i).getFileSize(), 0, 0);
			String fileDate=downloadList.get(i).getFileDate();  
			// The local name is the part of the date after the first 'T' followed by the file
			// name, so date 'aTb' and name 'c.jpg' give 'bc.jpg'. The same rule is rebuilt
			// wherever a local path is made, so every copy must change together. A date without
			// 'T' makes arr[1] throw.
			String[] arr=fileDate.split("T");
			File file = new File(AeeConstants.AEES91_GALLERY_PATH+"/"+arr[1]+downloadList.get(i).getFileName());
			// Only a local copy of exactly the camera size counts as finished. A partial copy
			// stays waiting, and the worker deletes it before fetching the file again.
			if (file.exists()) {
				if (file.length() == downloadList.get(i).getFileSize()) {
					bean.downloadState = 3;
				} else {
					bean.downloadState = 1;
				}
			} else {
				bean.downloadState = 1;
			}
			bean_list.add(bean);
		}
		
		adapter = new DownloadAdapter();
		mDownload_file_list.setAdapter(adapter);

		executor = Executors.newSingleThreadExecutor(); 
		// DownloadThread runs as a plain Runnable on the single executor thread, so files are
		// fetched one at a time; it is never started as a Thread of its own.
		downloadFuture = executor.submit(new DownloadThread(), null);
		downloadProgressTimer = new Timer();
		// Runs on the Timer's own thread, from the start and then every 110 ms.
		downloadProgressTimer.schedule(new DownloadProgressTask(), 0,110);
		
	}

	private void initListener() {
		mIv_lib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				judgeDownloadTask();
				if (isHaveDownloading) {
					showBackOutDialog();
				} else {
					finish();
				}
				
			}
		});
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case UPDATE_LOADING_PROGRESS:
				S91DownloadBean localBean = (S91DownloadBean) msg.obj;
				// progressBar is set only once getView has drawn the row, so a row that was never
				// shown keeps its state.
				if (localBean.progressBar != null) {
					localBean.downloadState = 2;
				}
				if (localBean.progress == 100) {
					// Several progress messages of one finished file may be queued: it is counted once.
					synchronized (bean_list) {
						// The bean must still sit at downloadIndex, so a bean that was removed or
						// already passed does not move the index.
						if (bean_list.indexOf(localBean) == downloadIndex) {
							downloadIndex++;
						}
					}
					if (localBean.tv_downloadState != null) {
						localBean.tv_downloadState.setText(R.string.load_finish);
						localBean.progressBar.setVisibility(View.GONE);
						localBean.tv_progress.setVisibility(View.GONE);
						localBean.downloadState = 3;
					}
					downloadProgress = 0;
				}
				adapter.notifyDataSetChanged();
				break;
				
			case AeeApplication.EVENT_CONNECTION_FAILURE:
				// The bound check covers the case where every file is done. The file at
				// downloadIndex may be half-written, so its local copy is deleted before the app
				// closes.
				if (downloadIndex < bean_list.size()) {
				String fileName = bean_list.get(downloadIndex).file.getFileName();
				String fileDate=bean_list.get(downloadIndex).file.getFileDate();  
				String[] arr=fileDate.split("T");
				File file = new File(AeeConstants.AEES91_GALLERY_PATH+"/"+arr[1]+fileName);
				if(file.exists()){
					file.delete();
				}
				}
				// isBack stops the worker at its next check. ExitApp then closes the activities
				// registered with it, including this one, which initData added.
				isBack = true;
				ExitApp.getInstance().exit();
				break;

		}
		return super.handleMessage(msg);
	}

	private class DownloadProgressTask extends TimerTask {
		@Override
		public void run() {
			synchronized (bean_list) {
			// Nothing is posted once downloadIndex has passed the end of the list.
			if (downloadIndex < bean_list.size()) {
				ICatchFile localIcatchFile = bean_list.get(downloadIndex).file;
				String galleryPath = AeeConstants.AEES91_GALLERY_PATH + "/";
				String fileDate=localIcatchFile.getFileDate();  
				String[] arr=fileDate.split("T");
				File file = new File(galleryPath +arr[1] + localIcatchFile.getFileName());
				if (file.exists()) {
					if (file.length() == localIcatchFile.getFileSize()) {
						downloadProgress = 100;
					} else {
						// Integer percent: 512 of 2048 bytes gives 51200 / 2048 = 25. Multiplying
						// first keeps small fractions from truncating to 0. A full-length file
						// gives exactly 100, the value handleMessage needs to advance the index.
						downloadProgress = (file.length() * 100) / localIcatchFile.getFileSize();
					}
				} else {
					downloadProgress = 0;
				}
				bean_list.get(downloadIndex).progress = downloadProgress;
				mHandler.obtainMessage(UPDATE_LOADING_PROGRESS, 0, 0, bean_list.get(downloadIndex)).sendToTarget();
			}
			}
		}
	}
	
	private class DownloadThread extends Thread {
		@Override
		public void run() {
			// Without mounted external storage the loop never runs and downloadIndex stays where
			// it is.
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				String galleryPath = AeeConstants.AEES91_GALLERY_PATH + "/";
				File output = new File(galleryPath);
				if (!output.exists()) {
					output.mkdirs();
				}
				// downloadIndex is advanced by handleMessage once the progress task reports 100%
				while (downloadIndex < bean_list.size()) {
					if (isBack) {
						break;
					}
					// The index is checked again under the lock because a cancel on the UI thread
					// may shrink the list between the loop test and this read.
					synchronized (bean_list) {
						if (downloadIndex >= bean_list.size()) {
							break;
						}
						downloadIcatchFile = bean_list.get(downloadIndex).file;
					}
					String fileDate=downloadIcatchFile.getFileDate();  
					String[] arr=fileDate.split("T");
					File fileExist = new File(galleryPath+arr[1]+ downloadIcatchFile.getFileName());
					if (fileExist.exists()) {
						if (fileExist.length() == downloadIcatchFile
								.getFileSize()) {
							// A complete copy is passed over without moving downloadIndex. The
							// loop comes back to the same file until the timer reports it full and
							// handleMessage advances the index.
							continue;
						} else {
							// The partial copy is removed so the transfer writes a fresh file.
							fileExist.delete();
						}
					}
					Boolean downloaded = false;
					String fileName = null;
					// Only video and image types are fetched; any other type leaves downloaded
					// false and is passed over below.
					if (downloadIcatchFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
						fileName = (downloadIcatchFile.getFileName());
						downloaded =  fileOperation.downloadFile(downloadIcatchFile, galleryPath+arr[1]+fileName);
					} else if (downloadIcatchFile.getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
						fileName = (downloadIcatchFile.getFileName());
						downloaded =  fileOperation.downloadFile(downloadIcatchFile, galleryPath+arr[1]+fileName);
					} 
					// A failed or skipped file is passed over here directly, since its local copy
					// would never reach 100% for the timer to report. The identity check avoids a
					// second advance if the UI already moved the index or removed the bean.
					if (!downloaded) {
						synchronized (bean_list) {
							if (downloadIndex < bean_list.size() && bean_list.get(downloadIndex).file == downloadIcatchFile) {
								downloadIndex++;
							}
						}
						continue;
					}
					synchronized (bean_list) {
						if (downloadIndex < bean_list.size() && bean_list.get(downloadIndex).file == downloadIcatchFile) {
							bean_list.get(downloadIndex).downloadState = 3;
						}
					}
					// Asks the media scanner to index the saved file so gallery apps can list it.
					MediaScannerConnection.scanFile(AeeS91DownloadActivity.this, new String[] { galleryPath+arr[1]+fileName}, null, null);
				}
			}
		}
	}
	
	private static final int MEDIA_TYPE_VIDEO = 1;

	
	private class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (bean_list != null && bean_list.size() != 0) {
				return bean_list.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(AeeS91DownloadActivity.this, R.layout.item_list_download, null);
				holder.mIv_file_image = (ImageView) convertView.findViewById(R.id.iv_file_image);
				holder.mTv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
				holder.mTv_file_state = (TextView) convertView.findViewById(R.id.tv_file_state);
				holder.mTv_file_progress = (TextView) convertView.findViewById(R.id.tv_file_progress);
				holder.mSavetolocation_progressbar = (ProgressBar) convertView.findViewById(R.id.savetolocation_progressbar);
				holder.mDownload_cancel = (ImageView) convertView.findViewById(R.id.download_cancel);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Each bean keeps the widgets of the row last drawn for it, so handleMessage can
			// change texts and visibility directly. A recycled row's widgets pass to whichever
			// bean it draws next.
			bean_list.get(position).progressBar = holder.mSavetolocation_progressbar;
			bean_list.get(position).tv_progress = holder.mTv_file_progress;
			bean_list.get(position).tv_downloadState = holder.mTv_file_state;
			
			int fileHandle =bean_list.get(position).file.getFileHandle();
			// Thumbnails are looked up by file handle in the external cache; if decoding returns
			// null, the image view is left as it was.
			String thumbPath =getExternalCacheDir()+ "/s91thumbnails/" + fileHandle+".jpg";
			String fileName = bean_list.get(position).file.getFileName();
			holder.mTv_file_name.setText(fileName);
			
			Bitmap bm = BitmapFactory.decodeFile(thumbPath);
				if(null != bm){
					holder.mIv_file_image.setImageBitmap(bm);
				}
			
			
			
			// Waiting and loading rows show the cancel button; finished rows hide it, so a
			// finished file cannot be cancelled here.
			if (bean_list.get(position).downloadState == 1) {
					holder.mTv_file_state.setText(R.string.load_waitting);
					
					holder.mSavetolocation_progressbar.setVisibility(View.GONE);
					holder.mTv_file_progress.setVisibility(View.GONE);
						
					holder.mDownload_cancel.setVisibility(View.VISIBLE);
			} else if (bean_list.get(position).downloadState == 3) {
					holder.mTv_file_state.setText(R.string.load_finish);
					holder.mSavetolocation_progressbar.setVisibility(View.GONE);
					holder.mTv_file_progress.setVisibility(View.GONE);
					
					holder.mDownload_cancel.setVisibility(View.GONE);
					
			} else if (bean_list.get(position).downloadState == 2) {
					holder.mTv_file_state.setText(R.string.load_loading);
					holder.mSavetolocation_progressbar.setVisibility(View.VISIBLE);
					
					holder.mTv_file_progress.setVisibility(View.VISIBLE);
					holder.mDownload_cancel.setVisibility(View.VISIBLE);
					holder.mTv_file_progress.setText(bean_list.get(position).progress + "%");
					holder.mSavetolocation_progressbar.setProgress((int) bean_list.get(position).progress);
			}

			holder.mDownload_cancel.setFocusable(true);
			holder.mSavetolocation_progressbar.setFocusable(false);
			
			// A new listener is set on each draw so position matches the row as it is now.
			holder.mDownload_cancel.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						synchronized (bean_list) {
						ICatchFile downcheckFile = bean_list.get(position).file;
						// Only the file the worker is fetching needs the SDK transfer stopped, and
						// its partial copy is deleted only if the cancel succeeds.
						if (downloadIcatchFile == downcheckFile) {
							if (fileOperation.cancelDownload()) {
								String fileName = bean_list.get(position).file.getFileName();
								String fileDate=bean_list.get(position).file.getFileDate();  
								String[] arr=fileDate.split("T");
								String filePath = AeeConstants.AEES91_GALLERY_PATH;
								File file=new File(filePath,arr[1]+fileName);
								if(file.exists()){
									file.delete();
								}
							}
						}
						// Removing a row before downloadIndex shifts the current bean down, so the
						// index follows it: with index 3 and row 1 removed, index 2 names the same
						// file. Removing the current row leaves the index on the next file.
						bean_list.remove(position);
						if (position < downloadIndex) {
							downloadIndex--;
						}
						adapter.notifyDataSetChanged();
						}
					}
					// Returning true consumes the touch, so the row gets no click.
					return true;
				}
			});

			return convertView;
		}

		private class ViewHolder{
			ImageView mIv_file_image;
			TextView mTv_file_name;
			TextView mTv_file_state;
			TextView mTv_file_progress;
			ProgressBar mSavetolocation_progressbar;
			ImageView mDownload_cancel;
		}
	}
	
	
	private void showBackOutDialog() {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
		dialog.show();
		dialog.setCancelBtnText(R.string.cancel);
		dialog.setConfirmBtnText(R.string.sure);
		dialog.setMessage(R.string.download_cancel_warning);
		dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
			
			@Override
			public void onConfirmBtnClick() {
				dialog.dismiss();
				// Stops the transfer and the polling, and sets isBack so the worker leaves its
				// loop instead of taking the next file. An incomplete current file is deleted and
				// a complete one is kept.
				fileOperation.cancelDownload();
				downloadProgressTimer.cancel();
				isBack = true;
				if (downloadIcatchFile != null) {
				String fileDate=downloadIcatchFile.getFileDate();  
				String[] arr=fileDate.split("T");
				File file = new File(AeeConstants.AEES91_GALLERY_PATH+"/"+arr[1]+downloadIcatchFile.getFileName());
				if (file.exists()) {
					if (file.length() != downloadIcatchFile.getFileSize()) {
						file.delete();
					}
				}
				}
				finish();
			}
			
			@Override
			public void onCancelBtnClick() {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The lost-link listener of initData goes with the screen, or a later disconnect would end the app.
		sdkEvent.delEventListener(74);
		if (downloadProgressTimer != null) {
			downloadProgressTimer.cancel();
		}
		if (executor != null) {
			// shutdown lets a running download loop end on its own; it does not interrupt it.
			executor.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		judgeDownloadTask();
		if (isHaveDownloading) {
			showBackOutDialog();
		} else {
			super.onBackPressed();
		}
	}
	
	private void judgeDownloadTask() {
		// Only beans that are waiting or loading count; an empty list leaves the flag false, so
		// leaving needs no confirmation.
		isHaveDownloading = false;
		for (int i = 0; i < bean_list.size(); i++) {
			if (bean_list.get(i).downloadState == 2 || bean_list.get(i).downloadState == 1) {
				isHaveDownloading = true;
				break;
			}
		}
	}
	
}
