// Stand-in for ShareSDK (cn.sharesdk, not served by any registry): not the SDK; the screen WeChat calls back, which here never receives a WeChat message.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

	/** WeChat asks this app for a message. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** WeChat shows a message sent by this app. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
