/*
 * Closes the feedback screen on click, finishing the activity and replacing the default exit
 * transition with a keep and fade-out pair.
 */
package com.pritevik.emotion;

import android.view.View;

class FeedbackCloseClickListener implements View.OnClickListener {
    final EmotionFeedBackActivity activity;

    FeedbackCloseClickListener(EmotionFeedBackActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(R.anim.keep, android.R.anim.fade_out);
    }
}
