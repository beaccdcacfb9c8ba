/*
 * Declares the client's user-account calls as an interface of method signatures with no bodies,
 * where annotations alone describe each request. Every method names UserHttpProtocol through
 * @ProtocolClazz, takes a @ProtocolTag string first, and declares ClientException. The remaining
 * arguments are tagged with @ProtocolParam key names, or passed as a whole request object
 * (LoginReq, RegisterReq) or a body bean (UploadContactsBean). Some methods select the Login or
 * Moments host from HttpProtocolFactory through @ProtocolHost, and many profile edits share
 * @ProtocolMethod("update") while each sends a different set of keys.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.KnowledgeToolsGroupListBean;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.OccupationListBean;
import callara.client.android.library.bean.StateBean;
import callara.client.android.library.bean.UserCommunityBean;
import callara.client.android.library.bean.UserInfoListBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.http.bean.ChatPrivacyBean;
import callara.client.android.library.http.bean.CompletenessBean;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetContactUsersBean;
import callara.client.android.library.http.bean.GetDeliveryAddressBean;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMyCollectsBean;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserCommentsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.http.bean.UploadContactsBean;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.http.bean.VerifyCodeBean;
import callara.client.android.library.http.bean.VistorLoginBean;
import callara.client.android.library.http.protocol.UserHttpProtocol;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.ProtocolBodyParam;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolLoginReqParam;
import callara.client.android.library.store.remote.core.ProtocolMethod;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolRegisterReqParam;
import callara.client.android.library.store.remote.core.ProtocolTag;
import callara.client.android.library.store.remote.core.ProtocolType;
import callara.client.android.library.store.remote.core.RegisterReq;

import java.util.List;

import org.json.JSONObject;

public interface HttpUserStore {

  /**
   * Sends mobile, password, verifyCode and countryCode to the Login host along with an int type,
   * and reports the outcome only as a boolean.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolHost(HttpProtocolFactory.Host.Login)
  boolean resetPassword(@ProtocolTag String tag,
      @ProtocolParam(name = "mobile") String mobile,
      @ProtocolParam(name = "password") String password,
      @ProtocolParam(name = "verifyCode") String verifyCode,
      @ProtocolParam(name = "countryCode") String countryCode,
      @ProtocolParam(name = "type") int type) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolHost(HttpProtocolFactory.Host.Login)
  @ProtocolType(HttpProtocolFactory.FYPBType.Login)
  LoginBean login(@ProtocolTag String tag,
      @ProtocolLoginReqParam LoginReq loginReq,
      @ProtocolParam(name = "loginType") int loginType,
      @ProtocolParam(name = "unionId") String unionId,
      @ProtocolParam(name = "sysVer") String sysVer,
      @ProtocolParam(name = "sysMac") String sysMac,
      @ProtocolParam(name = "sysModel") String sysModel,
      @ProtocolParam(name = "buildCode") String buildCode,
      @ProtocolParam(name = "deviceMac") String deviceMac,
      @ProtocolParam(name = "deviceInfo") JSONObject deviceInfo,
      @ProtocolParam(name = "verifyCode") String verifyCode) throws ClientException;

  /**
   * Takes no account or credential at all, only device fields, deviceInfo and lat/lng as long
   * values; it is typed FYPBType.Common instead of Login and returns its own VistorLoginBean
   * rather than LoginBean.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolHost(HttpProtocolFactory.Host.Login)
  @ProtocolType(HttpProtocolFactory.FYPBType.Common)
  VistorLoginBean vistorLogin(@ProtocolTag String tag,
      @ProtocolParam(name = "sysVer") String sysVer,
      @ProtocolParam(name = "sysMac") String sysMac,
      @ProtocolParam(name = "sysModel") String sysModel,
      @ProtocolParam(name = "buildCode") String buildCode,
      @ProtocolParam(name = "deviceMac") String deviceMac,
      @ProtocolParam(name = "lat") long lat,
      @ProtocolParam(name = "lng") long lng,
      @ProtocolParam(name = "deviceInfo") JSONObject deviceInfo) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolHost(HttpProtocolFactory.Host.Login)
  @ProtocolType(HttpProtocolFactory.FYPBType.Register)
  LoginBean register(@ProtocolTag String tag,
      @ProtocolParam(name = "unionId") String unionId,
      @ProtocolRegisterReqParam RegisterReq registerReq,
      @ProtocolParam(name = "thirdName") String thirdName,
      @ProtocolParam(name = "nickName") String nickName,
      @ProtocolParam(name = "icon") String icon,
      @ProtocolParam(name = "gender") int gender,
      @ProtocolParam(name = "city") int city,
      @ProtocolParam(name = "sysVer") String sysVer,
      @ProtocolParam(name = "sysMac") String sysMac,
      @ProtocolParam(name = "sysModel") String sysModel,
      @ProtocolParam(name = "buildCode") String buildCode,
      @ProtocolParam(name = "deviceMac") String deviceMac,
      @ProtocolParam(name = "deviceInfo") JSONObject deviceInfo,
      @ProtocolParam(name = "lat") long lat,
      @ProtocolParam(name = "lng") long lng,
      @ProtocolParam(name = "address") String address) throws ClientException;

  /**
   * Carries nothing but the tag and is sent to the Login host like the other session calls above.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolHost(HttpProtocolFactory.Host.Login)
  boolean logout(@ProtocolTag String tag) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  IdBean accountBind(@ProtocolTag String tag,
      @ProtocolParam(name = "type") int type,
      @ProtocolParam(name = "account") String account,
      @ProtocolParam(name = "verifyCode") String verifyCode,
      @ProtocolParam(name = "password") String password,
      @ProtocolParam(name = "thirdName") String thirdName,
      @ProtocolParam(name = "token") String token,
      @ProtocolParam(name = "expireTime") long expireTime,
      @ProtocolParam(name = "countryCode") String countryCode) throws ClientException;

  /**
   * Identifies the binding by a single long accountId, not by the type and account pair that
   * accountBind sends.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean cancelBind(@ProtocolTag String tag,
      @ProtocolParam(name = "accountId") long accountId) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  GetBindAccountsBean bindList(@ProtocolTag String tag) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  UserCenterBean userCenter(@ProtocolTag String tag) throws ClientException;

  /**
   * The token and its int type both go as named keys; the result is only a boolean.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean updatePushToken(@ProtocolTag String tag,
      @ProtocolParam(name = "token") String token,
      @ProtocolParam(name = "type") int type) throws ClientException;

  /**
   * Unlike resetPassword, this call needs oldPassword, names the number phone rather than mobile,
   * sends no verifyCode or type, and carries no host annotation.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean updatePassword(@ProtocolTag String tag,
      @ProtocolParam(name = "countryCode") String countryCode,
      @ProtocolParam(name = "phone") String phone,
      @ProtocolParam(name = "oldPassword") String oldPassword,
      @ProtocolParam(name = "newPassword") String newPassword) throws ClientException;

  /**
   * Sends nickName, icon and gender through the shared "update" method in one request; icon is the
   * one parameter in that group marked autoFilter = true, while updateAvatar sends the same icon
   * key without the flag.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateAccountInfo(@ProtocolTag String tag,
      @ProtocolParam(name = "nickName") String nickName,
      @ProtocolParam(name = "icon", autoFilter = true) String icon,
      @ProtocolParam(name = "gender") int gender) throws ClientException;

  /**
   * Sends one int key through the shared "update" method and gets back the full UserInfoBean
   * rather than a boolean.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateAffective(@ProtocolTag String tag,
      @ProtocolParam(name = "affective") int affective) throws ClientException;

  /**
   * birthday is passed as a String, not a date type, so its format is whatever the caller builds;
   * openAge goes in the same request as an int.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateAge(@ProtocolTag String tag,
      @ProtocolParam(name = "birthday") String birthday,
      @ProtocolParam(name = "openAge") int openAge) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateAvatar(@ProtocolTag String tag,
      @ProtocolParam(name = "icon") String icon) throws ClientException;

  /**
   * The one update-group method whose value is a List<Long>; how the list is written onto the wire
   * is left to the annotation reader.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateWantBreedIds(@ProtocolTag String tag,
      @ProtocolParam(name = "wantBreedIds") List<Long> wantBreedIds) throws ClientException;

  /**
   * city is an int here, the same type register uses for its city key.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateCity(@ProtocolTag String tag,
      @ProtocolParam(name = "city") int city) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateGender(@ProtocolTag String tag,
      @ProtocolParam(name = "gender") int gender) throws ClientException;

  /**
   * haunts is sent as a single free String, like interest below, rather than as a list of ids.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateHaunts(@ProtocolTag String tag,
      @ProtocolParam(name = "haunts") String haunts) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateHoroscope(@ProtocolTag String tag,
      @ProtocolParam(name = "horoscope") int horoscope) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateInterest(@ProtocolTag String tag,
      @ProtocolParam(name = "interest") String interest) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  UserInfoBean updateLocation(@ProtocolTag String tag,
      @ProtocolParam(name = "lat") long lat,
      @ProtocolParam(name = "lng") long lng,
      @ProtocolParam(name = "address") String address) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateNickName(@ProtocolTag String tag,
      @ProtocolParam(name = "nickName") String nickName) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateSignText(@ProtocolTag String tag,
      @ProtocolParam(name = "signText") String signText) throws ClientException;

  /**
   * Despite the method name, the key sent is privacy, as an int; updateChatPrivacy also sends a
   * privacy key but pairs it with a uid and has no "update" method annotation.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateNoticeSetting(@ProtocolTag String tag,
      @ProtocolParam(name = "privacy") int privacy) throws ClientException;

  /**
   * occupation is a long here, while updateAuthInfo sends its occupation key as a String;
   * getOccupationList returns the OccupationListBean these values can be chosen from.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updateOccupation(@ProtocolTag String tag,
      @ProtocolParam(name = "occupation") long occupation) throws ClientException;

  /**
   * Returns an IdBean like accountBind rather than a boolean; appealUpdateBindPhone further down
   * is the longer call that supplies old and new numbers with identity details.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  IdBean updateBindPhone(@ProtocolTag String tag,
      @ProtocolParam(name = "mobile") String mobile,
      @ProtocolParam(name = "verifyCode") String verifyCode,
      @ProtocolParam(name = "password") String password,
      @ProtocolParam(name = "countryCode") String countryCode) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  UserInfoBean getUserInfo(@ProtocolTag String tag,
      @ProtocolParam(name = "uid") long uid) throws ClientException;

  /**
   * setBlack and cancelBlack take the same single uid key and differ only in the method they name.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean setBlack(@ProtocolTag String tag,
      @ProtocolParam(name = "uid")long uid) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  boolean cancelBlack(@ProtocolTag String tag,
      @ProtocolParam(name = "uid")long uid) throws ClientException;

  /**
   * Paged by pageNum and pageSize, unlike the lists further down that pass a time value with
   * pageSize.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  GetBlackUserList getBlackList(@ProtocolTag String tag,
      @ProtocolParam(name = "pageNum") int pageNum,
      @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

  /**
   * Sends many ids in one call as a List<Long> under friendIds, while addFriend and delFriend each
   * take one friendId.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean attentionUsers(@ProtocolTag String tag,
      @ProtocolParam(name = "friendIds") List<Long> friendIds) throws ClientException;

  /**
   * Java picks this overload when no pet id is given; the three-argument overload below adds
   * petId.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean addFriend(@ProtocolTag String tag,
      @ProtocolParam(name = "friendId") long friendId) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  boolean addFriend(@ProtocolTag String tag,
      @ProtocolParam(name = "friendId") long friendId,
      @ProtocolParam(name = "petId", autoFilter = true) long petId) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  boolean delFriend(@ProtocolTag String tag,
      @ProtocolParam(name = "friendId") long friendId) throws ClientException;

  /**
   * specialAdd and specialDel mirror each other, taking the same friendId key.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean specialAdd(@ProtocolTag String tag,
      @ProtocolParam(name = "friendId") long friendId) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  boolean specialDel(@ProtocolTag String tag,
      @ProtocolParam(name = "friendId") long friendId) throws ClientException;

  /**
   * One of two methods sent to the Moments host; it pages by pageNum and pageSize.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolHost(HttpProtocolFactory.Host.Moments)
  UserInfoListBean getAuthUserList(@ProtocolTag String tag,
      @ProtocolParam(name = "pageNum") int pageNum,
      @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

  /**
   * Sends only the account to the Login host; it is the one method here that returns
   * VerifyCodeBean, while resetPassword, login, accountBind and updateBindPhone each take a
   * verifyCode key.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolHost(HttpProtocolFactory.Host.Login)
  VerifyCodeBean getVerifyCode(@ProtocolTag String tag,
      @ProtocolParam(name = "account") String account) throws ClientException;

  /**
   * Sends both a time value and a pageNum together with pageSize, so callers supply both paging
   * inputs on each request.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  GetUserFriendsBean getFriendUsers(@ProtocolTag String tag,
      @ProtocolParam(name = "uid") long uid,
      @ProtocolParam(name = "time") long time,
      @ProtocolParam(name = "pageNum") int pageNum,
      @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

  /**
   * Takes no arguments beyond the tag; getUploadWeiboContactsUser returns the same
   * GetContactUsersBean type.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  GetContactUsersBean getUploadContactsUser(@ProtocolTag String tag) throws ClientException;

  /**
   * collect and cancelCollect identify an item by the pair of type and targetId, while
   * cancelCollects removes several entries by a List<Long> of ids.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean collect(@ProtocolTag String tag,
      @ProtocolParam(name = "type")int type,
      @ProtocolParam(name = "targetId")long targetId) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  boolean cancelCollect(@ProtocolTag String tag,
      @ProtocolParam(name = "type")int type,
      @ProtocolParam(name = "targetId")long targetId) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  boolean cancelCollects(@ProtocolTag String tag,
      @ProtocolParam(name = "ids") List<Long> ids) throws ClientException;

  /**
   * Has no uid key, unlike getMyPosts, and pages by time and pageSize.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  GetMyCollectsBean getMyCollectList(@ProtocolTag String tag,
      @ProtocolParam(name = "time") long time,
      @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  GetContactUsersBean getUploadWeiboContactsUser(@ProtocolTag String tag) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  boolean contactsUserUpload(@ProtocolTag String tag,
      @ProtocolBodyParam UploadContactsBean contacts) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  boolean weiboContactsUserUpload(@ProtocolTag String tag,
      @ProtocolBodyParam UploadContactsBean contacts) throws ClientException;

  /**
   * getMyPosts and getMyPhotos share an identical signature and both return GetMyPostsBean,
   * differing only in the method they name.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  GetMyPostsBean getMyPosts(@ProtocolTag String tag,
      @ProtocolParam(name = "uid") long uid,
      @ProtocolParam(name = "time") long time,
      @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  GetMyPostsBean getMyPhotos(@ProtocolTag String tag,
      @ProtocolParam(name = "uid") long uid,
      @ProtocolParam(name = "time") long time,
      @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

  /**
   * Takes uid, time, pageNum and pageSize, the same shape as getCommonAttentions and
   * getUserAttentions.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  GetUserFansesBean getUserFanses(@ProtocolTag String tag,
      @ProtocolParam(name = "uid") long uid,
      @ProtocolParam(name = "time") long time,
      @ProtocolParam(name = "pageNum") int pageNum,
      @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

  /**
   * Returns GetUserAttentionsBean, the same type getUserAttentions returns, so both results can be
   * read by one code path.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  GetUserAttentionsBean getCommonAttentions(@ProtocolTag String tag,
      @ProtocolParam(name = "uid") long uid,
      @ProtocolParam(name = "time") long time,
      @ProtocolParam(name = "pageNum") int pageNum,
      @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  SysUserInfoBean getSysUserInfo(@ProtocolTag String tag,
      @ProtocolParam(name = "uid") long uid) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  GetRecommendUsersBean getRecommendUsers(@ProtocolTag String tag,
      @ProtocolParam(name = "pageNum")int pageNum,
      @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

  /**
   * Returns a NoteBean rather than UserInfoBean; the note is keyed by the target uid.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  NoteBean updateUserNote(@ProtocolTag String tag,
      @ProtocolParam(name = "uid") long uid,
      @ProtocolParam(name = "note") String note) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  GetUserAttentionsBean getUserAttentions(@ProtocolTag String tag,
      @ProtocolParam(name = "uid")long uid,
      @ProtocolParam(name = "time")long time,
      @ProtocolParam(name = "pageNum")int pageNum,
      @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  KnowledgeToolsGroupListBean getKnowledgeToolList(@ProtocolTag String tag) throws ClientException;

  /**
   * ids is a single String here, whereas cancelCollects and attentionUsers send their ids as a
   * List<Long>.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean makeTools(@ProtocolTag String tag,
      @ProtocolParam(name = "ids")String ids) throws ClientException;

  /**
   * The second Moments-host call; it pages by time and pageSize and returns a
   * GetMomentsPostListBean.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolHost(HttpProtocolFactory.Host.Moments)
  GetMomentsPostListBean postArticles(@ProtocolTag String tag,
      @ProtocolParam(name = "uid")long uid,
      @ProtocolParam(name = "time")long time,
      @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  UserCommunityBean getUserCommunity(@ProtocolTag String tag,
      @ProtocolParam(name = "pageNum")int pageNum,
      @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

  /**
   * Pages by time and pageSize without a pageNum.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  GetLikeUsersBean getLikeUsers(@ProtocolTag String tag,
      @ProtocolParam(name = "uid")long uid,
      @ProtocolParam(name = "time")long time,
      @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  GetDeliveryAddressListBean getDeliveryAddressList(@ProtocolTag String tag) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  GetDeliveryAddressBean getDeliveryAddress(@ProtocolTag String tag) throws ClientException;

  /**
   * deleteDeliveryAddress and setDefaultDeliveryAddress take the same single long id key.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean deleteDeliveryAddress(@ProtocolTag String tag,
      @ProtocolParam(name = "id")long id) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  boolean setDefaultDeliveryAddress(@ProtocolTag String tag,
      @ProtocolParam(name = "id")long id) throws ClientException;

  /**
   * Returns an IdBean rather than a boolean; every address field is sent in one call along with
   * the long id and an int cityId.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  IdBean updateDeliveryAddress(@ProtocolTag String tag,
      @ProtocolParam(name = "id")long id,
      @ProtocolParam(name = "name")String name,
      @ProtocolParam(name = "mobile")String mobile,
      @ProtocolParam(name = "area")String area,
      @ProtocolParam(name = "cityId")int cityId,
      @ProtocolParam(name = "address")String address,
      @ProtocolParam(name = "post")String post) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  UserWalletInfo walletInfo(@ProtocolTag String tag) throws ClientException;

  /**
   * type carries autoFilter = true, while keyword, pageNum and pageSize do not.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  UserListBean getUserByKeyword(@ProtocolTag String tag,
      @ProtocolParam(name = "keyword")String keyword,
      @ProtocolParam(name = "type", autoFilter = true)int type,
      @ProtocolParam(name = "pageNum")int pageNum,
      @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

  /**
   * Has no uid key; results are selected by an int type and paged by time and pageSize.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  GetUserCommentsBean getUserComments(@ProtocolTag String tag,
      @ProtocolParam(name = "type")int type,
      @ProtocolParam(name = "time")long time,
      @ProtocolParam(name = "pageSize")int pageSize) throws ClientException;

  /**
   * Sends old and new numbers, the current and new password and identity details in one request;
   * imageUrls is a single String, whereas updateAuthInfo sends its images as a List<String>, and
   * the call returns only a boolean.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean appealUpdateBindPhone(@ProtocolTag String tag,
      @ProtocolParam(name = "countryCode") String countryCode,
      @ProtocolParam(name = "oldMobile") String oldMobile,
      @ProtocolParam(name = "newMobile") String newMobile,
      @ProtocolParam(name = "password") String password,
      @ProtocolParam(name = "newPassword") String newPassword,
      @ProtocolParam(name = "realName") String realName,
      @ProtocolParam(name = "regAddress") String regAddress,
      @ProtocolParam(name = "commonAddress") String commonAddress,
      @ProtocolParam(name = "regTime") String regTime,
      @ProtocolParam(name = "imageUrls") String imageUrls) throws ClientException;

  /**
   * Takes nothing but the tag and returns a StateBean for the appeal request above.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  StateBean appealUpdateBindPhoneStatus(@ProtocolTag String tag) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  OccupationListBean getOccupationList(@ProtocolTag String tag) throws ClientException;

  /**
   * updateChatPrivacy sends a uid with an int privacy value and returns a boolean, while
   * getChatPrivacy reads it back for one uid as a ChatPrivacyBean.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean updateChatPrivacy(@ProtocolTag String tag,
      @ProtocolParam(name = "uid")long uid,
      @ProtocolParam(name = "privacy")int privacy) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  ChatPrivacyBean getChatPrivacy(@ProtocolTag String tag,
      @ProtocolParam(name = "uid")long uid) throws ClientException;

  /**
   * Identifies the background by a long id and an int type and sends the image as a String.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  boolean userBackgroundUpdate(@ProtocolTag String tag,
      @ProtocolParam(name = "id")long id,
      @ProtocolParam(name = "type")int type,
      @ProtocolParam(name = "image")String image) throws ClientException;

  /**
   * Pages by pageNum and pageSize and also passes an int type and a dpi String.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  GetChatBackGroundListBean userBackgroundList(@ProtocolTag String tag,
      @ProtocolParam(name = "pageNum")int pageNum,
      @ProtocolParam(name = "type")int type,
      @ProtocolParam(name = "pageSize")int pageSize,
      @ProtocolParam(name = "dpi")String dpi) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  ConditionListBean getCondition(@ProtocolTag String tag) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  AuthInfoBean getAuthInfo(@ProtocolTag String tag) throws ClientException;

  /**
   * Returns a ContentBean; occupation is a String here, not the long that updateOccupation uses,
   * and images goes as a List<String>.
   */
  @ProtocolClazz(UserHttpProtocol.class)
  ContentBean updateAuthInfo(@ProtocolTag String tag,
      @ProtocolParam(name = "realName") String realName,
      @ProtocolParam(name = "phone") String phone,
      @ProtocolParam(name = "identityCard") String identityCard,
      @ProtocolParam(name = "company") String company,
      @ProtocolParam(name = "occupation") String occupation,
      @ProtocolParam(name = "authExplain") String authExplain,
      @ProtocolParam(name = "images") List<String> images) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  CompletenessBean updatePetLife(@ProtocolTag String tag,
      @ProtocolParam(name = "raceId") int raceId,
      @ProtocolParam(name = "petLife") int petLife) throws ClientException;

  @ProtocolClazz(UserHttpProtocol.class)
  @ProtocolMethod("update")
  UserInfoBean updatePetLife(@ProtocolTag String tag,
      @ProtocolParam(name = "petLife") int petLife) throws ClientException;
}
