package com.SELMETO.MediaPlus2.aeezone.utils;

import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;

/**
 * resolveNormalInfo (fastjson, null on failure) is inherited; checkRval is the aeezone one.
 */
public class ResolveJson extends com.SELMETO.MediaPlus2.utils.ResolveJson {

	/**
	 * False for no reply or a nonzero rval; on -4 (会话失效) a new aeezone session is started.
	 */
	public static boolean checkRval(ReceiveMsg receiveMsg, int msgId) {
		if (receiveMsg == null) {
			return false;
		}
		if (receiveMsg.getRval() != 0) {
			if (receiveMsg.getRval() == -4) {
				ControlCMD.getInstance().startSession(null);
			}
			return false;
		}
		return true;
	}
}
