/*
 * Declares the remote calls for professional users: their detail and answer history, a paged task
 * list and task manager summary, giving up a help request by helpId, switching work status and a
 * recommended list. Each method is bodiless, names ProfessionalHttpProtocol as its protocol class,
 * takes a @ProtocolTag string first and throws ClientException.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.bean.TaskManagerBean;
import callara.client.android.library.http.bean.GetTaskListBean;
import callara.client.android.library.http.bean.ProfessionalAnserHistoryListBean;
import callara.client.android.library.http.bean.ProfessionalListBean;
import callara.client.android.library.http.protocol.ProfessionalHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpProfessionalStore {
    @ProtocolClazz(ProfessionalHttpProtocol.class)
    ProfessionalBean getProfessionalDetail(@ProtocolTag String tag,@ProtocolParam(name = "uid")long uid) throws ClientException;

    @ProtocolClazz(ProfessionalHttpProtocol.class)
    GetTaskListBean getTaskList(@ProtocolTag String tag, @ProtocolParam(name="pageNum")int pageNum, @ProtocolParam(name="pageSize")int pageSize) throws ClientException;

    @ProtocolClazz(ProfessionalHttpProtocol.class)
    boolean giveUp(@ProtocolTag String tag, @ProtocolParam(name="helpId")long helpId) throws ClientException;

    /**
     * Pages by pageNum and pageSize for the given uid, whereas getTaskList takes the same paging
     * arguments but no uid.
     */
    @ProtocolClazz(ProfessionalHttpProtocol.class)
    ProfessionalAnserHistoryListBean getAnswerHistoryList(@ProtocolTag String tag,@ProtocolParam(name = "uid")long uid,@ProtocolParam(name = "pageNum") int pageNum,@ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

    /**
     * setUnWork sends nothing beyond the tag. setWork passes type as a String, unlike the int type
     * that getRecommendList takes.
     */
    @ProtocolClazz(ProfessionalHttpProtocol.class)
    boolean setUnWork(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(ProfessionalHttpProtocol.class)
    boolean setWork(@ProtocolTag String tag,@ProtocolParam(name = "type")String type) throws ClientException;

    @ProtocolClazz(ProfessionalHttpProtocol.class)
    ProfessionalListBean getRecommendList(@ProtocolTag String tag,@ProtocolParam(name = "type")int type) throws ClientException;

    @ProtocolClazz(ProfessionalHttpProtocol.class)
    TaskManagerBean getTaskManager(@ProtocolTag String tag) throws ClientException;
}
