/*
 * Declares a single hardware call that takes only a request tag and returns a
 * SmartProductListBean, bound to HardwareHttpProtocol on the Biz host.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.SmartProductListBean;
import callara.client.android.library.http.protocol.HardwareHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * With no ProtocolParam or ProtocolMethod annotation, the tag is the only argument declared for
 * this call.
 */
public interface HttpHardwareStore {

    /**
     * 智能产品列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(HardwareHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Biz)
    SmartProductListBean smartProductList(@ProtocolTag String tag) throws ClientException;
}
