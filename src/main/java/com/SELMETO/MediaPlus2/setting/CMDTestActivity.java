/*
 * A debug screen that lists camera commands and sends the tapped one through the ControlCMD
 * singleton, showing the outcome in a toast, while a scrolling text log records timestamped send
 * and receive messages that arrive in handleMessage. initView builds the ordered SendMsg list,
 * which both feeds the CMDAdapter and is indexed by row position in the click handler, so list
 * order and the switch cases must stay aligned. isRun, set by onResume and cleared by onPause,
 * gates the repeating photo thread.
 */
package com.SELMETO.MediaPlus2.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.adapter.CMDAdapter;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.playback.RemoteFileManagerTestActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus3.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CMDTestActivity extends MuviBaseActivity {

	private TextView showInfo;
	private ListView list;

	private List<SendMsg> msgList;

	/**
	 * Read by the photo loop thread and written on the UI thread in onResume and onPause; it is
	 * true only while the screen is in the foreground.
	 */
	boolean isRun = false;

	/**
	 * Pattern used by getNowTime to prefix each log line, giving text such as 2015-01-01 00:00:00.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmd_test);
		initView();
	}

	@Override
	protected void onResume() {
		isRun = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isRun = false;
		super.onPause();
	}

	/**
	 * 自动拍照
	 */
	private void autoTakePhoto() {
		// Sends a photo command every two seconds until isRun turns false; the flag is checked
		// once per pass, so one more command can go out after onPause. An exception in one pass is
		// printed and the loop carries on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRun) {
					try {
						takePhoto();
						Thread.sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// Fires the take-photo command; the Boolean reply is read into bl but nothing is shown to
		// the user.
		ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				boolean bl = (Boolean) object;
			}
		}, Constants.AMBA_TAKE_PHOTO);
	}

	/*
	 * 初始化视图
	 */
	private void initView() {
		showInfo = (TextView) findViewById(R.id.showInfo);
		list = (ListView) findViewById(R.id.listView1);

		// Row position is the index into this list, and the click handler switches on that
		// position rather than on the trailing number passed to each SendMsg, so several entries
		// sharing 18 or 19 there does not clash.
		msgList = new ArrayList<>();
		msgList.add(new SendMsg("开始会话", 0));
		msgList.add(new SendMsg("停止会话", 1));
		msgList.add(new SendMsg("开始录像", 2));
		msgList.add(new SendMsg("停止录像", 3));
		msgList.add(new SendMsg("拍照", 4));
		msgList.add(new SendMsg("停止连拍", 5));
		msgList.add(new SendMsg("查看SD卡文件", Constants.AMBA_LS, null, null, 6));
		 
		
		
		
		// From this row (position 7) on, each SendMsg carries the command constant and key that
		// the click handler sends unchanged, so a new query only needs a row here as long as its
		// position is covered by a case.
		msgList.add(new SendMsg("产品信息", Constants.AMBA_GET_SETTING, null, "get_dv_info", 7)); 
		msgList.add(new SendMsg("客制化机型", Constants.AMBA_GET_SETTING, null, "get_dv_pid", 8)); 
		msgList.add(new SendMsg("WIFI模块信息", Constants.AMBA_GET_SETTING, null, "get_wifi_kit", 9)); 
		msgList.add(new SendMsg("电池信息", Constants.AMBA_GET_SETTING, null, "get_dv_bat", 10)); 
		msgList.add(new SendMsg("文件系统信息", Constants.AMBA_GET_SETTING, null, "get_dv_fs", 11)); 
		msgList.add(new SendMsg("模式信息", Constants.AMBA_GET_SETTING, null, "get_dv_mode", 12)); 
		msgList.add(new SendMsg("录像计时", Constants.AMBA_GET_SETTING, null, "video_time", 13)); 
		msgList.add(new SendMsg("录像状态", Constants.AMBA_GET_SETTING, null, "get_video_state", 14));
		msgList.add(new SendMsg("开机状态", Constants.AMBA_GET_SETTING, null, "get_dv_config", 15));  
		msgList.add(new SendMsg("工作状态", Constants.AMBA_GET_SETTING, null, "get_dv_state", 16)); 
		msgList.add(new SendMsg("获取相机时间", Constants.AMBA_GET_SETTING, null, "camera_clock", 17)); 
		msgList.add(new SendMsg("设置相机时间为 2015-01-01 00:00:00", Constants.AMBA_SET_SETTING, "2015-01-01 00:00:00", "camera_clock", 18));
		
		
		// Each setting below is added as a pair: the options row uses
		// AMBA_GET_SINGLE_SETTING_OPTIONS with the key in the third argument, and the value row
		// uses AMBA_GET_SETTING with the key in the fourth.
		msgList.add(new SendMsg("获取主机拍照参数  配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "photo_size", null, 18));
		msgList.add(new SendMsg("获取主机拍照参数", Constants.AMBA_GET_SETTING, null, "photo_size", 19));

		msgList.add(new SendMsg("获取主机视频参数  配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "video_resolution", null, 18));
		msgList.add(new SendMsg("获取主机视频参数  ", Constants.AMBA_GET_SETTING, null, "video_resolution", 19));
		
		msgList.add(new SendMsg("获取主机时钟  配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "camera_clock", null, 18));
		msgList.add(new SendMsg("获取主机时钟  ", Constants.AMBA_GET_SETTING, null, "camera_clock", 19));
		
		msgList.add(new SendMsg("获取主机视频格式  配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "setup_system_type", null, 18));
		msgList.add(new SendMsg("获取主机视频格式  ", Constants.AMBA_GET_SETTING, null, "setup_system_type", 19));
		
		msgList.add(new SendMsg("获取主机app状态   配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "app status", null, 18));
		msgList.add(new SendMsg("获取主机app状态   ", Constants.AMBA_GET_SETTING, null, "app status", 19));
		
		msgList.add(new SendMsg("码流输出参数    配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "stream_out_type", null, 18));
		msgList.add(new SendMsg("码流输出参数    ", Constants.AMBA_GET_SETTING, null, "stream_out_type", 19));
		
		msgList.add(new SendMsg("视频时间戳开关参数    配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "video_stamp", null, 18));
		msgList.add(new SendMsg("视频时间戳开关参数    ", Constants.AMBA_GET_SETTING, null, "video_stamp", 19));
		
		msgList.add(new SendMsg("照片时间戳    配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "video_stamp", null, 18));
		msgList.add(new SendMsg("照片时间戳    ", Constants.AMBA_GET_SETTING, null, "video_stamp", 19));
		
		msgList.add(new SendMsg(" 照片质量    配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "photo_quality", null, 18));
		msgList.add(new SendMsg(" 照片质量    ", Constants.AMBA_GET_SETTING, null, "photo_quality", 19));
		
		msgList.add(new SendMsg("快拍设置列表    配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "photo_shot_mode", null, 18));
		msgList.add(new SendMsg("快拍设置列表   ", Constants.AMBA_GET_SETTING, null, "photo_shot_mode", 19));
		
		msgList.add(new SendMsg("自动持续连拍    配置", Constants.AMBA_GET_SINGLE_SETTING_OPTIONS, "photo_tlm", null, 18));
		msgList.add(new SendMsg("自动持续连拍  ", Constants.AMBA_GET_SETTING, null, "photo_tlm", 19));

		// The adapter receives the same list the click handler indexes, so the list must not be
		// reordered after this point.
		CMDAdapter cmdAdapter = new CMDAdapter(this, msgList);
		list.setAdapter(cmdAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The do-while(false) runs the switch exactly once; a break inside a case only
				// leaves the switch.
				do {
					switch (arg2) {
					case 0:
						// Session启动
						ControlCMD.getInstance().startSesstion(new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(Object object) {
								// Boolean replies show a toast only on true; a false reply shows
								// nothing, and the same pattern repeats for cases 1 to 5.
								boolean bl = (Boolean) object;
								if (bl) {
									MyToast.showInfo("session 开始成功！", true);
								}
							}
						});
						break;

					case 1:
						// Session关闭
						ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(Object object) {
								boolean bl = (Boolean) object;
								if (bl) {
									MyToast.showInfo("session 停止成功！", true);
								}
							}
						}, Constants.AMBA_STOP_SESSION);
						break;

					case 2:
						// 录制开
						ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(Object object) {
								boolean bl = (Boolean) object;
								if (bl) {
									MyToast.showInfo("开始录像成功！", true);
								}
							}
						}, Constants.AMBA_RECORD_START);
						break;

					case 3:
						// 录制关
						ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(Object object) {
								boolean bl = (Boolean) object;
								if (bl) {
									MyToast.showInfo("停止录像成功！", true);
								}
							}
						}, Constants.AMBA_RECORD_STOP);
						break;

					case 4:
						// 拍照
						ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(Object object) {
								boolean bl = (Boolean) object;
								if (bl) {
									MyToast.showInfo("拍照成功！", true);
								}
							}
						}, Constants.AMBA_TAKE_PHOTO);
						break;

					case 5:
						// 停止连拍
						ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(Object object) {
								boolean bl = (Boolean) object;
								if (bl) {
									MyToast.showInfo("session 停止连续拍照成功！", true);
								}
							}
						}, Constants.AMBA_CONTINUE_CAPTURE_STOP);
						break;

					case 6:
						// 查看SD卡文件
						Intent it = new Intent(CMDTestActivity.this, RemoteFileManagerTestActivity.class);
						// Opens the remote file browser rather than sending a command from this
						// screen.
						startActivity(it);
						break;

					// These two rows send the row's own SendMsg and expect a ReceiveMsg
					// reply.
					case 7:  
						case 8:   
							ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
 
	 							@Override
								public void returnInfo(Object object) {
									ReceiveMsg msg = (ReceiveMsg) object;
									if (msg != null) {
										MyToast.showInfo(msg.toString(), true);
									}
								}
							}, msgList.get(arg2)); 
							break;  
						
					case 9:
					case 10: 
					case 11:  
					case 12:  
					case 13:  
					case 14:  
					case 15: 
					case 16: 
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 28:
					case 29:
					case 30:
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 37:
					case 38:
					case 39:
					case 40:
						// Positions 9 to 40 cover every remaining row of the 41-entry list,
						// sending that row's own SendMsg and toasting the ReceiveMsg text; a null
						// reply shows nothing.
						SendMsg msg = msgList.get(arg2);
						 
						ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

							@Override
							public void returnInfo(Object object) {
								ReceiveMsg msg = (ReceiveMsg) object;
								if (msg != null) {
									MyToast.showInfo(msg.toString(), true);
								}
							}
						}, msg);
						break;
						
					default:
						// Reached only for positions above 40, which the current 41-row list does
						// not produce; it builds a fresh session-start message instead of reading
						// from the list.
						SendMsg msgs = new SendMsg(Constants.AMBA_START_SESSION, 100, 0);
						ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
							
							@Override
							public void returnInfo(Object object) {
								ReceiveMsg msg = (ReceiveMsg) object;
								if (msg != null) {
									MyToast.showInfo(msg.toString(), true);
								}
							}
						}, msgs);
						
						
						break;
					} 
				} while (false);
				
			}
			 
		 
		});
	}
	
	/**
	 * Formats the current time with the shared pattern, for example 2015-01-01 00:00:00.
	 */
	private String getNowTime(){
		return df.format(new Date());
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 32779:
			// Outgoing traffic: the message object's text is appended as a new line with a
			// timestamp and the send label, so the log keeps growing for as long as the screen
			// lives.
			String value = getNowTime() + " 发送："+msg.obj.toString();
			showInfo.setText(showInfo.getText().toString() + "\n" + value);
			// The scroll is posted rather than run inline so it happens after this message is
			// handled and the appended text is in place; showInfo's parent must be the ScrollView
			// or the cast fails.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ScrollView sv = (ScrollView) showInfo.getParent();
					sv.fullScroll(ScrollView.FOCUS_DOWN);// 滚动到底
				}
			});
			break;

		case 32780:
		 
			// Incoming traffic, logged the same way with the receive label; value is declared in
			// the case above, which is legal because both cases share one switch scope.
			value = getNowTime() + " 接收："+msg.obj.toString();
			showInfo.setText(showInfo.getText().toString() + "\n" + value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ScrollView sv = (ScrollView) showInfo.getParent();
					sv.fullScroll(ScrollView.FOCUS_DOWN);// 滚动到底
				}
			});
			break;
		}

		// The base class still receives every message, including the two logged here.
		return super.handleMessage(msg);
	}
}
