// Stand-in for the Umeng feedback SDK: a developer's reply in a feedback conversation.
package com.umeng.fb.model;

import java.util.Date;

public class DevReply extends Reply {
    DevReply(String content, Date datetime) {
        super(content, datetime);
    }
}
