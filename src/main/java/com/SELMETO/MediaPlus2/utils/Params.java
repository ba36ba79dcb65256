package com.SELMETO.MediaPlus2.utils;

import android.content.res.Resources;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus3.R;

import java.util.Arrays;
import java.util.List;

/**
 * Display names of camera setting values, from the value/name array pairs in the resources. A
 * value with no name (or a setting with no pair) is shown as it is.
 */
public class Params {
	/** 制式: [0] for values containing "pal", [1] for "nts" */
	public static String[] VIDEO_STANDARD_DIS = {"PAL", "NTSC"};

	public static String getNameFromTypeValue(String type, String value) {
		return getNamesFromValus(type, new String[]{value})[0];
	}

	public static String[] getNamesFromValus(String type, String[] values) {
		String[] names = values.clone();
		Resources res = AeeApplication.getAppResources();
		int[] ids = getArrayIds(type);
		if (res == null || ids == null) {
			return names;
		}
		List<String> valueList = Arrays.asList(res.getStringArray(ids[0]));
		String[] nameArray = res.getStringArray(ids[1]);
		for (int i = 0; i < values.length; i++) {
			int index = valueList.indexOf(values[i]);
			if (index >= 0 && index < nameArray.length) {
				names[i] = nameArray[index];
			}
		}
		return names;
	}

	/** value array and name array of a setting key, null when the resources have none */
	private static int[] getArrayIds(String type) {
		if ("photo_shot_mode".equals(type)) {
			return new int[]{R.array.photo_shot_mode_value, R.array.photo_shot_mode_name};
		} else if ("photo_tlm".equals(type)) {
			return new int[]{R.array.photo_tlm_value, R.array.photo_tlm_name};
		} else if ("key_tone".equals(type) || "setup_key_tone".equals(type)) {
			return new int[]{R.array.key_tone_value, R.array.key_tone_name};
		} else if ("setup_selflamp".equals(type)) {
			return new int[]{R.array.setup_selflamp_value, R.array.setup_selflamp_name};
		} else if ("video_standard".equals(type) || "setup_system_type".equals(type)) {
			return new int[]{R.array.video_standard_value, R.array.video_standard_name};
		} else if ("language".equals(type)) {
			return new int[]{R.array.language_value, R.array.language_name};
		} else if ("video_fov".equals(type)) {
			return new int[]{R.array.video_fov_value, R.array.video_fov_name};
		}
		return null;
	}
}
