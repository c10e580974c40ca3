/*
 * Turns download status messages into notification and screen changes, running each status on the
 * handler's thread rather than the thread that reported it. Code 0 carries a progress percent in
 * arg1 and redraws notification 0. Codes 1, 2 and 3 end the download: success, failure and
 * cancellation each clear notification 0 and reset the font row through the activity's methods.
 */
package com.pritevik.emotion.settings;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.pritevik.emotion.R;
import com.pritevik.emotion.util.ToastUtils;

class DownloadProgressHandler extends Handler{

    /**
     * Shared screen whose notification, notification manager and font-row methods every status
     * branch drives.
     */
    final EmotionSetActivity activity;
    
    DownloadProgressHandler(EmotionSetActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 0:
            Log.v("EmotionSetActivity", "DOWNLOADING");
            int progress = msg.arg1;
            // Example: arg1 42 sets the text to "42%" and the bar to 42 of 100; a value of 100 or
            // more removes the notification instead. This branch reads activity.notification, so
            // showDownloadNotification must already have built it.
            if(progress<100){
                RemoteViews contentRemoteViews = activity.notification.contentView;
                contentRemoteViews.setTextViewText(R.id.tv_progress, progress+"%");
                contentRemoteViews.setProgressBar(R.id.progressbar, 100,progress, false);
                activity.notificationManager.notify(0, activity.notification);
            }else{
                activity.notificationManager.cancel(0);
            }
            break;
        case 2:
            Log.v("EmotionSetActivity", "DOWNLOAD_CANCEL");
            ToastUtils.showToast(activity,activity.getResources().getString(R.string.emotion_set_update_font_miaowu_downloading_fail));
            activity.cancelFontDownload();
            activity.notificationManager.cancel(0);
            activity.showFontDownloadButton();
            break;
        case 1:
            Log.v("EmotionSetActivity", "DOWNLOAD_SUCCESS");
            activity.notificationManager.cancel(0);
            ToastUtils.showToast(activity,activity.getResources().getString(R.string.emotion_set_update_font_miaowu_downloading_success));
            activity.showFontReady();
            // Clearing the static task lets a later tap start a fresh download and makes
            // refreshFontStatus treat the font as idle.
            EmotionSetActivity.fontDownloader = null;
            activity.sendHeadChangeBroadcast();
            break;
        case 3:
            activity.cancelFontDownload();
            activity.notificationManager.cancel(0);
            activity.showFontDownloadButton();
            break;
        default:
            break;
        }
    }
}
