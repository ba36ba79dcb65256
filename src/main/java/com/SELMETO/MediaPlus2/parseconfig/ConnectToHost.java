/*
 * Opens a TCP socket to a given address and port with a connect timeout, and closes it without
 * throwing checked exceptions. It adapts Socket to ConnectInterface.
 */
package com.SELMETO.MediaPlus2.parseconfig;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectToHost extends Socket implements ConnectInterface {
	public static ConnectToHost mConnectToHost(InetAddress inetAddress, int port, int time) throws IOException {
		InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddress, port);
		Log.d("ConnectToHost", "addr:" + inetSocketAddress.toString());
		ConnectToHost connectToHost = new ConnectToHost();
		// Blocks until the connection is made, or throws IOException once the timeout in
		// milliseconds runs out.
		connectToHost.connect(inetSocketAddress, time);
		return connectToHost;
	}
	
	/**
	 * The empty body overrides Socket's setter, so calls through it leave the read timeout
	 * unchanged.
	 */
	public void setSoTimeout(int time) {}

	public void close() {
		try {
			super.close();
		} catch (IOException e) {
			// A failed close is only logged.
			Log.w("ConnectToHost", "close failed", e);
		}
	}
	
}
