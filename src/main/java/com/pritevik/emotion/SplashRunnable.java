/*
 * Leaves the splash screen by starting the activity's pending push intent and then finishing the
 * splash activity.
 */
package com.pritevik.emotion;

import android.util.Log;

class SplashRunnable implements Runnable {
    final SplashActivity activity;

    SplashRunnable(SplashActivity a) {
        activity = a;
    }

    public void run() {
        Log.v("Splash", "mRunnable");
        activity.startActivity(activity.pushIntent);
        activity.finish();
    }
}
