/*
 * Handles the update SDK's answer to an update check. Every status first calls cancelUpdateCheck
 * to stop the repeating toast. Status 0 opens the SDK's update dialog with the returned response.
 * Statuses 1, 2 and 3 each show the activity string resource tied to that status. Any other status
 * only stops the toast.
 */
package com.pritevik.emotion.settings;

import android.util.Log;

import com.pritevik.emotion.R;
import com.pritevik.emotion.util.ToastUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdateResultListener implements UmengUpdateListener{
    final EmotionSetActivity activity;
    UpdateResultListener(EmotionSetActivity activity){
        this.activity = activity;
    }
    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
        case 0:
            //检测到有新版本，显示对话框让用户选择更新
            activity.cancelUpdateCheck();
            UmengUpdateAgent.showUpdateDialog(activity.context, updateInfo);
            break;
        case 1:
            Log.v("EmotionSetActivity", "UmengUpdateListener");
            activity.cancelUpdateCheck();
            ToastUtils.showToast(activity.context, activity.getResources().getString(R.string.emotion_set_now_version_text));
            break;
        case 2:
            activity.cancelUpdateCheck();
            ToastUtils.showToast(activity.context, activity.getResources().getString(R.string.emotion_set_not_wifi_text));
            break;
        case 3:
            activity.cancelUpdateCheck();
            ToastUtils.showToast(activity.context, activity.getResources().getString(R.string.emotion_set_time_out_text));
            break;
        default:
            activity.cancelUpdateCheck();
            break;
        }
    }
}
