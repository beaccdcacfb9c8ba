/*
 * Declares the POST endpoints for activities under /activity: weekly lists and details, activity
 * details, reviews with their replies, support, and liking or unliking reviews. Each method takes
 * a tag string and an FY_CLIENT body and returns the FY_CLIENT reply.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface PartyHttpProtocol {

	@POST("/activity/weeklyList")
	FY_CLIENT getPastWeeklyList(@Tag String tag, @Body FY_CLIENT params);


	/**
	 * The _3_0 suffix belongs to the route string itself and appears in the method name too.
	 */
	@POST("/activity/detail_3_0")
	FY_CLIENT getPartyDetail_3_0(@Tag String tag, @Body FY_CLIENT params);

	@POST("/activity/weeklyDetail")
	FY_CLIENT getWeeklyDetail(@Tag String tag, @Body FY_CLIENT params);

	@POST("/activity/review")
	FY_CLIENT review(@Tag String tag, @Body FY_CLIENT params);

	@POST("/activity/support")
	FY_CLIENT support(@Tag String tag, @Body FY_CLIENT params);

	@POST("/activity/reply")
	FY_CLIENT reply(@Tag String tag, @Body FY_CLIENT params);

	@POST("/activity/reviewList")
	FY_CLIENT getReviewList(@Tag String tag, @Body FY_CLIENT params);

	@POST("/activity/reviewReplyList")
	FY_CLIENT getReviewReplyList(@Tag String tag, @Body FY_CLIENT params);

	/**
	 * Liking and unliking a review are separate routes rather than one toggle call.
	 */
	@POST("/activity/likeReview")
	FY_CLIENT likeReview(@Tag String tag, @Body FY_CLIENT params);

	/**
	 * reviewInfo shares its name with ExpertHelpHttpProtocol.reviewInfo but posts to
	 * /activity/reviewInfo.
	 */
	@POST("/activity/reviewInfo")
	FY_CLIENT reviewInfo(@Tag String tag, @Body FY_CLIENT params);

	@POST("/activity/unlikeReview")
	FY_CLIENT unlikeReview(@Tag String tag, @Body FY_CLIENT params);
}
