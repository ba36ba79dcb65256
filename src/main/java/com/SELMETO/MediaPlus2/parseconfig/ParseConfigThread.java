/*
 * Downloads the camera's settings text over HTTP GET from the host in the camera.host system
 * property, or a built-in default. It hands the full text to ParseConfig.parseConfig on this same
 * thread. On any I/O failure it only prints the stack trace and parses nothing.
 */
package com.SELMETO.MediaPlus2.parseconfig;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ParseConfigThread extends Thread {
	private String TAG = "ParseConfigThread";
	private boolean cancelled = false;
	private ParseConfig mSocketClient = null;
	private URL url = null;

	public ParseConfigThread(ParseConfig socketClient) {
		mSocketClient = socketClient;
	}

	public void cancel() {
		this.cancelled = true;
	}

	public void run() {
		Log.d(TAG, " ParseConfigThread start ...... ");
		StringBuilder config = new StringBuilder();
		InputStreamReader stream = null;
		HttpURLConnection conn = null;
		try {
			url = new URL("http://" + System.getProperty("camera.host", "192.168.42.1") + "/pref/config");
			conn = (HttpURLConnection) url.openConnection();
			// If connecting or any read stalls for 3 seconds, an IOException skips parsing.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestMethod("GET");
			conn.connect();
			stream = new InputStreamReader(conn.getInputStream(), "UTF-8");
			int resl=0;
			// Reads one decoded UTF-8 character at a time until end of stream.
			while ((resl = stream.read()) != -1) {
				config.append((char) resl);
			}
			conn.disconnect();
			stream.close();
			cancel();
			Log.d(TAG, "config.toString = " + config.toString());
			int totalSize = config.length();
			Log.d(TAG, "config length  =  " + totalSize);
			String configs = config.toString();
			// Parsing starts only after the whole body has been read.
			mSocketClient.parseConfig(configs);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader and connection may already be closed here, and closing them again is
			// harmless.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
