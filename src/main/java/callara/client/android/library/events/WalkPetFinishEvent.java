/*
 * Event carrying the WalkBean of a finished walk, stored as given.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.WalkBean;

/**
 * Description: 遛宠结束通知
 */

public class WalkPetFinishEvent {
    public WalkBean walkBean;

    public WalkPetFinishEvent(WalkBean walkBean) {
        this.walkBean = walkBean;
    }
}
