/*
 * Reads and sets the Wi-Fi enabled state through a WifiManager passed to each static method; the
 * Context given to the constructor plays no part in them.
 */
package com.SELMETO.MediaPlus2.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiManagerUtil {

    private Context mContext;

    public WifiManagerUtil(Context mContext) {
        this.mContext = mContext;
    }

    public static boolean isWifiAvailable(WifiManager wifiManager) {
        return wifiManager.isWifiEnabled();
    }

    public static void openWifi(WifiManager wifiManager) {
        wifiManager.setWifiEnabled(true);
    }

    public static void closeWifi(WifiManager wifiManager) {
        wifiManager.setWifiEnabled(false);
    }

}
