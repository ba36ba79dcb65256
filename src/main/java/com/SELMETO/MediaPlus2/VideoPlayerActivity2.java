/*
 * Shows a live RTSP stream from a camera on a GL surface, with a status bar for battery, Wi-Fi
 * strength, recording time and resolution, and a bottom operation bar. Creation builds the views
 * and starts the player; every resume starts two background threads that poll Wi-Fi, camera
 * settings and battery and post UI updates through mHandler, and stops them on pause. Playback
 * starts only once the player reports both prepared and a known video size, and sizing always goes
 * through changeSurfaceSize on the UI thread. Camera settings are shared through
 * AeeApplication.cameraSettingMap and ParseConfig.ConfigHash, which onDestroy clears so the next
 * entry fetches them again.
 */
package com.SELMETO.MediaPlus2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.parseconfig.ConfigKeyValue;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.setting.CameraSettingActivity2;
import com.SELMETO.MediaPlus2.softwareupdate.DialogView;
import com.SELMETO.MediaPlus2.utils.BitmapUtils;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus2.utils.ViewBottomOperate2;
import com.SELMETO.MediaPlus3.R;
import com.android.gl2jni.AEEPlayView;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.videolan.libvlc.WeakHandler;

/**
 * 视频播放界面 2
 *
 */
public class VideoPlayerActivity2 extends MuviBaseActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback {
	/**
	 * Surface sizing modes, in the order the size button cycles through them, from 0 to
	 * SURFACE_ORIGINAL.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	/**
	 * Message code sent to mHandler to request a resize on the UI thread; it is a message id, not
	 * a sizing mode.
	 */
	private static final int SURFACE_SIZE = 3;
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer mMediaPlayer;
	private View topView;
	private TextView mTextTitle;
	private TextView mTextTime;
	private TextView mTextShowInfo;
	private FrameLayout frameSurface;
	private ImageView btnPlayPause;
	private ImageView btnSize;
	private int mVideoWidth;
	private int mVideoHeight;
	private int visibleWidth;
	private int visibleHeight;
	private int mSarNum;
	private int mSarDen;
	/**
	 * Playback starts only once both this flag and mIsVideoReadyToBePlayed are true, whichever
	 * callback arrives last.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	public TextView warningText;
	private int mUiVisibility = -1;
	private int mCurrentSize = 0;
	private Animation animationTopEnter, animationTopExit, animationBottomEnter,
			animationBottomExit;
	private View layout_view_bottom, layout_view_title;
	/** 状态栏 */
	private ImageView wifiStatus, batteryStatus;
	private ImageView iv_camera_setting;
	public TextView resolutionTextView, recordTime;
	protected String videoTime, dvBat;
	protected int wifiRssi;
	/**
	 * Set by the first status pass of the polling thread; onResume spins on it, so it is volatile
	 * to be seen across threads.
	 */
	protected volatile boolean isFinsh = false;
	// 录像计时(秒)
	public long vTime;
	public ImageView record_point;
	public ViewBottomOperate2 ViewBottomOperate2_2;
	public ParseConfig parseConfig;
	/**
	 * True for the first poll after a resume, when the settings are loaded and the status bar is
	 * filled in once.
	 */
	protected boolean isFirst;
	/**
	 * Cleared in onPause; both polling threads stop at their next loop check.
	 */
	private volatile boolean isRunListen;
	/**
	 * Raised by each ListenStatus call, so threads from an earlier resume see a different value
	 * and exit even if isRunListen was set again before they woke.
	 */
	private volatile int listenGeneration;
	private TextView tv_zoomrate;
	private DialogView dialogView1 = null;
	private Button videoRecord;

	/**
	 * 播放视图 (com.android.gl2jni.AEEPlayView)
	 */
	private AEEPlayView gl2jniView;

