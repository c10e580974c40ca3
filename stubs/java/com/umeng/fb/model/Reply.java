// Stand-in for the Umeng feedback SDK: one reply of a feedback conversation (the user's).
package com.umeng.fb.model;

import java.util.Date;

public class Reply {
    final String content;
    final Date datetime;

    Reply(String content, Date datetime) {
        this.content = content;
        this.datetime = datetime;
    }

    public String getContent() {
        return content;
    }

    public Date getDatetime() {
        return datetime;
    }
}
