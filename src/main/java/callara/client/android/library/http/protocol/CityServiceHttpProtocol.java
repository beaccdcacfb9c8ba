/*
 * Declares the POST endpoints for local business listings: categories, lists, map data, details
 * and search, plus reviews, which can be published, deleted, listed and read one at a time. Every
 * path sits under /cityserver/business. Each method takes a tag string and an FY_CLIENT body and
 * returns the FY_CLIENT reply.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface CityServiceHttpProtocol {

	/**
	 * Shares its name with ExpertHelpHttpProtocol.getCategoryList but posts to
	 * /cityserver/business/categoryList, so which route is hit depends on the interface the caller
	 * holds.
	 */
	@POST("/cityserver/business/categoryList")
	FY_CLIENT getCategoryList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/cityserver/business/list")
	FY_CLIENT getBusinessList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/cityserver/business/maps")
	FY_CLIENT getBusinessMapInfo(@Tag String tag, @Body FY_CLIENT params);


	@POST("/cityserver/business/info")
	FY_CLIENT getBusinessInfo(@Tag String tag, @Body FY_CLIENT params);


	@POST("/cityserver/business/search")
	FY_CLIENT searchBusiness(@Tag String tag, @Body FY_CLIENT params);


	@POST("/cityserver/business/review")
	FY_CLIENT publishReview(@Tag String tag, @Body FY_CLIENT params);


	@POST("/cityserver/business/delReview")
	FY_CLIENT deleteReview(@Tag String tag, @Body FY_CLIENT params);


	@POST("/cityserver/business/reviewList")
	FY_CLIENT getBusinessReviewList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/cityserver/business/reviewInfo")
	FY_CLIENT getBusinessReviewInfo(@Tag String tag, @Body FY_CLIENT params);

	@POST("/cityserver/business/checkError")
	FY_CLIENT checkError(@Tag String tag, @Body FY_CLIENT params);

}
