/*
 * Declares the account and social endpoints: login, registration and passwords, contact uploads,
 * profile and settings updates, friends and follows, phone and account binding, background styles,
 * personal posts and collections, blacklists, delivery addresses, recommendations, tools and chat
 * privacy. Each method posts a FYPB.FY_CLIENT request and returns the response message of the same
 * type directly. Most methods also take a @Tag string kept apart from the body, but
 * updatePushToken, updateChatPrivacy and getChatPrivacy take only the body. Paths span route
 * groups such as /login, /user, /friend, /account and /search, each absolute from the server root.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

/**
 * Method names do not always match the last path segment, so search by path when tracing a server
 * route to its caller.
 */
public interface UserHttpProtocol {

    @POST("/login/login")
    FYPB.FY_CLIENT login(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Named vistorLogin but posts to /login/guestLogin.
     */
    @POST("/login/guestLogin")
    FYPB.FY_CLIENT vistorLogin(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/login/logout")
    FYPB.FY_CLIENT logout(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/login/reg")
    FYPB.FY_CLIENT register(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/login/resetPassword")
    FYPB.FY_CLIENT resetPassword(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * walletInfo is under /user, although it sits among the login calls.
     */
    @POST("/user/userWalletInfo")
    FYPB.FY_CLIENT walletInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/login/getVerifyCode")
    FYPB.FY_CLIENT getVerifyCode(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Contact uploads come in two pairs, plain and weibo, and each pair has its own upload path
     * and fetch path.
     */
    @POST("/user/contactsUserUpload")
    FYPB.FY_CLIENT contactsUserUpload(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getUploadContactsUser")
    FYPB.FY_CLIENT getUploadContactsUser(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/weiboContactsUserUpload")
    FYPB.FY_CLIENT weiboContactsUserUpload(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getUploadWeiboContactsUser")
    FYPB.FY_CLIENT getUploadWeiboContactsUser(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /*个人信息*/

    @POST("/user/update")
    FYPB.FY_CLIENT update(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/userCenter")
    FYPB.FY_CLIENT userCenter(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/community")
    FYPB.FY_CLIENT getUserCommunity(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updatePassword")
    FYPB.FY_CLIENT updatePassword(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateToken")
    FYPB.FY_CLIENT updatePushToken(@Body FYPB.FY_CLIENT request);

    @POST("/user/updateLocation")
    FYPB.FY_CLIENT updateLocation(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updatePetLife")
    FYPB.FY_CLIENT updatePetLife(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateNote")
    FYPB.FY_CLIENT updateUserNote(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/friend/add")
    FYPB.FY_CLIENT addFriend(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/friend/attentionList")
    FYPB.FY_CLIENT getUserAttentions(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/friend/list")
    FYPB.FY_CLIENT getFriendUsers(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * getLikeUsers posts to /user/userLikes, not under /friend like the surrounding friend calls.
     */
    @POST("/user/userLikes")
    FYPB.FY_CLIENT getLikeUsers(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * specialAdd and specialDel are a pair under /friend, separate from the plain add and del
     * paths.
     */
    @POST("/friend/specialAdd")
    FYPB.FY_CLIENT specialAdd(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/friend/specialDel")
    FYPB.FY_CLIENT specialDel(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/friend/del")
    FYPB.FY_CLIENT delFriend(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * attentionUsers posts to /friend/addList.
     */
    @POST("/friend/addList")
    FYPB.FY_CLIENT attentionUsers(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/account/bindList")
    FYPB.FY_CLIENT bindList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * The appeal path and its Status path are distinct endpoints, and updateBindPhone below is a
     * third path.
     */
    @POST("/account/appealUpdateBindPhone")
    FYPB.FY_CLIENT appealUpdateBindPhone(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/account/appealUpdateBindPhoneStatus")
    FYPB.FY_CLIENT appealUpdateBindPhoneStatus(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/account/updateBindPhone")
    FYPB.FY_CLIENT updateBindPhone(@Tag String tag, @Body FYPB.FY_CLIENT request);
    
    /**
     * accountBind lives under /user, while its neighbours bindList and cancelBind live under
     * /account.
     */
    @POST("/user/accountBind")
    FYPB.FY_CLIENT accountBind(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/account/cancelBind")
    FYPB.FY_CLIENT cancelBind(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /*  用户风格线 start */
    @POST("/user/background/list")
    FYPB.FY_CLIENT userBackgroundList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Pairs with userBackgroundList above, and both share the /user/background prefix.
     */
    @POST("/user/background/update")
    FYPB.FY_CLIENT userBackgroundUpdate(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /*  用户风格线 end */


    /**
     * 获取个人资料
     */
    @POST("/user/info")
    FYPB.FY_CLIENT getUserInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getMyPosts")
    FYPB.FY_CLIENT getMyPosts(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * getUserComments posts to /user/getMyReviewList.
     */
    @POST("/user/getMyReviewList")
    FYPB.FY_CLIENT getUserComments(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getMyCollectList")
    FYPB.FY_CLIENT getMyCollectList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getMyPhotos")
    FYPB.FY_CLIENT getMyPhotos(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/getAuthInfo")
    FYPB.FY_CLIENT getAuthInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateAuthInfo")
    FYPB.FY_CLIENT updateAuthInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/auth/getCondition")
    FYPB.FY_CLIENT getCondition(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Reading, adding and cancelling blacklist entries use three separate paths: getBlackList,
     * setBlack (which posts to /user/addBlack) and cancelBlack.
     */
    @POST("/user/blackList")
    FYPB.FY_CLIENT getBlackList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/addBlack")
    FYPB.FY_CLIENT setBlack(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/cancelBlack")
    FYPB.FY_CLIENT cancelBlack(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/collect")
    FYPB.FY_CLIENT collect(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * cancelCollects posts to /user/cancelCollect, while cancelCollect below posts to
     * /user/cancelCollectByTarget. The method names and paths are crossed, so check the path
     * before choosing one.
     */
    @POST("/user/cancelCollect")
    FYPB.FY_CLIENT cancelCollects(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/cancelCollectByTarget")
    FYPB.FY_CLIENT cancelCollect(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Delivery addresses have one path each for fetch, list, delete, update and setting the
     * default, all under /user.
     */
    @POST("/user/getDeliveryAddress")
    FYPB.FY_CLIENT getDeliveryAddress(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/deliveryAddressList")
    FYPB.FY_CLIENT getDeliveryAddressList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/deleteDeliveryAddress")
    FYPB.FY_CLIENT deleteDeliveryAddress(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/updateDeliveryAddress")
    FYPB.FY_CLIENT updateDeliveryAddress(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/user/defaultDeliveryAddress")
    FYPB.FY_CLIENT setDefaultDeliveryAddress(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * getRecommendUsers uses /friend/recommend, while getAuthUserList below uses
     * /recommend/authUserList, so the two recommendation lists come from different route groups.
     */
    @POST("/friend/recommend")
    FYPB.FY_CLIENT getRecommendUsers(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/friend/commonAttention")
    FYPB.FY_CLIENT getCommonAttentions(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/recommend/authUserList")
    FYPB.FY_CLIENT getAuthUserList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Posts under /search rather than /user or /friend.
     */
    @POST("/search/getUserByKeyword")
    FYPB.FY_CLIENT getUserByKeyword(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * postArticles posts to /circle/article/userPostArticles, outside the user routes.
     */
    @POST("/circle/article/userPostArticles")
    FYPB.FY_CLIENT postArticles(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/friend/fansList")
    FYPB.FY_CLIENT getUserFanses(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 用户制造道具
     */
    @POST("/user/tools/makeTools")
    FYPB.FY_CLIENT makeTools(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * Posts under /feedtreasury, and the next method posts under /system.
     */
    @POST("/feedtreasury/knowledgeToolList")
    FYPB.FY_CLIENT getKnowledgeToolList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    @POST("/system/occupationList")
    FYPB.FY_CLIENT getOccupationList(@Tag String tag, @Body FYPB.FY_CLIENT request);

    /**
     * 获取系统用户信息
     */
    @POST("/user/sysUserInfo")
    FYPB.FY_CLIENT getSysUserInfo(@Tag String tag, @Body FYPB.FY_CLIENT request);
    /**
     * 设置聊天隐私
     */
    @POST("/user/updateChatPrivacy")
    FYPB.FY_CLIENT updateChatPrivacy( @Body FYPB.FY_CLIENT request);
    /**
     * 获取聊天隐私
     */
    @POST("/user/getChatPrivacy")
    FYPB.FY_CLIENT getChatPrivacy(@Body FYPB.FY_CLIENT request);
}
