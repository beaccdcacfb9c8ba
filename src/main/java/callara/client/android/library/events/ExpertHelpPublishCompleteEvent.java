/*
 * Event for a successful post that carries the published ExpertHelpBean along with a PetBean and
 * an int mType, all stored exactly as given.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.PetBean;

/**
 * 发帖成功事件
 */

public class ExpertHelpPublishCompleteEvent {
    public ExpertHelpBean expertHelpBean;
    public PetBean petBean;
    public int mType;


    public ExpertHelpPublishCompleteEvent(ExpertHelpBean expertHelpBean, PetBean petBean, int mType) {
        this.expertHelpBean = expertHelpBean;
        this.petBean = petBean;
        this.mType = mType;
    }
}
