/*
 * Declares assorted remote calls as interface signatures without bodies. They cover ads, single
 * sign-on lists and tokens, upload tokens, SMS and email verification, version and configuration
 * checks, reports, language and resource updates, sharing, sign-in, stickers, music and weather.
 * Every method names BusinessHttpProtocol in @ProtocolClazz and takes a @ProtocolTag String first.
 * Some add @ProtocolHost(HttpProtocolFactory.Host.Login). The two SMS calls also carry
 * @ProtocolType and take one request object in place of separate named parameters.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.GetUploadTokenBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.bean.SsoTokenBean;
import callara.client.android.library.bean.VideoMusicListBean;
import callara.client.android.library.bean.VideoStickerCategoryInfoBean;
import callara.client.android.library.bean.VideoStickerCategoryListBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.ConfigureInfoBean;
import callara.client.android.library.http.bean.GetSignRewardListBean;
import callara.client.android.library.http.bean.GetStickerGroupBean;
import callara.client.android.library.http.bean.GetUpdateResourceResultsBean;
import callara.client.android.library.http.bean.SignRecommendGoodsListBean;
import callara.client.android.library.http.bean.SignResultBean;
import callara.client.android.library.http.bean.SignScoreTaskListBean;
import callara.client.android.library.http.bean.SsoAuthListBean;
import callara.client.android.library.http.bean.StickerGroupInfoBean;
import callara.client.android.library.http.bean.WeatherInfoBean;
import callara.client.android.library.http.protocol.BusinessHttpProtocol;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.store.remote.core.ProtocolCheckSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolGetSmsReqParam;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface HttpBusinessStore {
    /**
     * A single int type selects which ads come back in the AdListBean.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    AdListBean getAdvertising(@ProtocolTag String tag, @ProtocolParam(name = "type")int type) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    SsoAuthListBean getSsoAuthList(@ProtocolTag String tag, @ProtocolParam(name = "appId")String appId) throws ClientException;

    /**
     * scopes is one String, so a caller with several scopes has to combine them into that single
     * value before the call.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    SsoTokenBean getSsoToken(@ProtocolTag String tag, @ProtocolParam(name = "appId")String appId, @ProtocolParam(name = "scopes")String scopes) throws ClientException;

    /**
     * Asks for an upload token with two ints, type and serviceType.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    GetUploadTokenBean getUploadToken(@ProtocolTag String tag, @ProtocolParam(name = "type")int type, @ProtocolParam(name = "serviceType")int serviceType) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.GetSms)
    GetVerifyCodeBean getVerifyCode(@ProtocolTag String tag, @ProtocolGetSmsReqParam GetSmsReq req) throws ClientException;

    /**
     * Uses named parameters rather than a request object. The boxed Boolean return admits null,
     * and unboxing a null result at a call site throws NullPointerException.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    Boolean getEmailVerifyCode(@ProtocolTag String tag, @ProtocolParam(name = "type")int type, @ProtocolParam(name = "account")String account) throws ClientException;

    /**
     * Returns a primitive boolean, unlike the boxed result of getEmailVerifyCode.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    @ProtocolType(HttpProtocolFactory.FYPBType.CheckSms)
    boolean checkVerifyCode(@ProtocolTag String tag, @ProtocolCheckSmsReqParam CheckSmsReq req) throws ClientException;

    /**
     * Takes the same account and type arguments as getEmailVerifyCode, plus the verifyCode and a
     * long accountId.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    boolean checkEmailCode(@ProtocolTag String tag, @ProtocolParam(name = "account")String account, @ProtocolParam(name = "type")int type, @ProtocolParam(name = "verifyCode")String verifyCode, @ProtocolParam(name = "accountId")long accountId) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    CheckVersionBean checkVersion(@ProtocolTag String tag) throws ClientException;

    /**
     * chatMessages is declared as ArrayList rather than List, so a caller holding another List
     * type must copy it into an ArrayList first.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    boolean report(@ProtocolTag String tag,
                   @ProtocolParam(name = "type")int type,
                   @ProtocolParam(name = "targetId")long targetId,
                   @ProtocolParam(name = "reason")String reason,
                   @ProtocolParam(name = "reportType")int reportType,
                   @ProtocolParam(name = "chatMessages")ArrayList<ReportMessageBean> chatMessages) throws ClientException;

    /**
     * The dpi value is passed as a String, not a number.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    ConfigureInfoBean getConfigure(@ProtocolTag String tag, @ProtocolParam(name = "dpi")String dpi) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    boolean languageUpdate(@ProtocolTag String tag, @ProtocolParam(name = "language")int language) throws ClientException;

    /**
     * Each map has Object values, so the signature places no type check on the entries; their keys
     * and contents are up to the caller.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    GetUpdateResourceResultsBean updateResource(@ProtocolTag String tag, @ProtocolParam(name = "localList")List<Map<String, Object>> localList) throws ClientException;

    /**
     * Sends type, targetId, targetUrl and shareFrom, and returns only a boolean.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    boolean shareToThird(@ProtocolTag String tag, @ProtocolParam(name = "type")int type, @ProtocolParam(name = "targetId")long targetId, @ProtocolParam(name = "targetUrl")String targetUrl, @ProtocolParam(name = "shareFrom")int shareFrom) throws ClientException;

    /**
     * One of two sign-in calls. This one carries the Login host annotation and returns a boolean,
     * while signIn has no host annotation and returns a SignResultBean.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Login)
    boolean daySign(@ProtocolTag String tag) throws ClientException;

    /**
     * Looks up a sticker group by categoryId. videoStickerCategoryInfo takes the same argument for
     * video stickers.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    StickerGroupInfoBean stickerCategoryInfo(@ProtocolTag String tag, @ProtocolParam(name = "categoryId")long categoryId) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    GetStickerGroupBean stickerCategoryList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    SignScoreTaskListBean signRecommendTaskList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    SignRecommendGoodsListBean signRecommendCoinGoodsList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    GetSignRewardListBean signRewardList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    SignResultBean signIn(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    VideoStickerCategoryInfoBean videoStickerCategoryInfo(@ProtocolTag String tag, @ProtocolParam(name = "categoryId")long categoryId) throws ClientException;

    /**
     * type is declared long here, whereas every other type argument in this interface is int.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    VideoStickerCategoryListBean videoStickerCategoryList(@ProtocolTag String tag, @ProtocolParam(name = "type")long type) throws ClientException;

    @ProtocolClazz(BusinessHttpProtocol.class)
    VideoMusicListBean videoMusicList(@ProtocolTag String tag) throws ClientException;

    /**
     * lat and lng are long, so fractional degrees cannot be passed as they stand.
     */
    @ProtocolClazz(BusinessHttpProtocol.class)
    WeatherInfoBean getWeather(@ProtocolTag String tag, @ProtocolParam(name = "lat")long lat, @ProtocolParam(name = "lng")long lng) throws ClientException;
}
