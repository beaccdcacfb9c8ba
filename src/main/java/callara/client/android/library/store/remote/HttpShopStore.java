/*
 * Declares the shop calls as annotated interface methods: each names ShopHttpProtocol as the
 * carrier, takes a ProtocolTag string for the call, and turns its other parameters into JSON keys
 * through ProtocolParam. None sets ProtocolHost, ProtocolConverter or ProtocolType, so the
 * defaults those annotations name apply, and none sets ProtocolMethod, so each method name must
 * match one on ShopHttpProtocol.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.http.bean.GetUserCoinHistoryListBean;
import callara.client.android.library.http.protocol.ShopHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * All calls in this interface go through ShopHttpProtocol.
 */
public interface HttpShopStore {

    /**
     * One coin task of the user with today's progress.
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    ScoreTaskBean getTaskInfo(@ProtocolTag String tag, @ProtocolParam(name = "taskType") int taskType) throws ClientException;

    /**
     * Takes only the tag, so no ProtocolParam key is put for this call.
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    GetScoreTaskListBean getUserTaskList(@ProtocolTag String tag) throws ClientException;

    /**
     * Coin records, paged by the time of the last page (0 for the first).
     */
    @ProtocolClazz(ShopHttpProtocol.class)
    GetUserCoinHistoryListBean getUserScoreStatements(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;
}
