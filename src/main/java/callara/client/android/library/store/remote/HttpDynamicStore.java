/*
 * Declares the client's remote calls for the moments feed: publishing image, text and video posts,
 * paging feed lists, reading rankings, likes and unread counts, browsing sections, and liking,
 * unliking or deleting posts. No method has a body. Each one is described only by its annotations:
 * the protocol class, the host, an optional method name, a ProtocolTag string that always comes
 * first, and ProtocolParam names for the other arguments. Every method declares ClientException
 * and returns a bean, a boolean or an IdBean. The three publish methods share the method name
 * addShare and differ only in which named parameters they pass.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DynamicGetBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.RecommendStarBean;
import callara.client.android.library.bean.SectionDetailBean;
import callara.client.android.library.bean.SectionListBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.ChoiceDynamicBean;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.http.bean.GetDynamicLikesBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.http.protocol.DynamicHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * Every method names DynamicHttpProtocol. All but recommendStars also name the Moments host;
 * recommendStars has no ProtocolHost annotation. The list calls page in two ways.
 * circleArticleList, dynamicLatest, dynamicRecommendNewPets, getDynamicLikes, getHistoryRankList
 * and myDynamics take a time value. The recommend lists, recommendStars and getSectionList take
 * pageNum instead. The names inside ProtocolParam are declared separately from the Java parameter
 * names, so renaming a Java parameter leaves the declared name unchanged. In all three addShare
 * variants, petId alone carries autoFilter = true. Only the video variant adds attachment and
 * isLocalVideo.
 */
public interface HttpDynamicStore {

    /*********************************************** 晒图 ****************************************************/
    /**
     * 发布图片动态
     *
     * @param tag                   请求的标识符
     * @param petId                 添加动态的宠物ID
     * @param imageUrls             发布动态图片地址与视频url地址及对应的高度、宽度信息
     * @param content               发布动态主体文字内容
     * @param lat                   发布动态位置的纬度
     * @param lng                   发布动态位置的经度
     * @param address               发布动态的文字位置信息
     * @param type                  类型
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolMethod("addShare")
    IdBean addImagesShare(@ProtocolTag String tag,
                          @ProtocolParam(autoFilter = true, name = "petId") long petId,
                          @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrls,
                          @ProtocolParam(name = "content")String content,
                          @ProtocolParam(name = "lat")long lat,
                          @ProtocolParam(name = "lng")long lng,
                          @ProtocolParam(name = "address")String address,
                          @ProtocolParam(name = "type")int type) throws ClientException;


    /**
     * 发布文字动态
     *
     * @param tag                   请求的标识符
     * @param petId                 添加动态的宠物ID
     * @param content               发布动态主体文字内容
     * @param lat                   发布动态位置的纬度
     * @param lng                   发布动态位置的经度
     * @param address               发布动态的文字位置信息
     * @param type                  类型
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolMethod("addShare")
    IdBean addTextShare(@ProtocolTag String tag,
                          @ProtocolParam(autoFilter = true, name = "petId") long petId,
                          @ProtocolParam(name = "content")String content,
                          @ProtocolParam(name = "lat")long lat,
                          @ProtocolParam(name = "lng")long lng,
                          @ProtocolParam(name = "address")String address,
                          @ProtocolParam(name = "type")int type) throws ClientException;

    /**
     * 发布视频动态
     *
     * @param tag                   请求的标识符
     * @param petId                 添加动态的宠物ID
     * @param content               发布动态主体文字内容
     * @param lat                   发布动态位置的纬度
     * @param lng                   发布动态位置的经度
     * @param address               发布动态的文字位置信息
     * @param type                  类型
     * @param imageUrls             发布动态图片地址与视频url地址及对应的高度、宽度信息
     * @param attachment            图片集合，json字符串 arrays （图片、视频）
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    @ProtocolMethod("addShare")
    IdBean addVideoShare(@ProtocolTag String tag,
                         @ProtocolParam(autoFilter = true, name = "petId")long petId,
                         @ProtocolParam(name = "content")String content,
                         @ProtocolParam(name = "lat") long lat,
                         @ProtocolParam(name = "lng") long lng,
                         @ProtocolParam(name = "address")String address,
                         @ProtocolParam(name = "type")int type,
                         @ProtocolParam(name = "imageUrls")List<ImageUrlBean> imageUrls,
                         @ProtocolParam(name = "attachment")String attachment,
                         @ProtocolParam(name = "isLocalVideo")int isLocalVideo) throws ClientException;
    /********************************************* end *********************************************************/

