/*
 * Declares the bookkeeping calls, all carried by TallyHttpProtocol with the default host, encoding
 * and request type: a category report for one period, the full entry list, and adding one entry
 * whose stored form comes back as the answer.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.http.protocol.TallyHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * All calls in this interface go through TallyHttpProtocol.
 */
public interface HttpTallyStore {

    /**
     * The spending by category of a month ("yyyyMM") or a whole year ("yyyy").
     */
    @ProtocolClazz(TallyHttpProtocol.class)
    TallyReportListBean summaryReport(@ProtocolTag String tag, @ProtocolParam(name = "date") String date) throws ClientException;

    /**
     * The user's entries, newest first.
     */
    @ProtocolClazz(TallyHttpProtocol.class)
    TallyListBean tallyList(@ProtocolTag String tag) throws ClientException;

    /**
     * Saves one entry; the answer is the entry as kept, with its tallybookId.
     */
    @ProtocolClazz(TallyHttpProtocol.class)
    TallyBean addTally(@ProtocolTag String tag, @ProtocolParam(name = "money") long money, @ProtocolParam(name = "name") String name,
            @ProtocolParam(name = "content") String content, @ProtocolParam(name = "createTime") long createTime) throws ClientException;

    /**
     * The answer of tallyList: a store answer is parsed by its class, so the list comes in a bean.
     */
    class TallyListBean {
        /**
         * As a class inside an interface, TallyListBean is implicitly public and static, so it is
         * built without any store instance; this list is its only field.
         */
        public List<TallyBean> tallys;
    }
}
