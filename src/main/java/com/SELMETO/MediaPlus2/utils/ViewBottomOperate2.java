/*
 * Drives the bottom control bar of the video player screen: it binds the record, stop, mode-menu
 * and playback buttons and turns taps into camera commands sent through ControlCMD. The current
 * mode lives in selectPosition (0 for video, 1 for photo) together with the flags isFastSelect,
 * isContinuousSelect, isRecord and isContinuous, and onClick reads them to choose between
 * recording, single photo, fast photo and continuous shooting. Command replies arrive in
 * ControlCMD callbacks, which post view changes back through activity.mHandler. Camera settings
 * are shared through AeeApplication.cameraSettingMap and the static ParseConfig.ConfigHash:
 * setMode refills the map after a mode switch, and refrshText moves the photo size from the map
 * into ConfigHash.
 */
package com.SELMETO.MediaPlus2.utils;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.VideoPlayerActivity2;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.parseconfig.ConfigKeyValue;
import com.SELMETO.MediaPlus2.parseconfig.DownLoadFileThread;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.playback.SelectSeriesLibraryActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.setting.CameraSettingActivity;
import com.SELMETO.MediaPlus3.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 底部显示窗口
 */
public class ViewBottomOperate2 implements View.OnClickListener {
	public ParseConfig parseConfig;//保存menu选项和对应的值
	/**
	 * Must be built after the activity's layout is set, because initView looks every view up with
	 * activity.findViewById and immediately attaches listeners; the mode menu popup is also built
	 * here.
	 */
	public ViewBottomOperate2(VideoPlayerActivity2 activity) {
		super();
		this.activity = activity;
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView(){
		layout_view_bottom = (View)activity.findViewById(R.id.layout_view_bottom);
		playBack = (View)activity.findViewById(R.id.replay);
		menu = (ImageView) activity.findViewById(R.id.operate_type);
		operate = (ImageView) activity.findViewById(R.id.operate);
		iv_video_mode=(ImageView)activity.findViewById(R.id.iv_video_mode);
		recordOperateStop = (View)activity.findViewById(R.id.record_operate_stop);
		//给各个控件设置监听
		playBack.setOnClickListener(this);
		menu.setOnClickListener(this);
		operate.setOnClickListener(this);
		recordOperateStop.setOnClickListener(this);
		iv_video_mode.setOnClickListener(this);
		//集中初始化PopWindow
		iniMenuPopWindow();
	}

	/**
	 * 判断应用程序当前处于的状态
	 * 并刷新底部布局图
	 */
	public void reFreshStatus(){
		Map<String,String> cameraMap = AeeApplication.getInstance().cameraSettingMap;
		HashMap<String,ConfigKeyValue> confHash = ParseConfig.ConfigHash;
		String videoResoluList = cameraMap.get("get_dv_fs");
		String [] videoResos = videoResoluList.split(";");
		//视频分辨率
		String videoSize = confHash.get("video_resolution").stateVal;
		//拍照分辨率
		String photoSize = confHash.get("photo_size").stateVal;
		//参数信息
		String fovParams = confHash.get("video_fov").stateVal;

		if (cameraMap!=null){
			//视频拍摄界面
			String cameraModeIs = cameraMap.get("get_dv_mode");
			// "VIDEO" maps to position 0 and any other reported mode to 1, so the cases 2 and 3 of
			// the switch below are not reached from this method.
			if (cameraModeIs.equals("VIDEO")){
				selectPosition  = 0;
			}else {
				selectPosition  = 1;
			}
			// appStatus 3 is read as continuous shooting and 2 as recording; onClick writes 2 when
			// recording starts and 1 when it stops.
			if (AeeApplication.getInstance().appStatus == 3) {
				isContinuous = true;
			}else {
				isContinuous = false;
			}
			if (AeeApplication.getInstance().appStatus == 2) {
				isRecord = true;
			}else {
				isRecord = false;
			}
			//快速拍摄模式
			if(confHash.get("photo_cap_mode").stateVal.contains("photo_cap_mode_fas")){
				isFastSelect = true;
			}
			try {
				switch (selectPosition) {
				case 0:
					// Once the user has picked from the mode menu, isClickMenu stays true (nothing
					// here resets it), so a later refresh no longer repaints from the camera
					// state. The false argument repaints the views without sending a mode command.
					if (!isClickMenu) {
						onClickVideo(false);
					}
					break;
				case 1:
					if (!isClickMenu) {
						if (isFastSelect) {
							onClickFashShot(false);
						}else {
							onClickPhoto(false);
						}
					}
					break;
				case 2:
					if (!isClickMenu) {
						onClickVideo(false);
					}
					break;
				case 3:
					if (!isClickMenu) {
						onClickPhoto(false);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}
	public void refrshText(){
		//视频信息
		Map<String,String> cameraMap = AeeApplication.getInstance().cameraSettingMap;
		HashMap<String,ConfigKeyValue> confHash = ParseConfig.ConfigHash;
		//视频分辨率列表
		String videoResoluList = cameraMap.get("get_dv_fs");
		String [] videoResos = videoResoluList.split(";");
		//视频分辨率
		String videoSize = confHash.get("video_resolution").stateVal;
		//拍照分辨率
		if(cameraMap.get("photo_size")!=null){
			String cameraPhotoSize = cameraMap.get("photo_size");
			//保存到解析类中
			ConfigKeyValue confKeyValue = confHash.get("photo_size");
			confKeyValue.stateVal = cameraPhotoSize;
			confHash.put("photo_size", confKeyValue);
			cameraMap.remove("photo_size");
		}
		String photoSize = confHash.get("photo_size").stateVal;
	}
	private VideoPlayerActivity2 activity;
	private PopupWindow menuWindow;

	private TextView resolutionTextView;//选择品质的文本
	private View recordOperateStop;
	private View leftView;
	private View rightView;
	private View fastShotView;
	private View photoView;
	/**
	 * 播放界面底部的布局
	 */
	private View layout_view_bottom;
	private View playBack;

	private ImageView menu;

	public ImageView operate;

	public ImageView iv_video_mode;

	/**
	 * selectPosition is 0 for video and 1 for every photo kind (single, fast, continuous);
	 * resolutionSelectionPotion indexes resolutionArray and wraps at both ends.
	 */
	private int selectPosition = 0,
			resolutionSelectionPotion = 0;
	/**
	 * 是否开始录像
	 */
	private boolean isBeginRecord = false;

	/**
	 * Written by the record reply callbacks and polled by the worker thread in record; volatile so
	 * that thread sees the change.
	 */
	private volatile boolean isFinish = false;
	private String [] resolutionArray;
	/**
	 * 是否响应开始录像，结束录像，pop
	 */
	public static boolean isAction;

	private int popWidth ;
	private int popHeight;
	private int resolutionPopWidth ;
	private int resolutionPopHeight;
	/**
	 * setMode clears both flags before sending. isOK becomes true only after a successful switch
	 * and settings read-back, isModeReplied after any reply the callback handles; onClickFashShot
	 * waits on them.
	 */
	public static volatile boolean isOK = false;
	private volatile boolean isModeReplied = false;
	private PopupWindow resolutionPopWindow;
	/**
	 * Left and right step through resolutionArray; tapping the text sends the shown value under
	 * video_resolution for positions 0 and 2 or photo_size for positions 1 and 3.
	 */
	View.OnClickListener resolutionOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.left:
				selectResolutionAction(-1);
				break;
			case R.id.right:
				selectResolutionAction(1);
				break;
			case R.id.resolutionText:
				String resolution = resolutionTextView.getText().toString();
				String state = "";
				switch (selectPosition) {
				case 0:
					state = "video_resolution";
					break;
				case 1:
					state = "photo_size";
					break;
				case 2:
					state = "video_resolution";
					break;
				case 3:
					state = "photo_size";
					break;
				}
				sendMsg(resolution,state);
				break;
			}

		}
	};
	public boolean isClickMenu =false;
	protected boolean isContinuousSelect = false;//是否连拍
	protected boolean isFastSelect = false;//快速拍摄
	protected boolean isContinuous = false;//连拍开始
	View.OnClickListener menuOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Marks that the user has chosen a mode by hand, which stops reFreshStatus from
			// repainting over the choice.
			isClickMenu = true;
			isContinuousSelect = false;
			switch(v.getId()){
			case R.id.photo:
				isFastSelect = false;
				// Writing photo_cap_mode_nor into the shared ConfigHash entry means reFreshStatus,
				// which checks it for photo_cap_mode_fas, will not turn fast mode back on.
				ConfigKeyValue configKeyValuesingle = ParseConfig.ConfigHash.get("photo_cap_mode");
				configKeyValuesingle.stateVal = "photo_cap_mode_nor";//单张拍摄模式
				ParseConfig.ConfigHash.put("photo_cap_mode", configKeyValuesingle);
				onClickPhoto(true);
				break;
			case R.id.video:
				onClickVideo(true);
				break;
			case R.id.fast_shot://快速拍摄
				ConfigKeyValue configKeyValuefas = ParseConfig.ConfigHash.get("photo_cap_mode");
				configKeyValuefas.stateVal = "photo_cap_mode_fas";//快摄功能
				ParseConfig.ConfigHash.put("photo_cap_mode", configKeyValuefas);
				isFastSelect = true;
				onClickFashShot(true);
				break;
			}
			// onClickFashShot(true) can block this click thread until the mode reply arrives, so
			// the popup stays open until then.
			menuWindow.dismiss();
		}
	};

