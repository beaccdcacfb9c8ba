/*
 * Declares the client calls of the Moments feature as an annotated interface with no bodies. Every
 * method carries @ProtocolHost(HttpProtocolFactory.Host.Moments) and
 * @ProtocolClazz(MomentsHttpProtocol.class). Every method takes a String marked @ProtocolTag first
 * and marks each further argument with @ProtocolParam and a name string. The calls cover circle
 * lists and membership, post lists, reviews and replies, publishing posts and articles, tags,
 * topics, search and a topic vote tool. Every method declares ClientException, so failures reach
 * callers as that checked exception. Where a name string differs from the Java parameter name, the
 * string is what the annotation records, so a Java name can be renamed without touching it.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GetSearchPostsBean;
import callara.client.android.library.bean.GetSearchTopicBean;
import callara.client.android.library.bean.HtmlContent;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicDetailListBean;
import callara.client.android.library.bean.TopicListBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetMomentListBean;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetTopicPostListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.http.protocol.MomentsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Holds only abstract method declarations, with no constants or default methods, so everything a
 * call does comes from whatever implements it against these annotations.
 */
public interface HttpMomentsStore {

    /**
     * Paged by pageNum and pageSize. getNotJoinMomentsList below has the same arguments,
     * annotations and return type, so the two differ only in their method name. getAllMomentsList
     * takes no paging at all.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsListBean getJoinMomentsList(@ProtocolTag String tag,
                                          @ProtocolParam(name = "pageNum")int pageNum,
                                          @ProtocolParam(name = "pageSize")int pageSize
    )throws ClientException;

    /**
     * Same shape as getJoinMomentsList, including the GetMomentsListBean result, so one result
     * handler can serve both lists.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsListBean getNotJoinMomentsList(@ProtocolTag String tag,
                                          @ProtocolParam(name = "pageNum")int pageNum,
                                          @ProtocolParam(name = "pageSize")int pageSize
    )throws ClientException;

    /**
     * Takes nothing beyond the tag, so no page number or page size is given. It still returns the
     * same GetMomentsListBean type as the two paged calls above.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsListBean getAllMomentsList(@ProtocolTag String tag
    )throws ClientException;

    /**
     * Joining a circle takes only a circleId and reports the outcome as a boolean. Failures still
     * come back as ClientException.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    boolean joinMoments(@ProtocolTag String tag,
                 @ProtocolParam(name = "circleId")long circleId)throws ClientException;

    /**
     * Mirror of joinMoments, with the same circleId argument and the same boolean result.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    boolean quitMoments(@ProtocolTag String tag,
                        @ProtocolParam(name = "circleId")long circleId)throws ClientException;

    /**
     * Needs no arguments beyond the tag. It returns MomentsMainCirclesBean rather than the
     * GetMomentsListBean of the list calls above.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    MomentsMainCirclesBean getMomentsHomePageList(@ProtocolTag String tag)throws ClientException;

    /**
     * Narrows by circleId, type and tagId, and pages by a time value plus pageSize instead of a
     * page number. Java requires every argument, so a caller that does not narrow by tag still has
     * to supply some tagId value.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostListBean getMomentsPostList(@ProtocolTag String tag,
                                              @ProtocolParam(name="circleId")long circleId,
                                              @ProtocolParam(name="type")int type,
                                              @ProtocolParam(name="tagId")int tagId,
                                              @ProtocolParam(name="time")long time,
                                              @ProtocolParam(name="pageSize")int pageSize)throws ClientException;

    /**
     * Bounded by a minTime and maxTime pair, with no page size. It returns GetMomentListBean, a
     * different type from the GetMomentsPostListBean of getMomentsPostList.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentListBean getMomentsRecommendPostsList(@ProtocolTag String tag,
                                                   @ProtocolParam(name="minTime")long minTime,
                                                   @ProtocolParam(name="maxTime")long maxTime)throws ClientException;


    /**
     * Sends a postId, a list of ImageUrlBean and text content. replyMomentsPost further down
     * returns the same ReviewMomentsPostBean type.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    ReviewMomentsPostBean reviewMomentsPost(@ProtocolTag String tag,
                                      @ProtocolParam(name = "postId")long postId,
                                      @ProtocolParam(name = "imageUrls")List<ImageUrlBean> imageUrls,
                                      @ProtocolParam(name = "content")String content
    )throws ClientException;

    /**
     * Returns void, so the only way a failed delete reaches the caller is a ClientException.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    void deleteMomentsPostReview(@ProtocolTag String tag,
                                      @ProtocolParam(name = "reviewId")long reviewId)throws ClientException;

    /**
     * One postId in, one MomentPostBean out.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    MomentPostBean getMomentsPostDetail(@ProtocolTag String tag,
                                        @ProtocolParam(name = "postId")long postId)throws ClientException;

    /**
     * showOwner travels as an int. The list is paged by time and pageSize, the same pair
     * getMomentsPostList uses, with time given before pageSize.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostReviewListBean getMomentsPostReviewList(@ProtocolTag String tag,
                                               @ProtocolParam(name = "postId")long postId,
                                               @ProtocolParam(name = "showOwner")int showOwner,
                                               @ProtocolParam(name = "time")long time,
                                               @ProtocolParam(name = "pageSize")int pageSize)throws ClientException;


    /**
     * Takes two ids, reviewId first and then postId. Both are long, so passing them in the wrong
     * order still compiles.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostReviewInfoBean getMomentsPostReviewInfo(@ProtocolTag String tag,
                                               @ProtocolParam(name = "reviewId")long reviewId,
                                               @ProtocolParam(name = "postId")long postId)throws ClientException;



    /**
     * Returns void like deleteMomentsPostReview, so a failure surfaces only as a ClientException.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    void deleteMomentsPostReply(@ProtocolTag String tag,
                                @ProtocolParam(name = "replyId")long replyId)throws ClientException;

    /**
     * Carries six named values after the tag: postId, reviewId, type, atUid, replyId and content.
     * Four of them are long and sit next to each other in the Java call order, so swapping atUid
     * and replyId, or postId and reviewId, compiles silently.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    ReviewMomentsPostBean replyMomentsPost(@ProtocolTag String tag,
                                           @ProtocolParam(name = "postId")long postId,
                                           @ProtocolParam(name = "reviewId")long reviewId,
                                           @ProtocolParam(name = "type")int type,
                                           @ProtocolParam(name = "atUid")long atUid,
                                           @ProtocolParam(name = "replyId")long replyId,
                                           @ProtocolParam(name = "content")String content)throws ClientException;


    /**
     * The argument order here is pageSize then time, the reverse of getMomentsPostReviewList.
     * Because pageSize is an int and time is a long, passing a time value into pageSize fails to
     * compile.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetMomentsPostReviewReplyListBean getPostReviewReplyList(@ProtocolTag String tag,
                                                      @ProtocolParam(name = "reviewId")long reviewId,
                                                      @ProtocolParam(name = "pageSize")int pageSize,
                                                      @ProtocolParam(name = "time")long time)throws ClientException;


    /**
     * Fetches one circle by circleId and returns MomentDetailBean, not a list bean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    MomentDetailBean getMomentsDetail(@ProtocolTag String tag,
                                      @ProtocolParam(name = "circleId")long circleId)throws ClientException;

    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolMethod("publishPost")
    IdBean publishImagesPost(@ProtocolTag String tag,
                       @ProtocolParam(autoFilter = true,name = "circleId")long circleId,
                       @ProtocolParam(autoFilter = true,name = "petId")long petId,
                       @ProtocolParam(autoFilter = true,name = "articleId")long articleId,
                       @ProtocolParam(name = "content")String message,
                       @ProtocolParam(name = "imageUrls")List<ImageUrlBean> images,
                       @ProtocolParam(name = "cityId")int cityId,
                       @ProtocolParam(name = "lat")long lat,
                       @ProtocolParam(name = "lng")long lng,
                       @ProtocolParam(name = "address")String address,
                       @ProtocolParam(name = "type")int type,
                       @ProtocolParam(name = "postPutType")long postPutType,
                       @ProtocolParam(name = "topicIds")String topicIds,
                       @ProtocolParam(name = "tagIds")String tagIds,
                       @ProtocolParam(name = "synchro")int synchro
                       )throws ClientException;

    /**
     * Records the same publishPost method string as publishImagesPost but has no articleId. It
     * adds the video string under the name attachment, and an isLocalVideo int that, like circleId
     * and petId, has autoFilter = true. postPutType is a long here, as in the other publish
     * variants.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolMethod("publishPost")
    IdBean publishVideoPost(@ProtocolTag String tag,
                       @ProtocolParam(autoFilter = true,name = "circleId")long circleId,
                       @ProtocolParam(autoFilter = true,name = "petId")long petId,
                       @ProtocolParam(name = "content")String message,
                       @ProtocolParam(name = "imageUrls")List<ImageUrlBean> images,
                       @ProtocolParam(name = "cityId")int cityId,
                       @ProtocolParam(name = "lat")long lat,
                       @ProtocolParam(name = "lng")long lng,
                       @ProtocolParam(name = "address")String address,
                       @ProtocolParam(name = "type")int type,
                       @ProtocolParam(name = "attachment")String video,
                       @ProtocolParam(autoFilter = true,name = "isLocalVideo")int isLocalVideo,
                       @ProtocolParam(name = "postPutType")long postPutType,
                       @ProtocolParam(name = "topicIds")String topicIds,
                       @ProtocolParam(name = "tagIds")String tagIds,
                       @ProtocolParam(name = "synchro")int synchro
                       )throws ClientException;

    /**
     * The smallest of the three publishPost variants, with no images, article id or video.
     * circleId and petId keep autoFilter = true, and message is still recorded under the name
     * content.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolMethod("publishPost")
    IdBean publishTextPost(@ProtocolTag String tag,
                           @ProtocolParam(autoFilter = true,name = "circleId")long circleId,
                           @ProtocolParam(autoFilter = true,name = "petId")long petId,
                           @ProtocolParam(name = "content")String message,
                           @ProtocolParam(name = "cityId")int cityId,
                           @ProtocolParam(name = "lat")long lat,
                           @ProtocolParam(name = "lng")long lng,
                           @ProtocolParam(name = "address")String address,
                           @ProtocolParam(name = "type")int type,
                           @ProtocolParam(name = "postPutType")long postPutType,
                           @ProtocolParam(name = "topicIds")String topicIds,
                           @ProtocolParam(name = "tagIds")String tagIds,
                           @ProtocolParam(name = "synchro")int synchro
                           )throws ClientException;


    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    IdBean publishArticle(@ProtocolTag String tag,
                          @ProtocolParam(name = "title")String title,
                          @ProtocolParam(name = "summary")String summary,
                          @ProtocolParam(name = "htmlContent")HtmlContent htmlContent,
                          @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls
    )throws ClientException;

    /**
     * postPutType is an int here, while the publish methods pass a long under the same name.
     * circleId and topicId carry autoFilter = true.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TagListBean getTagList(@ProtocolTag String tag,
                           @ProtocolParam(name = "postPutType") int postPutType,
                           @ProtocolParam(autoFilter = true, name = "circleId") long circleId,
                           @ProtocolParam(autoFilter = true, name = "topicId") long topicId
    ) throws ClientException;



    /**
     * Scoped by circleId and paged by pageNum and pageSize, with pageNum given as a long.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TopicListBean getHotTopicList(@ProtocolTag String tag,
                              @ProtocolParam(name = "circleId") long circleId,
                              @ProtocolParam(name = "pageNum") long pageNum,
                              @ProtocolParam(name = "pageSize") int pageSize)throws ClientException;

    /**
     * Pages all topics without a circleId. It returns TopicDetailListBean rather than the
     * TopicListBean of getHotTopicList.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TopicDetailListBean getTopciList(@ProtocolTag String tag,
                                @ProtocolParam(name = "pageNum") long pageNum,
                                @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;
    /**
     * One topicId in, one TopicDetailBean out.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TopicDetailBean getTopicDetail(@ProtocolTag String tag,
                                   @ProtocolParam(name = "topicId") long topicId)throws ClientException;

    /**
     * Topic membership mirrors circle membership above: a topicId goes in and a boolean comes out.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    boolean joinTopic(@ProtocolTag String tag,
                        @ProtocolParam(name = "topicId")long topicId)throws ClientException;

    /**
     * Counterpart of joinTopic, with the same argument and the same result type.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    boolean quitTopic(@ProtocolTag String tag,
                      @ProtocolParam(name = "topicId")long topicId)throws ClientException;

    /**
     * Selects by topicId and showType and pages by pageNum and pageSize. This differs from
     * getMomentsPostList, which pages by a time value.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetTopicPostListBean getTopicPostList(@ProtocolTag String tag,
                                          @ProtocolParam(name = "topicId")long topicId,
                                          @ProtocolParam(name = "showType")int showType,
                                          @ProtocolParam(name="pageNum")long pageNum,
                                          @ProtocolParam(name="pageSize")int pageSize)throws ClientException;

    /**
     * Keyword search limited by a circleId and paged by int pageNum and pageSize.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetSearchTopicBean searchTopic(@ProtocolTag String tag,
                               @ProtocolParam(name = "circleId")long circleId,
                               @ProtocolParam(name = "keyword")String keyword,
                               @ProtocolParam(name = "pageNum")int pageNum,
                               @ProtocolParam(name = "pageSize")int pageSize)throws ClientException;

    /**
     * Keyword search over posts with no circleId, paged like searchTopic.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    GetSearchPostsBean searchPosts(@ProtocolTag String tag,
                               @ProtocolParam(name = "keyword")String keyword,
                               @ProtocolParam(name = "pageNum")int pageNum,
                               @ProtocolParam(name = "pageSize")int pageSize)throws ClientException;

    /**
     * Sends one toolId and a List of Long item ids, so several items can be submitted in a single
     * call. The result comes back as TopicToolResultBean.
     */
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolClazz(MomentsHttpProtocol.class)
    TopicToolResultBean supportTopicVoteTool(@ProtocolTag String tag,
                               @ProtocolParam(name = "toolId")long toolId,
                               @ProtocolParam(name = "itemIds")List<Long> itemIds)throws ClientException;
}
