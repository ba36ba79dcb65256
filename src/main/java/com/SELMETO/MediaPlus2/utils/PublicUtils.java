/*
 * Static helpers for the UI and the camera link. It sizes thumbnails from the screen width, maps
 * file names to MIME patterns, parses the camera's bracketed list strings and status words,
 * formats durations and IPv4 addresses, and shares text or files through the system chooser. The
 * thumbnail widths are kept in static fields after the first measurement.
 */
package com.SELMETO.MediaPlus2.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus3.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PublicUtils {

	/**
	 * Zero means not yet measured. Each width is computed once per process and then reused, even
	 * if the display changes.
	 */
	private static int landImgWidth;
	private static int portImgWidth;
	public static boolean isLand(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getLandImgWidth(Context context) {
		if (landImgWidth == 0) {
			// The context is cast to Activity to reach the window manager, so any other Context
			// type throws ClassCastException here.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			// The width is the screen pixel width divided by a fixed count per row. Integer
			// division rounds down, so 1080 px over 4 gives 270.
			landImgWidth = dm.widthPixels / Constants.LAND_DIVIDE;
		}
		return landImgWidth;
	}

	public static int getPortImgWidth(Context context) {
		if (portImgWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			portImgWidth = dm.widthPixels / Constants.PORT_DIVIDE;
		}
		return portImgWidth;
	}

	public static int getImgWidth(Context context) {
		if (isLand(context)) {
			return getLandImgWidth(context);
		}else{
			return getPortImgWidth(context);
		}
	}
	
	/**
     *  按比例缩放图片
     * @param origin 原图
     * @param ratio  比例
     * @return        新的bitmap
     */
    public static Bitmap small(Bitmap origin,int ratio) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled separately to ratio pixels, so the result is ratio × ratio and the
        // aspect ratio is not kept: 200×100 with ratio 50 becomes 50×50.
        matrix.postScale((float)ratio/width, (float)ratio/height);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }
	
	public static String thisFileType(String fileName) {
		String str = fileName.substring(fileName.lastIndexOf(".") + 1,fileName.length()).toLowerCase();
		String type ;
		if (!str.equalsIgnoreCase("jpg") && !str.equalsIgnoreCase("png")) {
			// 对视频文件进行判断，若mp4,3gp,mov,wav格式
			if (str.equalsIgnoreCase("3gp") ||str.equalsIgnoreCase("mp4")||
					str.equalsIgnoreCase("mov")||str.equalsIgnoreCase("wav")) {
				type = "video";
			} else {
				type = "*";
			}
		} else {
			type = "image";
		}
		return type + "/*";
	}
	
	public static String[] getStringArray(String string){
		String[] array = new String[]{};
		int index = string.indexOf("[");
		if(string.endsWith("]") && index == 0){
			String temp = string.replace("[", "").replace("]","");
			temp = temp.replace("\"", "");
			// ["a","b"] becomes {"a","b"}. Input without both brackets returns an empty array, but
			// "[]" returns a single empty string, because splitting "" yields [""].
			array = temp.split(",");
		}
		return array;
	}
	
	public static int getIndexFromArray(String str,String []array){
		// A miss returns 0, the same as a match at index 0. A null array or string throws
		// NullPointerException, which is caught, and the result is also 0.
		int index = 0;
		try {
			for(int i = 0,len = array.length;i<len;i++){
				if(str.equals(array[i])){
					index = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}
	
	public static Map<String, String> getMapFromString(String string){
		Map<String, String> mapData = new HashMap<String, String>();
		int index = string.indexOf("[");
		if(string.endsWith("]") && index == 0){
			String temp = string.replace("[", "").replace("]","");
			String []last = temp.split(",");
			for(String str:last){
				str = str.replace("{", "").replace("}", "");
				// Each piece is split on the two characters quote-colon: {"a":"1"} becomes key a
				// and value 1. A piece without that pair throws ArrayIndexOutOfBoundsException.
				// Because the outer split is on commas, values that contain commas break apart.
				mapData.put(str.split("\":")[0].replace("\"", ""), str.split("\":")[1].replace("\"", ""));
			}
		}
		return mapData;
	}
	
	/**
	 * Maps status words idle, vf, record and capture to 0 through 3. Null and unknown words also
	 * give 0.
	 */
	public static int getAppStatus(String status) {
		if(status == null){
			return 0;
		}else if(status.equals("idle")){
			return 0;
		}else if(status.equals("vf")){
			return 1;
		}else if(status.equals("record")){
			return 2;
		}else if(status.equals("capture")){
			return 3;
		}
		return 0;
	}
	
	public static String getTime(String second){
		
		// Input is whole seconds: "125" gives 2 minutes and 5 seconds, printed as "02:05". Minutes
		// are not capped, so "6000" gives "100:00". Non-numeric text throws NumberFormatException.
		int time = Integer.parseInt(second);
		int minute = time / 60;
		int s = time % 60;
		String minStr;
		String timeStr;
		if(minute < 10){
			minStr = "0" + minute;
		}else{
			minStr = minute + "";
		}
		if(s < 10){
			timeStr = "0" + s;
		}else{
			timeStr = s + "";
		}
		return minStr + ":" + timeStr;
	}
	
	
	public static String getVideoResolution(String str){
		
		String result = "";
		// Keeps the text between the first 'x' and the next 'f', then removes every " 0" and one
		// leading '0': "640x0480f" gives "0480" and then "480". Input without an 'x' throws.
		result = str.split("x")[1].split("f")[0].replace(" 0", "");
		if(result.startsWith("0")){
			result = result.substring(1);
		}
		return result;
	}
	
	public static String getPhotoSize(String str){
		String result = "";
		// Keeps everything before the first 'M' and appends 'M' again: "12M (4000x3000)" gives
		// "12M".
		result = str.split("M")[0] + "M";
		return result;
	}
	
	public static String getVideoFov(String str){
		try {
			// Uses the upper-cased first letter of the third underscore-separated field, with 'Z'
			// reported as "S": "a_b_wide" gives "W". Fewer fields or an empty third field end in
			// the catch and return "".
			if(str.split("_")[2].substring(0, 1).toUpperCase().equals("Z")){
				return "S";
			}else{
				return str.split("_")[2].substring(0, 1).toUpperCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 描述：判断手机是否处于锁屏状态.
	 * 
	 * @return true表示锁屏
	 */
	  public static boolean isScreenLocked() {
	        boolean isLock=false;
			KeyguardManager keyguardManager = (KeyguardManager) AeeApplication.getInstance()
					.getApplicationContext()
					.getSystemService(Context.KEYGUARD_SERVICE);
			// True while the keyguard restricts input, meaning the lock screen is showing.
			isLock=keyguardManager.inKeyguardRestrictedInputMode();
			return isLock;
   }

    /**
     * 分享信息,给出文件路径时一并分享该文件
     * @param tip
     * @param msg
     * @param joinStr 要分享的文件路径,为空时只分享文字
     */
	public static void shareMsg(Context context, String tip, String subject, String msg,String joinStr)
    {
		Intent share = new Intent(Intent.ACTION_SEND);
		// A null or empty path shares text only. Otherwise the path must name an existing regular
		// file, or the user is told to download it first.
		if(joinStr==null || joinStr.equals("")){
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, subject);
			share.putExtra(Intent.EXTRA_TEXT, msg);
			// NEW_TASK lets the chooser start from a non-Activity context such as the application
			// context.
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(share, tip));

		}else{
			File file = new File(joinStr);
			if(file.exists() && file.isFile()){
				share.setType("*/*");

				Uri uri = Uri.fromFile(file);
				share.putExtra(Intent.EXTRA_STREAM, uri);
				share.putExtra(Intent.EXTRA_SUBJECT, subject);
				share.putExtra(Intent.EXTRA_TEXT, msg);
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(Intent.createChooser(share, tip));
			}else{
				MyToast.showInfo(R.string.please_download_first,true);
			}
		}
}
	
/**
 * 将ip地址的int类型转换成String
 * @param ip
 * @return
 */
public static String getCameraIp(int ip)   
{   
    // The address is stored with its first octet in the lowest byte: 0x0101A8C0 gives 192.168.1.1.
    // Each shift is masked with 0xFF, so negative values, whose shifts bring in sign bits, still
    // give octets from 0 to 255.
    if (ip == 0)return "0.0.0.0";  
    StringBuilder sb = new StringBuilder();  
    sb.append(ip & 0xFF).append(".");  
    sb.append((ip >> 8) & 0xFF).append(".");  
    sb.append((ip >> 16) & 0xFF).append(".");  
    sb.append((ip >> 24) & 0xFF);  
    return sb.toString();  
} 
}
