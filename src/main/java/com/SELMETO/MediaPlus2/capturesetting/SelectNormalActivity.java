/*
 * Shows a single-choice list for one camera or app setting, chosen by the integer "fromFlag"
 * intent extra. A background thread fills the option labels, and for most camera settings a
 * parallel array of raw values, from ParseConfig.ConfigHash or from resource arrays when the key
 * is absent. It then posts to mHandler to build the table and highlight the current choice, found
 * from AeeApplication's value or from a SharedPreferences index. A tap either saves the index
 * locally or sends AMBA_SET_SETTING through ControlCMD. On success it stores the new value in
 * AeeApplication and sets isOK, so onPause writes param back into ConfigHash under type.
 */
package com.SELMETO.MediaPlus2.capturesetting;

import android.content.Context;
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
import com.SELMETO.MediaPlus2.parseconfig.ConfigKeyValue;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MySharedPreferences;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.Params;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus3.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields written by the loader thread (the two arrays, vals, settable) are read later on the UI
 * thread, after the mHandler post. Click handling writes type and param, which the socket
 * callbacks and onPause read afterwards.
 */
public class SelectNormalActivity extends MuviBaseActivity {
	private UITableView tableView;
	private ViewItem[] view;
	/**
	 * The setting code picked from the intent; it drives the switches in getBaseInfo, init,
	 * createList and the click listener, and 0 falls into their default branches.
	 */
	private int fromFlag = 0;
	protected ReceiveMsg receiveMsg;
	protected SendMsg sendMsg;
	/**
	 * Row labels in display order; the table has one row per entry, so an empty array gives an
	 * empty list.
	 */
	private String[] systemArrayName;
	/**
	 * Raw values parallel to systemArrayName: entry i is what is sent when row i is tapped. The
	 * photo size and video resolution branches do not fill it, and those settings send the label
	 * itself.
	 */
	private String[] systemArrayValue;
	/**
	 * Localized labels from a resource array, indexed by fixed positions when raw config values
	 * are mapped to names.
	 */
	private String[] vals;
	/**
	 * Last value chosen by a tap; set before the command is sent and read by the reply callback
	 * and by onPause.
	 */
	private String param = "";
	private String type = "";
	/**
	 * Whether the camera reports the setting as writable; when false a tap only shows a toast.
	 */
	private boolean settable = false;

