// Stand-in for MobLink (com.mob.moblink.MobLink), not served by any registry.
// Answers as when no link is pending: the listener is kept but no scene is ever restored to it.
package com.mob.moblink;

public class MobLink {

    private static RestoreSceneListener sRestoreSceneListener;

    private MobLink() {}

    /**
     * Null releases the listener held before.
     */
    public static void setRestoreSceneListener(RestoreSceneListener listener) {
        sRestoreSceneListener = listener;
    }
}
