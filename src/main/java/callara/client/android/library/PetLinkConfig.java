package callara.client.android.library;

import android.net.Uri;
import android.text.TextUtils;

public class PetLinkConfig {
    private static final String DYNAMIC_INFO_LINK = "youchong://dynamic/info";
    private static final String SHARE_INFO_LINK = "youchong://share/info?shareId=";
    private static final String MOMENTS_POST_INFO_LINK = "youchong://circle/postInfo?postId=";
    private static final String ADOPT_INFO_LINK = "youchong://adopt/info?adoptId=";
    private static final String MATE_INFO_LINK = "youchong://mate/info?mateId=";
    private static final String HELP_INFO_LINK = "youchong://help/info?helpId=";
    private static final String SHOP_INFO_LINK = "youchong://business/info?businessId=";
    private static final String NEWS_INFO_LINK = "youchong://news/info";
    private static final String RAISE_DETAIL_LINK = "youchong://raise/articleInfo";
    private static final String RAISE_WRITE_DIARY_LINK = "youchong://post/publish";
    private static final String PARTY_INFO_LINK = "youchong://activity/info";
    private static final String RAISE_TOPIC_DETAIL_LINK = "youchong://raise/topicInfo?topicId=";
    private static final String MOMENT_INFO_LINK = "youchong://circle/info?circleId=";
    private static final String TOPIC_INFO_LINK = "youchong://topic/info?topicId=";
    private static final String OPEN_WEB_LINK = "youchong://html/open?url=";

    public static String getDynamicInfoLink(int type, long id) {
        return type == 1 ? (id > 0 ? addParameter(SHARE_INFO_LINK, id) : "") :
                type == 2 ? (id > 0 ? addParameter(MOMENTS_POST_INFO_LINK, id) : "") : "";
    }

    public static String getShareInfoLink(long id) {
        return id > 0 ? addParameter(SHARE_INFO_LINK, id) : "";
    }

    public static String getRaiseTopicDetailLink(long topicId) {
        return topicId > 0 ? addParameter(RAISE_TOPIC_DETAIL_LINK, topicId) : "";
    }

    public static String getMomentsPostInfoLink(long id) {
        return id > 0 ? addParameter(MOMENTS_POST_INFO_LINK, id) : "";
    }

    public static String getAdoptInfoLink(long id) {
        return id > 0 ? addParameter(ADOPT_INFO_LINK, id) : "";
    }

    public static String getMateInfoLink(long id) {
        return id > 0 ? addParameter(MATE_INFO_LINK, id) : "";
    }

    public static String getHelpInfoLink(long id) {
        return id > 0 ? addParameter(HELP_INFO_LINK, id) : "";
    }

    public static String getShopInfoLink(long id) {
        return id > 0 ? addParameter(SHOP_INFO_LINK, id) : "";
    }

    public static String getNewsInfoLink(long id, int showType) {
        StringBuilder linkBuilder = new StringBuilder();
        linkBuilder.append(NEWS_INFO_LINK)
                .append("?newsId=").append(id)
                .append("&showType=").append(showType)
                .append("&redirectUrl=").append(1)
                .append("&openType=").append(1);
        return id > 0 ? linkBuilder.toString() : "";
    }

    public static String getRaiseDetailLink(long articleId, int categoryId) {
        StringBuilder linkBuilder = new StringBuilder();
        linkBuilder.append(RAISE_DETAIL_LINK)
                .append("?categoryId").append("=").append(categoryId)
                .append("&articleId").append("=").append(articleId);
        // Only articleId gates the result; any categoryId, including 0 or negative, goes into the
        // link as is.
        return articleId > 0 ? linkBuilder.toString() : "";
    }

    public static String getRaiseWriteDiaryLink(long targetId, int type, String title) {
        StringBuilder linkBuilder = new StringBuilder();
        linkBuilder.append(RAISE_WRITE_DIARY_LINK)
                .append("?type").append("=").append(type)
                .append("&targetId").append("=").append(targetId)
                .append("&title").append("=").append(title == null ? "" : Uri.encode(title));
        return targetId > 0 ? linkBuilder.toString() : "";
    }

    public static String getPartyInfoLink(long id, int showType) {
        StringBuilder linkBuilder = new StringBuilder();
        linkBuilder.append(PARTY_INFO_LINK)
                .append("?activityId").append("=").append(id)
                .append("&type").append("=").append(showType);
        return id > 0 ? linkBuilder.toString() : "";
    }

    public static String getMomentInfoLink(long id) {
        return id > 0 ? addParameter(MOMENT_INFO_LINK, id) : "";
    }

    public static String getTopicInfoLink(long id) {
        return id > 0 ? addParameter(TOPIC_INFO_LINK, id) : "";
    }

    public static String getOpenWebLink(String url) {
        // The URL is encoded with Uri.encode, so its own characters such as ?, & and = are escaped
        // and stay inside the single url value instead of splitting the outer query.
        return TextUtils.isEmpty(url) ? "" : addParameter(OPEN_WEB_LINK, Uri.encode(url));
    }

    public static String addParameter(String link, Object parameter) {
        return link + parameter;
    }

}
