/*
 * Declares the gift HTTP calls as an annotated interface. Each method names GiftHttpProtocol,
 * takes a request tag, and sends each value under its @ProtocolParam name. Lists are paged by page
 * number and size, except the fan ranking and the charts, which take no paging values.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.http.protocol.GiftHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * All calls in this interface go through GiftHttpProtocol.
 */
public interface HttpGiftStore {

    /**
     * The gift catalogue, paged by page number and page size.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftListBean giftList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * giftCount gifts go to uid; consumeCount is what they cost in all (coins or diamonds, by
     * the gift's consume type).
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftSendBean sendGift(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "giftCount") int giftCount,
            @ProtocolParam(name = "consumeCount") int consumeCount, @ProtocolParam(name = "giftId") long giftId) throws ClientException;

    /**
     * Gifts that uid has received, paged.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftReceiveListBean receives(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum,
            @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Returns the same GiftListBean type as the catalogue, here for one uid and paged.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftListBean getMyGifts(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum,
            @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Takes only the tag; the exchange result comes back as GiftExchangeBean.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftExchangeBean exchangeCoin(@ProtocolTag String tag) throws ClientException;

    /**
     * The fan ranking of one uid, with no paging values, so the server decides how many rows come
     * back.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftFansRankListBean userFansRank(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid) throws ClientException;

    /**
     * A chart: type 1 charm (gifts received), 2 pride (gifts given); topType 1 this month, 2 all
     * time.
     */
    @ProtocolClazz(GiftHttpProtocol.class)
    GiftRankListBean giftRank(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "topType") int topType) throws ClientException;
}
