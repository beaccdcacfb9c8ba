/*
 * Event wrapping one DynamicBean in the public field dynamic.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.DynamicBean;

public class DynamicInfoChangeEvent {
    public DynamicBean dynamic;

    public DynamicInfoChangeEvent(DynamicBean dynamicBean) {
        dynamic = dynamicBean;
    }
}
