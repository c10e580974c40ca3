package com.pritevik.emotion;

public final class PushPermissions {

    /**
     * permission to receive push message from miui
     */
    public static final class MiPushPermission {
        /**
         * Permission name for receiving MiPush messages, under this app's package prefix.
         */
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.pritevik.emotion.permission.MIPUSH_RECEIVE";
    }

}
