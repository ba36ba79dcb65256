/*
 * Shows a camera's live preview, polls the Wi-Fi link and camera status, and sends record, photo
 * and mode commands through ControlCMD. onResume starts a poll thread that runs once a second. It
 * reads signal strength and IP and finishes the activity when the link drops. While recording it
 * fetches the record timer, and on its first round it runs refreshData, which stores battery,
 * storage and resolution values in the application-wide cameraSettingMap. Results reach the views
 * only through mHandler posts; there reFreashCameraData turns the storage string into counts and
 * the no-card and card-full flags that stopOperate checks before a shot. selectedMode and
 * selectedType, set by the mode buttons and the photo popup, decide what the operate button does,
 * and record and the photo methods act on the camera's answer in callbacks.
 */
package com.SELMETO.MediaPlus2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.parseconfig.DownLoadFileThread;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.playback.SelectSeriesLibraryActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.DensityUtil;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.ViewBottomOperate;
import com.SELMETO.MediaPlus3.R;
import com.android.gl2jni.AEEPlayView;

import io.vov.vitamio.Vitamio;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity3 extends MuviBaseActivity implements
		View.OnClickListener {
	/**
	 * Set by onResume and cleared by the first posted refresh or by onPause; while it is true,
	 * every poll tick starts refreshData again.
	 */
	private boolean isFirst = false;
	private boolean isFirstSelected = true;
	/**
	 * Marks that a popup entry was chosen, so the popup's dismiss listener skips its single-shot
	 * fallback; only the video button clears it again.
	 */
	private boolean photoSelected = false;
	private PopupWindow photoPop;

	private ImageView battery, wifiSignal;
	/**
	 * 0 after the video button, 1 after any photo choice; static so the static myHandler can read
	 * it, and passed to the settings screen as an extra.
	 */
	private static int currentMode;
	/**
	 * The poll finishes the activity while this is true; the poll itself clears it whenever the
	 * Wi-Fi IP changes.
	 */
	private boolean cameraBreak = false;
	/**
	 * Cached label texts, static so that myHandler and the mode buttons share them across
	 * instances.
	 */
	private static String currentPhotoResolution;
	private static String currentVideoResolution;
	/**
	 * Last IP seen by the poll, in getCameraIp's dotted form; the start value is what getCameraIp
	 * returns for address 0.
	 */
	public String strLastIp = "0.0.0.0";
	/**
	 * Takes a resolution string in msg.obj. A string containing "M" is treated as a photo size and
	 * anything else as a video resolution; only the kind that matches currentMode is written to
	 * the label, and the other is just cached. It writes to the static resolution view, so a
	 * message must not arrive before initView has run.
	 */
	public static Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String resolution2 = (String) msg.obj;
			if (currentMode == 0) {
				if (resolution2.contains("M")) {
					// Keeps all but the last 16 characters; for example "12.0M (4000x3000 4:3)"
					// has 21 characters and becomes "12.0M", while a string shorter than 16
					// throws.
					currentPhotoResolution = resolution2.substring(0,
							resolution2.length() - 16);
				} else {
					currentVideoResolution = AppUtil.getVideoResolution(resolution2);
					resolution
							.setText(currentVideoResolution);
				}
			} else {
				if (resolution2.contains("M")) {
					currentPhotoResolution = resolution2.substring(0,
							resolution2.length() - 16);
					resolution.setText(currentPhotoResolution);
				} else {
					currentVideoResolution = AppUtil.getVideoResolution(resolution2);
				}
			}
		}
	};

	private LinearLayout rightFrame;
	private ImageView recordPoint;
	private TextView videoTime;
	private int wifiRssi;
	private static TextView resolution;
	private Map<String, String> cameraSettingMap;
	private int[] data;
	private String dvBat;
	private ImageView videoMode, photoMode;
	private ImageView operate, libary;

	protected String recordTimes;
	private FrameLayout frameSurface;
	private AEEPlayView gl2jniView;
	/**
	 * Both start at 999, well above the card checks' threshold of 2, so a count the current mode
	 * never parses cannot alone mark the card as missing or full.
	 */
	private int iVideoMinute = 999;
	private int iPhotoFiles = 999;
	/**
	 * Count used with the two above by the card checks; any parsed value above MAX_FILE_NUM is
	 * reset to 0.
	 */
	private int ipics = 0;
	public final int MAX_FILE_NUM = 60000;
	private TextView tv_warn;
	/**
	 * Latest getFVinfo result, written from worker threads after a shot or a record stop.
	 */
	public static boolean isAction = false;
	private String currentResolution;
	public static boolean isOK = false;
	private String photoSize;
	/**
	 * Set only from appStatus 3 on the first refresh; while true, settings, library, Back, the
	 * video button and single shot are refused with a toast.
	 */
	private boolean isContinuous;
	/**
	 * Each refreshStatus call bumps listenRound, and its thread loops only while its own round is
	 * the latest and isRunListen holds, so an older poll leaves at its next check.
	 */
	private boolean isRunListen;
	private volatile int listenRound;

	/**
	 * selectedMode is 0 for video and 1 for photo; selectedType is 0 video, 1 single shot, 2 burst
	 * and 3 interval, as the mode handlers below set them.
	 */
	private int selectedMode = 0;// 拍摄模式
	public int selectedType = 0;// 目前操作模式
	/**
	 * Flipped at once by the operate button, then settled by the step that record posts once the
	 * camera has answered.
	 */
	private boolean isRecord = false; // 是否在录像
	private String dvInfo;
	private String surplusvideoTimes;
	protected String videoTime1;
	private boolean isContinuousSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(AeeApplication.getAppContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_camera_serise);
		initView();
		// Asks ControlCMD for the current settings once per creation; the poll started in onResume
		// fetches this screen's own values separately.
		ControlCMD.getInstance().getAllCurrentSettingForNotRepeat();
	}

	private void initView() {
		ImageView cam_home, cam_setting, cam_back;
		cam_home = (ImageView) findViewById(R.id.iv_cam_home);
		resolution = (TextView) findViewById(R.id.tv_cam_resolution);
		videoTime = (TextView) findViewById(R.id.tv_video_time);
		tv_warn = (TextView) findViewById(R.id.tv_warn);
		recordPoint = ((ImageView) findViewById(R.id.record_point));

		wifiSignal = (ImageView) findViewById(R.id.iv_wifi_signal);
		battery = (ImageView) findViewById(R.id.iv_camera_battery);
		cam_setting = (ImageView) findViewById(R.id.iv_camera_setting);
		cam_back = (ImageView) findViewById(R.id.iv_cam_cack);
		cam_home.setOnClickListener(this);
		cam_setting.setOnClickListener(this);

		rightFrame = (LinearLayout) findViewById(R.id.right_frame);
		photoMode = (ImageView) findViewById(R.id.iv_photo_mode);
		videoMode = (ImageView) findViewById(R.id.iv_video_mode);
		operate = (ImageView) findViewById(R.id.iv_operate);
		libary = (ImageView) findViewById(R.id.iv_libary);
		photoMode.setOnClickListener(this);
		videoMode.setOnClickListener(this);
		operate.setOnClickListener(this);
		libary.setOnClickListener(this);
		cam_back.setOnClickListener(this);

		frameSurface = (FrameLayout) this.findViewById(R.id.rtsp_surface);
		// The preview view is built in code and added to the rtsp_surface frame; onResume and
		// onPause forward to it.
		gl2jniView = new AEEPlayView(this.getApplication(), this);
		frameSurface.addView(gl2jniView);
	}

	@Override
	protected void onResume() {
		// Clearing cameraBreak and setting isFirst makes the new poll fetch camera data on its
		// first tick.
		cameraBreak = false;
		isFirst = true;
		ToastUtil.showInfo(R.string.preview_loading, true);
		refreshStatus();
		gl2jniView.onResume();
		super.onResume();
	}

	private void refreshStatus() {
		isRunListen = true;
		// The pre-increment gives this thread its round number; any older poll sees listenRound
		// move on and stops.
		final int round = ++listenRound;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRunListen && round == listenRound) {
					try {
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						wifiRssi = wifiInfo.getRssi();
						int ipAddress = wifiInfo.getIpAddress();
						// getCameraIp is called twice with the same int, so both calls yield the
						// same text; a changed IP counts as a fresh connection and clears
						// cameraBreak.
						if (!strLastIp.equalsIgnoreCase(getCameraIp(ipAddress))) {
							strLastIp = getCameraIp(ipAddress);
							cameraBreak = false;
						}
						if (cameraBreak) {
							// Both connection flags on the application are cleared before
							// finishing, and break ends this thread.
							AeeApplication.getInstance().isConnectCamera = false;
							AeeApplication.getInstance().isConnect = false;
							finish();
							break;
						} else if (wifiRssi != -200) {
							if (isFirst) {
								refreshData();
							}
							// While recording, each tick asks for video_time and keeps the reply
							// in recordTimes and in the shared map; the icons refresh in both
							// branches.
							if (isRecord) {
								SendMsg sendMsg = new SendMsg("录像计时",
										1, null,
										"video_time", 21);
								ReceiveMsg receiveMsg = ControlCMD
										.getInstance().cmd(sendMsg);
								if (receiveMsg != null
										&& receiveMsg.getRval() >= 0) {
									if (receiveMsg.getType().equals(
											"video_time")) {
										recordTimes = receiveMsg.getParam()
												.toString();
										AeeApplication.getInstance().cameraSettingMap
												.put("video_time",
														recordTimes);
									}
								}
								// View work is posted to mHandler because this loop runs off the
								// main thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										rerfeshWifi();
									}
								});
							} else {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										rerfeshWifi();
									}
								});
							}
						} else {
							AeeApplication.getInstance().isConnect = false;
							AeeApplication.getInstance().token = -1000;
							isRunListen = false;
							finish();
							break;
						}
						// One round per second, so the icons and the record timer refresh at that
						// rate.
						TimeUnit.SECONDS.sleep(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	protected void refreshData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The values this screen shows, asked for one by one as the poll asks for video_time.
				Map<String, String> map = AeeApplication.getInstance().cameraSettingMap;
				// A null or negative reply leaves that key's earlier value in the map.
				for (String type : new String[] {"get_dv_bat", "get_dv_fs", "video_resolution", "photo_size"}) {
					ReceiveMsg receiveMsg = ControlCMD.getInstance().cmd(new SendMsg("相机状态", 1, null, type, 21));
					if (receiveMsg != null && receiveMsg.getRval() >= 0) {
						map.put(type, receiveMsg.getParam().toString());
					}
				}
				// dvBat comes from the map, so an older battery value is kept when this round's
				// request fails.
				dvBat = map.get("get_dv_bat");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// isFirst is passed before it is cleared, so the mode restore from
						// appStatus happens only in the first refresh after a resume.
						reFreashCameraData(isFirst);
						isFirst = false;
					}
				});
				// The camera's config is what CameraSettingActivity2 shows; it is loaded once, after
				// the refresh is posted, so its waits do not keep isFirst set and the poll from
				// asking again.
				if (ParseConfig.ConfigHash == null) {
					ParseConfig.Client().startConfigThread();
				}
			}
		}).start();
	}

	/**
	 * 刷新相机信息
	 */
	private void reFreashCameraData(boolean initial) {
		// A missing get_dv_fs entry throws into the outer catch, so nothing on screen or in the
		// card flags changes until the map holds it. The value is split on single spaces and read
		// by index: [1] goes to iVideoMinute, [2] to iPhotoFiles, and [3] or [4] to ipics
		// depending on mode.
		try {
			Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
			String[] info = cameraSettingMap.get("get_dv_fs").split(" ");
			String s = cameraSettingMap.get("video_resolution");
			photoSize = cameraSettingMap.get("photo_size");
			String fov = cameraSettingMap.get("video_fov");
			if (cameraSettingMap != null) {// 判断是否初始化
				// On the first refresh the camera's state is mirrored: appStatus 3 selects
				// interval photo mode, and appStatus 2 selects video with recording on and the
				// stop icon.
				if (initial) {
					if (AeeApplication.getInstance().appStatus == 3) {
						isContinuous = true;
						isContinuousSelect = true;
						selectedMode = 1;
						selectedType = 3;
					} else {
						isContinuous = false;
					}
					if (AeeApplication.getInstance().appStatus == 2) {
						isRecord = true;
						selectedMode = 0;
						selectedType = 0;
						if (isRecord) {
							operate.setImageResource(R.drawable.btn_stop);
						}
					}
				}
				try {
					// Only the branch for the current selectedType runs, so counts from the other
					// mode keep their last values.
					switch (selectedType) {
					case 0:// 普通视频模式
						currentVideoResolution = AppUtil.getVideoResolution(s);
						resolution.setText(currentVideoResolution);
						try {
							// A missing or non-numeric token makes this count 0, which the card
							// checks below read as empty.
							iVideoMinute = Integer.parseInt(info[1]);
						} catch (Exception e) {
							e.printStackTrace();
							iVideoMinute = 0;
						}
						try {
							// getformat pads and parses back, so "7" becomes "0007" and then 7;
							// the parsed value equals the token's own integer.
							ipics = info.length > 3 ? Integer
									.parseInt(getformat(info[3])) : 0;
						} catch (Exception e) {
							e.printStackTrace();
							ipics = 0;
						}
						if (ipics > MAX_FILE_NUM) {
							ipics = 0;
						}
						break;
					case 1:// 调用单张拍照模式
						// Uses the same 16-character cut as myHandler, so a photo_size missing
						// from the map or shorter than 16 throws into the switch's catch.
						resolution.setText(photoSize.substring(0,
								photoSize.length() - 16));
						try {
							iPhotoFiles = info.length > 2 ? Integer
									.parseInt(getformat(info[2])) : 0;
						} catch (Exception e) {
							e.printStackTrace();
							iPhotoFiles = 0;
						}

						try {
							ipics = info.length > 4 ? Integer
									.parseInt(getformat(info[4])) : 0;
						} catch (Exception e) {
							ipics = 0;
						}
						if (ipics > MAX_FILE_NUM) {
							ipics = 0;
						}
						// Single and interval shots publish the counts as iCurrentNum and
						// iTotalNum; the burst case leaves them as they were.
						AeeApplication.getInstance().iCurrentNum = ipics;
						AeeApplication.getInstance().iTotalNum = iPhotoFiles;
						break;
					case 2://快拍
						resolution.setText(photoSize.substring(0,
								photoSize.length() - 16));
						try {
							if(info.length > 4){
								iPhotoFiles = Integer.parseInt(getformat(info[2]));
								ipics = Integer.parseInt(getformat(info[4]));
							}else{
								iPhotoFiles = 0;
								ipics = 0;
							}
						} catch (Exception e) {
							iPhotoFiles = 0;
							ipics = 0;
						}
						if (ipics > MAX_FILE_NUM) {
							ipics = 0;
						}
						break;
					case 3:// 连拍模式
						resolution.setText(photoSize.substring(0,
								photoSize.length() - 16));
						// No inner try here: a parse failure reaches the switch's catch and leaves
						// both counts and the application totals at their old values.
						if(info.length > 4){
							iPhotoFiles = Integer.parseInt(getformat(info[2]));
							ipics = Integer.parseInt(getformat(info[4]));
							if(ipics>MAX_FILE_NUM){
								ipics = 0;
							}
						}else{
							iPhotoFiles = 0;
							ipics = 0;
						}
						AeeApplication.getInstance().iCurrentNum = ipics;
						AeeApplication.getInstance().iTotalNum = iPhotoFiles;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: video mode with 0 minutes and 0 files gives no card; 1 minute with 20
				// files gives card full; a low count with 2 to 10 files sets neither flag.
				if ((iPhotoFiles < 2 || iVideoMinute < 2) && ipics < 2) {// 视为没有存储卡
					AeeApplication.getInstance().bNoCard = true;
					AeeApplication.getInstance().bCardFull = false;
				} else if (((iPhotoFiles < 2 || iVideoMinute < 2) && ipics > 10)) {// 视为存储卡已满
					AeeApplication.getInstance().bCardFull = true;
					AeeApplication.getInstance().bNoCard = false;
				} else {
					AeeApplication.getInstance().bCardFull = false;
					AeeApplication.getInstance().bNoCard = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	private String getformat(String string) {
		return String.format("%04d", Integer.parseInt(string));
	}

	private void rerfeshWifi() {
		try {
			// Bands: -50 to 0 shows three bars, -70 to -51 two, -100 to -71 one, and below -100
			// none; a positive reading leaves the icon unchanged.
			if (wifiRssi >= -50 && wifiRssi <= 0) {
				wifiSignal.setImageResource(R.drawable.wifi_3);
			} else if (wifiRssi >= -70 && wifiRssi < -50) {
				wifiSignal.setImageResource(R.drawable.wifi_2);
			} else if (wifiRssi >= -100 && wifiRssi < -70) {
				wifiSignal.setImageResource(R.drawable.wifi_1);
			} else if (wifiRssi < -100) {
				wifiSignal.setImageResource(R.drawable.wifi_0);
			}
			// A null or non-numeric dvBat throws here, which also skips the timer and dot update
			// below for that tick. Bands: 90 and up is full, 75 to 89 three bars, 26 to 74 two, 6
			// to 25 one, 1 to 5 empty, exactly 0 the charging icon, and a negative value leaves it
			// unchanged.
			int i = Integer.parseInt(dvBat);
			if (i >= 90) {
				battery.setImageResource(R.drawable.icn_battery_100);
			} else if (i < 90 && i >= 75) {
				battery.setImageResource(R.drawable.battery_3);
			} else if (i < 75 && i > 25) {
				battery.setImageResource(R.drawable.battery_2);
			} else if (i <= 25 && i > 5) {
				battery.setImageResource(R.drawable.battery_1);
			} else if (i <= 5 && i > 0) {
				battery.setImageResource(R.drawable.battery_0);
			} else if (i == 0) {
				battery.setImageResource(R.drawable.battery_charge);
			}
			// While recording, each tick starts a new endless 800 ms fade from full to 55% opacity
			// on the record dot; stopping clears it and hides the dot.
			AlphaAnimation animation = new AlphaAnimation(1.0F, 0.55F);
			if (isRecord) {
				videoTime.setText(recordTimes);
				recordPoint.setVisibility(View.VISIBLE);
				animation.setDuration(800L);
				animation.setInterpolator(new LinearInterpolator());
				animation.setRepeatMode(Animation.RESTART);
				animation.setRepeatCount(Animation.INFINITE);
				recordPoint.startAnimation(animation);
			} else {
				videoTime.setText("00:00:00");
				recordPoint.clearAnimation();
				recordPoint.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCameraIp(int ipAddress) {
		if (ipAddress != 0) {
			return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
					+ ((ipAddress >> 16) & 0xFF) + "."
					+ (ipAddress >> 24 & 0xFF);
		}
		return "0.0.0.0";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Clearing isRunListen ends the poll at its next check, and clearing isFirst stops any
			// more refreshData launches.
			isFirst = false;
			isRunListen = false;
			gl2jniView.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each button is dispatched by view id; ids not listed here are ignored.
		case R.id.iv_cam_home:
			AeeApplication.getInstance().returnToProductActivity();
			break;
		case R.id.iv_camera_setting:
			// Settings and the library are refused while recording or in continuous mode, each
			// with its own toast.
			if (isRecord) {
				ToastUtil.showInfo(R.string.please_stop_record, true);
			} else if (isContinuous) {
				ToastUtil.showInfo(R.string.please_stop_continous, true);
			} else {
				// The settings screen gets the current mode and a product index of 0 as extras.
				Intent intent = new Intent(this, com.SELMETO.MediaPlus2.setting.CameraSettingActivity2.class);
				intent.putExtra("currentMode", currentMode);
				intent.putExtra("currentProduct", 0);
				startActivity(intent);
			}
			break;
		case R.id.iv_cam_cack:
			finish();
			break;
		case R.id.iv_libary:
			if (isRecord) {
				ToastUtil.showInfo(R.string.please_stop_record, true);
			} else if (isContinuous) {
				ToastUtil.showInfo(R.string.please_stop_continous, true);
			} else {
				final Intent intent = new Intent();
				try {
					// The file list is cleared and reloaded before opening the library. A worker
					// thread waits in 500 ms steps until DownLoadFileThread reports isReadFinish.
					AeeApplication.getInstance().fileslist.clear();
					new DownLoadFileThread().start();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							while (!AeeApplication.getInstance().isReadFinish) {
								Thread.sleep(500);
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								intent.setClass(getBaseContext(),
										SelectSeriesLibraryActivity.class);
								startActivity(intent);
							}
						});
					}
				}).start();
			}
			break;
		case R.id.iv_operate:
			// In video mode the button starts or stops recording; the icon and isRecord flip at
			// once, and record settles them from the camera's answer.
			if (selectedMode == 0 && !isRecord) {
				if (stopOperate()) {
					return;
				}
				// The mode and library buttons stay disabled until recording is stopped by a
				// second press or the camera refuses the start.
				isRecord = true;
				operate.setImageResource(R.drawable.btn_stop);
				photoMode.setEnabled(false);
				videoMode.setEnabled(false);
				libary.setEnabled(false);
				record(true);
			} else if (selectedMode == 0 && isRecord) {
				// Stopping gives back the controls at once, without waiting for the camera's reply
				// to the stop command.
				isRecord = false;
				operate.setImageResource(R.drawable.btn_video_mode);
				record(false);
				photoMode.setEnabled(true);
				videoMode.setEnabled(true);
				libary.setEnabled(true);
			} else {// 照片模式
				if (selectedMode == 1) {
					if (stopOperate()) {
						return;
					}
					// Controls are disabled while a shot is in progress. Message 32773 re-enables
					// them after 2800 ms for a single or interval shot (type 1 or 3), which both
					// call takePhoto, or 7000 ms for a burst (type 2).
					operate.setImageResource(R.drawable.operate_pressed);
					rightFrame.setAlpha(0.5f);
					operate.setEnabled(false);
					photoMode.setEnabled(false);
					videoMode.setEnabled(false);
					libary.setEnabled(false);
					if (AeeApplication.getInstance().isFastShotMode) takeFastPhoto(); else takePhoto();
					if (selectedType == 1 || selectedType == 3) {
						mHandler.sendEmptyMessageDelayed(
								32773, 2800);
					} else if (selectedType == 2) {
						mHandler.sendEmptyMessageDelayed(
								32773, 7000);
					}
				} else if (selectedMode == 2) {
					if (stopOperate()) {
						return;
					}
					operate.setImageResource(R.drawable.operate_pressed);
					rightFrame.setAlpha(0.5f);
					operate.setEnabled(false);
					photoMode.setEnabled(false);
					videoMode.setEnabled(false);
					libary.setEnabled(false);
					takeFastPhoto();
					if (selectedType == 1) {
						mHandler.sendEmptyMessageDelayed(
								32773, 2800);
					} else if (selectedType == 2) {
						mHandler.sendEmptyMessageDelayed(
								32773, 7000);
					}
				}
			}
			break;
		case R.id.iv_photo_mode:
			popPhotoWindow();
			break;
		case R.id.iv_video_mode:
			// onClickVideo's checks only skip its own field changes; the mode command and the icon
			// and label updates below run every time.
			onClickVideo(false);
			setMode(new SendMsg(Constants.AEE_CAMERA_RECODER_MODE,
					AeeApplication.getInstance().token, 0));
			currentMode = 0;
			resolution.setText(currentVideoResolution);
			photoSelected = false;
			operate.setImageResource(R.drawable.btn_video_mode);
			videoMode.setImageResource(R.drawable.btn_record_h);
			photoMode.setImageResource(R.drawable.btn_photo_n);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 32773 puts back the operate icon, the buttons and full panel opacity that a shot
		// took away; every message then goes on to the base class.
		if (msg.what == 32773) {
			operate.setImageResource(R.drawable.btn_operate);
			operate.setEnabled(true);
			photoMode.setEnabled(true);
			videoMode.setEnabled(true);
			libary.setEnabled(true);
			rightFrame.setAlpha(1f);
		}
		return super.handleMessage(msg);
	}

	private boolean stopOperate() {
		// Returns true, after a toast, when reFreashCameraData has flagged the card as full or
		// missing; callers then skip the shot.
		if (AeeApplication.getInstance().bCardFull) {
			ToastUtil.showInfo(R.string.card_full, true);
			return true;
		}
		if (AeeApplication.getInstance().bNoCard) {
			ToastUtil.showInfo(R.string.no_sdCard, true);
			return true;
		}
		return false;
	}

	@SuppressLint("InflateParams")
	private void popPhotoWindow() {
		// The popup offers single, burst and interval modes, each handled by photoModeOnclick.
		View contentView = getLayoutInflater().inflate(
				R.layout.photo_mode_window, null);
		TextView sign_shot = (TextView) contentView
				.findViewById(R.id.tv_signal_shot);
		TextView brust_mode = (TextView) contentView
				.findViewById(R.id.tv_brust_mode);
		TextView interval_mode = (TextView) contentView
				.findViewById(R.id.tv_interval_mode);

		sign_shot.setOnClickListener(photoModeOnclick);
		brust_mode.setOnClickListener(photoModeOnclick);
		interval_mode.setOnClickListener(photoModeOnclick);
		photoPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		photoPop.setFocusable(true);
		photoPop.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable, so a tap outside can
		// dismiss the popup.
		photoPop.setBackgroundDrawable(new BitmapDrawable());
		photoPop.setAnimationStyle(R.style.right2left_popstyle);
		// Shown beside the photo button, shifted 210 dp left and 45 dp up after conversion to
		// pixels.
		photoPop.showAsDropDown(photoMode, DensityUtil.dp2px(this, -210),
				DensityUtil.dp2px(this, -45));
		photoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing the popup without a choice falls back to single-shot mode.
				if (!photoSelected) {
					onClickPhoto(true);
					photoMode.setImageResource(R.drawable.btn_photo_h);
				}
			}
		});
	}

	/**
	 * photoSelected is set before each dismiss so the dismiss listener does not also run its
	 * single-shot fallback.
	 */
	View.OnClickListener photoModeOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isContinuousSelect = false;
			photoSelected = true;
			switch (v.getId()) {
			case R.id.tv_signal_shot:
				photoMode.setImageResource(R.drawable.btn_photo_h);
				onClickPhoto(true);
				photoPop.dismiss();
				break;
			case R.id.tv_brust_mode:
				photoMode.setImageResource(R.drawable.btn_burst_h);
				onClickFastShot(true);
				photoPop.dismiss();
				break;
			case R.id.tv_interval_mode:
				photoMode.setImageResource(R.drawable.btn_time_lapse_h);
				isContinuousSelect = true;
				// Interval mode changes only the local fields; onClickContinous sends no mode
				// command to the camera.
				onClickContinous(true);
				photoPop.dismiss();
				break;
			}
		}
	};

	private void onClickVideo(boolean isFrompop) {
		// While recording or in continuous mode this only shows a toast and leaves the mode fields
		// unchanged.
		isContinuousSelect = false;
		if (isRecord) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
			return;
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
			return;
		}
		AeeApplication.getInstance().isFastShotMode = false;
		selectedMode = 0;
		selectedType = 0;
	}

	/**
	 * Set by record and cleared by a refused start; record's posted step uses it to choose between
	 * keeping the recording state and restoring the controls.
	 */
	private boolean isBeginRecord = false;

	protected void onClickPhoto(boolean isFrompop) {
		if (isRecord) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
			return;
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
			return;
		}

		// Only the popup path sends the photo mode command here.
		if (isFrompop) {
			setMode(new SendMsg(Constants.AEE_CAMERA_PHOTO_MODE,
					AeeApplication.getInstance().token, 0));
		}
		// The toast reflects AeeApplication.setMode as it stands when this line runs.
		if (AeeApplication.getInstance().setMode) {
			ToastUtil.showInfo(R.string.set_success, true);
		} else {
			ToastUtil.showInfo(R.string.set_failed, true);
		}
		AeeApplication.getInstance().isFastShotMode = false;
		selectedType = 1;
		selectedMode = 1;
		currentMode = 1;
	}

	protected void onClickFastShot(boolean isFrompop) {
		if (isRecord) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
			return;
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
		}

		if (isFrompop) {
			setMode(new SendMsg(Constants.AEE_CAMERA_PHOTO_MODE,
					AeeApplication.getInstance().token, 0));
		}
		if (AeeApplication.getInstance().setMode) {
			ToastUtil.showInfo(R.string.set_success, true);
		} else {
			ToastUtil.showInfo(R.string.set_failed, true);
		}
		AeeApplication.getInstance().isFastShotMode = true;
		selectedMode = 1;
		selectedType = 2;
		currentMode = 1;
	}

	/**
	 * Sets interval mode (type 3) on the photo side; the continuous check only warns and does not
	 * return.
	 */
	protected void onClickContinous(boolean isFrompop) {
		if (isRecord) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
			return;
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
		}
		AeeApplication.getInstance().isFastShotMode = false;
		selectedMode = 1;
		selectedType = 3;
		currentMode = 1;
	}

	private void backgroundAlpha(float bgAlpha) {
		// Sets the opacity of the whole window, where 1 is fully opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		// Back is blocked with a toast while continuous capture is on.
		if (!isContinuous) {
			super.onBackPressed();
		} else {
			Toast.makeText(this, getResources().getString(R.string.stopcontinuous),
					Toast.LENGTH_SHORT).show();
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshTitleStatus() {
		try {
			// Its bands differ from rerfeshWifi: 125 and up shows charging, 90 to 124 full, 75 to
			// 89 three bars, 50 to 74 two, 25 to 49 one, and below 25 empty.
			int i = Integer.parseInt(dvBat);
			if (i >= 125) {
				battery.setImageResource(R.drawable.battery_charge);
			} else if (i < 125 && i >= 90) {
				battery.setImageResource(R.drawable.icn_battery_100);
			} else if (i < 90 && i >= 75) {
				battery.setImageResource(R.drawable.battery_3);
			} else if (i < 75 && i >= 50) {
				battery.setImageResource(R.drawable.battery_2);
			} else if (i < 50 && i >= 25) {
				battery.setImageResource(R.drawable.battery_1);
			} else if (i < 25) {
				battery.setImageResource(R.drawable.battery_0);
			}
			// The timer text shows videoTime1 only while appStatus is 2, and is blank otherwise.
			if (AeeApplication.getInstance().appStatus == 2) {
				videoTime.setText(videoTime1);
			} else {
				videoTime.setText("");
			}
			if (wifiRssi >= -50 && wifiRssi <= 0) {
				wifiSignal.setImageResource(R.drawable.wifi_3);
			} else if (wifiRssi >= -70 && wifiRssi < -50) {
				wifiSignal.setImageResource(R.drawable.wifi_2);
			} else if (wifiRssi >= -100 && wifiRssi < -70) {
				wifiSignal.setImageResource(R.drawable.wifi_1);
			} else if (wifiRssi < -100) {
				wifiSignal.setImageResource(R.drawable.wifi_0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setMode(SendMsg sendMsg) {
		// isOK is cleared here; the work below runs in the callback that ControlCMD invokes with
		// the reply to sendMsg.
		isOK = false;
		ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object object) {
				ReceiveMsg receiveMsg = (ReceiveMsg) object;
				if (receiveMsg != null) {
					// On an accepted mode change this re-reads the mode, sets a fixed photo size,
					// then reads photo_size and get_dv_fs back into the shared map, one request
					// after another.
					if (receiveMsg.getRval() >= 0) {
						MyToast.showInfo(R.string.success, true);
						Map<String, String> map = AeeApplication.getInstance().cameraSettingMap;
						Log.i("TE", "AeeApplication.getInstance().cameraSettingMap="
								+ AeeApplication.getInstance().cameraSettingMap);
						SendMsg sendMsg3 = new SendMsg("模式信息",
								Constants.AMBA_GET_SETTING, null,
								"get_dv_mode", 21);
						ReceiveMsg receiveMsg2 = ControlCMD.getInstance()
								.cmd(sendMsg3);
						if (receiveMsg2 != null && receiveMsg2.getRval() >= 0) {
							// Removing before putting gives the same map contents as a single put,
							// which replaces any existing value.
							if (map.get("get_dv_mode") == null) {
								map.put("get_dv_mode",
										receiveMsg2.getParam().toString());
							} else {
								map.remove("get_dv_mode");
								map.put("get_dv_mode",
										receiveMsg2.getParam().toString());
							}
						}
						// 设置拍照尺寸
						SendMsg msg = new SendMsg(
								Constants.AMBA_SET_SETTING, 
								"12.0M (4000x3000 4:3)", "photo_size");
						// The reply to the photo size set is ignored, since its callback is empty.
						ControlCMD.getInstance().cmd(
								new ControlCMD.SocketInfoReTurnInfo() {
									
									@Override
									public void returnInfo(Object object) {
										
									}
								}
								, msg);
						try {
							// A 100 ms pause between the size set and its read-back.
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						SendMsg sendMsg1 = new SendMsg("获取主机拍照参数 ",
								Constants.AMBA_GET_SETTING, null, "photo_size", 21);
						ReceiveMsg receiveMsg1 = ControlCMD.getInstance().cmd(
								sendMsg1);
						if (receiveMsg1 != null && receiveMsg1.getRval() >= 0) {
							if (map.get("photo_size") == null) {
								map.put("photo_size", receiveMsg1.getParam()
										.toString());
							} else {
								map.remove("photo_size");
								map.put("photo_size", receiveMsg1.getParam()
										.toString());
							}
						}
						SendMsg sendMsg2 = new SendMsg("获取主机拍照参数 ",
								Constants.AMBA_GET_SETTING, null, "get_dv_fs", 21);
						ReceiveMsg receiveMsg3 = ControlCMD.getInstance().cmd(
								sendMsg2);
						if (receiveMsg3 != null && receiveMsg3.getRval() >= 0) {
							if (map.get("get_dv_fs") == null) {
								map.put("get_dv_fs", receiveMsg3.getParam()
										.toString());
							} else {
								map.remove("get_dv_fs");
								map.put("get_dv_fs", receiveMsg3.getParam()
										.toString());
							}
						}
						ViewBottomOperate.isOK = true;
					} else {
						// A rejected mode change shows the camera's rval next to the photo setting
						// text.
						MyToast.showInfo(VideoPlayerActivity3.this.getString(R.string.photo_setting)
								+ ",Rval:" + receiveMsg.getRval(), true);
					}
				}
			}
		}, sendMsg);
	}

	private volatile boolean isFinish = false;

	private void record(final boolean startRecord) {
		// Both flags are reset first; the start callback may later clear isBeginRecord and always
		// sets isFinish.
		isBeginRecord = true;
		isFinish = false;
		if (startRecord) {
			ControlCMD.SocketInfoReTurnInfo info = new ControlCMD.SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object object) {
					// The reply to the start command arrives as a Boolean; false is reported as a
					// full card and marks the start as refused.
					if ((Boolean) object) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								SendMsg sendMsg = new SendMsg("是否支持双码流",
										Constants.AMBA_GET_SETTING, null,
										"dual streams", 21);
								ReceiveMsg receiveMsg = ControlCMD
										.getInstance().cmd(sendMsg);
								if (receiveMsg != null
										&& receiveMsg.getRval() >= 0) {
									// An "off" reply sets isDualStream to false and
									// isDualStreamVideo to true; the reply is stored under "dual
									// streams" in every accepted case.
									if (receiveMsg.getParam().equals("off")) {
										AeeApplication.getInstance().isDualStream = false;
										AeeApplication.getInstance().isDualStreamVideo = true;
									}
									AeeApplication
											.getInstance()
											.cameraSettingMap.put(
													"dual streams",
													receiveMsg.getParam());
								}
							}
						}).start();
						MyToast.showInfo(R.string.success, true);
					} else {
						isBeginRecord = false;
						MyToast.showInfo(R.string.card_full, true);
					}
					isFinish = true;
				}
			};
			ControlCMD.getInstance().cmd(info, Constants.AMBA_RECORD_START);
		} else {
			// A stop sets isFinish at once, so the waiting thread below posts without waiting for
			// the stop reply.
			isFinish = true;
			ControlCMD.SocketInfoReTurnInfo info = new ControlCMD.SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object object) {
					if ((Boolean) object) {
						// A successful stop clears isDualStreamVideo if it was set.
						if (AeeApplication.getInstance().isDualStreamVideo) {
							AeeApplication.getInstance().isDualStreamVideo = false;
						}
						MyToast.showInfo(R.string.success, true);
					}
				}
			};
			ControlCMD.getInstance().cmd(info, Constants.AMBA_RECORD_STOP);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// For a start, this waits on a worker thread in 100 ms steps until the
					// callback sets isFinish.
					while (!isFinish) {
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A stop pressed before the camera answered a start wins.
						if (startRecord && !isRecord) {
							return;
						}
						// Recording counts as on only if a start was asked for and accepted. A
						// refused start sets appStatus to 1 and restores the button and controls.
						isRecord = startRecord && isBeginRecord;
						if (isBeginRecord) {
							if (startRecord) {
								operate.setVisibility(View.VISIBLE); // now the stop button (btn_stop)
							} else {
								operate.setVisibility(View.VISIBLE);
								new Thread(new Runnable() {

									@Override
									public void run() {
										// After a stop, getFVinfo(0) runs on its own thread and
										// its result lands in isAction.
										isAction = ControlCMD.getInstance().getFVinfo(0);
									}
								}).start();
							}
						} else {
							AeeApplication.getInstance().appStatus = 1;
							operate.setImageResource(R.drawable.btn_video_mode);
							photoMode.setEnabled(true);
							videoMode.setEnabled(true);
							libary.setEnabled(true);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 单拍
	 */
	private void takePhoto() {
		try {
			ControlCMD.SocketInfoReTurnInfo info = new ControlCMD.SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object object) {
					// On success this toasts and fetches getFVinfo(0) off the main thread; a false
					// reply is reported as a full card.
					if ((Boolean) object) {
						MyToast.showInfo(R.string.success, true);
						new Thread(new Runnable() {

							@Override
							public void run() {
								isAction = ControlCMD.getInstance().getFVinfo(0);
							}
						}).start();
					} else {
						MyToast.showInfo(R.string.card_full, true);
					}
				}
			};
			// The photo command is sent asynchronously; the result is handled only in the callback
			// above.
			ControlCMD.getInstance().cmd(info, Constants.AMBA_TAKE_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void takeFastPhoto() {
		try {
			ControlCMD.SocketInfoReTurnInfo info = new ControlCMD.SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object object) {
					// Same flow as takePhoto, but it sends the fast-photo command and asks
					// getFVinfo with 1.
					if ((Boolean) object) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								isAction = ControlCMD.getInstance().getFVinfo(1);
							}
						}).start();
						MyToast.showInfo(R.string.success, true);
					} else {
						MyToast.showInfo(R.string.card_full, true);
					}
				}
			};
			ControlCMD.getInstance().cmd(info, Constants.AEE_TAKE_FASTPHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
