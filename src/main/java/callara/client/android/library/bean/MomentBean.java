/*
 * Serializable summary of a circle: id, type, name, text, icon, owner, and member and post counts,
 * with no logic.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MomentBean implements Serializable{

	private static final long serialVersionUID = -5848984971925588491L;

    public long id;
    public int circleType;
    public String circleName;
    public String content;
    public String icon;
    public UserBean user;
    public int memberCount;
    public int postCount;
}
