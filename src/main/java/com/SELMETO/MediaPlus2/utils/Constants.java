/*
 * Collects the app's fixed values as static fields grouped by use: stored-setting key strings,
 * internal message codes built from BASE_INT, numeric request and status codes for the camera link
 * and the settings screens, local storage paths, and camera stream and file addresses. Fields
 * marked final cannot change, but the many plain static ints and Strings can be reassigned by any
 * code, so the values here are only their starting values. The path and URL fields call
 * BitmapUtils.getSDPath() or System.getProperty once, when the class is first initialized, so
 * later changes to the storage root or the camera.host property are never seen.
 */
package com.SELMETO.MediaPlus2.utils;

/**
 * 通用常量类
 */
public class Constants {
	//######################add###################################################
    //SharedPreferences Label
    public static final String KEY_GUIDE_ACTIVITY = "guide_activity";
 
    /**
     * Code that stores or reads with these keys sees only the string value, not the field name, so
     * changing a value such as "disconnet_status" leaves anything saved under the old spelling
     * unreachable.
     */
    public static final String KEY_DISCONNET_STATUS = "disconnet_status";
    //Setting Label
    public static final String KEY_LOW_BATTERY_AUTOMATIC_RETURN = "low_battery_automatic_return";
    public static final String KEY_AUTO_HIDE_TOOLBAR = "auto_hide_toolbar";
    public static final String KEY_PARAMETER_UNIT = "parameter_unit";
    public static final String KEY_GROUND_STATION = "ground_station";
    public static final String KEY_PREVIEW_PICTURE = "preview_picture";
    public static final String KEY_FAST_SHOT_NUM = "fast_shot_num";
    public static final String KEY_FPV_MODE = "FPV_mode";
    public static final String KEY_ALTITUDE_RESTRICTIONS = "altitude_restrictions";
    public static final String KEY_DOWNLOAD_HIGH_QUALITY = "download_high_quality";
    public static final String KEY_RECORD_STOP = "record_stop";
    public static final String KEY_SIZE = "size";
    public static final String KEY_BIT_RATE = "bit_rate";
    public static final String KEY_SIZE_CAPTURE = "size_capture";
    public static final String KEY_VIEW = "view";
    public static final String KEY_AUTO_CONT = "auto_cont";
    public static final String KEY_WELCOME_PAGE = "welcome_page";
    
    public static final String PERMISSION = "settable";
    
    //######################add SWITCH branch#################################
    public static final int BASE_INT = 0x8000;
    /**
     * Each code is BASE_INT plus its own offset from 1 to 25, so the values run from 0x8001
     * (32769) to 0x8019 (32793) with no gaps or repeats, and a new code should take offset 26.
     * BASE_INT + n is a constant expression, so Java inlines these values into every class that
     * uses them, and changing BASE_INT means recompiling those classes too.
     */
    public static final int SWITCH_MAINACTIVITY = BASE_INT + 1;
    public static final int SWITCH_GUIDACTIVITY = BASE_INT + 2;
    public static final int SELECT_PARAMETER_UNIT = BASE_INT + 3;
    public static final int SELECT_PREVIEW_PICTURE = BASE_INT + 4;
    public static final int SELECT_DISCONNET_STATUS = BASE_INT + 5;
    public static final int SELECT_RECORD_SIZE = BASE_INT + 6;
    public static final int SELECT_RECORD_VIEW = BASE_INT + 7;
    public static final int SELECT_SIZE_CAPTURE = BASE_INT + 8;
    public static final int SELECT_FAST_SHOT_NUM = BASE_INT + 9;
    public static final int SWITCH_SOCKET_STATUS_CHANGE = BASE_INT + 10;
    public static final int SWITCH_SOCKET_SEND_MSG = BASE_INT + 11;
    public static final int SWITCH_SOCKET_RECEIVE_MSG = BASE_INT + 12;
    public static final int SWITCH_CHANGE_STATUS = BASE_INT + 13;
    public static final int SWITCH_PHOTO_SELFTIMER = BASE_INT + 14;
    public static final int SWITCH_PHOTO_TLM = BASE_INT + 15;
    public static final int SWITCH_SETUP_KEY_TONE = BASE_INT + 16;
    public static final int SWITCH_SETUP_SELFLAMP = BASE_INT + 17;
    public static final int SWITCH_SETUP_OSD = BASE_INT + 18;
    public static final int SWITCH_SETUP_POWEROFF = BASE_INT + 19;
    public static final int SWITCH_VIDEO_STANDARD = BASE_INT + 20;
    public static final int SWITCH_LANGUAGE = BASE_INT + 21;
    public static final int SWITCH_VIDEO_TIME_LAPSE = BASE_INT + 22;
    public static final int SWITCH_LOOP_BACK = BASE_INT + 23;
    public static final int SWITCH_FORMAT = BASE_INT + 24;
    public static final int SWITCH_RECOVER_SETTINGS = BASE_INT + 25;
    
