/*
 * Holds the app's shared configuration as static constants: preference and message keys, integer
 * message and command codes, enums for drone status, actions, data exchange and alert sounds, and
 * local and remote paths. Nothing here is computed per call; file paths and stream URLs are built
 * once, when the class is first initialized, from AppUtil.getFilePath() and the "camera.host"
 * system property, so both must be ready before any code first touches this class. Many fields are
 * public but not final, so any caller can reassign them and later readers see the new value.
 */
package com.SELMETO.MediaPlus2.aeezone.constants;

import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;

/**
 * 
 * 提供aee程序用到的配置数据。
 * 
 */
public class AeeConstants {
	
	/**
	 * These string keys are compared by content, so callers should use equals rather than ==,
	 * since a string built at runtime is a different object.
	 */
	public static final String CONTROL_NAME = "drone_control_name";
	public static final String CONTROL_TYPE = "drone_control_type";
	public static final String LATLONG = "LatLong";
	
	public static final String Z09 = "z09";

	/**
	 * STATUS_WORD
	 * 
	 *         飞行器状态字
	 */
	public static enum STATUS_WORD {
		// SYS_STATUS (建议使用下面的STATUS_XXX)
		// 设备健康自检
		SELF_DIAGNOSTICE, 
		// 惯性传感器健康标识
		IMU_HEALTHY, 
		// 气压传感器健康标识
		BARO_HELTHY, 
		// 电池
		INTELLIGNECE_BATTERY, 
		// 气压计EKF_IMU
		BARO_EKF_ALT_DISPARITY, 
		// 系统预热
		SYSTEM_PREHEAT, 
		// IMU校准（进行中）
		IMU_CALIBRATION, 
		// IMU校准成功
		IMU_CALIBRATION_SUCC, 
		// 需要IMU校准
		IMU_CALIBRATION_REQURIED, 
		// 惯性传感器不一致性检测
		IMU_INCONSISTENT, 
		// 地磁校准

		// 地磁传感器健康标识
		COMPASS_HEALTHY, 
		// 地磁校准（校准中）
		COMPASS_CALI, 
		// 地磁校准（校准完成）
		COMPASS_CALIBRATION, 
		// 地磁补偿的偏移量
		COMPASS_OFFSETS, 
		// 地磁场强度
		COMPASS_FIELD, 
		// 地磁传感器不一致性检测
		COMPASS_INCONSISTENT,

		// 低电量告警
		LOW_BATTERY_WARNING, 
		// 临界低电量告警
		CRITICAL_BATTERY_WARNING, 
		// 遥控器丢失且rtl
		RC_LOST_AND_RTL,

		// GPS健康状态
		GPS_HEALTHY1,

		// FLOW健康状态
		FLOW_HEALTHY,

		// 飞行状态 （发动机启动）
		STATUS_ARMED, 
		// 飞行状态 （飞行器起飞）
		STATUS_TAKEOFF, 
		// 飞行状态 （飞行器降落）
		STATUS_LANDING, 
		// 飞行状态 （飞行器返航）
		STATUS_RTL, 
		// 飞行状态 （飞行器指定点）
		STATUS_GUIDED, 
		// 飞行状态 （飞行器智绕点）
		STATUS_CIRCLE, 
		// 飞行状态 （飞行器简单模式）
		STATUS_SIMPLE, 
		// 飞行状态 （飞行器超简单模式）
		STATUS_SUPER_SIMPLE, 
		// 安全飞行条件充分。触发条件：有GPS三维定位
		SAFE_FLIGHT_WITH_GPS, 
		// 安全飞行条件充分。触发条件：有optical flow定位
		SAFE_FLIGHT_WITH_FLOW,
		// 安全飞行条件不充分。触发条件：无GPS，无Optical flow
		HALF_SAFE_FLIGHT
		}


	/**
	 * DroneAction
	 * 
	 *         无人机执行动作
	 */
	public static enum DroneAction {
		//初始化
		INIT,
		//启动引擎
		ARMED,
		//起飞
		TAKEOFF,
		//降落
		LANDING,
		//归航点（返航）
		RTL,
		//指定点飞行
		GUIDED,
		//绕点飞行
		CIRCLE,
		//简单模式
		SIMPLE,
		//超简单模式
		SUPER_SIMPLE,
	}

	/**
	 * DroneState
	 * 
	 *         无人机状态（无人机激活状态：定位，视觉为正常，未激活为等待）
	 */
	public static enum DroneState {
		/**
		 * Enum constants are singletons, so comparing them with == is exact, unlike the string
		 * keys in this class.
		 */
		GPS, VISVAL, NORMAL, WAITING
	}

