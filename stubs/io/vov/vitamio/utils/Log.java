// Stand-in for Vitamio (io.vov.vitamio, not served by any registry): its logger, handing on to android.util.Log.
package io.vov.vitamio.utils;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
