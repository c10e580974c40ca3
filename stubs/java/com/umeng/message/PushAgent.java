// Stand-in for the Umeng push SDK: a push service is not rebuilt; this only lets the app's calls run.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        Log.i("PushAgent", "enable");
    }

    public void onAppStart() {
        Log.i("PushAgent", "onAppStart");
    }
}