	/**
	 * dataAction
	 * 
	 *         数据交换动作
	 */
	public static enum DataAction {
		/**
		 * Five values; receive_send covers both directions at once, so code that checks for
		 * receive or send alone does not match it.
		 */
		noaction, receive, send, receive_send,sendheart
	}

	/**
	 * The order of these values fixes their ordinal(), so inserting a value in the middle shifts
	 * every later ordinal for any code that stores or indexes by it.
	 */
	public static enum ALERT_VOICE {
		/**
		 * 电池异常
		 */
		BATTERY_ERROR, 
		/**
		 * 指南针异常
		 */
		COMPASS,
		/**
		 * GPS异常
		 */
		GPS_ERR,
		/**
		 * IMU异常
		 */
		IMU_ERR,
		/**
		 * 电池低电量1
		 */
		LOW_POWER1, 
		/**
		 * 电池低电量2
		 */
		LOW_POWER2,
		/**
		 * 遥控器丢失
		 */
		RC_LOST,
		/**
		 * 拍照
		 */
		TAKEPIC,
		
		/**
		 * 遥控器 按钮点击声
		 */
		PRESS_BUTTON,
		
		/**
		 * 报警声
		 */
		BATTERY_WAR,
		/**
		 * 气压计异常
		 */
		BAROMETER_ERR,
		/**
		 * 视觉异常
		 */
		VISUAL_ERR,
		/**
		 * 降落
		 */
		LANDING,
		/**
		 * 失控自动返航 
		 */
		RTL,
		/**
		 * 解锁起飞
		 */
		TAKEOFF,

	}

	public static final int PORT_DIVIDE = 3;
	public static final int LAND_DIVIDE = 5;
	/**
	 * Evaluates to 10,000,000; the double literal 1E7 is exact and well inside int range, so the
	 * cast loses nothing.
	 */
	public static final int LTIMES = (int) 1E7;
	public static final int MID_VALUE = 1500;
	public static final String URL_ADD = "@@22@@";

	/**
	 * a20version
	 */
	public static final String A20_HEAD = "AEE_CONDOR";
	/**
	 * mk10hardver
	 */
	public static final String Y20_HEAD = "AEE_RC_CON";

	public static final String AMBA_TCP_PATH = "192.168.42.2";
	/**
	 * Holds only the first three octets, so it acts as a prefix to match or extend, not a complete
	 * host.
	 */
	public static final String CAMEAR_IP = "192.168.42";

	/**
	 * No constant takes the value 4, so a status of 4 matches none of these names.
	 */
	public static final int DOWNLOAD_WAITTING = 1;
	public static final int DOWNLOAD_LOADING = 2; /* 下载中 */
	public static final int DOWNLOAD_FINISH = 3; /* 下载完成 */
	public static final int DOWNLOAD_FAIL = 5; /* 下载失败 */
	public static final int DOWNLOAD_CANCEL = 6; /* 下载取消 */

	// 消息编号的基数
	public static final int BASE_INT = 32768;

	/**
	 * Message codes sit just above BASE_INT (32768, that is 0x8000): START_PREPARED is BASE_INT +
	 * 2, and the group runs up to 32804, each value distinct.
	 */
	public static final int START_PREPARED = 32770;
	public static final int START_CONNECT = 32771;
	public static final int START_S91CONNECT = 32772;
	public static final int TAKEN_PHOTO_SUCEESS = 32773;
	public static final int SELECT_RECORD_RESOLUTION = 32774;
	public static final int SELECT__PHOTO_RESOLUTION = 32776;
	public static final int SELECT_FAST_SHOT_NUM = 32777;

	public static final int SWITCH_SOCKET_STATUS_CHANGE = 32778;
	public static final int SWITCH_CHANGE_STATUS = 32781;
	public static final int SWITCH_PHOTO_TLM = 32783;
	public static final int SWITCH_SETUP_KEY_TONE = 32784;
	public static final int SWITCH_SETUP_SELFLAMP = 32785;
	public static final int SWITCH_VIDEO_STANDARD = 32788;
	public static final int SWITCH_LANGUAGE = 32789;
	public static final int CLEAR_VIDEO_THUMBNAIL = 32792;
	public static final int UPDATE_LIBARY = 32793;
	public static final int SWITCH_SOCKET_SEND_MSG_PTZ = 32794;
	public static final int SWITCH_SOCKET_RECEIVE_MSG_PTZ = 32795;
	public static final int UPDATE_BIN = 32800;
	public static final int FORMAT_SDCARD = 32799;

