// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient), not served by any registry.
// No Xiaomi push service runs here: nothing is registered (no reg id), no alias is sent, and the
// stand-in shows no notifications, so there is none to clear.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private MiPushClient() {}

    public static void setAlias(Context context, String alias, String category) {
        // No service to send the alias to.
    }

    /**
     * Null: the stand-in never registers.
     */
    public static String getRegId(Context context) {
        return null;
    }

    public static void clearNotification(Context context) {
        // The stand-in posts no notifications.
    }

    public static void clearNotification(Context context, int notifyId) {
        // The stand-in posts no notifications.
    }
}
