/*
 * Static queries of the system connectivity and telephony services, read fresh on every call with
 * nothing cached. hasActiveNetwork and isMobileNetwork look at the active NetworkInfo, while
 * isTwoGNetwork looks only at the telephony network type.
 */
package com.pritevik.emotion.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 
 * 网络动态相关工具类。
 * 
 */
public class NetworkUtils {
    
    /**
     * True whenever an active NetworkInfo exists, whether or not it is connected. The connectivity
     * service is expected to be present here.
     */
    public static boolean hasActiveNetwork(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            
        return activeInfo != null;
    }
    
    /**
     * 当前活动网络是否为移动网络类型。
     */
    public static boolean isMobileNetwork(final Context context) {
        boolean mobileNetwork = false;
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                // Only the five mobile types count; Wi-Fi, Ethernet and any other type give false,
                // as do a missing service or no active network.
                switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    mobileNetwork = true;
                    break;
                default:
                }
            }
        }
        return mobileNetwork;
    }
    
    public static boolean isTwoGNetwork(final Context context) {
        boolean twoGNetwork = false;
        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            final int networkType = telephonyManager.getNetworkType();
            // Only 1xRTT, CDMA, EDGE and GPRS give true; any other type or a missing telephony
            // service gives false. The active connection is not consulted.
            twoGNetwork = networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || networkType == TelephonyManager.NETWORK_TYPE_CDMA
                    || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                    || networkType == TelephonyManager.NETWORK_TYPE_GPRS;
        }
        return twoGNetwork;
    }
}
