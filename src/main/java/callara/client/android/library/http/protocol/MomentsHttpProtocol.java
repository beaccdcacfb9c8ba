/*
 * Declares the POST endpoints for circles and topics. These cover joining and leaving, circle
 * details and lists, and circle posts with their reviews and replies. They also cover publishing
 * articles and posts, topic lists and details, and vote support. Each method takes a tag string
 * and an FY_CLIENT body and returns the FY_CLIENT reply directly, so callers read the result from
 * the return value.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface MomentsHttpProtocol {

	/**
	 * searchTopic is declared apart from the other /topic calls further down but posts to the same
	 * /topic namespace.
	 */
	@POST("/topic/search")
	FY_CLIENT searchTopic(@Tag String tag, @Body FY_CLIENT params);


	/**
	 * The methods named for moments all post to /circle routes, so the names say moments where the
	 * paths say circle.
	 */
	@POST("/circle/join")
	FY_CLIENT joinMoments(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/quit")
	FY_CLIENT quitMoments(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/detail")
	FY_CLIENT getMomentsDetail(@Tag String tag, @Body FY_CLIENT params);

	/**
	 * The _3_7 suffix here and the _4_0 suffixes further down are part of the literal routes and
	 * must match the server exactly.
	 */
	@POST("/circle/homePage_3_7")
	FY_CLIENT getMomentsHomePageList(@Tag String tag, @Body FY_CLIENT params);
	
	@POST("/circle/allList")
	FY_CLIENT getAllMomentsList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/joinList")
	FY_CLIENT getJoinMomentsList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/notJoinList")
	FY_CLIENT getNotJoinMomentsList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/recommendPosts_4_0")
	FY_CLIENT getMomentsRecommendPostsList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/post/list")
	FY_CLIENT getMomentsPostList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/tagList")
	FY_CLIENT getTagList(@Tag String tag, @Body FY_CLIENT params);


	/**
	 * Articles publish under /circle/article while posts publish under /circle/post, so the two
	 * content kinds use different routes.
	 */
	@POST("/circle/article/publishArticle")
	FY_CLIENT publishArticle(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/post/publish")
	FY_CLIENT publishPost(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/post/search")
	FY_CLIENT searchPosts(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/post/detail")
	FY_CLIENT getMomentsPostDetail(@Tag String tag, @Body FY_CLIENT params);


	/**
	 * Review and reply calls for circle posts go under /circle/post, separate from the /help and
	 * /activity review routes in the other interfaces.
	 */
	@POST("/circle/post/reviewList")
	FY_CLIENT getMomentsPostReviewList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/post/review")
	FY_CLIENT reviewMomentsPost(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/post/deleteReview")
	FY_CLIENT deleteMomentsPostReview(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/post/reviewInfo")
	FY_CLIENT getMomentsPostReviewInfo(@Tag String tag, @Body FY_CLIENT params);


	@POST("/circle/post/reviewReplyList")
	FY_CLIENT getPostReviewReplyList(@Tag String tag, @Body FY_CLIENT params);

	@POST("/circle/post/deleteReply")
	FY_CLIENT deleteMomentsPostReply(@Tag String tag, @Body FY_CLIENT params);
	

	@POST("/circle/post/reply")
	FY_CLIENT replyMomentsPost(@Tag String tag, @Body FY_CLIENT params);


	/**
	 * Joining and quitting a topic use /topic routes, parallel to joinMoments and quitMoments on
	 * /circle.
	 */
	@POST("/topic/join")
	FY_CLIENT joinTopic(@Tag String tag, @Body FY_CLIENT params);


	@POST("/topic/quit")
	FY_CLIENT quitTopic(@Tag String tag, @Body FY_CLIENT params);


	@POST("/topic/list")
	FY_CLIENT getTopciList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/topic/hotList")
	FY_CLIENT getHotTopicList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/topic/detail")
	FY_CLIENT getTopicDetail(@Tag String tag, @Body FY_CLIENT params);

	@POST("/topic/post/list_4_0")
	FY_CLIENT getTopicPostList(@Tag String tag, @Body FY_CLIENT params);

	/**
	 * supportTopicVoteTool posts under /common/tool rather than /topic, even though its name ties
	 * it to topics.
	 */
	@POST("/common/tool/vote/support")
	FY_CLIENT supportTopicVoteTool(@Tag String tag, @Body FY_CLIENT params);
}
