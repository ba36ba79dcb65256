/*
 * Shows a connected camera's settings on one screen and sends changes back to it. On every resume,
 * a worker thread asks ControlCMD for all settings. getInfo then copies them from the
 * application's cameraSettingMap into string fields that default to empty strings. The UI thread
 * sets the toggles and, through initSettingDatas, the text labels. In landscape, tapping a row
 * fetches that setting's options into systemArrayName and systemArrayValue, and onItemClick sends
 * the chosen entry according to the index field that the row tap set. Format, factory reset,
 * firmware upload and Wi-Fi changes run through command callbacks and end in handleMessage, which
 * acts on message codes posted to mHandler.
 */
package com.SELMETO.MediaPlus2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.aeezone.activity.AeeCameraWifiConfigActivity;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.activity.SelectSimpleActivity;
import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.SendMsg;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD.SocketInfoReTurnInfo;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DensityUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.Params;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus2.aeezone.widge.MyProgressDialog;
import com.SELMETO.MediaPlus2.utils.PropertiesConfig;
import com.SELMETO.MediaPlus3.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AeeApDronesSettingActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Tappable setting rows. Each one is also put into item_rl_list, so any tap can clear every
	 * highlight before marking a single row.
	 */
	private RelativeLayout videoResolution_bg, photoResolution_bg,
			photoShotMode_bg, phototlm_bg, setupKeytone_bg, setupSelflamp_bg,
			setupSystemtype_bg, dvLanguage_bg, setupTime_bg, online_upgrade_bg,
			format_bg, nesignation_bg,setSSID_bg;
	/**
	 * Switches that each send their own ControlCMD command when flipped and flip back if that
	 * command reports failure.
	 */
	private ToggleButton bitRate, videoStamps, photostamps, setLoopBacks,videoCorrection;
	/**
	 * Value labels, filled by initSettingDatas after each refresh; dvPid and dvVersion come from
	 * the camera's info string.
	 */
	private TextView myVideoResoultion, myPhotoResoultion, myPhotoShotMode,
			myPhotoTlm, mySetupKeytone, mySetupSelflamp, mySetupSystemType,
			myDVLanguage, mySetupTime,dvPid,dvVersion;
	/**
	 * Display size in pixels, recorded once by initData.
	 */
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Inflated content view, also used as the anchor for the warning popup in
	 * showWarningPopupWindow.
	 */
	private View mRootView;
	private LinearLayout right_listContent,wifisetting_layout;
	private TextView tv_listTitle;
	private ListView settings_listView;
	protected SendMsg sendMsg;
	protected ReceiveMsg receiveMsg;
	/**
	 * Display names of the options last fetched by getSettingsInfo. The worker thread writes them,
	 * and the list adapter and onItemClick read them by position.
	 */
	protected String[] systemArrayName;
	/**
	 * Raw option values, set only by the three-argument getSettingsInfo. onItemClick reads them
	 * for indexes 6, 7, 11, 12 and 14.
	 */
	protected String[] systemArrayValue;
	/**
	 * Current camera values. They start as "" so that initView's string checks work before getInfo
	 * has run; getInfo also turns missing keys into "".
	 */
	private String videoResolution = "";
	private String videoFov = "";
	private String videoQuality = "";
	/**
	 * Starts as null, unlike its neighbours. getInfo assigns it from the map before reading it.
	 */
	private String videoGensor;
	private String photoSize = "";
	private String dvInfo = "";
	private String videoStamp = "";
	private String photoShotMode = "";
	private String photoSelftimer = "";
	private String photoTlm = "";
	private String setupLoopBack = "";
	private String setupKeyTone = "";
	private String setupSelflamp = "";
	private String setupOsd = "";
	private String setupPoweroff = "";
	private String videoStandard = "";
	private String setupTime = "";
	private String cameraClock = "";
	private String language = "";
	private String videoTimeLapse = "";
	private String photoStamp = "";
	/**
	 * Set from the reply's permission field ("settable" or not) each time a getSettingsInfo fetch
	 * succeeds.
	 */
	protected boolean settable = false;
	/**
	 * Written by clickItemSendMsg's reply callback. The method returns its own per-request copy
	 * rather than this field.
	 */
	boolean isSuccessSetting = false;
	private int fromMode;
	private int whichProduct;
	/**
	 * Which setting the right-hand list belongs to. It is -1 before any row is tapped; onClick
	 * sets 1, 5, 6, 7, 11, 12, 13 or 14 for the tapped row, and onItemClick switches on it.
	 */
	private int index = -1;
	/**
	 * Written by the reply callbacks of saveWifiConfig and saveLeWifiConfig; those methods return
	 * it.
	 */
	boolean setSuccess = false;
	/**
	 * Order does not matter; the list is only walked to reset every row background to transparent.
	 */
	private List<RelativeLayout> item_rl_list = new ArrayList<RelativeLayout>();
	private EditText et_ssid,et_password,confirm_password;
	private MyProgressDialog progressDialog;
	/**
	 * Captured when the Wi-Fi confirm button is pressed. Handler code 32801 later reads ssid and
	 * confirmPassword from these fields, because the delayed message carries no data.
	 */
	private String ssid,password,confirmPassword;
	/**
	 * Property keys looked up and written in the camera Wi-Fi config file at
	 * AeeConstants.WIFI_CONF_PATH.
	 */
	private final String AP_SSID = "AP_SSID";
	private final String AP_PASSWD = "AP_PASSWD";
	/**
	 * Values read from the fetched config file, with "" when a key is absent.
	 */
	private String apSsid;
	private String apPasswd;
	/**
	 * Config loaded after getWifiConfig succeeds. While it is still null, handler code 32801 does
	 * nothing.
	 */
	private Properties properties;
	/**
	 * Upgrade gate. It is set true before the directory change, and the reply callback sets it
	 * false on a non-zero rval or a null reply.
	 */
	protected boolean cdUpgrade = false;
	/** myHandler of the camera screen that opens this one; it shows the chosen resolution. */
	public static android.os.Handler cameraHandler;

	/**
	 * Setup order: the progress dialog exists before any handler can show it, init reads the
	 * extras, initView binds views and listeners, and initData reads the display size. Camera
	 * values are fetched later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = View.inflate(this, R.layout.activity_aeecamera_setting, null);
		 setContentView(mRootView);
		progressDialog = new MyProgressDialog(this);
		init();
		initView();
		initData();
		
	}
	
	/**
	 * Both extras default to 0 when absent. A whichProduct of 0 is the case in which onItemClick
	 * forwards chosen values to cameraHandler.
	 */
	private void init() {
		// 获取界面状态
		whichProduct = getIntent().getIntExtra("currentProduct", 0);
		fromMode = getIntent().getIntExtra("currentMode", 0);
	}

	/**
	 * Binds every row and switch, hides rows by model flag, registers listeners and sets the
	 * toggles' starting state from the still-empty string fields.
	 */
	private void initView() {
		videoResolution_bg = (RelativeLayout) findViewById(R.id.video_resolution_bg);
		bitRate = (ToggleButton) findViewById(R.id.bit_rate_switch);
		videoStamps = (ToggleButton) findViewById(R.id.video_stamp);
		photoResolution_bg = (RelativeLayout) findViewById(R.id.photo_resolution_bg);
		photoShotMode_bg = (RelativeLayout) findViewById(R.id.photo_shot_mode_bg);
		phototlm_bg = (RelativeLayout) findViewById(R.id.photo_tlm_bg);
		photostamps = (ToggleButton) findViewById(R.id.photo_stamp);
		setLoopBacks = (ToggleButton) findViewById(R.id.setup_loop_back);
		setupKeytone_bg = (RelativeLayout) findViewById(R.id.setup_key_tone_bg);
		setupSelflamp_bg = (RelativeLayout) findViewById(R.id.setup_selflamp_bg);
		setupSystemtype_bg = (RelativeLayout) findViewById(R.id.setup_system_type_bg);
		dvLanguage_bg = (RelativeLayout) findViewById(R.id.dv_language_bg);
		setupTime_bg = (RelativeLayout) findViewById(R.id.setup_time_bg);
		online_upgrade_bg = (RelativeLayout) findViewById(R.id.online_upgrade_bg);
		format_bg = (RelativeLayout) findViewById(R.id.format_bg);
		nesignation_bg = (RelativeLayout) findViewById(R.id.nesignation_bg);
		setSSID_bg = (RelativeLayout) findViewById(R.id.set_ssid_bg);
		right_listContent = (LinearLayout) findViewById(R.id.ll_right_listcontent);
		tv_listTitle = (TextView) findViewById(R.id.tv_listTitle);
		RelativeLayout rl_photo_stamp = (RelativeLayout) findViewById(R.id.rl_photo_stamp);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back_camerasetting);
		RelativeLayout rl_video_stamp = (RelativeLayout) findViewById(R.id.rl_video_stamp);
		RelativeLayout rl_video_bitrate = (RelativeLayout) findViewById(R.id.rl_video_bitrate);
		RelativeLayout rl_video_correction = (RelativeLayout) findViewById(R.id.rl_video_correction);
		videoCorrection = (ToggleButton) findViewById(R.id.video_correction);
		// In fast-shot mode the photo-resolution row is greyed and disabled, so its click listener
		// does not fire.
		if (AeeApplication.getInstance().isFastShotMode) {
			photoResolution_bg.setBackgroundColor(Color.parseColor("#616161"));
			photoResolution_bg.setEnabled(false);
		}
		// On the OL60S model, rows for features it lacks are hidden and the image-correction
		// switch is shown instead.
		if (AeeApplication.getInstance().isOL60S) {
			setupSelflamp_bg.setVisibility(View.GONE);
			rl_video_bitrate.setVisibility(View.GONE);
			dvLanguage_bg.setVisibility(View.GONE);
			rl_video_stamp.setVisibility(View.GONE);
			rl_video_correction.setVisibility(View.VISIBLE);
			phototlm_bg.setVisibility(View.GONE);
			rl_photo_stamp.setVisibility(View.GONE);
		}
		item_rl_list.add(videoResolution_bg);
		item_rl_list.add(photoResolution_bg);
		item_rl_list.add(photoShotMode_bg);
		item_rl_list.add(phototlm_bg);
		item_rl_list.add(setupKeytone_bg);
		item_rl_list.add(setupSelflamp_bg);
		item_rl_list.add(setupSystemtype_bg);
		item_rl_list.add(dvLanguage_bg);
		item_rl_list.add(setupTime_bg);
		item_rl_list.add(online_upgrade_bg);
		item_rl_list.add(format_bg);
		item_rl_list.add(nesignation_bg);
		item_rl_list.add(setSSID_bg);
		// For every switch, the command's boolean result decides what happens next: success shows
		// a toast, and failure shows a toast and sets the switch back to the opposite state, so
		// the switch matches the camera.
		videoCorrection.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				 if (on) {
					boolean result = ControlCMD.getInstance().setVideoCorrection(true);
					 if (result) {
						 ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						videoCorrection.setToggleOff(true);
					}
				} else {
					boolean result = ControlCMD.getInstance().setVideoCorrection(false);
					 if (result) {
						 ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						videoCorrection.setToggleOn(true);
					}
				}
			}
		});

		bitRate.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					boolean result = ControlCMD.getInstance().setBitRate(true);
					if (result) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						bitRate.setToggleOff(true);
					}
				} else {
					boolean result = ControlCMD.getInstance().setBitRate(false);
					if (result) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						bitRate.setToggleOn(true);
					}
				}
			}
		});
		// No fetch has run yet, so videoQuality is "" and the bit-rate switch starts off. Only an
		// exact "S.Fine" turns it on, here and again in getInfo.
		if (videoQuality.equals("S.Fine")) {
			bitRate.setToggleOn(true);
		} else {
			bitRate.setToggleOff(true);
		}
		videoStamps.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					boolean result = ControlCMD.getInstance().setVideoStamp(true);
					if (result) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						videoStamps.setToggleOff(true);
					}
				} else {
					boolean result = ControlCMD.getInstance().setVideoStamp(false);
					if (result) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						videoStamps.setToggleOn(true);
					}
				}
			}
		});
		// videoStamp is "" at this point and "" does not contain "off", so the video-stamp switch
		// starts on until getInfo runs.
		if (videoStamp.contains("off")) {
			videoStamps.setToggleOff(true);
		} else {
			videoStamps.setToggleOn(true);
		}
		photostamps.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					boolean result = ControlCMD.getInstance().setPhotoStamp(true);
					if (result) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						photostamps.setToggleOff(true);
					}
				} else {
					boolean result = ControlCMD.getInstance().setPhotoStamp(false);
					if (result) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						photostamps.setToggleOn(true);
					}
				}
			}
		});
		// For the same reason, the photo-stamp switch starts on.
		if (photoStamp.contains("off")) {
			photostamps.setToggleOff(true);
		} else {
			photostamps.setToggleOn(true);
		}

		setLoopBacks.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					boolean result = ControlCMD.getInstance().setLookBack(true);
					if (result) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						setLoopBacks.setToggleOff(true);
					}
				} else {
					boolean result = ControlCMD.getInstance().setLookBack(false);
					if (result) {
						ToastUtil.showInfo(R.string.set_success, true);
					} else {
						ToastUtil.showInfo(R.string.set_failed, true);
						setLoopBacks.setToggleOn(true);
					}
				}
			}
		});
		// Loop-back is on only for the exact value "setup_loop_back_on_", so it starts off.
		if (setupLoopBack.equals("setup_loop_back_on_")) {
			setLoopBacks.setToggleOn(true);
		} else {
			setLoopBacks.setToggleOff(true);
		}

		// Every row and the back arrow share this activity's onClick, which tells them apart by
		// view id.
		videoResolution_bg.setOnClickListener(this);
		photoResolution_bg.setOnClickListener(this);
		photoShotMode_bg.setOnClickListener(this);
		phototlm_bg.setOnClickListener(this);
		setupKeytone_bg.setOnClickListener(this);
		setupSelflamp_bg.setOnClickListener(this);
		setupSystemtype_bg.setOnClickListener(this);
		dvLanguage_bg.setOnClickListener(this);
		setupTime_bg.setOnClickListener(this);
		online_upgrade_bg.setOnClickListener(this);
		format_bg.setOnClickListener(this);
		nesignation_bg.setOnClickListener(this);
		setSSID_bg.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		myVideoResoultion = (TextView) findViewById(R.id.my_video_resoultion);
		myPhotoResoultion = (TextView) findViewById(R.id.my_photo_resolutions);
		myPhotoShotMode = (TextView) findViewById(R.id.my_photo_shot_mode);
		myPhotoTlm = (TextView) findViewById(R.id.my_photo_tlm);
		mySetupKeytone = (TextView) findViewById(R.id.my_setup_key_tone);
		mySetupSelflamp = (TextView) findViewById(R.id.my_setup_selflamp);
		mySetupSystemType = (TextView) findViewById(R.id.my_setup_system_type);
		myDVLanguage = (TextView) findViewById(R.id.my_dv_language);
		mySetupTime = (TextView) findViewById(R.id.my_setup_time);
		dvPid = (TextView) findViewById(R.id.dv_pid);
		dvVersion = (TextView) findViewById(R.id.dv_version);
		wifisetting_layout = (LinearLayout) findViewById(R.id.wifisetting_ll);
	}

	

	/**
	 * Reads the default display's metrics through WindowManager and keeps the width and height in
	 * pixels.
	 */
	private void initData() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
	}

	/**
	 * Refreshing on every resume means that values changed in SelectSimpleActivity or the Wi-Fi
	 * screen show up when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getBaseInfo();
	}
	

	/**
	 * The worker calls getInfo only when the full fetch succeeds, but it always posts
	 * initSettingDatas. After a failed fetch the labels therefore show the previous field values
	 * again.
	 */
	private void getBaseInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = ControlCMD.getInstance().getAllCameraSettings();
				if (result) {
					getInfo();
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						initSettingDatas();
					}
				});
			}
		}).start();
		// Blocks the calling thread for 289 ms. The worker is not joined, so the refresh may
		// finish before or after this method returns.
		try {
			TimeUnit.MILLISECONDS.sleep(289);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread. If the map is null, every field keeps its earlier value;
	 * otherwise each key that is absent becomes "". Some keys differ from the field names:
	 * "get_gsensor" fills videoGensor, "video_loop_back" fills setupLoopBack and "timelapse_video"
	 * fills videoTimeLapse.
	 */
	protected void getInfo() {
		Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
		if (cameraSettingMap != null) {
			videoResolution = cameraSettingMap.get("video_resolution");
			if (videoResolution == null) {
				videoResolution = "";
			}
			videoFov = cameraSettingMap.get("video_fov");
			if (videoFov == null) {
				videoFov = "";
			}
			videoQuality = cameraSettingMap.get("video_quality");
			if (videoQuality == null) {
				videoQuality = "";
			}
			videoGensor = cameraSettingMap.get("get_gsensor");
			if (videoGensor == null) {
				videoGensor = "";
			}
			photoSize = cameraSettingMap.get("photo_size");
			if (photoSize == null) {
				photoSize = "";
			}
			dvInfo = cameraSettingMap.get("get_dv_info");
			if (dvInfo == null) {
				dvInfo = "";
			}
			videoStamp = cameraSettingMap.get("video_stamp");
			if (videoStamp == null) {
				videoStamp = "";
			}
			photoShotMode = cameraSettingMap.get("photo_shot_mode");
			if (photoShotMode == null) {
				photoShotMode = "";
			}
			photoSelftimer = cameraSettingMap.get("photo_selftimer");
			if (photoSelftimer == null) {
				photoSelftimer = "";
			}
			photoTlm = cameraSettingMap.get("photo_tlm");
			if (photoTlm == null) {
				photoTlm = "";
			}
			setupLoopBack = cameraSettingMap.get("video_loop_back");
			if (setupLoopBack == null) {
				setupLoopBack = "";
			}
			setupKeyTone = cameraSettingMap.get("key_tone");
			if (setupKeyTone == null) {
				setupKeyTone = "";
			}
			setupSelflamp = cameraSettingMap.get("setup_selflamp");
			if (setupSelflamp == null) {
				setupSelflamp = "";
			}
			setupOsd = cameraSettingMap.get("setup_osd");
			if (setupOsd == null) {
				setupOsd = "";
			}
			setupPoweroff = cameraSettingMap.get("setup_poweroff");
			if (setupPoweroff == null) {
				setupPoweroff = "";
			}
			videoStandard = cameraSettingMap.get("video_standard");
			if (videoStandard == null) {
				videoStandard = "";
			}
			setupTime = cameraSettingMap.get("setup_time");
			if (setupTime == null) {
				setupTime = "";
			}
			cameraClock = cameraSettingMap.get("camera_clock");
			if (cameraClock == null) {
				cameraClock = "";
			}
			language = cameraSettingMap.get("language");
			if (language == null) {
				language = "";
			}
			videoTimeLapse = cameraSettingMap.get("timelapse_video");
			if (videoTimeLapse == null) {
				videoTimeLapse = "";
			}
			photoStamp = cameraSettingMap.get("photo_stamp");
			if (photoStamp == null) {
				photoStamp = "";
			}
		}

		// The switches are touched only on the UI thread, because this method runs on the worker.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		if (videoQuality.equals("S.Fine")) {
			bitRate.setToggleOn(true);
		} else {
			bitRate.setToggleOff(true);
		}
		if (videoStamp.contains("off")) {
			videoStamps.setToggleOff(true);
		} else {
			videoStamps.setToggleOn(true);
		}
		if (photoStamp.contains("off")) {
			photostamps.setToggleOff(true);
		} else {
			photostamps.setToggleOn(true);
		}
		if (setupLoopBack.equals("setup_loop_back_on_")) {
			setLoopBacks.setToggleOn(true);
		} else {
			setLoopBacks.setToggleOff(true);
		}
		
		// Correction is off only for the exact value "set_gsensor_off". Any other value, including
		// "" from a missing key, turns it on.
		if (videoGensor.equals("set_gsensor_off")) {
			videoCorrection.setToggleOff(true);
		}else {
			videoCorrection.setToggleOn(true);
		}
			}
		});
	}

	/**
	 * Runs on the UI thread through mHandler.post. Raw values are turned into display names with
	 * Params.getNameFromTypeValue before they are shown.
	 */
	private void initSettingDatas() {
		myVideoResoultion.setText(videoResolution);
		myPhotoResoultion.setText(photoSize);
		String name = Params.getNameFromTypeValue("photo_shot_mode",
				photoShotMode);
		// The name "photo_shot_08" is shown as "8", matching the same substitution in the
		// three-argument getSettingsInfo.
		if (name.equalsIgnoreCase("photo_shot_08")) {
			name = "8";
		}
		myPhotoShotMode.setText(name);

		myPhotoTlm.setText(Params.getNameFromTypeValue("photo_tlm", photoTlm));
		mySetupKeytone.setText(Params.getNameFromTypeValue("key_tone",
				setupKeyTone));
		mySetupSelflamp.setText(Params.getNameFromTypeValue("setup_selflamp",
				setupSelflamp));
		mySetupSystemType.setText(videoStandard);
		myDVLanguage.setText(Params.getNameFromTypeValue("language",
				language));
		mySetupTime.setText(cameraClock);
		String pid = "";
		String version = "";
		try {
			// The product id is the second and third space-separated tokens, and the version is
			// everything after the last colon. For "a b c v:1.0" that gives "b c" and "1.0". With
			// fewer than three tokens the split throws, the exception is swallowed, and both
			// strings stay "" because the version line is never reached.
			pid = dvInfo.split(" ")[1] + " " + dvInfo.split(" ")[2];
			version = dvInfo.substring(dvInfo.lastIndexOf(":") + 1);
		} catch (Exception e) {

		}
		// An empty id leaves dvPid's text unchanged. An id containing "S41C" is replaced by a
		// fixed label.
		if (!TextUtils.isEmpty(pid)) {
			if (pid.contains("S41C")) {
				dvPid.setText("S60 Plus");
			}else {
				dvPid.setText(pid);
			}
		}
		dvVersion.setText(version);
	}

	/**
	 * Landscape uses a two-pane layout, with the options list or the Wi-Fi form on the right.
	 * Other orientations match a different set of view ids and open separate screens.
	 */
	@Override
	public void onClick(View v) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The list is set up once, on the first tap: transparent selector, a 1 px white
			// divider, and this activity as its item listener.
			if (settings_listView == null) {
				settings_listView = (ListView) findViewById(R.id.right_listview);
				settings_listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				// 设置分割线
				settings_listView.setDivider(new ColorDrawable(Color.WHITE));
				settings_listView.setDividerHeight(1);
				settings_listView.setOnItemClickListener(this);
			}
			for (int i = 0; i < item_rl_list.size(); i++) {
				RelativeLayout rl = item_rl_list.get(i);
				rl.setBackgroundColor(Color.TRANSPARENT);
			}
			switch (v.getId()) {
			case R.id.iv_back_camerasetting:
				finish();
				break;
			case R.id.video_resolution_bg:
				index = 1;
				videoResolution_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.video_resolutions);
				// The two-argument fetch fills only systemArrayName. That is why onItemClick sends
				// display names for index 1 and index 5.
				getSettingsInfo("获取主机视频参数  配置", "video_resolution");
				// This runs after getSettingsInfo's 300 ms wait. If the reply takes longer, the
				// adapter is built from the previous systemArrayName, or from an empty list if
				// there is none yet.
				initSimpleSettingDatas();
				break;
			case R.id.photo_resolution_bg:
				index = 5;
				photoResolution_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.photo_resolution);
				getSettingsInfo("获取主机视频参数  配置", "photo_size");
				initSimpleSettingDatas();
				break;
			case R.id.photo_shot_mode_bg:
				index = 6;
				photoShotMode_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.photo_shot_mode);
				// The three-argument fetch also keeps the raw values, which are what onItemClick
				// sends for this row.
				getSettingsInfo("快拍设置  配置", "photo_shot_mode", null);
				initSimpleSettingDatas();
				break;
			case R.id.photo_tlm_bg:
				index = 7;
				phototlm_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.photo_tlm);
				getSettingsInfo("自动持续连拍  配置", "photo_tlm", null);
				initSimpleSettingDatas();
				break;
			case R.id.setup_key_tone_bg:
				index = 11;
				setupKeytone_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.setup_key_tone);
				getSettingsInfo("设置提示音", "key_tone", null);
				initSimpleSettingDatas();
				break;
			case R.id.setup_selflamp_bg:
				index = 12;
				setupSelflamp_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.setup_selflamp);
				getSettingsInfo("状态指示灯", "setup_selflamp", null);
				initSimpleSettingDatas();
				break;
			case R.id.setup_system_type_bg:
				index = 13;
				setupSystemtype_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.setup_system_type);
				getSettingsInfo("获取视角  配置", "video_standard", null);
				initSimpleSettingDatas();
				break;
			case R.id.dv_language_bg:
				index = 14;
				dvLanguage_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				right_listContent.setVisibility(View.VISIBLE);
				wifisetting_layout.setVisibility(View.GONE);
				tv_listTitle.setText(R.string.dv_language);
				getSettingsInfo("DV端语言设置", "language", null);
				initSimpleSettingDatas();
				break;
			case R.id.setup_time_bg:
				wifisetting_layout.setVisibility(View.GONE);
				right_listContent.setVisibility(View.GONE);
				// After the command, getBaseInfo is called so the clock label shows the camera's
				// new time.
				boolean result = ControlCMD.getInstance().setSystemTime();
				if (result) {
					ToastUtil.showInfo(R.string.set_success, true);
				} else {
					ToastUtil.showInfo(R.string.set_failed, true);
				}
				getBaseInfo();
				break;
			case R.id.online_upgrade_bg:
				progressDialog.show();
				StringBuffer buffer = new StringBuffer();
				// The upgrade runs in order: change the camera directory to /tmp/SD0, wait 200 ms,
				// stop if the camera has refused the change by then, announce the phone's address,
				// wait 220 ms, then hand mHandler to putFile.
				buffer.append("/tmp/SD0");
				SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_CD, buffer.toString(), null);
				ToastUtil.showInfo(R.string.upgrading, true);
				// If no reply arrives within the 200 ms wait, this stays true and the upload goes
				// ahead.
				cdUpgrade = true;
				ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
					
					@Override
					public void returnInfo(Object info) {
						ReceiveMsg msg = (ReceiveMsg) info;
						if (msg!= null) {
							if (msg.getRval() == 0) {
								cdUpgrade = true;;
							}else {
								cdUpgrade = false;
							}
						}else {
							cdUpgrade = false;
						}
					}
				} ,sendMsg);
				try {
					TimeUnit.MILLISECONDS.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Breaking out of the switch here skips the address announcement and the upload.
				// The dialog is cancelled because nothing later would close it.
				if (!cdUpgrade) {
					progressDialog.cancel();
					ToastUtil.showInfo(R.string.set_failed, true);
					break;
				}
				WifiManager wifiMgr = (WifiManager) this
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				// WifiManager gives the address as an int with the first octet in the lowest byte.
				// For example, 0x0101A8C0 becomes 192.168.1.1. When the value is 0, an empty
				// string is sent.
				int ip = wifiInfo.getIpAddress();
				String ipString = "";
				if (ip != 0) {
				ipString = ((ip & 0xff)) + "."
				+ ((ip >> 8) & 0xff) + "."
				+ ((ip >> 16) & 0xff) + "."
				+ ((ip >> 24) & 0xff);
				}
				ControlCMD.getInstance().sendFile(ipString);
				try {
					TimeUnit.MILLISECONDS.sleep(220);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The progress dialog shown above is not cancelled here.
				ControlCMD.getInstance().putFile(mHandler);
				break;
			case R.id.format_bg:
				format_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				wifisetting_layout.setVisibility(View.GONE);
				right_listContent.setVisibility(View.GONE);
				// Flag 0 selects the format warning; 1, below, selects the factory reset warning.
				showNoticeDialog(0);
				break;
			case R.id.nesignation_bg:
				nesignation_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				wifisetting_layout.setVisibility(View.GONE);
				right_listContent.setVisibility(View.GONE);
				showNoticeDialog(1);
				break;
			case R.id.set_ssid_bg:
				setSSID_bg.setBackgroundResource(R.drawable.settings_item_pressed);
				// Without an SD card, the method returns early after a toast and the row stays
				// highlighted.
				if (AeeApplication.getInstance().bNoCard) {
					ToastUtil.showInfo(R.string.no_sdCard, true);
					return;
				}
				Button wifisetting_cancel = (Button) findViewById(R.id.wifisetting_cancel);
				Button wifisetting_confirm = (Button) findViewById(R.id.wifisetting_confirm);
				et_ssid = (EditText) findViewById(R.id.new_ssid);
				et_password = (EditText) findViewById(R.id.new_password);
				confirm_password = (EditText) findViewById(R.id.confirm_password);
				// The form is cleared on every tap. Listeners are set again each time, replacing
				// the previous ones.
				et_ssid.setText("");
				et_password.setText("");
				confirm_password.setText("");
				wifisetting_layout.setVisibility(View.VISIBLE);
				right_listContent.setVisibility(View.GONE);
				wifisetting_confirm.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						for (int i = 0; i < item_rl_list.size(); i++) {
							RelativeLayout rl = item_rl_list.get(i);
							rl.setBackgroundColor(Color.TRANSPARENT);
						}
						ssid = et_ssid.getText().toString();	
						password = et_password.getText().toString();	
						confirmPassword = confirm_password.getText().toString();	
						// On a validation failure checkWifiConfig has already shown the reason, so
						// the method only returns.
						boolean config = checkWifiConfig(ssid, password, confirmPassword);
						if (!config) {
							return;
						}
						// There are three paths. On A7 models other than OL60S, the camera's
						// config file is fetched and then rewritten through handler codes 32801
						// and 32802. On OL60S, the new values are sent with saveLeWifiConfig and
						// the app disconnects whatever the outcome. On other models,
						// saveWifiConfig is used and the app disconnects only on success.
						if (AeeApplication.getInstance().isA7Mode && !AeeApplication.getInstance().isOL60S) {
							progressDialog.show();
							ControlCMD.getInstance().getWifiConfig(new SocketInfoReTurnInfo() {
								
								@Override
								public void returnInfo(Object info) {
									// For this request the callback receives a Boolean, not a
									// ReceiveMsg.
									boolean result = (Boolean) info;
									if (result) {
										properties = PropertiesConfig.loadConfig(mContext, AeeConstants.WIFI_CONF_PATH);
										apSsid = properties.getProperty(AP_SSID, "");
										apPasswd = properties.getProperty(AP_PASSWD, "");
										// The 450 ms delay separates loading the file from handler
										// code 32801, which writes the new values into it.
										mHandler.sendEmptyMessageDelayed(32801,450);
									}else {
										// The failure path runs on the UI thread because it
										// touches views and the dialog from the callback.
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												et_ssid.setText("");
												et_password.setText("");
												confirm_password.setText("");
												ToastUtil.showInfo(R.string.wifi_setting_fail, true);
												progressDialog.cancel();
											}
										});
									}
								}
							} ,AeeConstants.WIFI_CONF_PATH);
						}else if (AeeApplication.getInstance().isOL60S) {
							saveLeWifiConfig(ssid, password, confirmPassword);
							wifisetting_layout.setVisibility(View.GONE);
							// The connected flag is cleared before disConnect and the return to
							// the main activity.
							AeeApplication.getInstance().isConnectCamera = false;
							ControlCMD.getInstance().disConnect();
							AeeApplication.getInstance().returnToMainActivity();
						}else {
							boolean saveWifiConfig = saveWifiConfig(ssid, password, confirmPassword);
							if (saveWifiConfig) {
								wifisetting_layout.setVisibility(View.GONE);
								AeeApplication.getInstance().isConnectCamera = false;
								ControlCMD.getInstance().disConnect();
								AeeApplication.getInstance().returnToMainActivity();
							}else {
								et_ssid.setText("");
								et_password.setText("");
								confirm_password.setText("");
								ToastUtil.showInfo(R.string.wifi_setting_fail, true);
								
							}
						}
						
					}
				});
				// Cancel only hides the form and clears highlights; the typed text is kept until
				// the next tap on the row.
				wifisetting_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						wifisetting_layout.setVisibility(View.GONE);
						for (int i = 0; i < item_rl_list.size(); i++) {
							RelativeLayout rl = item_rl_list.get(i);
							rl.setBackgroundColor(Color.TRANSPARENT);
						}
					}
				});
				break;

			default:
				break;
			}
		}else {
			// Each case stores the current value in the application's value field and opens
			// SelectSimpleActivity with a fromFlag that names the setting.
			Intent intent;
			switch (v.getId()) {
			case R.id.video_resolution:
				intent = new Intent(AeeApDronesSettingActivity.this.getBaseContext(),
						SelectSimpleActivity.class);
				intent.putExtra("fromFlag", 32774);
				AeeApplication.getInstance().value = videoResolution;
				startActivity(intent);
				break;
				//拍照分辨率
			case R.id.photo_resolution:
				// In fast-shot mode only a toast is shown, but the value field is still set in
				// both branches.
				if (AeeApplication.getInstance().isFastShotMode) {
					ToastUtil.showInfo(R.string.fast_not_support_resolution, true);
				}else {
					intent = new Intent(AeeApDronesSettingActivity.this.getBaseContext(),
							SelectSimpleActivity.class);
					intent.putExtra("fromFlag", 32776);
					startActivity(intent);
				}
				AeeApplication.getInstance().value = photoSize;
				break;
				//快拍设置
			case R.id.photo_shot_mode:
				intent = new Intent(AeeApDronesSettingActivity.this.getBaseContext(),
						SelectSimpleActivity.class);
				intent.putExtra("fromFlag", 32777);
				AeeApplication.getInstance().value = photoShotMode;
				startActivity(intent);
				break;
				//自动持续连拍
			case R.id.photo_tlm:
				intent = new Intent(AeeApDronesSettingActivity.this.getBaseContext(),
						SelectSimpleActivity.class);
				intent.putExtra("fromFlag", 32783);
				AeeApplication.getInstance().value = photoTlm;
				startActivity(intent);
				break;
			case R.id.setup_key_tone:
				intent = new Intent(AeeApDronesSettingActivity.this.getBaseContext(),
						SelectSimpleActivity.class);
				intent.putExtra("fromFlag", 32784);
				AeeApplication.getInstance().value = setupKeyTone;
				startActivity(intent);
				break;
			case R.id.setup_selflamp:
				intent = new Intent(AeeApDronesSettingActivity.this.getBaseContext(),
						SelectSimpleActivity.class);
				intent.putExtra("fromFlag", 32785);
				AeeApplication.getInstance().value = setupSelflamp;
				startActivity(intent);
				break;
			case R.id.setup_system_type:
				intent = new Intent(AeeApDronesSettingActivity.this.getBaseContext(),
						SelectSimpleActivity.class);
				intent.putExtra("fromFlag", 32788);
				AeeApplication.getInstance().value = videoStandard;
				startActivity(intent);
				break;
			case R.id.setup_time:
				// Same clock sync as in the landscape branch, followed by a full refresh.
				boolean result = ControlCMD.getInstance().setSystemTime();
				if (result) {
					ToastUtil.showInfo(R.string.set_success, true);
				} else {
					ToastUtil.showInfo(R.string.set_failed, true);
				}
				getBaseInfo();
				break;
			case R.id.dv_language:
				intent = new Intent(AeeApDronesSettingActivity.this.getBaseContext(),
						SelectSimpleActivity.class);
				intent.putExtra("fromFlag", 32789);
				AeeApplication.getInstance().value = language;
				startActivity(intent);
				break;
			case R.id.format:
				showNoticeDialog(0);
				break;
			case R.id.nesignation:
				showNoticeDialog(1);
				break;
			case R.id.set_ssid:
				if (AeeApplication.getInstance().bNoCard) {
					ToastUtil.showInfo(R.string.no_sdCard, true);
					return;
				}
				// In this orientation, Wi-Fi changes go to AeeCameraWifiConfigActivity instead of
				// the inline form.
				Intent intent2 = new Intent(mContext, AeeCameraWifiConfigActivity.class);
				startActivity(intent2);
				break;
			}
			
		}
	}

	
	/**
	 * Checks run in order and the first failure shows its own toast. For example, password
	 * "abc12345" with confirm "abc1234" fails the length check (7 < 8) before the match check. The
	 * SSID is only checked for emptiness.
	 */
	private boolean checkWifiConfig(String ssid,String password,String confirmPassword) {
		boolean result = false;
		if (TextUtils.isEmpty(ssid)) {
			ToastUtil.showInfo(R.string.new_ssid_is_empty, true);
		}else if(TextUtils.isEmpty(password)){
			ToastUtil.showInfo(R.string.new_password_is_empty, true);
		}else if(TextUtils.isEmpty(confirmPassword)){
			ToastUtil.showInfo(R.string.confirm_password_is_empty, true);
		}else if(password.length() < 8 || confirmPassword.length() < 8){
			ToastUtil.showInfo(R.string.password_is_too_short, true);
		}else if(!TextUtils.equals(confirmPassword, password)){
			ToastUtil.showInfo(R.string.password_is_not_consistent, true);
		}else {
			result = true;
		}
		return result;
	}
	
	/**
	 * The payload is the SSID and password joined by '$', for example "MyCam$abcd1234". The result
	 * is what this request's reply callback sets in setSuccess; it is read once that callback has
	 * run (the command's own timeout bounds the wait). Any non-null reply counts as success.
	 */
	private boolean saveWifiConfig(String ssid,String pwd,String confirmPwd){
		String ssid_pwd = ssid + "$" + pwd;
		SendMsg msg = new SendMsg(AeeConstants.WIFI_UPDATE,ssid_pwd, null);
		// await() has no timeout, so the calling thread blocks until the callback runs.
		final CountDownLatch replied = new CountDownLatch(1);
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
			
			@Override
			public void returnInfo(Object info) {
				ReceiveMsg receiveMsg = (ReceiveMsg)info;
				
				if (receiveMsg != null) {
					ToastUtil.showInfo(R.string.wifi_restart, true);
					setSuccess = true;
				}else {
					setSuccess = false;
				}
				// countDown comes after the write to setSuccess, so the thread released from await
				// sees the value just written.
				replied.countDown();
			}
		} ,msg);
		try {
			replied.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return setSuccess;
	}
	
	/**
	 * Like saveWifiConfig but with command 1844, and it returns whatever setSuccess holds after
	 * 380 ms. Its caller ignores the result.
	 */
	private boolean saveLeWifiConfig(String ssid,String pwd,String confirmPwd){
		String ssid_pwd = ssid + "$" + pwd;
		// No latch is used here. If the reply comes after the 380 ms sleep, the return value is
		// whatever setSuccess held before.
		SendMsg msg = new SendMsg(AeeConstants.M1_WIFI_UPDATE,ssid_pwd, null);
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
			
			@Override
			public void returnInfo(Object info) {
				ReceiveMsg receiveMsg = (ReceiveMsg)info;
				
				if (receiveMsg != null) {
					ToastUtil.showInfo(R.string.wifi_restart, true);
					setSuccess = true;
				}else {
					setSuccess = false;
				}
				
			}
		} ,msg);
		try {
			TimeUnit.MILLISECONDS.sleep(380);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return setSuccess;
	}

	/**
	 * On a worker thread, sends a request for one setting's options (message type 18). On a reply
	 * whose param matches, it splits the options into systemArrayName and records settable. A null
	 * reply, a negative rval or a different param leaves the arrays as they were.
	 */
	private void getSettingsInfo(final String setString, final String getString) {
		// 开启线程，获取camerasetting内容
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMsg = new SendMsg(setString, AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS,
						getString, null, 18);
				receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
				if (receiveMsg == null || receiveMsg.getRval() < 0) {

				} else if (receiveMsg.getParam().equals(getString)) {
					systemArrayName = AppUtil.getStringArray(receiveMsg
							.getOptions());
					if (receiveMsg.getPermission().equals("settable")) {
						settable = true;
					} else {
						settable = false;
					}
				}
				
			}
		}).start();
		// The calling thread waits 300 ms but does not join the worker.
		try {
			TimeUnit.MILLISECONDS.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The third argument is never read; passing it only selects this overload, which also keeps
	 * the raw values and maps them to display names.
	 */
	private void getSettingsInfo(final String setString, final String getString, String obj) {
		// 开启线程，获取camerasetting内容
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendMsg = new SendMsg(setString, AeeConstants.AMBA_GET_SINGLE_SETTING_OPTIONS,
						getString, null, 18);
				receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
				if (receiveMsg == null || receiveMsg.getRval() < 0) {

				} else if (receiveMsg.getParam().equals(getString)) {
					systemArrayValue = AppUtil.getStringArray(receiveMsg
							.getOptions());
					// Names and values stay index-aligned, so a list position is valid in either
					// array.
					systemArrayName = Params.getNamesFromValus(getString, systemArrayValue);
					System.out.println("systemArrayName:"+Arrays.toString(systemArrayName));
					System.out.println("systemArrayValue:"+Arrays.toString(systemArrayValue));
					// Only a three-entry list has its third name checked. For example, names [x,
					// y, "photo_shot_08"] are shown as [x, y, "8"].
					if (systemArrayName != null && systemArrayName.length == 3) {
						if (systemArrayName[2].equalsIgnoreCase("photo_shot_08")) {
							systemArrayName[2] = "8";
						}
					}
					if (receiveMsg.getPermission().equals("settable")) {
						settable = true;
					} else {
						settable = false;
					}
				}
			}
		}).start();
		try {
			TimeUnit.MILLISECONDS.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	* 显示格式化或恢复出厂设置的确认对话框
	*/
	private void showNoticeDialog(final int flag) {
		String format = getString(R.string.sure_format);
		String sure = getString(R.string.sure);
		String cancel = getString(R.string.cancel);
		if (flag == 0) {
			showWarningPopupWindow(format, sure, cancel, flag);
		}else {
			showWarningPopupWindow(getString(R.string.sure_nesignation), sure, cancel, flag);
		}
	}

	private void showWarningPopupWindow(String format, String sure,
			String cancel,final int flag) {
		View contentView = View.inflate(this, R.layout.dialog_warning, null);
		TextView warn_tv = (TextView) contentView.findViewById(R.id.warn_tv);
		TextView sure_tv = (TextView) contentView.findViewById(R.id.sure_tv);
		TextView cancel_tv = (TextView) contentView.findViewById(R.id.cancel_tv);
		warn_tv.setText(format);
		sure_tv.setText(sure);
		cancel_tv.setText(cancel);
		
        final PopupWindow popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it, and focusable lets it take key input.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		// Centred on the root view and shifted right by 105 dp, converted to pixels for this
		// screen.
		popupWindow.showAtLocation(mRootView, Gravity.CENTER, DensityUtil.dp2px(this, 105.0F), 0);
		sure_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				for (int i = 0; i < item_rl_list.size(); i++) {
					RelativeLayout rl = item_rl_list.get(i);
					rl.setBackgroundColor(Color.TRANSPARENT);
				}
				if(flag == 0){
					// Local image caches, including the thumbnail directory, are deleted before
					// the camera is asked to format.
					ImageLoader.getInstance().clearDiskCache();
					File appCacheDir = SortFiles.getDiskCacheDir(mContext,"videoThumbnailCache");
					if(appCacheDir.exists()){
						deleteDir(appCacheDir);
					}
		    		progressDialog.show();
		    		// On A7 models the format command is sent by its code alone, and the reply
		    		// leads to handler code 32799 after 1 s. Otherwise a SendMsg with "c" is sent,
		    		// and the message posted after 1 s uses the value of AMBA_FORMAT as its code.
		    		if (AeeApplication.getInstance().isA7Mode) {
		    			ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
			    			
			    			@Override
			    			public void returnInfo(Object info) {
			    				mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										progressDialog.cancel();
									}
								});
			    				mHandler.sendEmptyMessageDelayed(32799, 1000);
			    			}
			    		} ,AeeConstants.AMBA_FORMAT);
		    		}else {
		    			SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_FORMAT,"c", null);
			        	ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
			    			
			    			@Override
			    			public void returnInfo(Object info) {
			    				mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										progressDialog.cancel();
									}
								});
			    				mHandler.sendEmptyMessageDelayed(AeeConstants.AMBA_FORMAT, 1000);
			    			}
			    		} ,sendMsg);
					
		    		}
				}else {
					SendMsg sendMsg;
					// Message type 2 sets "set_default" to "on", or to "set_default_yes" on A7
					// models. On a non-negative rval the app disconnects and restarts itself.
					String resetOff = "set_default";
					String reset = "on";
					if (AeeApplication.getInstance().isA7Mode) {
						reset = "set_default_yes";
					}
					sendMsg = new SendMsg("恢复出厂设置 ", 2, reset, resetOff, 21);
		    		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
		    			
		    			@Override
		    			public void returnInfo(Object info) {
		    				ReceiveMsg runReceiveMsg = (ReceiveMsg) info;
		    				if (runReceiveMsg != null && runReceiveMsg.getRval() >=0) {
		    					mHandler.post(new Runnable() {
		    						
		    						@Override
		    						public void run() {
		    							ControlCMD.getInstance().disConnect();
		    							AeeApplication.getInstance().isConnectCamera = false;
		    							restartApp();
		    						}
		    					});
		    				}else {
		    					ToastUtil.showInfo(R.string.set_failed, true);
		    				}
		    			}
		    		} ,sendMsg);
				}
			}
		});
		cancel_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				for (int i = 0; i < item_rl_list.size(); i++) {
					RelativeLayout rl = item_rl_list.get(i);
					rl.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});
	}

	/**
	 * Starts the splash screen in a new task from the application context, which requires
	 * FLAG_ACTIVITY_NEW_TASK, and then kills this process.
	 */
	public void restartApp() {
		Intent intent = new Intent(AeeApplication.getAppContext(),
				CopyOfSplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AeeApplication.getAppContext().startActivity(intent);
		//退出程序  
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Depth-first: children are deleted before their parent, because File.delete does not remove a
	 * non-empty directory. listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Posted 1 s after an A7 format reply: the session is closed, isFromat is set, and the
		// user returns to the main screen.
		case 32799:
			stopSessionExit();
			AeeApplication.getInstance().isFromat = true;
			AeeApplication.getInstance().returnToMainActivity();
			break;
		case 32800:
			// Sends message type 8 and returns to the product screen on a non-negative rval. The
			// dialog is dismissed at once, without waiting for the reply.
			SendMsg sendMsg8 = new SendMsg(8, null,
					null);
			ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object info) {
					ReceiveMsg runReceiveMsg = (ReceiveMsg) info;
					if (runReceiveMsg != null && runReceiveMsg.getRval() >= 0) {
						AeeApplication.getInstance().returnToProductActivity();
					}
				
				}
			} ,sendMsg8);
			progressDialog.dismiss();
			break;
		case 32801:
			// confirmPassword equals password after checkWifiConfig, so either could be written.
			// The new values go both into the loaded properties and into the file, and the file is
			// then uploaded to the camera.
			if (properties != null) {
				properties.setProperty(AP_SSID, ssid);
				properties.setProperty(AP_PASSWD, confirmPassword);
				PropertiesConfig.setProfileString(AeeConstants.WIFI_CONF_PATH, AP_SSID, ssid);
				PropertiesConfig.setProfileString(AeeConstants.WIFI_CONF_PATH, AP_PASSWD, confirmPassword);
				ControlCMD.getInstance().saveWifiConfig(new SocketInfoReTurnInfo() {
							
					@Override
					public void returnInfo(Object info) {
						boolean result = (Boolean) info;
						if (!result) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									et_ssid.setText("");
									et_password.setText("");
									confirm_password.setText("");
									ToastUtil.showInfo(R.string.wifi_setting_fail, true);
									progressDialog.cancel();
								}
							});
						}else {
							try {
								TimeUnit.MILLISECONDS.sleep(80);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							// After a successful upload, the Wi-Fi restart runs as code 32802, 1.5
							// s later.
							mHandler.sendEmptyMessageDelayed(32802,1500);
						}
					}
				} ,AeeConstants.WIFI_CONF_PATH);
			}
			break;
		case 32802:
			int cmd;
			// The restart command depends on the model. Whatever the reply, the form is hidden,
			// the connection is dropped and the user returns to the main screen.
			if (AeeApplication.getInstance().isOL60S) {
				cmd = AeeConstants.AMBA_WIFI_LE_RESTART;
			}else {
				cmd = AeeConstants.AMBA_WIFI_RESTART;
			}
			ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
				
				@Override
				public void returnInfo(Object info) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							wifisetting_layout.setVisibility(View.GONE);
							progressDialog.cancel();
							AeeApplication.getInstance().isConnectCamera = false;
							ControlCMD.getInstance().disConnect();
							AeeApplication.getInstance().returnToMainActivity();
						}
					});
				}
			} ,cmd);
			break;

		default:
			break;
		}
		// Every message, handled above or not, is also passed to the base class.
		return super.handleMessage(msg);
	}

	/**
	 * The stop-session callback is empty, and disConnect runs straight away without waiting for
	 * it.
	 */
	private void stopSessionExit() {
		AeeApplication.getInstance().isEnterProduct = -1;
		ControlCMD.getInstance().stopSession(new SocketInfoReTurnInfo() {
			
			@Override
			public void returnInfo(Object info) {
			}
		});
		ControlCMD.getInstance().disConnect();
		AeeApplication.getInstance().isConnectCamera = false;
	}

	/**
	 * A null systemArrayName gives an empty list.
	 */
	private void initSimpleSettingDatas() {
		// 对ListView组件其填充数据
		ListAdapter simpleSettingAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, systemArrayName != null ? systemArrayName : new String[0]) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new TextView is built on every call, without reusing convertView. The text is
				// read from the current systemArrayName field rather than from the adapter's own
				// items.
				TextView tv = new TextView(AeeApDronesSettingActivity.this);
				tv.setTextSize(16);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 17, 0, 17);
				String text = systemArrayName[position];
				System.out.println("systemArrayName"+Arrays.toString(systemArrayName));
				// The code "TCN" is shown as a spelled-out language name.
				if ("TCN".equalsIgnoreCase(text)) {
					text = "TRADITIONAL CHINESE";
				}
				tv.setText(text);
				return tv;
			}
		};
		settings_listView.setAdapter(simpleSettingAdapter);
	}
	//点击选中设置条目
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// INVISIBLE hides the list but keeps its space in the layout.
		right_listContent.setVisibility(View.INVISIBLE);
		for (int i = 0; i < item_rl_list.size(); i++) {
			RelativeLayout rl = item_rl_list.get(i);
			rl.setBackgroundColor(Color.TRANSPARENT);
		}
		String settingValue;
		String params;
		String msgInfo;
		switch (index) {
		case 1:
			msgInfo = systemArrayName[position];
			// Only when whichProduct is 0 is the chosen name also passed to the camera screen's
			// handler, and this happens before the camera accepts it.
			if (whichProduct == 0) {
				// cameraHandler is the static field set by the screen that opens this one.
				android.os.Message edittextmsg = cameraHandler.obtainMessage();
				edittextmsg.obj = msgInfo;
				cameraHandler.sendMessage(edittextmsg);
			}
			params = "video_resolution";
			boolean result = clickItemSendMsg(msgInfo, params);
			if (result) {
				getBaseInfo();
			}
			break;
		case 5:
			 msgInfo = systemArrayName[position];
			if (whichProduct == 0) {
				android.os.Message edittextmsg = cameraHandler.obtainMessage();
				edittextmsg.obj = msgInfo;
				cameraHandler.sendMessage(edittextmsg);
			}
			params = "photo_size";
			boolean result1 = clickItemSendMsg(msgInfo, params);
			if (result1) {
				getBaseInfo();
			}
			break;
		case 6:
			// This row and the ones like it send the raw value, taken from systemArrayValue at the
			// same position.
			settingValue = systemArrayValue[position];
			params = "photo_shot_mode";
			boolean result2 = clickItemSendMsg(settingValue, params);
			if (result2) {
				getBaseInfo();
			}
			break;
		case 7:
			settingValue = systemArrayValue[position];
			params = "photo_tlm";
			boolean result3 = clickItemSendMsg(settingValue, params);
			if (result3) {
				getBaseInfo();
			}
			break;
		case 11:
			settingValue = systemArrayValue[position];
			params = "key_tone";
			boolean result4 = clickItemSendMsg(settingValue, params);
			if (result4) {
				getBaseInfo();
			}
			break;
		case 12:
			settingValue = systemArrayValue[position];
			params = "setup_selflamp";
			boolean result5 = clickItemSendMsg(settingValue, params);
			if (result5) {
				getBaseInfo();
			}
			break;
		case 13:
			msgInfo = systemArrayName[position];
			params = "video_standard";
			boolean result6 = clickItemSendMsg(msgInfo, params);
			if (result6) {
				getBaseInfo();
				// getBaseInfo refreshes on a worker thread, so videoResolution here may still hold
				// the value from before this change.
				if (whichProduct == 0) {
				    android.os.Message edittextmsg = cameraHandler.obtainMessage();
					edittextmsg.obj = videoResolution;
					cameraHandler.sendMessage(edittextmsg);
				}
			}
			break;
		case 14:
			settingValue = systemArrayValue[position];
			params = "language";
			boolean result7 = clickItemSendMsg(settingValue, params);
			if (result7) {
				getBaseInfo();
			}
			break;
		
		default:
			break;
		}
	}
	/**
	 * Sends message type 2 with the value and parameter name. A non-null reply with rval 0 or
	 * above counts as success. It waits up to 300 ms for this request's reply and returns false
	 * if none has arrived by then.
	 */
	private boolean clickItemSendMsg(final String name1,final String params) {
		SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_SET_SETTING, name1,
				params);
		isSuccessSetting = false;
		// A per-call holder, so the return value reflects only this request's reply and not a
		// later write to isSuccessSetting.
		final boolean[] ok = new boolean[1];
		final CountDownLatch replied = new CountDownLatch(1);
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
			
			@Override
			public void returnInfo(Object info) {
				ReceiveMsg receiveMsg = (ReceiveMsg) info;
				if (receiveMsg != null && receiveMsg.getRval() >= 0) {
					ToastUtil.showInfo(R.string.set_success, true);
					isSuccessSetting = true;
				}else {
					ToastUtil.showInfo(R.string.set_failed, true);
					isSuccessSetting = false;
				}
				ok[0] = isSuccessSetting;
				replied.countDown();
			}
		} ,sendMsg);
		try {
			// A timeout returns false, but a late reply can still run the callback and show its
			// toast.
			if (!replied.await(300, TimeUnit.MILLISECONDS)) {
				return false;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return ok[0];
	}

	/**
	 * Touch-down position in raw screen coordinates, compared on ACTION_UP.
	 */
	private float downX;
	private float downY;
	/**
	 * A tap moving at most 5 px on both axes closes the screen. For example, down at (100,100) and
	 * up at (104,103) finishes; up at (107,100) does not. Returning true keeps the gesture's later
	 * events coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			float upX = event.getRawX();
			float upY = event.getRawY();
			if(Math.abs(upX - downX) > 5 || Math.abs(upY-downY)>5){
				
			}else{
				finish();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	/**
	 * After the base teardown, ResetVF is sent and the thread waits 288 ms.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
			ControlCMD.getInstance().ResetVF();
			try {
				TimeUnit.MILLISECONDS.sleep(288);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}
}
