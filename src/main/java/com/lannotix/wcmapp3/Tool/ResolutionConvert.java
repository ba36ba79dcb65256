package com.lannotix.wcmapp3.Tool;

public class ResolutionConvert {
	private static final int MAX_WIDTH = 640;
	private static final int MAX_HEIGHT = 360;

	/**
	 * Asks for at most 640x360, which a software decoder keeps up with: "H264?W=1920&H=1080&BR=8000000"
	 * becomes "H264?W=640&H=360&BR=888888". The aspect ratio is kept and the bit rate scaled with
	 * the pixel count. Stream info without both W and H, or already small enough, is returned as
	 * it is.
	 */
	public static String convert(String streamInfo) {
		int query = streamInfo.indexOf('?');
		if (query < 0) {
			return streamInfo;
		}
		String[] pairs = streamInfo.substring(query + 1).split("&");
		int width = value(pairs, "W=");
		int height = value(pairs, "H=");
		if (width <= 0 || height <= 0 || (width <= MAX_WIDTH && height <= MAX_HEIGHT)) {
			return streamInfo;
		}
		double scale = Math.min((double) MAX_WIDTH / width, (double) MAX_HEIGHT / height);
		StringBuilder converted = new StringBuilder(streamInfo.substring(0, query + 1));
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i];
			if (pair.startsWith("W=")) {
				pair = "W=" + (Math.round(width * scale) & ~1);
			} else if (pair.startsWith("H=")) {
				pair = "H=" + (Math.round(height * scale) & ~1);
			} else if (pair.startsWith("BR=") && value(pairs, "BR=") > 0) {
				pair = "BR=" + (int) (value(pairs, "BR=") * scale * scale);
			}
			converted.append(i == 0 ? "" : "&").append(pair);
		}
		return converted.toString();
	}

	private static int value(String[] pairs, String key) {
		for (String pair : pairs) {
			if (pair.startsWith(key)) {
				try {
					return Integer.parseInt(pair.substring(key.length()));
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}
}
