/*
 * Shows a camera's settings, sends the user's changes to the camera through ControlCMD, and keeps
 * the shared ParseConfig.ConfigHash in step with what the camera accepted. On every resume,
 * getBaseInfo copies each entry's stateVal into string fields (getInfo) and renders them (init).
 * Tapping a row sets index and fills a right-hand list with that setting's options (getArrayValue,
 * initSimpleSettingDatas). Picking an option stores type and param and calls kk, which sends the
 * change, patches ConfigHash through upDataArrayValue and re-reads everything. Two toggle switches
 * send their own set commands and flip back if the camera rejects them, while a system-type change
 * also restarts encoding through productConfig.
 */
package com.SELMETO.MediaPlus2.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.parseconfig.ConfigKeyValue;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.softwareupdate.DialogView;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.Params;
import com.SELMETO.MediaPlus3.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Some fields form the state of the open picker and are overwritten on each row tap. index says
 * which setting the picker edits. systemArrayName and systemArrayValue hold its labels and its
 * wire values at matching positions. curPosition marks the current choice, and settable says
 * whether a pick may be sent. A list click therefore always acts on the setting whose row was
 * tapped last.
 */
public class CameraSettingActivity2 extends MuviBaseActivity {
	private static final String TAG = "CameraSettingActivity2";
	
	private RelativeLayout videoResolution_bg,video_view_bg;
	private ToggleButton bitRate;
	private RelativeLayout photoResolution_bg,photoShotMode_bg;
	private ToggleButton setLoopBacks;
	private RelativeLayout setupKeytone_bg,setupSelflamp_bg,setupSystemtype_bg,dvLanguage_bg,format_bg;
	private TextView myVideoResoultion,video_te_type,myPhotoTlm;
	private TextView myPhotoResoultion,myPhotoShotMode ;
	private TextView mySetupKeytone,mySetupSelflamp,mySetupSystemType;

	private TextView myDVLanguage, dvPid, dvVersion;
	private ToggleButton photostamps;
	protected String dvInfo;
	private String[] vals;
	private TextView mySetupTime;
	private String photoTlm;
	private String photoSelftimer;
	protected boolean videoQualitySettable;

	/**
	 * Scratch holder reused by both toggle callbacks, getArrayValue and upDataArrayValue. It keeps
	 * whichever ConfigHash entry was looked up most recently, not one fixed setting.
	 */
	private ConfigKeyValue ckv = null;
	/**
	 * These fields hold raw stateVal strings. They start as "" so that the equals and contains
	 * calls in init and getArrayValue never see null, and getInfo turns any null stateVal back
	 * into "".
	 */
	protected String videoResolution = "";
	protected String videoFov = "";
	protected String videoQuality = "";
	protected String photoSize = "";
	private String photoShotMode = "";
	private String setupLoopBack = "";

	protected String language = "";
	protected String videoFlipRotate = "";
	protected String videoStamp = "";
	protected String setupKeyTone = "";
	protected String setupOsd = "";
	protected String setupSelflamp = "";
	protected String setupPoweroff = "";
	protected String videoStandard = "";
	protected String setupTime = "";
	protected String cameraClock = "";
	
	
	private String  videoTimeLapse = "";
	private String  photoStamp = "";
	
	private LinearLayout right_listContent;
	private TextView tv_listTitle;
	
	/**
	 * Position of the current value in the picker's list, written by getInitValue and
	 * getArrayValue only when a value matches. The adapter in initSimpleSettingDatas highlights
	 * the row at this position.
	 */
	private int curPosition;
	
	
	
