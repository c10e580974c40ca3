// Stand-in for the Umeng push SDK's registrar: no push service, so the device has no registration id.
package com.umeng.message;

import android.content.Context;

public final class UmengRegistrar {
    private UmengRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }
}
