package com.lannotix.wcmapp3.global.App;

/**
 * App-side camera state that the camera itself does not keep.
 */
public class AppProperties {
	private static AppProperties instance;
	/** 0: time-lapse takes pictures, 1: time-lapse records a video. */
	private int timeLapseMode = 0;

	public static synchronized AppProperties getInstanse() {
		if (instance == null) {
			instance = new AppProperties();
		}
		return instance;
	}

	public int getTimeLapseMode() {
		return timeLapseMode;
	}

	public void setTimeLapseMode(int timeLapseMode) {
		this.timeLapseMode = timeLapseMode;
	}
}
