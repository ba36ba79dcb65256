// Stand-in for the vendor's native GL renderer (com.android.gl2jni, not served by any registry): not rebuilt; the live view of the camera screens, a plain SurfaceView that accepts the screens' calls and draws no video.
package com.android.gl2jni;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;

public class GL2JNIView extends SurfaceView {

	/** activity is the screen (a Handler.Callback) the native renderer reported to. */
	public GL2JNIView(Context context, Activity activity) {
		super(context);
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
