/*
 * Sorts the active connection into one of three string constants by asking ConnectivityManager for
 * the active network.
 */
package com.obtavan.jinzaizhijianwaimai.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型（需要 ACCESS_NETWORK_STATE 权限）。
 */
public class NetTypeUtil {

    /** 没有可用网络 */
    private static final String NETWORK_CLASS_UNKNOWN = "NETWORK_CLASS_UNKNOWN";
    /** 移动网络 */
    private static final String NETWORK_2G_3G_4G = "NETWORK_2G_3G_4G";
    /** WiFi 或其它不计流量的网络 */
    private static final String NETWORK_WIFI = "NETWORK_WIFI";

    /**
     * @return NETWORK_CLASS_UNKNOWN（无网络）、NETWORK_2G_3G_4G（移动网络）或 NETWORK_WIFI
     */
    public static String getNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network not yet connected all count as no
        // network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_CLASS_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_2G_3G_4G;
        }
        // Every connected type other than mobile, such as WiFi or ethernet, is reported as
        // NETWORK_WIFI.
        return NETWORK_WIFI;
    }
}
