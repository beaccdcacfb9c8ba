/*
 * Pairs a circle with a post count; data only, with no logic.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MomentMineBean implements Serializable {

	private static final long serialVersionUID = -2522112510906907620L;

	public MomentBean circle;
    public int postCount;

}
