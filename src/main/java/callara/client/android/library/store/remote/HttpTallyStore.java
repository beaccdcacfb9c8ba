package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.http.protocol.TallyHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * All calls in this interface go through TallyHttpProtocol.
 */
public interface HttpTallyStore {

    /**
     * The spending by category of a month ("yyyyMM") or a whole year ("yyyy").
     */
    @ProtocolClazz(TallyHttpProtocol.class)
    TallyReportListBean summaryReport(@ProtocolTag String tag, @ProtocolParam(name = "date") String date) throws ClientException;
}
