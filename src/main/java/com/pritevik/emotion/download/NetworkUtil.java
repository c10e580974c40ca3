/*
 * Answers three questions about the device's connection from system services: whether any network
 * is active, whether the active one is a mobile type, and whether the telephony network type is
 * one of four 2G types. FileDownloadTask uses the last answer to choose its timeout.
 */
package com.pritevik.emotion.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * Get the network status
     */
    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connManager.getActiveNetworkInfo();

        // Any active network counts, without checking whether it is actually connected.
        return (info != null);

    }

    /**
     * @return true if the active network is one of the mobile types
     */
    public static boolean isNetworkTypeAllowed(Context context) {
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {
            final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Wi-Fi, Ethernet and every other non-mobile type return false, as does having no
                // active network.
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        return true;
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * @return true if the network type is GPRS, EDGE, CDMA or 1xRTT
     */
    public static boolean isTwoGNetwork(Context context) {
        final TelephonyManager telManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        boolean isTwoG = false;
        if (null != telManager) {
            int networkType = telManager.getNetworkType();

            // Only these four types count; any other value, including an unknown type, gives
            // false.
            isTwoG = (
                    TelephonyManager.NETWORK_TYPE_1xRTT == networkType
                            || TelephonyManager.NETWORK_TYPE_CDMA == networkType
                            || TelephonyManager.NETWORK_TYPE_EDGE == networkType
                            || TelephonyManager.NETWORK_TYPE_GPRS == networkType);
        }
        return isTwoG;
    }
}
