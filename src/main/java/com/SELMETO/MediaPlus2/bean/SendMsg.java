/*
 * Builds one camera command and turns it into the JSON text that is sent. Each constructor fills a
 * different set of fields, and toJson writes only msg_id, the token, and whichever of param and
 * type are non-null.
 */
package com.SELMETO.MediaPlus2.bean;

import com.SELMETO.MediaPlus2.AeeApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令转json: {"msg_id":N,"token":T[,"param":P][,"type":K]}. msgName and tag only label the
 * command (CMDTestActivity rows, CMDAdapter) and are never sent.
 **/
public class SendMsg {
	protected int msg_id;
	protected String param;
	protected String type;
	/** null: the session token current when the message is sent. */
	private Integer token;
	private String msgName;
	private int tag;

	/**
	 * Sets only the label fields, so toJson on this object sends msg_id 0 with no param or type.
	 */
	public SendMsg(String msgName, int tag) {
		this.msgName = msgName;
		this.tag = tag;
	}

	public SendMsg(int msg_id, String param, String type) {
		this.msg_id = msg_id;
		this.param = param;
		this.type = type;
	}

	/**
	 * Sets no param or type, so toJson writes only msg_id and this fixed token.
	 */
	public SendMsg(int msg_id, int token, int tag) {
		this.msg_id = msg_id;
		this.token = token;
		this.tag = tag;
	}

	public SendMsg(int msg_id, int token, String param, String type) {
		this(msg_id, param, type);
		this.token = token;
	}

	public SendMsg(String msgName, int msg_id, String param, String type, int tag) {
		this(msg_id, param, type);
		this.msgName = msgName;
		this.tag = tag;
	}

	public int getMsg_id() {
		return msg_id;
	}

	public String getMsgName() {
		return msgName;
	}

	public String toJson() {
		// Returned unchanged when a put throws JSONException.
		String msgJson = "";
		JSONObject json = new JSONObject();
		try {
			json.put("msg_id", msg_id);
			// The application token is read when toJson runs, not at construction, so a message
			// built before a new session carries the new token.
			json.put("token", token != null ? token : AeeApplication.getInstance().token);
			if (param != null) {
				json.put("param", param);
			}
			if (type != null) {
				json.put("type", type);
			}
			msgJson = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgJson;
	}
}
