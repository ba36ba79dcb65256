// Stand-in for ShareSDK (cn.sharesdk, not served by any registry): the WeChat message handed to WechatHandlerActivity.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	/** What a message carries, e.g. WXAppExtendObject. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
}