	public final static int GET_SETTING_PARAMS_OK = 32803;
	public static final int WIFI_RESTART = 32802;
	public static final int SET_PARAMS_SUCCESS = 32804;
	public static final int A7_WIFI_UPDATE = 32801;
	/**
	 * Unlike the other message codes around it, this value lies below BASE_INT, outside the 32768
	 * range.
	 */
	public static final int M1_WIFI_UPDATE = 1844;

	/**
	 * Name of the preference file; the two keys below are stored inside it.
	 */
	public static final String SHAREDPREFERENCES_NAME = "aee_pref";
	public static final String VIDEO_RESOLUTION_ID = "video_resolution_id";
	public static final String VIDEO_PHOTO_SIZE_ID = "photo_size_id";

	public static final String VIDEO_START = "start_video_record";
	public static final String VIDEO_STOP = "video_record_complete";
	public static final String PHOTO_SIZE = "photo_size_name";
	public static final String PHOTO_TAKEN_MSG = "photo_taken";

	public static final String PHOTO_FAST_SHOT_NUM = "photo_shot_mode_name";
	public static final String PHOTO_AUTO_CONT = "photo_tlm_name";
	public static final String KEY_PRESS = "pressed";
	public static final String VIDEO_SIZE = "video_resolution_ntsc_name";
	public static final String VIDEO_OUT_MODE = "video_standard_name";

	public static final String PHOTO_FAST_TAKEN = "continue_burst_complete";
	public static final String PERMISSION = "settable";
	public static final String VIDEO_VIEW = "video_fov_name";
	public static final String VIDEO_BIT_RATE = "video_quality_name";
	public static final String TV_OUTPUT = "tv_output";
	public static final String SPI_VIDEO_START = "SPI_RECORD_pressed";
	public static final String SPI_VIDEO_STOP = "SPI_STOP_pressed";

	/**
	 * A second code group based on SETTINGS_BASE (36864, that is 0x9000): FLIGHT_UPDATE is base +
	 * 1 and MK10_VERSION is base + 5, so it cannot collide with the 0x8000 group.
	 */
	public static final int FLIGHT_UPDATE = 36865;
	public static final int WAYPOINT_UPDATE = 36867;
	public static final int CAMERA_UPDATE = 36866;
	public static final int SETTINGS_BASE = 36864;
	public static final int MAP_ADD_MARK = 36868;
	public static final int MK10_VERSION = 36869;

	/**
	 * getFilePath() runs once, during class initialization; if the storage root it returns changes
	 * later, these paths keep the old value unless reassigned.
	 */
	static public String AEE_GALLERY_PATH = AppUtil.getFilePath() + "/DCIM/AeeCamera";
	static public String AEES91_GALLERY_PATH = AppUtil.getFilePath() + "/DCIM/AeeCameraS91";
	/**
	 * Lies inside the folder that AEE_GALLERY_TEMP names, so both depend on the same root.
	 */
	public static final String WIFI_CONF_PATH = AppUtil.getFilePath() + "/AEE/temp/wifi.conf";
	public static String AEE_GALLERY_TEMP = AppUtil.getFilePath()+ "/AEE/temp";
	/**
	 * Points at the same folder as AEE_BAIDU_VOICE; the two strings are equal but held in separate
	 * fields.
	 */
	public static String AEE_GPS_DATA_PATH = AppUtil.getFilePath()+ "/AEE";
	public static String AEE_GOOGLE_MAP = AppUtil.getFilePath() + "/AEE/googleMap";
	public static String DOWNLOAD_PATH = AppUtil.getFilePath() + "/AEE/updateApk";
	public static String FW_UPDATE_PATH =  AppUtil.getFilePath() + "/AEE/fwupdate";
	
	/**
	 * RTSP 视频流地址
	 */
	public static String URL_RTSP = "rtsp://" + System.getProperty("camera.host", "192.168.42.1") + "/live";
	/**
	 * Unlike URL_RTSP, this address is fixed and ignores the camera.host property.
	 */
	public static String URL_A20 = "rtsp://192.168.3.60:8554/mk10";
	public static String LOG_PATH = AppUtil.getFilePath() + "/AEE/log";

	public final static int AMBA_GET_ALL_CURRENT_SETTINGS = 3;
	/**
	 * Not final, unlike AMBA_GET_ALL_CURRENT_SETTINGS above, so it is not a compile-time constant
	 * and cannot serve as a switch case label.
	 */
	public static int AMBA_GET_SINGLE_SETTING_OPTIONS = 9;