    /********************************************* 动态列表查询 *********************************************************/

    /**
     * 动态id查询 范围内所有动态列表相同数据
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    ChoiceDynamicBean choiceDynamics(@ProtocolTag String tag, @ProtocolParam(name = "minTime") long minTime, @ProtocolParam(name = "maxTime") long maxTime) throws ClientException;

    /**
     * 圈文列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    DynamicGetBean circleArticleList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time) throws ClientException;

    /**
     * 删除动态
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    boolean deleteDynamic(@ProtocolTag String tag, @ProtocolParam(name = "dynamicType") int dynamicType, @ProtocolParam(name = "targetId") long targetId) throws ClientException;

    /**
     * 动态最新列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    DynamicGetBean dynamicLatest(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time) throws ClientException;

    /**
     * 动态推荐  男神女神列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    DynamicGetBean dynamicRecommendBoysAndGirls(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum) throws ClientException;

    /**
     * 动态推荐 列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    DynamicGetBean dynamicRecommendList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum) throws ClientException;

    /**
     * 动态推荐  周边列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    DynamicGetBean dynamicRecommendNears(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum) throws ClientException;

    /**
     * 新宠列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    DynamicGetBean dynamicRecommendNewPets(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time) throws ClientException;

    /**
     * 明星动态 列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    DynamicGetBean dynamicRecommendStarDynamics(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum) throws ClientException;

    /**
     * 最新龙虎榜列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    DayRankListBean getDayRankList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time) throws ClientException;

    /**
     * 动态点赞列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetDynamicLikesBean getDynamicLikes(@ProtocolTag String tag, @ProtocolParam(name = "dynamicType") int dynamicType, @ProtocolParam(name = "targetId") long targetId, @ProtocolParam(name = "time")long time, @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

    /**
     * 获取全部动态未读数
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    CountBean getDynamicUnreadCount(@ProtocolTag String tag, @ProtocolParam(name = "time") long time) throws ClientException;

    /**
     * 上周龙虎榜列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    HistoryRankListBean getHistoryRankList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

    /**
     * 版块详情
     *
     * @param tag                       请求的标识符
     * @param sectionId                 版块ID
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    SectionDetailBean getSectionDetail(@ProtocolTag String tag, @ProtocolParam(name = "sectionId") long sectionId) throws ClientException;

    /**
     * 版块列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    SectionListBean getSectionList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

    /**
     * 点赞动态
     *
     * @param tag                   请求的标识符
     * @param targetId              目标ID
     * @param dynamicType           动态类型
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    boolean likeDynamic(@ProtocolTag String tag, @ProtocolParam(name = "targetId") long targetId, @ProtocolParam(name = "dynamicType") long dynamicType) throws ClientException;

    /**
     * 我的动态列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    DynamicGetBean myDynamics(@ProtocolTag String tag, @ProtocolParam(name = "time") long time,@ProtocolParam(name = "pullType") int pullType, @ProtocolParam(name = "pageSize") long pageSize) throws ClientException;

    /**
     * 推荐明星  列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    RecommendStarBean recommendStars(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") long pageNum) throws ClientException;

    /**
     * 取消点赞动态
     *
     * @param tag                   请求的标识符
     * @param targetId              目标ID
     * @param dynamicType           动态类型
     */
    @ProtocolClazz(DynamicHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    boolean unlikeDynamic(@ProtocolTag String tag, @ProtocolParam(name = "targetId") long targetId, @ProtocolParam(name = "dynamicType") long dynamicType) throws ClientException;
}
