/*
 * Formats a count of seconds as zero-padded hours, minutes and seconds in US digits.
 */
package com.lannotix.wcmapp3.Tool;

import java.util.Locale;

public class ConvertTools {
	/** 3725 gives "01:02:05". */
	public static String secondsToHours(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}
}
