// Stand-in for the Xiaomi push client SDK: a push service is not rebuilt; the calls are only logged.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public final class MiPushClient {
    private static final String TAG = "MiPushClient";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i(TAG, "registerPush " + appId);
    }

    public static void subscribe(Context context, String topic, String category) {
        Log.i(TAG, "subscribe " + topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        Log.i(TAG, "unsubscribe " + topic);
    }
}
