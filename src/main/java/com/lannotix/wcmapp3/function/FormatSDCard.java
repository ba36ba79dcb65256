package com.lannotix.wcmapp3.function;

import android.os.Handler;

import com.lannotix.wcmapp3.SDKAPI.CameraAction;

/**
 * Formats the current camera's card. The handler gets 8204 when it starts, then 8202 on success
 * or 8203 on failure.
 */
public class FormatSDCard extends Thread {
	private final Handler handler;

	public FormatSDCard(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.obtainMessage(8204).sendToTarget();
		handler.obtainMessage(CameraAction.getInstance().formatStorage() ? 8202 : 8203).sendToTarget();
	}
}
