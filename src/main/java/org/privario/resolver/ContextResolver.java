/*
 * Gets a name string for an Android Context by delegating to ContextStringProvider.getString.
 */
package org.privario.resolver;

import android.content.Context;

public class ContextResolver {
    public static String resolveName(Context context) {
        return com.common.base.context.ContextStringProvider.getString(context);
    }
}
