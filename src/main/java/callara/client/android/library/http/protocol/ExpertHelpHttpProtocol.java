/*
 * Declares the POST endpoints for expert listings and the help question-and-answer area. These
 * cover help categories, lists and details, review and reply threads, and search with hot keywords
 * and recommendations. They also cover publishing, replying, deleting, accepting a review and
 * marking a review useful. Each method sends an FY_CLIENT body with a tag string and returns the
 * FY_CLIENT reply.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface ExpertHelpHttpProtocol {

	/**
	 * Only the two expert calls use /expert; all other routes here are under /help.
	 */
	@POST("/expert/expertList")
	FY_CLIENT getExpertList(@Tag String tag, @Body FY_CLIENT params);

	@POST("/expert/expertDetail")
	FY_CLIENT getExpertDetail(@Tag String tag, @Body FY_CLIENT params);

	/**
	 * Shares its method name with CityServiceHttpProtocol.getCategoryList but posts to
	 * /help/categoryList, so the interface type decides which route is hit.
	 */
	@POST("/help/categoryList")
	FY_CLIENT getCategoryList(@Tag String tag, @Body FY_CLIENT params);

	@POST("/help/categoryInfo")
	FY_CLIENT getCategoryInfo(@Tag String tag, @Body FY_CLIENT params);

	@POST("/help/allList")
	FY_CLIENT getAllHelpList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/newList")
	FY_CLIENT getNewHelpList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/essenceList")
	FY_CLIENT getEssenceHelpList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/detail")
	FY_CLIENT getHelpDetail(@Tag String tag, @Body FY_CLIENT params);


	/**
	 * The _3_5 suffix belongs to the route string itself, and the Java method name carries it as
	 * well.
	 */
	@POST("/help/reviewList_3_5")
	FY_CLIENT getReviewList_3_5(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/reviewInfo")
	FY_CLIENT reviewInfo(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/reviewReplyList")
	FY_CLIENT getHelpReviewReplyList(@Tag String tag, @Body FY_CLIENT params);


	/**
	 * Deleting a review and deleting a reply go to separate routes, so callers must pick the one
	 * matching the item being removed.
	 */
	@POST("/help/deleteReview")
	FY_CLIENT deleteHelpReview(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/deleteReply")
	FY_CLIENT deleteHelpReply(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/search")
	FY_CLIENT getHelpSearch(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/hotKeyword")
	FY_CLIENT getHotKeyword(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/searchRecom")
	FY_CLIENT getSearchRecom(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/recommendList")
	FY_CLIENT getRecommendList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/relativeList")
	FY_CLIENT getRelativeList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/review")
	FY_CLIENT reviewHelp(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/publish")
	FY_CLIENT publishHelp(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/delete")
	FY_CLIENT deleteHelp(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/reply")
	FY_CLIENT replyHelp(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/acceptReview")
	FY_CLIENT acceptReview(@Tag String tag, @Body FY_CLIENT params);


	/**
	 * usefulReview and cancelUsefulReview are separate routes, so undoing a useful mark is its own
	 * call.
	 */
	@POST("/help/usefulReview")
	FY_CLIENT usefulReview(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/cancelUsefulReview")
	FY_CLIENT cancelUsefulReview(@Tag String tag, @Body FY_CLIENT params);


	@POST("/help/userHelpList")
	FY_CLIENT getUserHelpList(@Tag String tag, @Body FY_CLIENT params);
}
