/*
 * Fetches and parses the camera's current settings into a shared name-to-entry map.
 * startConfigThread first asks the camera, by command, to produce its settings, retrying once a
 * second until it answers with rval >= 0. It then starts a ParseConfigThread that downloads the
 * text and calls parseConfig. That method rebuilds ConfigHash from the lines.
 */
package com.SELMETO.MediaPlus2.parseconfig;

import android.util.Log;

import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;

import java.util.HashMap;

public class ParseConfig {
	private static ParseConfig mSocketClient = null;
	private final String TAG = "ParseConfig";
	private ParseConfigThread mConfigThread = null;
	/**
	 * Static and shared. It is filled on the download thread, and a second entry with the same
	 * name replaces the first.
	 */
	public static HashMap<String, ConfigKeyValue> ConfigHash = null;
	private boolean isparsing = false;

	public static ParseConfig Client() {
		if (mSocketClient == null) {
			mSocketClient = new ParseConfig();
		}
		return mSocketClient;
	}

	public void startConfigThread() {
		if (ConfigHash == null)
			ConfigHash = new HashMap<String, ConfigKeyValue>();
		ConfigHash.clear();
		boolean b;
		// Blocks the caller until the camera accepts the command. The 1-second sleep also runs
		// after a success.
		do {
			b = productConfig();
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (!b);
		// Any earlier thread is flagged as cancelled before a new one starts.
		resetConfigThread();
		this.mConfigThread = new ParseConfigThread(this);
		this.mConfigThread.start();
	}

	/**
	 * A null reply or a negative rval counts as failure.
	 */
	private boolean productConfig() {
		SendMsg msg = new SendMsg("生成配置文件", Constants.AMBA_GET_ALL_CURRENT_SETTINGS, null, null, 21);
		ReceiveMsg rm = ControlCMD.getInstance().cmd(msg);
		if (rm != null) {
			if (rm.getRval() >= 0) {
				return true;
			}
		}
		return false;
	}

	public void resetConfigThread() {
		if (this.mConfigThread != null) {
			this.mConfigThread.cancel();
			this.mConfigThread = null;
		}
	}

	/**
	 * Runs a line-by-line state machine. A line with neither '=' nor '#' is stored as a section
	 * header. A '#' line starts an entry. An "options" line adds choices, and a "permission" line
	 * completes the entry and stores it. Other lines are skipped.
	 */
	public void parseConfig(String data) {
		String[] arrayOfString = data.split("\n");
		Log.d(TAG, " arrayOfString.length = " + arrayOfString.length);
		if (arrayOfString.length > 0) {
			ConfigHash.clear();
			int i = 0;
			while (i < arrayOfString.length) {
				ConfigKeyValue config = new ConfigKeyValue(this);
				String typeStr = arrayOfString[i];
				Log.d(TAG, "typeStr = " + typeStr + "--- length = " + i);
				int isfalse;
				if (typeStr.contains("=") || typeStr.contains("#")) {
					isfalse = 1;
				} else {
					// a line without '=' or '#' is a section header
					ConfigKeyValue config2 = config;
					config2.name = typeStr;
					config2.isSection = true;
					ConfigHash.put(config2.name, config2);
					isfalse = 0;
				}
				while (i < arrayOfString.length) {
					if (isfalse == 1) {
						String Str1 = arrayOfString[i];
						Log.d(TAG, "Str1 = " + Str1 + "--- length = " + i);
						if (Str1.contains("#")) {
							config.isSection = false;
							if (Str1.contains("=")) {
								int j = Str1.indexOf("=");
								// substring(1, j) drops the first character:
								// "#video_resolution=1080P" gives name "video_resolution" and
								// stateVal "1080P".
								config.name = Str1.substring(1, j);
								Log.d("SocketClient", "data.name = "+ config.name);
								++j;
								if (j < Str1.length())
									config.stateVal = Str1.substring(j);
								
								Log.d("SocketClient", "data.stateVal = "+ config.stateVal);
								i++;
								// These lines are stored at once. Other '#...=' lines keep filling
								// the same entry until its permission line.
								if (Str1.contains("manfacturer")
										|| Str1.contains("module")) {
									ConfigHash.put(config.name, config);
									break;
								} else {
									isfalse = 1;
									continue;
								}
							} else if (Str1.contains(":")) {
								int k = Str1.indexOf(":");
								config.name = Str1.substring(1, k);
								Log.d("SocketClient", "data.name = "+ config.name);
								++k;
								if (k < Str1.length())
									config.stateVal = Str1.substring(k);
								Log.d("SocketClient", "data.stateVal = "+ config.stateVal);
								// Only ':' lines containing "version" are stored.
								if (Str1.contains("version"))
									ConfigHash.put(config.name, config);
							} else {
								i++;
								isfalse = 1;
								continue;
							}
						} else if (Str1.contains("options")) {
							// Everything after '=' is split on ';', so "options=a;b;c" gives
							// {"a","b","c"}.
							config.option = Str1.substring(
									Str1.indexOf("=") + 1).split(";");
							for (int j = 0; j < config.option.length; ++j) {
								config.option[j] = config.option[j];
								Log.d(TAG, "--- config options = "
										+ config.option[j]);
							}
							// With isfalse 0, the next pass goes through the lower branch, which
							// moves to the next line and keeps the same entry.
							isfalse = 0;
							continue;
						} else if (Str1.contains("permission")) {
							config.permission = Str1.substring(Str1
									.indexOf("=") + 1);
							Log.d(TAG, "data.permission = " + config.permission
									+ " data.name = " + config.name);
							// The entry is stored under the name taken from its earlier '#' line.
							ConfigHash.put(config.name, config);
						} else {
							i++;
							isfalse = 1;
							continue;
						}
						i++;
						break;
					}
					i++;
					isfalse = 1;
				}
			}
			isparsing = true;
		}
		Log.d(TAG, "--- dataRes= " + ConfigHash.get("video_resolution").option[1]);
	}
}
