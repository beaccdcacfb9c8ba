/*
 * Declares the raising-guide endpoints: an index, topics, training progress, and articles with
 * their reviews, replies, coin cost and history. Each method posts a FYPB.FY_CLIENT request and
 * returns the response of the same type directly, with a @Tag string passed apart from the body.
 * Paths are absolute from the server root, so a few methods here reach routes outside /raise.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface RaiseHttpProtocol {

    @POST("/raise/index")
    FYPB.FY_CLIENT raiseIndex(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/topic/detail")
    FYPB.FY_CLIENT topicDetail(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/topic/list")
    FYPB.FY_CLIENT topicList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * trailLearned posts to /raise/train/learned, the same path as trainLearned further down, so
     * both methods reach one endpoint.
     */
    @POST("/raise/train/learned")
    FYPB.FY_CLIENT trailLearned(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/train/topicList")
    FYPB.FY_CLIENT trailTopicList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/article/todayList")
    FYPB.FY_CLIENT articleTodayList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/article/detail")
    FYPB.FY_CLIENT articleDetail(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/article/reply")
    FYPB.FY_CLIENT articleReply(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/article/reviewList")
    FYPB.FY_CLIENT articleReviewList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/article/reviewReplyList")
    FYPB.FY_CLIENT articleReviewReplyList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/article/reviewInfo")
    FYPB.FY_CLIENT articleReviewInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/article/costCoin")
    FYPB.FY_CLIENT articleCostCoin(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/article/historyList")
    FYPB.FY_CLIENT articleHistoryList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/article/knowledgeCardHistoryList")
    FYPB.FY_CLIENT knowledgeCardHistoryList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/raise/article/review")
    FYPB.FY_CLIENT articleReview(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Posts under /cityserver rather than /raise, although it sits in this interface.
     */
    @POST("/cityserver/business/homeInfo")
    FYPB.FY_CLIENT businessHomeInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Same path as trailLearned. Editing the path on only one of the two would make them reach
     * different endpoints.
     */
    @POST("/raise/train/learned")
    FYPB.FY_CLIENT trainLearned(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 用户道具信息
     */
    @POST("/user/tools/userToolList")
    FYPB.FY_CLIENT userToolList(@Tag String tag, @Body FYPB.FY_CLIENT request);


    /**
     * Reaches /help/cureHomeHelpList, another route outside /raise.
     */
    @POST("/help/cureHomeHelpList")
    FYPB.FY_CLIENT cureHomeHelpList(@Tag String tag, @Body FYPB.FY_CLIENT request);




}
