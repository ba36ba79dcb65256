package com.lannotix.wcmapp3.function;

import android.os.Handler;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.lannotix.wcmapp3.SDKAPI.CameraAction;

/**
 * Formats the current camera's card. The handler gets MESSAGE_FORMAT_SD_START when it starts, then
 * MESSAGE_FORMAT_SUCCESS or MESSAGE_FORMAT_FAILED.
 */
public class FormatSDCard extends Thread {
	private final Handler handler;

	public FormatSDCard(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.obtainMessage(AeeApplication.MESSAGE_FORMAT_SD_START).sendToTarget();
		handler.obtainMessage(CameraAction.getInstance().formatStorage()
				? AeeApplication.MESSAGE_FORMAT_SUCCESS : AeeApplication.MESSAGE_FORMAT_FAILED).sendToTarget();
	}
}
