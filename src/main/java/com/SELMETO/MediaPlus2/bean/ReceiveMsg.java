/*
 * Plain holder for one camera reply: each setter stores its value as given and each getter returns
 * it, so unset fields stay 0 or null, and no field is checked or converted here.
 */
package com.SELMETO.MediaPlus2.bean;

/**
 * 主机返回的消息, built by fastjson (ResolveJson) or field by field (ControlCMD). param and
 * options keep the reply's JSON text when the camera sends a number, object or array.
 **/
public class ReceiveMsg {
	private int rval;
	private int msg_id;
	/**
	 * param_size has a setter but no getter, so toString is the only place it is read.
	 */
	private int param_size;
	private String param;
	private String type;
	private String options;
	private String permission;
	/**
	 * Typed as Object, so what it holds depends on how the reply was parsed; callers must check
	 * its type before casting.
	 */
	private Object listing;
	private String md5sum;

	public int getRval() {
		return rval;
	}

	public void setRval(int rval) {
		this.rval = rval;
	}

	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public void setParam_size(int param_size) {
		this.param_size = param_size;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public Object getListing() {
		return listing;
	}

	public void setListing(Object listing) {
		this.listing = listing;
	}

	public String getMd5sum() {
		return md5sum;
	}

	public void setMd5sum(String md5sum) {
		this.md5sum = md5sum;
	}

	/**
	 * Prints every field, param_size included, so a whole reply can be logged in one line.
	 */
	@Override
	public String toString() {
		return "ReceiveMsg [rval=" + rval + ", msg_id=" + msg_id + ", param_size=" + param_size
				+ ", param=" + param + ", type=" + type + ", options=" + options
				+ ", permission=" + permission + ", listing=" + listing + ", md5sum=" + md5sum + "]";
	}
}
