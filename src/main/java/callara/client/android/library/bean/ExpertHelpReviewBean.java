/*
 * Holds one answer to an expert help question, with its replies and a usefulness vote. isUseful()
 * reads true only for 1, and any other stored value reads false.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class ExpertHelpReviewBean implements Serializable {

    private static final long serialVersionUID = -6402839291378186625L;
    
    public static final int ITEMTYPE_RELATIVE = 1;

    public static final int VIEW_SEPARATION_ACCEPTEd = 1;
    public static final int VIEW_SEPARATION_HOT = 2;
    public static final int VIEW_SEPARATION_ALL = 3;
    
	public long id;
	public int isUseful;  //1：有用 2：无用
	public int usefulCount;
	public int type;
	public long reviewTime;
	public int isExpert;
	public String content;
	public int replyCount;
	public UserBean user;
	public List<ExpertHelpReviewReplyBean> replyList;
	
	/**
	 * itemType and cell are not set anywhere in this class.
	 */
	public int itemType;
	public int cell;

    public boolean isUseful(){
        return isUseful == 1;
    }

    /**
     * This writes 2 rather than 0 for false, following the 1 and 2 coding noted on the field.
     */
    public void setUseful(boolean isUseful){
        if(isUseful){
            this.isUseful = 1;
        } else {
            this.isUseful = 2;
        }
    }
}
