package com.SELMETO.MediaPlus2.aeezone.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.SELMETO.MediaPlus2.utils.WifiManagerUtil;

/**
 * Wi-Fi state for FlightControlA10: whether Wi-Fi is on and joined to a network, and its SSID.
 */
public class WifiManageClass {
    private WifiManager wifiManager;

    public WifiManageClass(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean getWifiStatus() {
        if (wifiManager == null || !WifiManagerUtil.isWifiAvailable(wifiManager)) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getNetworkId() != -1;
    }

    /**
     * SSID of the joined network without the quotes Android puts around it, or null.
     */
    public String getSSID() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        return info.getSSID().replaceAll("\"", "");
    }
}
