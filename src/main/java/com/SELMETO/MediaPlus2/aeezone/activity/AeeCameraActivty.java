/*
 * Runs the live camera screen for a Wi-Fi camera. A GL2JNIView shows the preview while a
 * once-per-second listener thread watches the Wi-Fi link, fetches camera settings, polls the
 * recording time and posts UI updates back through mHandler. Taps on the operate button start or
 * stop recording, single or burst shots, or continuous capture through ControlCMD; selectedMode
 * and selectedType pick the branch, and stopOperate blocks capture when the card flags say there
 * is no card or the card is full. Settings, card flags, mode flags and file counts are shared
 * through AeeApplication, and the static myHandler lets the settings screen push resolution
 * strings back to the static resolution label.
 */
package com.SELMETO.MediaPlus2.aeezone.activity;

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
import android.view.View;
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

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.SendMsg;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;
import com.SELMETO.MediaPlus2.aeezone.utils.AeeParams;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus2.utils.DensityUtil;
import com.SELMETO.MediaPlus3.R;
import com.android.gl2jni.GL2JNIView;

import io.vov.vitamio.Vitamio;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AeeCameraActivty extends BaseActivity implements View.OnClickListener {
	private FrameLayout frameSurface;
	private ImageView recordPoint;
	private ImageView battery;
	private ImageView wifiSignal;
	private ImageView photoMode;
	protected String recordTimes;
	private LinearLayout rightFrame;
	/**
	 * Static so that the static myHandler can update it; onDestroy clears it only while it still
	 * belongs to this instance.
	 */
	private static TextView resolution;
	private int wifiRssi;
	private boolean isFirst = false;
	private int mVideoWidth, mVideoHeight;
	private Map<String, String> cameraSettingMap;
	private String dvBat;
	private String surplusvideoTimes;
	private String photoSize;
	private String currentResolution;
	/**
	 * Cached label texts for each mode; whichever mode is not on screen keeps its value here until
	 * the user switches to it.
	 */
	private static String currentPhotoResolution;
	private static String currentVideoResolution;
	private GL2JNIView gl2jniView;
	private ImageView videoMode;
	private boolean isFirstSelected = true;

	private boolean cameraBreak = false;
	public String strLastIp = "0.0.0.0";

	/**
	 * Starts at 999 so the card check treats unknown storage as plenty until the camera reports
	 * real numbers.
	 */
	private int iVideoMinute = 999;
	private int iPhotoFiles = 999;
	private int ipics = 0;

	/**
	 * Volatile because the listener thread reads these while the UI thread changes them in
	 * onResume and onPause.
	 */
	private volatile boolean isRunListen;
	private volatile Thread listenThread;
	/**
	 * Counts read from the camera above this limit are reset to 0 before they are used.
	 */
	public final int MAX_FILE_NUM = 60000;
	private PopupWindow photoPop;
	private static int currentMode;
	private boolean photoSelected = false;
	private ImageView operate;
	private TextView tv_warn;
	/**
	 * selectedMode is 0 for video and 1 for photo; selectedType is 0 video, 1 single shot, 2
	 * burst, 3 continuous, as set by the onClick* mode methods.
	 */
	private int selectedMode = 0;
	public int selectedType = 0;

	private boolean isContinuous;
	private boolean isRecord = false;
	private int[] data;
	private ImageView libary;
	private String dvInfo;
	private TextView videoTime;
	private boolean isContinuousSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(AeeApplication.getAppContext());
		// Keeps the display on while the preview is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_camera);
		initView();
	}

	private void initView() {
		ImageView ivHome = (ImageView) findViewById(R.id.iv_cam_home);
		resolution = (TextView) findViewById(R.id.tv_cam_resolution);
		videoTime = (TextView) findViewById(R.id.tv_video_time);
		tv_warn = (TextView) findViewById(R.id.tv_warn);
		recordPoint = (ImageView) findViewById(R.id.record_point);
		wifiSignal = (ImageView) findViewById(R.id.iv_wifi_signal);
		battery = (ImageView) findViewById(R.id.iv_camera_battery);
		ImageView ivSetting = (ImageView) findViewById(R.id.iv_camera_setting);
		ImageView ivCancel = (ImageView) findViewById(R.id.iv_cam_cack);
		ivHome.setOnClickListener(this);
		ivSetting.setOnClickListener(this);
		rightFrame = (LinearLayout) findViewById(R.id.right_frame);
		photoMode = (ImageView) findViewById(R.id.iv_photo_mode);
		videoMode = (ImageView) findViewById(R.id.iv_video_mode);
		operate = (ImageView) findViewById(R.id.iv_operate);
		libary = (ImageView) findViewById(R.id.iv_libary);
		photoMode.setOnClickListener(this);
		videoMode.setOnClickListener(this);
		operate.setOnClickListener(this);
		libary.setOnClickListener(this);
		ivCancel.setOnClickListener(this);

		frameSurface = (FrameLayout) findViewById(R.id.rtsp_surface);
		// The GL preview view is created once per activity and hosted in the rtsp_surface frame;
		// onDestroy removes it again.
		gl2jniView = new GL2JNIView(getApplication(), this);
		frameSurface.addView(gl2jniView);
	}

	@Override
	protected void onResume() {
		// isFirst makes the listener fetch the full settings once per resume; ResetVF is sent
		// before the listener starts polling.
		cameraBreak = false;
		isFirst = true;
		ControlCMD.getInstance().ResetVF();
		ToastUtil.showInfo(R.string.preview_loading, true);
		refreshStatus();
		gl2jniView.onResume();
		super.onResume();
	}

	private void refreshStatus() {
		isRunListen = true;
		listenThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The thread-identity check lets a newer listener from a later onResume take over:
				// any older thread sees that listenThread no longer refers to it and exits.
				while (isRunListen && Thread.currentThread() == listenThread) {
					try {
						WifiManager wm = (WifiManager) AeeCameraActivty.this
								.getSystemService(Context.WIFI_SERVICE);
						WifiInfo info = wm.getConnectionInfo();
						wifiRssi = info.getRssi();
						int ipAddress = info.getIpAddress();
						String sIp = getCameraIp(ipAddress);
						if (sIp.equals("0.0.0.0")) {
							cameraBreak = true;
						} else {
							strLastIp = sIp;
							cameraBreak = false;
						}
						if (cameraBreak) {
							AeeApplication.getInstance().isConnectCamera = false;
							AeeApplication.getInstance().isConnect = false;
							finish();
							break;
						} else {
							// An RSSI of exactly -200 also ends the session: the token is set to
							// -1000, polling stops and the screen closes.
							if (wifiRssi != -200) {
								// refreshData runs on every pass until its posted UI task clears
								// isFirst; if the settings fetch fails, isFirst stays true and the
								// next pass tries again.
								if (isFirst) {
									refreshData();
								}
								if (isRecord) {
									// While recording, each pass asks the camera for "video_time"
									// and stores the reply both here and in the shared settings
									// map; rerfeshWifi then shows it.
									SendMsg msg = new SendMsg("录像计时", 1, null,
											"video_time", 21);
									ReceiveMsg rmsg = ControlCMD.getInstance().cmd(msg);
									if (rmsg != null && rmsg.getRval() >= 0
											&& rmsg.getType().equals("video_time")) {
										recordTimes = rmsg.getParam().toString();
										AeeApplication.getInstance().cameraSettingMap.put(
												"video_time", recordTimes);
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
								// The one-second sleep sets the polling rate; an exception thrown
								// earlier in the pass skips it, and the loop simply runs again.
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
					}
				}
			}
		});
		listenThread.start();
	}

	/**
	 * Fetches all settings on a worker thread, copies the battery, video time, resolution and
	 * device-info values into fields, then applies them on the UI thread.
	 */
	protected void refreshData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (ControlCMD.getInstance().getAllCameraSettings()) {
					Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
					if (cameraSettingMap != null) {
						dvBat = cameraSettingMap.get("get_dv_bat");
						surplusvideoTimes = cameraSettingMap.get("video_time");
						currentResolution = cameraSettingMap.get("video_resolution");
						dvInfo = cameraSettingMap.get("get_dv_info");
						System.out.println("dvInfo--->" + dvInfo);
						// Sets the application's isA7Mode flag according to whether the device
						// info contains the "AEE S41C" text; a null info leaves the flag
						// unchanged.
						if (dvInfo != null) {
							if (dvInfo.contains("AEE S41C")) {
								AeeApplication.getInstance().isA7Mode = true;
							} else {
								AeeApplication.getInstance().isA7Mode = false;
							}
						}
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							reFreashCameraData(isFirst);
							rerfeshWifi();
							isFirst = false;
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Reads the shared settings map and sets the resolution label, the file counts and the
	 * app-wide card flags for the current selectedType. If the map has no "get_dv_fs" entry, the
	 * split throws and the outer catch skips the whole update.
	 */
	private void reFreashCameraData(final boolean isFirst) {
		try {
			Map<String, String> map = AeeApplication.getInstance().cameraSettingMap;
			// space separated storage status reported by the camera
			String[] dvfs = map.get("get_dv_fs").split(" ");
			String videoResolution = map.get("video_resolution");
			photoSize = map.get("photo_size");
			String videoFov = map.get("video_fov");
			if (map != null) {
				// Only on the first refresh, appStatus restores what the camera was already doing:
				// 3 resumes continuous capture (photo mode, type 3), and 2 resumes recording
				// (video mode, type 0, stop icon).
				if (isFirst) {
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
					switch (selectedType) {
					case 0:
						currentVideoResolution = AppUtil.getVideoResolution(videoResolution);
						resolution.setText(currentVideoResolution);
						try {
							// Video mode reads recording minutes from field 1 and the count from
							// field 3 of the storage string; a value that is missing or not a
							// number gives 0.
							iVideoMinute = Integer.parseInt(dvfs[1]);
						} catch (Exception e) {
							e.printStackTrace();
							iVideoMinute = 0;
						}
						try {
							// getformat pads and then parses again, so the value is unchanged, for
							// example "7" to "0007" to 7; a non-numeric field throws and gives 0.
							if (dvfs.length > 3)
								ipics = Integer.parseInt(getformat(dvfs[3]));
							else
								ipics = 0;
						} catch (Exception e) {
							e.printStackTrace();
							ipics = 0;
						}
						if (ipics > MAX_FILE_NUM) {
							ipics = 0;
						}
						break;
					case 1:
						// Photo modes show the photo size without its last 16 characters; a
						// shorter string throws here and the remaining work for that case is
						// skipped.
						resolution.setText(photoSize.substring(0, photoSize.length() - 16));
						try {
							if (dvfs.length > 2) {
								iPhotoFiles = Integer.parseInt(getformat(dvfs[2]));
							} else {
								iPhotoFiles = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
							iPhotoFiles = 0;
						}
						try {
							if (dvfs.length > 4) {
								ipics = Integer.parseInt(getformat(dvfs[4]));
							} else {
								ipics = 0;
							}
						} catch (Exception e) {
							ipics = 0;
						}
						if (ipics > MAX_FILE_NUM) {
							ipics = 0;
						}
						// Single and continuous modes publish their counts to the application, but
						// burst mode does not.
						AeeApplication.getInstance().iCurrentNum = ipics;
						AeeApplication.getInstance().iTotalNum = iPhotoFiles;
						break;
					case 2:
						resolution.setText(photoSize.substring(0, photoSize.length() - 16));
						try {
							if (dvfs.length > 4) {
								iPhotoFiles = Integer.parseInt(getformat(dvfs[2]));
								ipics = Integer.parseInt(getformat(dvfs[4]));
							} else {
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
					case 3:
						resolution.setText(photoSize.substring(0, photoSize.length() - 16));
						// Unlike cases 1 and 2, these parses have no catch of their own, so a bad
						// field jumps to the outer catch and leaves the application counts as they
						// were.
						if (dvfs.length > 4) {
							iPhotoFiles = Integer.parseInt(getformat(dvfs[2]));
							ipics = Integer.parseInt(getformat(dvfs[4]));
							if (ipics > MAX_FILE_NUM) {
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
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Card flags: if either count is below 2, a count ipics below 2 means no card,
				// above 10 means full, and 2 to 10 sets neither. For example, iVideoMinute 1 with
				// ipics 15 sets bCardFull; iVideoMinute 1 with ipics 0 sets bNoCard.
				if (iPhotoFiles < 2 || iVideoMinute < 2) {
					if (ipics < 2) {
						AeeApplication.getInstance().bNoCard = true;
						AeeApplication.getInstance().bCardFull = false;
					} else {
						if (ipics > 10) {
							AeeApplication.getInstance().bCardFull = true;
							AeeApplication.getInstance().bNoCard = false;
						} else {
							AeeApplication.getInstance().bCardFull = false;
							AeeApplication.getInstance().bNoCard = false;
						}
					}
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
	private String getformat(String data_) {
		// Zero-pads to four digits, for example "42" gives "0042"; a non-numeric input throws
		// NumberFormatException to the caller.
		return String.format("%04d", Integer.parseInt(data_));
	}

	/**
	 * Maps the battery percentage to an icon and updates the recording indicator. A null or
	 * non-numeric dvBat throws before the indicator code, so neither is updated on that pass.
	 */
	private void rerfeshWifi() {
		try {
			int dv = Integer.parseInt(dvBat);
			// For example, 80 gives battery_3, 30 gives battery_2 and 0 gives the charging icon;
			// negative values leave the icon unchanged.
			if (dv >= 90) {
				battery.setImageResource(R.drawable.icn_battery_100);
			} else if (dv < 90 && dv >= 75) {
				battery.setImageResource(R.drawable.battery_3);
			} else if (dv < 75 && dv > 25) {
				battery.setImageResource(R.drawable.battery_2);
			} else if (dv <= 25 && dv > 5) {
				battery.setImageResource(R.drawable.battery_1);
			} else if (dv <= 5 && dv > 0) {
				battery.setImageResource(R.drawable.battery_0);
			} else if (dv == 0) {
				battery.setImageResource(R.drawable.battery_charge);
			}
			// While recording, the red dot pulses between full and 55% opacity every 800 ms,
			// restarting forever; otherwise it is hidden and the time is reset.
			AlphaAnimation animation = new AlphaAnimation(1, 0.55f);
			if (isRecord) {
				videoTime.setText(recordTimes);
				recordPoint.setVisibility(View.VISIBLE);
				animation.setDuration(800);
				animation.setInterpolator(new LinearInterpolator());
				animation.setRepeatMode(Animation.RESTART);
				animation.setRepeatCount(AlphaAnimation.INFINITE);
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

	public String getCameraIp(int i) {
		if (i != 0) {
			return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
					+ "." + (i >> 24 & 0xFF);
		} else {
			return "0.0.0.0";
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			isFirst = false;
			// Clearing isRunListen ends the listener loop after its current pass; isFirst is
			// cleared so a new fetch happens only after onResume sets it again.
			isRunListen = false;
			gl2jniView.onPause();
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
			finish();
			break;
		case R.id.iv_operate:
			// Continuous selection toggles: if it is running, stop and then re-enable the controls
			// later; if not, check the card, lock the other controls and start it with takePhoto.
			if (isContinuousSelect) {
				if (isContinuous) {
					tv_warn.setVisibility(View.GONE);
					operate.setEnabled(false);
					operate.setClickable(false);
					// Order matters: stop the capture, wait, reset the viewfinder, then wait
					// again. Both waits run on a worker thread, and the controls stay disabled
					// until they finish.
					ControlCMD.getInstance().stopContinus();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								TimeUnit.MILLISECONDS.sleep(300);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							ControlCMD.getInstance().ResetVF();
							try {
								TimeUnit.SECONDS.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									photoMode.setEnabled(true);
									videoMode.setEnabled(true);
									libary.setEnabled(true);
									isContinuous = false;
									operate.setImageResource(R.drawable.btn_operate);
									operate.setEnabled(true);
									operate.setClickable(true);
								}
							});
						}
					}).start();
				} else {
					// stopOperate is checked before any state changes, so a full or missing card
					// leaves the screen untouched.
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
			} else {
				tv_warn.setVisibility(View.GONE);
				// In video mode the same button starts recording when idle and stops it when
				// recording; the other controls are locked only while recording runs.
				if (selectedMode == 0 && !isRecord) {
					if (stopOperate()) {
						return;
					}
					isRecord = true;
					operate.setImageResource(R.drawable.btn_stop);
					photoMode.setEnabled(false);
					videoMode.setEnabled(false);
					libary.setEnabled(false);
					ControlCMD.getInstance().record(true);
				} else if (selectedMode == 0 && isRecord) {
					isRecord = false;
					operate.setImageResource(R.drawable.btn_video_mode);
					ControlCMD.getInstance().record(false);
					photoMode.setEnabled(true);
					videoMode.setEnabled(true);
					libary.setEnabled(true);
				} else if (selectedMode == 1) {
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
					// controls are unlocked again by handleMessage after the shot
					switch (selectedType) {
					// Single shots unlock the controls after 2.8 s and bursts after 7 s; any other
					// type schedules no unlock message.
					case 1:
						mHandler.sendEmptyMessageDelayed(32773, 2800);
						break;
					case 2:
						mHandler.sendEmptyMessageDelayed(32773, 7000);
						break;
					default:
						break;
					}
				}
			}
			break;
		case R.id.iv_photo_mode:
			// Entering photo mode requires stopVF to succeed; otherwise a failure toast is shown
			// and nothing changes.
			if (ControlCMD.getInstance().stopVF()) {
				currentMode = 1;
				// Only the first selection takes the label from photoSize; later selections reuse
				// currentPhotoResolution, which myHandler may have updated.
				if (isFirstSelected && photoSize != null) {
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
			} else {
				ToastUtil.showInfo(R.string.get_setting_failed, true);
			}
			break;
		case R.id.iv_video_mode:
			currentMode = 0;
			resolution.setText(currentVideoResolution);
			// The icons and label change even when onClickVideo refuses because capture is
			// running.
			onClickVideo(true);
			photoSelected = false;
			operate.setImageResource(R.drawable.btn_video_mode);
			videoMode.setImageResource(R.drawable.btn_record_h);
			photoMode.setImageResource(R.drawable.btn_photo_n);
			break;
		case R.id.iv_libary:
			if (isRecord) {
				ToastUtil.showInfo(R.string.please_stop_record, true);
			} else if (isContinuous) {
				ToastUtil.showInfo(R.string.please_stop_continous, true);
			} else {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), SelectLibraryActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_camera_setting:
			if (isRecord) {
				ToastUtil.showInfo(R.string.please_stop_record, true);
				return;
			} else if (isContinuous) {
				ToastUtil.showInfo(R.string.please_stop_continous, true);
				return;
			} else {
				if (ControlCMD.getInstance().stopVF()) {
					Intent intent = new Intent();
					intent.putExtra("currentMode", currentMode);
					intent.putExtra("currentProduct", 0);
					intent.setClass(this, com.SELMETO.MediaPlus2.AeeApDronesSettingActivity.class);
					// The static handler is handed to the settings activity so it can send
					// resolution strings back to this screen.
					com.SELMETO.MediaPlus2.AeeApDronesSettingActivity.cameraHandler = myHandler;
					startActivity(intent);
				} else {
					ToastUtil.showInfo(R.string.get_setting_failed, true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Message 32773, posted by the photo branch of onClick, unlocks the controls and restores the
	 * right panel's opacity; every message still goes on to the base class.
	 */
	@Override
	public boolean handleMessage(Message msg) {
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

	/**
	 * Returns true, after a toast, when capture must not start; the full-card check is made before
	 * the no-card check.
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

	/**
	 * Shows the photo-mode chooser to the side of the photo button. Dismissing it without a choice
	 * applies single-shot mode, but only while photoSelected is still false, which is reset only
	 * by choosing video mode.
	 */
	@SuppressLint("InflateParams")
	private void popPhotoWindow() {
		View v = getLayoutInflater().inflate(R.layout.photo_mode_window, null);
		TextView tv_signal_shot = (TextView) v.findViewById(R.id.tv_signal_shot);
		TextView tv_brust_mode = (TextView) v.findViewById(R.id.tv_brust_mode);
		TextView tv_interval_mode = (TextView) v.findViewById(R.id.tv_interval_mode);

		tv_signal_shot.setOnClickListener(photoModeOnclick);
		tv_brust_mode.setOnClickListener(photoModeOnclick);
		tv_interval_mode.setOnClickListener(photoModeOnclick);
		photoPop = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		photoPop.setFocusable(true);
		photoPop.setOutsideTouchable(true);
		photoPop.setBackgroundDrawable(new BitmapDrawable());
		photoPop.setAnimationStyle(R.style.right2left_popstyle);
		photoPop.showAsDropDown(photoMode, DensityUtil.dp2px(AeeCameraActivty.this, -210),
				DensityUtil.dp2px(AeeCameraActivty.this, -45));
		photoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!photoSelected) {
					onClickPhoto(true);
					photoMode.setImageResource(R.drawable.btn_photo_h);
				}
			}
		});
	}

	/**
	 * Clearing isContinuousSelect routes the next operate tap to the record branch; it and the mode
	 * change only when nothing is being captured.
	 */
	private void onClickVideo(boolean send) {
		if (isRecord) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
			return;
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
			return;
		} else {
			isContinuousSelect = false;
			AeeApplication.getInstance().isFastShotMode = false;
			selectedMode = 0;
			selectedType = 0;
		}
	}

	/**
	 * Handles the three choices in the chooser. Setting photoSelected first stops the dismiss
	 * listener from also applying single-shot mode when dismiss() runs.
	 */
	View.OnClickListener photoModeOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While continuous capture runs, isContinuousSelect stays true so the operate button
			// can still stop it.
			if (!isContinuous)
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

	/**
	 * Sends mode value 0, then shows the application's setMode flag as a success or failure toast;
	 * refused while recording or continuous capture is running.
	 */
	protected void onClickPhoto(boolean send) {
		if (isRecord) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
			return;
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
			return;
		} else {
			if (send) {
				ControlCMD.getInstance().switchMode(
						AeeParams.PHOTO_MODE_VALUE[0],
						"photo_mode");
			}
			if (AeeApplication.getInstance().setMode) {
				ToastUtil.showInfo(R.string.set_success, true);
			} else {
				ToastUtil.showInfo(R.string.set_failed, true);
			}
			AeeApplication.getInstance().isFastShotMode = false;
			selectedType = 1;
			selectedMode = 1;
		}

	}

	/**
	 * Mode 1 with type 2 is burst. While continuous capture runs it shows a toast and leaves the
	 * mode unchanged.
	 */
	protected void onClickFastShot(boolean send) {
		if (isRecord) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
			return;
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
			return;
		}
		if (send) {
			ControlCMD.getInstance().switchMode(
					AeeParams.PHOTO_MODE_VALUE[1],
					"photo_mode");
		}
		if (AeeApplication.getInstance().setMode) {
			ToastUtil.showInfo(R.string.set_success, true);
		} else {
			ToastUtil.showInfo(R.string.set_failed, true);
		}
		AeeApplication.getInstance().isFastShotMode = true;
		selectedMode = 1;
		selectedType = 2;
	}

	/**
	 * Sends mode value 3 and selects type 3 without a result toast; the caller has already set
	 * isContinuousSelect.
	 */
	protected void onClickContinous(boolean send) {
		if (isRecord) {
			ToastUtil.showInfo(R.string.please_stop_record, true);
			return;
		} else if (isContinuous) {
			ToastUtil.showInfo(R.string.please_stop_continous, true);
			return;
		}

		if (send) {
			ControlCMD.getInstance().switchMode(
					AeeParams.PHOTO_MODE_VALUE[3], "photo_mode");
		}
		AeeApplication.getInstance().isFastShotMode = false;
		selectedMode = 1;
		selectedType = 3;
	}

	/**
	 * Sets the window's overall alpha: 1 is opaque, and lower values fade the whole activity.
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Treats a string containing "M" as a photo size, shown without its last 16 characters, and
	 * any other string as a video resolution. Only the label for the current mode is updated; the
	 * other value is cached for the next mode switch.
	 */
	public static Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String resolution_ = (String) msg.obj;
			if (currentMode == 0) {
				if (resolution_.contains("M")) {
					currentPhotoResolution = resolution_.substring(0,
							resolution_.length() - 16);
				} else {
					currentVideoResolution = AppUtil.getVideoResolution(resolution_);
					if (resolution != null) {
						resolution.setText(currentVideoResolution);
					}
				}
			} else {
				if (resolution_.contains("M")) {
					currentPhotoResolution = resolution_.substring(0,
							resolution_.length() - 16);
					if (resolution != null) {
						resolution.setText(currentPhotoResolution);
					}
				} else {
					currentVideoResolution = AppUtil.getVideoResolution(resolution_);
				}
			}
		};
	};

	/**
	 * Back is blocked with a toast while continuous capture is running.
	 */
	@Override
	public void onBackPressed() {
		if (isContinuous) {
			Toast.makeText(this, getResources().getString(R.string.stopcontinuous),
					Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		frameSurface.removeAllViews();
		// A newer instance may already have replaced the static label, so it is cleared only if it
		// still points at this activity's view.
		if (resolution == findViewById(R.id.tv_cam_resolution)) {
			resolution = null;
		}
		super.onDestroy();
	}
}
