/*
 * Declares the HTTP endpoints for general client services as annotated methods that a
 * Retrofit-style adapter turns into POST calls. These services cover advertising, SMS and email
 * verification codes, stickers and background music, version and patch checks, configuration,
 * reporting, weather, sharing, SSO tokens, upload tokens, language and daily sign-in. Every method
 * sends one FY_CLIENT message as the body and returns the FY_CLIENT reply directly rather than
 * through a callback. Most methods also take a tag string that is passed as its own annotated
 * argument, apart from the body.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface BusinessHttpProtocol {

	@POST("/system/getAdvertising")
	FY_CLIENT getAdvertising(@Tag String tag, @Body FY_CLIENT params);

	/**
	 * Unlike most methods here, updateResource takes no tag argument, so callers pass only the
	 * request body.
	 */
	@POST("/resource/update")
	FY_CLIENT updateResource(@Body FY_CLIENT params);

	@POST("/login/getSmsCode")
	FY_CLIENT getVerifyCode(@Tag String tag, @Body FY_CLIENT params);


	@POST("/login/checkSmsCode")
	FY_CLIENT checkVerifyCode(@Tag String tag, @Body FY_CLIENT params);


	@POST("/login/getEmailCode")
	FY_CLIENT getEmailVerifyCode(@Tag String tag, @Body FY_CLIENT params);

	@POST("/login/checkEmailCode")
	FY_CLIENT checkEmailCode(@Tag String tag, @Body FY_CLIENT params);

	@POST("/system/sticker/categoryList")
	FY_CLIENT stickerCategoryList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/system/sticker/categoryInfo")
	FY_CLIENT stickerCategoryInfo(@Tag String tag, @Body FY_CLIENT params);

	/**
	 * Posts to the same path as stickerCategoryList, so the server receives the same route for
	 * both calls and any difference between them can only come from the FY_CLIENT body.
	 */
	@POST("/system/sticker/categoryList")
	FY_CLIENT videoStickerCategoryList(@Tag String tag, @Body FY_CLIENT params);

	/**
	 * Shares its path with stickerCategoryInfo, so the two calls differ only in what the body
	 * carries.
	 */
	@POST("/system/sticker/categoryInfo")
	FY_CLIENT videoStickerCategoryInfo(@Tag String tag, @Body FY_CLIENT params);

	@POST("/system/video/bgmList")
	FY_CLIENT videoMusicList(@Tag String tag, @Body FY_CLIENT params);


	@POST("/login/checkVersion")
	FY_CLIENT checkVersion(@Tag String tag, @Body FY_CLIENT params);

	@POST("/login/getAndroidPatch")
	FY_CLIENT getAPKPatch(@Tag String tag, @Body FY_CLIENT params);

	@POST("/login/getConfigure")
	FY_CLIENT getConfigure(@Tag String tag, @Body FY_CLIENT params);


	@POST("/system/report")
	FY_CLIENT report(@Tag String tag, @Body FY_CLIENT params);

	@POST("/home/weather")
	FY_CLIENT getWeather(@Tag String tag, @Body FY_CLIENT params);

	@POST("/system/share/callback")
	FY_CLIENT shareToThird(@Tag String tag, @Body FY_CLIENT params);


	@POST("/openapi/auth/getAuthList")
	FY_CLIENT getSsoAuthList(@Tag String tag, @Body FY_CLIENT params);

	@POST("/openapi/auth/getToken")
	FY_CLIENT getSsoToken(@Tag String tag, @Body FY_CLIENT params);


	/**
	 * Takes no tag, like updateResource.
	 */
	@POST("/upload/getToken")
	FY_CLIENT getUploadToken(@Body FY_CLIENT params);

	@POST("/user/language/update")
	FY_CLIENT languageUpdate(@Tag String tag, @Body FY_CLIENT params);

	@POST("/score/daySign")
	FY_CLIENT daySign(@Tag String tag, @Body FY_CLIENT params);

	@POST("/sign/signIn")
	FY_CLIENT signIn(@Tag String tag, @Body FY_CLIENT params);

	@POST("/sign/rewardList")
	FY_CLIENT signRewardList(@Tag String tag, @Body FY_CLIENT params);

	@POST("/sign/recommendTasks")
	FY_CLIENT signRecommendTaskList(@Tag String tag, @Body FY_CLIENT params);

	@POST("/sign/recommendCoinGoods")
	FY_CLIENT signRecommendCoinGoodsList(@Tag String tag, @Body FY_CLIENT params);

}
