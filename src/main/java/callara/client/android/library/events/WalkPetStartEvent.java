/*
 * Has no constructor, so walkBean is null until assigned.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.WalkBean;

/**
 * 遛宠开始事件
 */

public class WalkPetStartEvent {
    public WalkBean walkBean;
}
