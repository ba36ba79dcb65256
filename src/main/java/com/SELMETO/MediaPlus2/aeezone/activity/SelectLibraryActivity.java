/*
 * Shows two library tiles, one for the camera's storage and one for the local gallery folder, and
 * each tile previews a recent file. On every resume it sends a change-directory command for the
 * camera's media folder. A zero reply code posts LOAD_FILE_DONE, whose handler requests the
 * listing, stores it on the application object and redraws the camera tile. Photo previews go
 * through the shared ImageLoader. Video previews are built on background threads, from a disk
 * cache or a decoded frame, and reach the UI thread either directly or through mHandler. Tapping a
 * tile opens LibraryActivity with a fromWhere extra naming the source.
 */
package com.SELMETO.MediaPlus2.aeezone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.SendMsg;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD_01;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DiskLruCache;
import com.SELMETO.MediaPlus2.aeezone.utils.Md5Utils;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus2.aeezone.widge.MyProgressDialog;
import com.SELMETO.MediaPlus3.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class SelectLibraryActivity extends BaseActivity{
	private String TAG = "SelectLibraryActivity";
	private List<FileAttr> remoteFiles;//相机的存储数据
	private List<FileAttr> localFiles;//本地的存储数据
	/**
	 * Message codes sent through mHandler: LOCAL_LIB_ICON_LOADED carries a Bitmap in obj from
	 * getVideoIcon, and LOAD_FILE_DONE follows a successful change-directory reply.
	 */
	private static final int LOCAL_LIB_ICON_LOADED = 1;
	private static final int LOAD_FILE_DONE = 2;
	private DiskLruCache diskLruCache;
	private MyProgressDialog dialog;
	private ImageLoader imageLoader;
	private ImageView mIv_cameraLib, mIv_localLib, mIv_back;
	private RelativeLayout mRl_camera_lib, mRl_local_lib;
	boolean cdDirectory;// 是否进入这个目录成功
	private String galleryPath;
	private Bitmap videoBitmap;// 视频的图片
	private ImageView remoteVideo_flag,localVideo_flag;// 是否是视频的标志
	private String uri;// 视频的缩略图路径
	
	@Override
	public boolean handleMessage(Message arg0) {
		// Returns true for every code, including ones not listed here.
		switch (arg0.what) {
		case LOCAL_LIB_ICON_LOADED://图片已经加载完毕
			mIv_localLib.setImageBitmap((Bitmap)arg0.obj);
			break;
		case LOAD_FILE_DONE://获取到云端文件列表，需要进入内部文件夹
			getFileList();
			break;
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectlibrary);
		initView();
		// initData must run before any icon work: it creates imageLoader and diskLruCache, which
		// changeLocalLibIcon and its thread use. It also creates the dialog that onResume later
		// dismisses.
		initData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(imageLoader==null){
			imageLoader = ImageLoader.getInstance();// 初始化图片加载
		}
		// Runs on every resume, so the camera listing is fetched again each time the screen comes
		// back.
		cdFileDirecyory();//首先进入可以看到照片的目录
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initView() {
		mRl_camera_lib = (RelativeLayout) findViewById(R.id.rl_camera_library);
		mRl_local_lib = (RelativeLayout) findViewById(R.id.rl_local_library);
		mIv_back = (ImageView) findViewById(R.id.iv_selectlib_back);
		mIv_cameraLib = (ImageView) findViewById(R.id.iv_camera_library);
		mIv_localLib = (ImageView) findViewById(R.id.iv_local_library);
		remoteVideo_flag = (ImageView) findViewById(R.id.iv_cameralib_play);//视频标志
		localVideo_flag = (ImageView) findViewById(R.id.iv_locallib_play);//本地视频标志
	}

	private void initData() {
		imageLoader = ImageLoader.getInstance();// 初始化图片加载
		createDiskLruCache();// 缓存视频缩略图
		changeLocalLibIcon();// 获取本地最近文件的图标
		dialog = new MyProgressDialog(this);
		dialog.show();
	}

	private void initListener() {
		// 点击相机文件夹
		mRl_camera_lib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectLibraryActivity.this,LibraryActivity.class);
				intent.putExtra("fromWhere", "camera_lib");
				startActivity(intent);
			}
		});

		// 点击本地文件夹
		mRl_local_lib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectLibraryActivity.this,LibraryActivity.class);
				intent.putExtra("fromWhere", "local_lib");
				startActivity(intent);

			}
		});

		//返回
		mIv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs before onResume, so the camera icon drawn here comes from the previous
		// filesAee. onResume then fetches a new listing and redraws it.
		changeLocalLibIcon();//本地显示最近文件
		changeRemotoLibIcon();//远端最近显示文件
	}

	//进入云端可以查看照片的目录
	private void cdFileDirecyory(){
		AeeApplication.getInstance();
		// The camera folder depends on the application-wide mode flag.
		if(AeeApplication.getInstance().isA7Mode){
			galleryPath="/tmp/fuse_d/DCIM/100MEDIA/";
		}else{
			galleryPath = "/tmp/SD0/DCIM/100MEDIA/";
		}
		try {
			SendMsg msg=new SendMsg(AeeConstants.AMBA_CD, galleryPath, null);
			ControlCMD_01.getInstance().cmd(new ControlCMD_01.SocketInfoReTurnInfo() {
				
				@Override
				public void returnInfo(Object objRev) {
					ReceiveMsg msgRev=(ReceiveMsg) objRev;
					// A null reply or a non-zero rval leaves cdDirectory false and requests no
					// listing, so the camera tile keeps whatever it showed.
					if(msgRev==null){
						cdDirectory=false;
					}else if(msgRev.getRval()==0){
						cdDirectory=true;
						mHandler.sendEmptyMessage(LOAD_FILE_DONE);
					}else{
						cdDirectory=false;
					}
				}
			}, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs right after the command is handed off, whatever the reply is. The local tile
		// therefore becomes visible even when the camera does not answer.
		dialog.dismiss();
		mRl_local_lib.setVisibility(View.VISIBLE);
	}

	// 获取相机文件列表
	private void getFileList() {
		SendMsg msg = new SendMsg(AeeConstants.AMBA_LS, null, null);
		ControlCMD_01.getInstance().cmd(new ControlCMD_01.SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object objRev) {
				ReceiveMsg msgRev = (ReceiveMsg) objRev;
				// With no reply this returns without touching the dialog or the tiles.
				if (msgRev == null) {
					return;
				}
				Object listObj = msgRev.getListing();
				if (listObj != null) {
					// The parsed listing is kept on the application object, where
					// changeRemotoLibIcon reads it, including on later restarts.
					AeeApplication.getInstance().filesAee=FileAttr.getFileAttr(listObj);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dialog.cancel();
							// 加载一些文件图标
							mRl_camera_lib.setVisibility(View.VISIBLE);
							mRl_local_lib.setVisibility(View.VISIBLE);
							changeRemotoLibIcon();// 改变相机文件的icon
						}
					});
					
				} else {
					dialog.cancel();
				}

			}
		}, msg);
	}

	// 初始化相机存储文件的图片
	private void changeRemotoLibIcon() {
		remoteFiles = AeeApplication.getInstance().filesAee;
		if (null == remoteFiles || remoteFiles.size() == 0) {// 空文件夹，使用默认图标
			remoteVideo_flag.setVisibility(View.GONE);
			mIv_cameraLib.setImageResource(R.drawable.icon_lib_bg);
			return;
		}
		Log.d(TAG, "remoteFiles ="+remoteFiles.size()+"imageLoader="+imageLoader);
		// Only the first entry is previewed. Names ending in upper-case .JPG count as photos;
		// anything else, including lower-case .jpg, takes the video path.
		if (remoteFiles.get(0).getSaveName().endsWith(".JPG")) {// 不是视频文件
			String uri = remoteFiles.get(0).getUri();
			// Keeps the text before the first "@@", so "a@@b" becomes "a". A uri without "@@" is
			// used whole.
			uri = uri.split("@@")[0];
			imageLoader.displayImage(uri, mIv_cameraLib);
			remoteVideo_flag.setVisibility(View.GONE);
		} else {// 视频文件,下载
			// Thumbnail lookup may decode video, so it runs off the UI thread and only the
			// ImageView update is posted back.
			new Thread(){
				@Override
				public void run() {
					String url = getVideoThumbnailUrl(remoteFiles, 0);
					final Bitmap bitmap = downloadVideoThumbnai(url);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mIv_cameraLib.setImageBitmap(bitmap);
							remoteVideo_flag.setVisibility(View.VISIBLE);
						}
					});
				};
			}.start();
		}
	}

	// 初始化本地最新的文件图片
	private void changeLocalLibIcon() {
		localFiles = SortFiles.getDownloadFiles(AeeConstants.AEE_GALLERY_PATH);
		if (localFiles == null || localFiles.size() == 0) {// 空文件夹，使用默认图标
			localVideo_flag.setVisibility(View.GONE);
			mIv_localLib.setImageResource(R.drawable.icon_lib_bg);
			return;
		}
		// Unlike the camera tile, the local tile previews the last entry of the list.
		if (localFiles.get(localFiles.size() - 1).getSaveName()
				.endsWith(".JPG")) {// 不是视频文件
			String path = AeeConstants.AEE_GALLERY_PATH + File.separator+ localFiles.get(localFiles.size() - 1).getSaveName();
			imageLoader.displayImage("file:///" + path,mIv_localLib);
			localVideo_flag.setVisibility(View.GONE);
		} else {// 视频文件,下载
			new Thread(){
				public void run() {
					getVideoIcon(localFiles, localFiles.size() - 1);
				};
			}.start();
			// The play flag is shown at once, before the background thread has delivered the
			// bitmap through LOCAL_LIB_ICON_LOADED.
			localVideo_flag.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 根据文件的url下载视频的缩略图
	 * */
	public Bitmap downloadVideoThumbnai(String url) {
		// The cache key is the MD5 of the URL, so a local path and a remote URL for the same video
		// use separate entries.
		String key = Md5Utils.md5(url);
		Bitmap bmp = null;
		DiskLruCache.Snapshot snapShot = null;
		try {
			snapShot = diskLruCache.get(key);// 找到DiskLruCache.snapshot
			if (snapShot != null) {// 在缓存中找到了图片
				// Index 0 is the only value, because the cache is opened with one value per entry.
				InputStream is = snapShot.getInputStream(0);
				bmp = BitmapFactory.decodeStream(is);// 从缓存中取
				snapShot.close();
			} else {// 在缓存中没有找到图片
				bmp = getViedeoThumbnail(url);// 视频的缩略图
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * 获取视频第1秒附近的一帧作为缩略图，宽度超过640时压缩为80x80
	 * @param path
	 *            视频的路径
	 * @return 视频的缩略图，路径无效时返回null
	 */
	
	@SuppressLint("NewApi")
	private Bitmap getViedeoThumbnail(String path){
		FFmpegMediaMetadataRetriever mFFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
		try {
			mFFmpegMediaMetadataRetriever.setDataSource(path);
			// Takes the sync frame closest to time 1*1000 in the retriever's time units.
			Bitmap videoBitmap = mFFmpegMediaMetadataRetriever.getFrameAtTime(1*1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);// 获取第一帧的图片
			// Only frames wider than 640 are reduced. A 1920x1080 frame becomes an 80x80 centre
			// crop with the original recycled, while a 640-wide frame is returned unchanged.
			if(null!=videoBitmap&&videoBitmap.getWidth()>640){
				videoBitmap = ThumbnailUtils.extractThumbnail(videoBitmap,80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);// 按照预定宽高将图片压缩
			}
			return videoBitmap;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The retriever is released on every path, including the null return.
			mFFmpegMediaMetadataRetriever.release();
		}
	}
	private Bitmap createVideoThumbnail(String videoPath, int width, int height) {
		// 获得一个视频的缩略图  
		Bitmap tempBitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
		try {  
			if (Build.VERSION.SDK_INT >= 14){
				// From API 14 the overload that takes a header map is used, here with an empty
				// map.
				retriever.setDataSource(videoPath, new HashMap<String, String>());
			}else
				retriever.setDataSource(videoPath); 
			tempBitmap = retriever.getFrameAtTime();  
		} catch (RuntimeException ex) {  
			// Assume this is a corrupt video file.  
		} finally {  
			try {  
				retriever.release();  
			} catch (RuntimeException | java.io.IOException ex) {  
				// Ignore failures while cleaning up.  
			}  
		}
		return tempBitmap;
	}
	
	/**
	 * Uses the same cache-then-decode lookup as downloadVideoThumbnai, but delivers the result
	 * through mHandler. A null bitmap is still sent, and an IOException sends nothing.
	 */
	private void getVideoIcon(List<FileAttr> files,int position) {
		String url = getVideoThumbnailUrl(files, position);
		String key = Md5Utils.md5(url);
		DiskLruCache.Snapshot snapShot = null;
		Bitmap bmp = null;
		try {
			snapShot = diskLruCache.get(key);// 找到DiskLruCache.snapshot
			if (snapShot != null) {// 在缓存中找到了图片
				InputStream is = snapShot.getInputStream(0);
				bmp = BitmapFactory.decodeStream(is);
				snapShot.close();

			} else {// 缓存中没有，直接读取视频的缩略图

				bmp = getViedeoThumbnail(url);// 视频的缩略图
			}
			Message msg = mHandler.obtainMessage();
			msg.what = LOCAL_LIB_ICON_LOADED;
			msg.obj = bmp;
			mHandler.sendMessage(msg);// 发送给handler进行绑定
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回视频缩略图的url
	 * */
	private String getVideoThumbnailUrl(List<FileAttr> files, int position) {
		// Prefers a local copy named by getSaveName. If that file is missing, it falls back to
		// strDownload joined with getName, which may be a different name.
		String url = AeeConstants.AEE_GALLERY_PATH + File.separator+ files.get(position).getSaveName();// 本地的url
		File localFile = new File(url);
		if (localFile != null && localFile.exists()) {
			File file = new File(url);
			url = file.getAbsolutePath();
		} else {
			url = AeeApplication.getInstance().strDownload + files.get(position).getName();// 远程url
		}
		return url;
	}

	// 得到DisklruCache
	private void createDiskLruCache() {
		File cacheDir = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();// 创建文件夹
		}
		// The app version is passed as the cache version for DiskLruCache.open.
		int version = AppUtil.getAppVersion(mContext);// 同一个版本的app的所有缓存文件共享一个缓存
		try {
			// One value per key, with a size limit of 10 * 1024 * 1024 = 10,485,760 bytes.
			diskLruCache = DiskLruCache.open(cacheDir, version, 1, 10 * 1024 * 1024);// 初始化一个DiskLruCache
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
