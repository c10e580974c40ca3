/*
 * Timer task that re-shows the activity's "checking for update" toast each time the update timer
 * fires.
 */
package com.pritevik.emotion.settings;

import java.util.TimerTask;

class ToastShowTask extends TimerTask{

    final EmotionSetActivity activity;
    
    ToastShowTask(EmotionSetActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.checkingToast.show();
    }

}