	/**
	 * Once any message reaches this handler, it sends message 0 to itself again after a second, so
	 * it keeps running once started.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	};

	// 更新ui的handler
	public final Handler mHandler = new VideoPlayerHandler(this);
	private final Handler eventHandler = new VideoPlayerEventHandler(this);
	private static final String TAG = "VideoPlayerActivity2";

	// 停止播放
	public void stopVideo() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			warningText.setVisibility(View.VISIBLE);
		}

		mIsVideoReadyToBePlayed = false;
	}

	// 停止RTSP播放
	private void stopRTSP() {
		try {
			// 停止播放
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				stopVideo();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Despite its name, it restarts the stream by rebuilding the player through playVideo, hiding
	 * the warning text first; nothing happens if no player exists.
	 */
	public void startVLC() {
		try {
			if (mMediaPlayer != null) {
				warningText.setVisibility(View.INVISIBLE);
				playVideo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player2);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setupView();
	}

	/**
	 * Starts two threads tied to the same generation number: a one-second loop for Wi-Fi signal,
	 * first-load settings, recording time and flags set elsewhere, and a ten-second loop for
	 * battery level. All view changes are posted to mHandler because both loops run off the UI
	 * thread. Calling it again retires older threads through the generation check.
	 */
	protected void ListenStatus() {
		// 开始查询监听
		isRunListen = true;
		isFinsh = false;
		final int gen = ++listenGeneration;
		// 每秒刷新一次状态
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Exits when the activity pauses or when a newer ListenStatus call has raised
				// listenGeneration.
				while (VideoPlayerActivity2.this.isRunListen
						&& gen == listenGeneration) {
					try {
						WifiManager wifiManager = (WifiManager) VideoPlayerActivity2.this
								.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager
								.getConnectionInfo();
						wifiRssi = wifiInfo.getRssi();

						// First pass only: loads the config and the current settings if they are
						// missing, with short sleeps to let the requests finish, then releases
						// onResume by setting isFinsh.
						if (isFirst) {
							if (ParseConfig.ConfigHash == null) {
								ViewBottomOperate2_2.parseConfig = ParseConfig
										.Client();
								ViewBottomOperate2_2.parseConfig
										.startConfigThread();
								Thread.sleep(500);
							}
							isFirst = false;
							if (AeeApplication.getInstance().cameraSettingMap == null) {
								ControlCMD.getInstance()
										.getAllCurrentSettingForNotRepeat();
								Thread.sleep(100);
							}
							isFinsh = true;
							// When the camera reports it is already recording, the counter resumes
							// from the camera's time, for example "00:01:30" becomes 90 seconds.
							if (AeeApplication.getInstance().cameraSettingMap != null
									&& "record".equals(AeeApplication.getInstance().cameraSettingMap
											.get("app status"))) {
								videoTime = AeeApplication.getInstance().cameraSettingMap
										.get("get_video_time");
								vTime = toLong(videoTime);
							} else {
								vTime = 0;
							}
							Map<String, String> map = AeeApplication
									.getInstance().cameraSettingMap;
							if (map != null) {
								dvBat = map.get("get_dv_bat");
								videoTime = map.get("get_video_time");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										ViewBottomOperate2_2
												.reFreshStatus();
										refreshTitleStatus();
									}
								});
							}
						}
						// Each pass is about one second, so one added to vTime counts one second
						// of recording. At each whole minute, for example when vTime reaches 120,
						// the file system info is requested again and stored under get_dv_fs,
						// creating the shared map if it is null.
						if (ViewBottomOperate2_2.isRecord()) {
							vTime++;
							if (vTime % 60 == 0) {
								SendMsg msg = new SendMsg("文件系统信息 ",
										Constants.AMBA_GET_SETTING, null,
										"get_dv_fs",
										21);
								ReceiveMsg msgRet = ControlCMD
										.getInstance().cmd(msg);
								if (msgRet != null && msgRet.getRval() >= 0) {
									if (AeeApplication.getInstance().cameraSettingMap != null) {
										AeeApplication
												.getInstance().cameraSettingMap
												.put("get_dv_fs", msgRet
														.getParam()
														.toString());
									} else {
										AeeApplication.getInstance().cameraSettingMap = new HashMap<String, String>();
										AeeApplication
												.getInstance().cameraSettingMap
												.put("get_dv_fs", msgRet
														.getParam()
														.toString());
									}
								}
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										ViewBottomOperate2_2
												.reFreshStatus();
									}
								});
							}
							videoTime = toStr(vTime);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									refreshTitleStatus();
								}
							});
						}
						// isAction is a static flag set elsewhere; it is cleared after the refresh
						// is posted so each change is handled once.
						if (ViewBottomOperate2.isAction) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ViewBottomOperate2_2.reFreshStatus();
								}
							});
							ViewBottomOperate2.isAction = false;
						}
						// When isDualStream is false, the preview is stopped and the flag is set
						// back to true, so the stop runs once per change.
						if (!AeeApplication.getInstance().isDualStream) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									stopVideo();
								}
							});
							AeeApplication.getInstance().isDualStream = true;
						}
						// isDo requests the disconnect dialog; it is cleared before posting so the
						// dialog is shown once per request.
						if (AeeApplication.getInstance().isDo) {
							AeeApplication.getInstance().isDo = false;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									disDialog();

								}
							});
						}

						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		// 10秒监听一次电池电量
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (VideoPlayerActivity2.this.isRunListen
						&& gen == listenGeneration) {
					try {
						// Sleeps first, so the first battery query comes ten seconds after resume;
						// the first pass of the other thread covers the start.
						Thread.sleep(10000);
						SendMsg msg = new SendMsg("电池信息",
								Constants.AMBA_GET_SETTING, null,
								"get_dv_bat", 21);
						ReceiveMsg receiveMsg = ControlCMD.getInstance()
								.cmd(msg);
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {
							AeeApplication.getInstance().cameraSettingMap
									.put("get_dv_bat",
											receiveMsg.getParam()
													.toString());
						}
						dvBat = AeeApplication.getInstance().cameraSettingMap
								.get("get_dv_bat");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								refreshTitleStatus();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * Builds the disconnect dialog. Yes resets the token and starts a new session; if the camera
	 * then accepts the stop-encode command, the settings are reloaded and the stream is restarted.
	 * No resets the token and closes the activity.
	 */
	private void disDialog() {
		dialogView1 = new DialogView(mContext, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogView1.cancel();
				switch (view.getId()) {
				case R.id.dialog_button_ok:
					try {
						AeeApplication.getInstance().token = 0;

						ControlCMD.getInstance().startSesstion(
								new ControlCMD.SocketInfoReTurnInfo() {
									@Override
									public void returnInfo(Object str) {
										try {
											// The session callback passes a Boolean; only true
											// continues, and a failed or negative stop reply ends
											// the attempt with nothing restarted.
											if ((Boolean) str) {
												ReceiveMsg msgRetStop = ControlCMD
														.getInstance()
														.cmd(new SendMsg(
																Constants.AMBA_STOP_ENCODE,
																AeeApplication
																		.getInstance().token,
																0));
												if (msgRetStop == null
														|| msgRetStop
																.getRval() < 0) {
													return;
												}
												// The order is: reload the config, stop the stream,
												// then start it again, with 500 ms between the
												// steps. This runs on the session callback, not on
												// the UI thread, so the stop and start are posted.
												retInit();
												Thread.sleep(500);
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														stopRTSP();
													}
												});
												Thread.sleep(500);
												// 重新播放预览视频
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														startVLC();
													}
												});
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.dialog_button_cancel:
					AeeApplication.getInstance().token = 0;
					finish();
					break;
				default:
					break;
				}
			}
		}, 1, R.string.disconnect_title, R.string.disconnect_info);
		dialogView1.setOkString(R.string.yes);
		dialogView1.setCancelString(R.string.no);
	}

	/**
	 * Reloads the config and all current settings on the calling thread with short waits between
	 * them, so it must not run on the UI thread. It then posts a refresh of the bottom bar,
	 * restoring vTime from videoTime while recording and hiding the operation bar, or resetting
	 * vTime to 0 and showing it.
	 */
	private void retInit() {
		try {
			ViewBottomOperate2_2.parseConfig = ParseConfig.Client();
			ViewBottomOperate2_2.parseConfig.startConfigThread();
			Thread.sleep(500);
			ControlCMD.getInstance().getAllCurrentSettingForNotRepeat();
			Thread.sleep(100);
			ViewBottomOperate2_2.isClickMenu = false;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ViewBottomOperate2_2.reFreshStatus();
					if (ViewBottomOperate2_2.isRecord) {
						vTime = toLong(videoTime);
						ViewBottomOperate2_2.operate
								.setVisibility(View.GONE);
					} else {
						vTime = 0;
						ViewBottomOperate2_2.operate
								.setVisibility(View.VISIBLE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views and click handlers, loads the four slide animations, creates the bottom bar
	 * and the GL play view, then starts the player. surfaceHolder must be set from the play view
	 * before playVideo, which passes it to the new player.
	 */
	private void setupView() {
		warningText = ((TextView) findViewById(R.id.network_warning_text));
		warningText.setVisibility(View.INVISIBLE);
		frameSurface = ((FrameLayout) findViewById(R.id.main_surface));
		mTextTitle = ((TextView) findViewById(R.id.video_player_title));
		btnPlayPause = ((ImageView) findViewById(R.id.video_player_playpause));
		btnSize = ((ImageView) findViewById(R.id.video_player_size));
		mTextTime = ((TextView) findViewById(R.id.video_player_time));
		mTextShowInfo = ((TextView) findViewById(R.id.video_player_showinfo));
		btnPlayPause.setOnClickListener(this);
		btnSize.setOnClickListener(this);
		snapShot = (Button) findViewById(R.id.snapShot);
		snapShot.setOnClickListener(this);
		videoRecord = (Button) findViewById(R.id.videoRecord);
		videoRecord.setOnClickListener(this);
		mTextTitle.setText(getIntent().getStringExtra("name"));

		topView = findViewById(R.id.layout_view);
		layout_view_bottom = findViewById(R.id.layout_view_bottom);
		layout_view_title = findViewById(R.id.layout_view_title);
		// 初始化状态栏
		initTitle();

		animationTopEnter = AnimationUtils.loadAnimation(this,
				R.anim.slide_top_in);
		animationTopExit = AnimationUtils.loadAnimation(this,
				R.anim.slide_top_out);
		animationBottomEnter = AnimationUtils.loadAnimation(this,
				R.anim.slide_bottom_in);
		animationBottomExit = AnimationUtils.loadAnimation(this,
				R.anim.slide_bottom_out);

		// 底部操作栏
		ViewBottomOperate2_2 = new ViewBottomOperate2(this);
		// The GL view is added to the frame and also kept as surfaceView, so changeSurfaceSize
		// resizes this view.
		gl2jniView = new AEEPlayView(getApplication(), this);
		frameSurface.addView(gl2jniView);
		surfaceView = gl2jniView;
		surfaceHolder = gl2jniView.getHolder();
		playVideo();
	}

	private void initTitle() {
		wifiStatus = (ImageView) findViewById(R.id.wifi_status);
		batteryStatus = (ImageView) findViewById(R.id.battery_status);

		iv_camera_setting = (ImageView) findViewById(R.id.iv_camera_setting);
		iv_camera_setting.setOnClickListener(this);
		resolutionTextView = (TextView) findViewById(R.id.tv_cam_resolution);
		recordTime = (TextView) findViewById(R.id.show_time);
		record_point = (ImageView) findViewById(R.id.record_point);
		tv_zoomrate = (TextView) findViewById(R.id.tv_zoomrate);
	}

	/**
	 * 把00:00:00的字符串转成Long格式的
	 */
	private long toLong(String str) {
		long result = 0;
		if (str == null) {
			return result;
		}
		String[] strArr = str.split(":");
		result += Integer.parseInt(strArr[0]) * 60 * 60;
		result += Integer.parseInt(strArr[1]) * 60;
		result += Integer.parseInt(strArr[2]);
		return result;

	}

	/**
	 * Long时间转Str
	 */
	private String toStr(long time) {
		// Reverse of toLong with two-digit padding: 3725 gives hour 1, minute 2, second 5, so
		// "01:02:05". Hours of 100 or more print with all their digits.
		int temp = (int) time;
		String timeStr = "";
		int hour = temp / 3600;
		int minute = (temp % 3600) / 60;
		int second = temp % 60;
		if (hour < 10) {
			timeStr += "0" + hour + ":";
		} else {
			timeStr += hour + ":";
		}
		if (minute < 10) {
			timeStr += "0" + minute + ":";
		} else {
			timeStr += minute + ":";
		}
		if (second < 10) {
			timeStr += "0" + second;
		} else {
			timeStr += second;
		}
		return timeStr;
	}

	/** 刷新状态栏 */
	private void refreshTitleStatus() {
		try {
			int battery = Integer.parseInt(dvBat);
			// Readings of 125 and above show the charging icon; below that, the icon drops a level
			// at 90, 75, 50 and 25.
			if (battery >= 125) {
				batteryStatus.setImageResource(R.drawable.battery_charge);
			} else {
				if (battery < 125 && battery >= 90) {
					batteryStatus.setImageResource(R.drawable.icn_battery_100);
				} else if (battery < 90 && battery >= 75) {
					batteryStatus.setImageResource(R.drawable.battery_3);
				} else if (battery < 75 && battery >= 50) {
					batteryStatus.setImageResource(R.drawable.battery_2);
				} else if (battery < 50 && battery >= 25) {
					batteryStatus.setImageResource(R.drawable.battery_1);
				} else if (battery < 25) {
					batteryStatus.setImageResource(R.drawable.battery_0);
				}
			}
			// Shows the running time and the red dot only when appStatus is 2; otherwise the time
			// is reset to zero and the dot hidden.
			if (AeeApplication.getInstance().appStatus == 2) {
				recordTime.setText(videoTime);
				record_point.setVisibility(View.VISIBLE);
			} else {
				recordTime.setText("00:00:00");
				record_point.setVisibility(View.INVISIBLE);
			}
			// RSSI in dBm: for example -60 falls in the -70 to -50 band and shows wifi_2. A
			// positive value matches no branch and leaves the icon unchanged.
			if (wifiRssi >= -50 && wifiRssi <= 0) {
				wifiStatus.setImageResource(R.drawable.wifi_3);
			} else if (wifiRssi >= -70 && wifiRssi < -50) {
				wifiStatus.setImageResource(R.drawable.wifi_2);
			} else if (wifiRssi >= -100 && wifiRssi < -70) {
				wifiStatus.setImageResource(R.drawable.wifi_1);
			} else if (wifiRssi < -100) {
				wifiStatus.setImageResource(R.drawable.wifi_0);
			}

			Map<String, String> map = AeeApplication.getInstance().cameraSettingMap;
			String videoResolution = map.get("video_resolution");
			String photoSize = map.get("photo_size");
			Log.i(TAG, "battery=" + battery + "//wifiRssi=" + wifiRssi
					+ "videoResolution=" + videoResolution + "photoSize="
					+ photoSize);

			refrshText();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads both shared maps without null checks, so both must be loaded before it runs; its
	 * callers catch what it throws.
	 */
	public void refrshText() {
		Map<String, String> map = AeeApplication.getInstance().cameraSettingMap;
		HashMap<String, ConfigKeyValue> configMap = ParseConfig.ConfigHash;

		String freeMem = map.get("get_dv_fs");
		String[] freeMems = freeMem.split(";");
		String VideoResolution = configMap.get("video_resolution").stateVal;
		String PhotoResolution = null;
		// A photo_size reported by the camera is copied into the config entry's stateVal and then
		// removed from the settings map, so it is applied once and ConfigHash holds the current
		// value.
		if (map.get("photo_size") != null) {
			PhotoResolution = map.get("photo_size");
			ConfigKeyValue configKeyValue = configMap.get("photo_size");
			configKeyValue.stateVal = PhotoResolution;
			configMap.put("photo_size", configKeyValue);
			map.remove("photo_size");
		}
		// 拍照分辨率
		PhotoResolution = configMap.get("photo_size").stateVal;
		// Splits the mapped video resolution at "P" and expects text on both sides; a value such
		// as "1080P30" would show as "1080P/30".
		String[] resolutions = PublicUtils.getVideoResolution(VideoResolution)
				.split("P");

		// 视频分辨率
		resolutionTextView.setText(resolutions[0] + "P/" + resolutions[1]);

		{
			Log.i(TAG, "battery= Resolution="
					+ PublicUtils.getVideoResolution(VideoResolution) + "/"
					+ PublicUtils.getPhotoSize(PhotoResolution));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_back:
		case R.id.iv_cam_home:
			finish();
			break;
		case R.id.iv_camera_setting:

			// 跳转到设置界面
			Log.i(TAG, "设置参数");
			// The settings screen is blocked while recording; a toast is shown instead.
			if (ViewBottomOperate2_2.isRecord()) {
				MyToast.showInfo(R.string.record_info, true);
				break;
			}
			startActivity(new Intent(this, CameraSettingActivity2.class));
			break;
		case R.id.iv_zoomin:
			ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
				@Override
				public void returnInfo(Object str) {
					((Boolean) str).booleanValue();
				}
			}, Constants.AEE_CONTROL_ZOOM_OUT);
			break;
		case R.id.iv_zoomout:
			ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
				@Override
				public void returnInfo(Object str) {
					((Boolean) str).booleanValue();
				}
			}, Constants.AEE_CONTROL_ZOOM_IN);
			break;
		case R.id.video_player_playpause:
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				btnPlayPause.setImageResource(R.drawable.ic_play_selector);
			} else {
				mMediaPlayer.start();
				btnPlayPause.setImageResource(R.drawable.ic_pause_selector);
			}

			break;

		case R.id.video_player_size:
			// Cycles through the seven modes: from SURFACE_ORIGINAL (6) the next press wraps to
			// SURFACE_BEST_FIT (0).
			mCurrentSize++;
			if (mCurrentSize > SURFACE_ORIGINAL) {
				mCurrentSize = SURFACE_BEST_FIT;
			}
			changeSurfaceSize();

			break;

		default:
			break;
		}
	}

	private Button snapShot;

	private void pathIsExist() {
		// 判断文件夹是否存在
		File fileCapture = new File(BitmapUtils.getSDPath() + "/aaa/capture/");
		if (!fileCapture.exists()) {
			fileCapture.mkdirs();
		}

		File fileMp4 = new File(BitmapUtils.getSDPath() + "/aaa/video/");
		if (!fileMp4.exists()) {
			fileMp4.mkdirs();
		}
	}

	/**
	 * Only currentPos is shown, formatted by millisToString; duration is not used.
	 */
	private void showVideoTime(int currentPos, int duration) {
		mTextTime.setText(millisToString(currentPos));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Fits the surface view inside topView by aspect ratio. mCurrentSize is set to 2 before the
	 * switch, so the SURFACE_FIT_VERTICAL branch runs each time: with a 1920x1080 area and
	 * 1280x720 video (ratio 1.78), the width becomes 1080 x 1.78 = 1920 and the height stays 1080.
	 */
	private void changeSurfaceSize() {
		int surfaceWidth = topView.getWidth();
		int surfaceHeight = topView.getHeight();
		int videoWidth = mVideoWidth;
		int videoHeight = mVideoHeight;

		double videoAR = (double) videoWidth / videoHeight;
		double surfaceAR = (double) surfaceWidth / surfaceHeight;
		mCurrentSize = 2;
		int finalWidth = surfaceWidth;
		int finalHeight = surfaceHeight;

		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			if (surfaceAR < videoAR) {
				finalHeight = (int) (surfaceWidth / videoAR);
			} else {
				finalWidth = (int) (surfaceHeight * videoAR);
			}
			break;
		case SURFACE_FIT_HORIZONTAL:
			finalHeight = (int) (surfaceWidth / videoAR);
			break;
		case SURFACE_FIT_VERTICAL:
			finalWidth = (int) (surfaceHeight * videoAR);
			break;
		case SURFACE_FILL:
			finalWidth = surfaceWidth;
			finalHeight = surfaceHeight;
			break;
		case SURFACE_16_9:
			final double newVideoAR = 16.0 / 9.0;
			if (surfaceAR < newVideoAR) {
				finalHeight = (int) (surfaceWidth / newVideoAR);
			} else {
				finalWidth = (int) (surfaceHeight * newVideoAR);
			}
			break;
		case SURFACE_4_3:
			final double newVideoAR2 = 4.0 / 3;
			if (surfaceAR < newVideoAR2) {
				finalHeight = (int) (surfaceWidth / newVideoAR2);
			} else {
				finalWidth = (int) (surfaceHeight * newVideoAR2);
			}
			break;
		case SURFACE_ORIGINAL:
			finalWidth = videoWidth;
			finalHeight = videoHeight;
			break;
		}

		// The buffer keeps the video's own pixel size, while the layout params set the size on
		// screen.
		surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = finalWidth;
		lp.height = finalHeight;
		surfaceView.setLayoutParams(lp);
		surfaceView.invalidate();
	}

	private SurfaceView surfaceView = null;

	@Override
	protected void onResume() {
		// Starts the status threads, then blocks the UI thread in 100 ms steps until the first
		// poll sets isFinsh, so the settings map is loaded before the checks below.
		this.isFirst = true;
		showMyProgress();
		ListenStatus();
		while (!isFinsh) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			// An appStatus of 2 is the recording state, as in refreshTitleStatus; the bottom
			// operation bar is hidden.
			if (AeeApplication.getInstance().appStatus == 2) {
				// The query thread below posts the warning text once the request has returned,
				// whether it succeeded or failed.
				// 刚进入时查询双码流
				new Thread(new Runnable() {
					@Override
					public void run() {
						SendMsg msg = new SendMsg("是否支持双码流",
								Constants.AMBA_GET_SETTING, null,
								"dual streams", 21);
						ReceiveMsg msgRet = ControlCMD.getInstance().cmd(
								msg);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (msgRet != null && msgRet.getRval() >= 0) {
							// An "off" reply marks dual streams as unsupported, which makes the
							// polling loop stop the preview on its next pass; the reply is also
							// stored under "dual streams".
							if (msgRet.getParam().equals("off")) {
								AeeApplication.getInstance().isDualStream = false;
								AeeApplication
										.getInstance().isDualStreamVideo = true;
							}
							AeeApplication
									.getInstance().cameraSettingMap.put(
											"dual streams",
											msgRet.getParam());
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!AeeApplication.getInstance().isDualStream) {
									warningText.setVisibility(View.VISIBLE);
								} else {
									warningText.setVisibility(View.INVISIBLE);
								}
							}
						});

					}
				}).start();
				ViewBottomOperate2_2.operate.setVisibility(View.GONE);
			} else {

				warningText.setVisibility(View.INVISIBLE);
			}
			gl2jniView.onResume();
			hideMyProgress();

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clearing both shared maps makes the next first poll fetch config and settings again.
		AeeApplication.getInstance().cameraSettingMap = null;
		ParseConfig.ConfigHash = null;
		releaseMediaPlayer();
		doCleanUp();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		try {
			// Only clears flags; the threads see them after their current sleep, up to one second
			// for the status loop and ten seconds for the battery loop.
			isFirst = false;
			isRunListen = false;
			gl2jniView.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}

	/**
	 * Formats milliseconds as h:mm:ss when there is at least one hour, else m:ss, with a leading
	 * "-" for negative input. For example 3725000 gives "1:02:05", 65000 gives "1:05" and -65000
	 * gives "-1:05"; the remaining milliseconds are dropped.
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = java.lang.Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		String time;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		if (millis > 0) {
			time = (negative ? "-" : "") + hours + ":" + format.format(min)
					+ ":" + format.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + format.format(sec);
		}
		return time;
	}

	/**
	 * Stores the new size and sample aspect ratio, then asks mHandler to resize on the UI thread,
	 * so it may be called from another thread.
	 */
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		visibleWidth = visible_width;
		visibleHeight = visible_height;
		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = this.mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
		// A size with zero area is ignored, which keeps changeSurfaceSize away from a zero height.
		if (width * height == 0)
			return;
		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		Message msg = this.mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format,
			int width, int height) {
	}

	/**
	 * When the surface appears after the player exists, it is attached and playback starts.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(surfaceHolder);
			mMediaPlayer.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * Ignores zero sizes; otherwise records the size and starts playback if onPrepared has already
	 * arrived.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		if (width == 0 || height == 0) {
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	/** Called when MediaPlayer is ready */
	@Override
	public void onPrepared(MediaPlayer player) {
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	/**
	 * Resizes before starting so the first frame appears at the fitted size, then hides the
	 * progress indicator.
	 */
	private void startVideoPlayback() {
		changeSurfaceSize();
		mMediaPlayer.start();
		hideMyProgress();
	}

	/*
	 * release the media player in any state
	 */
	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/*
	 * do some cleanup
	 */
	public void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	/*
	 * Start playing the video
	 */
	private void playVideo() {
		releaseMediaPlayer();
		doCleanUp();
		try {
			mMediaPlayer = new MediaPlayer(this);

			mMediaPlayer.setDataSource(Constants.URL_RTSP);
			mMediaPlayer.setDisplay(surfaceHolder);
			mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					// For info code 704 the player's audio track is initialised and its handle
					// passed back to it; every info event is reported as handled.
					if (what == 704) {
						long audioInit = mMediaPlayer.audioTrackInit();
						mMediaPlayer.audioInitedOk(audioInit);
					}
					return true;
				}
			});

			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setBufferSize(1024 * 1024);
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {

		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive, and runs
	 * changeSurfaceSize on the UI thread for each SURFACE_SIZE message.
	 */
	private static class VideoPlayerHandler extends
			WeakHandler<VideoPlayerActivity2> {
		public VideoPlayerHandler(VideoPlayerActivity2 owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerActivity2 activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
			case SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	};

	/**
	 * Reads an "event" int from the message bundle; no event, including 265 and 274, triggers any
	 * action.
	 */
	private static class VideoPlayerEventHandler extends
			WeakHandler<VideoPlayerActivity2> {

		public VideoPlayerEventHandler(VideoPlayerActivity2 owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerActivity2 activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			int event = msg.getData().getInt("event");
			switch (event) {
			case 265:
			case 274:
				break;
			}
		}
	};

}
