// Stand-in for the vendor WiFi camera SDK (not served by any registry): SDK-wide settings.
package com.lannotix.wificam.customer;

public class ICatchWificamConfig {
	private static final ICatchWificamConfig INSTANCE = new ICatchWificamConfig();
	private volatile int previewCacheTime = 200;

	public static ICatchWificamConfig getInstance() {
		return INSTANCE;
	}

	/** A preview holds back its first frame for the cache time (ms), never less than the minimum. */
	public void setPreviewCacheParam(int cacheTime, int minCacheTime) {
		previewCacheTime = Math.max(cacheTime, minCacheTime);
	}

	int getPreviewCacheTime() {
		return previewCacheTime;
	}
}
