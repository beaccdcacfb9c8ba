/*
 * Serializable data for a business promotion: a flag, text, start and end times, a redirect URL
 * and an open type.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class BusinessActivityBean implements Serializable {

    private static final long serialVersionUID = -5109641793689972788L;

    public int activityFlag;
    public String activityContent;
    public long startTme;
    public long endTime;
    public String redirectUrl;
    public int openType;
}
