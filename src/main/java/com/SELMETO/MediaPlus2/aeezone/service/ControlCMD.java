/*
 * Sends commands to the camera over the socket held by ControlThread and turns each JSON reply
 * into a ReceiveMsg, keeping shared status in fields of AeeApplication. getInstance creates the
 * single instance lazily and asks ControlThread to connect whenever the application's isConnect
 * flag is false. The synchronous cmd and its threaded overloads first open a session when the
 * stored token equals -1000, then send through sendMessegeForResult with a 3000 ms limit and parse
 * and check the reply. Most setters wait on a CountDownLatch for their callback, while record,
 * takePhoto, ResetVF and switchMode sleep a fixed time and then read whatever flag the callback
 * has written. Settings read after a session starts are kept in AeeApplication.cameraSettingMap.
 */
package com.SELMETO.MediaPlus2.aeezone.service;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.FileReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.FileSendMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.SendMsg;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.ResolveJson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

//向摄像头发送命令，返回信息
public class ControlCMD {
	/**
	 * The single instance, built by getInstance and set to null by disConnect, so the next
	 * getInstance builds a fresh one.
	 */
	private static ControlCMD controlCMD;
	/**
	 * Last battery value returned by getDvBat; it starts as "000" and keeps its previous value
	 * when a query gets no reply.
	 */
	private String dvBat = "000";

	/**
	 * Written on the callback's worker thread by record and read on the caller's thread after
	 * record's sleep, so it holds the result of the latest reply that has arrived.
	 */
	private boolean recordOprateSuccess = false;

	/**
	 * Assigned in the constructor from ControlThread.getInstance(). Every send, file transfer and
	 * disconnect in this class goes through it, and it stays set after disConnect.
	 */
	public static ControlThread controlThread;


	/** 信息传回接口 */
	public interface SocketInfoReTurnInfo {
		/**
		 * Runs on a worker thread, not the caller's. The object is a Boolean for startSession and
		 * the id-only cmd, and a ReceiveMsg, possibly null, for the cmd overload that takes a
		 * SendMsg.
		 */
		public void returnInfo(Object object);
	}

	private ControlCMD() {
		controlThread = ControlThread.getInstance();
	}

	/**
	 * Each call, not only the first, runs controlThread.connectSocket() when
	 * AeeApplication.isConnect is false. Every command below reaches the socket through
	 * getInstance(), so any of them may start a reconnect attempt first.
	 */
	public static ControlCMD getInstance() {
		if (controlCMD == null) {
			controlCMD = new ControlCMD();
		}
		if (!AeeApplication.getInstance().isConnect) {
			controlThread.connectSocket();
		}
		return controlCMD;
	}


