/*
 * Pairs a circle with its post count and join flag, where isJoin stores 2 for joined and 1
 * otherwise.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MomentCommonBean implements Serializable {

	private static final long serialVersionUID = 3797405641965600257L;

	public MomentBean circle;
    public int postCount;
    public int isJoin;

	public boolean isJoin(){
		return isJoin == 2;
	}

	public void setJoin(boolean join) {
		this.isJoin = join ? 2 : 1;
	}
}
