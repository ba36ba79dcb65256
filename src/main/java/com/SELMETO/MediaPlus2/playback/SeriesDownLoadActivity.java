/*
 * Downloads each file in the application-wide need2DownloadFiles list into the gallery folder and
 * shows each file's progress in a list. initData starts one xUtils HTTP GET for each file not
 * already on disk and stores the returned Cancelable on its FileAttr. A MyDownloadCallBack bound
 * to that file's index writes status codes and byte counts back into the same shared list and
 * refreshes the adapter, which draws every row from that state. The status codes are 1 waiting, 2
 * downloading, 3 finished, 5 failed and 6 cancelled. The back button and back key both look for a
 * status-2 entry and ask through a dialog before cancelling and closing, and onDestroy cancels
 * what is left and clears the shared list.
 */
package com.SELMETO.MediaPlus2.playback;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.aeezone.widge.MyCustomTransparentDialog;
import com.SELMETO.MediaPlus2.aeezone.widge.MyCustomTransparentDialog.OnTransparentDialogClickListener;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus3.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SeriesDownLoadActivity extends BaseActivity{
	
	private final String TAG = "SeriesDownLoadActivity";
	private ImageView mIv_lib_back;
	private View mRootView;
	private DownLoadAdapter mDownloadAdapter;
	private ListView mDownload_file_list;
	/**
	 * Holds the same list object as AeeApplication's need2DownloadFiles, so status changes made
	 * here, and the clear in onDestroy, also change the application's list.
	 */
	private List<FileAttr> downloadFiles_list ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = View.inflate(this, R.layout.activity_download, null);
		setContentView(mRootView);
		// initView must run first because initData sets the adapter on the ListView it looks up,
		// and the listeners read the list that initData fills in.
		initView();
		initData();
		initListener();
	}
	/**
	 * 初始化UI
	 */
	private void initView() {
		mIv_lib_back = (ImageView) findViewById(R.id.iv_download_back);
		mDownload_file_list = (ListView) findViewById(R.id.download_file_list);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		downloadFiles_list = AeeApplication.getInstance().need2DownloadFiles;
		mDownloadAdapter = new DownLoadAdapter();
		mDownload_file_list.setAdapter(mDownloadAdapter);
		// The index i is passed to the callback, so callback position, list index and adapter row
		// position all refer to the same file.
		for (int i = 0; i < downloadFiles_list.size(); i++) {
			String filePath = Constants.GALLERY_PATH+ File.separator + downloadFiles_list.get(i).getName(); 
			// A file that already exists in the gallery folder is marked finished (3) and no
			// request is started for it.
			if (new File(filePath).exists()) {
				downloadFiles_list.get(i).setDownLoadStatus(3);
			}else {
				// The name is appended directly to getUri(), so the URI has to end with its own
				// separator; a URI ending in "dir/" and the name "a.JPG" give "dir/a.JPG".
				String string_Uri =  downloadFiles_list.get(i).getUri() + downloadFiles_list.get(i).getName();
				Log.i(TAG, "开始下载 string_Uri="+string_Uri+"filePath="+filePath);
				Cancelable downloadFile = downloadFile(string_Uri, filePath, new MyDownloadCallBack(i));
				downloadFiles_list.get(i).cancelable = downloadFile;
			}
		}
	}
	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		mIv_lib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (int i = 0; i < downloadFiles_list.size(); i++) {
					// One entry still downloading is enough to show the warning instead of
					// closing.
					if (downloadFiles_list.get(i).getDownLoadStatus()== 2) {
						showBackOutDialog();
						return;
					}
				}
				finish();
			}
		});
		
	}
	/**
	 * 删除下载失败的文件
	 */
	private void deleteFile(int position) {
		// Removes the partial file left by a cancelled or failed request, named from getSaveName
		// plus ".tmp" in the gallery folder.
		File file=new File( Constants.GALLERY_PATH+ File.separator + downloadFiles_list.get(position).getSaveName()+".tmp");
		if(file.exists()){
			file.delete();
		}
	}
	/***
	 * 开启下载文件
	 */
	private Cancelable downloadFile(String string_uri,String filePath,CommonCallback<File> myDownloadCallBack){
		// Returns null when the target already exists; initData checks this before calling, so
		// null only comes back if the file appears in between.
		if (!new File(filePath).exists()) {//该文件并未下载
			RequestParams params = new RequestParams(string_uri);
			params.setSaveFilePath(filePath);
			// The request runs asynchronously; the returned Cancelable is the only handle that can
			// stop it later.
			return x.http().get(params, myDownloadCallBack);
		}else {
			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With a download active the warning dialog is shown and the key is consumed, so the
			// dialog decides whether the screen closes.
			for (int i = 0; i < downloadFiles_list.size(); i++) {
				if (downloadFiles_list.get(i).getDownLoadStatus()== 2) {
					showBackOutDialog();
					return true;
				}
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	

	private void showBackOutDialog() {
		final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
			dialog.show();
			dialog.setCancelBtnText(R.string.cancel);
			dialog.setConfirmBtnText(R.string.sure);
			dialog.setMessage(R.string.download_cancel_warning);
			dialog.setOnTransparentDialogClickListener(new OnTransparentDialogClickListener() {
				
				@Override
				public void onConfirmBtnClick() {
					dialog.dismiss();
					// Confirming cancels every entry that has not finished and still holds a
					// request; xUtils then reports each one through onCancelled, which marks it 6
					// and deletes its partial file.
					for (int i = 0; i < downloadFiles_list.size(); i++) {
						if (downloadFiles_list.get(i).getDownLoadStatus() != 3 ) {
							if (downloadFiles_list.get(i).cancelable != null) {
								downloadFiles_list.get(i).cancelable.cancel();
								downloadFiles_list.get(i).cancelable = null;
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
	
	
	private class DownLoadAdapter extends BaseAdapter{
		private int index = 0; 
		@Override
		public int getCount() {
			return downloadFiles_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read downloadFiles_list by position directly, so getItem and getItemId are not
			// used for binding.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SeriesDownLoadActivity.this, R.layout.item_list_download, null);
				holder.mIv_file_image = (ImageView) convertView.findViewById(R.id.iv_file_image);
				holder.mTv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
				holder.mTv_file_state = (TextView) convertView.findViewById(R.id.tv_file_state);
				holder.mTv_file_progress = (TextView) convertView.findViewById(R.id.tv_file_progress);
				holder.mSavetolocation_progressbar = (ProgressBar) convertView.findViewById(R.id.savetolocation_progressbar);
				holder.mDownload_cancel = (ImageView) convertView.findViewById(R.id.download_cancel);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			String string_Uri = downloadFiles_list.get(position).getUri();
			String name = downloadFiles_list.get(position).getName();
			holder.mTv_file_name.setText(name);
			// The match is case-sensitive, so "a.JPG" gets a thumbnail loaded from its URL while
			// "a.jpg" gets the video placeholder.
			if (name.endsWith(".JPG")) {
				ImageLoader.getInstance().displayImage(string_Uri + name, holder.mIv_file_image);
			}else {
				holder.mIv_file_image.setImageResource(R.drawable.download_video_pic);
			}
			// The cancel icon is reset to visible on every bind because a recycled row may still
			// have it GONE from a finished, failed or cancelled file.
			holder.mDownload_cancel.setVisibility(View.VISIBLE);
			int downLoadStatus = downloadFiles_list.get(position).getDownLoadStatus();
			if (downLoadStatus == 2) {
				holder.mSavetolocation_progressbar.setVisibility(View.VISIBLE);
				holder.mTv_file_progress.setVisibility(View.VISIBLE);
				// Sizes are longs cast to int for the progress bar, and the percentage uses long
				// integer division; 512 of 2048 bytes gives 25%.
				holder.mSavetolocation_progressbar.setMax((int)downloadFiles_list.get(position).totalSize);
				holder.mSavetolocation_progressbar.setProgress((int)downloadFiles_list.get(position).currentSize);
				holder.mTv_file_progress.setText((downloadFiles_list.get(position).currentSize*100)/downloadFiles_list.get(position).totalSize+"%");
				holder.mTv_file_state.setText(R.string.load_loading);
			}else if (downLoadStatus == 3) {
				holder.mSavetolocation_progressbar.setVisibility(View.GONE);
				holder.mTv_file_progress.setVisibility(View.GONE);
				holder.mTv_file_state.setText(R.string.load_finish);
				holder.mDownload_cancel.setVisibility(View.GONE);
			}else if (downLoadStatus == 1) {
				holder.mSavetolocation_progressbar.setVisibility(View.GONE);
				holder.mTv_file_progress.setVisibility(View.GONE);
				holder.mTv_file_state.setText(R.string.load_waitting);
			}else if (downLoadStatus == 6) {
				holder.mSavetolocation_progressbar.setVisibility(View.GONE);
				holder.mTv_file_progress.setVisibility(View.GONE);
				holder.mTv_file_state.setText(R.string.load_cancel);
				holder.mDownload_cancel.setVisibility(View.GONE);
			}else if (downLoadStatus == 5) {
				holder.mSavetolocation_progressbar.setVisibility(View.GONE);
				holder.mTv_file_progress.setVisibility(View.GONE);
				holder.mTv_file_state.setText(R.string.load_fail);
				holder.mDownload_cancel.setVisibility(View.GONE);
			}
			
			// A new listener is set on every bind so the click acts on this row's position and not
			// on the row the view showed before.
			holder.mDownload_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// While downloading, this only cancels the request and drops the handle; the
					// status changes later, in onCancelled.
					if (downloadFiles_list.get(position).getDownLoadStatus() == 2) {
						if (downloadFiles_list.get(position).cancelable == null) return;
						downloadFiles_list.get(position).cancelable.cancel();
						downloadFiles_list.get(position).cancelable = null;
					}else if (downloadFiles_list.get(position).getDownLoadStatus() == 1) {
						// A waiting request is marked cancelled and redrawn right away, before its
						// cancel is reported back.
						downloadFiles_list.get(position).setDownLoadStatus(6);
						downloadFiles_list.get(position).cancelable.cancel();
						mDownloadAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView mIv_file_image ;
			TextView mTv_file_name ;
			TextView mTv_file_state ;
			TextView mTv_file_progress ;
			ProgressBar mSavetolocation_progressbar ;
			ImageView mDownload_cancel ;
		}
		
	}
	
	/**
	 * 
	 * 开题下载的回调类
	 *
	 */
	private class MyDownloadCallBack implements ProgressCallback<File>,CommonCallback<File>{
		
		/**
		 * Index into downloadFiles_list of the file this request downloads.
		 */
		private int position;
		
		public MyDownloadCallBack(int position) {
			this.position = position;
		}

		@Override
		public void onCancelled(CancelledException cex) {
			// After onDestroy clears the list, late callbacks would index past its end, so each
			// handler that reads the list returns early in that case.
			if (position >= downloadFiles_list.size()) return;
			downloadFiles_list.get(position).setDownLoadStatus(6);
			mDownloadAdapter.notifyDataSetChanged();
			SeriesDownLoadActivity.this.deleteFile(position);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			if (position >= downloadFiles_list.size()) return;
			downloadFiles_list.get(position).setDownLoadStatus(5);
			mDownloadAdapter.notifyDataSetChanged();
			SeriesDownLoadActivity.this.deleteFile(position);
			Log.i(TAG,"开始下载 onError="+ex.getMessage());
		}

		@Override
		public void onFinished() {
			Log.i(TAG,"开始下载 onFinished");
		}

		@Override
		public void onSuccess(File result) {
			if (position >= downloadFiles_list.size()) return;
			downloadFiles_list.get(position).setDownLoadStatus(3);
			mDownloadAdapter.notifyDataSetChanged();
			// Dropping the handle keeps the cancel loops in the dialog and in onDestroy from
			// touching a finished request.
			downloadFiles_list.get(position).cancelable = null;
			Log.i(TAG,"开始下载 onSuccess");
			  // Asks the media scanner to index the saved file so that gallery apps can find it.
			  MediaScannerConnection.scanFile(SeriesDownLoadActivity.this,
                      new String[]{Constants.GALLERY_PATH+ File.separator + downloadFiles_list.get(position).getSaveName()}, null,
                      null);
		}

		@Override
		public void onLoading(long total, long current, boolean isDownloading) {
			if (position >= downloadFiles_list.size()) return;
			Log.i(TAG,"开始下载 onLoading");
			// Progress reports with isDownloading false still update the byte counts, but they do
			// not move the row into the downloading state.
			if (isDownloading) {
				downloadFiles_list.get(position).setDownLoadStatus(2);
			}
			downloadFiles_list.get(position).totalSize = total;
			downloadFiles_list.get(position).currentSize = current;
			mDownloadAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStarted() {
			Log.i(TAG,"开始下载 onStarted");
		}

		@Override
		public void onWaiting() {
			if (position >= downloadFiles_list.size()) return;
			// Sets waiting without refreshing the adapter, so the row shows the change at the next
			// redraw.
			downloadFiles_list.get(position).setDownLoadStatus(1);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the requests still queued or running; their late callbacks find the list empty.
		for (int i = 0; i < downloadFiles_list.size(); i++) {
			if (downloadFiles_list.get(i).cancelable != null) {
				downloadFiles_list.get(i).cancelable.cancel();
				downloadFiles_list.get(i).cancelable = null;
			}
		}
		// Clears the application-wide list itself, so files queued for this screen are gone once
		// it closes.
		downloadFiles_list.clear();
	}
	

}