	/**
	 * Sets the layout before getBaseInfo so the later init can find R.id.tableView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_setting_param);
		getBaseInfo();
	}
	/**
	 * 获取基本信息
	 */
	private void getBaseInfo(){
		// Read on the calling thread before the worker starts, so the worker and the posted init
		// see the same code.
		fromFlag = getIntent().getIntExtra("fromFlag", 0);		
		showMyProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reset before every load, because getBaseInfo runs again after a failed set and
				// must not keep labels from the previous pass.
				systemArrayName = new String[0];
				settable = true;
				Map<String, ConfigKeyValue> map = ParseConfig.ConfigHash;
				try{
					switch(fromFlag){
					case 32776: // photo size
						// Photo size uses the config options themselves as labels; no value array
						// is built.
						ConfigKeyValue configKeyValue = map.get("photo_size");
						if(configKeyValue == null){
							systemArrayName = getResources().getStringArray(R.array.photo_size_name);
							settable = true;
						}else{
							systemArrayName = configKeyValue.option;
							// Only the exact permission string "settable" makes the list writable;
							// any other text makes it read-only.
							settable = configKeyValue.permission.equals("settable")? true:false;
						}
						break;
					case 32774: // video resolution
						ConfigKeyValue configKeyView = map.get("video_resolution");
						if(configKeyView == null){
							systemArrayName = getResources().getStringArray(R.array.video_resolution_name);
							settable = true;
						}else{
							systemArrayName = configKeyView.option;
							settable = configKeyView.permission.equals("settable")? true:false;
						}
						break;
					case 32777: // photo shot mode
						ConfigKeyValue configKeyValueMode = map.get("photo_shot_mode");
						if(configKeyValueMode == null){
							systemArrayValue = getResources().getStringArray(R.array.photo_shot_mode_value);
							systemArrayName = getResources().getStringArray(R.array.photo_shot_mode_name);
							settable = true;
						}else{
							systemArrayValue = configKeyValueMode.option;

							systemArrayName = new String[systemArrayValue.length];
							for(int i=0;i<systemArrayValue.length;i++){
								// Each label is the two characters that start five places after
								// "shot". For example "shot_12" has "shot" at 0, so substring(5,
								// 7) gives "12". A value that is too short throws, and the catch
								// below ends the load.
								systemArrayName[i] = systemArrayValue[i].substring(systemArrayValue[i].indexOf("shot")+5, systemArrayValue[i].indexOf("shot")+7);
							}
							settable = configKeyValueMode.permission.equals("settable")? true:false;
						}
						break;
					case 32775: // video field of view
						ConfigKeyValue configKeyViewFov = map.get("video_fov");
						if(configKeyViewFov == null){
							systemArrayValue = getResources().getStringArray(R.array.video_fov_value);
							systemArrayName = getResources().getStringArray(R.array.video_fov_name);
							settable = true;
						}else{
							systemArrayValue = configKeyViewFov.option;
							systemArrayName = new String[systemArrayValue.length];
							vals = getResources().getStringArray(R.array.video_fov_name);
							// Raw values are matched by substring to fixed label positions; an
							// entry that matches nothing stays null, and getView then leaves that
							// row's title unset.
							for(int i = 0;i<systemArrayValue.length;i++){
								if(systemArrayValue[i].contains("wid")){
									systemArrayName[i] = vals[0];
								}else if(systemArrayValue[i].contains("med")){
									systemArrayName[i] = vals[1];
								}else if(systemArrayValue[i].contains("nar")){
									systemArrayName[i] = vals[2];
								}else if(systemArrayValue[i].contains("zom")){
									systemArrayName[i] = vals[3];
								}
							}
							settable = configKeyViewFov.permission.equals("settable")? true:false;
						}
						break;
					case 32784: // key tone
						ConfigKeyValue setKeyTome = map.get("setup_key_tone");
						if(setKeyTome == null){
							systemArrayName = getResources().getStringArray(R.array.key_tone_name);
							systemArrayValue = getResources().getStringArray(R.array.key_tone_value);
							settable = true;
						}else{
							systemArrayValue = setKeyTome.option;
							systemArrayName = new String[systemArrayValue.length];
							vals = getResources().getStringArray(R.array.key_tone_name);
							for(int i =0;i<systemArrayValue.length;i++){
								if(systemArrayValue[i].contains("off")){
									systemArrayName[i] = vals[0];
								}else if(systemArrayValue[i].contains("med")){
									systemArrayName[i] = vals[1];
								}else if(systemArrayValue[i].contains("sta")){
									systemArrayName[i] = vals[2];
								}
							}
							settable =  setKeyTome.permission.equals("settable")? true:false;
						}
						break;
					case 32785: // self lamp
						ConfigKeyValue selfLamp =  map.get("setup_selflamp");
						if(selfLamp == null){
							systemArrayName = getResources().getStringArray(R.array.setup_selflamp_name);
							systemArrayValue = getResources().getStringArray(R.array.setup_selflamp_value);
							settable = true;
						}else{
							systemArrayValue = selfLamp.option;
							systemArrayName = new String[systemArrayValue.length];
							vals = getResources().getStringArray(R.array.setup_selflamp_name);
							for(int i = 0;i<systemArrayValue.length;i++){
								if(systemArrayValue[i].contains("off")){
									systemArrayName[i] = vals[0];
								}else if(systemArrayValue[i].contains("on2")){
									systemArrayName[i] = vals[2];
								}else if(systemArrayValue[i].contains("on")){
									systemArrayName[i] = vals[1];
								}
							}
							settable =  selfLamp.permission.equals("settable")? true:false;
						}
						break;
					case 32786: // osd
						break;
					case 32789: // language
						ConfigKeyValue lang = map.get("language");
						
						if(lang == null){
							systemArrayName = getResources().getStringArray(R.array.language_name);
							systemArrayValue = getResources().getStringArray(R.array.language_value);
							settable = true;
						}else{
							systemArrayValue = lang.option;
							systemArrayName = new String[systemArrayValue.length];
							vals = getResources().getStringArray(R.array.language_name);
							// Language codes map to fixed positions in language_name, which need
							// not follow the order of the codes here. A code with no match shows
							// its raw value as the label.
							for(int i = 0;i<systemArrayValue.length;i++){
								if(systemArrayValue[i].contains("chs")){
									systemArrayName[i] = vals[0];
								}else if(systemArrayValue[i].contains("cht")){
									systemArrayName[i] = vals[1];
								}else if(systemArrayValue[i].contains("eng")){
									systemArrayName[i] = vals[2];
								}else if(systemArrayValue[i].contains("ger")){
									systemArrayName[i] = vals[4];
								}else if(systemArrayValue[i].contains("fre")){
									systemArrayName[i] = vals[6];
								}else if(systemArrayValue[i].contains("ita")){
									systemArrayName[i] = vals[7];
								}else if(systemArrayValue[i].contains("spa")){
									systemArrayName[i] = vals[8];
								}else if(systemArrayValue[i].contains("por")){
									systemArrayName[i] = vals[9];
								}else if(systemArrayValue[i].contains("rus")){
									systemArrayName[i] = vals[3];
								}else if(systemArrayValue[i].contains("jap")){
									systemArrayName[i] = vals[5];
								}else if(systemArrayValue[i].contains("kor")){
									systemArrayName[i] = vals[19];
								}else if(systemArrayValue[i].contains("cze")){
									systemArrayName[i] = vals[21];
								}else if(systemArrayValue[i].contains("gre")){
									systemArrayName[i] = vals[17];
								}else if(systemArrayValue[i].contains("dut")){
									systemArrayName[i] = vals[10];
								}else if(systemArrayValue[i].contains("tur")){
									systemArrayName[i] = vals[11];
								}else if(systemArrayValue[i].contains("hun")){
									systemArrayName[i] = vals[12];
								}else if(systemArrayValue[i].contains("dan")){
									systemArrayName[i] = vals[13];
								}else if(systemArrayValue[i].contains("fin")){
									systemArrayName[i] = vals[14];
								}else if(systemArrayValue[i].contains("nor")){
									systemArrayName[i] = vals[15];
								}else if(systemArrayValue[i].contains("swe")){
									systemArrayName[i] = vals[16];
								}else if(systemArrayValue[i].contains("pol")){
									systemArrayName[i] = vals[18];
								}else if(systemArrayValue[i].contains("ukr")){
									systemArrayName[i] = vals[20];
								}else if(systemArrayValue[i].contains("rom")){
									systemArrayName[i] = vals[22];
								}else if(systemArrayValue[i].contains("svk")){
									systemArrayName[i] = vals[23];
								}else{
									systemArrayName[i] = systemArrayValue[i];
								}
							}
							settable = lang.permission.equals("settable")? true:false;
						}
						break;
					case 32790: // video time lapse
						break;
					case 32782: // photo self timer
						break;
					case 32783: // photo tlm
						break;
					case 32773: // disconnect status
						// These local-only settings take labels from resources and never read
						// ConfigHash, so settable keeps the true set above.
						systemArrayName = getResources().getStringArray(R.array.disconnet_status);
						break;
					case 32772: // preview picture
						systemArrayName = getResources().getStringArray(R.array.resolution);
						break;
					case 32771: // parameter unit
						systemArrayName = getResources().getStringArray(R.array.system);
						break;
					case 32788: // video standard
						ConfigKeyValue video_standard = map.get("setup_system_type");
						if(video_standard == null){
							systemArrayName = getResources().getStringArray(R.array.video_standard_name);
							systemArrayValue = getResources().getStringArray(R.array.video_standard_value);
							settable = true;
						}else{
							systemArrayValue = video_standard.option;
							systemArrayName = new String[systemArrayValue.length];
							// The labels come from Params.VIDEO_STANDARD_DIS instead of a resource
							// array; values matching neither substring leave a null label.
							for(int i = 0;i<systemArrayValue.length;i++){
								if(systemArrayValue[i].contains("pal")){
									systemArrayName[i] = Params.VIDEO_STANDARD_DIS[0];
								}else if(systemArrayValue[i].contains("nts")){
									systemArrayName[i] = Params.VIDEO_STANDARD_DIS[1];
								}
							}
							settable = video_standard.permission.equals("settable")? true:false;
						}
						break;
					default:
						// Any unknown code still gets three placeholder rows, so the screen is
						// never empty for it.
						systemArrayName = new String[]{"界面未设计1","界面未设计2","界面未设计3"};
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Views must be touched on the thread that owns mHandler, so hiding progress and
				// building the table are posted there instead of run on the worker.
				mHandler.post(new Runnable() {
					public void run() {						
						hideMyProgress();
						init();
					}
				});         			
			}
		}).start();
	}
	
	/**
	 * 初始化
	 */
	private void init(){

		// The title follows the same codes as the loader; photo size and video resolution share
		// one string.
		switch(fromFlag){
		case 32782:
			setTitleText(R.string.photo_selftimer);
			break;
		case 32783:
			setTitleText(R.string.photo_tlm);
			break;
		case 32773:
			setTitleText(R.string.info_idle_status);
			break;
		case 32772:
			setTitleText(R.string.preview_picture);
			break;
		case 32788:
			setTitleText(R.string.setup_system_type);
			break;
		case 32771:
			setTitleText(R.string.parameter_unit);
			break;
		case 32776:
			setTitleText(R.string.size);
			break;
		case 32774:
			setTitleText(R.string.size);
			break;
		case 32777:
			setTitleText(R.string.photo_shot_mode);
			break;
		case 32775:
			setTitleText(R.string.view);
			break;
		case 32784:
			setTitleText(R.string.setup_key_tone);
			break;
		case 32785:
			setTitleText(R.string.setup_selflamp);
			break;
		case 32786:
			setTitleText(R.string.setup_osd);
			break;
		case 32789:
			setTitleText(R.string.dv_language);
			break;
		case 32790:
			setTitleText(R.string.video_time_lapse);
			break;
		default:
			setTitleText("界面未设计");
			break;
		}
		
		// The table is cleared first because init runs again after a failed set. Rows added by
		// createList only appear after commit.
		tableView = (UITableView) findViewById(R.id.tableView);
		tableView.clear();
		createList();
		tableView.commit();
		
		tableView.setClickListener(new CommonClickListener());
	}
	/**
	 * 创建table方法
	 */
	private void createList(){
		view = new ViewItem[systemArrayName.length];
		// For video resolution only the displayed text is rewritten, for example "1280x0720"
		// becomes "1280x720". systemArrayName itself is left unchanged, so the selection lookup
		// and the sent param still use the camera's form.
		if(fromFlag == 32774){
			for(int i = 0; i < view.length; i++){
				view[i] = getView(systemArrayName[i].replace("x0", "x").replace("P 0", "P "));
				tableView.addViewItem(view[i]);
			}
		}else{
			for(int i = 0; i < view.length; i++){
				view[i] = getView(systemArrayName[i]);
				tableView.addViewItem(view[i]);
			}
		}
		
		// Index of the row to highlight. Photo size and resolution match the current value against
		// labels, other camera settings match it against raw values, and local settings read the
		// saved index. Codes that set nothing leave it at 0.
		int flag = 0;
		switch(fromFlag){
		case 32776:
			flag = PublicUtils.getIndexFromArray(AeeApplication.getInstance().value,systemArrayName);
			break;
		case 32774:
			flag = PublicUtils.getIndexFromArray(AeeApplication.getInstance().value,systemArrayName);
			break;
		case 32777:
			flag = PublicUtils.getIndexFromArray(AeeApplication.getInstance().value,systemArrayValue);
			break;
		case 32775:
			flag = PublicUtils.getIndexFromArray(AeeApplication.getInstance().value,systemArrayValue);
			break;	
		case 32784:
			flag = PublicUtils.getIndexFromArray(AeeApplication.getInstance().value,systemArrayValue);
			break;
		case 32785:
			flag = PublicUtils.getIndexFromArray(AeeApplication.getInstance().value,systemArrayValue);
			break;
		case 32786:
			break;
		case 32789:
			flag = PublicUtils.getIndexFromArray(AeeApplication.getInstance().value,systemArrayValue);
			break;
		case 32790:
			break;
		case 32782:
			break;
		case 32783:
			break;
		case 32773:
			// These keys are the same ones the click listener writes, so the list reopens on the
			// last index tapped.
			flag = MySharedPreferences.getInt("disconnet_status");
			break;
		case 32772:
			flag = MySharedPreferences.getInt("preview_picture");
			break;	
		case 32771:
			flag = MySharedPreferences.getInt("parameter_unit");
			break;	
		case 32788:
			flag = PublicUtils.getIndexFromArray(AeeApplication.getInstance().value,systemArrayValue);
			break;	
		default:
			flag =MySharedPreferences.getInt("界面未设计");
			break;
		}	
		setSelect(flag);
	}
	/**
	 * 设置默认的选择值
	 * @param flag
	 */
	private void setSelect(int flag){		///设置默认选择的值
		// At most one row gets the check background and blue title, the one whose index equals
		// flag; an out-of-range flag leaves every row unchecked.
		for(int i = 0; i < view.length; i++){
			if(flag == i){
				view[i].getView().findViewById(R.id.check).setBackgroundResource(R.drawable.select_);
				((TextView)(view[i].getView().findViewById(android.support.v4.R.id.title))).setTextColor(getResources().getColor(R.color.blue));
			}else{
				view[i].getView().findViewById(R.id.check).setBackgroundResource(0);
				((TextView)(view[i].getView().findViewById(android.support.v4.R.id.title))).setTextColor(getResources().getColor(br.com.dina.ui.R.color.text_color_default));
			}
		}
	}
	/**
	 * 获取界面的view
	 * @param name
	 * @return
	 */
	private ViewItem getView(String name){
		// Each row is inflated from list_item_checkbox with no parent. setSelect later finds the
		// check and title views inside it by id.
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_checkbox, null);
		TextView title = (TextView) view.findViewById(android.support.v4.R.id.title);
		if(title!=null&&name != null){
			title.setText(name);
		}
		return new ViewItem(view);
	}

	/**
	 * Static, so the flag is shared by every instance of this screen. It is set from the command
	 * reply and cleared by the next onPause.
	 */
	private static boolean isOK = false;	//设置操作是否成功
	
	@Override
	protected void onPause() {
		// Removes this screen's handler from the connection thread so it stops receiving messages
		// while paused.
		if(ControlCMD.conThread!=null){
			ControlCMD.conThread.removeHandler(mHandler);
		}
		// A successful set is copied into the cached config, so screens that read stateVal see the
		// new value. A type missing from ConfigHash is skipped.
		if(isOK){
			isOK = false;			
			ConfigKeyValue configKeyValue = ParseConfig.ConfigHash.get(type);
			if(configKeyValue!=null){
				configKeyValue.stateVal = param;
				ParseConfig.ConfigHash.put(type, configKeyValue);
			}
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	private class CommonClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(final int index) {
			// A read-only setting only shows a toast and keeps the current highlight.
			if(!settable){
				MyToast.showInfo(R.string.settable, true);
				return;
			}
			// The row is highlighted before the camera replies. On a failure the reply handler
			// reloads the screen, which re-highlights from the stored value.
			setSelect(index); //添加选择的方法
			switch(fromFlag){
			case 32776:
				type = "photo_size";
				param = systemArrayName[index];
				break;
			case 32774:
				type = "video_resolution";
				param = systemArrayName[index];
				break;
			case 32777:
				type = "photo_shot_mode";
				param = systemArrayValue[index];
				break;
			case 32775:
				type = "video_fov";
				param = systemArrayValue[index];
				break;
			case 32784:
				type = "setup_key_tone";
				param = systemArrayValue[index];
				break;
			case 32785:
				type = "setup_selflamp";
				param = systemArrayValue[index];
				break;
			case 32786:
				type = "setup_osd";
				param = systemArrayValue[index];
				break;
			case 32789:
				type = "language";
				param = systemArrayValue[index];
				break;
			case 32790:
				type = "video_time_lapse";
				param = systemArrayValue[index];
				break;
			case 32782:
				type = "photo_selftimer";
				param = systemArrayValue[index];
				break;
			case 32783:
				type = "photo_tlm";
				param = systemArrayValue[index];
				break;
			// The local settings only store the index; nothing is sent to the camera.
			case 32773:
				MySharedPreferences.putInt("disconnet_status", index);
				return;
			case 32772:
				MySharedPreferences.putInt("preview_picture", index);
				return;
			case 32788:
				type = "setup_system_type";
				param = systemArrayValue[index];
				break;
			case 32771:
				MySharedPreferences.putInt("parameter_unit", index);
				return;
			default:
				MySharedPreferences.putInt("界面未设计", index);
				return;
			}
			// The command carries the chosen raw value and the config key named by type.
			final SendMsg sendMsg = new SendMsg(Constants.AMBA_SET_SETTING, param, type);
			// Changing the video standard uses its own reply path: on success it stops encoding
			// with the session token, and only if that stop succeeds does productConfig restart
			// config loading and encoding.
			if(type.equals("setup_system_type")){
				ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
					@Override
					public void returnInfo(Object cmdCallback) {
						ReceiveMsg msg = (ReceiveMsg) cmdCallback;
						if(msg!=null){
							if(msg.getRval()>=0){
								AeeApplication.getInstance().value = param;
								if(type.equals("setup_system_type")){
									// ControlCMD.cmd with just a message returns the reply
									// directly, so the stop result can be checked inline inside
									// the callback.
									ReceiveMsg stopMsg = ControlCMD.getInstance().cmd(new SendMsg(Constants.AMBA_STOP_ENCODE,AeeApplication.getInstance().token,0));
									if(stopMsg!=null&&stopMsg.getRval()>=0){
										productConfig();
									}
								}else{
									MyToast.showInfo(R.string.success, true);
								}
								isOK = true;
							} else {
								// A negative rval is shown with its code, and the list is reloaded
								// on the handler thread so the highlight returns to the stored
								// value.
								MyToast.showInfo(getResources().getString(R.string.failed)+":"+msg.getRval(), true);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										getBaseInfo();
									}
								});
							}
						}
					}
				},sendMsg);
			}else{
				ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
					@Override
					public void returnInfo(Object cmdCallback) {
						ReceiveMsg msg = (ReceiveMsg) cmdCallback;
						if(msg!=null){
							if(msg.getRval()>=0){
								AeeApplication.getInstance().value = param;
								MyToast.showInfo(R.string.success, true);
								// Resolution and photo size change what the camera's file system
								// reports, so get_dv_fs is fetched again and cached in
								// cameraSettingMap. The map is created first if it does not exist
								// yet.
								if(type.equals("video_resolution")||type.equals("photo_size")){
									SendMsg getMSG = new SendMsg("文件系统信息 ",Constants.AMBA_GET_SETTING,null,"get_dv_fs",21);
									ReceiveMsg getRecMsg = ControlCMD.getInstance().cmd(getMSG);
									if(getRecMsg!=null&&getRecMsg.getRval()>=0){
										if(AeeApplication.getInstance().cameraSettingMap!=null){
											AeeApplication.getInstance().cameraSettingMap.put("get_dv_fs", getRecMsg.getParam().toString());
										}else{
											AeeApplication.getInstance().cameraSettingMap = new HashMap<>();
											AeeApplication.getInstance().cameraSettingMap.put("get_dv_fs", getRecMsg.getParam().toString());
										}
									}
								}
								// Set only after a non-negative rval, so onPause copies param into
								// ConfigHash only for changes the camera accepted.
								isOK = true;
							} else {
								MyToast.showInfo(getResources().getString(R.string.failed)+":"+msg.getRval(), true);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										getBaseInfo();
									}
								});
							}
						}
					}
				},sendMsg);
			}
		}
	}
	/**
	 * Restarts the config thread, waits 500 ms, sends AMBA_START_ENCODE with the session token and
	 * waits another 500 ms before the success toast. It returns false only if one of these steps
	 * throws. Both sleeps block the calling thread.
	 */
	public static boolean productConfig(){
		try {
			ParseConfig.Client().startConfigThread();
			Thread.sleep(500);
			ControlCMD.getInstance().cmd(new SendMsg(Constants.AMBA_START_ENCODE,AeeApplication.getInstance().token,0));
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MyToast.showInfo(R.string.success, true);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Passes view clicks to the base activity; list taps go through CommonClickListener instead.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
	}
}
