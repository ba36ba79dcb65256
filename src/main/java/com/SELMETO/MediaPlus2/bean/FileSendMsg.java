/*
 * Builds the JSON command for sending a local file, describing it by offset, size and MD5.
 */
package com.SELMETO.MediaPlus2.bean;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.utils.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令转json
 **/
public class FileSendMsg extends SendMsg {
	private int offset;
	private String sendFilePath;
	
	public FileSendMsg(int msg_id, String param, String type, int offset, String sendFilePath) {
		super(msg_id, param, type);
		this.offset = offset;
		this.sendFilePath = sendFilePath;
	}
	
	@Override
	public String toJson() {
		String msgJson = "";
		JSONObject json = new JSONObject();
		try {
			json.put("msg_id", msg_id);
			json.put("token", AeeApplication.getInstance().token);
			if (param != null) {
				json.put("param", param);
			}
			json.put("offset", offset);
			// size and md5sum are added only when the file exists at the moment toJson runs, and
			// the MD5 is recomputed over the whole file on every call. type is never written,
			// unlike in the receive message.
			File sendFile = new File(sendFilePath);
			if(sendFile.exists()) {
				long fileLength = sendFile.length();
				json.put("size", fileLength);
				json.put("md5sum", FileUtils.getFileMD5(sendFile));
			}
			msgJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgJson;
	}
}
