/*
 * Shows the feedback conversation as a list with a header and lets the user add and sync replies.
 * onCreate inflates the layout, then initViews looks up the views and attaches the adapter and the
 * click listeners. sendReply appends the entered text to the conversation, then calls syncReplies.
 * Page-time tracking starts in onResume and ends in onPause.
 */
package com.pritevik.emotion;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pritevik.emotion.adapter.ReplyListAdapter;
import com.pritevik.emotion.util.ShareHelper;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.message.PushAgent;

public class EmotionFeedBackActivity extends Activity {
	
	private static final String TAG = "EmotionFeedBackActivity";
	
	private FeedbackAgent feedbackAgent;
	
    private Conversation conversation;

    ListView replyList;

    EditText replyContent;

    ReplyListAdapter replyAdapter;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	PushAgent.getInstance(this).onAppStart();
    	// The layout must be set before initViews, because every findViewById there reads from it.
    	setContentView(R.layout.umeng_fb_activity_conversation);
    	initViews();
    	
    	overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    public void initViews() {
		// Any failure while wiring the views, including a missing view, is printed and closes the
		// activity rather than leaving it half built.
		try {
			feedbackAgent = new FeedbackAgent(this);
	    	conversation = feedbackAgent.getDefaultConversation();
	        replyList = (ListView) this.findViewById(R.id.umeng_fb_reply_list);
	        
	        View head = LayoutInflater.from(this).inflate(R.layout.emotion_feed_back_listview_head, null);
	        // The header is added before setAdapter, which older ListView versions require.
	        replyList.addHeaderView(head);
	        
	        replyAdapter = new ReplyListAdapter(this, conversation);
	        
	        backButton = (ImageView) this.findViewById(R.id.emotion_back);
	        backButton.setOnClickListener(new FeedbackCloseClickListener(this));
	        
	        replyList.setAdapter(replyAdapter);
	        replyList.setSelection(replyAdapter.getCount() - 1);

	        replyContent = ((EditText) this.findViewById(R.id.umeng_fb_reply_content));

	       this.findViewById(R.id.umeng_fb_send).setOnClickListener(createSendListener());
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
    }


    public View.OnClickListener createSendListener() {
        return new FeedbackSendClickListener(this);
    }


    final void sendReply() {
        // Text that is empty after trimming, such as only spaces, shows a toast and leaves the
        // conversation unchanged.
        String content = replyContent.getEditableText().toString().trim();
        if (content == null || "".equals(content)) {
            Toast.makeText(this, getResources().getString(R.string.emotion_feed_back_text_not_null), Toast.LENGTH_SHORT)
                    .show();
        }
        else {
            // Clears the input, appends the reply to the conversation, then starts a sync with a
            // listener bound to this activity.
            replyContent.getEditableText().clear();
            conversation.addUserReply(content);
            syncReplies();
        }
    }

    void syncReplies() {
        FeedbackSyncListener listener = new FeedbackSyncListener(this);
        conversation.sync(listener);
    }

	
	@Override
	protected void onPause() {
		super.onPause();
		ShareHelper.trackPageEnd(getClass().getName(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShareHelper.trackPageStart(getClass().getName(), this);
	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	// Back finishes the activity with a custom exit animation and consumes the event; other
    	// keys get the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    		overridePendingTransition(R.anim.keep, android.R.anim.fade_out);
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
