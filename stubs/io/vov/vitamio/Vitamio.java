// Stand-in for Vitamio (io.vov.vitamio, not served by any registry): not the Vitamio library; its MediaPlayer stand-in needs no native libraries to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	/** Always true: there is nothing to initialise. */
	public static boolean isInitialized(Context context) {
		return true;
	}
}
