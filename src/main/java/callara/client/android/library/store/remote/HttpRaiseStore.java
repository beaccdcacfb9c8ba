/*
 * Declares the remote calls for articles, reviews and replies, knowledge cards, topics, training
 * items, tools and local service listings. Each method is bodiless, names RaiseHttpProtocol as its
 * protocol class, takes a @ProtocolTag string first and throws ClientException. Return types vary:
 * most calls yield a bean, two a primitive boolean, two a boxed Boolean and two a plain Object, so
 * callers of the last two must cast the result before using it.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KnowledgeCardHistoryListBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseArticleListBean;
import callara.client.android.library.bean.RaiseCityServiceListBean;
import callara.client.android.library.bean.RaiseHelpListBean;
import callara.client.android.library.bean.RaiseToolListBean;
import callara.client.android.library.http.bean.ArticleReviewListBean;
import callara.client.android.library.http.bean.ArticleReviewReplyListBean;
import callara.client.android.library.http.bean.ArticleTodayListBean;
import callara.client.android.library.http.bean.GetRaiseIndexBean;
import callara.client.android.library.http.bean.GetRaiseTrainListBean;
import callara.client.android.library.http.bean.RaiseTopicDetailBean;
import callara.client.android.library.http.bean.RaiseTopicListBean;
import callara.client.android.library.http.protocol.RaiseHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpRaiseStore {
    @ProtocolClazz(RaiseHttpProtocol.class)
    boolean articleCostCoin(@ProtocolTag String tag,@ProtocolParam(name = "articleId")long articleId) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseArticleBean articleDetail(@ProtocolTag String tag, @ProtocolParam(name="articleId")long articleId) throws ClientException;

    /**
     * The return type is a boxed Boolean, so a null result throws NullPointerException if a caller
     * unboxes it directly. The call carries articleId, reviewId, replyId and atUid together, with
     * type as an int whose allowed values are not fixed here.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    Boolean articleReply(@ProtocolTag String tag, @ProtocolParam(name="articleId") long articleId, @ProtocolParam(name="reviewId")long reviewId, @ProtocolParam(name="type")int type, @ProtocolParam(name="atUid")long atUid, @ProtocolParam(name="replyId")long replyId, @ProtocolParam(name="content")String content) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    Boolean articleReview(@ProtocolTag String tag, @ProtocolParam(name="articleId")long articleId, @ProtocolParam(name="content")String content) throws ClientException;

    /**
     * Declared to return Object, so the caller gets no typed result and must check or cast what it
     * receives.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    Object articleReviewInfo(@ProtocolTag String tag, @ProtocolParam(name="reviewId")long reviewId) throws ClientException;

    /**
     * The review and reply lists page by pageSize plus a long time value, while articleHistoryList
     * and topicList below use pageNum and pageSize.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    ArticleReviewListBean articleReviewList(@ProtocolTag String tag,@ProtocolParam(name = "articleId")long articleId,@ProtocolParam(name = "pageSize")int pageSize,@ProtocolParam(name = "time")long time) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    ArticleReviewReplyListBean articleReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name="reviewId")long reviewId, @ProtocolParam(name="pageSize")int pageSize, @ProtocolParam(name="time") long time) throws ClientException;

    /**
     * lat and lng are longs, so fractional coordinates cannot be passed as they are. cityId goes
     * with them in the same call.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseCityServiceListBean businessHomeInfo(@ProtocolTag String tag, @ProtocolParam(name="lat")long lat, @ProtocolParam(name="lng")long lng, @ProtocolParam(name="cityId")long cityId) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseHelpListBean cureHomeHelpList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseArticleListBean articleHistoryList(@ProtocolTag String tag,@ProtocolParam(name = "tagId")long tagId,@ProtocolParam(name = "pageNum")int pageNum,@ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

    /**
     * Takes tagId and pageSize but neither a page number nor a time value, unlike
     * articleHistoryList, which also takes a tagId.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    KnowledgeCardHistoryListBean knowledgeCardHistoryList(@ProtocolTag String tag, @ProtocolParam(name="tagId")long tagId, @ProtocolParam(name="pageSize")int pageSize) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    GetRaiseIndexBean raiseIndex(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseTopicListBean topicList(@ProtocolTag String tag,@ProtocolParam(name = "pageNum")int pageNum,@ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseTopicDetailBean topicDetail(@ProtocolTag String tag,@ProtocolParam(name = "topicId")long topicId) throws ClientException;

    /**
     * trainLearned and trailLearned both send only articleId, but the first returns a boolean and
     * the second an Object. They are separate methods with separate names, so each one is its own
     * call.
     */
    @ProtocolClazz(RaiseHttpProtocol.class)
    boolean trainLearned(@ProtocolTag String tag, @ProtocolParam(name="articleId")long articleId) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    Object trailLearned(@ProtocolTag String tag,@ProtocolParam(name = "articleId") long articleId) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    GetRaiseTrainListBean trailTopicList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    RaiseToolListBean userToolList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(RaiseHttpProtocol.class)
    ArticleTodayListBean articleTodayList(@ProtocolTag String tag) throws ClientException;
}
