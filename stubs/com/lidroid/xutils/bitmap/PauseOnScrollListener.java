// Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry): pauses BitmapUtils' loading while a list scrolls or flings.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final BitmapUtils bitmapUtils;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		this.bitmapUtils = bitmapUtils;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			bitmapUtils.resumeTasks();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				bitmapUtils.pauseTasks();
			}
			break;
		case SCROLL_STATE_FLING:
			if (pauseOnFling) {
				bitmapUtils.pauseTasks();
			}
			break;
		}
	}

	/**
	 * Unlike xUtils 2, whose listener can take a further OnScrollListener and pass scroll events
	 * on to it, this stub takes none and ignores them.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