  //######################（网络通信协议常量状态码）AEE API#################################################
  	public static int AEE_CHECK_DEVICE_BEACON=2050;
  	/**
  	 * Unlike the SWITCH_ codes these fields are not final, so they are read at run time instead of
  	 * inlined, and Java does not accept them as case labels in a switch statement.
  	 */
  	public static int  AEE_EN_DIS_PLANE_BUTTON=2051;
  	public static int   AEE_LOW_ELECTRIC_SIGNAL_ALARM=2052;
  	public static int    AEE_RETURN_TO_BASE=2053;
  	public static int     AEE_SOMATOCEPTOR_OPERATION=2054;
  	public static int     AEE_SETUP_PID_PASSWORD=2055;
  	public static int     AEE_DOWNLOAD_FILE=2056;
  	public static int      AEE_WIFI_CONNECT=2057;
  	public static int     AEE_WIFI_NO_CONNECT=2058;
  	public static int      AEE_PLATFORM_AND_CONTROL=2059;
  	public static int      AEE_VERSION=2060;
  	public static int       AEE_WEB_CUSTOM=2061;
  	/**
  	 * This run climbs by one from 2050 to 2073, but no field here holds 2062 or 2063.
  	 */
  	public static int     AEE_DEFAULT=2064;//默认
  	public static int       AEE_UPDATE_DETECTON=2065;//升级检测
  	public static int       AEE_POWER_ON=2066;
  	public static int       AEE_WIFI_CONNECT_STATUS=2067;
  	public static int       AEE_WIFI_CONNECT_SETUP=2068;//WIFI连接设置
  	public static int      AEE_WIFI_FIRST_CONNECT=2069;//WIFI第一次连接
  	public static int        AEE_PREVIEW=2070;//预览
  	public static int       AEE_CONTROL_PLANE=2071;//飞机和自拍控制
  	public static int       AEE_CONTROL_RECORD=2072;//飞机和自拍开始录像
  	public static int       AEE_CONTROL_SNAP2=2073;//飞机和自拍：拍快照2  张

    //######################STORE STRING###################################################
    public static final String SHAREDPREFERENCES_NAME = "aee_pref";  
    /**
     * PORT_DIVIDE and LAND_DIVIDE are ordinary mutable ints, so one assignment anywhere changes
     * the value every later reader in the process gets.
     */
    public static int PORT_DIVIDE = 3;
    public static int LAND_DIVIDE = 5;
    public static final long DELAY_TIME = 2000;
    public static final int MAX_DOWNLOAD = 10;
    
    //######################IMAGELOADER CONFIG######################################
    /** 获取缓存的最大内存 */
    public static final int MEMORYCACHESIZE = 50 * 1024 * 1024; //50M
    /** 获取可用的SD卡存储空间的最大值 */
    public static final int DISKCACHESIZE = 300 * 1024 * 1024;  //300M 
    /** 获取缓存路径的相对路径 */
    public static final String RELATIVE_PATH = "/MUVI/ImageLoaderCache";
    /** 获取缓存路径 */
    public static final String DISKCACHEPATH = BitmapUtils.getSDPath() + RELATIVE_PATH;
    
    //######################SYSTEM PATH######################################
    public static String GALLERY_PATH = BitmapUtils.getSDPath() + "/DCIM/Camera";
    /**
     * If getSDPath() returns null, Java string concatenation turns it into the text "null", so
     * these paths would begin with "null/" instead of failing when the class is initialized.
     */
    public static String AEE_GALLERY_PATH = BitmapUtils.getSDPath() + "/MUVI/Camera";
    
    //######################AEE PATH STRING###################################################
	public static String URL_RTSP = "rtsp://" + System.getProperty("camera.host", "192.168.42.1") + "/live";
	
	/** 升级连接  */
    public static String URL_UPLOAD_APP = "http://git.example/vendor/app/raw/master/version_android.xml";
    public static String DOWNLOAD_PATH = BitmapUtils.getSDPath() + "/MUVI/updateApk";
    