	//start--到摄像头建立会话
	/**
	 * 建立会话，结果通过回调返回
	 *
	 * @param receiveInfo
	 */
	public void startSession(final SocketInfoReTurnInfo receiveInfo) {
		// Runs the private handshake on a new thread and passes its Boolean result to the
		// callback; with a null callback the result is dropped.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean result = startSession();
				if (null != receiveInfo) {
					receiveInfo.returnInfo(result);
				}
			}
		}).start();
	}

	/**
	 * Sets the application's session flag, then gives up at once when more than five errors have
	 * been counted. Otherwise it sends AMBA_START_SESSION with token 0 and checks the reply
	 * against 257. On success the reply's param becomes the new token and the error count goes
	 * back to 0. A failed check or an exception adds one to iErrorCount and clears
	 * isConnectCamera. Within this class the count is reset only on success.
	 */
	private boolean startSession() {
		AeeApplication.getInstance().session = true;
		// Example: after six failures iErrorCount is 6, and since 6 > 5 isConnect becomes false
		// and nothing is sent. session stays true on this return because it is cleared only after
		// a reply text is read.
		if (AeeApplication.getInstance().iErrorCount > 5) { // 错误次数过多，标记为未连接
			AeeApplication.getInstance().isConnect = false;
			return false;
		}
		try {

			SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_START_SESSION, 0,
					null, null);
			String jsonMsg = sendMsg.toJson();
			// Goes through getInstance(), so a reconnect may be attempted before the handshake is
			// sent.
			String midMsg = getInstance().sendMessegeForResult(jsonMsg);
			// 返回数据前面可能带有其他内容，取最后一个"{"开始的部分；数据过短时重发一次
			String startSession;
			// A reply of 15 characters or fewer counts as incomplete: after 1080 ms the same JSON
			// is sent once more. Otherwise only the text from the last "{" onward is kept, so
			// "ab{"rval":0}" becomes "{"rval":0}". If the resent reply has no "{", lastIndexOf
			// gives -1, substring throws, and the catch counts an error.
			if (midMsg.length() > 15) {
				startSession = midMsg.substring(midMsg.lastIndexOf("{"));
			} else {// 重发一次命令
				try {
					Thread.sleep(1080);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String midMsg2 = getInstance().sendMessegeForResult(
						jsonMsg);
				startSession = midMsg2.substring(midMsg2.lastIndexOf("{"));
			}
			// Cleared once a reply text is in hand and before it is parsed; an exception thrown
			// before this line leaves the flag set.
			AeeApplication.getInstance().session = false;
			ReceiveMsg receiveMsg = ResolveJson.resolveNormalInfo(startSession,ReceiveMsg.class);

			if (ResolveJson.checkRval(receiveMsg,
					257)) {
				// Later messages carry this token. parseInt throws when param is not an integer
				// string, and the catch below then treats the handshake as failed.
				AeeApplication.getInstance().token = Integer
						.parseInt(receiveMsg.getParam().toString());
				AeeApplication.getInstance().iErrorCount = 0;
				AeeApplication.getInstance().isConnectCamera = true;
				return true;
			} else {
				AeeApplication.getInstance().iErrorCount++;
				AeeApplication.getInstance().isConnectCamera = false;
			}
			return false;
		} catch (Exception e) {
			AeeApplication.getInstance().iErrorCount++;
			AeeApplication.getInstance().isConnectCamera = false;
			e.printStackTrace();
			return false;
		}
	}
	//to end

	//start--获取DV的状态
	public boolean getAllCameraSettings() {
		getAllCurrentSettingOneTime();
		return getAllCurrentSettingForNotRepeat();
	}

	/**
	 *  建立通讯会话后，获取DV全部状态值
	 */
	private boolean getAllCurrentSettingOneTime() {
		boolean flag = false;
		try {
			SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_GET_ALL_CURRENT_SETTINGS,
					AeeApplication.getInstance().token, null, null);
			int msgType = sendMsg.getMsg_id();
			ReceiveMsg receiveMsgGetSomeSetting = getInstance().cmd(sendMsg);

			if ((receiveMsgGetSomeSetting != null)
					&& (receiveMsgGetSomeSetting.getRval() >= 0)
					&& (receiveMsgGetSomeSetting.getMsg_id() == msgType)) {
				String allSettingJson = receiveMsgGetSomeSetting.getParam()
						.toString();
				// The whole map is replaced, not merged; the per-key pass that runs next reads
				// this new map.
				AeeApplication.getInstance().cameraSettingMap = AppUtil
						.getMapFromString(allSettingJson);
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 逐项获取状态表中仍缺失的摄像头状态值
	 */
	private boolean getAllCurrentSettingForNotRepeat() {
		// This is a reference to the application's map, not a copy, so each put below changes
		// cameraSettingMap directly.
		Map<String, String> settingMap = AeeApplication.getInstance().cameraSettingMap;
		try {
			// video_resolution
			String type = "video_resolution";
			String name = "获取主机视频参数 ";
			// The same test is used for every key below: only a null lookup counts as missing, so
			// any stored value, even an empty string, skips the query.
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetVideoResolution = new SendMsg(name, 1, null,
						type, 21);
				ReceiveMsg receiveMsgGetVideoResolution = getInstance().cmd(
						sendMsgGetVideoResolution);

				// All three checks must pass: a reply arrived, its rval is non-negative, and it
				// echoes the requested key. The last check keeps a reply to a different query from
				// being stored under this key.
				if ((null != receiveMsgGetVideoResolution)
						&& (receiveMsgGetVideoResolution.getRval() >= 0)
						&& (receiveMsgGetVideoResolution.getType()
								.equals(type))) {
					settingMap.put(type, receiveMsgGetVideoResolution
							.getParam().toString());
					String video_resolution = AeeApplication.getInstance().cameraSettingMap
							.get(type);
				}
			}
			// video_fov
			type = "video_fov";
			name = "录像设置中视角 ";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetVideoFov = new SendMsg(name, 1, null, type,
						21);
				ReceiveMsg receiveMsgGetVideoFov = getInstance().cmd(
						sendMsgGetVideoFov);

				if ((null != receiveMsgGetVideoFov)
						&& (receiveMsgGetVideoFov.getRval() >= 0)
						&& (receiveMsgGetVideoFov.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetVideoFov.getParam()
							.toString());
				}
			}
			// video_quality
			type = "video_quality";
			name = "比特率 ";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetVideoQuality = new SendMsg(name, 1, null,
						type, 21);
				ReceiveMsg receiveMsgGetVideoQuality = getInstance().cmd(
						sendMsgGetVideoQuality);

				if ((null != receiveMsgGetVideoQuality)
						&& (receiveMsgGetVideoQuality.getRval() >= 0)
						&& (receiveMsgGetVideoQuality.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetVideoQuality.getParam()
							.toString());
				}
			}
			// photo_size
			type = "photo_size";
			name = "获取主机拍照参数 ";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetPhotoSize = new SendMsg(name, 1, null, type,
						21);
				ReceiveMsg receiveMsgGetPhotoSize = getInstance().cmd(
						sendMsgGetPhotoSize);

				if ((null != receiveMsgGetPhotoSize)
						&& (receiveMsgGetPhotoSize.getRval() >= 0)
						&& (receiveMsgGetPhotoSize.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetPhotoSize.getParam()
							.toString());
				}
			}
			// photo_selftimer
			type = "photo_selftimer";
			name = "定时启动拍照 ";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetPhotoSelftimer = new SendMsg(name, 1, null,
						type, 21);
				ReceiveMsg receiveMsgGetPhotoSelftimer = getInstance().cmd(
						sendMsgGetPhotoSelftimer);

				if ((null != receiveMsgGetPhotoSelftimer)
						&& (receiveMsgGetPhotoSelftimer.getRval() >= 0)
						&& (receiveMsgGetPhotoSelftimer.getType()
								.equals(type))) {
					settingMap.put(type, receiveMsgGetPhotoSelftimer
							.getParam().toString());
				}
			}
			// photo_tlm
			type = "photo_tlm";
			name = "定时启动拍照";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetPhotoTLM = new SendMsg(name, 1, null, type,
						21);
				ReceiveMsg receiveMsgGetPhotoTLM = getInstance().cmd(
						sendMsgGetPhotoTLM);

				if ((null != receiveMsgGetPhotoTLM)
						&& (receiveMsgGetPhotoTLM.getRval() >= 0)
						&& (receiveMsgGetPhotoTLM.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetPhotoTLM.getParam()
							.toString());
				}
			}
			// video_loop_back
			type = "video_loop_back";
			name = "录影内容循环覆盖";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetVideoLoopBack = new SendMsg(name, 1, null,
						type, 21);
				ReceiveMsg receiveMsgGetVideoLoopBack = getInstance().cmd(
						sendMsgGetVideoLoopBack);

				if ((null != receiveMsgGetVideoLoopBack)
						&& (receiveMsgGetVideoLoopBack.getRval() >= 0)
						&& (receiveMsgGetVideoLoopBack.getType()
								.equals(type))) {
					settingMap.put(type, receiveMsgGetVideoLoopBack
							.getParam().toString());
				}
			}
			// video_flip_rotate
			type = "video_flip_rotate";
			name = "图像180°翻转";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetVideoFlipRotate = new SendMsg(name, 1, null,
						type, 21);
				ReceiveMsg receiveMsgGetVideoFlipRotate = getInstance().cmd(
						sendMsgGetVideoFlipRotate);

				if ((null != receiveMsgGetVideoFlipRotate)
						&& (receiveMsgGetVideoFlipRotate.getRval() >= 0)
						&& (receiveMsgGetVideoFlipRotate.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetVideoFlipRotate
							.getParam().toString());
				}
			}
			// key_tone
			type = "key_tone";
			name = "提示音";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetKeyTone = new SendMsg(name, 1, null, type,
						21);
				ReceiveMsg receiveMsgGetKeyTone = getInstance().cmd(
						sendMsgGetKeyTone);

				if ((null != receiveMsgGetKeyTone)
						&& (receiveMsgGetKeyTone.getRval() >= 0)
						&& (receiveMsgGetKeyTone.getType()
								.equals(type))) {
					settingMap.put(type, receiveMsgGetKeyTone.getParam()
							.toString());
				}
			}
			// setup_selflamp
			type = "setup_selflamp";
			name = "状态指示灯";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetSetupSelflamp = new SendMsg(name, 1, null,
						type, 21);
				ReceiveMsg receiveMsgGetSetupSelflamp = getInstance().cmd(
						sendMsgGetSetupSelflamp);

				if ((null != receiveMsgGetSetupSelflamp)
						&& (receiveMsgGetSetupSelflamp.getRval() >= 0)
						&& (receiveMsgGetSetupSelflamp.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetSetupSelflamp.getParam()
							.toString());
				}
			}
			// setup_poweroff
			type = "setup_poweroff";
			name = "显示屏自动进入待机";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetSetupPoweroff = new SendMsg(name, 1, null,
						type, 21);
				ReceiveMsg receiveMsgGetSetupPoweroff = getInstance().cmd(
						sendMsgGetSetupPoweroff);

				if ((null != receiveMsgGetSetupPoweroff)
						&& (receiveMsgGetSetupPoweroff.getRval() >= 0)
						&& (receiveMsgGetSetupPoweroff.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetSetupPoweroff.getParam()
							.toString());
				}
			}
			// video_standard
			type = "video_standard";
			name = "电视输出格式";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetVideoStandard = new SendMsg(name, 1, null,
						type, 21);
				ReceiveMsg receiveMsgGetVideoStandard = getInstance().cmd(
						sendMsgGetVideoStandard);

				if ((null != receiveMsgGetVideoStandard)
						&& (receiveMsgGetVideoStandard.getRval() >= 0)
						&& (receiveMsgGetVideoStandard.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetVideoStandard.getParam()
							.toString());
				}
			}
			// camera_clock
			type = "camera_clock";
			name = "获取相机时间";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetCameraRollTime = new SendMsg(name, 1, null,
						type, 21);
				ReceiveMsg receiveMsgGetCameraRollTime = getInstance().cmd(
						sendMsgGetCameraRollTime);

				if ((null != receiveMsgGetCameraRollTime)
						&& (receiveMsgGetCameraRollTime.getRval() >= 0)
						&& (receiveMsgGetCameraRollTime.getType()
								.equals(type))) {
					settingMap.put(type, receiveMsgGetCameraRollTime
							.getParam().toString());
				}
			}
			// language
			type = "language";
			name = "DV端语言";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetLanguage = new SendMsg(name, 1, null, type,
						21);
				ReceiveMsg receiveMsgGetLanguage = getInstance().cmd(
						sendMsgGetLanguage);

				if ((null != receiveMsgGetLanguage)
						&& (receiveMsgGetLanguage.getRval() >= 0)
						&& (receiveMsgGetLanguage.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetLanguage.getParam()
							.toString());
				}
			}
			// app_status
			type = "app_status";
			name = "获取主机app状态";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetAppStatus = new SendMsg(name, 1, null, type,
						21);
				ReceiveMsg receiveMsgGetAppStatus = getInstance().cmd(
						sendMsgGetAppStatus);

				if ((null != receiveMsgGetAppStatus)
						&& (receiveMsgGetAppStatus.getRval() >= 0)
						&& (receiveMsgGetAppStatus.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetAppStatus.getParam()
							.toString());
				}
				// Only app_status is also converted, by AppUtil.getAppStatus, and copied into
				// appStatus. This runs even when the reply was rejected, and the map lookup then
				// passes null. The conversion runs only when app_status was missing on entry, so a
				// value from the bulk read leaves appStatus as it was.
				int appStatus = AppUtil.getAppStatus(AeeApplication
						.getInstance().cameraSettingMap.get("app_status"));
				AeeApplication.getInstance().appStatus = appStatus;
			}
			// get_dv_fs
			type = "get_dv_fs";
			name = "文件系统信息 ";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetDVFS = new SendMsg(name, 1, null, type,
						21);
				ReceiveMsg receiveMsgGetDVFS = getInstance().cmd(
						sendMsgGetDVFS);

				if ((null != receiveMsgGetDVFS)
						&& (receiveMsgGetDVFS.getRval() >= 0)
						&& (receiveMsgGetDVFS.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetDVFS.getParam()
							.toString());
				}
			}
			// get_dv_bat
			type = "get_dv_bat";
			name = "电池信息";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetDVBat = new SendMsg(name, 1, null, type,
						21);
				ReceiveMsg receiveMsgGetDVBat = getInstance().cmd(
						sendMsgGetDVBat);

				if ((null != receiveMsgGetDVBat)
						&& (receiveMsgGetDVBat.getRval() >= 0)
						&& (receiveMsgGetDVBat.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetDVBat.getParam()
							.toString());
				}
			}
			// get_dv_info
			type = "get_dv_info";
			name = "产品信息 ";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgGetDVInfo = new SendMsg(name, 1, null, type,
						21);
				ReceiveMsg receiveMsgGetDVInfo = getInstance().cmd(
						sendMsgGetDVInfo);

				if ((null != receiveMsgGetDVInfo)
						&& (receiveMsgGetDVInfo.getRval() >= 0)
						&& (receiveMsgGetDVInfo.getType().equals(type))) {
					settingMap.put(type, receiveMsgGetDVInfo.getParam()
							.toString());
				}
			}

			// record_mode
			type = "record_mode";
			// record_mode and photo_mode are queried with the same rule and stored under their own
			// keys.
			name = "执行模式 ";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgRecordMode=new SendMsg(name, 1, null,type, 21);
				ReceiveMsg receiveMsgRecordMode=getInstance().cmd(sendMsgRecordMode);
				if ((null != receiveMsgRecordMode)
						&& (receiveMsgRecordMode.getRval() >= 0)
						&& (receiveMsgRecordMode.getType().equals(type))) {
					settingMap.put(type, receiveMsgRecordMode.getParam().toString());
				}
			}
			// photo_mode
			type = "photo_mode";
			name = "拍照模式 ";
			if (settingMap.get(type) == null) {
				SendMsg sendMsgPhotoMode=new SendMsg(name, 1, null,type, 21);
				ReceiveMsg receiveMsgPhotoMode=getInstance().cmd(sendMsgPhotoMode);
				if ((null != receiveMsgPhotoMode)
						&& (receiveMsgPhotoMode.getRval() >= 0)
						&& (receiveMsgPhotoMode.getType().equals(type))) {
					settingMap.put(type, receiveMsgPhotoMode.getParam().toString());
				}
			}

			// Reaching this line means each key was present or was queried, not that each query
			// succeeded.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	//end

	/**
	 * 依据发送的消息结构体实例来实现发送命令并获取命令的返回类型。
	 *
	 * @param sendMsg
	 *            消息结构体
	 * @return 返回唯一的返回消息结构体实例
	 **/
	public ReceiveMsg cmd(SendMsg sendMsg) {
		boolean runStatus = true;
		if (AeeApplication.getInstance().token == -1000) {
			runStatus = startSession();
		}
		ReceiveMsg receiveMsg = null;
		String midMsg = "";
		if (runStatus) {
			try {
				midMsg = getInstance().sendMessegeForResult(sendMsg.toJson());
				receiveMsg = ResolveJson.resolveNormalInfo(midMsg,ReceiveMsg.class);
				// Only one resend is made, so at most two round trips happen per call.
				if (!ResolveJson.checkRval(receiveMsg, sendMsg.getMsg_id())) {
					// 返回校验失败时重发一次
					midMsg = getInstance().sendMessegeForResult(sendMsg.toJson());
					receiveMsg = ResolveJson.resolveNormalInfo(midMsg,ReceiveMsg.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return receiveMsg;
	}

	/***
	 * 发送一个命令，只通过回调返回是否成功
	 *
	 * @param receiveInfo
	 *            获取信息
	 * @param id
	 *            命令id
	 */
	public void cmd(final SocketInfoReTurnInfo receiveInfo, final int id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean runStatus = true;
				if (AeeApplication.getInstance().token == -1000) {
					runStatus = startSession();
				}
				ReceiveMsg receiveMsg = null;
				boolean result = false;
				if (runStatus) {
					try {
						SendMsg sendMsg = new SendMsg(id,
								AeeApplication.getInstance().token, null, null);
						String jsonSendMsg=sendMsg.toJson();
						String midMsg = getInstance().sendMessegeForResult(jsonSendMsg);
						receiveMsg = ResolveJson.resolveNormalInfo(midMsg,ReceiveMsg.class);
						result = ResolveJson.checkRval(
								receiveMsg, id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (receiveInfo != null) {
					receiveInfo.returnInfo(result);
				}
			}
		}).start();
	}

	/***
	 * 发送一个命令，通过回调返回收到的消息
	 *
	 * @param sendMsg
	 *            发送的信息
	 * @param receiveInfo
	 *            接收的信息
	 */
	public void cmd(final SocketInfoReTurnInfo receiveInfo, final SendMsg sendMsg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean runStatus = true;
				if (AeeApplication.getInstance().token == -1000) {
					runStatus = startSession();
				}

				String midMsg = "";
				ReceiveMsg receiveMsg=null;
				if (runStatus) {
					try {
						 midMsg = getInstance().sendMessegeForResult(sendMsg.toJson());
						if (!TextUtils.isEmpty(midMsg)) {
							receiveMsg = ResolveJson.resolveNormalInfo(midMsg,ReceiveMsg.class);
							if (!ResolveJson.checkRval(receiveMsg,sendMsg.getMsg_id())) {
								midMsg = getInstance().sendMessegeForResult(sendMsg.toJson());
								receiveMsg = ResolveJson.resolveNormalInfo(midMsg,ReceiveMsg.class);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (receiveInfo != null) {
					receiveInfo.returnInfo(receiveMsg);
				}
			}
		}).start();
	}

	/**
	 * 获取当前DV电池电量信息
	 *
	 * @return 电池电量字符串
	 */
	public String getDvBat() {
		SendMsg sendMsgGetDVBat = new SendMsg("电池信息", 1, null, "get_dv_bat",
				21);
		ReceiveMsg receiveMsg = getInstance().cmd(sendMsgGetDVBat);
		if (null != receiveMsg) {
			dvBat = (String) receiveMsg.getParam();
		}

		return dvBat;
	}

	/**
	 * 设置DV单项参数
	 *
	 * @param type
	 *            设置模式
	 * @param value
	 *            设置值
	 */
	public void switchMode(String type, String value) {
		try {
			SendMsg sendMsgSetting = new SendMsg(
					2, type, value);
			getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object object) {
					ReceiveMsg receiveMsgSetManySetting = (ReceiveMsg) object;
					if (null != receiveMsgSetManySetting) {
						if (receiveMsgSetManySetting.getRval() >= 0) {
							AeeApplication.getInstance().setMode = true;
						} else {
							AeeApplication.getInstance().setMode = false;
						}
					} else {
						AeeApplication.getInstance().setMode = false;
					}
				}
			}, sendMsgSetting);
			TimeUnit.MILLISECONDS.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送停止连续拍命令
	 */
	public void stopContinus() {
		// The empty callback discards the result of message 770; the 300 ms sleep only delays the
		// caller.
		getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
			}
		}, 770);

		try {
			TimeUnit.MILLISECONDS.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送启动或者停止录像命令
	 *
	 * @param recordOrNot
	 *            record开始，否则，停止录像
	 * @return 是否录像成功
	 */
	public boolean record(final boolean recordOrNot) {

        // With no camera connection, nothing is sent and the method returns false.
        if (AeeApplication.getInstance().isConnectCamera) {
            // Sends 513 when recordOrNot is true and 514 otherwise. The callback unboxes the
            // Boolean that the id-only cmd passes in.
            getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
                @Override
                public void returnInfo(Object object) {
                    recordOprateSuccess = (boolean) object;
                }
            }, recordOrNot ? 513 : 514);
        } else {
            recordOprateSuccess = false;
        }
        try {
			// The return value is whatever recordOprateSuccess holds after 750 ms. A reply that
			// arrives later changes the field only after this method has returned.
			TimeUnit.MILLISECONDS.sleep(750);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return recordOprateSuccess;
	}

	/**
	 * 发送拍照命令
	 */
	public void takePhoto() {
		// Sends 769. The outcome goes into AeeApplication.takePhotoSuccess and is not returned, so
		// callers read that flag after the 800 ms sleep.
		getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				boolean temp = (boolean) object;
				if (temp) {
					AeeApplication.getInstance().takePhotoSuccess = true;

				} else {
					AeeApplication.getInstance().takePhotoSuccess = false;
				}
			}
		}, 769);

		try {
			TimeUnit.MILLISECONDS.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 重设VF画框
	 *
	 * @return 是否设置成功
	 */
	public boolean ResetVF() {
		// Sends AMBA_RESETVF. The callback writes isRestVF, and the value read after 600 ms is
		// returned whether or not the reply has come back by then.
		getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				boolean temp = (boolean) object;
				AeeApplication.getInstance().isRestVF = temp;
			}
		}, AeeConstants.AMBA_RESETVF);

		try {
			TimeUnit.MILLISECONDS.sleep(600);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return AeeApplication.getInstance().isRestVF;
	}

	/**
	 * 发送停止VF画框命令
	 *
	 * @return 是否停止成功
	 */
	public boolean stopVF() {
		// Unlike ResetVF, this blocks on a latch counted down inside the callback, so the isStopVF
		// it returns was written for this call's reply to 260. The await has no time limit. The
		// id-only cmd calls back on each path that ends normally, with false for a failed session,
		// an exception or a failed check.
		final CountDownLatch replied = new CountDownLatch(1);
		getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				boolean temp = (boolean) object;
				Log.i("stopVF()", "isStopVF=" + temp);
				AeeApplication.getInstance().isStopVF = temp;
				replied.countDown();
			}
		}, 260);

		try {
			replied.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return AeeApplication.getInstance().isStopVF;
	}

	/***
	 * 设置图像质量
	 */
	public boolean setBitRate(boolean fine) {
		// true sends "S.Fine" and false sends "Normal" for video_quality with code 19.
		// cameraSettingMap keeps its old video_quality value.
		SendMsg sendMsg = fine ? new SendMsg("设置比特率",
				2, "S.Fine",
				"video_quality", 19)
				: new SendMsg("设置比特率", 2,
				"Normal", "video_quality", 19);
		final CountDownLatch replied = new CountDownLatch(1);
		// rval ≥ 0 counts as success, so a positive rval sets the flag true as well.
		getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				ReceiveMsg receiveMsgSetManySetting = (ReceiveMsg) object;
				if ((null != receiveMsgSetManySetting)
						&& (receiveMsgSetManySetting.getRval() >= 0)) {
					AeeApplication.getInstance().setBitRate = true;
				} else {
					AeeApplication.getInstance().setBitRate = false;
				}
				replied.countDown();
			}
		}, sendMsg);

		// The result is read once this call's reply (or its timeout) has set it, not a value
		// stored by an earlier call.
		try {
			replied.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return AeeApplication.getInstance().setBitRate;
	}

	/**
	 * 设置图像校正
	 *
	 * @param onOrOff
	 *            设置打开还是关闭
	 *
	 */
	public boolean setVideoCorrection(boolean onOrOff) {

		// Both choices target the "get_gsensor" type and differ only in the value string. The
		// result is kept in AeeApplication.setGensor.
		SendMsg sendMsg = onOrOff ? new SendMsg("设置图像自动校正",
				2, "set_gsensor_on_",
				"get_gsensor", 19)
				: new SendMsg("设置图像自动校正",
				2, "set_gsensor_off",
				"get_gsensor", 19);
		final CountDownLatch replied = new CountDownLatch(1);
		getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				ReceiveMsg receiveMsgSetManySetting = (ReceiveMsg) object;
				if ((null != receiveMsgSetManySetting)
						&& (receiveMsgSetManySetting.getRval() >= 0)) {
					AeeApplication.getInstance().setGensor = true;
				} else {
					AeeApplication.getInstance().setGensor = false;
				}

				replied.countDown();
			}
		}, sendMsg);
		try {
			replied.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return AeeApplication.getInstance().setGensor;
	}

	/**
	 * 设置录像显示时间戳
	 *
	 * @param onOrOff
	 *            设置打开状态还是关闭状态
	 */
	public boolean setVideoStamp(boolean onOrOff) {
		// On sends "date/time" for video_stamp and off sends "off". The latch makes the returned
		// flag this call's own result.
		SendMsg sendMsg = onOrOff ? new SendMsg("画面显示时间",
				2, "date/time",
				"video_stamp", 19)
				: new SendMsg("画面显示时间", 2,
				"off", "video_stamp", 19);
		final CountDownLatch replied = new CountDownLatch(1);
		getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				ReceiveMsg receiveMsgSetManySetting = (ReceiveMsg) object;
				if ((null != receiveMsgSetManySetting)
						&& (receiveMsgSetManySetting.getRval() >= 0)) {
					AeeApplication.getInstance().setVideoStamp = true;
				} else {
					AeeApplication.getInstance().setVideoStamp = false;
				}
				replied.countDown();
			}
		}, sendMsg);
		try {
			replied.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return AeeApplication.getInstance().setVideoStamp;
	}

	/**
	 * 设置画面显示时间
	 *
	 * @param onOrOff
	 *            显示还是关闭画面显示时间
	 */
	public boolean setPhotoStamp(boolean onOrOff) {
		// Sends "photo_stamp_bot" or "photo_stamp_off" for photo_stamp and waits on the latch for
		// the reply.
		SendMsg sendMsg = onOrOff ? new SendMsg("画面显示时间",
				2, "photo_stamp_bot",
				"photo_stamp", 19)
				: new SendMsg("画面显示时间",
				2, "photo_stamp_off",
				"photo_stamp", 19);
		final CountDownLatch replied = new CountDownLatch(1);
		getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				ReceiveMsg receiveMsgSetManySetting = (ReceiveMsg) object;
				if ((null != receiveMsgSetManySetting)
						&& (receiveMsgSetManySetting.getRval() >= 0)) {
					AeeApplication.getInstance().setPhotoStamp = true;
				} else {
					AeeApplication.getInstance().setPhotoStamp = false;
				}
				replied.countDown();
			}
		}, sendMsg);
		try {
			replied.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return AeeApplication.getInstance().setPhotoStamp;
	}

	/**
	 * Sends the given message with an empty callback, so the reply is discarded and the caller
	 * does not wait.
	 */
	public void controlGimbal(SendMsg sendMsg) {
		getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
			}
		}, sendMsg);
	}

	/**
	 * Records gimbalLockStateFlag only when rval is exactly 0, which is stricter than the ≥ 0 test
	 * used elsewhere, and only when type is 1798 or 1799. Any other type is sent but changes no
	 * state.
	 */
	public void controlGimbal(SendMsg sendMsg, final int type) {
		getInstance().cmd(new SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object object) {
				ReceiveMsg receiveMsgControl = (ReceiveMsg) object;
				if (receiveMsgControl != null
						&& receiveMsgControl.getRval() == 0) {
					if (type == 1798) {
                        AeeApplication.getInstance().gimbalLockStateFlag = 1798;
                    } else if (type == 1799) {
                        AeeApplication.getInstance().gimbalLockStateFlag = 1799;
                    }
				}
			}
		}, sendMsg);
	}

	/**
	 * 设置是否录影内容循环覆盖
	 *
	 * @param onOrOff
	 *            设置打开关闭
	 *
	 */
	public boolean setLookBack(boolean onOrOff) {

		// Sends "setup_loop_back_on_" or "setup_loop_back_off" for video_loop_back. The cached
		// video_loop_back entry in cameraSettingMap is not updated.
		SendMsg sendMsg = onOrOff ? new SendMsg("录影内容循环覆盖",
				2, "setup_loop_back_on_",
				"video_loop_back", 19)
				: new SendMsg("录影内容循环覆盖",
				2, "setup_loop_back_off",
				"video_loop_back", 19);
		final CountDownLatch replied = new CountDownLatch(1);
		getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				ReceiveMsg receiveMsgSetManySetting = (ReceiveMsg) object;
				if ((null != receiveMsgSetManySetting)
						&& (receiveMsgSetManySetting.getRval() >= 0)) {
					AeeApplication.getInstance().setLookBack = true;
				} else {
					AeeApplication.getInstance().setLookBack = false;
				}
				replied.countDown();
			}
		}, sendMsg);
		try {
			replied.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return AeeApplication.getInstance().setLookBack;
	}

	public boolean setSystemTime() {
		SendMsg sendMsg;
		// Formats the phone's current local time as "yyyy-MM-dd HH:mm:ss" and sends it as
		// AMBA_SET_SETTING for camera_clock. The latch waits for the reply, whose rval ≥ 0 sets
		// setSystemTime. The cached camera_clock value in cameraSettingMap is left unchanged.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String time = dateFormat.format(new Date());
		sendMsg = new SendMsg(AeeConstants.AMBA_SET_SETTING, time,
				"camera_clock");
		final CountDownLatch replied = new CountDownLatch(1);
		getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				ReceiveMsg receiveMsgSetManySetting = (ReceiveMsg) object;
				if ((null != receiveMsgSetManySetting)
						&& (receiveMsgSetManySetting.getRval() >= 0)) {
					AeeApplication.getInstance().setSystemTime = true;
				} else {
					AeeApplication.getInstance().setSystemTime = false;
				}
				replied.countDown();
			}
		}, sendMsg);
		try {
			replied.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return AeeApplication.getInstance().setSystemTime;
	}

	/**
	 * 发送上传文件命令到服务端
	 *
	 * @param filePath
	 *            文件路径
	 * @return 是否发送成功
	 */
	public boolean sendFile(String filePath) {
		// Only the command is sent here; no file data goes through sendFileFromSocket in this
		// method.
		SendMsg sendFileMsg = null;

		// Message 261 names the path and "TCP". The result is read once the reply has set it.
		sendFileMsg = new SendMsg(261, filePath,
				"TCP");

		final CountDownLatch replied = new CountDownLatch(1);
		getInstance().cmd(new SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object object) {
				ReceiveMsg receiveMsgSendFile = (ReceiveMsg) object;
				if ((null != receiveMsgSendFile)
						&& (receiveMsgSendFile.getRval() >= 0)) {
					AeeApplication.getInstance().sendFile = true;
				} else {
					AeeApplication.getInstance().sendFile = false;
				}
				replied.countDown();
			}
		}, sendFileMsg);

		try {
			replied.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return AeeApplication.getInstance().sendFile;
	}

	/**
	 * 上传固件文件
	 *
	 * @param mhandler
	 */
	public void putFile(final Handler mhandler) {
		// The local file is always AEE_GALLERY_PATH plus separator plus "firmware.bin". The worker
		// thread sends FileSendMsg 1286 synchronously and waits 880 ms. Only after a reply with
		// rval ≥ 0 does it stream the file, store the outcome in isPutFile and post empty message
		// 32800 to the handler after 5800 ms. After a null or rejected reply the handler gets no
		// message and isPutFile keeps its old value.
		final String filePath = AeeConstants.AEE_GALLERY_PATH + File.separator
				+ "firmware.bin";
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileSendMsg fileSendMsg = new FileSendMsg(
							1286,
							"firmware.bin", null, 0, filePath);
					ReceiveMsg receiveMsg = getInstance().cmd(fileSendMsg);
					TimeUnit.MILLISECONDS.sleep(880);
					if (null != receiveMsg) {
						if (receiveMsg.getRval() >= 0) {
							boolean result = sendFileFromSocket(filePath);
							AeeApplication.getInstance().isPutFile = result;
							// This message is posted when the upload returns false as well;
							// handlers need to read isPutFile to tell the two cases apart.
							mhandler.sendEmptyMessageDelayed(
									32800, 5800);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 上传文件数据
	 *
	 * @param filePath
	 *            文件路径
	 * @return 是否上传成功
	 */
	public boolean sendFileFromSocket(String filePath) {
		// Passes 100000 to ControlThread.sendFile unchanged; the file bytes are sent there, not in
		// this class.
		return controlThread.sendFile(filePath, 100000);
	}

	/**
	 * 结束会话
	 *
	 * @param revInfo 回调，未使用
	 */
	public void stopSession(SocketInfoReTurnInfo revInfo) {

		// Sends AMBA_STOP_SESSION with the current token on a worker thread while the caller
		// sleeps 500 ms. The reply's content is not acted on: token, session and connection flags
		// in AeeApplication are left as they are.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_STOP_SESSION,
						AeeApplication.getInstance().token, null, null);
				String jsonMsg = sendMsg.toJson();
				String midMsg = getInstance().sendMessegeForResult(jsonMsg);
				ReceiveMsg receiveMsgStopSession = ResolveJson.resolveNormalInfo(midMsg,ReceiveMsg.class);
			}
		}).start();

		try {
			TimeUnit.MILLISECONDS.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	//发送信息并获取返回信息
	public String sendMessegeForResult(String msg) {
		// Every string-level exchange in this class passes here, each with a 3000 ms limit given
		// to ControlThread.
		return controlThread.sendMessegeForResult(msg, 3000L);
	}

	//手机断开命令
	public void disConnect() {

		// Closes the link through controlThread and drops the singleton. The next getInstance
		// builds a new ControlCMD, whose constructor reassigns controlThread from
		// ControlThread.getInstance() and reconnects if isConnect is false.
		if (controlThread != null) {
			controlThread.disConnect();
		}
		if (controlCMD != null) {
			controlCMD = null;
		}
	}

	/***
	 * 获取路由配置信息
	 *
	 * @param receiveInfo
	 *            获取信息
	 * @param filePath
	 *            保存位置
	 */
	public void getWifiConfig(final SocketInfoReTurnInfo receiveInfo,
							  final String filePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				// Asks for the fixed camera path /tmp/fuse_d/MISC/wifi.conf. Only an accepted
				// reply leads to getFileFromSocket, which saves the data at filePath, and the
				// callback gets a Boolean.
				FileReceiveMsg sendMsg = new FileReceiveMsg(
						AeeConstants.AMBA_GET_FILE,
						"/tmp/fuse_d/MISC/wifi.conf", null, 0);

				ReceiveMsg receiveMsgGetFile = getInstance().cmd(sendMsg);
				if (receiveMsgGetFile != null && receiveMsgGetFile.getRval() >= 0) {
					result = getFileFromSocket(filePath);
				}
				if (receiveInfo != null) {
					receiveInfo.returnInfo(result);
				}
			}
		}).start();
	}

	/***
	 * 通过socket接收文件并保存
	 *
	 * @param filePath
	 */
	public boolean getFileFromSocket(String filePath) {
		// Passes 100000 to ControlThread.getFile unchanged; the bytes are read from the socket
		// there.
		return controlThread.getFile(filePath, 100000);
	}

	/***
	 * 保存路由配置信息
	 *
	 * @param receiveInfo
	 *            命令执行状态信息
	 * @param sendPath
	 *            配置文件路径
	 */
	public void saveWifiConfig(final SocketInfoReTurnInfo receiveInfo,
							   final String sendPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Works in the opposite direction to getWifiConfig: it announces an upload of the
				// local file to the same camera path with 1286 and waits 388 ms. It streams
				// sendPath only after a reply with rval ≥ 0, and reports the outcome as a Boolean.
				FileSendMsg file_sendMsg = new FileSendMsg(
						1286,
						"/tmp/fuse_d/MISC/wifi.conf", null, 0, sendPath);
				ReceiveMsg receiveMsg = getInstance().cmd(file_sendMsg);
				boolean result = false;
				try {
					TimeUnit.MILLISECONDS.sleep(388);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("receiveMsg-->saveWifiConfig:"
						+ receiveMsg);
				if (receiveMsg != null && receiveMsg.getRval() >= 0) {
					result = sendFileFromSocket(sendPath);
				}
				if (receiveInfo != null) {
					receiveInfo.returnInfo(result);
				}
			}
		}).start();
	}
}
