/*
 * Declares one contract for third-party login, profile lookup and sharing across WeChat, Weibo,
 * QQ, QZone, Facebook and LINE, plus sharing by short message. Login results come back through
 * OnAuthListener, share results through ShareUtils.PlatformShareListener, expiry checks through
 * OnCheckTokenListener, and profile data through OnGetPlatformAccountInfoListener. The boolean
 * check methods answer synchronously instead. Coverage differs by platform: LINE has no share or
 * client check, and QZone has no clear or expiry-check method.
 */
package callara.client.android.sharelib;

public interface IShareInterface {

    void wechatAuth(final OnAuthListener authListener);

    void weiboAuth(final OnAuthListener authListener);

    void qqAuth(final OnAuthListener authListener);

    void facebookAuth(final OnAuthListener authListener);

    void lineAuth(final OnAuthListener authListener);

    void qZoneAuth(final OnAuthListener authListener);

    /**
     * Takes both an image URL and an image resource id, while the QQ share methods take a URL with
     * an isLocalImg flag instead.
     */
    void shareToWechat(String url, String title, String descr, String imgUrl, int imgResource, final ShareUtils.PlatformShareListener listener);

    void shareToWechatMoments(String url, String title, String descr, String imgUrl, int imgResource, final ShareUtils.PlatformShareListener listener);

    void shareToWeibo(String url, String descr, final ShareUtils.PlatformShareListener listener);

    void shareToQQ(String url, String title, String descr, String imgUrl, boolean isLocalImg, final ShareUtils.PlatformShareListener listener);

    void shareToQZone(String url, String title, String descr, String imgUrl, boolean isLocalImg, final ShareUtils.PlatformShareListener listener);

    void shareToFacebook(String url, String title, String descr, final ShareUtils.PlatformShareListener listener);

    /**
     * No listener is taken, so callers get no completion or failure callback for this share.
     */
    void shareToShortMessage(String url, String descr);

    void clearWechatAuth();

    void clearWeiboAuth();

    void clearQQAuth();

    void clearFacebookAuth();

    void clearLineAuth();

    /**
     * These expiry checks report through a listener, unlike the boolean check*Token methods below,
     * which return at once.
     */
    void checkWechatTokenExpired(OnCheckTokenListener onWechatCheckLister);

    void checkWeiboTokenExpired(OnCheckTokenListener onWeiboCheckLister);

    void checkQQTokenExpired(OnCheckTokenListener qqCheckListener);

    void checkFacebookTokenExpired(OnCheckTokenListener facebookCheckListener);

    void checkLineTokenExpired(OnCheckTokenListener lineCheckListener);

    boolean checkWechatToken();

    boolean checkWeiboToken();

    boolean checkQQToken();

    boolean checkFacebookToken();

    boolean checkLineToken();

    boolean checkQZoneToken();

    /**
     * Client checks exist for five platforms; LINE has none.
     */
    boolean checkWeiboClientValid();

    boolean checkWechatClientValid();

    boolean checkQQClientValid();

    boolean checkQzoneClientValid();

    boolean checkFacebookClientValid();

    /**
     * Each profile lookup reports the token data together with nickname, gender, icon and city
     * through one onComplete call.
     */
    void getWeChatPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getWeiboPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getQQPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getFacebookPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getLinePlatformInfo(OnGetPlatformAccountInfoListener listener);
}
