/*
 * Builds a camera settings screen: a left column holds one arrow item per video, photo and other
 * setting, and a right panel shows either a list of choices or a Wi-Fi form. Each left item is
 * mapped to a global index; tapping it fills the shared params array and records the index in
 * leftItemIndex. Tapping a choice then writes it to the camera through the branch chosen by that
 * saved index, so a left-item click must always come before a list click. Some changes post
 * messages to AeeS91CameraActivity.flashUIHandler, and SD formatting reports back through
 * settingHandler. A plain tap on the background closes the screen with RESULT_OK.
 */
package com.lannotix.wcmapp3.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.widge.SettingsItemViewWithArrow;
import com.SELMETO.MediaPlus2.utils.DensityUtil;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.SDKAPI.CameraFixedInfo;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;
import com.lannotix.wcmapp3.camera.MyCamera;
import com.lannotix.wcmapp3.function.FormatSDCard;
import com.lannotix.wcmapp3.function.SettingView;
import com.lannotix.wcmapp3.function.WifiCheck;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wcmapp3.global.App.SettingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AeeS91CameraSettingActivity extends BaseActivity implements OnClickListener{
	private ListView camera_rightList;
	private LinearLayout right_listContent;
	private LinearLayout left_photo,left_video,left_other;
	private TextView tv_listTitle,tv_photoSetting,tv_videoSetting;
	private LinearLayout wifisetting_layout;
	/**
	 * Holds at most the one highlighted left item; index 0 is reset to transparent and the list
	 * cleared before the next item is highlighted.
	 */
	private List<RelativeLayout> selectedItem_list = new ArrayList<>();  //for onTouch click item change background
	private MyCamera currentCamera;
	private float downX,downY;
	/**
	 * Choice labels for the item tapped last, rebuilt on every left-item click; SettingAdapter and
	 * the list click handler both read it by position, so row positions line up with the
	 * supported-value lists they came from.
	 */
	private String[] params;
	/**
	 * Global index of the last tapped left item, -1 before any tap; it selects which setting the
	 * list click handler writes.
	 */
	private int leftItemIndex = -1;
	/**
	 * Video items get keys 0..v-1, photo items v..v+p-1 and other items follow, so the list sizes
	 * and their order decide which onClick branch each item reaches.
	 */
	private HashMap<SettingsItemViewWithArrow, Integer>leftItem_map = new HashMap<SettingsItemViewWithArrow, Integer>();
	/**
	 * 0 when the output system reads "NTSC", 1 otherwise; set in initData and again when index 14
	 * changes.
	 */
	private int currentVideoOutputMode = 0;
	private String currentBurstMode;
	private SettingView settingView;
	private List<SettingMenu> photoSettingParams,videoSettingParams,otherSettingParams;
	private SettingAdapter adapter;
	/**
	 * Left item tapped last; the list click handler writes the picked label onto it.
	 */
	private SettingsItemViewWithArrow clickView;
	/**
	 * Read from the "mode" extra: 1 greys out and disables the video items, 3 does the same for
	 * the photo items.
	 */
	private int whichMode;
	private String productName;
	/**
	 * First video item, whose text is refreshed after the output system changes.
	 */
	private SettingsItemViewWithArrow videoResolutionView;
	/**
	 * Kept as the anchor view for the warning popup.
	 */
	private View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = View.inflate(this, R.layout.activity_s91camera_setting, null);
		setContentView(mRootView);
		// Order matters: initView finds the containers that initData fills, and initListener
		// attaches clicks to the items initData creates.
		init();
		initView();
		initData();
		initListener();
	}

	private void init(){
		// Defaults to 3 when no "mode" extra is passed, which disables the photo list.
		whichMode = getIntent().getIntExtra("mode",3);
	}

	private void initView(){
		camera_rightList = (ListView) findViewById(R.id.s91camera_rightlist);
		// White one-pixel dividers between choice rows.
		camera_rightList.setDivider(new ColorDrawable(0xFFFFFFFF));
		camera_rightList.setDividerHeight(1);
		right_listContent = (LinearLayout) findViewById(R.id.right_listcontent);
		left_photo = (LinearLayout) findViewById(R.id.ll_left_photosetting);
		left_video = (LinearLayout) findViewById(R.id.ll_left_videosetting);
		left_other = (LinearLayout) findViewById(R.id.ll_left_othersetting);
		tv_listTitle = (TextView) findViewById(R.id.tv_listTitle);
		tv_photoSetting = (TextView) findViewById(R.id.tv_photosetting);
		tv_videoSetting = (TextView) findViewById(R.id.tv_videosetting);
		wifisetting_layout = (LinearLayout) findViewById(R.id.s91wifisetting_ll);
	}
	private void initData() {
		// Registers with ExitApp, whose exit() is called after a camera reset below.
		ExitApp.getInstance().addActivity(this);
		AeeApplication.getInstance().setCurrentApp(this);
		currentCamera = AeeApplication.getInstance().getCurrentCamera();
		productName = CameraFixedInfo.getInstance().getCameraName();
		// SettingView receives the right list, settingHandler and the camera, and supplies the
		// three parameter lists read next.
		settingView = new SettingView(AeeS91CameraSettingActivity.this, camera_rightList,settingHandler,currentCamera);
		photoSettingParams = settingView.getPhotoSettingParams();
		videoSettingParams = settingView.getVideoSettingParams();
		otherSettingParams = settingView.getOtherSettingParams();
		//add video setting list and data
		for(int i=0;i<videoSettingParams.size();i++){
			// Video items take keys equal to their position, starting at 0.
			int name = videoSettingParams.get(i).name;
			SettingsItemViewWithArrow videoitemArrow = new SettingsItemViewWithArrow(AeeS91CameraSettingActivity.this);
			videoitemArrow.setLeftText(name);
			videoitemArrow.setRightText(videoSettingParams.get(i).value);
			left_video.addView(videoitemArrow);
			leftItem_map.put(videoitemArrow, i);

			// The first video item is treated as the resolution item that index 14 later updates.
			if(i == 0){
				videoResolutionView = videoitemArrow;
			}
			// Mode 1 disables every video item and greys both the items and the section title.
			if(whichMode == 1){  //set video list disabled
				videoitemArrow.setEnabled(false);
				tv_videoSetting.setTextColor(Color.parseColor("#616161"));
				videoitemArrow.setTextColor(Color.parseColor("#616161"));
			}
		}
		//add photo setting list and data
		for(int i=0;i<photoSettingParams.size();i++){
			int name = photoSettingParams.get(i).name;
			SettingsItemViewWithArrow photoItemArrow = new SettingsItemViewWithArrow(AeeS91CameraSettingActivity.this);
			photoItemArrow.setLeftText(name);
			// The second photo entry is handled as burst mode.
			if(i == 1){     //burst mode
				currentBurstMode = photoSettingParams.get(i).value;
				// When the burst value matches the burst_off or burst_hs text, the item shows the
				// burst_3 label instead; any other value is shown as it is.
				if(getResources().getString(R.string.burst_off).equals(currentBurstMode) || getResources().getString(R.string.burst_hs).equals(currentBurstMode)){
					//when burst off, showing burst 3 as default
					photoItemArrow.setRightText(R.string.burst_3);
				}else{
					photoItemArrow.setRightText(currentBurstMode);
				}
			}else{
				photoItemArrow.setRightText(photoSettingParams.get(i).value);
			}
			left_photo.addView(photoItemArrow);
			// Offset by the video count: with three video items, photo item 0 gets key 3.
			leftItem_map.put(photoItemArrow, i+videoSettingParams.size());
			// Mode 3 disables every photo item and greys both the items and the section title.
			if(whichMode == 3){ //set photo list disabled
				photoItemArrow.setEnabled(false);
				tv_photoSetting.setTextColor(Color.parseColor("#616161"));
				photoItemArrow.setTextColor(Color.parseColor("#616161"));
			}
		}
		//add other setting list and data
		int leftItem_index;
		SettingsItemViewWithArrow otherItemArrow;
		// Other items start their keys after all video and photo items.
		leftItem_index = videoSettingParams.size() + photoSettingParams.size();
		for(int i=0;i<otherSettingParams.size();i++){
			int name = otherSettingParams.get(i).name;
			otherItemArrow = new SettingsItemViewWithArrow(AeeS91CameraSettingActivity.this);
			otherItemArrow.setLeftText(name);
			otherItemArrow.setRightText(otherSettingParams.get(i).value);
			left_other.addView(otherItemArrow);
			leftItem_map.put(otherItemArrow, i + leftItem_index);
			// The fourth other item is read as the output system; any text other than exactly
			// "NTSC" counts as mode 1.
			if(i == 3){
				if(otherItemArrow.getRightText().equals("NTSC")){
					currentVideoOutputMode = 0;
				}else{
					currentVideoOutputMode = 1;
				}
			}
		}
	}

	private void initListener(){
		// Every mapped item gets this activity as its click listener, so HashMap iteration order
		// has no effect.
		Iterator<SettingsItemViewWithArrow> it = leftItem_map.keySet().iterator();
		SettingsItemViewWithArrow temp;
		while(it.hasNext()){
			temp = it.next();
			temp.setOnClickListener(this);
		}
		initListViewListener();
	}

	private void initListViewListener() {
		camera_rightList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked label goes onto the tapped item first; this relies on clickView and
				// params having been set by onClick.
				clickView.setRightText(params[position]);
				switch(leftItemIndex){
				case 0:
					// Drops the three-character "fps" suffix added in onClick, giving back the raw
					// supported string before it is written to property 54789.
					String resolution_temp = params[position].substring(0, params[position].length() - 3);
					CameraProperties.getInstance().setStringPropertyValue(54789, resolution_temp);
					// Sends what 17 with no object, the same message that index 14 sends after its
					// change.
					Message msg_set_videosetting = AeeS91CameraActivity.flashUIHandler.obtainMessage(17,null);
					AeeS91CameraActivity.flashUIHandler.sendMessage(msg_set_videosetting);
					break;
				case 1:
					// The row position is written as the value itself, which matches the labels
					// only when the supported values run 0, 1, … in that order.
					CameraProperties.getInstance().setPropertyValue(55048,position);
					break;
				case 2:
					CameraProperties.getInstance().setPropertyValue(55047,position);
					break;
				case 3:
					currentCamera.getUpside().setValueByPosition(position);
					break;
				case 4:
					// Adds 1 because onClick labels value 1 as off and 2 as on, so row 0 writes 1.
					CameraProperties.getInstance().setPropertyValue(55049,position + 1);
					break;
				case 5:
					// Maps rows back to the 0, 5, 10 and 20 values labelled in onClick; any other
					// position writes nothing.
					if(position == 0){
						CameraProperties.getInstance().setPropertyValue(55041,0);
					}else if(position == 1){
						CameraProperties.getInstance().setPropertyValue(55041,5);
					}else if(position == 2){
						CameraProperties.getInstance().setPropertyValue(55041,10);
					}else if(position == 3){
						CameraProperties.getInstance().setPropertyValue(55041,20);
					}
					break;
				case 6:
					CameraProperties.getInstance().setPropertyValue(55043,position);
					break;
				case 7:
					currentCamera.getImageSize().setValueByPosition(position);
					// Sends the chosen size label as the object of a what 16 message.
					Message imageSizeMsg = AeeS91CameraActivity.flashUIHandler.obtainMessage(16, params[position]);
					AeeS91CameraActivity.flashUIHandler.sendMessage(imageSizeMsg);
					break;
				case 8:
					// Burst stores the visible row text in settingBurstShow instead of a position,
					// because the list dropped its first option and positions are shifted by one.
					TextView temp = (TextView)view.findViewById(R.id.drone_item_leftlist);
					AeeApplication.getInstance().settingBurstShow = temp.getText().toString().trim();
					break;
				case 9:
					currentCamera.getTimeLapseInterval().setValueByPosition(position);
					break;
				case 10:
					currentCamera.getDateStamp().setValueByPosition(position);
					break;
				case 11:
					currentCamera.getWhiteBalance().setValueByPosition(position);
					break;
				case 12:
					CameraProperties.getInstance().setPropertyValue(55044,position);
					break;
				case 13:
					CameraProperties.getInstance().setPropertyValue(55045,position);
					break;
				case 14://视频输出方式
					CameraProperties.getInstance().setPropertyValue(55046,position); //ntsc/pal
					try {
						TimeUnit.MILLISECONDS.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//update resolution
					videoResolutionView.setRightText(CameraProperties.getInstance().getCurrentStringPropertyValue(54789) + "fps");
					// Position 0 sets mode 0, matching initData's NTSC rule when the first
					// supported value is 0.
					if(position == 0){
						currentVideoOutputMode = 0;
					}else{
						currentVideoOutputMode = 1;
					}
					Message msg_setting_change = AeeS91CameraActivity.flashUIHandler.obtainMessage(17,null);    //notify camera activity
					AeeS91CameraActivity.flashUIHandler.sendMessage(msg_setting_change);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clears the highlight left by the previous item before anything new is shown.
		if(!selectedItem_list.isEmpty() && selectedItem_list.get(0) != null){  //if there is item clicked, then make it normal background
			selectedItem_list.get(0).setBackgroundColor(Color.TRANSPARENT);
			selectedItem_list.clear();
		}
		// Hides both right-side panels so that only the branch below decides what appears.
		wifisetting_layout.setVisibility(View.GONE);
		right_listContent.setVisibility(View.GONE);
		clickView = (SettingsItemViewWithArrow) v;
		// Unboxes the item's global key; every view given this listener is a key in the map.
		switch(leftItem_map.get(v))
		{
		case 0:
			leftItemIndex = 0;
			List videoSettingList = CameraProperties.getInstance().getSupportedStringPropertyValues(54789);
			params = new String[videoSettingList.size()];
			for(int index = 0; index < videoSettingList.size(); index ++) {
				// Each supported string gets "fps" appended for display; list case 0 strips it
				// again.
				params[index] = (String) videoSettingList.get(index) + "fps";
			}
			setRightListContent(clickView, R.string.resolution);
			break;
		case 1:
			leftItemIndex = 1;
			List<Integer> bitRateList = CameraProperties.getInstance().getSupportedPropertyValues(55048);
			params = new String[bitRateList.size()];
			for(int index = 0; index < bitRateList.size(); index++) {
				// Bit rate value 0 becomes the hight label, and any other value becomes common.
				if(bitRateList.get(index) == 0) {
					params[index] = getResources().getString(R.string.hight);
				} else {
					params[index] = getResources().getString(R.string.common);
				}
			}
			setRightListContent(clickView, R.string.bit_rate);
			break;
		case 2:
			leftItemIndex = 2;
			List<Integer> sensitiveList = CameraProperties.getInstance().getSupportedPropertyValues(55047);
			params = new String[sensitiveList.size()];
			for(int index = 0; index < sensitiveList.size(); index++) {
				// Maps values 0, 1 and 2 to wide, middle and narrow labels in the list's own
				// order.
				if(sensitiveList.get(index) == 0) {
					params[index] = getResources().getString(R.string.vastitude);
				} else if(sensitiveList.get(index) == 1) {
					params[index] = getResources().getString(R.string.middle);
				} else if(sensitiveList.get(index) == 2) {
					params[index] = getResources().getString(R.string.narrow);
				}
			}
			setRightListContent(clickView, R.string.drone_setting_view);
			break;
		case 3:
			leftItemIndex = 3;
			params = currentCamera.getUpside().getValueList();
			setRightListContent(clickView, R.string.upside);
			break;
		case 4:
			leftItemIndex = 4;
			List<Integer> datestamps = CameraProperties.getInstance().getSupportedPropertyValues(55049);
			params = new String[datestamps.size()];
			for(int index = 0; index < datestamps.size(); index++) {
				// Value 1 is labelled off and 2 on, which pairs with the position + 1 write in the
				// list handler.
				if(datestamps.get(index) == 1) {
					params[index] = getResources().getString(R.string.setting_off);
				} else if(datestamps.get(index) == 2) {
					params[index] = getResources().getString(R.string.setting_on);
				}
			}
			setRightListContent(clickView, R.string.setting_datestamp);
			break;
		case 5:
			leftItemIndex = 5;
			List<Integer> autoStartRecordList = CameraProperties.getInstance().getSupportedPropertyValues(55041);
			params = new String[autoStartRecordList.size()];
			for(int index = 0; index < autoStartRecordList.size(); index++) {
				// Values 0, 5, 10 and 20 become off and the 5 s, 10 s and 20 s labels; list case 5
				// maps the positions back to these values.
				if(autoStartRecordList.get(index) == 0) {
					params[index] = getResources().getString(R.string.setting_off);
				} else if(autoStartRecordList.get(index) == 5) {
					params[index] = getResources().getString(R.string.autostart_5s);
				} else if(autoStartRecordList.get(index) == 10) {
					params[index] = getResources().getString(R.string.autostart_10s);
				} else if(autoStartRecordList.get(index) == 20) {
					params[index] = getResources().getString(R.string.autostart_20s);
				}
			}
			setRightListContent(clickView, R.string.autostartrecord);
			break;
		case 6:
			leftItemIndex = 6;
			List<Integer> loopbackList = CameraProperties.getInstance().getSupportedPropertyValues(55043);
			params = new String[loopbackList.size()];
			for(int index = 0; index < loopbackList.size(); index++) {
				if(loopbackList.get(index) == 0) {
					params[index] = getResources().getString(R.string.setting_off);
				} else {
					params[index] = getResources().getString(R.string.setting_on);
				}
			}
			setRightListContent(clickView, R.string.setup_loop_back);
			break;
		case 7:
			leftItemIndex = 7;
			params = currentCamera.getImageSize().getValueArrayString();
			setRightListContent(clickView, R.string.resolution);
			break;
		case 8:
			leftItemIndex = 8;
			params = currentCamera.getBurst().getValueList();
			//drop the first burst option
			String [] params_short = new String[params.length-1];
			for(int i = 0;i < params_short.length;i++){
				params_short[i] = params[i+1] ;
			}
			params = params_short;

			setRightListContent(clickView, R.string.burst);
			break;
		case 9:
			leftItemIndex = 9;
			String[] intervalList = currentCamera.getTimeLapseInterval().getValueStringList();
			params = new String[intervalList.length];
			for(int index = 0; index < intervalList.length; index++) {
				// Long interval strings are matched by substring to short labels; for example, "30
				// Sec" becomes "30s" and "1 Min" becomes "60s".
				if(intervalList[index].contains("1 Sec")) {
					params[index] = "1s";
				}else if(intervalList[index].contains("2 Sec")) {
					params[index] = "2s";
				}else if(intervalList[index].contains("3 Sec")) {
					params[index] = "3s";
				}else if(intervalList[index].contains("5 Sec")) {
					params[index] = "5s";
				}else if(intervalList[index].contains("10 Sec")) {
					params[index] = "10s";
				}else if(intervalList[index].contains("30 Sec")) {
					params[index] = "30s";
				}else if(intervalList[index].contains("1 Min")) {
					params[index] = "60s";
				}
			}
			setRightListContent(clickView, R.string.interval);
			break;
		case 10:
			leftItemIndex = 10;
			params = currentCamera.getDateStamp().getValueList();
			setRightListContent(clickView, R.string.setting_datestamp);
			break;
		case 11:
			leftItemIndex = 11;
			params = currentCamera.getWhiteBalance().getValueList();
			setRightListContent(clickView, R.string.setting_awb);
			break;
		case 12:
			leftItemIndex = 12;
			List<Integer> selftimerlamplist = CameraProperties.getInstance().getSupportedPropertyValues(55044);
			params = new String[selftimerlamplist.size()];
			for(int index = 0; index < selftimerlamplist.size(); index ++) {
				if(selftimerlamplist.get(index) == 0) {
					params[index] = getResources().getString(R.string.setting_off);
				}else {
					params[index] = getResources().getString(R.string.setting_on);
				}
			}
			setRightListContent(clickView, R.string.setup_selflamp);
			break;
		case 13:
			leftItemIndex = 13;
			List<Integer> keyList = CameraProperties.getInstance().getSupportedPropertyValues(55045);
			params = new String[keyList.size()];
			for(int index = 0; index < keyList.size(); index ++) {
				if(keyList.get(index) == 0) {
					params[index] = getResources().getString(R.string.setting_off);
				}else if(keyList.get(index) == 1) {
					params[index] = getResources().getString(R.string.medium);
				}else if(keyList.get(index) == 2) {
					params[index] = getResources().getString(R.string.standard);
				}
			}
			setRightListContent(clickView, R.string.setup_key_tone);
			break;
			case 14: //视频输出方式
				leftItemIndex = 14;
				List<Integer> systemTypeList = CameraProperties.getInstance().getSupportedPropertyValues(55046);    //ntsc/pal
				params = new String[systemTypeList.size()];
				for(int index = 0;index < systemTypeList.size();index ++){
					// Supported value 0 is shown as NTSC and every other value as PAL.
					if(systemTypeList.get(index) == 0){
						params[index] = "NTSC";
					}else{
						params[index] = "PAL";
					}
				}
				setRightListContent(clickView,R.string.setup_system_type);
				break;
		case 15:
			leftItemIndex = 15;
			// Cases 15 to 17 highlight the item themselves because they do not go through
			// setRightListContent.
			clickView.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(clickView);
			// Formatting is offered only when an SD card is present; otherwise a toast appears and
			// the highlight stays until the next click.
			if(!CameraProperties.getInstance().isSDCardExist()){
				Toast.makeText(AeeS91CameraSettingActivity.this, getResources().getString(R.string.no_sdCard), Toast.LENGTH_SHORT).show();
			}else{
				showNoticeDialog(0);
			}
			break;
		case 16:
			leftItemIndex = 16;
			clickView.setBackgroundResource(R.drawable.settings_item_pressed);
			selectedItem_list.add(clickView);
			showNoticeDialog(1);
			break;
		case 17:
			leftItemIndex = 17;
			clickView.setBackgroundResource(R.drawable.settings_item_pressed);
		    selectedItem_list.add(clickView);
			final Button bt_cancel = (Button)findViewById(R.id.s91wifisetting_cancel);
			final Button bt_confirm = (Button)findViewById(R.id.s91wifisetting_confirm);
			final EditText et_ssid = (EditText)findViewById(R.id.s91new_ssid);
			final EditText et_password =(EditText)findViewById(R.id.s91new_password);
			final EditText confirm_password = (EditText)findViewById(R.id.s91confirm_password);
			// The form fields are emptied each time the item is opened.
			et_ssid.setText("");
			et_password.setText("");
			confirm_password.setText("");
			// The current SSID and password are captured when the form opens and compared when
			// confirm is pressed.
			final String name = CameraProperties.getInstance().getCameraSsid();
			final String password_s91 = CameraProperties.getInstance().getCameraPassword();
			wifisetting_layout.setVisibility(View.VISIBLE);
			right_listContent.setVisibility(View.GONE);
			// Confirm and cancel listeners are replaced on every opening, so they always use this
			// opening's captured values.
			bt_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String edit_ssid = et_ssid.getText().toString();
					String edit_password = et_password.getText().toString();
					String newConfirmpassword = confirm_password.getText().toString();
					// Checks run in order: SSID up to 20 characters, password 8 to 10 characters,
					// then a matching confirmation; a 7-character password shows password_limit
					// and leaves the form open.
					if (edit_ssid.length() > 20){
						Toast.makeText(AeeS91CameraSettingActivity.this,R.string.camera_name_limit, Toast.LENGTH_SHORT).show();
					}else{
						if (edit_password.length() > 10 ||edit_password.length() < 8){
							Toast.makeText(AeeS91CameraSettingActivity.this,R.string.password_limit, Toast.LENGTH_SHORT).show();
						} else {
							if (!edit_password.equals(newConfirmpassword)){
								Toast.makeText(AeeS91CameraSettingActivity.this,R.string.passwordnotsame,Toast.LENGTH_SHORT).show();
							} else {
								wifisetting_layout.setVisibility(View.GONE);
								selectedItem_list.get(0).setBackgroundColor(Color.TRANSPARENT);
								selectedItem_list.clear();//the item background will change after press confirm button
								// Each value is sent only when it differs from the captured one
								// and is not empty.
								if (!name.equals(edit_ssid) && !TextUtils.isEmpty(edit_ssid))
									CameraProperties.getInstance().setCameraSsid(edit_ssid);
								if (!password_s91.equals(newConfirmpassword)  && !TextUtils.isEmpty(newConfirmpassword))
									CameraProperties.getInstance().setCameraPassword(newConfirmpassword);
							}
						}
					}
					// The flag is set on every confirm press, including presses that fail
					// validation.
					WifiCheck.WIFIINFOCHANGE = true;
				}
			});
			bt_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					wifisetting_layout.setVisibility(View.GONE);
					selectedItem_list.get(0).setBackgroundColor(Color.TRANSPARENT);
					selectedItem_list.clear();// cancel button the item background will change
				}
			});
			break;
		}
	}

	/**
	 * Callers must assign params first, because the adapter reads that field directly; the adapter
	 * is created once, and later calls refresh it and scroll back to the top.
	 */
	private void setRightListContent(SettingsItemViewWithArrow clickView, int resId){
		clickView.setBackgroundResource(R.drawable.settings_item_pressed);
		selectedItem_list.add(clickView);
		right_listContent.setVisibility(View.VISIBLE);
		tv_listTitle.setText(resId);
		if(adapter == null){
			adapter = new SettingAdapter();
			camera_rightList.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
			camera_rightList.setSelection(0);
		}
	}


	@Override
	public void onBackPressed() {
		// Back clears the Wi-Fi change flag and returns RESULT_OK, the same as a background tap.
		WifiCheck.WIFIINFOCHANGE = false;
		setResult(RESULT_OK, new Intent());
		super.onBackPressed();
	}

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
			if (Math.abs(upX - downX) > 5
					|| Math.abs(upY - downY) > 5) {
				return true;
			} else {
				WifiCheck.WIFIINFOCHANGE = false;
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		}
		return true;
	}

	private void showNoticeDialog(int type){
		// Type 0 asks to confirm a format, and any other type asks to confirm a reset.
		if(type == 0){
			showWarningPopupWindow(getString(R.string.sure_format),getString(R.string.sure),getString(R.string.cancel),type);
		}else{
			showWarningPopupWindow(getString(R.string.sure_nesignation),getString(R.string.sure),getString(R.string.cancel),type);
		}
	}

	/*
	悬浮窗显示
	 */
	private void showWarningPopupWindow(String warnWords,String confirm,String cancel,final int flag){
		View view = View.inflate(this, R.layout.dialog_warning, null);
		TextView tv_warn = (TextView) view.findViewById(R.id.warn_tv);
		TextView tv_sure = (TextView) view.findViewById(R.id.sure_tv);
		TextView tv_cancel = (TextView) view.findViewById(R.id.cancel_tv);
		tv_warn.setText(warnWords);
		tv_sure.setText(confirm);
		tv_cancel.setText(cancel);
		// Focusable and outside-touchable with a transparent background, so taps outside dismiss
		// the popup.
		final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setFocusable(true);
		// Centred on the root view, then shifted 105 dp to the right.
		pw.showAtLocation(mRootView, Gravity.CENTER,DensityUtil.dp2px(this,105), 0);
		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				// Both buttons clear the highlight set when the item was tapped.
				selectedItem_list.get(0).setBackgroundColor(Color.TRANSPARENT);
				selectedItem_list.clear();//the item background will change after press confirm button
				if(flag == 0){
					//format
					new FormatSDCard(settingHandler).start();
				}else{
					//reset camera
					CameraProperties.getInstance().setPropertyValue(55050, 1);
					ExitApp.getInstance().exit();
				}
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				selectedItem_list.get(0).setBackgroundColor(Color.TRANSPARENT);
				selectedItem_list.clear();// cancel button the item background will change
			}
		});
	}

	/**
	 * Turns format start, success and failure messages into toasts; any other what value is
	 * ignored.
	 */
	private Handler settingHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case AeeApplication.MESSAGE_FORMAT_SUCCESS:
				Toast.makeText(AeeS91CameraSettingActivity.this, R.string.formatsuccess, Toast.LENGTH_SHORT).show();
				break;
			case AeeApplication.MESSAGE_FORMAT_FAILED:
				Toast.makeText(AeeS91CameraSettingActivity.this, R.string.formatfail, Toast.LENGTH_SHORT).show();
				break;
			case AeeApplication.MESSAGE_FORMAT_SD_START:
				Toast.makeText(AeeS91CameraSettingActivity.this, AeeS91CameraSettingActivity.this.getResources().getString(R.string.startformat), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * Serves rows straight from params; getItem returns null and getItemId returns 0, so rows are
	 * identified only by position.
	 */
	private class SettingAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return params.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given, and caches its text view in the
			// tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(AeeS91CameraSettingActivity.this, R.layout.rightlist_item_content, null);
				holder.tv_content = (TextView) convertView.findViewById(R.id.drone_item_leftlist);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_content.setText(params[position]);
			return convertView;
		}

		/**
		 * Caches the row's single text view so recycled rows skip findViewById.
		 */
		private class ViewHolder{
			TextView tv_content;
		}
	}

}
