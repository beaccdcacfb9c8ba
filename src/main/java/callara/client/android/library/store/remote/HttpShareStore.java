/*
 * Declares the remote calls for shares: reading one share and its paged reviews, posting and
 * deleting a review, and fetching recommendations for a location. Each method is bodiless, names
 * ShareHttpProtocol as its protocol class, takes a @ProtocolTag string first and throws
 * ClientException.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.http.protocol.ShareHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpShareStore {
    @ProtocolClazz(ShareHttpProtocol.class)
    boolean deleteShareReview(@ProtocolTag String tag,@ProtocolParam(name = "reviewId")long reviewId) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    GetShareReviewsBean getShareReviews(@ProtocolTag String tag,@ProtocolParam(name = "shareId")long shareId,@ProtocolParam(name = "pageNum")int pageNum,@ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

    /**
     * Posting a review returns an IdBean rather than a boolean. atUid and an int type are sent
     * alongside the content.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    IdBean reviewShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "content") String content) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    ShareBean getShareInfo(@ProtocolTag String tag, @ProtocolParam(name = "shareId")long shareId) throws ClientException;

    /**
     * lat and lng are longs, the same type used for coordinates in the other stores' location
     * calls.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    AttentionsBean getRecommend(@ProtocolTag String tag,@ProtocolParam(name = "lat")long lat,@ProtocolParam(name = "lng")long lng) throws ClientException;
}
