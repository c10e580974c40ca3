/*
 * Reacts to feedback conversation syncs. After the user's replies are sent, it refreshes the
 * activity's reply adapter and scrolls the list to the newest entry; incoming developer replies
 * trigger nothing here.
 */
package com.pritevik.emotion;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

class FeedbackSyncListener implements Conversation.SyncListener {
    final EmotionFeedBackActivity activity;

    FeedbackSyncListener(EmotionFeedBackActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSendUserReply(List<Reply> replyList) {
        activity.replyAdapter.notifyDataSetChanged();
        // Position getCount() - 1 is the last row, which is the most recent reply.
        activity.replyList.setSelection(activity.replyAdapter.getCount() - 1);
    }

    @Override
    public void onReceiveDevReply(List<DevReply> replyList) {
    }
}
