/*
 * On click, sends the feedback reply through the activity only when a network connection is
 * present, and otherwise shows a short toast saying the network is off.
 */
package com.pritevik.emotion;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pritevik.emotion.download.NetworkUtil;

class FeedbackSendClickListener implements View.OnClickListener {
    final EmotionFeedBackActivity activity;

    FeedbackSendClickListener(EmotionFeedBackActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The application context is used for both the connectivity check and the toast text.
        if (NetworkUtil.isNetworkConnected(activity.getApplicationContext())) {
            // 发送
            activity.sendReply();
        } else {
            Toast.makeText(
                    activity.getApplicationContext(),
                    activity.getApplicationContext().getResources()
                            .getString(R.string.emotion_net_is_not_open),
                    Toast.LENGTH_SHORT).show();
        }
        // This runs after either branch, so the keyboard closes even when nothing was sent, using
        // the reply input's window token.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.replyContent.getWindowToken(), 0); // 强制隐藏键盘
        }
    }
}
