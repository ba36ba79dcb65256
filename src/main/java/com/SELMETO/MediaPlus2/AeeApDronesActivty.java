/*
 * Runs a live camera preview screen in an M1PlayerView and keeps its status in step with the
 * camera. onResume starts a background loop that checks the Wi-Fi link every second. On the first
 * pass, refreshData loads every camera setting through ControlCMD into AeeApplication's shared
 * cameraSettingMap, then posts reFreashCameraData and rerfeshWifi to the UI thread through
 * mHandler. Clicks pick video, single, burst or interval mode (selectedMode/selectedType) and
 * start or stop recording or shooting. The application-wide bNoCard and bCardFull flags, derived
 * from the camera's file-system string, can block the operate button. onPause and onDestroy clear
 * isRunListen so the loop ends.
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
import android.text.TextUtils;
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

import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.activity.SelectLibraryActivity;
import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.SendMsg;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DensityUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.Params;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus3.R;
import com.android.gl2jni.M1PlayerView;

import io.vov.vitamio.Vitamio;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Screen state is split between instance fields touched from worker threads and the UI thread, and
 * static fields read by myHandler, which has no activity reference.
 */
public class AeeApDronesActivty extends BaseActivity implements View.OnClickListener {

	private String currentResolution;
	private static TextView resolution;
	private TextView videoTime;
	private TextView tv_warn;
	private boolean isFirst = false;
	/**
	 * Message code sent to mHandler after a 208 ms delay by the settings button; handleMessage
	 * answers it by stopping the viewfinder and opening the settings screen.
	 */
	private static final int GET_CAMERA_SETTINGS = 32809;
	private boolean isFirstSelected = true;
	private boolean photoSelected = false;
	private ImageView recordPoint;
	private ImageView wifiSignal;
	private ImageView battery;
	private int wifiRssi;
	public String strLastIp = "0.0.0.0";
	private boolean cameraBreak = false;
	/**
	 * Stays 999 until a video-mode refresh parses a value, so the card check in reFreashCameraData
	 * does not read it as low before then.
	 */
	private int iVideoMinute = 999;
	/**
	 * Updated only in photo-type refreshes (selectedType 1 to 3); in video mode the card check
	 * sees its last photo value, which starts at 999.
	 */
	private int iPhotoFiles = 999;
	private int ipics = 0;
	private Map<String, String> cameraSettingMap;
	// 最大文件数
	public final int MAX_FILE_NUM = 60000;
	private PopupWindow photoPop;
	protected String recordTimes;
	private String dvBat;
	private LinearLayout rightFrame;
	private ImageView photoMode;
	private ImageView videoMode;
	private ImageView operate;
	private ImageView libary;
	/**
	 * 0 means video and 1 means photo; onClick uses it to choose between the record branch and the
	 * take-photo branch.
	 */
	private int selectedMode = 0;
	/**
	 * 0 is video, 1 is set by onClickPhoto, 2 by onClickFastShot, and 3 by onClickContinous or by
	 * camera appStatus 3. reFreashCameraData switches on it to decide which fields of the
	 * file-system string to parse.
	 */
	public int selectedType = 0;
	private String surplusvideoTimes;
	private boolean isRecord = false;
	private boolean isContinuousSelect = false;
	private String photoSize;
	private int[] data;
	private String dvInfo;
	private FrameLayout frameSurface;
	private M1PlayerView m1PlayerView;
	private int mVideoHeight;
	private int mVideoWidth;
	/**
	 * Written on the UI thread and read by the polling thread, hence volatile; false makes the
	 * loop exit at its next check.
	 */
	private volatile boolean isRunListen;
	/**
	 * Bumped by each refreshStatus call so that only the newest polling thread keeps looping after
	 * repeated onResume calls.
	 */
	private volatile int listenGeneration;
	private TextView warnVideo;
	/**
	 * 记录当前模式
	 */
	private static int currentMode;
	/**
	 * Static so that myHandler can update these values when the settings screen sends resolution
	 * strings back.
	 */
	private static String currentPhotoResolution;
	private static String currentVideoResolution;
	private boolean isContinuous;

