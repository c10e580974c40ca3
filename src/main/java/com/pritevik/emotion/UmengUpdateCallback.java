/*
 * Receives the result of the update check and shows the update dialog over the activity with the
 * returned info only when the status is 0; every other status is ignored.
 */
package com.pritevik.emotion;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UmengUpdateCallback implements UmengUpdateListener {
    final EmotionSmileyActivity activity;

    UmengUpdateCallback(EmotionSmileyActivity a) {
        activity = a;
    }

    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
            case 0:
                UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                break;
        }
    }
}
