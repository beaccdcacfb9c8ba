/*
 * Serializable record pairing a task type and creation time with an ExpertHelpBean.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class TaskBean implements Serializable{
    private static final long serialVersionUID = 946088736798120917L;

    public int type;
    public long createTime; //领取时间
    public ExpertHelpBean help;
}