	/**
	 * 设置视频分辨率和拍照分辨率
	 */
	public static Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			if (currentMode == 0) {
				if (data.contains("M")) {
					currentPhotoResolution = data.substring(0, data.length()
							- 16);
				} else {
					currentVideoResolution = AppUtil.getVideoResolution(data);
					resolution.setText(currentVideoResolution);
				}
			} else {
				if (data.contains("M")) {
					currentPhotoResolution = data.substring(0, data.length()
							- 16);
					resolution.setText(currentPhotoResolution);
				} else {
					currentVideoResolution = AppUtil.getVideoResolution(data);
				}
			}
		}

		;
	};

	/**
	 * Checks Vitamio initialization, keeps the screen on while the preview runs, and builds the
	 * views before any lifecycle callback uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(AeeApplication.getAppContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_camera_m1);

		initView();

	}

	/**
	 * Binds the status views and buttons, routes all button clicks to this class's onClick, and
	 * places the native preview view inside the rtsp_surface frame.
	 */
	private void initView() {
		@SuppressWarnings("deprecation")
		ImageView cameraHome = (ImageView) findViewById(R.id.iv_cam_home);
		resolution = (TextView) findViewById(R.id.tv_cam_resolution);
		videoTime = (TextView) findViewById(R.id.tv_video_time);
		tv_warn = (TextView) findViewById(R.id.tv_warn);
		recordPoint = (ImageView) findViewById(R.id.record_point);
		wifiSignal = (ImageView) findViewById(R.id.iv_wifi_signal);
		battery = (ImageView) findViewById(R.id.iv_camera_battery);
		ImageView cameraSetting = (ImageView) findViewById(R.id.iv_camera_setting);
		ImageView cameraBack = (ImageView) findViewById(R.id.iv_cam_cack);
		warnVideo = (TextView) findViewById(R.id.tv_warn_video);
		cameraHome.setOnClickListener(this);
		cameraSetting.setOnClickListener(this);

		rightFrame = (LinearLayout) findViewById(R.id.right_frame);
		photoMode = (ImageView) findViewById(R.id.iv_photo_mode);
		videoMode = (ImageView) findViewById(R.id.iv_video_mode);
		operate = (ImageView) findViewById(R.id.iv_operate);
		libary = (ImageView) findViewById(R.id.iv_libary);
		photoMode.setOnClickListener(this);
		videoMode.setOnClickListener(this);
		operate.setOnClickListener(this);
		libary.setOnClickListener(this);
		cameraBack.setOnClickListener(this);

		frameSurface = (FrameLayout) findViewById(R.id.rtsp_surface);
		m1PlayerView = new M1PlayerView(getApplication(), this);
		frameSurface.addView(m1PlayerView);

	}

	/**
	 * isFirst is set to true so the new polling loop triggers one full settings fetch; cameraBreak
	 * is reset so a previous disconnect does not end the new loop.
	 */
	@Override
	protected void onResume() {
		ToastUtil.showInfo(R.string.preview_loading, true);
		m1PlayerView.onResume();
		cameraBreak = false;
		isFirst = true;
		refreshStatus();
		super.onResume();
	}

	/**
	 * Starts the one-second Wi-Fi polling thread. Each tick checks the IP and RSSI, fetches the
	 * recording time while recording, and posts a UI refresh.
	 */
	private void refreshStatus() {
		isRunListen = true;
		// The thread keeps this generation and stops when a newer refreshStatus call bumps the
		// counter. This prevents two loops from polling together after a fast pause and resume.
		final int generation = ++listenGeneration;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRunListen && generation == listenGeneration) {
					try {
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						wifiRssi = wifiInfo.getRssi();
						int ip = wifiInfo.getIpAddress();
						String strIp = getCameraIp(ip);
						if (strIp.equals("0.0.0.0")) {
							cameraBreak = true;
						} else {
							strLastIp = strIp;
							cameraBreak = false;
						}

						if (cameraBreak) {
							AeeApplication.getInstance().isConnectCamera = false;
							AeeApplication.getInstance().isConnect = false;
							finish();
							break;
						} else {
							// An RSSI of exactly -200 also counts as a lost link: it clears
							// isConnect, sets token to -1000, stops the loop and finishes.
							if (wifiRssi != -200) {
								// isFirst is cleared only by the runnable that refreshData posts
								// after a successful fetch, so a failed fetch is retried on the
								// next tick.
								if (isFirst == true)
									refreshData();
								// While recording, each tick asks the camera for video_time and
								// stores the reply both in recordTimes and in the shared map;
								// rerfeshWifi then shows it and detects the end of a recording.
								if (isRecord) {
									SendMsg sendVideo = new SendMsg(
											"\u5f55\u50cf\u8ba1\u65f6", 1, null,
											"video_time",
											21);
									ReceiveMsg receiveVideo = ControlCMD
											.getInstance().cmd(sendVideo);
									if (receiveVideo != null) {
										if (receiveVideo.getRval() >= 0) {
											if (receiveVideo.getType().equals(
													"video_time")) {
												recordTimes = (String) receiveVideo
														.getParam().toString();
												AeeApplication
														.getInstance().cameraSettingMap
														.put("video_time",
																recordTimes);
											}
										}
									}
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
								// One-second period between polls; the catch below also waits a
								// second so repeated failures don't spin the CPU.
								TimeUnit.SECONDS.sleep(1);
							} else {
								AeeApplication.getInstance().isConnect = false;
								AeeApplication.getInstance().token = -1000;
								isRunListen = false;
								finish();
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						try {
							TimeUnit.SECONDS.sleep(1);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					}
				}
			}
		}).start();

	}

	/**
	 * Fetches all camera settings on a worker thread and copies battery, recording time,
	 * resolution and device info out of the shared map. A non-empty video_time other than 00:00:00
	 * means the camera is already recording. UI work is posted to mHandler only if
	 * getAllCameraSettings returns true.
	 */
	protected void refreshData() {

		ControlCMD.getInstance();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (ControlCMD.getInstance().getAllCameraSettings()) {
					Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
					if (cameraSettingMap != null) {
						dvBat = cameraSettingMap.get("get_dv_bat");
						surplusvideoTimes = cameraSettingMap
								.get("video_time");
						currentResolution = cameraSettingMap
								.get("video_resolution");
						dvInfo = cameraSettingMap.get("get_dv_info");

						String recordTimes = cameraSettingMap.get("video_time");
						if (!TextUtils.isEmpty(recordTimes)
								&& !recordTimes.contains("00:00:00")) {
							isRecord = true;
							selectedMode = 0;
							selectedType = 0;
							if (isRecord) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										operate.setImageResource(R.drawable.btn_stop);
										// Shows the extra warning only for video resolutions
										// ending in 100, 120 or 240, which matches the check made
										// when recording starts in onClick.
										if (!TextUtils
												.isEmpty(currentVideoResolution)
												&& (currentVideoResolution
														.endsWith("100")
														|| currentVideoResolution
																.endsWith("120") || currentVideoResolution
														.endsWith("240"))) {
											warnVideo.setVisibility(View.VISIBLE);
											videoTime.setText(recordTimes);
										}
									}
								});

							}
						}

						// Sets app-wide model flags from substrings of get_dv_info. A match in the
						// first group sets isA7Mode, and three of those also set isOL60S. No match
						// clears isA7Mode but sets isOL60S, which popPhotoWindow uses to hide the
						// interval option.
						if (null != dvInfo) {
							if (dvInfo.contains("AEE S41C")
									|| dvInfo.contains("AEE OL60S")
									|| dvInfo.contains("LIVEMAN")
									|| dvInfo.contains("AEE M1")
									|| dvInfo.contains("AEE S60 PLUS")) {
								AeeApplication.getInstance().isA7Mode = true;

								if (dvInfo.contains("AEE OL60S")
										|| dvInfo.contains("LIVEMAN")
										|| dvInfo.contains("AEE M1")) {
									AeeApplication.getInstance().isOL60S = true;

								} else {
									AeeApplication.getInstance().isOL60S = false;
								}
							} else {
								AeeApplication.getInstance().isA7Mode = false;
								AeeApplication.getInstance().isOL60S = true;
							}
						}

					}
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// The isFirst value passed here lets reFreashCameraData restore
							// recording or interval state once; it is cleared right after.
							reFreashCameraData(isFirst);
							rerfeshWifi();
							isFirst = false;
						}
					});

				}

			}
		}).start();
	}

	// 获取一次camera参数
	private void reFreashCameraData(boolean isFirst) {
		// Splits get_dv_fs on spaces and reads counts by position: index 1 for video, index 2 and
		// 3 or 4 for photo types. For "a 120 37 5 9", case 0 gives iVideoMinute 120 and ipics 5,
		// and case 1 gives iPhotoFiles 37 and ipics 9. Parsing failures set the value to 0.
		try {
			Map<String, String> cameraSettingMap = AeeApplication
					.getInstance().cameraSettingMap;
			String fsSpace = cameraSettingMap.get("get_dv_fs");
			String[] split = fsSpace.split(" ");
			String videoResolution = cameraSettingMap.get("video_resolution");
			photoSize = cameraSettingMap.get("photo_size");
			String videoFov = cameraSettingMap.get("video_fov");

			if (cameraSettingMap != null) {
				// On the first refresh, appStatus restores the camera's ongoing state: 3 selects
				// interval shooting and 2 selects recording.
				if (isFirst) {
					// 连拍中
					if (AeeApplication.getInstance().appStatus == 3) {
						isContinuous = true;
						isContinuousSelect = true;
						selectedMode = 1;
						selectedType = 3;
					} else {
						isContinuous = false;
					}

					// 录像中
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
					switch (selectedType) {
					case 0:
						currentVideoResolution = AppUtil
								.getVideoResolution(videoResolution);
						resolution.setText(currentVideoResolution);

						try {
							iVideoMinute = Integer.parseInt(split[1]);
						} catch (Exception e) {
							e.printStackTrace();
							iVideoMinute = 0;
						}
						try {
							if (split.length > 3) {
								// getformat zero-pads and the result is parsed again, so "37"
								// becomes "0037" and then 37; a non-numeric token throws and ipics
								// falls back to 0.
								ipics = Integer.parseInt(getformat(split[3]));
							} else {
								ipics = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
							ipics = 0;
						}

						if (ipics > MAX_FILE_NUM) { // SD卡错误
							ipics = 0;
						}
						break;
					case 1:
						// Removes the last 16 characters of photo_size, the same cut that
						// myHandler makes, to leave the size shown in the label.
						resolution.setText(photoSize.substring(0,
								photoSize.length() - 16));
						try {
							if (split.length > 2) {
								iPhotoFiles = Integer.parseInt(getformat(split[2]));
							} else {
								iPhotoFiles = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
							iPhotoFiles = 0;
						}
						try {
							if (split.length > 4) {
								ipics = Integer.parseInt(getformat(split[4]));
							} else {
								ipics = 0;
							}
						} catch (Exception e) {
							ipics = 0;
						}
						if (ipics > MAX_FILE_NUM) { // SD卡错误
							ipics = 0;
						}

						// Only the single-shot and interval cases publish the counts to
						// AeeApplication as iCurrentNum and iTotalNum.
						AeeApplication.getInstance().iCurrentNum = ipics;
						AeeApplication.getInstance().iTotalNum = iPhotoFiles;
						break;
					case 2:

						resolution.setText(photoSize.substring(0,
								photoSize.length() - 16));
						try {
							if (split.length > 4) {
								iPhotoFiles = Integer.parseInt(getformat(split[2]));
								ipics = Integer.parseInt(getformat(split[4]));
							} else {
								iPhotoFiles = 0;
								ipics = 0;
							}
						} catch (Exception e) {
							iPhotoFiles = 0;
							ipics = 0;
						}
						if (ipics > MAX_FILE_NUM) { // SD卡错误
							ipics = 0;
						}
						break;
					case 3:

						resolution.setText(photoSize.substring(0,
								photoSize.length() - 16));
						// This case has no inner try, so a bad token goes to the outer catch and
						// leaves iPhotoFiles and ipics as they were before the call.
						if (split.length > 4) {
							iPhotoFiles = Integer.parseInt(getformat(split[2]));
							ipics = Integer.parseInt(getformat(split[4]));
							if (ipics > MAX_FILE_NUM) { // SD卡错误
								ipics = 0;
							}
						} else {
							iPhotoFiles = 0;
							ipics = 0;
						}

						AeeApplication.getInstance().iCurrentNum = ipics;
						AeeApplication.getInstance().iTotalNum = iPhotoFiles;
						break;
					default:

						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sets the card flags that stopOperate checks. With iVideoMinute 1 and ipics 0,
				// bNoCard is set. With iVideoMinute 1 and ipics 25, bCardFull is set. With ipics
				// from 2 to 10, or both counts at 2 or more, both flags are cleared.
				if ((iPhotoFiles < 2
						|| iVideoMinute < 2)
						&& ipics < 2) {
					AeeApplication.getInstance().bNoCard = true;
					AeeApplication.getInstance().bCardFull = false;
				} else if ((iPhotoFiles < 2
						|| iVideoMinute < 2)
						&& ipics > 10) {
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

	/**
	 * Returns the number zero-padded to four digits, so "7" gives "0007"; a non-numeric string
	 * throws NumberFormatException to the caller.
	 */
	@SuppressLint("DefaultLocale")
	private String getformat(String string) {

		return String.format("%04d", Integer.parseInt(string));

	}

	/**
	 * Updates the battery icon from dvBat and the recording timer and dot. A null or non-numeric
	 * dvBat throws before the timer code runs, so nothing else updates.
	 */
	private void rerfeshWifi() {
		try {
			// Bands: 90 and above is full, 75 to 89, 26 to 74, 6 to 25, 1 to 5, and 0 shows the
			// charging icon; negative values leave the icon unchanged.
			int power = Integer.parseInt(dvBat);

			if (power >= 90) {
				battery.setImageResource(R.drawable.icn_battery_100);
			} else if (power < 90 && power >= 75) {
				battery.setImageResource(R.drawable.battery_3);
			} else if (power < 75 && power > 25) {
				battery.setImageResource(R.drawable.battery_2);
			} else if (power <= 25 && power > 5) {
				battery.setImageResource(R.drawable.battery_1);
			} else if (power <= 5 && power > 0) {
				battery.setImageResource(R.drawable.battery_0);
			} else if (power == 0) {
				battery.setImageResource(R.drawable.battery_charge);
			}

			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.55f);
			if (isRecord) {
				String shownTime = videoTime.getText().toString();
				videoTime.setText(recordTimes);
				recordPoint.setVisibility(View.VISIBLE);
				animation.setDuration(800);
				animation.setInterpolator(new LinearInterpolator());
				animation.setRepeatMode(Animation.RESTART);
				animation.setRepeatCount(Animation.INFINITE);
				recordPoint.startAnimation(animation);

				// shownTime is read before the label is overwritten. A camera time of 00:00:00
				// while the label showed, say, 00:01:05 means recording stopped on the camera, so
				// the UI returns to idle.
				boolean isStopRecording = (!TextUtils.isEmpty(recordTimes) && recordTimes
						.contains("00:00:00") && !shownTime.contains("00:00:00")) ? true : false;
				if (isStopRecording) {
					if (!TextUtils.isEmpty(recordTimes)
							&& recordTimes.contains("00:00:00")) {
						videoTime.setText("00:00:00");
						recordPoint.clearAnimation();
						recordPoint.setVisibility(View.INVISIBLE);
						isRecord = false;
						operate.setImageResource(R.drawable.btn_video_mode);
						photoMode.setEnabled(true);
						videoMode.setEnabled(true);
						libary.setEnabled(true);
						if (warnVideo.getVisibility() == View.VISIBLE) {
							warnVideo.setVisibility(View.GONE);
						}
					}
				}

			} else {
				videoTime.setText("00:00:00");
				recordPoint.clearAnimation();
				recordPoint.setVisibility(View.INVISIBLE);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCameraIp(int ip) {
		if (ip == 0)
			return "0.0.0.0";

		int strIp[] = new int[4];
		strIp[0] = 0XFF & ip;
		strIp[1] = 0XFF & (ip >> 8);
		strIp[2] = 0XFF & (ip >> 16);
		strIp[3] = 0XFF & (ip >> 24);

		return strIp[0] + "." + strIp[1] + "." + strIp[2] + "." + strIp[3];
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Clearing isRunListen ends the polling thread after its current tick, and clearing isFirst
	 * stops refreshData from being triggered again.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		try {
			isFirst = false;
			isRunListen = false;
			m1PlayerView.onPause();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cam_cack:
			finish();
			break;
		case R.id.iv_cam_home:
			AeeApplication.getInstance().returnToProductActivity();
			break;
		case R.id.iv_camera_setting:
			// Settings can open only when neither recording nor interval shooting is running; the
			// delayed GET_CAMERA_SETTINGS message does the actual switch.
			if (!isRecord) {
				if (!isContinuous) {
					mHandler.sendEmptyMessageDelayed(GET_CAMERA_SETTINGS, 208);
				} else {
					ToastUtil.showInfo(R.string.please_stop_continous, true);
				}

			} else {
				ToastUtil.showInfo(R.string.please_stop_record, true);
			}
			break;
		case R.id.iv_photo_mode:
			currentMode = 1;
			// photoSize comes from the first settings refresh, so the photo label is computed from
			// it only the first time photo mode is picked.
			if (isFirstSelected) {
				photoMode.setImageResource(R.drawable.btn_photo_h);
				currentPhotoResolution = photoSize.substring(0,
						photoSize.length() - 16);
				resolution.setText(currentPhotoResolution);
				isFirstSelected = false;
			}
			resolution.setText(currentPhotoResolution);
			operate.setImageResource(R.drawable.btn_operate);
			videoMode.setImageResource(R.drawable.btn_record_n);
			popPhotoWindow();
			break;
		case R.id.iv_video_mode:
			currentMode = 0;
			resolution.setText(currentVideoResolution);
			// The label and icons switch to video even if onClickVideo refuses the change because
			// recording or interval shooting is running.
			onClickVideo(true);
			photoSelected = false;
			operate.setImageResource(R.drawable.btn_video_mode);
			videoMode.setImageResource(R.drawable.btn_record_h);
			photoMode.setImageResource(R.drawable.btn_photo_n);
			break;
		case R.id.iv_operate:
			// 判断连拍模式
			if (isContinuousSelect) {
				if (isContinuous) {
					tv_warn.setVisibility(View.GONE);
					operate.setEnabled(false);
					operate.setClickable(false);
					ControlCMD.getInstance().stopContinus();
					// Continuous shooting is stopped before the viewfinder is reset. The two
					// waits of about 1.3 s run on a worker thread, and operate stays disabled
					// until they finish.
					isContinuous = false;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								TimeUnit.MILLISECONDS.sleep(300);
							} catch (Exception e) {
								e.printStackTrace();
							}
							ControlCMD.getInstance().ResetVF();
							try {
								TimeUnit.SECONDS.sleep(1);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									photoMode.setEnabled(true);
									videoMode.setEnabled(true);
									libary.setEnabled(true);
									operate.setImageResource(R.drawable.btn_operate);
									operate.setEnabled(true);
									operate.setClickable(true);
								}
							});
						}
					}).start();
				}
				else {
					// stopOperate blocks the start of shooting when the card flags show no card or
					// a full card, and shows a toast.
					if (stopOperate()) {
						return;
					}
					photoMode.setEnabled(false);
					videoMode.setEnabled(false);
					libary.setEnabled(false);
					tv_warn.setVisibility(View.VISIBLE);
					operate.setImageResource(R.drawable.btn_stop);
					ControlCMD.getInstance().takePhoto();
					isContinuous = true;
				}
				return;
			}
			tv_warn.setVisibility(View.GONE);
			// Video mode toggles recording; mode, video and library buttons stay disabled until
			// recording stops, either here or when rerfeshWifi sees the camera timer reset.
			if (selectedMode == 0 && isRecord != true) {
				if (stopOperate()) {
					return;
				}
				isRecord = true;
				operate.setImageResource(R.drawable.btn_stop);
				;
				photoMode.setEnabled(false);
				videoMode.setEnabled(false);
				libary.setEnabled(false);
				ControlCMD.getInstance().record(true);
				if (currentVideoResolution != null
						&& (currentVideoResolution.endsWith("100")
						|| currentVideoResolution.endsWith("120")
						|| currentVideoResolution.endsWith("240"))) {
					warnVideo.setVisibility(View.VISIBLE);
				}
			} else if (selectedMode == 0 && isRecord == true) {
				isRecord = false;
				operate.setImageResource(R.drawable.btn_video_mode);
				ControlCMD.getInstance().record(false);
				photoMode.setEnabled(true);
				videoMode.setEnabled(true);
				libary.setEnabled(true);
				if (warnVideo.getVisibility() == View.VISIBLE) {
					warnVideo.setVisibility(View.GONE);
				}
			} else if (selectedMode == 1) {
				// Single and burst shots disable all buttons and dim the panel. A RESUME message
				// after 2800 ms for single shots or 7000 ms for burst turns them back on.
				if (stopOperate()) {
					return;
				}
				operate.setImageResource(R.drawable.operate_pressed);
				rightFrame.setAlpha(0.5f);
				operate.setEnabled(false);
				photoMode.setEnabled(false);
				videoMode.setEnabled(false);
				libary.setEnabled(false);
				ControlCMD.getInstance().takePhoto();
				;
				if (selectedType == 1) {
					mHandler.sendEmptyMessageDelayed(RESUME, 2800);
				} else if (selectedType == 2) {
					mHandler.sendEmptyMessageDelayed(RESUME, 7000);
				}
			}
			break;
		case R.id.iv_libary:
			if (!isRecord) {
				if (!isContinuous) {
					Intent intentToJumpToPhotoFactory = new Intent();
					intentToJumpToPhotoFactory.setClass(getBaseContext(),
							SelectLibraryActivity.class);
					startActivity(intentToJumpToPhotoFactory);
				} else {
					ToastUtil.showInfo(R.string.please_stop_continous, true);
				}

			} else {
				ToastUtil.showInfo(R.string.please_stop_record, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the GET_CAMERA_SETTINGS and RESUME codes that onClick sends to mHandler, then passes
	 * every message to the base class.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GET_CAMERA_SETTINGS:
			// The settings screen opens only if stopping the viewfinder succeeds. myHandler is
			// handed over statically so the resolution chosen there reaches this screen's label.
			if (ControlCMD.getInstance().stopVF()) {
				Intent intentSetting = new Intent();
				intentSetting.putExtra("currentMode", currentMode);
				intentSetting.putExtra("currentProduct", 0);
				intentSetting.setClass(this, AeeApDronesSettingActivity.class);
				AeeApDronesSettingActivity.cameraHandler = myHandler;
				startActivity(intentSetting);
			} else {
				ToastUtil.showInfo(R.string.get_setting_failed, true);
			}
			break;
		case RESUME:
			operate.setImageResource(R.drawable.btn_operate);
			operate.setEnabled(true);
			photoMode.setEnabled(true);
			videoMode.setEnabled(true);
			libary.setEnabled(true);
			rightFrame.setAlpha(1f);
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 检测操作按钮状态
	 *
	 * @return true 按钮不可以被点击
	 */
	private boolean stopOperate() {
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
		View pop = getLayoutInflater().inflate(R.layout.photo_mode_window,
				null);
		TextView signaShot = (TextView) pop.findViewById(R.id.tv_signal_shot);
		TextView brustMode = (TextView) pop.findViewById(R.id.tv_brust_mode);
		TextView intervalMode = (TextView) pop
				.findViewById(R.id.tv_interval_mode);
		if (AeeApplication.getInstance().isOL60S) {
			intervalMode.setVisibility(View.GONE);
		}
		signaShot.setOnClickListener(photoModeOnclick);
		brustMode.setOnClickListener(photoModeOnclick);
		intervalMode.setOnClickListener(photoModeOnclick);
		photoPop = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		photoPop.setFocusable(true);
		photoPop.setOutsideTouchable(true);
		photoPop.setBackgroundDrawable(new BitmapDrawable());

		photoPop.setAnimationStyle(R.style.right2left_popstyle);

		photoPop.showAsDropDown(photoMode, DensityUtil.dp2px(this, -210),
				DensityUtil.dp2px(this, -45));
		photoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// photoSelected is set by any choice in the popup and is cleared only when video
				// mode is clicked. Only a dismissal before any choice falls back to single-shot
				// mode.
				if (photoSelected == false) {
					onClickPhoto(true);
					photoMode.setImageResource(R.drawable.btn_photo_h);
				}

			}
		});
	}

	/**
	 * Every choice first clears isContinuousSelect; only the interval option sets it again, so the
	 * operate button uses its start/stop toggle only in that mode.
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
				onClickContinous(true);

				photoPop.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/* 录像模式 */
	private void onClickVideo(boolean isSwitchMode) {
		isContinuousSelect = false;
		if (isRecord == true) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
		} else {
			AeeApplication.getInstance().isFastShotMode = false;
			selectedMode = 0;
			selectedType = 0;
		}

	}

	/* 拍照模式 */
	protected void onClickPhoto(boolean isSwitchMode) {
		if (isRecord == true) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
		} else {
			if (isSwitchMode) {
				ControlCMD.getInstance().switchMode(
						Params.PHOTO_MODE_VALUE[0], "photo_mode");
			}
			if (AeeApplication.getInstance().setMode) {
				ToastUtil.showInfo(R.string.set_success, true);
			} else {
				ToastUtil.showInfo(R.string.set_failed, true);
			}

			AeeApplication.getInstance().isFastShotMode = false;
			if (TextUtils.isEmpty(currentResolution)) {
				resolution.setText(currentResolution);
			}
			selectedType = 1;
			selectedMode = 1;
		}
	}

	/* 快拍模式 */
	protected void onClickFastShot(boolean isSwitchMode) {
		if (isRecord == true) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
		} else {
			if (isSwitchMode) {
				ControlCMD.getInstance().switchMode(
						Params.PHOTO_MODE_VALUE[1], "photo_mode");
			}
			if (AeeApplication.getInstance().setMode) {
				ToastUtil.showInfo(R.string.set_success, true);
			} else {
				ToastUtil.showInfo(R.string.set_failed, true);
			}

			AeeApplication.getInstance().isFastShotMode = true;
			// Burst mode always shows the fixed label "12.0M" rather than the camera's photo_size.
			resolution.setText("12.0M");
			selectedMode = 1;
			selectedType = 2;

		}
	}

	/**
	 * Switches with PHOTO_MODE_VALUE[3]; unlike the other photo modes it shows no success or
	 * failure toast.
	 */
	protected void onClickContinous(boolean isSwitchMode) {
		if (isRecord == true) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
		} else {
			if (isSwitchMode) {
				ControlCMD.getInstance().switchMode(
						Params.PHOTO_MODE_VALUE[3], "photo_mode");
			}
			AeeApplication.getInstance().isFastShotMode = false;
			selectedMode = 1;
			selectedType = 3;
		}
	}

	/**
	 * 设置窗口的背景透明度
	 *
	 * @param f
	 *            acpha 0.0~1.0
	 */
	private void backgroundAlpha(float f) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Message code that turns the buttons back on and restores the panel's opacity after a single
	 * or burst shot.
	 */
	private static final int RESUME = 32773;

	@Override
	public void onBackPressed() {
		if (isContinuous) {
			Toast.makeText(this,
					getResources().getString(R.string.stopcontinuous),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isFirst = false;
		isRunListen = false;
	}

}
