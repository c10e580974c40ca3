// Stand-in for an outside library's context string provider: answers the application's name.
package com.common.base.context;

import android.content.Context;

public final class ContextStringProvider {
    private ContextStringProvider() {
    }

    public static String getString(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
