/*
 * Declares the news endpoints as POST calls that take a tag and a protobuf envelope and return the
 * answer envelope. Callers choose the operation by method, and whoever builds the envelope fills
 * in the request fields each path needs.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * News and video calls (News host). Each method sends the protobuf envelope and returns the
 * answer envelope.
 */
public interface NewsHttpProtocol {

    @POST("/news/cates")
    FYPB.FY_CLIENT getNewsCates(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/cateNews")
    FYPB.FY_CLIENT getNewsCateNews(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/imageTextInfo")
    FYPB.FY_CLIENT getNewsImageTextInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Comments come in two levels: reviews on an item, listed and posted by the review calls, and
     * replies under a review, listed and posted by the reply calls.
     */
    @POST("/news/reviewList")
    FYPB.FY_CLIENT getNewsReviewList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/reviewReplyList")
    FYPB.FY_CLIENT getNewsReviewReplyList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/review")
    FYPB.FY_CLIENT reviewNews(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/reply")
    FYPB.FY_CLIENT newsReply(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Liking and unliking a review are separate paths, so a toggle has to pick the call from the
     * current state rather than send one request twice.
     */
    @POST("/news/likeReview")
    FYPB.FY_CLIENT likeReview(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/unlikeReview")
    FYPB.FY_CLIENT unlikeReview(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/videoPlay")
    FYPB.FY_CLIENT newsVideoPlay(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/videoInfo")
    FYPB.FY_CLIENT getNewsVideoInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/picsInfo")
    FYPB.FY_CLIENT getNewsPicsInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/search")
    FYPB.FY_CLIENT getSearchNews(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/news/recommend")
    FYPB.FY_CLIENT getRecommendNews(@Tag String tag, @Body FYPB.FY_CLIENT request);
}
