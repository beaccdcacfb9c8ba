/*
 * Declares the client calls for party activities as an annotated interface with no bodies. Every
 * method carries @ProtocolClazz(PartyHttpProtocol.class), takes a @ProtocolTag String first, and
 * names each further argument with @ProtocolParam. Unlike the Moments calls, none of these methods
 * carries @ProtocolHost or @ProtocolMethod. The calls cover the party detail, support for an item,
 * reviews with their likes, replies and reply lists, and weekly pages. Each declares
 * ClientException.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.http.protocol.PartyHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpPartyStore {
    /**
     * Takes only an activityId and returns PartyDetailBean.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyDetailBean getPartyDetail_3_0(@ProtocolTag String tag, @ProtocolParam(name = "activityId")long activityId)throws ClientException;

    /**
     * Sends an activityId and an itemId and reports the outcome as a boolean. Both ids are long,
     * so swapping them compiles.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    boolean support(@ProtocolTag String tag,
             @ProtocolParam(name = "activityId")long activityId,
             @ProtocolParam(name = "itemId")long itemId)throws ClientException;

    /**
     * First of two overloads named review. This one has no toReviewId or atUid, and Java chooses
     * between the two by argument count.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    ReviewPartyBean review(@ProtocolTag String tag,
                             @ProtocolParam(name = "activityId")long activityId,
                             @ProtocolParam(name = "activityType")int activityType,
                             @ProtocolParam(name = "type")int type,
                             @ProtocolParam(name = "content")String content)throws ClientException;

    /**
     * Seven-argument overload of review. toReviewId and atUid are both long and sit side by side,
     * so passing them in swapped order still compiles.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    ReviewPartyBean review(@ProtocolTag String tag,
                           @ProtocolParam(name = "activityId")long activityId,
                           @ProtocolParam(name = "activityType")int activityType,
                           @ProtocolParam(name = "type")int type,
                           @ProtocolParam(name = "toReviewId")long toReviewId,
                           @ProtocolParam(name = "atUid")long atUid,
                           @ProtocolParam(name = "content")String content)throws ClientException;

    /**
     * Uses the names partyType and partyId, whereas the other calls in this interface use
     * activityType and activityId.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyReviewBean reviewInfo(@ProtocolTag String tag,
                               @ProtocolParam(name = "reviewId")long reviewId,
                               @ProtocolParam(name = "partyType")int partyType,
                               @ProtocolParam(name = "partyId")long partyId)throws ClientException;


    /**
     * Takes the activity id and type plus a reviewId and returns a boolean. unlikeReview below has
     * the identical argument list.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    boolean likeReview(@ProtocolTag String tag,
                       @ProtocolParam(name = "activityId")long activityId,
                       @ProtocolParam(name = "activityType")int activityType,
                       @ProtocolParam(name = "reviewId")long reviewId)throws ClientException;

    /**
     * Same arguments as likeReview, with a boolean result.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    boolean unlikeReview(@ProtocolTag String tag,
                         @ProtocolParam(name = "activityId")long activityId,
                         @ProtocolParam(name = "activityType")int activityType,
                         @ProtocolParam(name = "reviewId")long reviewId)throws ClientException;

    /**
     * Paged by a time value and pageSize, with no page number.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    GetPartyReviewListBean getReviewList(@ProtocolTag String tag,
                                         @ProtocolParam(name = "activityId")long activityId,
                                         @ProtocolParam(name = "activityType")int activityType,
                                         @ProtocolParam(name = "time")long time,
                                         @ProtocolParam(name = "pageSize")int pageSize)throws ClientException;

    /**
     * Sends the Java parameter page under the name pageNum. It also sends a time value, so the
     * page number and time go out together alongside pageSize.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    GetPartyReviewReptyListBean getReviewReplyList(@ProtocolTag String tag,
                                                   @ProtocolParam(name = "reviewId")long reviewId,
                                                   @ProtocolParam(name = "activityType")int activityType,
                                                   @ProtocolParam(name = "pageNum")int page,
                                                   @ProtocolParam(name = "pageSize")int pageSize,
                                                   @ProtocolParam(name = "time")long time)throws ClientException;

    /**
     * Returns IdBean, whereas review returns ReviewPartyBean. reviewId, atUid and replyId are all
     * long, so their order must match this declaration.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    IdBean reply(@ProtocolTag String tag,
                   @ProtocolParam(name = "activityId")long activityId,
                   @ProtocolParam(name = "activityType")int activityType,
                   @ProtocolParam(name = "reviewId")long reviewId,
                   @ProtocolParam(name = "type")int type,
                   @ProtocolParam(name = "atUid")long atUid,
                   @ProtocolParam(name = "replyId")long replyId,
                   @ProtocolParam(name = "content")String content)throws ClientException;

    /**
     * One weeklyId in, one PartyWeekDetailBean out.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyWeekDetailBean getWeeklyDetail(@ProtocolTag String tag, @ProtocolParam(name = "weeklyId")long weeklyId)throws ClientException;

    /**
     * The Java parameter pageNumber is recorded under the name pageNum, the same name the other
     * paged calls use.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyPastWeeklyListBean getPastWeeklyList(@ProtocolTag String tag,
                                              @ProtocolParam(name = "pageNum")int pageNumber,
                                              @ProtocolParam(name = "pageSize")int pageSize)throws ClientException;
}
