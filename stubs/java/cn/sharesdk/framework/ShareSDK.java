// Stand-in for ShareSDK's sign-in platforms (cn.sharesdk.framework.ShareSDK), not served by any
// registry and whose platforms can't be reached here: hands out the local platforms (Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private ShareSDK() {
    }

    /** name: the platform's name, e.g. "Wechat", "QQ", "SinaWeibo", "Facebook", "Line". */
    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
