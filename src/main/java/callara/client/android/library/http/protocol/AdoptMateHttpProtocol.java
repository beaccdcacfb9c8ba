/*
 * Declares the adoption and mating endpoints as POST calls. Every method takes a tag string and
 * the same protobuf envelope type, and returns that type. So the path alone chooses the operation,
 * and the caller that builds the envelope decides what it carries for each path.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Adoption and mating calls (Biz host). Each method sends the protobuf envelope and returns the
 * answer envelope.
 */
public interface AdoptMateHttpProtocol {

    /**
     * The adopt calls cover browsing (list, detail), reviews (list, add, delete), the user's own
     * posts (publish, update, status change) and the list of what the user published.
     */
    @POST("/adopt/list")
    FYPB.FY_CLIENT getAdoptList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adopt/detail")
    FYPB.FY_CLIENT getAdoptDetail(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adopt/reviewList")
    FYPB.FY_CLIENT getAdoptReviewList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adopt/review")
    FYPB.FY_CLIENT adoptReview(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adopt/delReview")
    FYPB.FY_CLIENT adoptDelReview(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adopt/publish")
    FYPB.FY_CLIENT publishAdopt(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adopt/update")
    FYPB.FY_CLIENT updateAdopt(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adopt/updateStatus")
    FYPB.FY_CLIENT adoptUpdateStatus(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/adopt/publishedList")
    FYPB.FY_CLIENT getAdoptPublishedList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The mate calls mirror the adopt ones, except that there is no update or status change, and a
     * post is removed through /mate/delete instead.
     */
    @POST("/mate/list")
    FYPB.FY_CLIENT getMateList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/mate/detail")
    FYPB.FY_CLIENT getMateDetail(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/mate/reviewList")
    FYPB.FY_CLIENT getMateReviewList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/mate/review")
    FYPB.FY_CLIENT mateReview(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/mate/delReview")
    FYPB.FY_CLIENT mateDelReview(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/mate/publish")
    FYPB.FY_CLIENT publishMate(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/mate/publishedList")
    FYPB.FY_CLIENT getMatePublishedList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/mate/delete")
    FYPB.FY_CLIENT deleteMate(@Tag String tag, @Body FYPB.FY_CLIENT request);
}
