package com.lannotix.wcmapp3.camera;

import com.lannotix.wcmapp3.SDKAPI.CameraProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera setting held in one int property. Its options are the values the camera offers that
 * this app has a label for, in the camera's order; positions count in that list.
 */
public class IntSetting {
	private final int code;
	private final int[] values;
	private final String[] labels;

	/** labels[i] names values[i]. */
	public IntSetting(int code, int[] values, String... labels) {
		this.code = code;
		this.values = values;
		this.labels = labels;
	}

	protected int read() {
		return CameraProperties.getInstance().getCurrentPropertyValue(code);
	}

	protected void write(int value) {
		CameraProperties.getInstance().setPropertyValue(code, value);
	}

	protected List<Integer> offered() {
		return CameraProperties.getInstance().getSupportedPropertyValues(code);
	}

	private int indexOf(int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	private List<Integer> options() {
		List<Integer> options = new ArrayList<Integer>();
		for (int value : offered()) {
			if (indexOf(value) >= 0) {
				options.add(value);
			}
		}
		return options;
	}

	public int getCurrentValue() {
		return read();
	}

	/** The labels of the options. */
	public String[] getValueList() {
		List<Integer> options = options();
		String[] list = new String[options.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = labels[indexOf(options.get(i))];
		}
		return list;
	}

	/** Empty when the current value has no label. */
	public String getCurrentUiStringInSetting() {
		int i = indexOf(read());
		return i < 0 ? "" : labels[i];
	}

	public String getCurrentUiStringInPreview() {
		return getCurrentUiStringInSetting();
	}

	/** Writes the option at this position of getValueList to the camera. */
	public void setValueByPosition(int position) {
		write(options().get(position));
	}
}
