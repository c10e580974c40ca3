// Stand-in for the Umeng feedback SDK's conversation: kept in a file of the app's own, so replies stay
// across restarts. A line is "u|time|text" for the user's replies (u+ once synced) and "d|time|text" for
// a developer's; sync marks the user's replies as sent and reports them.
package com.umeng.fb.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Conversation {
    public interface SyncListener {
        void onSendUserReply(List<Reply> replyList);

        void onReceiveDevReply(List<DevReply> replyList);
    }

    private final File file;
    private final List<Reply> replies = new ArrayList<Reply>();
    private final List<Reply> unsent = new ArrayList<Reply>();

    public Conversation(Context context) {
        file = new File(context.getFilesDir(), "umeng_fb_conversation");
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split("\\|", 3);
                if (parts.length < 3) {
                    continue;
                }
                Date date = new Date(Long.parseLong(parts[1]));
                String text = parts[2].replace("\\n", "\n");
                Reply reply = parts[0].startsWith("d") ? new DevReply(text, date) : new Reply(text, date);
                replies.add(reply);
                if ("u".equals(parts[0])) {
                    unsent.add(reply);
                }
            }
        } catch (IOException | RuntimeException e) {
            replies.clear();
            unsent.clear();
        }
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        Reply reply = new Reply(content, new Date());
        replies.add(reply);
        unsent.add(reply);
        save();
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>(unsent);
        unsent.clear();
        save();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(new ArrayList<DevReply>());
            }
        });
    }

    private void save() {
        StringBuilder text = new StringBuilder();
        for (Reply reply : replies) {
            String kind = reply instanceof DevReply ? "d" : unsent.contains(reply) ? "u" : "u+";
            text.append(kind).append('|').append(reply.datetime.getTime()).append('|')
                    .append(reply.content.replace("\n", "\\n")).append('\n');
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            android.util.Log.w("Conversation", "save failed", e);
        }
    }
}
