package com.SELMETO.MediaPlus2.aeezone.utils;

import java.security.MessageDigest;

public class Md5Utils {

	/**
	 * MD5 of the string's UTF-8 bytes as 32 lowercase hex digits (a DiskLruCache key).
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
