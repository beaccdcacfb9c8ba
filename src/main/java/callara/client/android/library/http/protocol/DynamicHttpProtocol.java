/*
 * Declares the POST endpoints for posts in the dynamic feed: liking and unliking, listing likes,
 * deleting and publishing, curated and personal feeds, and unread counts. It also covers several
 * recommendation lists, sections, and day and history rank lists. Each method pairs a tag string
 * with an FY_CLIENT request body and returns the FY_CLIENT reply directly.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface DynamicHttpProtocol {

	/**
	 * Like, unlike, the like list and delete go through the shared /common/post paths rather than
	 * the /dynamic ones used by the rest of this interface.
	 */
	@POST("/common/post/doLike")
	FY_CLIENT likeDynamic(@Tag String tag, @Body FY_CLIENT params);

	@POST("/common/post/unLike")
	FY_CLIENT unlikeDynamic(@Tag String tag, @Body FY_CLIENT params);

	/**
	 * The _3_9 suffix is part of the literal route and has to match the server path exactly; the
	 * same holds for the _4_0 routes below.
	 */
	@POST("/common/post/likeList_3_9")
	FY_CLIENT getDynamicLikes(@Tag String tag, @Body FY_CLIENT params);

	@POST("/common/post/deletePost")
	FY_CLIENT deleteDynamic(@Tag String tag, @Body FY_CLIENT params);

	/**
	 * addShare publishes through /dynamic/post/publish, so the method name and the path do not
	 * match and a search by path is needed to trace this call.
	 */
	@POST("/dynamic/post/publish")
	FY_CLIENT addShare(@Tag String tag, @Body FY_CLIENT params);

	@POST("/choice/index_4_0")
	FY_CLIENT choiceDynamics(@Tag String tag, @Body FY_CLIENT params);

	@POST("/dynamic/myDynamics_4_0")
	FY_CLIENT myDynamics(@Tag String tag, @Body FY_CLIENT params);

	@POST("/dynamic/unread")
	FY_CLIENT getDynamicUnreadCount(@Tag String tag, @Body FY_CLIENT params);

	@POST("/dynamic/latest")
	FY_CLIENT dynamicLatest(@Tag String tag, @Body FY_CLIENT params);


	/**
	 * circleArticleList reads from the /circle namespace even though it sits in this interface.
	 */
	@POST("/circle/article/list")
	FY_CLIENT circleArticleList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/dynamic/recommend/list")
	FY_CLIENT dynamicRecommendList(@Tag String tag, @Body FY_CLIENT params);

	@POST("/dynamic/recommend/nears")
	FY_CLIENT dynamicRecommendNears(@Tag String tag, @Body FY_CLIENT params);

	@POST("/dynamic/recommend/boysAndGirls")
	FY_CLIENT dynamicRecommendBoysAndGirls(@Tag String tag, @Body FY_CLIENT params);

	@POST("/dynamic/recommend/starDynamics")
	FY_CLIENT dynamicRecommendStarDynamics(@Tag String tag, @Body FY_CLIENT params);

	@POST("/recommend/stars")
	FY_CLIENT recommendStars(@Tag String tag, @Body FY_CLIENT params);

	@POST("/section/list")
	FY_CLIENT getSectionList(@Tag String tag, @Body FY_CLIENT params);

	@POST("/section/detail")
	FY_CLIENT getSectionDetail(@Tag String tag, @Body FY_CLIENT params);

	@POST("/dynamic/recommend/newPets")
	FY_CLIENT dynamicRecommendNewPets(@Tag String tag, @Body FY_CLIENT params);

	@POST("/dynamic/recommend/dayRankList")
	FY_CLIENT getDayRankList(@Tag String tag, @Body FY_CLIENT params);

	@POST("/dynamic/recommend/historyRankList")
	FY_CLIENT getHistoryRankList(@Tag String tag, @Body FY_CLIENT params);
}
