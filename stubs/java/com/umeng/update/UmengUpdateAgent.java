// Stand-in for the Umeng update SDK: asks the update server (the app's server replacement, reached as
// UPDATE_URL) for the newest version and compares it with the app's own version code.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UmengUpdateAgent {
    public static final String UPDATE_URL = "http://service.example/wpp/check.do";
    private static final int TIMEOUT_MS = 10000;
    private static boolean updateOnlyWifi = true;
    private static UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    public static void setRichNotification(boolean rich) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(final Context context) {
        final UmengUpdateListener callback = listener;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                UpdateResponse response = null;
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (updateOnlyWifi && (info == null || info.getType() != ConnectivityManager.TYPE_WIFI)) {
                    status = 2;
                } else {
                    try {
                        int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        JSONObject latest = new JSONObject(fetch(UPDATE_URL + "?v=" + own));
                        response = new UpdateResponse(latest.getInt("versionCode"), latest.optString("versionName"),
                                latest.optString("updateLog"));
                        status = response.versionCode > own ? 0 : 1;
                    } catch (Exception e) {
                        status = 3;
                    }
                }
                final int result = status;
                final UpdateResponse answer = response;
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateReturned(result, answer);
                        }
                    });
                }
            }
        }, "umeng-update").start();
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle(response.version).setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
