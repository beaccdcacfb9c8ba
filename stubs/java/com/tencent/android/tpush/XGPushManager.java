// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushManager).
// Registers nothing. getContext() answers the running application, the context the SDK would keep.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    private XGPushManager() {}

    public static Context getContext() {
        try {
            // ActivityThread is hidden API; reached by reflection so the stand-in needs no SDK internals.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
