/*
 * Shows a feedback conversation as chat rows: each reply gets its date and text. Developer replies
 * are aligned left with one style, and the user's own replies are aligned right with another. The
 * reply list is read from the Conversation on every count, bind and getItem, so replies added to
 * it appear once the adapter is told its data changed.
 */
package com.pritevik.emotion.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.emotion.R;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.List;

public class ReplyListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    Conversation conversation;    
    private static final String TAG = "EmotionReplyListAdapter";    
    public ReplyListAdapter(Context context, Conversation conversation) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.conversation = conversation;
    }

    @Override
    public int getCount() {
        // A conversation with no list yet shows zero rows instead of failing.
        List<Reply> list = conversation.getReplyList();
        return list == null ? 0 : list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "position = " + position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.umeng_fb_list_item, null);
            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
            holder.contentText = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Reply reply = conversation.getReplyList().get(position);
        // A fresh params object is built on each bind, so a recycled row never keeps the
        // left-align rule from one reply and then gains the right-align rule from the next.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only DevReply instances count as developer replies, and any other Reply type takes the
        // user styling.
        if (reply instanceof DevReply) {            
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.contentText.setLayoutParams(params);
            holder.contentText.setBackgroundResource(R.drawable.emotion_feed_back_dev_reply);
            holder.contentText.setTextColor(context.getResources()
                    .getColor(R.color.emotion_feed_back_dev_text_color));
        } else {            
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.contentText.setLayoutParams(params);
            holder.contentText.setBackgroundResource(R.drawable.emotion_feed_back_user_reply);
            holder.contentText.setTextColor(context.getResources()
                    .getColor(R.color.emotion_feed_back_user_text_color));
        }
        // The date uses the default locale's date and time format, so its text varies with device
        // settings.
        holder.dateText.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
        holder.contentText.setText(reply.getContent());
        return convertView;
    }

    class ViewHolder {
        TextView dateText;
        TextView contentText;
    }

    @Override
    public Object getItem(int position) {
        return conversation.getReplyList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
