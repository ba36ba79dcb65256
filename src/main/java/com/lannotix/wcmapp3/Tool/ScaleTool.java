package com.lannotix.wcmapp3.Tool;

import android.graphics.Rect;

public class ScaleTool {
	/**
	 * The largest rectangle of the frame's aspect ratio that fits in the view, centred: bars
	 * left and right, or above and below.
	 */
	public static Rect getScaledPosition(int frameWidth, int frameHeight, int viewWidth, int viewHeight) {
		int width = viewWidth;
		int height = viewHeight;
		if ((long) frameWidth * viewHeight > (long) viewWidth * frameHeight) {
			height = (int) ((long) viewWidth * frameHeight / frameWidth);
		} else {
			width = (int) ((long) viewHeight * frameWidth / frameHeight);
		}
		int left = (viewWidth - width) / 2;
		int top = (viewHeight - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}
}
