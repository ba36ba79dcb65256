package com.lannotix.wcmapp3.camera;

import com.lannotix.wcmapp3.SDKAPI.CameraProperties;

import java.util.Arrays;
import java.util.List;

/**
 * A camera setting whose options are texts: a string property (picture size "4000x3000", video
 * size "1920x1080 30") or an int property shown as text (time-lapse interval in seconds as
 * "10 Sec" or "1 Min", duration in minutes as "5 Min" or "Unlimited"). Positions count in the
 * camera's list of options.
 */
public class TextSetting {
	public static final int IMAGE_SIZE = 0;
	public static final int VIDEO_SIZE = 1;
	public static final int INTERVAL = 2;
	public static final int DURATION = 3;
	/** The duration that lasts until stopped. */
	private static final int UNLIMITED = 0xFFFF;
	private final int kind;
	private final int code;

	public TextSetting(int kind, int code) {
		this.kind = kind;
		this.code = code;
	}

	private boolean isText() {
		return kind == IMAGE_SIZE || kind == VIDEO_SIZE;
	}

	private String text(int value) {
		if (kind == INTERVAL) {
			return value % 60 == 0 ? value / 60 + " Min" : value + " Sec";
		}
		return value == UNLIMITED ? "Unlimited" : value + " Min";
	}

	/** As shown in the settings: "12M(4000x3000)" for a picture size, "1920x1080 30fps" for a video size. */
	private String label(String value) {
		if (value == null) {
			return "";
		}
		if (kind == IMAGE_SIZE) {
			String[] wh = value.split("x");
			long pixels = Long.parseLong(wh[0].trim()) * Long.parseLong(wh[1].trim());
			return Math.round(pixels / 1e6) + "M(" + value + ")";
		}
		return kind == VIDEO_SIZE ? value + "fps" : value;
	}

	/** The options as the camera names them. */
	public String[] getValueList() {
		CameraProperties properties = CameraProperties.getInstance();
		if (isText()) {
			return properties.getSupportedStringPropertyValues(code).toArray(new String[0]);
		}
		List<Integer> values = properties.getSupportedPropertyValues(code);
		String[] list = new String[values.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = text(values.get(i));
		}
		return list;
	}

	public String[] getValueStringList() {
		return getValueList();
	}

	/** The options as shown in the settings. */
	public String[] getValueArrayString() {
		String[] list = getValueList();
		for (int i = 0; i < list.length; i++) {
			list[i] = label(list[i]);
		}
		return list;
	}

	public String getCurrentValue() {
		CameraProperties properties = CameraProperties.getInstance();
		return isText() ? properties.getCurrentStringPropertyValue(code) : text(properties.getCurrentPropertyValue(code));
	}

	public String getCurrentUiStringInSetting() {
		return label(getCurrentValue());
	}

	public void setValueByPosition(int position) {
		CameraProperties properties = CameraProperties.getInstance();
		if (isText()) {
			properties.setStringPropertyValue(code, getValueList()[position]);
		} else {
			properties.setPropertyValue(code, properties.getSupportedPropertyValues(code).get(position));
		}
	}

	/** Writes the first option when the camera no longer offers the current value. */
	void keepValid() {
		String[] options = getValueList();
		if (options.length > 0 && !Arrays.asList(options).contains(getCurrentValue())) {
			setValueByPosition(0);
		}
	}
}
