/*
 * Base store task: attachContext must be called before execute, whose subclasses read the stored
 * application context.
 */
package com.pritevik.emotion.store;

import android.content.Context;

public abstract class ResourceTask {
    protected Context context = null;

    public void attachContext(Context activity) {
        context = activity.getApplicationContext();
    }

    public abstract void execute(Object target);
}
