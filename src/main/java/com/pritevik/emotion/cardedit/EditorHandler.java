/*
 * Handles messages for the card editor activity on the looper of the thread that created it,
 * dispatching on msg.what. Code 0 carries a loaded background image item, or null; code 1 carries
 * a Boolean wallpaper result that becomes a localized toast. Any other code is ignored.
 */
package com.pritevik.emotion.cardedit;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritevik.emotion.R;
import com.pritevik.emotion.util.ToastUtils;
import com.pritevik.emotion.model.ImageItem;

class EditorHandler extends Handler {
    final EmotionCardEditAcivity activity;
    EditorHandler(EmotionCardEditAcivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        Object obj = msg.obj;
        ImageItem pictureItem;
        switch (what) {
            case 0:
                Log.v("EmotionCardEditAcivity", "handleMessage pictureLocalPath msg.obj:" + msg.obj);
                // A null payload means there is no item, so the activity's background-load state
                // is reset and no cast is attempted.
                if (msg.obj == null) {
                    activity.resetBackgroundLoadState();
                    break;
                }
                // A non-null payload must be an ImageItem; the Message itself is passed along with
                // the item.
                pictureItem = (ImageItem) msg.obj;

                activity.handleBackgroundLoad(msg, pictureItem);
                break;

            case 1:
                Boolean isSuccess = (Boolean) obj;
                int stringId;
                String wallPaperSetString ;
                // The Boolean payload picks the string resource; for example false gives the
                // failure message shown in the toast.
                if (isSuccess) {
                    stringId = R.string.emtion_card_set_wall_paper_success;
                } else {
                    stringId = R.string.emtion_card_set_wall_paper_fail;
                }
                wallPaperSetString = activity.getResources().getString(stringId);


                ToastUtils.showToast(activity, wallPaperSetString);
                break;
        }
    }

}
