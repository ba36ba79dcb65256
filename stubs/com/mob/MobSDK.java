// Stand-in for MobSDK (com.mob, not served by any registry): the share SDK's start-up, which the stand-in ShareSDK does not need.
package com.mob;

import android.content.Context;

public class MobSDK {

	public static void init(Context context) {
	}
}
