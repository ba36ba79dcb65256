// Stand-in for ShareSDK (cn.sharesdk, not served by any registry): not the share SDK; show() hands the title, text and picture to the system share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

public class OnekeyShare {

	private String title;
	private String text;
	private String imagePath;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** A local file (a picture, or a video on the player screen). */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** An ACTION_SEND chooser: subject title, text, and the file as a stream (typed by its name). */
	public void show(Context context) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, text);
		if (imagePath != null) {
			String type = URLConnection.guessContentTypeFromName(imagePath);
			share.setType(type != null ? type : "image/*");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			share.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(share, title);
		chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