	/**
	 * Every tappable row is listed here so each tap can first clear all backgrounds to transparent
	 * and then highlight just the tapped row.
	 */
	private List<RelativeLayout> item_rl_list = new ArrayList<RelativeLayout>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated and set before initView, because every findViewById in initView
		// needs this content view.
		View view = View.inflate(this, R.layout.activity_camera_setting2, null);
		setContentView(view);
		// Runs before onResume, so rows, switches and text views exist before getBaseInfo fills
		// them.
		initView();
	}

	
	/** 视频分辨率*/
	private static final int VIDEO_RESOLUTION = 1;
	/** 视频视角*/
	private static final int VIDEO_VIEW = 2;
	/** 照片分辨率*/
	private static final int PHOTO_RESOLUTION = 3;
	/** 照片连拍*/
	private static final int PHOTO_SHOT_MODE = 4;
	/** 按键声音*/
	private static final int SETUP_KEY_TONE = 5;
	/** 指拨灯*/
	private static final int SETUP_SELFLAMP = 6;	
	/** 制式*/
	private static final int SETUP_SYSTEM_TYPE = 7;	
	/** 语言*/
	private static final int DV_LANGUAGE = 8;
	
	
	/**
	 * Holds the VIDEO_RESOLUTION to DV_LANGUAGE constant of the open picker. At its default of 0
	 * no branch in getArrayValue or upDataArrayValue matches, so both leave everything unchanged.
	 */
	int index ;
	/**
	 * Finds the views and wires the listeners. Its toggle checks run before any getInfo call,
	 * while videoQuality and setupLoopBack are still "", so both switches start off and are
	 * corrected by init on the first resume.
	 */
	private void initView() {
		videoResolution_bg = (RelativeLayout) findViewById(R.id.video_resolution_bg);
		video_view_bg = (RelativeLayout) findViewById(R.id.video_view_bg);
		bitRate = (ToggleButton)findViewById(R.id.bit_rate_switch);
		
		photoResolution_bg = (RelativeLayout) findViewById(R.id.photo_resolution_bg);
		photoShotMode_bg = (RelativeLayout) findViewById(R.id.photo_shot_mode_bg);
		setLoopBacks = (ToggleButton) findViewById(R.id.setup_loop_back);
		
		setupKeytone_bg = (RelativeLayout) findViewById(R.id.setup_key_tone_bg);
		setupSelflamp_bg = (RelativeLayout) findViewById(R.id.setup_selflamp_bg);
		setupSystemtype_bg = (RelativeLayout) findViewById(R.id.setup_system_type_bg);
		dvLanguage_bg = (RelativeLayout) findViewById(R.id.dv_language_bg);
		format_bg = (RelativeLayout) findViewById(R.id.format_bg);
		
		right_listContent = (LinearLayout)findViewById(R.id.ll_right_listcontent);
		tv_listTitle = (TextView)findViewById(R.id.tv_listTitle);
		
		// The format row is included as well, so its highlight is also cleared when another row is
		// tapped.
		item_rl_list.add(videoResolution_bg);
		item_rl_list.add(photoResolution_bg);
		item_rl_list.add(photoShotMode_bg);
		item_rl_list.add(video_view_bg);
		item_rl_list.add(setupKeytone_bg);
		item_rl_list.add(setupSelflamp_bg);
		item_rl_list.add(setupSystemtype_bg);
		item_rl_list.add(dvLanguage_bg);
		item_rl_list.add(format_bg);
		
		
		// On sends "video_quality_sfi" and off sends "video_quality_fin" for the "video_quality"
		// key. These same two strings are what init compares against when it sets the switch.
		bitRate.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(final boolean on) {
				SendMsg msg;
				if (on) {
					msg = new SendMsg("设置比特率",Constants.AMBA_SET_SETTING, "video_quality_sfi","video_quality",19);
				} else {
					msg = new SendMsg("设置比特率",Constants.AMBA_SET_SETTING, "video_quality_fin","video_quality",19);
				}
				ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

					@Override
					public void returnInfo(Object object) {
						ReceiveMsg receiveMsg = (ReceiveMsg) object;
						// A reply with rval of zero or more counts as accepted. The cached entry's
						// stateVal is changed in place, so the next getInfo shows the new value
						// without fetching the camera's config again.
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {
							ParseConfig.Client();
							ckv = (ConfigKeyValue)ParseConfig.ConfigHash.get("video_quality");
							if (ckv != null) {
							ckv.stateVal = on ? "video_quality_sfi" : "video_quality_fin";                                      
							ParseConfig.Client(); 
							// Removing the key and putting the same object back leaves ConfigHash
							// mapping "video_quality" to that entry with its new stateVal.
							ParseConfig.ConfigHash.remove("video_quality");
							ParseConfig.Client();
                            ParseConfig.ConfigHash.put("video_quality", ckv);
							}
							MyToast.showInfo(R.string.success, true);
						} else {
							MyToast.showInfo(R.string.failed, true);
							// On a null reply or a negative rval, the switch is set back to the
							// state it had before the user flipped it. The reversal is posted
							// through mHandler instead of being applied here.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (on)
										bitRate.setToggleOff(true);
									else
										bitRate.setToggleOn(true);
								}
							});
						}
					}
				}, msg);
			}
		});
		// With the initial "" this always takes the off branch; init repeats this check after real
		// values are loaded.
		if (videoQuality.equals("video_quality_sfi")) {
			bitRate.setToggleOn(true);
		} else {
			bitRate.setToggleOff(true);
		}

		// Same pattern as the bit-rate switch. The on value keeps its trailing underscore
		// ("setup_loop_back_on_"), and init compares it with equals, so the stored string must
		// match exactly.
		setLoopBacks.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(final boolean on) {
				SendMsg msg;
				if (on) {
					msg = new SendMsg("录影内容循环覆盖",
							Constants.AMBA_SET_SETTING, "setup_loop_back_on_",
							"setup_loop_back",19);
				} else {
					msg = new SendMsg("录影内容循环覆盖",
							Constants.AMBA_SET_SETTING, "setup_loop_back_off",
							"setup_loop_back",19);
				}
				ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

					@Override
					public void returnInfo(Object object) {
						ReceiveMsg receiveMsg = (ReceiveMsg) object;
						if (receiveMsg != null && receiveMsg.getRval() >= 0) {
							ParseConfig.Client();
							ckv = (ConfigKeyValue)ParseConfig.ConfigHash.get("setup_loop_back");
							if (ckv != null) {
							ckv.stateVal = on ? "setup_loop_back_on_"
									: "setup_loop_back_off";
							ParseConfig.Client(); 
							ParseConfig.ConfigHash.remove("setup_loop_back");
							ParseConfig.Client();
                            ParseConfig.ConfigHash.put("setup_loop_back", ckv);
							}
							MyToast.showInfo(R.string.success, true);
						} else {
							MyToast.showInfo(R.string.failed, true);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (on)
										setLoopBacks.setToggleOff(true);
									else
										setLoopBacks.setToggleOn(true);
								}
							});
						}
					}
				}, msg);
			}
		});
		// As above, setupLoopBack is still "" here, so the switch starts off until init runs.
		if (setupLoopBack
				.equals("setup_loop_back_on_")) {
			setLoopBacks.setToggleOn(true);
		} else {
			setLoopBacks.setToggleOff(true);
		}
		
		// All nine rows share this activity's onClick, which dispatches on the view id in
		// clickSetting.
		videoResolution_bg.setOnClickListener(this);
		photoResolution_bg.setOnClickListener(this);
		photoShotMode_bg.setOnClickListener(this);
		video_view_bg.setOnClickListener(this);
		setupKeytone_bg.setOnClickListener(this);
		setupSelflamp_bg.setOnClickListener(this);
		setupSystemtype_bg.setOnClickListener(this);
		dvLanguage_bg.setOnClickListener(this);
		format_bg.setOnClickListener(this);
		
		
		
		
		// These are the views getInitValue compares by identity, so they must be assigned before
		// init first calls it.
		myVideoResoultion = (TextView) findViewById(R.id.my_video_resoultion);
		video_te_type = (TextView) findViewById(R.id.video_te_type);
		myPhotoResoultion = (TextView) findViewById(R.id.my_photo_resolutions);
		myPhotoShotMode = (TextView) findViewById(R.id.my_photo_shot_mode);
		mySetupKeytone = (TextView) findViewById(R.id.my_setup_key_tone);
		mySetupSelflamp = (TextView) findViewById(R.id.my_setup_selflamp);
		mySetupSystemType = (TextView) findViewById(R.id.my_setup_system_type);
		myDVLanguage = (TextView) findViewById(R.id.my_dv_language);
		dvPid = (TextView) findViewById(R.id.dv_pid);
		dvVersion = (TextView) findViewById(R.id.dv_version);
	}

	/**
	 * getInfo must run before init, because init only renders the fields that getInfo fills. This
	 * is also the refresh used after every set attempt in kk and after a failed reset.
	 */
	private void getBaseInfo() {
		Log.i(TAG, "getBaseInfo()");
		getInfo();
		init();
	}

	@SuppressWarnings("unchecked")
	private void getInfo() {
		Map<String, String> info = AeeApplication.getInstance().cameraSettingMap;
		ParseConfig.Client();
		Map<String, ConfigKeyValue> configs = ParseConfig.ConfigHash;
		if (info != null && configs != null) {
			
			ConfigKeyValue videoFlipRotate_ = configs.get("video_resolution");
			if (videoFlipRotate_ != null) {
				videoResolution = videoFlipRotate_.stateVal;
			}
			if (videoResolution == null) {
				videoResolution = "";
			}

			ConfigKeyValue setupPoweroff_ = configs.get("video_fov");
			if (setupPoweroff_ != null) {
				videoFov = setupPoweroff_.stateVal;
			}
			if (videoFov == null) {
				videoFov = "";
			}

			ConfigKeyValue setupTimeLapse_ = configs.get("video_quality");
			if (setupTimeLapse_ != null) {
				videoQuality = setupTimeLapse_.stateVal;
			}
			if (videoQuality == null) {
				videoQuality = "";
			}

			ConfigKeyValue recordTime_ = configs.get("photo_size");
			if (recordTime_ != null) {
				photoSize = recordTime_.stateVal;
			}
			if (photoSize == null) {
				photoSize = "";
			}

			// dvInfo comes from the application's cameraSettingMap rather than ConfigHash. init
			// later splits it on ';' to get the product id and version.
			dvInfo = info.get("get_dv_info");
			if (dvInfo == null)
				dvInfo = "";

			ConfigKeyValue setupSelflamp_ = configs.get("video_stamp");
			if (setupSelflamp_ != null) {
				videoStamp = setupSelflamp_.stateVal;
			}
			if (videoStamp == null) {
				videoStamp = "";
			}

			ConfigKeyValue setupNoSignalSleep_ = configs.get("photo_shot_mode");
			if (setupNoSignalSleep_ != null) {
				photoShotMode = setupNoSignalSleep_.stateVal;
			}
			if (photoShotMode == null) {
				photoShotMode = "";
			}

			ConfigKeyValue videoStamp_ = configs.get("setup_loop_back");
			if (videoStamp_ != null) {
				setupLoopBack = videoStamp_.stateVal;
			}
			if (setupLoopBack == null) {
				setupLoopBack = "";
			}

			ConfigKeyValue setupSleepMode_ = configs.get("setup_key_tone");
			if (setupSleepMode_ != null) {
				setupKeyTone = setupSleepMode_.stateVal;
			}
			if (setupKeyTone == null) {
				setupKeyTone = "";
			}

			ConfigKeyValue setupLanguage_ = configs.get("setup_selflamp");
			if (setupLanguage_ != null) {
				setupSelflamp = setupLanguage_.stateVal;
			}
			if (setupSelflamp == null)
				setupSelflamp = "";

			ConfigKeyValue setupOsd_ = configs.get("setup_osd");
			if (setupOsd_ != null) {
				setupOsd = setupOsd_.stateVal;
			}
			if (setupOsd == null) {
				setupOsd = "";
			}

			ConfigKeyValue setupNoSignalSleep__ = configs.get("setup_poweroff");
			if (setupNoSignalSleep__ != null) {
				setupPoweroff = setupNoSignalSleep__.stateVal;
			}
			if (setupPoweroff == null) {
				setupPoweroff = "";
			}
			
			
			ConfigKeyValue setupSystemType_ = configs.get("setup_system_type");
			if (setupSystemType_ != null) {
				videoStandard = setupSystemType_.stateVal;
			}
			if (videoStandard == null) {
				videoStandard = "";
			}

			ConfigKeyValue language_ = configs.get("language");
			if (language_ != null) {
				language = language_.stateVal;
			}
			if (language == null) {
				language = "";
			}

			ConfigKeyValue cameraClock_ = configs.get("video_time_lapse");
			if (cameraClock_ != null) {
				videoTimeLapse = cameraClock_.stateVal;
			}
			if (videoTimeLapse == null) {
				videoTimeLapse = "";
			}
			
			ConfigKeyValue cameraClock__ = configs.get("video_stamp");
			if (cameraClock__ != null) {
				photoStamp = cameraClock__.stateVal;
			}
			if (photoStamp == null) {
				photoStamp = "";
			}
			
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so values changed elsewhere since the last visit are
		// shown.
		getBaseInfo();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Video resolution and photo size are shown as raw stateVal text, because their option strings
	 * double as display names in getArrayValue. The other settings go through getInitValue to get
	 * a readable label.
	 */
	private void init() {
		myVideoResoultion.setText(videoResolution);
		video_te_type.setText(getInitValue(video_te_type,videoFov));
		
		myPhotoResoultion.setText(photoSize);
		myPhotoShotMode.setText(getInitValue(myPhotoShotMode,photoShotMode));
		mySetupKeytone.setText(getInitValue(mySetupKeytone,setupKeyTone));
		mySetupSelflamp.setText(getInitValue(mySetupSelflamp,setupSelflamp));
		mySetupSystemType.setText(getInitValue(mySetupSystemType,videoStandard));
		myDVLanguage.setText(getInitValue(myDVLanguage,language));

		// The log line lists the raw strings in the same order the rows were rendered above.
		Log.i(TAG, "videoResolution="+videoResolution+"/"+videoFov+"/"+photoSize+"/"+photoShotMode+"/"+setupKeyTone+"/"+setupSelflamp+"/"+videoStandard);

		String dvPid_ = "";
		String dvVersion_ = ""; 
		// dvInfo is split on ';', with field 1 shown as the product id and field 2 as the version.
		// For example, "a;b;c" gives "b" and "c", while "a;b" gives "b" and an empty version,
		// because the out-of-range index is caught and the "" default stays.
		try {
			dvPid_ = dvInfo.split(";")[1];
		} catch (Exception e) {
		}
		try {
			dvVersion_ = dvInfo.split(";")[2];
		} catch (Exception e) {
		}

		dvPid.setText(dvPid_);
		dvVersion.setText(dvVersion_);
		
		// The switches are re-synced from the freshly read strings on every refresh, which undoes
		// the placeholder states set in initView.
		if (videoQuality.equals("video_quality_sfi")) {
			bitRate.setToggleOn(true);
		} else {
			bitRate.setToggleOff(true);
		}
		if (setupLoopBack.equals("setup_loop_back_on_")) {
			setLoopBacks.setToggleOn(true);
		} else {
			setLoopBacks.setToggleOff(true);
		}
	}

    /**
     * Chooses a mapping by comparing the view's identity and matches the value by substring. If
     * the view matches none of the six branches, the result stays "Off". Inside a branch, an
     * unmatched value gives "". The "off" cases of key tone and selflamp keep the default "Off".
     * Only a match writes curPosition; the language branch never writes it.
     */
    private  String getInitValue(View view,String value) {
    	String changeValue = "Off";
    	TextView tyme = video_te_type;
        if(tyme == view){
        	// For example, "video_fov_med" contains "video_fov_med", so curPosition becomes 1 and
        	// the label "Medium".
        	if(value.contains("video_fov_wid")){
        		curPosition = 0;
        		changeValue = "Wide";
        	}else if(value.contains("video_fov_med")){
        		curPosition = 1;
        		changeValue = "Medium";
        	}else if(value.contains("video_fov_nar")){
        		curPosition = 2;
        		changeValue = "Narrow";
        	}else if(value.contains("video_fov_zom")){
        		curPosition = 3;
        		changeValue = "Small";
        	}else{
        		changeValue = "";
        	}
        }
        
        tyme = myPhotoShotMode;
        if(tyme == view){
        	// For example, "photo_shot_06" sets curPosition to 1 and shows "6".
        	if(value.contains("photo_shot_03")){
        		curPosition = 0;
        		changeValue = "3";
        	}else if(value.contains("photo_shot_06")){
        		curPosition = 1;
        		changeValue = "6";
        	}else if(value.contains("photo_shot_10")){
        		curPosition = 2;
        		changeValue = "10";
        	}else{
        		changeValue = "";
        	}
        }
        
        tyme = mySetupKeytone;
        if(tyme == view){
        	if(value.contains("setup_key_tone_off")){
        		curPosition = 0;
        	}else if(value.contains("setup_key_tone_med")){
        		curPosition = 1;
        		changeValue = "medium";
        	}else if(value.contains("setup_key_tone_sta")){
        		curPosition = 2;
        		changeValue = "Standard";
        	}else{
        		changeValue = "";
        	}
        }
        
        tyme = mySetupSelflamp;
        if(tyme == view){
        	if(value.contains("setup_selflamp_off")){
        		curPosition = 0;
        	}else if(value.contains("setup_selflamp_on_")){
        		curPosition = 1;
        		changeValue = "On";
        	}else if(value.contains("setup_selflamp_on2")){
        		curPosition = 2;
        		changeValue = "On2";
        	}else{
        		changeValue = "";
        	}
        }
        
        tyme = mySetupSystemType;
        if(tyme == view){
        	if(value.contains("setup_system_type_pal")){
        		curPosition = 0;
        		changeValue = "PAL";
        	}else if(value.contains("setup_system_type_nts")){
        		curPosition = 1;
        		changeValue = "NTSC";
        	}else{
        		changeValue = "";
        	}
        }
        
        tyme = myDVLanguage;        
        if(tyme == view){
        	// Language codes are matched as substrings of the stateVal, and the first code found
        	// wins. The display names here are fixed strings, not resources.
        	if(value.contains("chs")){
        		changeValue = "简体中文";
        	}else if(value.contains("cht")){
        		changeValue = "繁体中文";
        	}else if(value.contains("eng")){
        		changeValue = "English";
        	}else if(value.contains("rus")){
        		changeValue = "русский";
        	}else if(value.contains("ger")){
        		changeValue = "Deutsch";
        	}else if(value.contains("jap")){
        		changeValue = "日本語";
        	}else if(value.contains("fre")){
        		changeValue = "Français";
        	}else if(value.contains("ita")){
        		changeValue = "Italiano";
        	}else if(value.contains("spa")){
        		changeValue = "Español";
        	}else if(value.contains("por")){
        		changeValue = "Português";
        	}else{
        		changeValue = "";
        	}
        }
        
        Log.i(TAG, "view="+"value="+value);
        Log.i(TAG, "view="+"changeValue="+changeValue);
		return changeValue;   	
    }
    
	private ViewItem getView(int type, String text) {
		View vi = null;
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (type == 0) {
			vi = inflater.inflate(R.layout.list_item_switch, null);
			final TextView ti = (TextView) vi.findViewById(android.support.v4.R.id.title);
			if (ti != null && text != null) {
				ti.setText(text);
			}
		} else {
			vi = inflater.inflate(R.layout.list_item_button, null);
			TextView ti = (TextView) vi.findViewById(android.support.v4.R.id.title);
			if (ti != null && text != null) {
				ti.setText(text);
			}
		}
		return new ViewItem(vi);
	}

	
	private DialogView dialogView1;
	private void disDialog() {
		dialogView1 = new DialogView(mContext, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView1.cancel();
				switch (v.getId()) {
				case R.id.dialog_button_ok:
                   if(AeeApplication.curdown>0){
    		        	 MyToast.showInfo(R.string.failed, true);
    		             break;
    		            }	
					try {
						ControlCMD.getInstance().cmd(
								new ControlCMD.SocketInfoReTurnInfo() {

									@Override
									public void returnInfo(Object object) {
										boolean returnInfo = (Boolean) object;
										if (returnInfo) {
											AeeApplication.getInstance()
													.fileslist.clear();
											AeeApplication.getInstance()
											        .preFileslist.clear();
											SendMsg msg = new SendMsg("文件系统信息 ",
													Constants.AMBA_GET_SETTING,
													null, "get_dv_fs",21);
											ReceiveMsg receiveMsg = ControlCMD
													.getInstance().cmd(msg);
											if (receiveMsg != null
													&& receiveMsg.getRval() >= 0) {
												if (AeeApplication
														.getInstance().cameraSettingMap != null) {
													AeeApplication
															.getInstance().cameraSettingMap
															.put("get_dv_fs",
																	receiveMsg
																			.getParam()
																			.toString());
												} else {
													AeeApplication
															.getInstance().cameraSettingMap = new HashMap<String, String>();
													AeeApplication
															.getInstance().cameraSettingMap
															.put("get_dv_fs",
																	receiveMsg
																			.getParam()
																			.toString());
												}
											}
											MyToast
													.showInfo(R.string.success,
															true);
										}
									}
								}, Constants.AMBA_FORMAT);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		},1, R.string.aler_info, R.string.format_info);
		dialogView1.setOkString(R.string.yes);
		dialogView1.setCancelString(R.string.no);
	}

	// initialize dialog
	private DialogView dialogView;
    /**
     * flag 0 confirms a card format, and any other value confirms a factory reset
     * ("set_default_yes"). The message text is chosen from format_info or reset_info by the same
     * flag.
     */
    private void showNoticeDialog(final int flag) {
    	
		dialogView = new DialogView(mContext, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView.cancel();
				switch (v.getId()) {
				case R.id.dialog_button_ok:
					if (flag == 0) {
						ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(Object object) {
								// For the format command the callback receives a Boolean. Only
								// true gives a toast; false gives no feedback.
								boolean returnInfo = (Boolean) object;
								if (returnInfo) {
									MyToast.showInfo(R.string.format_success, true);
								}
							}
						}, Constants.AMBA_FORMAT);
					} else {
						SendMsg msg = new SendMsg("恢复出厂设置 ",
								Constants.AMBA_SET_SETTING, "set_default_yes", "set_default",21);
						ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(Object object) {
								ReceiveMsg receiveMsg = (ReceiveMsg) object;
								// A null reset reply is ignored. A negative rval shows the failure
								// code and then re-reads the settings through getBaseInfo.
								if (receiveMsg != null) {
									if (receiveMsg.getRval() >= 0) {
										MyToast.showInfo(R.string.success, true);
									} else {
										MyToast.showInfo(
												getResources().getString(
														R.string.failed)
														+ ":"
														+ receiveMsg.getRval(),
												true);
										
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												getBaseInfo();											
											}
										});
									}
								}
							}
						}, msg);
					}
					break;
				default:
					break;
				}
			}
		},1, R.string.aler_info, R.string.network_err1);
		dialogView.setTitle(R.string.aler_info);
		
		String info;
		if (flag == 0) {
			info = getResources().getString(R.string.format_info);
		} else {
			info = getResources().getString(R.string.reset_info);
		}

		dialogView.setInfo(info);
		dialogView.setOkString(R.string.yes);
		dialogView.setCancelString(R.string.no);
	}

	/**
	 * getArrayValue must run first, because it sets systemArrayName, systemArrayValue, curPosition
	 * and settable for the current index. If no array has been assigned yet, the list keeps
	 * whatever adapter it had.
	 */
	private void initSimpleSettingDatas() {
		getArrayValue();
		if (systemArrayName != null) {
			// Each row is a new centered white TextView, because convertView is not reused. The
			// row whose position equals curPosition gets the pressed background, so the current
			// choice stands out.
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, systemArrayName){
				@Override
				public View getView(int position, View convertView,ViewGroup parent) {
					TextView text = new TextView(CameraSettingActivity2.this);
					text.setTextSize(16);
					text.setTextColor(Color.WHITE);
					text.setGravity(Gravity.CENTER);
					text.setPadding(0, 17, 0, 17);
					text.setText(systemArrayName[position]);
					
					if (curPosition == position) {
				        text.setBackgroundResource(R.drawable.settings_item_pressed);
					}
					return text;
				}
			};
			settings_listView.setAdapter(arrayAdapter);

		} else {
			Log.i(TAG, "systemArrayName == null");
		}
	}

	/**
	 * Names are the labels shown in the list, and values are the strings sent to the camera. For
	 * resolution and photo size only the names are filled, and those names are also sent as the
	 * values.
	 */
	protected String[] systemArrayName;
	private String[] systemArrayValue;
	
	/**
	 * For the setting in index, takes the option list from its ConfigHash entry, or from
	 * string-array resources if the entry is missing. settable is true only when the entry's
	 * permission equals "settable", and always true in the resource fallback. It then sets
	 * curPosition to the first option contained in the current stateVal.
	 */
	private void getArrayValue() {
		Map<String, ConfigKeyValue> map = ParseConfig.ConfigHash;
		if(index == VIDEO_RESOLUTION){
			ckv = (ConfigKeyValue) map.get("video_resolution");
			if (ckv == null) {
				systemArrayName = getResources().getStringArray(R.array.video_resolution_name);
				settable = true;
			} else {
				// The camera's option strings are used directly as display names.
				systemArrayName = ckv.option;
				settable = ckv.permission.equals("settable") ? true : false;
			}
			for (int i = 0; i < systemArrayName.length; i++) {
				Log.i(TAG, videoResolution + "/" + systemArrayName[i]);
				// The first option that is a substring of the current value wins. For example,
				// with options ["ab", "abc"] and current "abc", position 0 is chosen.
				if (videoResolution.contains(systemArrayName[i])) {
					curPosition = i;
					break;
				}
			}
			
		}else if(index == VIDEO_VIEW){
			ckv = (ConfigKeyValue) map.get("video_fov");
			if (ckv != null) {
				systemArrayValue = ckv.option;
				systemArrayName = new String[systemArrayValue.length];
				vals = getResources().getStringArray(R.array.video_fov_name);
				// Each option is labelled by substring: wid, med, nar and zom map to entries 0 to
				// 3 of video_fov_name. An option matching none of these keeps a null slot in
				// systemArrayName.
				for(int i = 0; i < systemArrayValue.length; i++){
					if(systemArrayValue[i].contains("wid"))
						systemArrayName[i] = vals[0];
					else if (systemArrayValue[i].contains("med"))
						systemArrayName[i] = vals[1];
					else if (systemArrayValue[i].contains("nar"))
						systemArrayName[i] = vals[2];
					else if (systemArrayValue[i].contains("zom"))
						systemArrayName[i] = vals[3];
				}
				settable = ckv.permission.equals("settable") ? true : false;
			} else {
				systemArrayValue = getResources().getStringArray(R.array.video_fov_value);
				systemArrayName = getResources().getStringArray(R.array.video_fov_name);
				settable = true;
			}
			
			// The current field of view is located among the wire values, because those are what
			// stateVal holds.
			for (int i = 0; i < systemArrayValue.length; i++) {
				Log.i(TAG, videoFov + "/" + systemArrayValue[i]);
				if (videoFov.contains(systemArrayValue[i])) {
					curPosition = i;
					break;
				}
			}
			
		}else if(index == PHOTO_RESOLUTION){
			ckv = (ConfigKeyValue) map.get("photo_size");
			if (ckv == null) {
				systemArrayName = getResources().getStringArray(R.array.photo_size_name);
				settable = true;
			} else {
				systemArrayName = ckv.option;
				settable = ckv.permission.equals("settable") ? true : false;
			}
			for (int i = 0; i < systemArrayName.length; i++) {
				Log.i(TAG, photoSize + "/" + systemArrayName[i]);
				if (photoSize.contains(systemArrayName[i])) {
					curPosition = i;
					break;
				}
			}
			
		}else if(index == PHOTO_SHOT_MODE){
			ckv = (ConfigKeyValue) map.get("photo_shot_mode");
			if (ckv != null) {
				systemArrayValue = ckv.option;
				systemArrayName = new String[systemArrayValue.length];
				for(int i = 0; i < systemArrayValue.length; i++){
					// Takes the two characters after "shot" plus one separator character. For
					// "photo_shot_03", "shot" starts at 6, so substring(11, 13) gives "03".
					systemArrayName[i] = systemArrayValue[i].substring(systemArrayValue[i].indexOf("shot") + 5, systemArrayValue[i].indexOf("shot") + 7);
				}
				settable = ckv.permission.equals("settable") ? true : false;
			} else {
				systemArrayValue = getResources().getStringArray(R.array.photo_shot_mode_value);
				systemArrayName = getResources().getStringArray(R.array.photo_shot_mode_name);
				settable = true;
			}
			for (int i = 0; i < systemArrayName.length; i++) {
				Log.i(TAG, photoShotMode+"/"+systemArrayName[i]);
				
				// Matching here uses the extracted names. For example, stateVal "photo_shot_10"
				// contains "10", which picks the position whose name is "10".
				if (photoShotMode.contains(systemArrayName[i])) {
					curPosition = i;
					break;
				}
			}
			
		}else if(index == SETUP_KEY_TONE){
			ckv = (ConfigKeyValue) map.get("setup_key_tone");
			if (ckv != null) {
				systemArrayValue = ckv.option;
				systemArrayName = new String[systemArrayValue.length];
				vals = getResources().getStringArray(R.array.key_tone_name);
				// off, med and sta map to entries 0, 1 and 2 of key_tone_name.
				for(int i = 0; i < systemArrayValue.length; i++){
					if(systemArrayValue[i].contains("off"))
						systemArrayName[i] = vals[0];
					else if (systemArrayValue[i].contains("med"))
						systemArrayName[i] = vals[1];
					else if (systemArrayValue[i].contains("sta"))
						systemArrayName[i] = vals[2];
				}
				settable = ckv.permission.equals("settable") ? true : false;
			} else {
				systemArrayName = getResources().getStringArray(R.array.key_tone_name);
				systemArrayValue = getResources().getStringArray(R.array.key_tone_value);
				settable = true;
			}
			for (int i = 0; i < systemArrayValue.length; i++) {
				Log.i(TAG, setupKeyTone + "/" + systemArrayValue[i]);
				if (setupKeyTone.contains(systemArrayValue[i])) {
					curPosition = i;
					break;
				}
			}
			
		}else if(index == SETUP_SELFLAMP){
			ckv = (ConfigKeyValue) map.get("setup_selflamp");
			if (ckv != null) {
				systemArrayValue = ckv.option;
				systemArrayName = new String[systemArrayValue.length];
				vals = getResources().getStringArray(R.array.setup_selflamp_name);
				for(int i = 0; i < systemArrayValue.length; i++){
					// "on2" is tested before "on" because "on" is also a substring of "on2". If
					// the order were swapped, On2 options would be labelled as On.
					if(systemArrayValue[i].contains("off"))
						systemArrayName[i] = vals[0];
					else if (systemArrayValue[i].contains("on2"))
						systemArrayName[i] = vals[2];
					else if (systemArrayValue[i].contains("on"))
						systemArrayName[i] = vals[1];
				}
				settable = ckv.permission.equals("settable") ? true : false;
			} else {
				systemArrayName = getResources().getStringArray(R.array.setup_selflamp_name);
				systemArrayValue = getResources().getStringArray(R.array.setup_selflamp_value);
				settable = true;
			}
			for (int i = 0; i < systemArrayValue.length; i++) {
				Log.i(TAG, setupSelflamp + "/" + systemArrayValue[i]);
				if (setupSelflamp.contains(systemArrayValue[i])) {
					curPosition = i;
					break;
				}
			}
			
		}else if(index == SETUP_SYSTEM_TYPE){
			ckv = (ConfigKeyValue) map.get("setup_system_type");
			if (ckv != null) {
				systemArrayValue = ckv.option;
				systemArrayName = new String[systemArrayValue.length];
				for(int i = 0; i < systemArrayValue.length; i++){
					// The PAL and NTSC labels come from Params.VIDEO_STANDARD_DIS, not from a
					// string resource.
					if(systemArrayValue[i].contains("pal"))
						systemArrayName[i] = Params.VIDEO_STANDARD_DIS[0];
					else if (systemArrayValue[i].contains("nts"))
						systemArrayName[i] = Params.VIDEO_STANDARD_DIS[1];
				}
				settable = ckv.permission.equals("settable") ? true : false;
			} else {
				systemArrayName = getResources().getStringArray(R.array.video_standard_name);
				systemArrayValue = getResources().getStringArray(R.array.video_standard_value);
				settable = true;
			}
			for (int i = 0; i < systemArrayValue.length; i++) {
				Log.i(TAG, videoStandard + "/" + systemArrayValue[i]);
				if (videoStandard.contains(systemArrayValue[i])) {
					curPosition = i;
					break;
				}
			}
			
		}else if(index == DV_LANGUAGE){
			ckv = (ConfigKeyValue) map.get("language");
			if (ckv != null) {
				systemArrayValue = ckv.option;
				systemArrayName = new String[systemArrayValue.length];
				vals = getResources().getStringArray(R.array.language_name);
				for(int i = 0; i < systemArrayValue.length; i++){
					// Each known code picks a fixed index in language_name, up to index 23, so
					// that array needs at least 24 entries whenever these codes occur. An unknown
					// code shows the raw option string.
					if(systemArrayValue[i].contains("chs"))systemArrayName[i] = vals[0];
					else if (systemArrayValue[i].contains("cht"))systemArrayName[i] = vals[1];
					else if (systemArrayValue[i].contains("eng"))systemArrayName[i] = vals[2];
					else if (systemArrayValue[i].contains("ger"))systemArrayName[i] = vals[4];
					else if (systemArrayValue[i].contains("fre"))systemArrayName[i] = vals[6];
					else if (systemArrayValue[i].contains("ita"))systemArrayName[i] = vals[7];
					else if (systemArrayValue[i].contains("spa"))systemArrayName[i] = vals[8];
					else if (systemArrayValue[i].contains("por"))systemArrayName[i] = vals[9];
					else if (systemArrayValue[i].contains("rus"))systemArrayName[i] = vals[3];
					else if (systemArrayValue[i].contains("jap"))systemArrayName[i] = vals[5];
					else if (systemArrayValue[i].contains("kor"))systemArrayName[i] = vals[19];
					else if (systemArrayValue[i].contains("cze"))systemArrayName[i] = vals[21];
					else if (systemArrayValue[i].contains("gre"))systemArrayName[i] = vals[17];
					else if (systemArrayValue[i].contains("dut"))systemArrayName[i] = vals[10];
					else if (systemArrayValue[i].contains("tur"))systemArrayName[i] = vals[11];
					else if (systemArrayValue[i].contains("hun"))systemArrayName[i] = vals[12];
					else if (systemArrayValue[i].contains("dan"))systemArrayName[i] = vals[13];
					else if (systemArrayValue[i].contains("fin"))systemArrayName[i] = vals[14];
					else if (systemArrayValue[i].contains("nor"))systemArrayName[i] = vals[15];
					else if (systemArrayValue[i].contains("swe"))systemArrayName[i] = vals[16];
					else if (systemArrayValue[i].contains("pol"))systemArrayName[i] = vals[18];
					else if (systemArrayValue[i].contains("ukr"))systemArrayName[i] = vals[20];
					else if (systemArrayValue[i].contains("rom"))systemArrayName[i] = vals[22];
					else if (systemArrayValue[i].contains("svk"))systemArrayName[i] = vals[23];
					else
						systemArrayName[i] = systemArrayValue[i];
				}
				settable = ckv.permission.equals("settable") ? true : false;
			} else {
				systemArrayName = getResources().getStringArray(R.array.language_name);
				systemArrayValue = getResources().getStringArray(R.array.language_value);
				settable = true;
			}
			for (int i = 0; i < systemArrayValue.length; i++) {
				Log.i(TAG, videoStandard + "/" + systemArrayValue[i]);
				// The current language is located among the wire values by substring, as the other
				// settings are.
				if (language.contains(systemArrayValue[i])) {
					curPosition = i;
					break;
				}
			}
		}
	}
   
	/**
	 * A branch whose key is not in ConfigHash changes nothing. Otherwise the entry ends up mapped
	 * to the same ConfigKeyValue, now holding the new stateVal.
	 */
	private void upDataArrayValue(String chosevalue) {
		// Called only after the camera accepted a change, with the same param string that was
		// sent. This lets the next getInfo render the new choice.
		ParseConfig.Client();
		Map<String, ConfigKeyValue> map = ParseConfig.ConfigHash;
		if(index == VIDEO_RESOLUTION){
			ckv = (ConfigKeyValue) map.get("video_resolution");
			if (ckv == null) return;
			ckv.stateVal = chosevalue;
			map.remove("video_resolution");
			map.put("video_resolution", ckv);
            
		}else if(index == VIDEO_VIEW){
			ckv = (ConfigKeyValue) map.get("video_fov");
			if (ckv == null) return;
			ckv.stateVal = chosevalue;
			map.remove("video_fov");
			map.put("video_fov", ckv);
			
		}else if(index == PHOTO_RESOLUTION){
			ckv = (ConfigKeyValue) map.get("photo_size");
			if (ckv == null) return;
			ckv.stateVal = chosevalue;
			map.remove("photo_size");
			map.put("photo_size", ckv);
			
		}else if(index == PHOTO_SHOT_MODE){
			ckv = (ConfigKeyValue) map.get("photo_shot_mode");
			if (ckv == null) return;
			ckv.stateVal = chosevalue;
			map.remove("photo_shot_mode");
			map.put("photo_shot_mode", ckv);
			
		}else if(index == SETUP_KEY_TONE){
			ckv = (ConfigKeyValue) map.get("setup_key_tone");
			if (ckv == null) return;
			ckv.stateVal = chosevalue;
			map.remove("setup_key_tone");
			map.put("setup_key_tone", ckv);
			
		}else if(index == SETUP_SELFLAMP){
			ckv = (ConfigKeyValue) map.get("setup_selflamp");
			if (ckv == null) return;
			ckv.stateVal = chosevalue;
			map.remove("setup_selflamp");
			map.put("setup_selflamp", ckv);
			
		}else if(index == SETUP_SYSTEM_TYPE){
			ckv = (ConfigKeyValue) map.get("setup_system_type");
			if (ckv == null) return;
			ckv.stateVal = chosevalue;
			map.remove("setup_system_type");
			map.put("setup_system_type", ckv);
			
		}else if(index == DV_LANGUAGE){
			ckv = (ConfigKeyValue) map.get("language");
			if (ckv == null) return;
			ckv.stateVal = chosevalue;
			map.remove("language");
			map.put("language", ckv);
			
		}
	}

	
	/**
	 * Every row tap comes here and is handled in clickSetting.
	 */
	@Override
	public void onClick(View v) {
		clickSetting(v);
	}

	/**
	 * The list view is looked up and styled once, on the first tap. The item listener is replaced
	 * on every tap, but it only reads fields, so the current index decides what a pick means.
	 */
	private void clickSetting(View v) {
		        if(settings_listView==null){
		        settings_listView = (ListView)findViewById(R.id.right_listview);
		        settings_listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		        settings_listView.setDivider(new ColorDrawable(Color.WHITE));
		        settings_listView.setDividerHeight(1);
		        }
		        // Picking an option closes the panel, clears all row highlights, stores the
		        // ConfigHash key in type and the string to send in param, and then hands off to
		        // kk.
		        settings_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						right_listContent.setVisibility(View.INVISIBLE);
						for(int i=0;i<item_rl_list.size();i++){
							item_rl_list.get(i).setBackgroundColor(android.graphics.Color.TRANSPARENT);
						}
						// Logged before the switch, so this shows the param left over from the
						// previous pick.
						Log.i(TAG, "index1 = " + index+"chosevalue="+param);
						switch(index){
						// Resolution and photo size send the display name, because their names are
						// also the wire values; every other setting sends systemArrayValue.
						case VIDEO_RESOLUTION:
							type = "video_resolution";
							param = systemArrayName[position];
							break;
						
						case VIDEO_VIEW:
							type = "video_fov";
							param = systemArrayValue[position];
							break;
							
						case PHOTO_RESOLUTION:
							type = "photo_size";
							param = systemArrayName[position];
							break;
						case PHOTO_SHOT_MODE:
							type = "photo_shot_mode";
							param = systemArrayValue[position];
							break;
						case SETUP_KEY_TONE:
							type = "setup_key_tone";
							param = systemArrayValue[position];
							break;
							
						case SETUP_SELFLAMP:
							type = "setup_selflamp";
							param = systemArrayValue[position];
							break;
						case SETUP_SYSTEM_TYPE:
							type = "setup_system_type";
							param = systemArrayValue[position];
							break;
						
						case DV_LANGUAGE:
							type = "language";
							param = systemArrayValue[position];
							break;
						}
						
						kk(position);
					}
	              });
		// Clearing all rows first means the highlight set below is the only pressed-looking row.
		for(int i=0;i<item_rl_list.size();i++){
			item_rl_list.get(i).setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
		int id = v.getId();
		switch (id) {
		// These two ids do not belong to any row wired in initView; if they reach this handler,
		// the screen closes.
		case R.id.iv_camera_setting:
		case R.id.iv_back_camerasetting:
			finish();
			break;
			
		// Each setting row follows the same steps: set index, highlight the row, show the panel
		// with its title, and then load its options.
		case R.id.video_resolution_bg://视频分辨率
			index  = VIDEO_RESOLUTION;
            videoResolution_bg.setBackgroundResource(R.drawable.settings_item_pressed);
			right_listContent.setVisibility(View.VISIBLE);
        	tv_listTitle.setText(R.string.video_resolutions);
			
			initSimpleSettingDatas();
			break;
			
		case R.id.video_view_bg://视频视角
			index  = VIDEO_VIEW;
			video_view_bg.setBackgroundResource(R.drawable.settings_item_pressed);
			right_listContent.setVisibility(View.VISIBLE);
        	tv_listTitle.setText(R.string.view);
        	
			initSimpleSettingDatas();
			break;
			
		case R.id.photo_resolution_bg://照片分辨率
			index  = PHOTO_RESOLUTION;
			photoResolution_bg.setBackgroundResource(R.drawable.settings_item_pressed);
			right_listContent.setVisibility(View.VISIBLE);
        	tv_listTitle.setText(R.string.photo_resolution);
        	
        	initSimpleSettingDatas();
			break;
			
		case R.id.photo_shot_mode_bg:
			index  = PHOTO_SHOT_MODE;
			photoShotMode_bg.setBackgroundResource(R.drawable.settings_item_pressed);
			right_listContent.setVisibility(View.VISIBLE);
			tv_listTitle.setText(R.string.photo_shot_mode);
			
			initSimpleSettingDatas();
			break;
			
		case R.id.setup_key_tone_bg:
			index  = SETUP_KEY_TONE;
			setupKeytone_bg.setBackgroundResource(R.drawable.settings_item_pressed);
			right_listContent.setVisibility(View.VISIBLE);
			tv_listTitle.setText(R.string.setup_key_tone);
			
			initSimpleSettingDatas();
			break;
			
		case R.id.setup_selflamp_bg:
			index  = SETUP_SELFLAMP;
			setupSelflamp_bg.setBackgroundResource(R.drawable.settings_item_pressed);
			right_listContent.setVisibility(View.VISIBLE);
			tv_listTitle.setText(R.string.setup_selflamp);
			
			initSimpleSettingDatas();
			break;
			
		case R.id.setup_system_type_bg:
			index  = SETUP_SYSTEM_TYPE;
			setupSystemtype_bg.setBackgroundResource(R.drawable.settings_item_pressed);
			right_listContent.setVisibility(View.VISIBLE);
			tv_listTitle.setText(R.string.setup_system_type);
			
			initSimpleSettingDatas();
			break;
			
		// Format does not use the picker: the panel is removed with GONE, index is left unchanged,
		// and a confirmation dialog with flag 0 is opened.
		case R.id.format_bg:
			format_bg.setBackgroundResource(R.drawable.settings_item_pressed);
			right_listContent.setVisibility(View.GONE);
			
			showNoticeDialog(0);
			break;
			
		case R.id.dv_language_bg:
			index  = DV_LANGUAGE;
			dvLanguage_bg.setBackgroundResource(R.drawable.settings_item_pressed);
			right_listContent.setVisibility(View.VISIBLE);
			tv_listTitle.setText(R.string.dv_language);
			
			initSimpleSettingDatas();
			break;
			
		default:
			break;
		}
	}
	
    /**
     * Set by getArrayValue and read by kk, which refuses to send while it is false.
     */
    private boolean settable = false;
	private ListView settings_listView;
	/**
	 * param and type are written by the list click and read again inside kk's reply callbacks, so
	 * those callbacks use the values held when the reply arrives.
	 */
	private String param = "";
	private String type = "";

	/**
	 * When settable is false, the camera's permission forbids the change: only a toast is shown
	 * and nothing is sent. Otherwise a progress indicator is shown and hidden again at the end of
	 * whichever reply callback runs, even when the reply is null.
	 */
	private void kk(int i) {
		if (!settable) {
			MyToast.showInfo(R.string.settable, true);
		} else {
			Log.i(TAG, "index2 = " + index + "chosevalue=" + param);
			showMyProgress();
			SendMsg msg = new SendMsg(Constants.AMBA_SET_SETTING, param, type);
			// A system-type change takes a longer path than the other settings, because encoding
			// is stopped and restarted around regenerating the configuration.
			if (type.equals("setup_system_type") ) {
				ControlCMD.getInstance().cmd(
						new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(final Object object) {
								ReceiveMsg receiveMsg = (ReceiveMsg) object;
								if (receiveMsg != null) {
									if (receiveMsg.getRval() >= 0) {
										// The accepted value is also stored on the application
										// object.
										AeeApplication.getInstance().value = param;
										      if(type.equals("setup_system_type")){
												// Encoding is stopped with the session token, using
												// a blocking cmd call inside this callback.
												// productConfig, which adds at least 1.5 seconds of
												// sleeps, runs only if the stop is acknowledged with
												// rval of zero or more.
												SendMsg msg = new SendMsg(
														Constants.AMBA_STOP_ENCODE,
														AeeApplication.getInstance().token,
														0);
												ReceiveMsg receiveMsg1 = 
														ControlCMD.getInstance().cmd(msg);
												if (receiveMsg1 != null && receiveMsg1.getRval() >= 0) {
													productConfig();
												}
										      }else{
										    	  MyToast.showInfo(R.string.success, true);
										      }
										      
									          // ConfigHash is patched right away on this path, and
									          // the screen is refreshed 100 ms later through
									          // mHandler.
									          upDataArrayValue(param);
									          mHandler.postDelayed(new Runnable() {

									        	        @Override
									        	        public void run() {
									        	            getBaseInfo();
									        	          }
									        	      }, 100);
									} else {
										// A rejected change shows the failure with its rval, and
										// the cached config is left untouched.
										MyToast.showInfo(getResources()
												.getString(R.string.failed)
												+ ":" + receiveMsg.getRval(),true);
									}
								}
								hideMyProgress();
							}
				      }, msg);
				
			} else {
				ControlCMD.getInstance().cmd(
						new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(final Object object) {
								ReceiveMsg receiveMsg = (ReceiveMsg) object;
								if (receiveMsg != null) {
									if (receiveMsg.getRval() >= 0) {
										AeeApplication.getInstance().value = param;
										MyToast.showInfo(R.string.success, true);
										// Resolution and photo size changes are followed by a
										// blocking "get_dv_fs" query. Its reply parameter is
										// stored in cameraSettingMap, which is created first if it
										// is null.
										if(type.equals("video_resolution")||type.equals("photo_size")){
										  SendMsg msg = new SendMsg("文件系统信息 ",
												Constants.AMBA_GET_SETTING,
												null, "get_dv_fs",21);
										  ReceiveMsg receiveMsg1 = 
												    ControlCMD.getInstance().cmd(msg);

										  if (receiveMsg1 != null && receiveMsg1.getRval() >= 0) {
											if (AeeApplication
												 .getInstance().cameraSettingMap != null){
											  AeeApplication
												.getInstance().cameraSettingMap
												.put("get_dv_fs",receiveMsg1.getParam().toString());
											}else{
											  AeeApplication.getInstance().cameraSettingMap = new HashMap<String, String>();
											  AeeApplication.getInstance().cameraSettingMap
												.put("get_dv_fs",receiveMsg1.getParam().toString());
                                            }
									 	  }
									  }
									     				        
								          // upDataArrayValue must run before getBaseInfo, so that
								          // getInfo reads the new stateVal. Both run 100 ms later
								          // through mHandler.
								          mHandler.postDelayed(new Runnable() {

									        	        @Override
									        	        public void run() {
									        	        	upDataArrayValue(param);
									        	            getBaseInfo();
									        	          }
									        	      }, 100);
									} else {
										MyToast.showInfo(getResources()
												.getString(R.string.failed)
												+ ":" + receiveMsg.getRval(),true);
										
										// After a rejection the screen is re-read, so the display
										// returns to the unchanged cached values.
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												getBaseInfo();											
											}
										});
									}
								}
								hideMyProgress();
							}
				      }, msg);
			}
		}
	}

	/**
	 * Asks the camera for all current settings, waits 500 ms, starts ParseConfig's config thread,
	 * waits 500 ms, restarts encoding with the token, and waits 500 ms more before reporting
	 * success. The replies to both cmd calls are not examined.
	 */
	public static boolean productConfig() {
		SendMsg msg = new SendMsg("生成配置文件",Constants.AMBA_GET_ALL_CURRENT_SETTINGS, null, null,21);
		ControlCMD.getInstance().cmd(msg);
		try {
			// An interrupt during this first pause is only printed, and the sequence continues.
			Thread.sleep(500);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		try {
			ParseConfig.Client().startConfigThread();
			// This sleep sits in the outer try. An interrupt here skips the encode restart and
			// makes the method return false, as does any exception from startConfigThread or the
			// start-encode call.
			Thread.sleep(500);
			ControlCMD.getInstance().cmd(new SendMsg(
					Constants.AMBA_START_ENCODE, AeeApplication.getInstance().token,
					0));
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			MyToast.showInfo(R.string.success, true);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
