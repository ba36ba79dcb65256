// Stand-in for the licence/validity check shipped with the vendor's xUtils 2 build (com.lidroid.xutils.CheckValidity; not served by any registry): it holds no key and always refuses.
package com.lidroid.xutils;

import android.content.Context;
import android.util.Log;

public class CheckValidity {
	private final boolean valid;

	/**
	 * Checks the app named appKey. No key can be verified here, so the app is never reported
	 * valid; the caller (service.ControlCMD) does not read the result.
	 */
	public CheckValidity(String appKey, Context context) {
		valid = false;
		Log.w("CheckValidity", appKey + ": no licence key, not valid");
	}
}
