/*
 * Static getters and setters over one private SharedPreferences file named "aee_pref", reached
 * through the application context from AeeApplication. Each call looks the file up again. Missing
 * keys read as "", false or 0, and the overload with a default returns that default instead. Each
 * put uses commit(), so the write reaches storage before the call returns.
 */
package com.SELMETO.MediaPlus2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.SELMETO.MediaPlus2.AeeApplication;

public class MySharedPreferences {

	public static String getString(String key) {
		SharedPreferences sharedPreferences = AeeApplication.getAppContext()
				.getSharedPreferences("aee_pref", Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, "");
	}

	public static boolean getBoolean(String key) {
		SharedPreferences sharedPreferences = AeeApplication.getAppContext()
				.getSharedPreferences("aee_pref", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, false);
	}

	public static int getInt(String key) {
		SharedPreferences sharedPreferences = AeeApplication.getAppContext()
				.getSharedPreferences("aee_pref", Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, 0);
	}

	public static boolean getBoolean(String key, boolean value) {
		SharedPreferences sharedPreferences = AeeApplication.getAppContext()
				.getSharedPreferences("aee_pref", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, value);
	}

	public static void putString(String key, String value) {
		SharedPreferences sharedPreferences = AeeApplication.getAppContext()
				.getSharedPreferences("aee_pref", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value) {
		SharedPreferences sharedPreferences = AeeApplication.getAppContext()
				.getSharedPreferences("aee_pref", Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences sharedPreferences = AeeApplication.getAppContext()
				.getSharedPreferences("aee_pref", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
}
