package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.http.bean.CategoryInfoBean;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.HotKeywordBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.http.protocol.ExpertHelpHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

public interface HttpExpertHelpStore {
    /**
     * 采纳回复
     *
     * @param tag                   请求的标识符
     * @param reviewId              回复id
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean acceptReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * 取消点赞
     *
     * @param tag                   请求的标识符
     * @param reviewId              回复id
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean cancelUsefulReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * 删除求助
     *
     * @param tag                   请求的标识符
     * @param helpId                求助id
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean deleteHelp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId) throws ClientException;

    /**
     * 删除追问
     *
     * @param tag                   请求的标识符
     * @param replyId               追问ID
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean deleteHelpReply(@ProtocolTag String tag, @ProtocolParam(name = "replyId") long replyId) throws ClientException;

    /**
     * 删除回复
     *
     * @param tag                   请求的标识符
     * @param reviewId              回复id
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean deleteHelpReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * 求助列表
     *
     * @param tag                   请求的标识符
     * @param type                  分类id
     * @param raceId                细分类id，可能为空
     * @param time                  时间戳精确到毫秒 第一次为0
     * @param pageSize              查询条数
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getAllHelpList(@ProtocolTag String tag,
                                         @ProtocolParam(name = "type") int type,
                                         @ProtocolParam(name = "raceId") long raceId,
                                         @ProtocolParam(name = "time")long time,
                                         @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * 分类数详情
     *
     * @param tag                   请求的标识符
     * @param type                  细分类id
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    CategoryInfoBean getCategoryInfo(@ProtocolTag String tag,
                                     @ProtocolParam(name = "type") int type) throws ClientException;

    /**
     * 分类数列表
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    CategoryListBean getCategoryList(@ProtocolTag String tag) throws ClientException;

    /**
     * 精华求助列表
     *
     * @param tag                   请求的标识符
     * @param type                  细分类id
     * @param time                  时间戳精确到毫秒 第一次为0
     * @param pageSize              条数
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getEssenceHelpList(@ProtocolTag String tag,
                                             @ProtocolParam(name = "type") int type,
                                             @ProtocolParam(name = "time")long time,
                                             @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * 专家详情
     *
     * @param tag                   请求的标识符
     * @param uid                   专家宠邦号
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertBean getExpertDetail(@ProtocolTag String tag,
                               @ProtocolParam(name = "uid") long uid) throws ClientException;

    /**
     * 专家列表
     *
     * @param tag                   请求的标识符
     * @param type                  一级分类id
     * @param pageNum               页码
     * @param pageSize              条数
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertListBean getExpertList(@ProtocolTag String tag,
                                 @ProtocolParam(name = "type") int type,
                                 @ProtocolParam(name = "pageNum")int pageNum,
                                 @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * 求助详情
     *
     * @param tag                   请求的标识符
     * @param helpId                求助id
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertHelpBean getHelpDetail(@ProtocolTag String tag,
                                 @ProtocolParam(name = "helpId") long helpId) throws ClientException;

    /**
     * 求助回复追问列表
     *
     * @param tag                   请求的标识符
     * @param reviewId              回复id
     * @param pageSize              回复每页条数
     * @param time                  时间戳精确到毫秒 第一次为0
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpReviewReplyListBean getHelpReviewReplyList(@ProtocolTag String tag,
                                                            @ProtocolParam(name = "reviewId") long reviewId,
                                                            @ProtocolParam(name = "pageSize") int pageSize,
                                                            @ProtocolParam(name = "time")long time) throws ClientException;

    /**
     * 搜索求助帖子列表
     *
     * @param tag                   请求的标识符
     * @param type                  细分类
     * @param keyword               关键字
     * @param pageNum               页码
     * @param pageSize              条数
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getHelpSearch(@ProtocolTag String tag,
                                        @ProtocolParam(name = "type") int type,
                                        @ProtocolParam(name = "keyword")String keyword,
                                        @ProtocolParam(name = "pageNum")int pageNum,
                                        @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * 热门搜索词语
     *
     * @param tag                   请求的标识符
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    HotKeywordBean getHotKeyword(@ProtocolTag String tag) throws ClientException;

    /**
     * 最新求助列表
     *
     * @param tag                   请求的标识符
     * @param type                  细分类id
     * @param time                  时间戳精确到毫秒 第一次为0
     * @param pageSize              条数
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getNewHelpList(@ProtocolTag String tag,
                                         @ProtocolParam(name = "type") int type,
                                         @ProtocolParam(name = "time")long time,
                                         @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * 推荐列表
     *
     * @param tag                   请求的标识符
     * @param time                  时间戳精确到毫秒 第一次为0
     * @param pageSize              条数
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getRecommendList(@ProtocolTag String tag,
                                           @ProtocolParam(name = "time")long time,
                                           @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * 根据标题，关键字匹配的相似帖子列表
     *
     * @param tag                   请求的标识符
     * @param helpId                求助id
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getRelativeList(@ProtocolTag String tag,
                                          @ProtocolParam(name = "helpId") long helpId) throws ClientException;

    /**
     * 求助回复列表
     *
     * @param tag                   请求的标识符
     * @param helpId                求助id
     * @param time                  时间戳精确到毫秒 第一次为0
     * @param pageSize              每页条数
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpReviewListBean getReviewList_3_5(@ProtocolTag String tag,
                                                  @ProtocolParam(name = "helpId") long helpId,
                                                  @ProtocolParam(name = "time")long time,
                                                  @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * 搜索联想词接口
     *
     * @param tag                   请求的标识符
     * @param keyword               用户输入的关键字
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    HotKeywordBean getSearchRecom(@ProtocolTag String tag,
                                  @ProtocolParam(name = "keyword") String keyword) throws ClientException;

    /**
     * 个人求助帖子列表
     *
     * @param tag                   请求的标识符
     * @param pageNum               页码
     * @param pageSize              条数
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getUserHelpList(@ProtocolTag String tag,
                                          @ProtocolParam(name = "pageNum") int pageNum,
                                          @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

    /**
     * 发求助
     *
     * @param tag                   请求的标识符
     * @param type                  专家分类id
     * @param title                 求助标题
     * @param content               求助正文
     * @param imageUrls             图片url
     * @param petId                 宠物id
     * @param uid                   @的专家uid
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    IdBean publishHelp(@ProtocolTag String tag,
                       @ProtocolParam(name = "type") int type,
                       @ProtocolParam(name = "title")String title,
                       @ProtocolParam(name = "content")String content,
                       @ProtocolParam(name = "imageUrls")List<String> imageUrls,
                       @ProtocolParam(name = "petId")long petId,
                       @ProtocolParam(name = "uid")long uid) throws ClientException;

    /**
     * 求助和追问接口
     *
     * @param tag                   请求的标识符
     * @param helpId                求助id
     * @param reviewId              回复id
     * @param type                  回复类型，1=回复与追问，2=追问与追问的回复
     * @param atUid                 被at者的uid
     * @param replyId               被追问的id
     * @param content               回复或追问内容
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ReviewHelpBean replyHelp(@ProtocolTag String tag,
                             @ProtocolParam(name = "helpId") long helpId,
                             @ProtocolParam(name = "reviewId")long reviewId,
                             @ProtocolParam(name = "type")int type,
                             @ProtocolParam(name = "atUid")long atUid,
                             @ProtocolParam(name = "replyId")long replyId,
                             @ProtocolParam(name = "content")String content) throws ClientException;

    /**
     * 回复求助接口
     *
     * @param tag                   请求的标识符
     * @param helpId                求助id
     * @param content               回复内容
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ReviewHelpBean reviewHelp(@ProtocolTag String tag,
                             @ProtocolParam(name = "helpId") long helpId,
                             @ProtocolParam(name = "content")String content) throws ClientException;

    /**
     * 获取回复详情
     *
     * @param tag                   请求的标识符
     * @param reviewId              回复id
     * @param helpId                求助id
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetHelpReviewInfoBean reviewInfo(@ProtocolTag String tag,
                             @ProtocolParam(name = "reviewId") long reviewId,
                             @ProtocolParam(name = "helpId")long helpId) throws ClientException;

    /**
     * 回复点赞
     *
     * @param tag                   请求的标识符
     * @param reviewId              回复id
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean usefulReview(@ProtocolTag String tag,
                   @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

}
