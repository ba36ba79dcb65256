/*
 * Shows a connected camera's current settings in three tables (recording, capture and general
 * parameters) and lets the user change them. On every resume getBaseInfo copies values from
 * ParseConfig.ConfigHash and AeeApplication's cameraSettingMap into string fields, then init
 * clears and rebuilds the tables from those fields. Two rows are switches that send a setting
 * through ControlCMD at once and, on success, write the new state back into the cached
 * ConfigKeyValue. The other rows open SelectNormalActivity with a fromFlag code, handing over the
 * current value through AeeApplication.value. Formatting, factory reset and clock sync go through
 * confirmation dialogs or direct ControlCMD commands whose callbacks show a toast and may refresh
 * the tables.
 */
package com.SELMETO.MediaPlus2.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.capturesetting.SSIDSettingActivity;
import com.SELMETO.MediaPlus2.capturesetting.SelectNormalActivity;
import com.SELMETO.MediaPlus2.parseconfig.ConfigKeyValue;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.softwareupdate.DialogView;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.Params;
import com.SELMETO.MediaPlus2.widget.SlipButtonItem;
import com.SELMETO.MediaPlus3.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CameraSettingActivity extends MuviBaseActivity {

	/**
	 * The three tables are looked up again on every init call. Their click listeners receive row
	 * indexes in the order rows are added by createVideoList, createCaptureList and
	 * createParamList.
	 */
	private UITableView tableViewRecordRettings, tableViewCaptureSetting,
			tableViewParamSetting;

	/**
	 * dialogView1 is built by disDialog for the format row, and dialogView by showNoticeDialog for
	 * format (flag 0) or factory reset (any other flag). Each click handler cancels the dialog
	 * through its own field, so that field must still hold the dialog being clicked.
	 */
	private DialogView dialogView1, dialogView; // 确认提示框
	/**
	 * Written by the switch callbacks with the ConfigKeyValue they update; getInfo declares a
	 * local of the same name instead of using this field.
	 */
	private ConfigKeyValue ckv = null;
	/**
	 * Setting values cached by getInfo from ConfigHash. Each starts as "" and is set back to ""
	 * when the stored stateVal is null, so the list builders can call contains, equals and replace
	 * on them without a null check.
	 */
	protected String videoResolution = "", videoFov = "", videoQuality = "",
			photoSize = "";
	// photo_shot_mode_mul
	private String photoShotMode = "";
	private String setupLoopBack = "";
	protected String language = "";
	/**
	 * Scratch array reused by each list builder for the display names of the setting being shown;
	 * it is overwritten before every use.
	 */
	private String[] vals;
	protected String videoFlipRotate = "";
	protected String videoStamp = "";
	protected String setupKeyTone = "";
	protected String setupOsd = "";
	protected String setupSelflamp = "";
	protected String setupPoweroff = "";
	protected String videoStandard = "";
	protected String setupTime = "";
	protected String cameraClock = "";
	/**
	 * Read from cameraSettingMap under get_dv_info rather than from ConfigHash. It stays null
	 * until getInfo reaches that line, which createParamList tolerates because its split runs
	 * inside a try.
	 */
	protected String dvInfo;
	protected boolean videoQualitySettable;
	private String videoTimeLapse = "";
	private String photoStamp = "";

	private String photoSelftimer;
	private String photoTlm;

	/**
	 * Only the layout is set here; the tables are filled in onResume, so the screen is also
	 * rebuilt each time the user returns from SelectNormalActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_setting);
	}

	/**
	 * Refresh entry point: reloads the cached values, then rebuilds all three tables from them.
	 * Called from onResume, and through mHandler after a failed reset or after any non-null reply
	 * to the clock command.
	 */
	private void getBaseInfo() {
		// 获取这个信息
		getInfo();

		init();

	}

	/**
	 * Copies each setting's stateVal out of ConfigHash into its field. A missing key leaves the
	 * field with its value from the previous call (or its initial value), and a null stateVal
	 * becomes "".
	 */
	private void getInfo() {
		Map<String, String> start_session = AeeApplication.getInstance().cameraSettingMap;
		// ParseConfig.Client() is called before ConfigHash is read, as the switch callbacks also
		// do.
		ParseConfig.Client();
		Map<String, ConfigKeyValue> mConfigHash = ParseConfig.ConfigHash;

		// When either map is missing nothing is updated, but getBaseInfo still runs init, so the
		// tables are drawn from whatever the fields already hold.
		if (start_session == null || mConfigHash == null) {
			return;
		}

		ConfigKeyValue ckv = mConfigHash.get("video_resolution");
		if (ckv != null) {
			videoResolution = ckv.stateVal;
		}
		videoResolution = (videoResolution == null) ? "" : videoResolution;

		ckv = mConfigHash.get("video_fov");
		if (ckv != null) {
			videoFov = ckv.stateVal;
		}
		videoFov = (videoFov == null) ? "" : videoFov;

		ckv = mConfigHash.get("video_quality");
		if (ckv != null) {
			videoQuality = ckv.stateVal;
		}
		videoQuality = (videoQuality == null) ? "" : videoQuality;

		ckv = mConfigHash.get("photo_size");
		if (ckv != null) {
			photoSize = ckv.stateVal;
		}
		photoSize = (photoSize == null) ? "" : photoSize;

		// dvInfo comes from the session map; a missing key becomes "", which createParamList turns
		// into an empty PID and version.
		dvInfo = start_session.get("get_dv_info");
		dvInfo = (dvInfo == null) ? "" : dvInfo;

		ckv = mConfigHash.get("video_stamp");
		if (ckv != null) {
			videoStamp = ckv.stateVal;
		}
		videoStamp = (videoStamp == null) ? "" : videoStamp;

		ckv = mConfigHash.get("photo_shot_mode");
		if (ckv != null) {
			photoShotMode = ckv.stateVal;
		}
		photoShotMode = (photoShotMode == null) ? "" : photoShotMode;

		ckv = mConfigHash.get("setup_loop_back");
		if (ckv != null) {
			setupLoopBack = ckv.stateVal;
		}

		setupLoopBack = (setupLoopBack == null) ? "" : setupLoopBack;
		ckv = mConfigHash.get("setup_key_tone");
		if (ckv != null) {
			setupKeyTone = ckv.stateVal;
		}

		setupKeyTone = (setupKeyTone == null) ? "" : setupKeyTone;

		ckv = mConfigHash.get("setup_selflamp");
		if (ckv != null) {
			setupSelflamp = ckv.stateVal;
		}

		setupSelflamp = (setupSelflamp == null) ? "" : setupSelflamp;

		ckv = mConfigHash.get("setup_osd");
		if (ckv != null) {
			setupOsd = ckv.stateVal;
		}

		setupOsd = (setupOsd == null) ? "" : setupOsd;

		ckv = mConfigHash.get("setup_poweroff");
		if (ckv != null) {
			setupPoweroff = ckv.stateVal;
		}

		setupPoweroff = (setupPoweroff == null) ? "" : setupPoweroff;
		ckv = mConfigHash.get("setup_system_type");
		if (ckv != null) {
			videoStandard = ckv.stateVal;
		}

		videoStandard = (videoStandard == null) ? "" : videoStandard;

		ckv = mConfigHash.get("language");
		if (ckv != null) {
			language = ckv.stateVal;
		}

		language = (language == null) ? "" : language;

		ckv = mConfigHash.get("video_time_lapse");
		if (ckv != null) {
			videoTimeLapse = ckv.stateVal;
		}

		videoTimeLapse = (videoTimeLapse == null) ? "" : videoTimeLapse;

		ckv = mConfigHash.get("video_stamp");
		if (ckv != null) {
			photoStamp = ckv.stateVal;
		}

		photoStamp = (photoStamp == null) ? "" : photoStamp;

	}

	@Override
	protected void onResume() {
		// The tables are rebuilt on every resume, before the base class's onResume runs.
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
	 * Rebuilds the tables in place. clear removes the rows from the previous resume so they are
	 * not duplicated, createList adds the new rows, and commit follows once every row is in place.
	 * New click listeners are attached each time.
	 */
	private void init() {
		tableViewRecordRettings = (UITableView) findViewById(R.id.tableView_record_settings);
		tableViewCaptureSetting = (UITableView) findViewById(R.id.tableView_capture_setting);
		tableViewParamSetting = (UITableView) findViewById(R.id.tableView_param_setting);
		tableViewRecordRettings.clear();
		tableViewCaptureSetting.clear();
		tableViewParamSetting.clear();

		createList();

		tableViewRecordRettings.commit();
		tableViewCaptureSetting.commit();
		tableViewParamSetting.commit();

		tableViewRecordRettings.setClickListener(new RecordRettingsClickListener());
		tableViewCaptureSetting.setClickListener(new CaptureSettingClickListener());
		tableViewParamSetting.setClickListener(new ParamSettingClickListener());

	}

	/**
	 * The call order decides which table each builder fills. Within each table, the order rows are
	 * added sets the index the matching click listener receives.
	 */
	private void createList() {
		createVideoList();
		createCaptureList();
		createParamList();

	}

	private void createVideoList() {
		// Strips a leading zero after the x and after "P ", e.g. "1280x0720P 030" becomes
		// "1280x720P 30"; replace changes every occurrence, not just the first.
		String tmpStr = videoResolution.replace("x0", "x");
		tmpStr = tmpStr.replace("P 0", "P ");

		// The row shows the trimmed string, while the record listener passes the untrimmed
		// videoResolution on to SelectNormalActivity.
		tableViewRecordRettings.addBasicItem(getResources().getString(
				R.string.size), null, tmpStr);

		vals = getResources().getStringArray(R.array.video_fov_name);
		// Matched by substring in the order wid, med, nar, zom, mapping to vals[0] through
		// vals[3], so video_fov_name needs at least four entries. A value containing none of them,
		// including "", shows an empty detail.
		String str = videoFov.contains("wid") ? vals[0] : (videoFov
				.contains("med") ? vals[1] : (videoFov.contains("nar") ? vals[2]
				: (videoFov.contains("zom") ? vals[3] : "")));

		tableViewRecordRettings.addBasicItem(
				getResources().getString(R.string.view), null, str);

		// Row index 2 of the recording table is a switch rather than a basic item.
		// RecordRettingsClickListener ignores clicks on it, and changes go through the switch
		// listener instead.
		ViewItem viewItem = getView(0,
				getResources().getString(R.string.bit_rate));
		tableViewRecordRettings.addViewItem(viewItem);
		final SlipButtonItem mSlipBtn = (SlipButtonItem) viewItem.getView()
				.findViewById(R.id.id_switch);
		// Sends video_quality_sfi when switched on and video_quality_fin when off. On a non-null
		// reply with rval of 0 or more, the cached video_quality ConfigKeyValue takes the new
		// value, so the next rebuild shows it. On a null reply or a negative rval, the switch is
		// put back to its previous state.
		mSlipBtn.SetOnChangedListener(new SlipButtonItem.OnChangedListener() {

			@Override
			public void OnChanged(final boolean CheckState) {
				SendMsg msg = null;

				if (CheckState) {
					msg = new SendMsg("设置比特率", Constants.AMBA_SET_SETTING,
							"video_quality_sfi", "video_quality", 19);
				} else {
					msg = new SendMsg("设置比特率", Constants.AMBA_SET_SETTING,
							"video_quality_fin", "video_quality", 19);
				}

				ControlCMD.getInstance().cmd(
						new ControlCMD.SocketInfoReTurnInfo() {
							@Override
							public void returnInfo(Object obj) {
								ReceiveMsg m = (ReceiveMsg) obj;
								if (m != null && m.getRval() >= 0) {
									ParseConfig.Client();
									ckv = ParseConfig.ConfigHash
											.get("video_quality");
									if (ckv != null) {
									ckv.stateVal = (CheckState) ? "video_quality_sfi"
											: "video_quality_fin";
									ParseConfig.Client();
									ParseConfig.ConfigHash
											.remove("video_quality");
									ParseConfig.Client();
									ParseConfig.ConfigHash.put("video_quality",
											ckv);
									}
									MyToast.showInfo(R.string.success, true);
								} else {
									MyToast.showInfo(R.string.failed, true);
									// Posted through mHandler so the switch is changed on the
									// handler's thread rather than inside the ControlCMD callback.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											mSlipBtn.setChecked(!CheckState);
										}
									});
								}
							}
						}, msg);

			}
		});
		// Only the exact value video_quality_sfi shows the switch on; any other value, including
		// "", shows it off.
		if (videoQuality.equals("video_quality_sfi")) {
			mSlipBtn.setChecked(true);
		} else
			mSlipBtn.setChecked(false);

	}

	private void createCaptureList() {

		// The photo size is shown as its raw stateVal, with no mapping to a display name.
		tableViewCaptureSetting.addBasicItem(getResources().getString(
				R.string.size), null, photoSize);

		String mPhotoShotMode = photoShotMode;
		// Takes the two characters that start five past "shot", e.g. "photo_shot_mode_mul" gives
		// indexOf 6, so substring(11, 13) is "mo". A value too short for that range, such as "",
		// is kept whole. With no "shot", indexOf is -1 and the range becomes (4, 6).
		if (mPhotoShotMode.length() >= mPhotoShotMode.indexOf("shot") + 7)
			mPhotoShotMode = mPhotoShotMode.substring(
					mPhotoShotMode.indexOf("shot") + 5,
					photoShotMode.indexOf("shot") + 7);

		// The two-character code is turned into a display name by Params under the photo_shot_mode
		// type.
		tableViewCaptureSetting.addBasicItem(
				getResources().getString(R.string.photo_shot_mode), null,
				Params.getNameFromTypeValue("photo_shot_mode", mPhotoShotMode));
	}

	private void createParamList() {
		// 设置模式添加按键音
		String tmpStr = "";
		// sta is checked before med; any value with neither, including "", falls to vals[0].
		vals = getResources().getStringArray(R.array.key_tone_name);
		if (setupKeyTone.contains("sta")) {
			tmpStr = vals[2];
		} else if (setupKeyTone.contains("med")) {
			tmpStr = vals[1];
		} else
			tmpStr = vals[0];
		tableViewParamSetting.addBasicItem(
				getResources().getString(R.string.setup_key_tone), null,
				tmpStr);

		vals = getResources().getStringArray(R.array.setup_selflamp_name);
		// on2 must be tested before on, because any value containing on2 also contains on. A value
		// containing on2 picks vals[2], and one containing on but not on2 picks vals[1].
		if (setupSelflamp.contains("on2")) {
			tmpStr = vals[2];
		} else if (setupSelflamp.contains("on")) {
			tmpStr = vals[1];
		} else {
			tmpStr = vals[0];
		}

		tableViewParamSetting.addBasicItem(
				getResources().getString(R.string.setup_selflamp), null,
				tmpStr);

		// Second switch, at row index 2 of the parameter table. It works like the bit-rate switch:
		// it sends setup_loop_back_on_ or setup_loop_back_off, updates the cached setup_loop_back
		// entry on success and flips back on failure.
		ViewItem viewItem = getView(0,
				getResources().getString(R.string.setup_loop_back));
		tableViewParamSetting.addViewItem(viewItem);
		final SlipButtonItem mSlipBtn = (SlipButtonItem) viewItem.getView()
				.findViewById(R.id.id_switch);
		mSlipBtn.SetOnChangedListener(new SlipButtonItem.OnChangedListener() {

			@Override
			public void OnChanged(final boolean CheckState) {
				SendMsg msg = null;
				if (CheckState) {
					msg = new SendMsg("录影内容循环覆盖", Constants.AMBA_SET_SETTING,
							"setup_loop_back_on_", "setup_loop_back", 19);
				} else {
					msg = new SendMsg("录影内容循环覆盖", Constants.AMBA_SET_SETTING,
							"setup_loop_back_off", "setup_loop_back", 19);
				}

				ControlCMD.getInstance().cmd(
						new ControlCMD.SocketInfoReTurnInfo() {
							@Override
							public void returnInfo(Object obj) {
								ReceiveMsg m = (ReceiveMsg) obj;
								if (m != null && m.getRval() >= 0) {
									ParseConfig.Client();
									ckv = ParseConfig.ConfigHash
											.get("setup_loop_back");
									if (ckv != null) {
									ckv.stateVal = (CheckState) ? "setup_loop_back_on_"
											: "setup_loop_back_off";
									ParseConfig.Client();
									ParseConfig.ConfigHash
											.remove("setup_loop_back");
									ParseConfig.Client();
									ParseConfig.ConfigHash.put(
											"setup_loop_back", ckv);
									}
									MyToast.showInfo(R.string.success, true);
								} else {
									MyToast.showInfo(R.string.failed, true);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											mSlipBtn.setChecked(!CheckState);
										}
									});
								}
							}
						}, msg);

			}
		});
		// The switch is on only for the exact string setup_loop_back_on_, trailing underscore
		// included.
		if (setupLoopBack.equals("setup_loop_back_on_")) {
			mSlipBtn.setChecked(true);
		} else
			mSlipBtn.setChecked(false);

		/**
		 * 制式： NTSC PAL
		 */
		vals = getResources().getStringArray(R.array.video_standard_name);
		// pal maps to vals[0] and nts to vals[1], and any other value is passed on unchanged. In
		// every case the result then goes through Params under setup_system_type before display.
		if (videoStandard.contains("pal")) {
			tmpStr = vals[0];
		} else if (videoStandard.contains("nts")) {
			tmpStr = vals[1];
		} else
			tmpStr = videoStandard;

		tableViewParamSetting.addBasicItem(
				getResources().getString(R.string.setup_system_type), null,
				Params.getNameFromTypeValue("setup_system_type", tmpStr));

		vals = getResources().getStringArray(R.array.language_name);
		// Codes are tested with contains in this fixed order, and the array positions do not
		// follow it (rus uses vals[3], kor vals[19]), so language_name needs at least 24 entries.
		// A value matching no code is shown as its raw stateVal.
		if (language.contains("chs")) {
			tmpStr = vals[0];
		} else if (language.contains("cht")) {
			tmpStr = vals[1];
		} else if (language.contains("eng")) {
			tmpStr = vals[2]; // English(english)
		} else if (language.contains("ger")) {
			tmpStr = vals[4]; // 德语(German)
		} else if (language.contains("fre")) {
			tmpStr = vals[6]; // 法语(French)
		} else if (language.contains("ita")) {
			tmpStr = vals[7]; // 意大利语(Italian)
		} else if (language.contains("spa")) {
			tmpStr = vals[8]; // 西班牙语(Spanish)
		} else if (language.contains("por")) {
			tmpStr = vals[9]; // 葡萄牙语(Portuguese)
		} else if (language.contains("rus")) {
			tmpStr = vals[3]; // Pусский язык(Russian)
		} else if (language.contains("jap")) {
			tmpStr = vals[5]; // 日本(japanese)
		} else if (language.contains("kor")) {
			tmpStr = vals[19]; // 한국어(korean)
		} else if (language.contains("cze")) {
			tmpStr = vals[21]; // 捷克(Czech)
		} else if (language.contains("gre")) {
			tmpStr = vals[17]; // 希腊(Greek)
		} else if (language.contains("dut")) {
			tmpStr = vals[10]; // 荷兰(Dutch)
		} else if (language.contains("tur")) {
			tmpStr = vals[11]; // 土耳其(Turkiye)
		} else if (language.contains("hun")) {
			tmpStr = vals[12]; // 匈牙利(Hungarian)
		} else if (language.contains("dan")) {
			tmpStr = vals[13]; // 丹麦(Dansk)
		} else if (language.contains("fin")) {
			tmpStr = vals[14]; // 芬兰(Finnish)
		} else if (language.contains("nor")) {
			tmpStr = vals[15]; // 挪威(Norwegian)
		} else if (language.contains("swe")) {
			tmpStr = vals[16]; // 瑞典(Swedish)
		} else if (language.contains("pol")) {
			tmpStr = vals[18]; // 波兰(Polish)
		} else if (language.contains("ukr")) {
			tmpStr = vals[20]; // 乌克兰(Ukrainian)
		} else if (language.contains("rom")) {
			tmpStr = vals[22]; // 罗马尼亚(Romanian)
		} else if (language.contains("svk")) {
			tmpStr = vals[23]; // 斯洛伐克(Slovak)
		} else {
			tmpStr = language;
		}
		tableViewParamSetting.addBasicItem(
				getResources().getString(R.string.dv_language), null, tmpStr);

		// 添加格式化方法
		tableViewParamSetting.addBasicItem(
				getResources().getString(R.string.format), false);

		// If dvInfo has only two segments, pid is set before the third index fails, so the PID
		// shows and the version stays empty; e.g. "a;b" gives pid "b" and version "". A null
		// dvInfo also lands in the catch, leaving both empty.
		String pid = "", version = "";
		try {
			// dvInfo 以 ";" 分隔，第二段为 PID，第三段为版本号
			pid = dvInfo.split(";")[1];
			version = dvInfo.split(";")[2];
		} catch (Exception e) {
		}
		tableViewParamSetting.addBasicItem(
				getResources().getString(R.string.dv_pid) + ":" + pid, false);
		tableViewParamSetting.addBasicItem(
				getResources().getString(R.string.dv_version) + ":" + version,
				false);

	}

	/**
	 * Inflates a standalone row view, without a parent, and wraps it in a ViewItem. Type 0 gives
	 * the switch layout and any other type the button layout. The title is set only when both the
	 * title view and str are non-null.
	 */
	private ViewItem getView(int type, String str) {
		View v = null;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (type == 0) {
			v = inflater.inflate(R.layout.list_item_switch, null);
			TextView tv = (TextView) v.findViewById(android.support.v4.R.id.title);
			if (tv != null && str != null)
				tv.setText(str);
		} else {
			v = inflater.inflate(R.layout.list_item_button, null);
			TextView tv = (TextView) v.findViewById(android.support.v4.R.id.title);
			if (tv != null && str != null)
				tv.setText(str);
		}

		return new ViewItem(v);
	}

	/**
	 * Builds the format confirmation. While AeeApplication.curdown is above zero, pressing OK only
	 * shows a failure toast. Otherwise it sends AMBA_FORMAT and, when the callback reports true,
	 * empties the app's two file lists and asks for get_dv_fs again, so cameraSettingMap holds the
	 * file-system info read after the format.
	 */
	private void disDialog() {
		dialogView1 = new DialogView(mContext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the button is checked, so both OK and Cancel
				// close it.
				dialogView1.cancel();
				switch (v.getId()) {
				case R.id.dialog_button_ok:
					if (AeeApplication.curdown > 0) {
						MyToast.showInfo(R.string.failed, true);
						return;
					}
					try {
						ControlCMD.getInstance().cmd(
								new ControlCMD.SocketInfoReTurnInfo() {
									@Override
									public void returnInfo(Object obj) {
										// The format callback receives a Boolean, unlike the
										// setting callbacks, which receive a ReceiveMsg.
										boolean bool = (Boolean) obj;
										if (bool) {
											// 格式化成功
											AeeApplication.getInstance().fileslist
													.clear();
											AeeApplication.getInstance().preFileslist
													.clear();
											SendMsg mSendMsg = new SendMsg(
													"文件系统信息 ",
													Constants.AMBA_GET_SETTING,
													null, "get_dv_fs",
													21);
											// This cmd overload returns its reply directly rather
											// than through a callback; the reply is used only when
											// it is non-null with rval of 0 or more.
											ReceiveMsg msg = ControlCMD
													.getInstance().cmd(mSendMsg);
											if (msg != null
													&& msg.getRval() >= 0) {
												// cameraSettingMap is created if it is still null,
												// so the get_dv_fs entry is stored either way.
												if (AeeApplication
														.getInstance().cameraSettingMap != null) {
													AeeApplication.getInstance().cameraSettingMap
															.put("get_dv_fs",
																	msg.getParam()
																			.toString());
												} else {
													AeeApplication
															.getInstance().cameraSettingMap = new HashMap<String, String>();
													AeeApplication.getInstance().cameraSettingMap
															.put("get_dv_fs",
																	msg.getParam()
																			.toString());
												}
											}
											// A false result shows no toast at all.
											MyToast.showInfo(R.string.success,
													true);
										}
									}
								}, Constants.AMBA_FORMAT);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case R.id.dialog_button_cancel:

					break;
				default:
					break;
				}
			}
		}, 1, R.string.aler_info, R.string.format_info);
		dialogView1.setOkString(R.string.yes);
		dialogView1.setCancelString(R.string.no);
	}

	/**
	 * flag 0 formats the card; any other value asks for a factory reset. The progress indicator is
	 * shown before the command is sent and hidden in its callback.
	 */
	private void showNoticeDialog(final int flag) {
		dialogView = new DialogView(mContext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.cancel();
				switch (v.getId()) {
				case R.id.dialog_button_ok:
					showMyProgress();
					// Format path: a true result shows format_success, a false one shows nothing,
					// and the progress indicator is hidden either way.
					if (flag == 0) {
						ControlCMD.getInstance().cmd(
								new ControlCMD.SocketInfoReTurnInfo() {
									@Override
									public void returnInfo(Object obj) {
										if ((Boolean) obj) {
											MyToast.showInfo(
													R.string.format_success,
													true);
										}
										hideMyProgress();
									}
								}, Constants.AMBA_FORMAT);
					} else {
						// 恢复出厂设置
						SendMsg mSendMsg = new SendMsg("恢复出厂设置 ",
								Constants.AMBA_SET_SETTING, "set_default_yes",
								"set_default", 21);
						// On a negative rval the failure toast includes the rval, and the tables
						// are reloaded through mHandler. A null reply shows nothing, but the
						// progress indicator is still hidden.
						ControlCMD.getInstance().cmd(
								new ControlCMD.SocketInfoReTurnInfo() {
									@Override
									public void returnInfo(Object obj) {
										ReceiveMsg msg = (ReceiveMsg) obj;
										if (msg != null) {
											if (msg.getRval() >= 0) {
												MyToast.showInfo(
														R.string.success, true);
											} else {
												MyToast.showInfo(
														getResources()
																.getString(
																		R.string.failed)
																+ ":"
																+ msg.getRval(),
														true);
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
								}, mSendMsg);

					}

					break;
				case R.id.dialog_button_cancel:

					break;

				default:
					break;
				}
			}
		}, 1, R.string.aler_info, R.string.network_err1);
		// The info text passed to the constructor is replaced by setInfo below with the format or
		// reset message chosen by flag.
		dialogView.setTitle(R.string.aler_info);
		String info = flag == 0 ? getResources().getString(
				R.string.format_info) : getResources().getString(
				R.string.reset_info);

		dialogView.setInfo(info);
		dialogView.setOkString(R.string.yes);
		dialogView.setCancelString(R.string.no);
	}

	private class ViewWifiClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			switch (index) {
			case 0:
				Intent intent = new Intent(CameraSettingActivity.this,
						SSIDSettingActivity.class);
				CameraSettingActivity.this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Row indexes follow createParamList: 0 key tone, 1 self lamp, 2 the loop-back switch, 3
	 * system type, 4 language, 5 format, 6 PID and 7 version. Selection rows open
	 * SelectNormalActivity with a fromFlag code, and the current value is passed in
	 * AeeApplication.value, set just before startActivity, rather than as an intent extra.
	 */
	private class ParamSettingClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			Intent intent = null;
			switch (index) {
			case 0:
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32784);
				AeeApplication.getInstance().value = setupKeyTone;
				CameraSettingActivity.this.startActivity(intent);
				break;
			case 1:
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32785);
				AeeApplication.getInstance().value = setupSelflamp;
				CameraSettingActivity.this.startActivity(intent);
				break;
			case 2:
				break;
			case 3:
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32788);
				AeeApplication.getInstance().value = videoStandard;
				CameraSettingActivity.this.startActivity(intent);
				break;
			case 4:
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32789);
				AeeApplication.getInstance().value = language;
				CameraSettingActivity.this.startActivity(intent);
				break;
			case 5:
				// Index 5 is the format row built in createParamList; its confirmation comes from
				// disDialog, not from showNoticeDialog(0).
				disDialog();
				break;
			case 6:
				break;
			case 7:
				break;
			case 8:
				// 格式化存储卡
				showNoticeDialog(0);
				break;

			case 9:
				// 恢复出厂设置
				showNoticeDialog(1);
				break;
			case 12:
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32791);
				AeeApplication.getInstance().value = setupLoopBack;
				CameraSettingActivity.this.startActivity(intent);
				break;
			case 13: {
				// 用手机当前时间校准摄像机时钟
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date());
				// The phone's local time, formatted as yyyy-MM-dd HH:mm:ss, is sent as
				// camera_clock. Any non-null reply, success or failure, reloads the tables through
				// mHandler; a null reply does nothing.
				SendMsg mSendMsg = new SendMsg(Constants.AMBA_SET_SETTING,
						time, "camera_clock");
				ControlCMD.getInstance().cmd(
						new ControlCMD.SocketInfoReTurnInfo() {
							@Override
							public void returnInfo(Object obj) {
								ReceiveMsg msg = (ReceiveMsg) obj;
								if (msg != null) {
									if (msg.getRval() >= 0) {
										MyToast.showInfo(R.string.success,
												true);
									} else {
										MyToast.showInfo(
												getString(R.string.photo_setting) + ",Rval:" + msg.getRval(),
												true);
									}
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											getBaseInfo();
										}
									});
								}
							}
						}, mSendMsg);
				break;
			}
			// Any index without its own case, such as 10 or 11, opens SelectNormalActivity with
			// fromFlag -90000 and leaves AeeApplication.value untouched.
			default:
				// 实时查看摄像机返回的信息
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", -90000);
				CameraSettingActivity.this.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Capture rows open only while cameraSettingMap reports get_dv_mode exactly "PHOTO". A null
	 * map, a missing key or any other mode shows the chang_photo toast instead.
	 */
	private class CaptureSettingClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			Intent intent = null;

			if (AeeApplication.getInstance().cameraSettingMap == null
					|| !"PHOTO".equals(AeeApplication
					.getInstance()
					.cameraSettingMap
					.get("get_dv_mode"))) {
				MyToast.showInfo(R.string.chang_photo, true);
				return;
			}
			switch (index) {
			case 0:
				// Photo size is also blocked, with the same toast, while photo_cap_mode is
				// photo_cap_mode_fas.
				if (ParseConfig.ConfigHash.get("photo_cap_mode") != null
						&& "photo_cap_mode_fas".equals(ParseConfig.ConfigHash.get("photo_cap_mode").stateVal)) {
					MyToast.showInfo(R.string.chang_photo, true);
					return;
				}
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32776);
				AeeApplication.getInstance().value = photoSize;
				CameraSettingActivity.this.startActivity(intent);
				break;
			case 1:
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32777);
				AeeApplication.getInstance().value = photoShotMode;
				CameraSettingActivity.this.startActivity(intent);
				break;
			case 2:
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32783);
				AeeApplication.getInstance().value = photoTlm;
				CameraSettingActivity.this.startActivity(intent);
				break;
			case 3:
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32782);
				AeeApplication.getInstance().value = photoSelftimer;
				CameraSettingActivity.this.startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Uses the same gate as the capture listener, but requires get_dv_mode to be "VIDEO" and shows
	 * chang_video otherwise.
	 */
	private class RecordRettingsClickListener implements
			UITableView.ClickListener {

		@Override
		public void onClick(int index) {
			Intent intent = null;
			if (AeeApplication.getInstance().cameraSettingMap == null
					|| !"VIDEO".equals((String) AeeApplication.getInstance().cameraSettingMap
					.get("get_dv_mode"))) {
				MyToast.showInfo(R.string.chang_video, true);
				return;
			}
			switch (index) {
			case 0:

				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32774);
				AeeApplication.getInstance().value = videoResolution;
				CameraSettingActivity.this.startActivity(intent);
				break;
			case 1:
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32775);
				AeeApplication.getInstance().value = videoFov;
				CameraSettingActivity.this.startActivity(intent);
				break;
			// Index 2 is the bit-rate switch row, whose changes are handled by its own listener.
			case 2:

				break;
			case 3:
				intent = new Intent(CameraSettingActivity.this,
						SelectNormalActivity.class);
				intent.putExtra("fromFlag", 32790);
				AeeApplication.getInstance().value = videoTimeLapse;
				CameraSettingActivity.this.startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

}
