/*
 * Builds the JSON command for receiving a file, and the param text that reports how many bytes
 * arrived and their MD5.
 */
package com.SELMETO.MediaPlus2.bean;

import com.SELMETO.MediaPlus2.AeeApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令转json
 **/
public class FileReceiveMsg extends SendMsg {
	private int offset;
	
	public FileReceiveMsg(int msg_id, String param, String type, int offset) {
		super(msg_id, param, type);
		this.offset = offset;
	}
	
	/**
	 * 字段bytessent：接收端收到该文件的字节数
	 */
	public static String getParamJson(int bytesSent,String Md5){
		// Returns an empty string if building the JSON fails.
		String paramJson = "";
		JSONObject json = new JSONObject();
		try {
			json.put("bytessent", bytesSent);
			json.put("md5sum", Md5);
			paramJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paramJson;
	}

	@Override
	public String toJson() {
		// Adds the application's current token to every message. param and type are left out when
		// null, offset comes from the constructor and fetch_size is always 0. On JSONException the
		// empty string is returned.
		String msgJson = "";
		JSONObject json = new JSONObject();
		try {
			json.put("msg_id", msg_id);
			json.put("token", AeeApplication.getInstance().token);
			if (param != null) {
				json.put("param", param);
			}
			if (type != null) {
				json.put("type", type);
			}
			json.put("offset", offset);
			json.put("fetch_size", 0);
			msgJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgJson;
	}
}
