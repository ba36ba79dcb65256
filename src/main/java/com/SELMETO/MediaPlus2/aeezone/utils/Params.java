package com.SELMETO.MediaPlus2.aeezone.utils;

/**
 * Display names as in utils.Params, plus the camera's photo_mode values.
 */
public class Params extends com.SELMETO.MediaPlus2.utils.Params {
	/** photo_mode: [0] single shot, [1] fast shot, [2] burst, [3] continuous */
	public static String[] PHOTO_MODE_VALUE = {"photo_mode_nor", "photo_mode_fas", "photo_mode_mul", "photo_mode_con"};
}
