/*
 * Builds the absolute web page URLs the app opens or shares, and tags each one with common query
 * parameters. Almost every builder puts a base host, a path and its own query values into a
 * StringBuilder and passes the result to addCommonParams. addCommonParams reads the existing query
 * names once, then uses appendUri to add the version, platform, channel and, for the app's own
 * hosts, session parameters that are missing. The base hosts come from static fields on
 * BaseApplication that this class reads on every call, so a changed host applies to the next URL
 * built.
 */
package callara.client.android.library;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WebUrlConfig {
    /**
     * Public mutable static state shared across callers. Nothing in this class assigns or reads
     * it, so its value depends entirely on outside code.
     */
    public static String sPayResultUrl;

    /**
     * The values a from argument may carry. The share builders write from into the petShareFrom
     * query value as an integer without checking it against these constants.
     */
    public static int SHARE_FROM_DRAVIDOR = 1;
    public static int SHARE_FROM_WEIBO = 2;
    public static int SHARE_FROM_QQ = 3;
    public static int SHARE_FROM_WECHAT = 4;
    public static int SHARE_FROM_WECHAT_MONENTS = 5;
    public static int SHARE_FROM_QZONE = 6;
    public static int SHARE_FROM_MOBILE = 7;
    public static int SHARE_FROM_FACEBOOK = 8;

    public static String addCommonParams(String url) {
        return addCommonParams(url, true);
    }

    private static String appendUri(String uri, String appendQuery) {
        try {
            URI oldUri = new URI(uri);

            // This multi-argument URI constructor quotes characters that are illegal in a query.
            // getRawQuery returns that quoted form, so it can be joined to the old raw query
            // without decoding anything already escaped there.
            String quotedAppend = new URI(null, null, null, appendQuery, null).getRawQuery();
            String newQuery = oldUri.getRawQuery();
            if (newQuery == null) {
                newQuery = quotedAppend;
            } else {
                newQuery += "&" + quotedAppend;
            }

            // The URI is rebuilt from scheme, authority and path only. The query and fragment are
            // then appended by hand, as raw text, so escapes already present in them are not
            // encoded a second time.
            URI newUri = new URI(oldUri.getScheme(), oldUri.getAuthority(), oldUri.getPath(), null, null);
            StringBuilder sb = new StringBuilder(newUri.toString()).append('?').append(newQuery);
            // The fragment must come after the query. Appending the query after "#" would turn the
            // new parameters into fragment text, which is never sent to the server.
            if (oldUri.getRawFragment() != null) {
                sb.append('#').append(oldUri.getRawFragment());
            }
            uri = sb.toString();
        } catch (URISyntaxException e) {
            // keep the original uri when it cannot be parsed
        }
        return uri;
    }

    // Appends version, platform, channel and session parameters the url does not carry yet
    public static String addCommonParams(String url, boolean hasSessionKey) {
        // A null url becomes "" and gets no parameters. Callers therefore always receive a
        // non-null string.
        if (url == null) {
            url = "";
        } else {
            Uri uri = UriUtils.parseUri(url);
            // Only URLs that ResourceUtils.isHttpScheme accepts are changed. Anything else, such
            // as a URL with another scheme, is returned exactly as it came in.
            if (ResourceUtils.isHttpScheme(uri)) {
                // The map is only checked with containsKey. It records which parameter names the
                // caller already supplied, and the stored values are never read afterwards.
                Map<String, String> oldParams = new LinkedHashMap<>();
                Set<String> keys = uri.getQueryParameterNames();
                if (keys != null && !keys.isEmpty()) {
                    for (String key : keys) {
                        String value = uri.getQueryParameter(key);
                        if (value == null) {
                            value = "";
                        } else {
                            value = URLEncoder.encode(value);
                        }
                        oldParams.put(key, value);
                    }
                }

                // The session key is read from the current login account on every call. The result
                // therefore follows whichever account is logged in at that moment.
                Account account = AccountManager.getInstance().getLoginAccount();
                String sessionKey = account.getSessionKey();

                if (!oldParams.containsKey("petVer")) {
                    url = appendUri(url, "petVer" + "=" + String.valueOf(440));
                }

                if (!oldParams.containsKey("petPlat")) {
                    url = appendUri(url, "petPlat" + "=" + String.valueOf(1));
                }

                if (!oldParams.containsKey("packetId")) {
                    // The channel code is taken from BaseApplication.appLike on each call. It is
                    // appended as raw text and quoted only by appendUri.
                    url = appendUri(url, "packetId" + "=" + BaseApplication.appLike.getPackageChannel().channelCode);
                }

                // The session key is added only when the caller allows it, a key exists, and the
                // host is one of the app's own hosts. An external http URL passed through this
                // method never receives the sessionKey parameter.
                if (hasSessionKey && !TextUtils.isEmpty(sessionKey) && isAppHost(uri)) {
                    if (!oldParams.containsKey("sessionKey")) {
                        url = appendUri(url, "sessionKey" + "=" + sessionKey);
                    }
                }
            }
        }
        return url;
    }

    private static boolean isAppHost(Uri uri) {
        String host = uri == null ? null : uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String[] bases = {getWebHost(), String.valueOf(BaseApplication.HOST_STORE), String.valueOf(BaseApplication.HOST_SHOP)};
        for (String base : bases) {
            // An empty base is skipped rather than parsed. Without this, an unset host field could
            // never match, but it would still cost a parse.
            if (TextUtils.isEmpty(base)) {
                continue;
            }
            Uri baseUri = UriUtils.parseUri(base);
            // A base that does not parse to a host yields null here. equalsIgnoreCase returns
            // false for null, so that base simply does not match.
            if (baseUri != null && host.equalsIgnoreCase(baseUri.getHost())) {
                return true;
            }
        }
        return false;
    }

    private static final String WEB_SERVER_TEST = "http://test.petweb.example";
    private static final String WEB_SERVER_RELEASE = "http://www.petweb.example";

    /**
     * Uses BaseApplication.HOST_WEB when it is non-empty and falls back to WEB_SERVER_RELEASE
     * otherwise. Every getWebHost-based URL follows HOST_WEB as soon as it is set.
     */
    public static String getWebHost() {
        return TextUtils.isEmpty(BaseApplication.HOST_WEB) ? WEB_SERVER_RELEASE : BaseApplication.HOST_WEB;
    }
    
    public static String getAboutUrl(){
        return addCommonParams(getWebHost()+"/app/about/index.html");
    }

    public static String getProfessionalProtocol() {
        return addCommonParams(getWebHost() + "/app/professional/protocol.html");
    }


    /**
     * The only page builder here that skips addCommonParams. The URL carries no version, channel
     * or session parameters.
     */
    public static String getDownloadQrcodeUrl() {
        return getWebHost() + "/download/qrcode.do";
    }

    public static String getUserProtocolUrl(){
        return addCommonParams(getWebHost()+"/app/info/agreement.html");
    }

    public static String getTipsUrl() {
        return addCommonParams(getWebHost() + "/app/info/skill.html");
    }

    public static String getCommonwealUrl() {
        // The query values are already percent-encoded in this literal. appendUri works on the raw
        // query, so those escapes reach the result unchanged and the common parameters follow them
        // after "&".
        return addCommonParams(getWebHost() + "/app/commonweal/index.html?petTitle=%E5%88%86%E4%BA%AB&petCallback=petHtmlShare");
    }

    public static String getAuthconditionUrl(){
        return addCommonParams(getWebHost()+"/app/info/user-authen.html");
    }

    public static String getAuthenticationUrl(){
        return addCommonParams(getWebHost()+"/app/info/authen.html");
    }

    public static String getCoinShopHelperUrl(){
        return addCommonParams(getWebHost()+"/app/task/rule-2.html");
    }

    public static String getDiamondChargeHelperUrl(){
        return addCommonParams(getWebHost()+"/app/info/diamond.html");
    }


    public static String getGameDetProtocolUrl(){
        // The "#t5" fragment survives addCommonParams. appendUri puts the new parameters before
        // it, giving ".../agreement.html?petVer=...&...#t5".
        return addCommonParams(getWebHost()+"/app/info/agreement.html#t5");
    }

    public static String getShopMerchantsSettledUrl() {
        return addCommonParams(getWebHost() + "/app/business/index.html");
    }

    public static String getGiftProtocolUrl(){
        return addCommonParams(getWebHost()+"/app/info/gift3_1.html");
    }
    public static String getProfessionalAuthUrl(){
        return addCommonParams(getWebHost()+"/app/professional/authIndex.html");
    }
    /**
     * Each caller string is passed through Uri.encode, so an "&" or "=" in a nickname cannot split
     * or end the query. A null argument goes straight to Uri.encode.
     */
    public static String getLikeUrl(String icon,String nickname,String likeCount){
        StringBuilder builder=new StringBuilder();
        builder.append(getWebHost()).append("/app/info/my-medal.html?").append("icon").append("=").append(Uri.encode(icon)).append("&")
                .append("nickName").append("=").append(Uri.encode(nickname)).append("&")
                .append("likeCount").append("=").append(Uri.encode(likeCount));
        return addCommonParams(builder.toString());
    }
    public static String getLevelUrl(String icon,String nickname,long activiteDays,long todayActive,boolean isAuthFlag){
        StringBuilder builder=new StringBuilder();
        builder.append(getWebHost()).append("/app/info/my-level.html?").append("icon").append("=").append(Uri.encode(icon)).append("&")
                .append("nickName").append("=").append(Uri.encode(nickname)).append("&")
                .append("activeDays").append("=").append(activiteDays).append("&")
                .append("todayActive").append("=").append(todayActive);
        // authFlag=1 is written only when isAuthFlag is true. When false the parameter is left out
        // altogether rather than set to 0.
        if (isAuthFlag){
            builder.append("&").append("authFlag").append("=").append("1");
        }
        return addCommonParams(builder.toString());
    }
    /**
     * The base is BaseApplication.HOST_STORE, used directly without getWebHost's fallback. A
     * session key is added when that host matches the store host in isAppHost.
     */
    public static String getCoinShopDetailUrl(long goodsId, long coinCount, boolean isFromExchangeRecord, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(BaseApplication.HOST_STORE)
                .append("/store/goods.do?")
                .append("id").append("=").append(goodsId).append("&").append("coinCount").append("=").append(coinCount);
        if (isFromExchangeRecord) {
            builder.append("&").append("isFromExchangeRecord").append("=").append("1");
        }
        // petShareFrom is written only for a positive from. Zero or a negative value leaves the
        // parameter out.
        if (from > 0) {
            builder.append("&").append("petShareFrom").append("=").append(from);
        }
        return addCommonParams(builder.toString());
    }


    public static String getSignGoodsLaunchUrl(String url) {
        // Joining with an empty string makes the argument a String. A null argument becomes the
        // four-character text "null" instead of reaching addCommonParams as null.
        url = "" + url;
        return addCommonParams(url);
    }

    public static String getCoinShopTaskDetailUrl(long id, int finishTaskCount, int maxTaskCount, long gold) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost())
                .append("/app/task/task-")
                .append(id)
                .append(".html?")
                .append("finishTaskCount").append("=").append(finishTaskCount).append("&")
                .append("maxTaskCount").append("=").append(maxTaskCount).append("&")
                .append("gold").append("=").append(gold);
        return addCommonParams(builder.toString());
    }

    /**
     * The query already carries petVer. Because addCommonParams checks names with containsKey, it
     * will not append a second petVer.
     */
    public static String getSignTaskDetailUrl(long id, int finishTaskCount, int stepCount, int maxTaskCount) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost())
                .append("/app/task/task-")
                .append(id)
                .append(".html?")
                .append("finishTaskCount").append("=").append(finishTaskCount).append("&")
                .append("maxTaskCount").append("=").append(maxTaskCount).append("&")
                .append("stepCount").append("=").append(stepCount).append("&")
                .append("petVer").append("=").append(String.valueOf(440));
        return addCommonParams(builder.toString());
    }

    public static String getShareQrcodeUrl(long uid, String code, int from) {
        StringBuilder builder = new StringBuilder();
        // code is appended as given, without encoding, so callers must pass a value that is
        // already legal in a query. The other values are numbers.
        builder.append(getWebHost()).append("/download/qrcode.do?").append("uid").append("=").append(uid).append("&").append("code").append("=").append(code).append("&");
        builder.append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    public static String getShareWebUrl(long shareId, long uid, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/shareDetail.do?").append("shareId").append("=").append(shareId).append("&").append("uid").append("=").append(uid).append("&");
        builder.append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    /**
     * Type 1 builds a share-detail URL and type 2 a circle-post URL. For any other type the
     * builder stays empty, and an empty string is passed to addCommonParams.
     */
    public static String getDynamicShareWebUrl(int type, long targetId, long uid, int from) {
        StringBuilder builder = new StringBuilder();
        if (type == 1) {
            builder.append(getWebHost()).append("/share/shareDetail.do?").append("shareId").append("=").append(targetId).append("&").append("uid").append("=").append(uid).append("&");
            builder.append("petShareFrom").append("=").append(from);
        } else if (type == 2) {
            builder.append(getWebHost()).append("/share/circlePost.do?").append("postId").append("=").append(targetId).append("&").append("uid").append("=").append(uid).append("&");
            builder.append("petShareFrom").append("=").append(from);
        }
        return addCommonParams(builder.toString());
    }

    public static String getPetCardWebUrl(long uid, String code, long petId, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/person/pet.do?").append("uid").append("=").append(uid).append("&").append("code").append("=").append(code).append("&");
        builder.append("petId").append("=").append(petId).append("&").append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    public static String getCityShopWebUrl(long businessId, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/cityserver/business.do?").append("businessId").append("=").append(businessId).append("&");
        builder.append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    public static String getExpertHelpWebUrl(long helpId, long uid, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/helpDetail.do?").append("helpId").append("=").append(helpId).append("&").append("uid").append("=").append(uid).append("&");
        builder.append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    public static String getMomentsPostWebUrl(long postId, long uid, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/circlePost.do?postId=").append(postId).append("&").append("uid").append("=").append(uid).append("&");
        builder.append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    public static String getSiteIndexUrl(int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/").append("?").append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    public static String getInviteFriendUrl(int from, long uid, String inviteCode) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/app/topic/invitefriends/index.html?").append("uid").append("=").append(uid).append("&").append("inviteCode").append("=").append(inviteCode).append("&").append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    /**
     * Sets petShareFrom to from without adding the common parameters. An existing value is
     * rewritten in place; otherwise the parameter is appended after "?" or "&", depending on
     * whether the url already has a query.
     */
    public static String getShareFromUrl(String url, int from) {
        if (url == null) {
            url = "";
        } else {
            StringBuilder builder = new StringBuilder();
            if (url.contains("petShareFrom")) {
                // The pattern matches the name followed by "=" and every character up to the next
                // "&". Every occurrence is rewritten, so "a?x=1&petShareFrom=3&y=2" with from 4
                // becomes "a?x=1&petShareFrom=4&y=2".
                String replaceUrl = url.replaceAll("petShareFrom" + "=[^&]*", "petShareFrom=" + from);
                builder.append(replaceUrl);
            } else {
                // Any "?" in the url counts as the start of a query, so "a?x=1" gains
                // "&petShareFrom=5" while "a" gains "?petShareFrom=5".
                if (url.contains("?")) {
                    builder.append(url).append("&").append("petShareFrom").append("=").append(from);
                } else {
                    builder.append(url).append("?").append("petShareFrom").append("=").append(from);
                }
            }
            url = builder.toString();
        }
        return url;
    }

    public static String getPetNoticeUrl(long raceId, int petNoticeType) {
        StringBuilder builder = new StringBuilder();
        // raceId and petNoticeType form path segments, not query values. The page name is
        // therefore "<type>.html" under the race directory, for example "/app/remind/12/3.html".
        builder.append(getWebHost()).append("/app/remind/").append(raceId).append("/").append(petNoticeType).append(".html");
        return addCommonParams(builder.toString());
    }

    /**
     * Adds uid to a caller-supplied url, then the common parameters. uid is appended even if the
     * url already has one, and a null url returns "" with nothing added.
     */
    public static String getMallWebUrl(String url, long uid) {
        if (url == null) {
            url = "";
        } else {
            StringBuilder builder = new StringBuilder();
            if (url.contains("?")) {
                builder.append(url).append("&").append("uid").append("=").append(uid);
            } else {
                builder.append(url).append("?").append("uid").append("=").append(uid);
            }
            url = addCommonParams(builder.toString());
        }
        return url;
    }

    public static String getMallSearchWebUrl(String url, long uid, String keyword) {
        if (url == null) {
            url = "";
        } else {
            StringBuilder builder = new StringBuilder();
            if (url.contains("?")) {
                // The keyword is encoded and placed before uid. An empty or null keyword is left
                // out, so only uid is added in that case.
                if (!StringUtils.isEmpty(keyword)) {
                    builder.append(url).append("&").append("keyword").append("=").append(Uri.encode(keyword)).append("&").append("uid").append("=").append(uid);
                } else {
                    builder.append(url).append("&").append("uid").append("=").append(uid);
                }
            } else {
                if (!StringUtils.isEmpty(keyword)) {
                    builder.append(url).append("?").append("keyword").append("=").append(Uri.encode(keyword)).append("&").append("uid").append("=").append(uid);
                } else {
                    builder.append(url).append("?").append("uid").append("=").append(uid);
                }
            }
            url = addCommonParams(builder.toString());
        }
        return url;
    }


    /**
     * Unlike getShareFromUrl, this always appends petShareFrom without looking for an existing
     * one. It then adds the common parameters.
     */
    public static String getNewsWebUrl(String url, int from) {
        if (url == null) {
            url = "";
        } else {
            StringBuilder builder = new StringBuilder();
            if (url.contains("?")) {
                builder.append(url).append("&").append("petShareFrom").append("=").append(from);
            } else {
                builder.append(url).append("?").append("petShareFrom").append("=").append(from);
            }
            url = addCommonParams(builder.toString());
        }
        return url;
    }

    public static String getRaiseArticleWebUrl(long articleId, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/raiseArticle.do?").append("articleId").append("=").append(articleId).append("&");
        builder.append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    public static String getRaiseTopicDetailWebUrl(long topicId,int from){
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/raiseTopic.do?").append("topicId").append("=").append(topicId).append("&");
        builder.append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    public static String getAdoptWebUrl(long uid, long adoptId, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/adoptDetail.do?").append("adoptId").append("=").append(adoptId).append("&").append("uid").append("=").append(uid).append("&");
        builder.append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    public static String getMateWebUrl(long uid, long mateId, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/mateDetail.do?").append("mateId").append("=").append(mateId).append("&").append("uid").append("=").append(uid).append("&");
        builder.append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    /**
     * The shop pages use BaseApplication.HOST_SHOP with fromType=1. Since the shop host is one of
     * those isAppHost accepts, these URLs also receive the session key.
     */
    public static String getMallOrderListWebUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(BaseApplication.HOST_SHOP)
                .append("/order/list.do").append("?")
                .append("fromType").append("=").append("1");
        return addCommonParams(builder.toString());
    }

    public static String getMallShopingCartWebUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(BaseApplication.HOST_SHOP)
                .append("/shoppingcart/list.do").append("?")
                .append("fromType").append("=").append("1");
        return addCommonParams(builder.toString());
    }

    public static String getMallCustomeServiceWebUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(BaseApplication.HOST_SHOP)
                .append("/customeservice/list.do").append("?")
                .append("fromType").append("=").append("1");
        return addCommonParams(builder.toString());
    }

    public static String getMallCenterWebUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(BaseApplication.HOST_SHOP)
                .append("/user/myCenter.do").append("?")
                .append("fromType").append("=").append("1");
        return addCommonParams(builder.toString());
    }

    public static String getMallCouponWebUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(BaseApplication.HOST_SHOP)
                .append("/user/myCoupon.do").append("?")
                .append("fromType").append("=").append("1");
        return addCommonParams(builder.toString());
    }

    public static String getPartyWebUrl_3_0(long activityId, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/activity_3_0.do?").append("activityId").append("=").append(activityId).append("&").append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    public static String getGameShareUrl(long gameId, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/game.do?").append("gameId").append("=").append(gameId).append("&").append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }

    /**
     * A fixed absolute URL with no host selection. Nothing in this class passes it through
     * addCommonParams.
     */
    public static final String DISEASE_CHECK_URL = "http://www.petexamine.example/examine/examine.jsp";

    public static String getAccountAppealWebUrl(long uid,String inviteCode){
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/appeal/index.do?").append("uid").append("=").append(uid).append("&").append("code").append("=").append(inviteCode);
        return addCommonParams(builder.toString());
    }
    public static String getWalkTrackWebUrl(long walkId, int showType, int from) {
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/walkDetail.do?").append("walkId").append("=").append(walkId).append("&").append("showType").append("=").append(showType).append("&").append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }
    public static String getExpertShareWebUrl(int from){
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/app/professional/expert.html").append("?").append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }
    public static String getProfessionalShareWebUrl(int from){
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/app/professional/talent.html").append("?").append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }
    public static String getMomentShareWebUrl(long circleId,int from){
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/circleDetail.do?").append("circleId").append("=").append(circleId).append("&").append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }
    public static String getTopicShareWebUrl(long topicId,int from){
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/share/circleTopicDetail.do?").append("topicId").append("=").append(topicId).append("&").append("petShareFrom").append("=").append(from);
        return addCommonParams(builder.toString());
    }
    public static String getMomentFeedbackWebUrl(long circleId){
        StringBuilder builder = new StringBuilder();
        builder.append(getWebHost()).append("/app/circle/advise.html?").append("circleId").append("=").append(circleId);
        return addCommonParams(builder.toString());
    }
    public static String getProfessionalSpaceEditUrl(int professionalType){
        StringBuilder builder=new StringBuilder();
        // Type 2 selects the expert submission page and every other value selects the talent page.
        // In both cases the edit parameter echoes the type passed in.
        if(professionalType== 2){
            builder.append(getWebHost()).append("/app/professional/expertsubmit.html?").append("edit").append("=").append(professionalType);
        }else{
            builder.append(getWebHost()).append("/app/professional/talentsubmit.html?").append("edit").append("=").append(professionalType);
        }
        return addCommonParams(builder.toString());
    }

    public static String getMessageChatsHudUrl(int sysModel) {
        StringBuilder builder = new StringBuilder();
        // The language code from LanguageUtil is read on each call, so the page follows the
        // current setting. It is appended without encoding.
        builder.append(getWebHost()).append("/app/info/tips.html?").append("sysModel").append("=").append(sysModel).append("&").append("language").append("=").append(LanguageUtil.getLanguageCode());
        return addCommonParams(builder.toString());
    }
}
