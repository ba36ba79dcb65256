/*
 * Drives the WeChat callback activity through its two message callbacks. A get request with a
 * message starts the app's own launch activity, and a null one starts nothing. A show request
 * toasts the extension info of an app-extend media object and shows nothing for a message without
 * one.
 */
package com.SELMETO.MediaPlus2.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

/**
 * The WeChat callback screen. The share SDK stand-in hands it no WeChat messages, so the
 * test hands them over as the SDK would, by its two callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Test
	public void job8ReopensAppAndShowsExtInfoOtherMessagesIgnored() {
		Application app = RuntimeEnvironment.getApplication();
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		wx.onGetMessageFromWXReq(null);
		assertNull(shadowOf(wx).getNextStartedActivity());
		// Any non-null message is enough, even an empty one, to start the launch intent that the
		// package manager reports for this package.
		wx.onGetMessageFromWXReq(new WXMediaMessage());
		assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
				shadowOf(wx).getNextStartedActivity().getComponent());
		WXMediaMessage msg = new WXMediaMessage();
		wx.onShowMessageFromWXReq(msg);
		// The message has no media object yet, so no toast is shown.
		assertEquals(0, ShadowToast.shownToastCount());
		// The same message object gets the extension attached, so the second show call sees it.
		WXAppExtendObject ext = new WXAppExtendObject();
		ext.extInfo = "from WeChat";
		msg.mediaObject = ext;
		wx.onShowMessageFromWXReq(msg);
		assertEquals("from WeChat", ShadowToast.getTextOfLatestToast());
	}
}
