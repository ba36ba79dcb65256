package com.lannotix.wcmapp3.Tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecode {
	/**
	 * Decodes the picture at the largest power-of-two reduction that still covers reqWidth x
	 * reqHeight. Null when the bytes are no picture.
	 */
	public Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset, int length, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, offset, length, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, offset, length, options);
	}
}
