// Stand-in for MobLink (com.mob.moblink.RestoreSceneListener), not served by any registry:
// the callbacks MobLink calls while restoring a deep-link scene.
package com.mob.moblink;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public interface RestoreSceneListener {

    void onBeginCheckScene();

    void onFinishCheckScene();

    boolean onReturnSceneIntent(String sceneName, Intent intent);

    void onReturnSceneData(Activity activity, HashMap<String, Object> hashMap);
}
