/*
 * Message body with a work status and two counts; isWork is true only when the status equals 1,
 * and toJsonString converts the object through GsonUtils.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.support.GsonUtils;

public class ReceiveProfessionalTaskNumBody extends SocketMessageBody {

    /** 1表示接单 */
    private int workStatus;
    /** 待接单 */
    public int invitedNum;
    /** 待审核 */
    public int reviewNum;

    public boolean isWork() {
        return workStatus == 1;
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
