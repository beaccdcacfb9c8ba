/*
 * Declares the payment-order HTTP calls through PayHttpProtocol. Each order call takes a goods id
 * string and returns the data for the payment step. The Alipay and WeChat calls, and prepayment,
 * return PrepaymentBean, while the Unicom call returns a bean of its own.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.http.protocol.PayHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * All calls in this interface go through PayHttpProtocol. None of them pays: the orders only
 * prepare a payment that the pay library then makes.
 */
public interface HttpPayStore {

    /**
     * Takes only the tag, and returns the diamond list as GetDiamondListBean.
     */
    @ProtocolClazz(PayHttpProtocol.class)
    GetDiamondListBean getDiamondList(@ProtocolTag String tag) throws ClientException;

    /**
     * Sends the same goodsId and returns the same PrepaymentBean as createWechatPayOrder; only the
     * channel differs.
     */
    @ProtocolClazz(PayHttpProtocol.class)
    PrepaymentBean createAliPayOrder(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId) throws ClientException;

    /**
     * This is the WeChat counterpart of createAliPayOrder, with the same parameter and the same
     * result type.
     */
    @ProtocolClazz(PayHttpProtocol.class)
    PrepaymentBean createWechatPayOrder(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId) throws ClientException;

    /**
     * The result is UnicomPayBean, not PrepaymentBean, so callers must handle it apart from the
     * other channels.
     */
    @ProtocolClazz(PayHttpProtocol.class)
    UnicomPayBean createUnicomPayOrder(@ProtocolTag String tag, @ProtocolParam(name = "goodsId") String goodsId) throws ClientException;

    /**
     * The token for an order a web page created (outTradeId).
     */
    @ProtocolClazz(PayHttpProtocol.class)
    PrepaymentBean prepayment(@ProtocolTag String tag, @ProtocolParam(name = "outTradeId") String outTradeId) throws ClientException;
}