	/**
	 * 若是无录像信号，就发送录像；
	 * 若是正在录像，则发送停止录像
	 */
	private void record(final boolean begin){
		// Only a start updates the unsupported-resolution warning; a stop just hides it.
		getCurrentShowResolution(begin);
		// isBeginRecord is set true in advance; only a failed start reply clears it, and the after
		// runnable uses it to choose between showing the stop button and resetting appStatus to 1.
		isBeginRecord = true;
		isFinish = false;
		if(begin){
			ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object obj) {
					boolean result = ((Boolean)obj).booleanValue();
					if(result){

						// ControlCMD.cmd(SendMsg) returns the reply as its result, so the
						// dual-stream query is run on its own thread rather than inside this
						// callback.
						new Thread(new Runnable() {

							@Override
							public void run() {
								SendMsg msg1 = new SendMsg("是否支持双码流",Constants.AMBA_GET_SETTING,null,"dual streams",21);
								ReceiveMsg receiveMsg = ControlCMD.getInstance().cmd(msg1);
								if(receiveMsg!=null&&receiveMsg.getRval()>=0){
									// A reply of "off" clears isDualStream and sets
									// isDualStreamVideo; any reply with rval >= 0 is also stored
									// in cameraSettingMap under "dual streams".
									if(receiveMsg.getParam().equals("off")){
										AeeApplication.getInstance().isDualStream = false;
										AeeApplication.getInstance().isDualStreamVideo = true;
									}
									AeeApplication.getInstance().cameraSettingMap.put("dual streams",receiveMsg.getParam());
								}
							}
						}).start();



						MyToast.showInfo(R.string.success, true);
					}else{
						isBeginRecord = false;
						MyToast.showInfo(R.string.card_full, true);
					}
					// Set only after isBeginRecord has its final value, so the polling thread
					// below reads the settled result.
					isFinish = true;
					activity.mHandler.post(new Runnable() {

						@Override
						public void run() {
							operate.setEnabled(true);
						}
					});
				}
			}, Constants.AMBA_RECORD_START);
		}else{
			// On stop the flag is set before sending, since the result is applied straight away
			// further down.
			isFinish = true;
			ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object obj) {
					boolean result = ((Boolean)obj).booleanValue();
					if(result){
						// If the start had set isDualStreamVideo, a successful stop clears it and
						// restarts the player with startVLC after a one second sleep, which runs
						// on the handler's thread.
						if(AeeApplication.getInstance().isDualStreamVideo){
							AeeApplication.getInstance().isDualStreamVideo = false;
							activity.mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(1*1000);
										activity.startVLC();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						activity.vTime = 0;
						MyToast.showInfo(R.string.success, true);
					}
					// The stop button, record icon and menu are re-enabled whatever the stop
					// result was.
					activity.mHandler.post(new Runnable() {

						@Override
						public void run() {
							recordOperateStop.setEnabled(true);
							operate.setImageResource(R.drawable.btn_video_mode);
							menu.setEnabled(true);
						}
					});
				}
			}, Constants.AMBA_RECORD_STOP);
		}
		// Example: a successful start leaves isBeginRecord true and begin true, so isRecord
		// becomes true and the stop button replaces operate. A failed start makes isRecord false,
		// sets appStatus back to 1 and re-enables the menu. A stop also makes isRecord false,
		// shows operate and refreshes getFVinfo(0) on a new thread.
		final Runnable after = new Runnable() {
			@Override
			public void run() {
				isRecord = begin&&isBeginRecord;
				if(isBeginRecord){
					if(begin){
						recordOperateStop.setVisibility(View.VISIBLE);
						operate.setVisibility(View.GONE);
					}else{
						recordOperateStop.setVisibility(View.GONE);
						operate.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {

							@Override
							public void run() {
								isAction = ControlCMD.getInstance().getFVinfo(0);
							}
						}).start();
					}
				}else{
					AeeApplication.getInstance().appStatus = 1;
					menu.setEnabled(true);
				}
			}
		};
		// On stop, the result is applied at once and does not wait for the stop reply.
		if(!begin){
			after.run();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocks a worker thread, polling every 100 ms, until a reply callback sets
					// isFinish. Only the AMBA_RECORD_START reply ends the wait; the result is then
					// applied on the handler's thread.
					while (!isFinish) {
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.mHandler.post(after);
			}
		}).start();
	}

	/**
	 * 拍照
	 */
	private void takePhoto(){
		try {
			// The caller has disabled operate and menu; the reply re-enables both on the handler's
			// thread whether or not the shot worked, and a false reply is shown as card full.
			ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object obj) {
					boolean result = ((Boolean)obj).booleanValue();
					if(result){
						MyToast.showInfo(R.string.success, true);
						new Thread(new Runnable() {

							@Override
							public void run() {
								isAction = ControlCMD.getInstance().getFVinfo(0);
							}
						}).start();
					}else{
						MyToast.showInfo(R.string.card_full, true);
					}
					activity.mHandler.post(new Runnable() {

						@Override
						public void run() {
							menu.setEnabled(true);
							operate.setEnabled(true);
							operate.setImageResource(R.drawable.btn_operate);
						}
					});
				}
			}, Constants.AMBA_TAKE_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拍照快速拍摄
	 */
	private void takeFastPhoto(){

		try {
			// Same flow as takePhoto, but sends AEE_TAKE_FASTPHOTO and refreshes with getFVinfo(1)
			// after success.
			ControlCMD.getInstance().cmd( new ControlCMD.SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object obj) {
					boolean result = ((Boolean)obj).booleanValue();
					if(result){
						new Thread(new Runnable() {

							@Override
							public void run() {
								isAction = ControlCMD.getInstance().getFVinfo(1);
							}
						}).start();
						MyToast.showInfo(R.string.success, true);
					}else{
						MyToast.showInfo(R.string.card_full, true);
					}
					activity.mHandler.post(new Runnable() {

						@Override
						public void run() {
							menu.setEnabled(true);
							operate.setEnabled(true);
							operate.setImageResource(R.drawable.btn_operate);
						}
					});
				}
			},  Constants.AEE_TAKE_FASTPHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连拍停止
	 */
	private void takeContinuousStop(){

		// isContinuous is flipped by onClick before this command goes out, not by its reply.
		ControlCMD.getInstance().cmd( new ControlCMD.SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object obj) {

				boolean rvalL = ((Boolean)obj).booleanValue();
			}
		},Constants.AEE_STOP_LAPSEPHOTO);
	}
	/**
	 * 连拍开始
	 */
	private void takeContinuousStart(){
		ControlCMD.getInstance().cmd( new ControlCMD.SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object obj) {
				boolean rvalL = ((Boolean)obj).booleanValue();
			}
		},Constants.AEE_TAKE_LAPSEPHOTO);
	}

	/**
	 * 切换图片像素大小
	 * @param i
	 */
	private void selectResolutionAction(int i){
		// Wraps in both directions. Example with three entries: at index 2 with i = 1, position 3
		// exceeds 2 and the index becomes 0; at index 0 with i = -1, position -1 becomes 2.
		int total = resolutionArray.length;
		int position = resolutionSelectionPotion + i;
		if(position >total-1){
			resolutionSelectionPotion = 0;
		}else if(position < 0){
			resolutionSelectionPotion = total - 1;
		}else{
			resolutionSelectionPotion = position;
		}
		resolutionTextView.setText(resolutionArray[resolutionSelectionPotion]);
	}
	/**
	 * 初始化拍摄模式菜单Pop
	 */

	private void iniMenuPopWindow(){
		LayoutInflater inflater = activity.getLayoutInflater();
		View menuView = inflater.inflate(R.layout.layout_view_menu2,null); 
		photoView = menuView.findViewById(R.id.photo);
		photoView.setOnClickListener(menuOnclick);
		fastShotView = menuView.findViewById(R.id.fast_shot); 
		fastShotView.setOnClickListener(menuOnclick);

		// Focusable with outside touch allowed, plus the background drawable set below, lets a tap
		// outside the popup dismiss it; on older platform versions a PopupWindow needs a
		// background for that to work.
		menuWindow = new PopupWindow(menuView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		//使其聚焦  
		menuWindow.setFocusable(true);  
		//设置允许在外点击消失  
		menuWindow.setOutsideTouchable(true);  
		// 刷新状态  
		menuWindow.update(); 
		BitmapDrawable bitmapDrawable = new BitmapDrawable();
		// 设置弹出窗体的背景  
		menuWindow.setBackgroundDrawable(bitmapDrawable);
		menuWindow.setAnimationStyle(R.style.right2left_popstyle);
		// measure(0, 0) passes UNSPECIFIED specs, so the content's natural size is recorded in
		// popWidth and popHeight before the popup is ever shown.
		menuView.measure(0, 0);
		popWidth = menuWindow.getContentView().getMeasuredWidth();
		popHeight =menuWindow.getContentView().getMeasuredHeight();

	}
	/**
	 * 显示拍摄模式菜单
	 */
	public void menuPopWindow(){
		// The popup is anchored under the menu button, shifted 210 dp left and 45 dp up, converted
		// to pixels by DensityUtil.
		if(menuWindow == null){
			iniMenuPopWindow();
			menuWindow.showAsDropDown(menu,DensityUtil.dp2px(activity,-210.0F),DensityUtil.dp2px(activity, -45.0F));
		}else{
			menuWindow.showAsDropDown(menu,DensityUtil.dp2px(activity,-210.0F),DensityUtil.dp2px(activity,  -45.0F));
		}
	}
	/**
	 * 发送修改设置的请求，每当设置一个修改请求后，就会发一个请求信息到摄像头，等待摄像头响应
	 * @param value 设置的值
	 * @param param 设置项
	 */
	private void sendMsg(String value,String param){
		SendMsg sendMsg=new SendMsg(Constants.AMBA_SET_SETTING,value,param);
		// The reply is read as a ReceiveMsg: rval >= 0 shows success, a negative rval shows the
		// photo_setting text with the rval appended, and a null reply shows nothing.
		ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo(){

			@Override
			public void returnInfo(Object obj) {
				ReceiveMsg receiveMsg=(ReceiveMsg)obj;
				if(receiveMsg!=null){
					if(receiveMsg.getRval()>=0){
						MyToast.showInfo(R.string.success, true);
					}
					else{
						MyToast.showInfo(activity.getString(R.string.photo_setting)+",Rval:"+receiveMsg.getRval(), true);
					}
				}
			} 		
		}, sendMsg);
	}

	/**
	 * 修改拍摄模式的请求，每当设置一个修改请求后，就会发一个请求信息到摄像头，等待摄像头响应
	 * @param msg 发送的请求参数
	 */
	private void setMode(final SendMsg msg){
		// Both flags are cleared first so that waiters see the outcome of this request and not of
		// an earlier one.
		isOK = false;
		isModeReplied = false;
		ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo(){

			@Override
			public void returnInfo(Object obj) {
				ReceiveMsg receiveMsg=(ReceiveMsg)obj;
				if(receiveMsg!=null){

					if(receiveMsg.getRval()>=0){

						MyToast.showInfo(R.string.success, true);
						Map<String,String> cameraMap = AeeApplication.getInstance().cameraSettingMap;
						//请求并保存该模式下的其他参数
						SendMsg msg1 = new SendMsg("模式信息", Constants.AMBA_GET_SETTING, null, "get_dv_mode", 21);
						ReceiveMsg receiveMsgmode = ControlCMD.getInstance().cmd(msg1);
						if (receiveMsgmode!=null&&receiveMsgmode.getRval()>=0) {
							// Both branches end in the same put, so the entry is replaced either
							// way.
							if(cameraMap.get("get_dv_mode")==null){
								cameraMap.put("get_dv_mode", receiveMsgmode.getParam().toString());	
							}else {
								cameraMap.remove("get_dv_mode");
								cameraMap.put("get_dv_mode", receiveMsgmode.getParam().toString());	
							}
						}
						// The photo_size set is sent with an empty reply handler; the 100 ms sleep
						// sits between this set and the read-back of photo_size.
						SendMsg msgVideo = new SendMsg(Constants.AMBA_SET_SETTING,"12.0M (4000x3000 4:3)","photo_size");
						ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo(){

							@Override
							public void returnInfo(Object obj) {
							}

						}, msgVideo);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						//请求并保存该模式下的其他参数
						SendMsg photoMsg = new SendMsg("获取主机拍照参数 ", Constants.AMBA_GET_SETTING, null, "photo_size", 21);
						ReceiveMsg photoMsgRM = ControlCMD.getInstance().cmd(photoMsg);
						if (photoMsgRM!=null&&photoMsgRM.getRval()>=0) {
							if(cameraMap.get("photo_size")==null){
								cameraMap.put("photo_size", photoMsgRM.getParam().toString());	
							}else {
								cameraMap.remove("photo_size");
								cameraMap.put("photo_size", photoMsgRM.getParam().toString());	
							}
						}
						SendMsg photoMsg2 = new SendMsg("获取主机拍照参数 ", Constants.AMBA_GET_SETTING, null, "get_dv_fs", 21);
						ReceiveMsg photo2MsgRM = ControlCMD.getInstance().cmd(photoMsg2);
						if (photo2MsgRM!=null&&photo2MsgRM.getRval()>=0) {
							if(cameraMap.get("get_dv_fs")==null){
								cameraMap.put("get_dv_fs", photo2MsgRM.getParam().toString());	
							}else {
								cameraMap.remove("get_dv_fs");
								cameraMap.put("get_dv_fs", photo2MsgRM.getParam().toString());	
							}
						}
						// isOK is raised only after all three reads; isModeReplied below is raised
						// whenever this callback runs, including for a null reply or a negative
						// rval.
						isOK = true;
					}else{
						MyToast.showInfo(activity.getString(R.string.photo_setting)+",Rval:"+receiveMsg.getRval(), true);
					}
				}
				isModeReplied = true;
			}
		}, msg); 
	}
	/**
	 * 切换到录像
	 */
	private void onClickVideo(boolean isChangeStatus){
		// Only a true argument sends the mode command; with false, as from reFreshStatus, the
		// views are just repainted. Unlike fast shot, this does not wait for the mode reply.
		if (isChangeStatus) {
			setMode(new SendMsg(Constants.AEE_CAMERA_RECODER_MODE,AeeApplication.getInstance().token,0));
		}
		selectPosition = 0;
		//获取视频分辨率的值
		refrshText();
		//视频
		photoView.setBackgroundResource(R.drawable.black);
		// Black backgrounds on both menu items mean neither photo item is shown as selected.
		fastShotView.setBackgroundResource(R.drawable.black);
		operate.setImageResource(R.drawable.btn_video_mode);
		iv_video_mode.setImageResource(R.drawable.btn_record_h);
		menu.setImageResource(R.drawable.btn_photo_n);

	}
	/**
	 * 切换到拍照
	 */
	private void onClickPhoto(boolean isChangeStatus){
		if (isChangeStatus) {
			setMode(new SendMsg(Constants.AEE_CAMERA_PHOTO_MODE,AeeApplication.getInstance().token,0));
		}
		selectPosition = 1;
		// When reached from a menu click this 500 ms sleep runs on the UI thread; the mode reply
		// may or may not have reached cameraSettingMap before refrshText reads it.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//获取视频分辨率的值
		refrshText();
		photoView.setBackgroundResource(R.drawable.blue);
		fastShotView.setBackgroundResource(R.drawable.black);
		recordOperateStop.setVisibility(View.GONE);
		operate.setVisibility(View.VISIBLE);
		operate.setImageResource(R.drawable.btn_operate);		
		iv_video_mode.setImageResource(R.drawable.btn_record_n);
		menu.setImageResource(R.drawable.btn_photo_h);
	}
	/**
	 * 切换到快速拍摄
	 */
	private void onClickFashShot(boolean isChangeStatus){
		if (isChangeStatus) {
			setMode(new SendMsg(Constants.AEE_CAMERA_PHOTO_MODE,AeeApplication.getInstance().token,0));
		}
		selectPosition = 1;
		//只有切换了模式时才等待摄像头响应
		while(isChangeStatus && !isOK && !isModeReplied){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		//获取视频分辨率的值
		refrshText();
		photoView.setBackgroundResource(R.drawable.black);
		fastShotView.setBackgroundResource(R.drawable.blue);
		recordOperateStop.setVisibility(View.GONE);
		operate.setVisibility(View.VISIBLE);
		operate.setImageResource(R.drawable.btn_operate);		
		iv_video_mode.setImageResource(R.drawable.btn_record_n);
		menu.setImageResource(R.drawable.btn_burst_h);
	}

	/**
	 * 切换到连拍
	 */
	private void onClickContinuous(boolean isChangeStatus){
		// Only repaints the views for continuous shooting; no mode command is sent and the
		// continuous flags are left as they are.
		selectPosition = 1;
		//获取视频分辨率的值
		refrshText();
		photoView.setBackgroundResource(R.drawable.black);
		fastShotView.setBackgroundResource(R.drawable.black);
		menu.setImageResource(R.drawable.state_btn_continuous);
		recordOperateStop.setVisibility(View.GONE);
		operate.setVisibility(View.VISIBLE);
		operate.setImageResource(R.drawable.btn_operate);		
	}

	/**
	 * 是否录像
	 * @return boolean
	 */
	public boolean isRecord(){
		return isRecord;
	}

	/**
	 * 录像的状态
	 */
	public boolean isRecord = false;
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.iv_video_mode:
			// Tapping video mode while already in video does nothing, so the mode command is not
			// sent again.
			if(selectPosition == 0){
				return;
			}
			onClickVideo(true);
			break;
		case R.id.operate:
			switch (selectPosition) {
			case 0:
				// appStatus 2 is stored before the command, matching reFreshStatus's reading of 2
				// as recording; operate and menu stay disabled until a reply re-enables them.
				AeeApplication.getInstance().appStatus = 2;
				operate.setEnabled(false);
				menu.setEnabled(false);
				record(true);
				break;
			case 2:
				break;
			case 1:
				// In continuous mode each tap flips isContinuous and sends start or stop.
				if(isContinuousSelect){
					if (isContinuous) {
						isContinuous = false;
						operate.setImageResource(R.drawable.btn_operate);	
						takeContinuousStop();
					}else {
						isContinuous = true;
						operate.setImageResource(R.drawable.btn_operate);
						takeContinuousStart();
    
					}
				}else {
					if(!isFastSelect){
						operate.setEnabled(false);
						menu.setEnabled(false);
						takePhoto();
					}else {
						operate.setEnabled(false);
						menu.setEnabled(false);
						takeFastPhoto();
					}

				}

				break;
			default:
				break;
			}
			break;

		case R.id.replay:
			//判断录像情况
			if(isRecord){
				MyToast.showInfo(R.string.record_info, true);
			}else{

				playBack.setEnabled(false);
				// On a worker thread: clears fileslist, starts DownLoadFileThread and polls
				// isReadFinish every 500 ms, then releases the player and cleans up before opening
				// SelectSeriesLibraryActivity. If an exception is thrown the button is re-enabled
				// and nothing is opened.
				new Thread(new Runnable() {

					@Override
					public void run() {
						activity.showMyProgress();
						Intent intent=new Intent();
						try {
							AeeApplication.getInstance().fileslist.clear();
							DownLoadFileThread downLoadThread = new DownLoadFileThread();
							downLoadThread.start();
							while (!AeeApplication.getInstance().isReadFinish) {
								Thread.sleep(500);
							}
						} catch (Exception e) {
							e.printStackTrace();
							activity.mHandler.post(new Runnable() {

								@Override
								public void run() {
									playBack.setEnabled(true);
								}
							});
							return;
						}
						activity.hideMyProgress();
						intent.setClass(activity, SelectSeriesLibraryActivity.class);

						activity.mHandler.post(new Runnable() {

							@Override
							public void run() {
								playBack.setEnabled(true);
							}
						});
						//释放播放器

						activity.releaseMediaPlayer();
						activity.doCleanUp();
						activity.startActivity(intent);
					}
				}).start();
			}
			break;
		case R.id.operate_type:
			// Taps on the mode menu are ignored while recording or shooting continuously.
			if(isRecord||isContinuous){

			}else{
				menuPopWindow();
			}
			break;
		case R.id.play_set:
			if(isRecord){
				MyToast.showInfo(R.string.record_info, true);
			}else{
				intent.setClass(activity, CameraSettingActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.record_operate_stop:
			// Stopping sets appStatus back to 1, resets vTime and disables the menu until the stop
			// reply re-enables it.
			AeeApplication.getInstance().appStatus = 1;
			activity.vTime = 0;
			menu.setEnabled(false);
			record(false);
			break;
		}
	}
	/**
	 * 获取当前录像画质
	 */
	private void getCurrentShowResolution(boolean isClickRecord){
		// Reads the resolution text from the activity, not this class's resolutionTextView.
		String record  = activity.resolutionTextView.getText().toString().trim();
		if(!isClickRecord){
			activity.warningText.setVisibility(View.GONE);
			return;
		}
		// Substring match: "1080P/30" hides the warning, while "1080P/60" matches none of the five
		// entries and shows no_surport in white.
		if((record.contains("1080P/24"))||record.contains("1080P/25")||record.contains("1080P/30")||record.contains("720P/60")||record.contains("720P/50")){
			activity.warningText.setVisibility(View.GONE);	
		}else {
			activity.warningText.setVisibility(View.VISIBLE);
			activity.warningText.setText(R.string.no_surport);
			activity.warningText.setTextColor(activity.getResources().getColor(R.color.white));
		}
	}
}
