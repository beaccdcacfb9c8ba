/*
 * Declares the news HTTP calls. Each method carries @ProtocolHost(News) besides its protocol
 * class, which the other store interfaces here do not. Categories, reviews and replies are paged
 * by a time cursor and page size, while search and recommendations are paged by page number. Each
 * request value is sent under its @ProtocolParam name.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.NewsReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.http.protocol.NewsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpNewsStore {

    /**
     * The category list; the client merges it with the cached one.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsCatesListBean getNewsCates(@ProtocolTag String tag) throws ClientException;

    /**
     * News of one category, paged by time and size.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsCateNewsBean getNewsCateNews(@ProtocolTag String tag,
                                     @ProtocolParam(name = "categoryId") int categoryId,
                                     @ProtocolParam(name = "time") long time,
                                     @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * type 0 is a plain news page; the study school passes its own type.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsDetailInfoBean getNewsImageTextInfo(@ProtocolTag String tag,
                                            @ProtocolParam(name = "newsId") long newsId,
                                            @ProtocolParam(name = "type") int type) throws ClientException;

    /**
     * The reviews of one news item, paged by a time cursor and pageSize in the same way as
     * getNewsCateNews.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsReviewListBean getNewsReviewList(@ProtocolTag String tag,
                                         @ProtocolParam(name = "newsId") long newsId,
                                         @ProtocolParam(name = "time") long time,
                                         @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * The replies under one review, keyed by reviewId rather than newsId, with the same
     * time-cursor paging.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsReviewReplyListBean getNewsReviewReplyList(@ProtocolTag String tag,
                                                   @ProtocolParam(name = "reviewId") long reviewId,
                                                   @ProtocolParam(name = "time") long time,
                                                   @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * A review of the news, or of another review when toReviewId is set.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    ReviewNewsBean reviewNews(@ProtocolTag String tag,
                              @ProtocolParam(name = "newsId") long newsId,
                              @ProtocolParam(name = "toReviewId") long toReviewId,
                              @ProtocolParam(name = "type") int type,
                              @ProtocolParam(name = "atUid") long atUid,
                              @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * Unlike reviewNews, this sends both reviewId and replyId along with newsId, so both must be
     * given; type, atUid and content are sent as in reviewNews.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    ReviewNewsBean newsReply(@ProtocolTag String tag,
                             @ProtocolParam(name = "newsId") long newsId,
                             @ProtocolParam(name = "reviewId") long reviewId,
                             @ProtocolParam(name = "type") int type,
                             @ProtocolParam(name = "atUid") long atUid,
                             @ProtocolParam(name = "replyId") long replyId,
                             @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * Takes only the reviewId, and the boolean is the server's answer; unlikeReview is its
     * counterpart.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    boolean likeReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * Takes the same single reviewId as likeReview, so a caller can toggle a like with the same
     * id.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    boolean unlikeReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * Counts one play of a news video and answers the new play count.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    CountBean newsVideoPlay(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId) throws ClientException;

    /**
     * Fetches a video news item's info, while newsVideoPlay separately records a play of the same
     * newsId.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsVideoInfoBean getNewsVideoInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId) throws ClientException;

    /**
     * Fetches picture news as NewsInfoBean, a different bean from the NewsDetailInfoBean of
     * getNewsImageTextInfo.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsInfoBean getNewsPicsInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId) throws ClientException;

    /**
     * Here pageNum is a long, while getRecommendNews takes an int. keyWord is sent as given, and
     * results come in the same bean as the category lists.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsCateNewsBean getSearchNews(@ProtocolTag String tag,
                                   @ProtocolParam(name = "keyWord") String keyWord,
                                   @ProtocolParam(name = "pageNum") long pageNum,
                                   @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * News related to one news item, paged by number and size.
     */
    @ProtocolHost(HttpProtocolFactory.Host.News)
    @ProtocolClazz(NewsHttpProtocol.class)
    NewsCateNewsBean getRecommendNews(@ProtocolTag String tag,
                                      @ProtocolParam(name = "newsId") long newsId,
                                      @ProtocolParam(name = "pageNum") int pageNum,
                                      @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;
}
