/*
 * Declares the sharing endpoints: recommended follows, share lists by user, pet or activity, a
 * single share, and its reviews. Each is a POST of a FYPB.FY_CLIENT message that returns one, with
 * a @Tag string beside the body.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface ShareHttpProtocol {

    @POST("/recommend/attentions")
    FYPB.FY_CLIENT getRecommend(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/share/userShares")
    FYPB.FY_CLIENT userShares(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/share/petShares")
    FYPB.FY_CLIENT petShares(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * partyShares posts to /share/activityShares, so the method name and the path differ.
     */
    @POST("/share/activityShares")
    FYPB.FY_CLIENT partyShares(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/share/info")
    FYPB.FY_CLIENT getShareInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The path ends in _1_2 while the method name does not.
     */
    @POST("/share/reviews_1_2")
    FYPB.FY_CLIENT getShareReviews(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/share/review")
    FYPB.FY_CLIENT reviewShare(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/share/delReview")
    FYPB.FY_CLIENT deleteShareReview(@Tag String tag, @Body FYPB.FY_CLIENT request);

}