    public static String WIFI_CONF_PATH = BitmapUtils.getSDPath() + "/MUVI/MISC/wifi.conf";
    public static final String URL_ADD = "@@22@@";
    
	//######################AMBA API#################################################
    public static String AMBA_URL = "http://" + System.getProperty("camera.host", "192.168.42.1") + "/DCIM/100MEDIA/";
    /**
     * AMBA_URL above and URL_RTSP use the camera.host system property, with a fixed fallback when
     * it is unset. Both read it only once, so setting the property after Constants has loaded
     * changes neither address.
     */
    public static int AMBA_START_SESSION = 1;
    public static int AMBA_STOP_SESSION = 2;
    public static int AMBA_RECORD_START = 3;
    public static int AMBA_RECORD_STOP = 4;
    public static int AMBA_TAKE_PHOTO = 5;
    public static int AMBA_SET_SETTING = 6;
    public static int AMBA_NOTIFICATION = 7;
    public static int AMBA_GET_ALL_CURRENT_SETTINGS = 8;
    public static int AMBA_GET_SETTING = 7;
    public static int AMBA_GET_SINGLE_SETTING_OPTIONS = 9;
    public static int AMBA_PUT_GPS_INFO = 10;
    public static int AMBA_GET_DEVICEINFO = 11;
    public static int AMBA_START_ENCODE = 12;
    public static int AMBA_STOP_ENCODE = 13;
    public static int AMBA_GET_BATTERY_LEVEL = 13;
    public static int AMBA_DIGITAL_ZOOM= 14;
    public static int AMBA_DIGITAL_ZOOM_INFO = 15;
    public static int AMBA_CHANGE_BITRATE = 16;
    public static int AMBA_BURNIN_FW = 8;
    public static int AMBA_GET_RECORD_TIME = 515;
    public static int AMBA_FORCE_SPLIT = 516;
    public static int AMBA_RESETVF = 259;
    public static int AMBA_WIFI_RESTART = 1537;
    public static int AMBA_STOP_VF = 260;
    // Continue Capture Stop
    public static int AMBA_CONTINUE_CAPTURE_STOP = 770;
    public static int AMBA_LS = 1282;
    public static int AMBA_CD = 1283;
    public static int AMBA_PWD = 1284;
    public static int AMBA_GET_FILE = 1285;
    public static int AMBA_PUT_FILE = 1286;
    public static int AMBA_CANCEL_GET_FILE = 1287;
    public static int AMBA_DEL_FILE = 10;
    public static int AMBA_FORMAT = 11;
    public static int AMBA_GET_SPACE = 5;
    public static int AMBA_GET_NUMB_FILES = 6;
    public static int AMBA_GET_MEDIAINFO = 1026;
    public static int AMBA_SET_MEDIA_ATTRIBUTE = 1027;
    public static int AMBA_GET_THUMB = 1025;
    public static int AMBA_BOSS_DZOOM_WIDE = 1824;
    public static int AMBA_BOSS_DZOOM_TELE = 1825;
    

    //######################AEE API#################################################
    public static int AEE_PARAM_DEFINED = 2372;//参数定义
    public static int AEE_APP_WELCOME_PAGE = 2371;//启动页
    public static int AEE_CONTROL_ZOOM_IN = 27;//焦距放大
    public static int AEE_CONTROL_ZOOM_OUT = 28;//焦距缩小
    public static int AEE_TAKE_LAPSEPHOTO = 23;//采取定时拍照
    public static int AEE_STOP_LAPSEPHOTO = 26;//停止定时拍照
    public static int AEE_TAKE_FASTPHOTO = 24;//采取快照
    public static int AEE_APP_AUTO_OCCULTATION = 2364;//从动遮挡
    public static int AEE_APP_FOUND = 2363;//发现
    public static int AEE_APP_DOWNLOAD_MAP = 2362;//下载地图
    public static int AEE_APP_DEL_CLEAR_STORAGE = 2361;//删除清除存储
    public static int AEE_APP_DOWNLOAD_SIZE = 2360;//下载大小
    public static int AEE_CONTROL_STATUS = 2332;//控制状态
    
    //地面站API
  	public static int AEE_WIFI_STATUS_DISPLAY = 2049;//WIFI状态显示
  	
