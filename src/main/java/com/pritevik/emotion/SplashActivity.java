/*
 * Shows the splash layout and prepares pushIntent for EmotionSmileyActivity, carrying over
 * mood-push extras. It subscribes the push client to the topic for the current mode and
 * unsubscribes the other one. Then it posts SplashRunnable, which holds this activity, to run
 * after 1500 ms. onDestroy removes that pending runnable, so an early exit with back cancels the
 * delayed start.
 */
package com.pritevik.emotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.pritevik.emotion.util.StorageUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

public class SplashActivity extends Activity {
    /**
     * The delay in milliseconds before delayedStart runs.
     */
    private final int splashDelay = 1500; // Length of splash screen
    // delay
    private static final String TAG = "Splash";
    private Handler handler = null; // Call back used to start app
    private Runnable delayedStart = new SplashRunnable(this);

    // push
    Intent pushIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // push
        Intent intent = getIntent();
        // The value is -1 when the extra is missing. Only type 1 copies mood_id (still a string;
        // EmotionSmileyActivity parses it on resume) and scene_name.
        int pushType = intent.getIntExtra("push_type", -1);
        pushIntent = new Intent(this, EmotionSmileyActivity.class);
        switch(pushType) {
            // 心情
            case 1:
                pushIntent.putExtra("push_type", pushType);
                pushIntent.putExtra("mood_id", intent.getStringExtra("mood_id"));
                pushIntent.putExtra("scene_name", intent.getStringExtra("scene_name"));
                break;
            default:
                break;
        }
        // Test mode and user mode each subscribe to their own topic and unsubscribe from the
        // other, so switching modes moves the device from one topic to the other.
        if(StorageUtils.isTestMode()) {
           MiPushClient.subscribe(this, "test", null);
           MiPushClient.unsubscribe(this, "user", null);
        } else {
           MiPushClient.subscribe(this, "user", null);
           MiPushClient.unsubscribe(this, "test", null);
        }


        handler = new Handler();
        // Start app after delay
        handler.postDelayed(delayedStart, splashDelay);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAG, "onKeyDown");
            // The activity is finished here, and the default key handling below still runs.
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the delayed start could still fire after the splash screen has been
        // destroyed.
        handler.removeCallbacks(delayedStart);
    }
}