	/**
	 * Session and viewfinder codes run in sequence: 257 start, 258 stop, 259 reset, 260 stop
	 * viewfinder, 261 upgrade (0x101 to 0x105).
	 */
	public static int AMBA_RESETVF = 259;

	/**
	 * File codes share the high byte 0x5: 1281 is 0x501, and the later ones step up from there.
	 */
	public static int AMBA_DEL_FILE = 1281;
	public static int AMBA_CD = 1283;
	public static int AMBA_LS = 1282;
	public static int AMBA_GET_FILE = 1285;
	public static final int AMBA_PUT_FILE = 1286;

	public static int AMBA_FORMAT = 4;
	public static int AMBA_STOP_SESSION = 258;
	public static final int AMBA_START_SESSION = 257;

	public static int AMBA_WIFI_RESTART = 1537;

	public static int AMBA_WIFI_LE_RESTART = 1842;
	public static String AEE_BAIDU_VOICE = AppUtil.getFilePath() + "/AEE";

	/**
	 * Equals 254; as an int it stays positive, whereas a Java byte read as 0xFE is -128 + 126 =
	 * -2, so compare read bytes after masking with 0xFF.
	 */
	public static int AEE_HEAD = 0xFE;

	public static final int AMBA_STOP_VF = 260;
	public static final int AMBA_UPGRADE = 261;

	public static final int AMBA_UPDATE = 8;
	public static final int WIFI_UPDATE = 2049;

	/**
	 * The trailing slash lets a file name be appended directly; the folder names match those in
	 * AMBA_URL and AMBA_URL1.
	 */
	public static String AMBA_DICM = "/tmp/fuse_d/DCIM/100MEDIA/";
	public static String AMBA_DICM1 = "/tmp/fuse_d/DCIM/101MEDIA/";

	/**
	 * The host is read from camera.host once at class load, so setting the property afterwards
	 * does not change this URL.
	 */
	public static String AMBA_URL = "http://" + System.getProperty("camera.host", "192.168.42.1") + "/DCIM/100MEDIA/";
	public static String AMBA_URL1 = "http://" + System.getProperty("camera.host", "192.168.42.1") + "/DCIM/101MEDIA/";

	/**
	 * A fixed remote address, independent of the camera.host property.
	 */
	public static String URL_UPLOAD_APP = "http://www.vendor.example/app/android/zone/version_android.xml";

	public static final int AMBA_SET_SETTING = 2;
	public static final int AMBA_GET_SETTING = 1;

	public static final int AMBA_TAKE_PHOTO = 769;
	public static final int AMBA_CONTINUE_CAPTURE_STOP = 770;
	public static final int AMBA_RECORD_START = 513;
	public static final int AMBA_RECORD_STOP = 514;

	/**
	 * Keys for failsafe and stick-mapping parameters; the last four are upper case while the rest
	 * are lower case, so lookups must match case exactly.
	 */
	public static final String FS_POWER_ONE ="fs_power_low";
	public static final String FS_POWER_TWO ="fs_power_critical_low";
	public static final String FS_LIMITHIGH ="fs_limit_high";
	public static final String FS_BACKHIGH ="fs_back_high";
	public static final String FS_THR_ENBALE ="low_power_action";
	public static final String FS_YAW  ="RCMAP_YAW";
	public static final String FS_PITCH = "RCMAP_PITCH";
	public static final String FS_GAS = "RCMAP_THROTTLE";
	public static final String FS_ROLL = "RCMAP_ROLL";
	
	public static final String FOLLOW_ME_MODE = "follow_me_mode";

	/**
	 * 图传云台
	 */
	public static final int PTZ_MAX = 153;
	/**
	 * PTZ_MAX and PTZ_MIN lie 25 on either side of this midpoint: 128 + 25 = 153 and 128 - 25 =
	 * 103.
	 */
	public static final int PTZ_MID = 128;
	public static final int PTZ_MIN = 103;
	/**
	 * 文件路径
	 */
	public static final String strFilePath = "/tmp/SD0/DCIM/100MEDIA/";
	/**
	 * Same folder as strFilePath but under a different mount root.
	 */
	public static final String strFilePathA7L = "/tmp/fuse_d/DCIM/100MEDIA/";
	/**
	 * The root of the strFilePath mount, without a trailing slash, unlike the folder paths above.
	 */
	public static final String updatePath = "/tmp/SD0";
}