  	/**
  	 * 2333 to 2338 follow directly after AEE_CONTROL_STATUS (2332), and the AEE_VIDEO_ and
  	 * AEE_DOSSIER_ fields below continue the same run up to 2346.
  	 */
  	public static int AEE_EARTH_CONTROL_PLAN = 2333;//地球控制计划
  	public static int AEE_EARTH_STATION_SETUP = 2334;//地球站设置
  	public static int AEE_EARTH_PREVIEW = 2335;//预览
  	public static int AEE_EARTH_PROMPT_DOWLOAD_MAP = 2336;//提示下载地图
  	public static int AEE_EARTH_STATUS_PARAM = 2337;//状态参数
  	public static int AEE_EARTH_ELECTRIC= 2338;//地球电
  	
  	public static int AEE_VIDEO_SERIES_STREAM_PLAY = 2339;//视频系列播放流
  	public static int AEE_VIDEO_DOWNLOAD_PLAY = 2340;//视频下载播放
  	
  	
  	public static int AEE_DOSSIER_CHANGE_DSP_IPONE = 2341;//变更资料IPONE
  	public static int AEE_DOSSIER_ORDERING = 2342;//依次排列
  	public static int AEE_DOSSIER_CHOOSE = 2343;//选择
  	public static int AEE_DOSSIER_DOWNLOAD = 2344;//下载
  	public static int AEE_DOSSIER_DEL = 2345;//删除
  	public static int AEE_DOSSIER_SHARE  = 2346;//分享
  	
  	
  	/**
  	 * 2373 to 2378 continue upward from AEE_PARAM_DEFINED (2372), but the fields are not declared
  	 * in value order: AEE_NEW_FUNC (2373) comes after AEE_FILE_PLAYBACK (2374).
  	 */
  	public static int AEE_FILE_PLAYBACK = 2374;//文件播放
  	public static int AEE_NEW_FUNC = 2373;//新功能
  	public static int AEE_CODE = 2375;//编码
  	
  	public static int AEE_SYSTEM = 2376;//系统
  	
  	 public static int AEE_LANGUAGE = 2377;//语言
  	 
  	 public static int AEE_SENSOR = 2378;//传感器
  	 /**
  	  * 2365 to 2370 fill the space between the 2360 to 2364 fields above and AEE_APP_WELCOME_PAGE
  	  * (2371).
  	  */
  	 public static int AEE_APP_ERATH_STATUS = 2368;//地球状态
  	 public static int AEE_APP_PARAM_UNIT= 2367;//参数单位
  	 public static int AEE_APP_PREVIEW_INTERFACE = 2366;//预览界面
  	 public static int AEE_APP_DISCONNECT = 2365;//断开
  	 
  	 public static int AEE_APP_FPV_MODE= 2369;//FPV模式
  	 public static int AEE_APP_MIC = 2370;//Mic
  	 
  	 /**
  	  * 2358 and 2359 sit just below AEE_APP_DOWNLOAD_SIZE (2360).
  	  */
  	 public static int AEE_CAMERA_SETIP_SYSTEM_TYPE = 2358;//摄像系统类型
  	 public static int AEE_CAMERA_SETUP_LANGUAGE = 2359;//语言设置
  	 
  	 //最上面另一排状体码
  	 public static int AEE_CAMERA_PHOTO_STAMP = 2348;//照片的时间戳
  	 /**
  	  * These camera codes run from 2347 to 2357, and no field holds 2353.
  	  */
  	 public static int AEE_CAMERA_VIDEO_STAMP = 2347;//摄影的时间邮票
  	 public static int AEE_CAMERA_VIDEO_QUALITY = 2349;//摄像机的视频质量
  	 public static int AEE_CAMERA_VIDEO_SENSOR = 2350;//摄像机视频传感器
  	 public static int AEE_CAMERA_VIDEO_FOV = 2351;//摄像机FOV的视频
  	 public static int AEE_CAMERA_180_VIDEO_ROTATE = 2352;//视频旋转180
  	 public static int AEE_CAMERA_PHOTO_SENSOR = 2354;//照相机照相传感器
  	 public static int AEE_CAMERA_PHOTO_PARAM = 2355;//照相机照相PARAM
  	 public static int AEE_CAMERA_SOUND = 2356;//摄像机摄影声音
  	 public static int AEE_CAMERA_INDICATOR_LIGHT = 2357;//相机指示灯
  	 
  	 /**
  	  * Written in hex, 0x12 is 18 and 0x13 is 19, far below the other camera codes.
  	  */
  	 public static int AEE_CAMERA_RECODER_MODE = 0x12;//录像模式
  	 public static int AEE_CAMERA_PHOTO_MODE = 0x13;//照片模式
}
