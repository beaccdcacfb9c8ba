// Stand-in for ShareSDK (cn.sharesdk.framework.PlatformActionListener), not served by any
// registry: the result of a local platform's sign-in or profile request, on the main thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
