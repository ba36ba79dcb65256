/*
 * Shows two library panels: the newest file in the local gallery folder, and the first file the
 * camera reports. How the camera preview is loaded depends on the "whichActivity" extra. From
 * MainActivity, a background thread opens its own session, lists the files and decodes the first
 * thumbnail. From AeeS91CameraActivity, the list comes from FileOperation and BitmapsLoad sends
 * the thumbnail back to myHandler. fileList is shared by those threads, the click handler and
 * onActivityResult, and it is handed to the library screens through AeeApplication. Decoding runs
 * off the main thread, and each view update is posted back to it.
 */
package com.lannotix.wcmapp3.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.SDKAPI.FileOperation;
import com.lannotix.wcmapp3.function.BitmapsLoad;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class SelectS91LibraryActivity extends BaseActivity{
	private RelativeLayout rl_camera,rl_local;
	private ImageView localImage,cameraImage;
	private ImageView iv_localPlayFlag,iv_cameraPlayFlag,iv_back;
	private String fromWhere,ip;
	/**
	 * Created only on the MainActivity path; it stays null on the other paths.
	 */
	private ICatchWificamSession session;
	/**
	 * Set only after prepareSession succeeds.
	 */
	private ICatchWificamPlayback photoClient;
	private boolean createSession;
	private List<ICatchFile> fileList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selects91library);
		// init must run before initData, which reads fromWhere and ip; initView must run before it
		// too, since initData touches the views.
		init();
		initView();
		initData();
		initListener();
	}

	private void init(){

		// If the extra is missing this is null, every equals check fails, the camera panel keeps
		// its layout visibility and only the local panel is loaded.
		fromWhere = getIntent().getStringExtra("whichActivity");
		if("MainActivity".equals(fromWhere)){
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);  
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();	
			// Only the MainActivity path computes ip; elsewhere it stays null.
			ip=getCameraIp(wifiinfo.getIpAddress());
		}
	}

	private void initView(){
		localImage=(ImageView)findViewById(R.id.iv_local_s91library);
		cameraImage=(ImageView)findViewById(R.id.iv_camera_s91library);
		iv_localPlayFlag=(ImageView)findViewById(R.id.iv_s91locallib_play);
		iv_cameraPlayFlag=(ImageView)findViewById(R.id.iv_s91cameralib_play);
		iv_back=(ImageView)findViewById(R.id.iv_selects91lib_back);
		rl_camera=(RelativeLayout)findViewById(R.id.rl_camera_s91library);
		rl_local=(RelativeLayout)findViewById(R.id.rl_local_s91library);
	}

	private void initData(){
		AeeApplication.getInstance().setCurrentApp(this);
		ExitApp.getInstance().addActivity(this);
		// The camera panel is shown only when the phone's own address is in 192.168.1.x. The
		// session always targets the fixed camera address 192.168.1.1.
		if("MainActivity".equals(fromWhere)&&!TextUtils.isEmpty(ip)&&ip.startsWith("192.168.1.")){//s91
			rl_camera.setVisibility(View.VISIBLE);
			new Thread(){
				public void run() {
					// Assigned on this worker thread, while onClick and onDestroy read it on the
					// main thread.
					session= new ICatchWificamSession();
					try {
						createSession=session.prepareSession(System.getProperty("camera.host", "192.168.1.1"), "anonymous","anonymous@mail.example");
						if(createSession){
							photoClient = session.getPlaybackClient();
							fileList = photoClient.listFiles(ICatchFileType.ICH_TYPE_ALL);
							if(fileList!= null&&fileList.size()!= 0){
								// Only the first listed entry gets a thumbnail; if downloadBitmap
								// returns null, setImageBitmap(null) leaves the panel empty.
								final String fileName=fileList.get(0).getFileName();
								final Bitmap bitmap=downloadBitmap(fileList.get(0));
								runOnUiThread(new Runnable() {//main thread
									public void run() {
										cameraImage.setImageBitmap(bitmap);
										// Any extension other than these four counts as video, so
										// "clip.MP4" and also "pic.Jpg" both show the play flag.
										if(fileName.endsWith(".jpg")||fileName.endsWith(".JPG")||fileName.endsWith(".png")||fileName.endsWith(".PNG")){
											iv_cameraPlayFlag.setVisibility(View.GONE);
										}else{
											iv_cameraPlayFlag.setVisibility(View.VISIBLE);
										}
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start(); 

		}else if("MainActivity".equals(fromWhere)){
			rl_camera.setVisibility(View.GONE);
		}else if("AeeS91CameraActivity".equals(fromWhere)){
			rl_camera.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					// Clears the list held by AeeApplication before this activity fetches a new
					// one.
					AeeApplication.getInstance().setFileList(null);
					List<ICatchFile> listVideoFile=new LinkedList<ICatchFile>();
					List<Bitmap> listVideoBitmap=new LinkedList<Bitmap>();
						FileOperation fileOperation=FileOperation.getInstance();
						fileList = fileOperation.getFileList(ICatchFileType.ICH_TYPE_ALL);
						if(fileList!= null&&fileList.size()!= 0){
							BitmapsLoad bitmapsLoad=BitmapsLoad.getInstance();
							bitmapsLoad.initData();
							// The result comes back on the main thread through myHandler, which
							// expects what 10 with a BitmapsLoad.ThreadInfo in obj.
							bitmapsLoad.startLoadOneBitmap( fileList.get(0).getFileHandle(), myHandler, 0);
						}
				}
			}.start();
		}
		// The local panel loads on every path, alongside any camera thread.
		showLocalLib();
	}
	
	private Handler myHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        if(msg.what==10){
	        	BitmapsLoad.ThreadInfo threadInfo=(BitmapsLoad.ThreadInfo)msg.obj;
    			cameraImage.setImageBitmap(threadInfo.mBitmap);

    			// On this path the play flag follows the reported file type, not the extension;
    			// fileList was set before the load began.
    			if(fileList.get(0).getFileType() == ICatchFileType.ICH_TYPE_VIDEO)
    			{
    				iv_cameraPlayFlag.setVisibility(View.VISIBLE);
    			}else{
    				iv_cameraPlayFlag.setVisibility(View.GONE);
    			}
	        }
	    }
	};

	private void initListener() {
		rl_camera.setOnClickListener(this);
		rl_local.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	private Bitmap downloadBitmap(ICatchFile file) {
		ICatchFrameBuffer iCatchFrameBuffer=null;
		byte[] showImg = null;
		Bitmap forShowBitmap = null;
		try {
			// A failed thumbnail fetch yields null rather than an exception.
			iCatchFrameBuffer=photoClient.getThumbnail(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Only frameSize bytes of the buffer are decoded; a size of 0 yields null.
		int bufferFrameBuffer = iCatchFrameBuffer.getFrameSize();
		if (bufferFrameBuffer > 0) {
			showImg = iCatchFrameBuffer.getBuffer();
			forShowBitmap = BitmapFactory.decodeByteArray(showImg, 0, bufferFrameBuffer);
		}
		return forShowBitmap;
	}

	private void showLocalLib(){
		final String lastestFilePath=getLastestFilePath();//该路径为相关文件的路径
		if(!TextUtils.isEmpty(lastestFilePath)){
			new Thread(){
				public void run() {
					// Only these extensions are decoded as images; every other file goes through
					// the video frame retriever.
					if(lastestFilePath.endsWith(".jpg")||lastestFilePath.endsWith(".JPG")||lastestFilePath.endsWith(".png")||lastestFilePath.endsWith(".PNG")){//图片
						final Bitmap photoBitmap=downloadPicBitmap(lastestFilePath, 300, 300);
						runOnUiThread(new Runnable() {
							public void run() {
								localImage.setImageBitmap(photoBitmap);
								iv_localPlayFlag.setVisibility(View.GONE);
							}
						});
					}else{//视频
						final Bitmap videoBitmap=downloadVideoBitmap(lastestFilePath);
						runOnUiThread(new Runnable() {
								public void run() {
									localImage.setImageBitmap(videoBitmap);//show a video
									iv_localPlayFlag.setVisibility(View.VISIBLE);//show play flag
								}
							});
					}
				};
			}.start();
		}else{
			// Runs on the calling thread, which is the main thread from both callers, so the
			// placeholder is set directly.
			localImage.setImageResource(R.drawable.icon_lib_bg);
			iv_localPlayFlag.setVisibility(View.GONE);
		}
	}

	public Bitmap downloadVideoBitmap(String url){
		Bitmap bitmap=null;
		bitmap = getViedeoThumbnail(url);
		return bitmap;
	}

	private Bitmap getViedeoThumbnail(String filePath){
		FFmpegMediaMetadataRetriever retr = new FFmpegMediaMetadataRetriever();
		try{
			retr.setDataSource(filePath);
			// Asks for the sync frame closest to 1000 microseconds into the file.
			Bitmap bitmap = retr.getFrameAtTime(1000,FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			// Only frames wider than 640 px are returned, scaled and cropped to 90x90 with the
			// source recycled; a null or narrower frame ends in the null return.
			if(bitmap != null && bitmap.getWidth() > 640){
				bitmap = ThumbnailUtils.extractThumbnail(bitmap,90 , 90, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				return bitmap;
			}
		}catch(IllegalArgumentException ex){
			ex.printStackTrace();
		}finally{
			// Released in finally, so the retriever is freed even when setDataSource throws.
			retr.release();
		}

		return null;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with a sample
	 * size aimed at a 200 px width, and the result is centre-cropped to w x h.
	 */
	private Bitmap downloadPicBitmap(String url,int w,int h){
		Bitmap photo=null;
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url,opts);
		int width = 200;
		// For a 4000x3000 photo: height = 200*3000/4000 = 150 and inSampleSize = 4000/200 = 20.
		// The decoder rounds that down to 16, giving about 250x188 before the crop to 300x300.
		int height = width*opts.outHeight/opts.outWidth;
		// An image narrower than 200 px gives 0, which the decoder treats as 1.
		opts.inSampleSize = opts.outWidth / width;
		opts.outWidth = width;
		opts.outHeight = height;
		opts.inDither = false;
		opts.inPreferredConfig = null;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(url,opts);
		photo = ThumbnailUtils.extractThumbnail(bitmap,w,h);
		// The full decode is freed once the crop has been taken from it.
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
		return photo;
	}

	public String getLastestFilePath(){
		String lastestFilePath=null;
		int count;
		// Keys are lastModified times, so lastKey is the newest entry; files with equal times
		// overwrite each other and the one listed later wins.
		TreeMap<Long,File> tm = new TreeMap<Long,File>();  
		// listFiles returns subfolders as well, so a newer folder would be picked over files.
		File[]  files = new File(AeeConstants.AEES91_GALLERY_PATH).listFiles(); 
		if(files==null||files.length==0){
			lastestFilePath=null;
			return lastestFilePath;
		}
		count = files.length;
		for(int i=0;i<count ;i++){  
			tm.put(new Long(files[i].lastModified()), files[i]);               
		}   
		lastestFilePath=(tm.get(tm.lastKey())).getPath();
		return lastestFilePath;
	}

	public String getCameraIp(int ipxxx){
		String ip = "0.0.0.0";
		if (ipxxx == 0) 
			return ip; 
		else 
			return (ipxxx & 0xFF) + "."+((ipxxx >> 8) & 0xFF) + "." + ((ipxxx >> 16) & 0xFF) + "."+(ipxxx >> 24 & 0xFF);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_camera_s91library:
			// On the MainActivity path this activity's session is torn down before the camera
			// library screen opens.
			if("MainActivity".equals(fromWhere)){
				try {
					session.destroySession();
				} catch (IchInvalidSessionException e) {
					e.printStackTrace();
				}
				photoClient = null;
				intent.setClass(this, AeeS91CameraLibraryActivityTwo.class);
			}else{
				intent.setClass(this, AeeS91CameraLibraryActivity.class);
			}
			// The library screen reads this list; it is null if listing failed or has not
			// finished.
			AeeApplication.getInstance().setFileList(fileList);
			// Request codes 0 and 1 select the branches in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.rl_local_s91library:
			intent.setClass(this, AeeS91LocalLibraryActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_selects91lib_back://返回到主页
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Only the MainActivity path creates a session of its own, so only it destroys one here.
		if("MainActivity".equals(fromWhere)){
			if(session!=null){
				try {
					session.destroySession();
					photoClient = null;
				} catch (IchInvalidSessionException e) {
					e.printStackTrace();
				}
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0){//camera lib
			// The library screen may have changed the shared list, so the preview is rebuilt from
			// it.
			fileList=AeeApplication.getInstance().getFileList();
			if(fileList!= null&&fileList.size()!= 0){
				int fileHandle=fileList.get(0).getFileHandle();
				String fileName=fileList.get(0).getFileName();
				// For handle 5 this is <external cache>/s91thumbnails/5.jpg; if that file is
				// absent, the old preview image stays.
				String cameraThumbanilPath=getExternalCacheDir() + "/s91thumbnails/" + fileHandle + ".jpg";
				if(new File(cameraThumbanilPath).exists()){
			        Bitmap bitmap = BitmapFactory.decodeFile(cameraThumbanilPath);
			        cameraImage.setImageBitmap(bitmap);
				}
				if(fileName.endsWith(".jpg")||fileName.endsWith(".JPG")||fileName.endsWith(".png")||fileName.endsWith(".PNG")){
					iv_cameraPlayFlag.setVisibility(View.GONE);
				}else{
					iv_cameraPlayFlag.setVisibility(View.VISIBLE);
				}
			}else{
				cameraImage.setImageResource(R.drawable.icon_lib_bg);
				iv_cameraPlayFlag.setVisibility(View.GONE);
			}
			// The local panel is refreshed after either screen returns, since files may have been
			// added or removed.
			showLocalLib();
		}else{//local lib
			showLocalLib();
		}
	}

}
