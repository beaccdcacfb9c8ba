/*
 * Singleton controller for account, profile and user-relationship operations, sitting between
 * callers and HttpUserStore plus a few other stores. Each public method binds a Controller to an
 * Account and Listener, signals start, runs its work through the BaseControllers async helpers,
 * and reports through callNext and callComplete or callError; any exception that is not a
 * ClientException is wrapped in one carrying a string resource message. Read methods often deliver
 * a cached copy first, from the memory cache on the caller's path and then from the DB or file
 * cache in a queued task, before the network result, which is then saved back. Most write methods
 * change the local Account or UserBean first, persist it with updateToLoginAccount, post EventBus
 * events, and undo those changes on failure. Login, registration and relogin share helpers that
 * hash passwords, describe the device, store the account and cache the server hosts from the login
 * response.
 */
package callara.client.android.library.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContactUserBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.FansUserBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.InviteFriendsBean;
import callara.client.android.library.bean.KnowledgeToolsGroupListBean;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.SinaFriendBean;
import callara.client.android.library.bean.StateBean;
import callara.client.android.library.bean.UpdateResourceBean;
import callara.client.android.library.bean.UpdateResourceResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommunityBean;
import callara.client.android.library.bean.UserInfoListBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountInfoCompletenessEvent;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.CollectAddEvent;
import callara.client.android.library.events.CollectDeleteEvent;
import callara.client.android.library.events.OtherUserInfoChangeEvent;
import callara.client.android.library.events.ProfessionalTaskNumReadedEvent;
import callara.client.android.library.events.RaisePetAgeChangeEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.person.UserInfoUpdateEvent;
import callara.client.android.library.events.person.UserNoteEvent;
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
import callara.client.android.library.http.bean.GetSinaFriendsBean;
import callara.client.android.library.http.bean.GetUpdateResourceResultsBean;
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
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.sharepre.BusinessPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.store.remote.HttpSinaStore;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.RegisterReq;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.code.MD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import dravidor.client.android.controller.R;
import dravidor.client.android.sign.NativeLibUtil;

/**
 * Holds no fields of its own; all state lives in the Account objects passed in, AccountManager's
 * login account, the preference stores, the HTTP and DB caches and the event buses, so the single
 * instance can be shared by every caller.
 */
public class UserController extends BaseControllers {
    /**
     * Private so that getInstance is the only way to obtain the instance.
     */
    private UserController() {

    }

    /**
     * Holder-class idiom: INSTANCE is created when the JVM first initializes SingletonHolder,
     * which happens on the first getInstance call, and class initialization is thread-safe, so no
     * locking is needed.
     */
    private static class SingletonHolder {
        public static final UserController INSTANCE = new UserController();
    }

    public static UserController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Inclusive range check: uId 1 and 20000 return true, while 0 and 20001 return false. The
     * single uid in isSpecialUserAdmin and the range in isSpecialUserNotChat both fall inside this
     * range.
     */
    public boolean isSpecialUser(long uId) {
        if (uId >= 1 && uId <= 20000) {
            return true;
        }

        return false;
    }

    /**
     * True for exactly one uid, 10006. That uid also lies inside the isSpecialUserNotChat range,
     * so it answers true to all three checks.
     */
    public boolean isSpecialUserAdmin(long uId) {
        if (uId == 10006) {
            return true;
        }

        return false;
    }

    /**
     * Inclusive range from 10002 to 10025, which is 24 ids.
     */
    public boolean isSpecialUserNotChat(long uId) {
        if (uId >= 10002 && uId <= 10025) {
            return true;
        }

        return false;
    }

    /**
     * Thin command wrapper: runCommandController supplies the Controller, whose tag is handed to
     * the store, and the store's Boolean becomes the listener's result. The type value is
     * forwarded unchanged and never checked here.
     */
    public Controller updatePushToken(final Account account, final String token, final int type, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // The Controller tag is what the store receives as its request tag. Every store
                // call in this class passes controller.getTag(), except the synchronous login
                // paths, which have no Controller.
                return account.getHttpStoreManager().getStore(HttpUserStore.class).updatePushToken(controller.getTag(), token, type);
            }
        });
    }

    /**
     * Asks the business server which locally cached resource sets are stale and refreshes them. It
     * reads the last update time saved for each resource type of the login account and sends one
     * type/updateTime map per type. For each returned entry with status 1 it delegates to the
     * matching controller. The saved time only advances inside that controller's onComplete
     * callback, so a failed refresh keeps the old time and is retried on the next call. Errors are
     * logged and swallowed, and there is no listener.
     */
    public void initUpdateResource() {
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // Uses AccountManager's current login account, not a parameter, so an account
                    // must already be logged in when this runnable runs.
                    final Account account = AccountManager.getInstance().getLoginAccount();
                    UpdateResourceBean faceResourceBean = BusinessPreferencesStore.getLastUpdateResourceTimes(account, 1);
                    UpdateResourceBean jobsResourceBean = BusinessPreferencesStore.getLastUpdateResourceTimes(account, 3);

                    // Fixed set of the two resource types handled here. The same objects are later
                    // matched by type and changed in place when their refresh completes.
                    UpdateResourceBean[] updateResourceBeans = new UpdateResourceBean[] {
                            faceResourceBean, jobsResourceBean
                    };

                    List<Map<String, Object>> updateParams = new ArrayList<Map<String, Object>>();
                    for (UpdateResourceBean updateResourceBean : updateResourceBeans) {
                        // Example: a type 1 bean with lastUpdateTime 0 becomes the map {type=1,
                        // updateTime=0}. One map per bean, in array order.
                        Map<String, Object> updateParam = new ArrayMap<String, Object>();
                        updateParam.put("type", updateResourceBean.type);
                        updateParam.put("updateTime", updateResourceBean.lastUpdateTime);
                        updateParams.add(updateParam);
                    }
                    // A null tag means no Controller is attached. A null result, a null latest
                    // list or an empty latest list all mean there is nothing to refresh.
                    GetUpdateResourceResultsBean resultsBean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).updateResource(null, updateParams);
                    if (resultsBean != null && resultsBean.latest != null && !resultsBean.latest.isEmpty()) {
                        for (UpdateResourceResultBean resultBean : resultsBean.latest) {
                            // The nested loop matches server entries to local beans by type.
                            // Entries of any other type, or with a status other than 1, are
                            // ignored and their saved time stays as it was.
                            for (final UpdateResourceBean updateResourceBeanTmp : updateResourceBeans) {
                                if (updateResourceBeanTmp.type == resultBean.type) {
                                    if (updateResourceBeanTmp.type == 1 && resultBean.status == 1) {
                                        final UpdateResourceResultBean updateResourceResultBean = resultBean;
                                        // The time saved is the server's updateTime for that type,
                                        // not the device clock, so the next request sends back
                                        // exactly what the server reported.
                                        FaceController.getInstance().checkFaceUpdate(account, new Listener<Boolean>() {

                                            @Override
                                            public void onComplete(Controller controller) {
                                                // Runs only when FaceController completes. The final
                                                // copies of the result and the local bean exist so
                                                // this anonymous listener can capture them.
                                                updateResourceBeanTmp.lastUpdateTime = updateResourceResultBean.updateTime;
                                                BusinessPreferencesStore.saveLastUpdateResourceTimes(account, updateResourceBeanTmp);
                                            }
                                        });
                                    } else if (updateResourceBeanTmp.type == 3 && resultBean.status == 1) {
                                        final UpdateResourceResultBean updateResourceResultBean = resultBean;
                                        // Same pattern as the type 1 branch, but delegating to
                                        // OccupationController.
                                        OccupationController.getInstance().checkOccupationUpdate(account, new Listener<Boolean>() {

                                            @Override
                                            public void onComplete(Controller controller) {
                                                updateResourceBeanTmp.lastUpdateTime = updateResourceResultBean.updateTime;
                                                BusinessPreferencesStore.saveLastUpdateResourceTimes(account, updateResourceBeanTmp);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (ClientException e) {
                    // Both catch blocks log the same message; a failure leaves every saved update
                    // time untouched.
                    LogUtils.d("Init", "更新应用资源失败");
                } catch (Exception e) {
                    LogUtils.d("Init", "更新应用资源失败");
                }
            }
        }, 10000);
    }

    /**
     * Logs in with the given credentials through the visitor account's HTTP stores, then replaces
     * it with a new Account built from the response. The order matters: saveLoginAccount registers
     * the new account before saveLoginSetting caches hosts under it, and appLike.login runs before
     * the listener receives true. Any other exception, such as a null field in the response, is
     * reported with a generic resource message.
     */
    public Controller login(final Account vistorAccount, final int loginType, final String unionId, final String userName, final String passWord, final String token, final long expireTime, final String countryCode, final String verifyCode, final Listener<Boolean> listener) {
        // The Controller is created and started on the caller's path so it can be returned at once
        // while the request runs in the queued runnable.
        final Controller controller = new Controller(vistorAccount, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // Device descriptors sent with every login. The same five lines appear in
                    // reloginSync, register and vistorLoginSync, so all four calls describe the
                    // device the same way.
                    String sysVer = "Android " + AndroidUtils.getPlatformVersion();
                    String sysMac = BaseApplication.appLike.getInstallationId();
                    String deviceMac = DeviceUtils.getMac(BaseApplication.app);
                    String sysModel = DeviceUtils.getDeviceModel();
                    String buildCode = String.valueOf(BaseApplication.appLike.getBuildCode());

                    // An empty password, for example on a third-party or code login, is sent as an
                    // empty string instead of being hashed. Otherwise the hash input is the
                    // lowercased password followed by the unchanged user name: "Secret" with
                    // "user1" gives getPassword("secretuser1").
                    String encryptedPassWord;
                    if (TextUtils.isEmpty(passWord)) {
                        encryptedPassWord = "";
                    } else {
                        encryptedPassWord = getPassword(passWord.toLowerCase() + userName);
                    }
                    // The literal 1 after the LoginReq is the only request argument that differs
                    // in kind from reloginSync, which passes 2 at the same position; the verify
                    // code from the caller is sent last.
                    LoginBean loginBean = vistorAccount.getHttpStoreManager().getStore(HttpUserStore.class).login(controller.getTag(), new LoginReq(loginType, userName, encryptedPassWord, token, expireTime, countryCode), 1,
                                    unionId,
                                    sysVer,
                                    sysMac,
                                    sysModel,
                                    buildCode,
                                    deviceMac,
                                    getDeviceInfoJsonObject(),
                                    verifyCode);

                    // The encrypted password is stored on the new account, which is what lets
                    // reloginSync replay the login later without the plain password.
                    Account newAccount = saveLoginAccount(loginType, userName, encryptedPassWord, token, expireTime, countryCode, loginBean);

                    // Must follow saveLoginAccount, because the host cache is keyed by the account
                    // object that method creates.
                    saveLoginSetting(newAccount, loginBean);

                    // Passing false here and true in reloginSync is the only difference between
                    // the two appLike.login calls.
                    BaseApplication.appLike.login(false);

                    // The listener sees true only after the account, the hosts and appLike have
                    // all been updated.
                    callNext(controller, true);
                    callComplete(controller);

                } catch (ClientException e) {
                    // A ClientException from the store keeps its own message; other exceptions are
                    // replaced by a generic resource message.
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2371)));
                }

            }
        });

        return controller;
    }

    /**
     * Synchronous version that throws ClientException to the caller. It repeats the login with the
     * credentials stored on the account (the already-hashed password, third-party token, expiry
     * and union id) to get a fresh session key, and updates the same Account object in place
     * rather than creating a new one. The current time in milliseconds is the request tag because
     * there is no Controller, and an empty verify code is sent.
     */
    public void reloginSync(Account account) throws ClientException {
        LogUtils.d("Petstar_Auth", "开始更换SessionKey");
        String sysVer = "Android " + AndroidUtils.getPlatformVersion();
        String sysMac = BaseApplication.appLike.getInstallationId();
        String deviceMac = DeviceUtils.getMac(BaseApplication.app);
        String sysModel = DeviceUtils.getDeviceModel();
        String buildCode = String.valueOf(BaseApplication.appLike.getBuildCode());
        // account.getPassword() already holds the value produced by getPassword during login, so
        // it is passed as is and is not hashed a second time.
        LoginBean loginBean = account.getHttpStoreManager().getStore(HttpUserStore.class).login(String.valueOf(System.currentTimeMillis()), new LoginReq(account.getLoginType(),
                        account.getUserName(),
                        account.getPassword(),
                        account.getThirdToken(),
                        account.getThirdExpireTime(),
                        account.getCountryCode()),
                        2,
                        account.getThirdUnionId(),
                        sysVer,
                        sysMac,
                        sysModel,
                        buildCode,
                        deviceMac,
                        getDeviceInfoJsonObject(),
                        "");

        // Session and profile are refreshed on the existing account before saveLoginSetting, so
        // the host cache is written for an account that already holds the new session.
        updateLoginAccount(account, loginBean);
        saveLoginSetting(account, loginBean);
        LogUtils.d("Petstar_Auth", "SessionKey更换成功");

        BaseApplication.appLike.login(true);
    }

    /**
     * Only notifies the server; it does not clear the local account, the caches or any stored
     * credentials.
     */
    public Controller logout(final Account account, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).logout(controller.getTag());
            }
        });
    }

    /**
     * Registers and logs in with a single request. Hashing and account saving follow the same
     * steps as login, with profile fields and the last known location added. Afterwards it reads
     * loginBean.jumpPage to set static flags on BaseApplication, and it passes the whole
     * LoginBean, not just a Boolean, to the listener.
     */
    public Controller register(final Account vistorAccount, final int registerType, final String unionId, final String userName, final String passWord, final String token,
                    final long expireTime, final String thirdName, final String verifyCode, final String countryCode, final String nickName,
                    final String icon, final int gender, final int city, final Listener<LoginBean> listener) {
        final Controller registerController = new Controller(vistorAccount, listener);
        callStart(registerController);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {

                    // The location may be missing. Every value derived from it falls back to 0 or
                    // an empty string, so registration never depends on a location being known.
                    ClientLocation lastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();

                    long lat = lastClientLocation == null ? 0 : lastClientLocation.getLongLat();
                    long lng = lastClientLocation == null ? 0 : lastClientLocation.getLongLng();
                    // A non-negative city argument takes precedence; a negative one falls back to
                    // the last location's city id, or to 0 when there is no location. Example:
                    // city -1 with a stored city 5 sends 5, and city 0 sends 0.
                    int postion = city >= 0 ? city : lastClientLocation == null ? 0 : lastClientLocation.getCityId();

                    // The location's toString form is sent as the address text.
                    String addr = lastClientLocation == null ? "" : lastClientLocation.toString();
                    String sysVer = "Android " + AndroidUtils.getPlatformVersion();
                    String sysMac = BaseApplication.appLike.getInstallationId();
                    String deviceMac = DeviceUtils.getMac(BaseApplication.app);
                    String sysModel = DeviceUtils.getDeviceModel();
                    String buildCode = String.valueOf(BaseApplication.appLike.getBuildCode());

                    String encryptedPassWord;
                    if (TextUtils.isEmpty(passWord)) {
                        encryptedPassWord = "";
                    } else {
                        encryptedPassWord = getPassword(passWord.toLowerCase() + userName);
                    }

                    // Uses the same hashing rule as login, with the user name as the suffix, so
                    // the account can later log in with that user name and password.
                    LoginBean loginBean = vistorAccount.getHttpStoreManager().getStore(HttpUserStore.class).register(registerController.getTag(), unionId, new RegisterReq(registerType, userName, encryptedPassWord, token, expireTime, verifyCode, countryCode), thirdName,
                                    nickName,
                                    icon,
                                    gender,
                                    postion,
                                    sysVer,
                                    sysMac,
                                    sysModel,
                                    buildCode,
                                    deviceMac,
                                    getDeviceInfoJsonObject(),
                                    lat,
                                    lng,
                                    addr);

                    // The registration type becomes the login type of the new account, so later
                    // relogins replay that same type.
                    Account newAccount = saveLoginAccount(registerType, userName, encryptedPassWord, token, expireTime, countryCode, loginBean);

                    saveLoginSetting(newAccount, loginBean);

                    // Comma separated page ids the app should open after registering
                    String jumpPage = loginBean.jumpPage;
                    // Example: "1,3" sets REGISTER_OPEN_SUBMIT_ACCOUNT_INFO and
                    // REGISTER_OPEN_RECOMMEND_USER. Empty parts, as in "1,,2", are skipped, and
                    // ids other than 1 to 3 are ignored. A non-numeric part makes Integer.valueOf
                    // throw NumberFormatException, which is handled by the generic catch.
                    if (!TextUtils.isEmpty(jumpPage)) {
                        String[] splits = jumpPage.split(",");
                        for (String s : splits) {
                            if (!TextUtils.isEmpty(s)) {
                                int jumpPageId = Integer.valueOf(s);
                                if (jumpPageId == 1) {
                                    BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = true;
                                } else if (jumpPageId == 2) {
                                    BaseApplication.REGISTER_OPEN_ADD_PET = true;
                                } else if (jumpPageId == 3) {
                                    BaseApplication.REGISTER_OPEN_RECOMMEND_USER = true;
                                }
                            }
                        }
                    }

                    // Called after the jumpPage flags are set, so they are already in place when
                    // appLike.login runs.
                    BaseApplication.appLike.login(false);

                    // The listener gets the full LoginBean, so callers can read fields such as
                    // jumpPage themselves.
                    callNext(registerController, loginBean);
                    callComplete(registerController);

                } catch (ClientException e) {
                    callError(registerController, e);
                } catch (Exception e) {
                    callError(registerController, new ClientException(PetStringUtil.getString(R.string.pet_text_2376)));
                }
            }
        });

        return registerController;
    }

    /**
     * Synchronous visitor login. It sends device info and the last location, stores the returned
     * session key on the passed account itself, caches the hosts, then tells appLike whether
     * jumpHomePage equals 2. Unlike login, no password or user profile is involved, and the
     * account object keeps its identity.
     */
    public void vistorLoginSync(Account vistorAccount) throws ClientException {
        String sysVer = "Android " + AndroidUtils.getPlatformVersion();
        String sysMac = BaseApplication.appLike.getInstallationId();
        String deviceMac = DeviceUtils.getMac(BaseApplication.app);
        String sysModel = DeviceUtils.getDeviceModel();
        String buildCode = String.valueOf(BaseApplication.appLike.getBuildCode());

        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();

        // Coordinates come from getLongLat and getLongLng as longs; with no location both are sent
        // as 0.
        long lat = clientLocation == null ? 0 : clientLocation.getLongLat();
        long lng = clientLocation == null ? 0 : clientLocation.getLongLng();

        // The tag is the current time in milliseconds because there is no Controller.
        VistorLoginBean vistorLoginBean = vistorAccount.getHttpStoreManager().getStore(HttpUserStore.class).vistorLogin(String.valueOf(System.currentTimeMillis()), sysVer, sysMac, sysModel, buildCode, deviceMac, lat, lng, getDeviceInfoJsonObject());

        // Calls the VistorLoginBean overload, which only sets the session key, unlike the
        // LoginBean overload that builds a new account.
        saveLoginAccount(vistorAccount, vistorLoginBean);

        saveLoginSetting(vistorAccount, vistorLoginBean);

        // Passes true only when jumpHomePage is exactly 2; any other value, including 0, passes
        // false.
        BaseApplication.appLike.vistorLogin(vistorLoginBean.jumpHomePage == 2);
    }

    /**
     * Overload for the visitor response. It sets only the session key, then saves and promotes the
     * same account object, so no profile fields are touched.
     */
    private void saveLoginAccount(Account vistorAccount, VistorLoginBean loginBean) {
        vistorAccount.setSessionKey(loginBean.sessionId);
        AccountManager.getInstance().saveLoginAccount(vistorAccount);
        vistorAccount.updateToLoginAccount();
    }

    /**
     * Builds a new Account keyed by the server uid instead of reusing the visitor account.
     * Credential fields come from the caller; identity, session and profile come from loginBean.
     * The account is saved through AccountManager and then promoted with updateToLoginAccount. A
     * null loginBean.user throws NullPointerException here, which login and register report
     * through their generic catch.
     */
    private Account saveLoginAccount(int loginType, String userName, String password, String thirdToken, long thirdExpireTime, String countryCode, LoginBean loginBean) {
        Account newAccount = Account.newAccount(loginBean.user.uid);
        newAccount.setLoginType(loginType);
        newAccount.setUserName(userName);
        newAccount.setPassword(password);
        newAccount.setThirdToken(thirdToken);
        newAccount.setThirdExpireTime(thirdExpireTime);
        newAccount.setCountryCode(countryCode);

        // Sets the uid explicitly as well, even though newAccount was created from the same uid.
        newAccount.setUid(loginBean.user.uid);
        newAccount.setSessionKey(loginBean.sessionId);

        saveLoginAccountUserInfo(newAccount, loginBean);

        // The account is saved only after profile copying, so its first stored state is already
        // complete.
        AccountManager.getInstance().saveLoginAccount(newAccount);

        newAccount.updateToLoginAccount();

        // Only mobile and email logins remember the last user name, each in its own slot; other
        // login types save nothing here.
        if (newAccount.getLoginType() == Account.LOGIN_TYPE_MOBILE) {
            AccountManager.getInstance().saveLastLoginAccountUserName(newAccount.getUserName());
        } else if (newAccount.getLoginType() == Account.LOGIN_TYPE_EMAIL) {
            AccountManager.getInstance().saveLastLoginEmailAccountUserName(newAccount.getUserName());
        }
        return newAccount;
    }

    /**
     * In-place counterpart of saveLoginAccount, used by reloginSync. Uid and credentials stay as
     * they are; the session and profile are refreshed and then persisted.
     */
    private void updateLoginAccount(Account account, LoginBean loginBean) {
        account.setSessionKey(loginBean.sessionId);

        saveLoginAccountUserInfo(account, loginBean);

        account.updateToLoginAccount();
    }

    /**
     * Copies the profile fields shared by login and relogin. The two booleans come from ints:
     * updateUserInfo 1 gives true, while 0 or 2 give false, and isBindPhone works the same way.
     * Fields not listed here keep their old values after a relogin.
     */
    private void saveLoginAccountUserInfo(Account account, LoginBean loginBean) {
        account.setNickName(loginBean.user.nickName);
        account.setAvatar(loginBean.user.getIcon());
        account.setPets(loginBean.user.pets);
        account.setLevel(loginBean.user.level);
        account.setVip(loginBean.user.vip);
        account.setProfessionalType(loginBean.user.professionalType);
        account.setMediaType(loginBean.user.mediaType);
        account.setAuthExplain(loginBean.user.authExplain);
        account.setAuthUserType(loginBean.user.authUserType);
        account.setCityId(loginBean.user.cityId);
        account.setCityName(loginBean.user.cityName);
        account.setNoticeSetting(loginBean.privacy);
        account.setPetLifes(loginBean.petLifes);
        account.setDisable(loginBean.disabled);
        account.setInviteCode(loginBean.inviteCode);
        account.setCoin(loginBean.coin);
        account.setIsNeedUpdateInfo(loginBean.updateUserInfo == 1);
        account.setIsBindPhone(loginBean.isBindPhone == 1);
    }

    /**
     * Caches each server base URL under a fixed key for this account, records the server time
     * offset from sysTime, then scans the comma-separated disabled list. Example: disabled "1,3"
     * sets isNeedCheckVistor and persists it, while "1,2" leaves the flag as it was, since this
     * method never sets it to false. A null urls object throws NullPointerException.
     */
    private void saveLoginSetting(Account newAccount, LoginBean loginBean) {
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "biz", loginBean.urls.business);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "session", loginBean.urls.session);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "upload", loginBean.urls.upload);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "staticmap", loginBean.urls.staticmap);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "web", loginBean.urls.web);

        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "store", loginBean.urls.store);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "shop", loginBean.urls.shop);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "device", loginBean.urls.device);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "news", loginBean.urls.news);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "circle", loginBean.urls.circle);

        // Every login path calls this, so the time offset is refreshed from the response on login,
        // registration, relogin and visitor login.
        BaseApplication.setServerTimeDifference(loginBean.sysTime);

        if (!TextUtils.isEmpty(loginBean.disabled)) {
            int disableId;
            String[] splits = loginBean.disabled.split(",");
            for (String s : splits) {
                if (!TextUtils.isEmpty(s)) {
                    // A non-numeric entry throws NumberFormatException out of this method and up
                    // to the login path's catch.
                    disableId = Integer.valueOf(s);
                    if (disableId == 3) {
                        newAccount.setIsNeedCheckVistor(true);
                        // Persisted right away because saveLoginAccount or updateLoginAccount has
                        // already run updateToLoginAccount before this method.
                        newAccount.updateToLoginAccount();
                    }
                }
            }
        }
    }

    /**
     * Same host caching and time-offset update as the LoginBean overload, for the visitor
     * response.
     */
    private void saveLoginSetting(Account newAccount, VistorLoginBean loginBean) {
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "biz", loginBean.urls.business);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "session", loginBean.urls.session);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "upload", loginBean.urls.upload);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "staticmap", loginBean.urls.staticmap);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "web", loginBean.urls.web);

        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "store", loginBean.urls.store);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "shop", loginBean.urls.shop);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "device", loginBean.urls.device);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "news", loginBean.urls.news);
        SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, newAccount, "circle", loginBean.urls.circle);

        BaseApplication.setServerTimeDifference(loginBean.sysTime);

        if (!TextUtils.isEmpty(loginBean.disabled)) {
            int disableId;
            String[] splits = loginBean.disabled.split(",");
            for (String s : splits) {
                if (!TextUtils.isEmpty(s)) {
                    disableId = Integer.valueOf(s);
                }
            }
        }
    }

    /**
     * Builds the device description sent with login, registration, relogin and visitor login. Keys
     * are added only when their value is present, so the object may hold nothing but packageName.
     * Any exception stops the filling, and the partly filled object is still returned; it is never
     * null, because the constructor call cannot throw.
     */
    private JSONObject getDeviceInfoJsonObject() {
        JSONObject deviceInfoJsonObject = null;
        try {
            deviceInfoJsonObject = new JSONObject();
            // The package name is a fixed literal rather than read from the running context.
            deviceInfoJsonObject.put("packageName", "dravidor.client.android");

            // Boot time is included only when it is positive, so a value of 0 or below from
            // DeviceUtils leaves out the key.
            long bootTime = DeviceUtils.getBootTime();
            if (bootTime > 0) {
                deviceInfoJsonObject.put("bootTime", bootTime);
            }
            // Each Build field is added only if it is non-empty, so a device reporting an empty
            // value sends no key rather than an empty string.
            if (!TextUtils.isEmpty(android.os.Build.PRODUCT)) {
                deviceInfoJsonObject.put("product", android.os.Build.PRODUCT);
            }
            if (!TextUtils.isEmpty(android.os.Build.MANUFACTURER)) {
                deviceInfoJsonObject.put("manufacturer", android.os.Build.MANUFACTURER);
            }
            if (!TextUtils.isEmpty(android.os.Build.BRAND)) {
                deviceInfoJsonObject.put("brand", android.os.Build.BRAND);
            }
            if (!TextUtils.isEmpty(android.os.Build.DEVICE)) {
                deviceInfoJsonObject.put("device", android.os.Build.DEVICE);
            }
            if (!TextUtils.isEmpty(android.os.Build.MODEL)) {
                deviceInfoJsonObject.put("model", android.os.Build.MODEL);
            }
            if (!TextUtils.isEmpty(android.os.Build.HARDWARE)) {
                deviceInfoJsonObject.put("hardware", android.os.Build.HARDWARE);
            }
            if (!TextUtils.isEmpty(android.os.Build.FINGERPRINT)) {
                deviceInfoJsonObject.put("fingerprint", android.os.Build.FINGERPRINT);
            }

            // GET_SIGNATURES makes the package manager fill in the signing certificates; only the
            // first one is used.
            PackageInfo pi = BaseApplication.app.getPackageManager().getPackageInfo(BaseApplication.app.getPackageName(), PackageManager.GET_SIGNATURES);
            if (pi.signatures != null && pi.signatures.length > 0) {
                String signature = pi.signatures[0].toCharsString();
                // Only signatures longer than 32 characters are sent, cut to their first 32. A
                // shorter or empty one leaves out the key. toCharsString yields hex text, so 32
                // characters cover the first 16 bytes.
                if (!TextUtils.isEmpty(signature) && signature.length() > 32) {
                    signature = signature.substring(0, 32);

                    deviceInfoJsonObject.put("signature", signature);
                }
            }

            // If getSystemService returns null, the calls below throw, and the catch ends the
            // filling with the keys gathered so far.
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.app.getSystemService(Context.TELEPHONY_SERVICE);

            // Both operator names are added only when non-empty, for example when there is no SIM.
            if (!TextUtils.isEmpty(telephonyManager.getSimOperatorName())) {
                deviceInfoJsonObject.put("simOperatorName", telephonyManager.getSimOperatorName());
            }
            if (!TextUtils.isEmpty(telephonyManager.getNetworkOperatorName())) {
                deviceInfoJsonObject.put("networkOperatorName", telephonyManager.getNetworkOperatorName());
            }
        } catch (Exception e) {
        }

        return deviceInfoJsonObject;
    }

    /**
     * Resets a password with a verify code. The new password is hashed with the mobile number as
     * the suffix, the same rule login applies with userName, so a later login that uses that
     * mobile as the user name produces the same hash. The trailing resource id is forwarded to
     * runCommandController.
     */
    public Controller findPassword(final Account account, final String mobile, final String passWord, final String verifyCode, final String countryCode, final int checkType, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                String encryptedPassWord;
                if (TextUtils.isEmpty(passWord)) {
                    encryptedPassWord = "";
                } else {
                    encryptedPassWord = getPassword(passWord.toLowerCase() + mobile);
                }

                // checkType and countryCode are passed through unchanged; nothing local is
                // updated, so the stored account password stays as it was.
                return account.getHttpStoreManager().getStore(HttpUserStore.class).resetPassword(controller.getTag(), mobile, encryptedPassWord, verifyCode, countryCode, checkType);
            }
        }, R.string.pet_text_2377);
    }

    /**
     * Sends both the old and the new password, each hashed with the account's user name as the
     * suffix. Both arguments must be non-null, because toLowerCase is called on them directly
     * without the empty check used elsewhere.
     */
    public Controller updatePassword(final Account account, final String oldPassWord, final String newPassWord, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).updatePassword(controller.getTag(), account.getCountryCode(), account.getUserName(), getPassword(oldPassWord.toLowerCase() + account.getUserName()),
                                getPassword(newPassWord.toLowerCase() + account.getUserName()));
            }

            // After success, the stored password is replaced so that reloginSync keeps working
            // with the new credentials. It recomputes the hash instead of reusing the one already
            // sent, and it writes to AccountManager's login account rather than the account
            // argument.
            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                String newPassword = getPassword(newPassWord.toLowerCase() + account.getUserName());
                Account loginAccount = AccountManager.getInstance().getLoginAccount();
                loginAccount.setPassword(newPassword);
                loginAccount.updateToLoginAccount();
            }
        }, R.string.pet_text_2377);
    }

    /**
     * Delivers the locally stored profile at once through makeUserInfoBean and callCacheComplete
     * on the caller's path. It then either just completes (onlyCache) or fetches the server
     * profile, copies it field by field into the account, persists it, and posts
     * AccountInfoChangeEvent after the listener has completed.
     */
    public Controller getMyUserInfo(final Account account, final boolean onlyCache, final Listener<UserInfoBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        UserInfoBean userInfoBean = account.makeUserInfoBean();
        // Runs before anything is queued, so the listener always receives the stored profile
        // first, even when the network request later fails.
        callCacheComplete(controller, userInfoBean);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // With onlyCache, completion is still reported from the queued runnable, after
                    // the cached delivery.
                    if (onlyCache) {
                        callComplete(controller);
                    } else {
                        // Fetches the profile for the account's own uid.
                        UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).getUserInfo(controller.getTag(), account.getUid());

                        // Some values come from userInfoBean.user and others from top-level fields
                        // of the bean, such as pets, likeNum and occupation. Any profile field not
                        // listed here is not refreshed from the server.
                        account.setNickName(userInfoBean.user.nickName);
                        account.setAvatar(userInfoBean.user.getIcon());
                        account.setPets(userInfoBean.pets);
                        account.setLevel(userInfoBean.user.level);
                        account.setVip(userInfoBean.user.vip);
                        account.setAddress(userInfoBean.user.address);
                        account.setBirthday(userInfoBean.user.birthday);
                        account.setOpenAge(userInfoBean.openAge);
                        account.setAuthUserType(userInfoBean.user.authUserType);
                        account.setGender(userInfoBean.user.gender);
                        account.setLikeNum(userInfoBean.likeNum);
                        account.setFansNum(userInfoBean.fansNum);
                        account.setAttNum(userInfoBean.attNum);
                        account.setShareCount(userInfoBean.shareCount);
                        account.setSignText(userInfoBean.user.signText);
                        account.setCode(userInfoBean.code);
                        account.setCityId(userInfoBean.user.cityId);
                        account.setCityName(userInfoBean.user.cityName);
                        account.setActiveDay(userInfoBean.activeDay);
                        account.setTodayActive(userInfoBean.todayActive);
                        account.setAuthExplain(userInfoBean.authExplain);

                        account.setProfessionalType(userInfoBean.user.professionalType);
                        account.setMediaType(userInfoBean.user.mediaType);

                        account.setOccupation(userInfoBean.occupation);
                        account.setHoroscope(userInfoBean.horoscope);
                        account.setAffective(userInfoBean.affective);
                        account.setCompleteness(userInfoBean.completeness);
                        account.setCompletenessCoin(userInfoBean.completenessCoin);
                        account.setHaunts(userInfoBean.haunts);
                        account.setCoin(userInfoBean.coin);

                        account.setInterest(userInfoBean.interest);
                        account.setWantBreeds(userInfoBean.wantBreeds);
                        account.setCover(userInfoBean.cover);

                        account.setCharmValue(userInfoBean.charmValue);

                        account.setPetLifes(userInfoBean.petLifes);

                        // One persist after all the setters: if a null field throws partway
                        // through, the in-memory account is partly changed but the persisted copy
                        // is not updated.
                        account.updateToLoginAccount();

                        callNext(controller, userInfoBean);
                        callComplete(controller);

                        // Posted after callComplete, so handlers of the event read values that are
                        // already persisted.
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });

        return controller;
    }

    /**
     * Convenience overload with caching enabled.
     */
    public Controller getUserInfo(final Account account, final long uId, final Listener<UserInfoBean> listener) {
        return getUserInfo(account, true, uId, listener);
    }

    /**
     * Checks three cache levels before the network: the memory cache on the caller's path, then
     * the user database and the file cache, in that order, inside the DB queue. At most one cached
     * copy is delivered, and if none is found callCacheFail is reported. The network request is
     * queued from inside the DB task, so it always follows the cache step, and it is skipped if
     * the controller was cancelled in the meantime.
     */
    public Controller getUserInfo(final Account account, final boolean isNeedCache, final long uId, final Listener<UserInfoBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // The AtomicBoolean carries the memory-cache hit into the queued runnable; a plain local
        // boolean could not be changed after being captured by the anonymous class.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        if (isNeedCache) {
            // The memory cache is keyed by the "UserInfo" prefix and uid, the same key that
            // saveCache uses below.
            CacheResult<UserInfoBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(UserInfoBean.class, "UserInfo", uId);
            if (cacheResult != null && cacheResult.result != null) {
                callCacheComplete(controller, cacheResult.result);
                isCallCache.set(true);
            }
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!isCallCache.get() && isNeedCache) {
                        // The DB holds only the users saved by the isAttentionOrFriend branch
                        // below, so other users are looked up in the file cache next.
                        UserInfoBean userInfoBean = account.getDBStoreManager().getUserDBStore().getUserInfoToDB(uId);
                        if (userInfoBean != null) {
                            callCacheComplete(controller, userInfoBean);
                        } else {
                            CacheResult<UserInfoBean> cacheResult = account.getHttpCacheStoreManager().getFileCache(UserInfoBean.class, "UserInfo", uId);
                            if (cacheResult != null && cacheResult.result != null) {
                                callCacheComplete(controller, cacheResult.result);
                            } else {
                                // Reached only when caching was requested and nothing was found at
                                // any level.
                                callCacheFail(controller);
                            }
                        }
                    }

                    runToAsyncThreadWithHttp(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Cancellation is checked once, before the request; a cancel after
                                // this point still lets the rest of this block run.
                                if (!controller.isCancel()) {
                                    final UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).getUserInfo(controller.getTag(), uId);

                                    callNext(controller, userInfoBean);
                                    callComplete(controller);

                                    // The DB work and its events run after the listener completes:
                                    // chat entries, then the DB row, then UserInfoUpdateEvent on
                                    // the common bus and ChatRecordChangeEvent on the message bus.
                                    runToAsyncCommandQueueWithDB(new Runnable() {

                                        @Override
                                        public void run() {
                                            ChatController.getInstance().updatePrivateChatUserInfoSync(account, userInfoBean.user);

                                            // Only users with an attention or friend relation are
                                            // stored in the user DB, which keeps that table
                                            // limited to related users.
                                            if (userInfoBean.user.isAttentionOrFriend()) {
                                                account.getDBStoreManager().getUserDBStore().saveUserInfoToDB(userInfoBean);
                                            }

                                            EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(userInfoBean.user));
                                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                        }
                                    });

                                    // Saved under the same "UserInfo" key and uid that the reads
                                    // above use, so the next call finds a memory or file hit.
                                    account.getHttpCacheStoreManager().saveCache(userInfoBean, "UserInfo", uId);

                                    // Hands the fresh UserBean to DynamicController and
                                    // MomentsController, with null as the last argument.
                                    DynamicController.getInstance().updateChoiceDynamicUser(account, userInfoBean.user, null);

                                    MomentsController.getInstance().updateChoiceMomentsPostUser(account, userInfoBean.user, null);

                                    // Posted from this runnable, while UserInfoUpdateEvent is
                                    // posted from the DB task, so the two events may arrive in
                                    // either order.
                                    EventBusUtil.getInstance().getCommonEventBus().post(new OtherUserInfoChangeEvent(userInfoBean.user));
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });

        return controller;
    }

    /**
     * Same cache-then-network flow as getUserInfo, but without the database level: the memory
     * cache on the caller's path, the file cache in the IO queue, then the network. Results are
     * stored under "SysUserInfo" and uid, a key kept separate from "UserInfo".
     */
    public Controller getSysUserInfo(final Account account, final boolean isNeedCache, final long uId, final Listener<SysUserInfoBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        if (isNeedCache) {
            CacheResult<SysUserInfoBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(SysUserInfoBean.class, "SysUserInfo", uId);
            if (cacheResult != null && cacheResult.result != null) {
                callCacheComplete(controller, cacheResult.result);
                isCallCache.set(true);
            }
        }
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!isCallCache.get() && isNeedCache) {
                        CacheResult<SysUserInfoBean> cacheResult = account.getHttpCacheStoreManager().getFileCache(SysUserInfoBean.class, "SysUserInfo", uId);
                        if (cacheResult != null && cacheResult.result != null) {
                            callCacheComplete(controller, cacheResult.result);
                        } else {
                            callCacheFail(controller);
                        }
                    }

                    runToAsyncThreadWithHttp(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (!controller.isCancel()) {
                                    SysUserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).getSysUserInfo(controller.getTag(), uId);

                                    callNext(controller, userInfoBean);
                                    callComplete(controller);

                                    // The cache is written after the listener completes, and even
                                    // when the call did not ask for cached data.
                                    account.getHttpCacheStoreManager().saveCache(userInfoBean, "SysUserInfo", uId);
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });

        return controller;
    }

    /**
     * Follows a user optimistically: attention is set on the shared UserBean and
     * UserAttentionEvent is posted before the request, so the UI changes at once. When a pet is
     * given, its id is sent too. On success, the DB queue updates the chat entries and the stored
     * relation and posts the events. On any failure, attention is cleared and UnAttentionEvent is
     * posted, undoing the early change.
     */
    public Controller addFriend(final Account account, final UserBean user, final PetBean pet, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // The bean is changed on the queued runnable, not the caller's path, so the
                    // caller sees the change only once this task starts.
                    user.setAttention(true);
                    EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));

                    if (pet == null) {
                        account.getHttpStoreManager().getStore(HttpUserStore.class).addFriend(controller.getTag(), user.uid);
                    } else {
                        account.getHttpStoreManager().getStore(HttpUserStore.class).addFriend(controller.getTag(), user.uid, pet.id);
                    }

                    // The listener is completed before the DB updates, so it can fire while the
                    // stored relation still holds the old value.
                    callNext(controller, true);
                    callComplete(controller);

                    runToAsyncCommandQueueWithDB(new Runnable() {

                        @Override
                        public void run() {
                            ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, true);

                            // user.relation is whatever setAttention left on the bean; the DB
                            // stores that value, so UserBean alone decides which relation number a
                            // follow produces.
                            account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);

                            // The same resource string fills all three arguments of
                            // ShowNotifycationEvent.
                            EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2379), PetStringUtil.getString(R.string.pet_text_2379), PetStringUtil.getString(R.string.pet_text_2379)));

                            EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));

                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        }
                    });
                } catch (ClientException e) {
                    // Rollback always sets attention to false and posts UnAttentionEvent,
                    // mirroring the optimistic step.
                    user.setAttention(false);
                    EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));

                    callError(controller, e);
                } catch (Exception e) {
                    user.setAttention(false);
                    EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2380)));
                }
            }
        });

        return controller;
    }

    /**
     * Same flow as the overload with a pet, always calling the store without a pet id.
     */
    public Controller addFriend(final Account account, final UserBean user, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    user.setAttention(true);
                    EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));

                    account.getHttpStoreManager().getStore(HttpUserStore.class).addFriend(controller.getTag(), user.uid);

                    callNext(controller, true);
                    callComplete(controller);

                    runToAsyncCommandQueueWithDB(new Runnable() {

                        @Override
                        public void run() {
                            ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, true);

                            account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);

                            EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2379), PetStringUtil.getString(R.string.pet_text_2379), PetStringUtil.getString(R.string.pet_text_2379)));

                            EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));

                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        }
                    });
                } catch (ClientException e) {
                    user.setAttention(false);
                    EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));

                    callError(controller, e);
                } catch (Exception e) {
                    user.setAttention(false);
                    EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2380)));
                }
            }
        });

        return controller;
    }

    /**
     * Unfollows optimistically: both the attention flag and the special flag are cleared locally
     * before the request, each with its event. On failure both are restored with the matching
     * events; on success the chat entry and the stored relation are updated from the DB queue.
     */
    public Controller delFriend(final Account account, final UserBean user, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                // Read before the flags are cleared, so the rollback restores special attention
                // only if the user had it when the call started.
                final boolean isSpecailAttention = user.isSpecialAttention();

                try {
                    user.setAttention(false);
                    EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));

                    if (isSpecailAttention) {
                        user.setSpecialAttention(false);
                        EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
                    }

                    // Sent after the local change, so a slow server call never delays the UI
                    // update.
                    account.getHttpStoreManager().getStore(HttpUserStore.class).delFriend(controller.getTag(), user.uid);

                    callNext(controller, true);
                    callComplete(controller);

                    runToAsyncCommandQueueWithDB(new Runnable() {

                        @Override
                        public void run() {
                            ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, false);

                            account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);

                            EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_1113), PetStringUtil.getString(R.string.pet_text_1113), PetStringUtil.getString(R.string.pet_text_1113)));

                            EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));

                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        }
                    });
                } catch (ClientException e) {
                    // Attention is restored to true unconditionally, since this call started by
                    // clearing it.
                    user.setAttention(true);
                    EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
                    if (isSpecailAttention) {
                        user.setSpecialAttention(true);
                        EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
                    }

                    callError(controller, e);
                } catch (Exception e) {
                    user.setAttention(true);
                    EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
                    if (isSpecailAttention) {
                        user.setSpecialAttention(true);
                        EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
                    }

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2382)));
                }
            }
        });

        return controller;
    }

    /**
     * Paged fans list with a cache keyed by uid, time, pageNo and pageSize: memory cache, then
     * file cache, then network. A null result or list is replaced by an empty one, so listeners
     * never receive null. Fans are saved to the user DB only when uId is the account's own uid,
     * and the cache is written only when needCache is true.
     */
    public Controller getUserFanses(final Account account, final boolean needCache, final long uId, final long time, final int pageNo, final int pageSize, final Listener<GetUserFansesBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        if (needCache) {
            CacheResult<GetUserFansesBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(GetUserFansesBean.class, "UserFanses", uId, time, pageNo, pageSize);
            if (cacheResult != null && cacheResult.result != null) {
                callCacheComplete(controller, cacheResult.result);
                isCallCache.set(true);
            }
        }
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!isCallCache.get() && needCache) {
                        CacheResult<GetUserFansesBean> cacheResult = account.getHttpCacheStoreManager().getFileCache(GetUserFansesBean.class, "UserFanses", uId, time, pageNo, pageSize);
                        if (cacheResult != null && cacheResult.result != null) {
                            callCacheComplete(controller, cacheResult.result);
                        } else {
                            callCacheFail(controller);
                        }
                    }

                    runToAsyncThreadWithHttp(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (!controller.isCancel()) {
                                    // The same time, pageNo and pageSize go to the server as into
                                    // the cache key, so each page has its own entry.
                                    GetUserFansesBean result = account.getHttpStoreManager().getStore(HttpUserStore.class).getUserFanses(controller.getTag(), uId, time, pageNo, pageSize);
                                    if (result == null) {
                                        result = new GetUserFansesBean();
                                    }
                                    if (result.fans == null) {
                                        result.fans = new ArrayList<FansUserBean>();
                                    } else {
                                        // Only the account's own fans are saved locally, which
                                        // keeps the user DB limited to people related to the
                                        // account owner.
                                        if (account.getUid() == uId) {
                                            final List<FansUserBean> fansUserBeans = result.fans;
                                            runToAsyncCommandQueueWithDB(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // Null entries in the server list are skipped; an
                                                    // entry whose user is null is still passed on to
                                                    // saveUserToDB.
                                                    for (FansUserBean fansUserBean : fansUserBeans) {
                                                        if (fansUserBean != null) {
                                                            account.getDBStoreManager().getUserDBStore().saveUserToDB(fansUserBean.user);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    callNext(controller, result);
                                    callComplete(controller);

                                    if (needCache) {
                                        account.getHttpCacheStoreManager().saveCache(result, "UserFanses", uId, time, pageNo, pageSize);
                                    }
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });

        return controller;
    }

    /**
     * Paged attention list that can merge in the common-attentions list, whose entries are marked
     * isCommon and placed first. needCommonAttentions fetches that list from the server; otherwise
     * filterCommonAttentions can use the cached common list just to remove duplicates. The cached
     * path and the network path merge the same way. commonAttentionCount is the number of common
     * entries merged in.
     */
    public Controller getUserAttentions(final Account account, final boolean needCache, final boolean needCommonAttentions, final boolean filterCommonAttentions, final long uId, final long time, final int pageNo, final int pageSize, final Listener<GetUserAttentionsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Unlike the other list methods, there is no memory-cache step on the caller's path; both
        // lists are read through getCache inside the IO queue.
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    if (needCache) {
                        GetUserAttentionsBean commonCache = null;
                        if (needCommonAttentions) {
                            // The common list is cached under uid alone, with no paging, so every
                            // page shares one common entry.
                            CacheResult<GetUserAttentionsBean> cacheResult2 = account.getHttpCacheStoreManager().getCache(GetUserAttentionsBean.class, "CommonAttentions", uId);
                            if (cacheResult2 != null && cacheResult2.result != null) {
                                commonCache = cacheResult2.result;
                            }
                        }
                        GetUserAttentionsBean localCache = null;
                        if (needCache) {
                            CacheResult<GetUserAttentionsBean> cacheResult2 = account.getHttpCacheStoreManager().getCache(GetUserAttentionsBean.class, "UserAttentions", uId, time,
                                            pageNo, pageSize);
                            if (cacheResult2 != null && cacheResult2.result != null) {
                                localCache = cacheResult2.result;
                            }
                        }

                        if (commonCache == null) {
                            commonCache = new GetUserAttentionsBean();
                        }
                        if (commonCache.attentions == null) {
                            commonCache.attentions = new ArrayList<AttentionUserBean>();
                        }
                        // Marks the cached objects themselves, so an equals-based contains below
                        // still sees the same entries.
                        for (AttentionUserBean attentionUserBean : commonCache.attentions) {
                            attentionUserBean.isCommon = true;
                        }

                        if (localCache == null) {
                            localCache = new GetUserAttentionsBean();
                        }
                        if (localCache.attentions == null) {
                            localCache.attentions = new ArrayList<AttentionUserBean>();
                        }

                        // Drops page entries already in the common list, according to
                        // AttentionUserBean.equals, then puts the common entries first. Example:
                        // common [A,B] and page [B,C,D] give [A,B,C,D] with commonAttentionCount
                        // 2.
                        Iterator<AttentionUserBean> iterator = localCache.attentions.iterator();
                        while (iterator.hasNext()) {
                            AttentionUserBean attentionUserBean = iterator.next();
                            if (commonCache.attentions.contains(attentionUserBean)) {
                                iterator.remove();
                            }
                        }
                        localCache.attentions.addAll(0, commonCache.attentions);

                        // An empty merge counts as a cache miss, so callCacheFail is reported even
                        // when both caches exist but are empty.
                        if (!localCache.attentions.isEmpty()) {
                            localCache.commonAttentionCount = commonCache.attentions.size();
                            callCacheComplete(controller, localCache);
                        } else {
                            callCacheFail(controller);
                        }
                    }

                    runToAsyncThreadWithHttp(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (!controller.isCancel()) {
                                    GetUserAttentionsBean commonAttentionsResult = null;
                                    if (needCommonAttentions) {
                                        // The common list is requested with time 0, page 1 and
                                        // page size 10, whatever page is being loaded.
                                        commonAttentionsResult = account.getHttpStoreManager().getStore(HttpUserStore.class).getCommonAttentions(controller.getTag(), uId, 0, 1, 10);
                                    } else {
                                        // Without needCommonAttentions the cached common list is
                                        // used only for filtering; it is not put in front, so the
                                        // page has those users removed and shows no common
                                        // entries.
                                        if (filterCommonAttentions) {
                                            CacheResult<GetUserAttentionsBean> cacheResult2 = account.getHttpCacheStoreManager().getCache(GetUserAttentionsBean.class, "CommonAttentions", uId);
                                            if (cacheResult2 != null && cacheResult2.result != null) {
                                                commonAttentionsResult = cacheResult2.result;
                                            }
                                        }
                                    }
                                    // The page request always runs, after the common list has been
                                    // fetched or read from the cache.
                                    GetUserAttentionsBean result = account.getHttpStoreManager().getStore(HttpUserStore.class).getUserAttentions(controller.getTag(), uId, time, pageNo, pageSize);

                                    if (commonAttentionsResult == null) {
                                        commonAttentionsResult = new GetUserAttentionsBean();
                                    }
                                    if (commonAttentionsResult.attentions == null) {
                                        commonAttentionsResult.attentions = new ArrayList<AttentionUserBean>();
                                    }

                                    for (AttentionUserBean attentionUserBean : commonAttentionsResult.attentions) {
                                        attentionUserBean.isCommon = true;
                                    }

                                    if (result == null) {
                                        result = new GetUserAttentionsBean();
                                    }
                                    if (result.attentions == null) {
                                        result.attentions = new ArrayList<AttentionUserBean>();
                                    }

                                    // Both caches are written before filtering and merging, so the
                                    // stored page is the raw server page and the merge is redone
                                    // on every read; the stored common list is already marked
                                    // isCommon.
                                    if (needCache) {
                                        account.getHttpCacheStoreManager().saveCache(commonAttentionsResult, "CommonAttentions", uId);
                                        account.getHttpCacheStoreManager().saveCache(result, "UserAttentions", uId, time, pageNo, pageSize);
                                    }

                                    if (filterCommonAttentions) {
                                        Iterator<AttentionUserBean> iterator = result.attentions.iterator();
                                        while (iterator.hasNext()) {
                                            AttentionUserBean attentionUserBean = iterator.next();
                                            if (commonAttentionsResult.attentions.contains(attentionUserBean)) {
                                                iterator.remove();
                                            }
                                        }
                                    }

                                    // Common entries go first, in the same order as on the cached
                                    // path.
                                    if (needCommonAttentions) {
                                        result.attentions.addAll(0, commonAttentionsResult.attentions);
                                    }

                                    // For the account's own list, every entry, including the
                                    // common ones, is saved to the user DB.
                                    if (account.getUid() == uId) {
                                        final List<AttentionUserBean> attentionUserBeans = result.attentions;
                                        runToAsyncCommandQueueWithDB(new Runnable() {

                                            @Override
                                            public void run() {
                                                for (AttentionUserBean attentionUserBean : attentionUserBeans) {
                                                    if (attentionUserBean != null) {
                                                        account.getDBStoreManager().getUserDBStore().saveUserToDB(attentionUserBean.user);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    // commonAttentionCount counts the common entries on hand,
                                    // while commonAttentionTotalCount copies the count field of
                                    // the common result; for an empty placeholder bean it is that
                                    // bean's default.
                                    result.commonAttentionCount = commonAttentionsResult.attentions.size();
                                    result.commonAttentionTotalCount = commonAttentionsResult.count;

                                    callNext(controller, result);
                                    callComplete(controller);
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });

        return controller;
    }

    /**
     * Returns only the common attentions, cached under "CommonAttentions" and uid without paging,
     * so every page overwrites the same entry, and that entry also feeds the merge in
     * getUserAttentions. All entries are marked isCommon before delivery.
     */
    public Controller getUserCommonAttentions(final Account account, final boolean needCache, final long uId, final long time, final int pageNo, final int pageSize, final Listener<GetUserAttentionsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        if (needCache) {
            CacheResult<GetUserAttentionsBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(GetUserAttentionsBean.class, "CommonAttentions", uId);
            if (cacheResult != null) {
                callCacheComplete(controller, cacheResult.result);
                isCallCache.set(true);
            }
        }
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    if (needCache) {
                        if (!isCallCache.get()) {
                            CacheResult<GetUserAttentionsBean> cacheResult = account.getHttpCacheStoreManager().getFileCache(GetUserAttentionsBean.class, "CommonAttentions", uId);
                            if (cacheResult != null && cacheResult.result != null) {
                                callCacheComplete(controller, cacheResult.result);
                            } else {
                                callCacheFail(controller);
                            }
                        }
                    }

                    runToAsyncThreadWithHttp(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (!controller.isCancel()) {
                                    // time, pageNo and pageSize reach the server, but the cache
                                    // key leaves them out.
                                    GetUserAttentionsBean result = account.getHttpStoreManager().getStore(HttpUserStore.class).getCommonAttentions(controller.getTag(), uId, time, pageNo, pageSize);

                                    for (AttentionUserBean attentionUserBean : result.attentions) {
                                        attentionUserBean.isCommon = true;
                                    }

                                    callNext(controller, result);
                                    callComplete(controller);

                                    if (needCache) {
                                        account.getHttpCacheStoreManager().saveCache(result, "CommonAttentions", uId);
                                    }
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });

        return controller;
    }

    /**
     * Same cache, normalization and own-list save as getUserFanses, reading result.friends and
     * caching under "UserFriends".
     */
    public Controller getUserFriends(final Account account, final boolean needCache, final long uId, final long time, final int pageNo, final int pageSize, final Listener<GetUserFriendsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        if (needCache) {
            CacheResult<GetUserFriendsBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(GetUserFriendsBean.class, "UserFriends", uId, time, pageNo, pageSize);
            if (cacheResult != null && cacheResult.result != null) {
                callCacheComplete(controller, cacheResult.result);
                isCallCache.set(true);
            }
        }
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    if (needCache) {
                        if (!isCallCache.get()) {
                            CacheResult<GetUserFriendsBean> cacheResult = account.getHttpCacheStoreManager().getFileCache(GetUserFriendsBean.class, "UserFriends", uId, time, pageNo, pageSize);
                            if (cacheResult != null && cacheResult.result != null) {
                                callCacheComplete(controller, cacheResult.result);
                            } else {
                                callCacheFail(controller);
                            }
                        }
                    }

                    runToAsyncThreadWithHttp(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (!controller.isCancel()) {
                                    GetUserFriendsBean result = account.getHttpStoreManager().getStore(HttpUserStore.class).getFriendUsers(controller.getTag(), uId, time, pageNo, pageSize);
                                    if (result == null) {
                                        result = new GetUserFriendsBean();
                                    }
                                    if (result.friends == null) {
                                        result.friends = new ArrayList<AttentionUserBean>();
                                    } else {
                                        if (account.getUid() == uId) {
                                            final List<AttentionUserBean> friendUserBeans = result.friends;
                                            runToAsyncCommandQueueWithDB(new Runnable() {

                                                @Override
                                                public void run() {
                                                    for (AttentionUserBean friendUserBean : friendUserBeans) {
                                                        if (friendUserBean != null) {
                                                            account.getDBStoreManager().getUserDBStore().saveUserToDB(friendUserBean.user);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    callNext(controller, result);
                                    callComplete(controller);

                                    if (needCache) {
                                        account.getHttpCacheStoreManager().saveCache(result, "UserFriends", uId, time, pageNo, pageSize);
                                    }
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });

        return controller;
    }

    /**
     * Unlike the single-field updates, this one is not optimistic: the account changes only after
     * the server returns a non-null UserInfoBean. The avatar and the need-update flag change only
     * when icon is non-empty. Nickname and gender are always written, so callers must pass the
     * current values for fields they mean to keep.
     */
    public Controller updateAccountInfo(final Account account, final String nickName, final String icon, final int gender, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sends all three values in one request; the returned bean is checked only for
                    // null.
                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateAccountInfo(controller.getTag(), nickName, icon, gender);
                    if (userInfoBean != null) {
                        if (!TextUtils.isEmpty(icon)) {
                            account.setIsNeedUpdateInfo(false);
                            account.setAvatar(icon);
                        }
                        account.setNickName(nickName);
                        account.setGender(gender);
                        account.updateToLoginAccount();

                        // The event is posted before the listener is completed, so event handlers
                        // see the new values first.
                        EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2383)));
                    }

                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2383)));
                }
            }
        });

        return controller;
    }

    /**
     * Optimistic single-field update, the pattern shared by the profile updates that follow. It
     * keeps the old value, sets and persists the new one, posts AccountInfoChangeEvent, then calls
     * the server. On any failure it restores the old value, persists it and posts the event again.
     * The old value is read before the try so that both catch blocks can use it.
     */
    public Controller updateNickName(final Account account, final String nickName, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                final String oldNickName = account.getNickName();
                try {
                    account.setNickName(nickName);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    // The server call comes after the local change, so the UI shows the new
                    // nickname while the request is still running.
                    account.getHttpStoreManager().getStore(HttpUserStore.class).updateNickName(controller.getTag(), nickName);

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    account.setNickName(oldNickName);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setNickName(oldNickName);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Copies the completeness from an update response onto AccountManager's login account, not the
     * account argument, and posts AccountInfoCompletenessEvent; a null response is ignored.
     * Callers use it only when the field was empty or zero before the update.
     */
    private void updateLocalAccountInfoCompleteness(Account account, UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            Account loginAccount = AccountManager.getInstance().getLoginAccount();
            loginAccount.setCompleteness(userInfoBean.completeness);
            loginAccount.updateToLoginAccount();
            EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoCompletenessEvent());
        }
    }

    /**
     * Not optimistic: the avatar is stored only after the server call succeeds, and the
     * need-update flag is cleared at the same time. Completeness is refreshed only when the login
     * account has isNeedCheckVistor set, which saveLoginSetting turns on for disabled id 3.
     */
    public Controller updateAvatar(final Account account, final String iconUrl, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // The response is kept only to feed the completeness refresh below.
                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateAvatar(controller.getTag(), iconUrl);

                    Account loginAccount = AccountManager.getInstance().getLoginAccount();
                    loginAccount.setAvatar(iconUrl);
                    loginAccount.setIsNeedUpdateInfo(false);
                    loginAccount.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callNext(controller, true);
                    callComplete(controller);

                    if (loginAccount.isNeedCheckVistor()) {
                        updateLocalAccountInfoCompleteness(account, userInfoBean);
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Optimistic like updateNickName; there is no completeness refresh, unlike updateAge and the
     * updates after it.
     */
    public Controller updateGender(final Account account, final int gender, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                final int oldGender = account.getGender();
                try {
                    account.setGender(gender);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    account.getHttpStoreManager().getStore(HttpUserStore.class).updateGender(controller.getTag(), gender);

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    account.setGender(oldGender);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setGender(oldGender);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Parses age as yyyy-MM-dd into epoch milliseconds in the device's default time zone and
     * stores that as the birthday; the raw string is what gets sent. A bad format throws
     * ParseException before anything changes, and the generic catch then restores the values,
     * which are still the same. Example: "2000-01-15" is stored as local midnight on that day.
     */
    public Controller updateAge(final Account account, final String age, final int openAge, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                // Both old values are read before the try, so a failure restores the birthday and
                // the age visibility together.
                final long oldAge = account.getBirthday();
                final int oldOpenAge = account.getOpenAge();

                try {
                    long time = new SimpleDateFormat("yyyy-MM-dd").parse(age).getTime();
                    account.setBirthday(time);
                    account.setOpenAge(openAge);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    // Sends the original string and openAge, not the parsed milliseconds.
                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateAge(controller.getTag(), age, openAge);

                    callNext(controller, true);
                    callComplete(controller);

                    // A stored birthday of 0 means none was set, so only the first birthday
                    // triggers the completeness refresh.
                    if (oldAge == 0) {
                        updateLocalAccountInfoCompleteness(account, userInfoBean);
                    }
                } catch (ClientException e) {
                    account.setBirthday(oldAge);
                    account.setOpenAge(oldOpenAge);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setBirthday(oldAge);
                    account.setOpenAge(oldOpenAge);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Optimistic; an old value of 0 counts as unset and triggers the completeness refresh after
     * success.
     */
    public Controller updateAffective(final Account account, final int affective, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                final int oldAffective = account.getAffective();
                try {
                    account.setAffective(affective);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateAffective(controller.getTag(), affective);

                    callNext(controller, true);
                    callComplete(controller);

                    if (oldAffective == 0) {
                        updateLocalAccountInfoCompleteness(account, userInfoBean);
                    }
                } catch (ClientException e) {
                    account.setAffective(oldAffective);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setAffective(oldAffective);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Same pattern as updateAffective, with horoscope; an old value of 0 triggers the completeness
     * refresh.
     */
    public Controller updateHoroscope(final Account account, final int horoscope, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                final int oldHoroscope = account.getHoroscope();
                try {
                    account.setHoroscope(horoscope);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateHoroscope(controller.getTag(), horoscope);

                    callNext(controller, true);
                    callComplete(controller);

                    if (oldHoroscope == 0) {
                        updateLocalAccountInfoCompleteness(account, userInfoBean);
                    }
                } catch (ClientException e) {
                    account.setHoroscope(oldHoroscope);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setHoroscope(oldHoroscope);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Same pattern with a long occupation id; an old id of 0 triggers the completeness refresh.
     */
    public Controller updateOccupation(final Account account, final long occupation, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                final long oldOccupation = account.getOccupation();
                try {
                    account.setOccupation(occupation);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateOccupation(controller.getTag(), occupation);

                    callNext(controller, true);
                    callComplete(controller);

                    if (oldOccupation == 0) {
                        updateLocalAccountInfoCompleteness(account, userInfoBean);
                    }
                } catch (ClientException e) {
                    account.setOccupation(oldOccupation);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setOccupation(oldOccupation);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Optimistic update of both the city id and the city name, restored together on failure. Only
     * the id is sent; the name is kept locally. Unlike the other updates, completeness is
     * refreshed before the listener is completed, and the trigger is an empty old city name rather
     * than an id of 0.
     */
    public Controller updateCity(final Account account, final int cityId, final String cityName, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                final String oldCityName = account.getCityName();
                final int oldCityId = account.getCityId();
                try {
                    account.setCityId(cityId);
                    account.setCityName(cityName);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    // Only cityId reaches the server; cityName must match it, because nothing here
                    // checks that they agree.
                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateCity(controller.getTag(), cityId);

                    if (TextUtils.isEmpty(oldCityName)) {
                        updateLocalAccountInfoCompleteness(account, userInfoBean);
                    }

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    account.setCityName(oldCityName);
                    account.setCityId(oldCityId);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setCityName(oldCityName);
                    account.setCityId(oldCityId);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Optimistic; an old text that is null or empty counts as unset and triggers the completeness
     * refresh.
     */
    public Controller updateSignText(final Account account, final String signText, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                final String oldSignText = account.getSignText();
                try {
                    account.setSignText(signText);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateSignText(controller.getTag(), signText);

                    callNext(controller, true);
                    callComplete(controller);

                    if (TextUtils.isEmpty(oldSignText)) {
                        updateLocalAccountInfoCompleteness(account, userInfoBean);
                    }
                } catch (ClientException e) {
                    account.setSignText(oldSignText);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setSignText(oldSignText);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Same pattern as updateSignText, for interests.
     */
    public Controller updateInterest(final Account account, final String interest, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                final String oldInterest = account.getInterest();
                try {
                    account.setInterest(interest);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateInterest(controller.getTag(), interest);

                    callNext(controller, true);
                    callComplete(controller);

                    if (TextUtils.isEmpty(oldInterest)) {
                        updateLocalAccountInfoCompleteness(account, userInfoBean);
                    }
                } catch (ClientException e) {
                    account.setInterest(oldInterest);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setInterest(oldInterest);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Same pattern as updateSignText, for haunts.
     */
    public Controller updateHaunts(final Account account, final String haunts, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                final String oldHaunts = account.getHaunts();
                try {
                    account.setHaunts(haunts);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateHaunts(controller.getTag(), haunts);

                    callNext(controller, true);
                    callComplete(controller);

                    if (TextUtils.isEmpty(oldHaunts)) {
                        updateLocalAccountInfoCompleteness(account, userInfoBean);
                    }
                } catch (ClientException e) {
                    account.setHaunts(oldHaunts);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setHaunts(oldHaunts);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Stores the full breed objects locally but sends only their ids, in list order. An old list
     * that is null or empty triggers the completeness refresh. A null wantBreeds is stored first,
     * then throws in the id loop, and the generic catch puts back the old list.
     */
    public Controller updateWantBreeds(final Account account, final List<PetBreedBean> wantBreeds, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                // The old list comes from getWantBreedIds, and a failure writes that same list
                // back through setWantBreeds.
                final List<PetBreedBean> oldWantBreeds = account.getWantBreedIds();
                try {
                    account.setWantBreeds(wantBreeds);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    // Example: breeds with ids 7 and 3 become [7, 3]; duplicates are sent as
                    // given.
                    List<Long> ids = new ArrayList<Long>();
                    for (PetBreedBean petBreedBean : wantBreeds) {
                        ids.add(petBreedBean.id);
                    }

                    UserInfoBean userInfoBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateWantBreedIds(controller.getTag(), ids);

                    callNext(controller, true);
                    callComplete(controller);

                    if (oldWantBreeds == null || oldWantBreeds.size() == 0) {
                        updateLocalAccountInfoCompleteness(account, userInfoBean);
                    }
                } catch (ClientException e) {
                    account.setWantBreeds(oldWantBreeds);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, e);
                } catch (Exception e) {
                    account.setWantBreeds(oldWantBreeds);
                    account.updateToLoginAccount();

                    EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Records how many months a pet type has been raised. runDataController is given null cache
     * params, so nothing is cached. In onPostRun the login account's completeness is updated and
     * its pet-life list is edited on a copy: the entry whose raceId equals raiseType gets the new
     * months, otherwise a new entry is appended. Three events then announce the completeness,
     * account and pet age changes.
     */
    public Controller updatePetLife(final Account account, final int raiseType, final int months, final Listener<CompletenessBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<CompletenessBean>() {

            @Override
            public CompletenessBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).updatePetLife(controller.getTag(), raiseType, months);
            }

            @Override
            public void onPostRun(Controller controller, CompletenessBean result) {
                super.onPostRun(controller, result);

                Account loginAccount = AccountManager.getInstance().getLoginAccount();
                // result must be non-null here; its completeness values replace the login
                // account's values directly.
                loginAccount.setCompleteness(result.completeness);
                loginAccount.setCompletenessCoin(result.completenessCoin);
                // The list itself is copied so the account's current list is not changed in place
                // before setPetLifes. The PetLifeBean objects are shared, though, so a matching
                // entry is edited directly.
                List<PetLifeBean> lifes = new ArrayList<PetLifeBean>(loginAccount.getPetLifes());

                boolean has = false;
                // Example: [{raceId 1, 12}] with raiseType 2 and months 6 becomes [{1,12},{2,6}],
                // and with raiseType 1 it becomes [{1,6}]. The loop stops at the first match.
                for (PetLifeBean lifeBean : lifes) {
                    if (lifeBean.raceId == raiseType) {
                        has = true;
                        lifeBean.petLife = months;
                        break;
                    }

                }

                if (!has) {
                    PetLifeBean petLifeBean = new PetLifeBean();
                    petLifeBean.raceId = raiseType;
                    petLifeBean.petLife = months;
                    lifes.add(petLifeBean);
                }

                loginAccount.setPetLifes(lifes);

                loginAccount.updateToLoginAccount();

                EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoCompletenessEvent());

                EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());

                EventBusUtil.getInstance().getCommonEventBus().post(new RaisePetAgeChangeEvent());
            }
        });

    }

    /**
     * Sends the background for id with the fixed argument 1, the same 1 that userBackgroundList
     * passes; nothing local is changed.
     */
    public Controller backgroundUpdate(final Account account, final long id, final String background, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    account.getHttpStoreManager().getStore(HttpUserStore.class).userBackgroundUpdate(controller.getTag(), id, 1, background);

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Backgrounds are cached only for page 1; later pages always go to the network. The cache key
     * holds pageNo, pageSize and the constant 1. The screen density from ScreenUtils.getDpi is
     * sent with the request. A null server result becomes a ClientException with no message,
     * instead of an empty bean.
     */
    public Controller userBackgroundList(final Account account, final int pageNo, final int pageSize, final boolean needCache, final Listener<GetChatBackGroundListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);

        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        // For pages after the first, needCache is ignored and no cached delivery or cache failure
        // is reported.
        if (pageNo == 1 && needCache) {
            CacheResult<GetChatBackGroundListBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(GetChatBackGroundListBean.class, "UserBackgroundList", pageNo, pageSize, 1);
            if (cacheResult != null && cacheResult.result != null) {
                callCacheComplete(controller, cacheResult.result);
                isCallCache.set(true);
            }
        }
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    if (pageNo == 1 && needCache) {
                        if (!isCallCache.get()) {
                            CacheResult<GetChatBackGroundListBean> cacheResult = account.getHttpCacheStoreManager().getFileCache(GetChatBackGroundListBean.class, "UserBackgroundList", pageNo, pageSize, 1);
                            if (cacheResult != null && cacheResult.result != null) {
                                callCacheComplete(controller, cacheResult.result);
                            } else {
                                callCacheFail(controller);
                            }
                        }
                    }

                    runToAsyncThreadWithHttp(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (!controller.isCancel()) {
                                    GetChatBackGroundListBean result = account.getHttpStoreManager().getStore(HttpUserStore.class).userBackgroundList(controller.getTag(), pageNo, 1, pageSize, ScreenUtils.getDpi(BaseApplication.app));
                                    if (result == null) {
                                        // Goes to the ClientException catch, so the listener gets
                                        // an error with no resource message.
                                        throw new ClientException();
                                    }
                                    if (result.backgrounds == null) {
                                        result.backgrounds = new ArrayList<>();
                                    }

                                    callNext(controller, result);
                                    callComplete(controller);

                                    // Page 1 is saved even when needCache is false, so a later
                                    // call that asks for the cache still finds it.
                                    if (pageNo == 1) {
                                        account.getHttpCacheStoreManager().saveCache(result, "UserBackgroundList", pageNo, pageSize, 1);
                                    }
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });

        return controller;
    }

    /**
     * Optimistic like the profile updates, but no events are posted, so AccountInfoChangeEvent
     * listeners are not told of the change or of a rollback.
     */
    public Controller updateNoticeSetting(final Account account, final int noticeSetting, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                final int oldNoticeSetting = account.getNoticeSetting();
                try {
                    account.setNoticeSetting(noticeSetting);
                    account.updateToLoginAccount();

                    account.getHttpStoreManager().getStore(HttpUserStore.class).updateNoticeSetting(controller.getTag(), noticeSetting);

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    account.setNoticeSetting(oldNoticeSetting);
                    account.updateToLoginAccount();

                    callError(controller, e);
                } catch (Exception e) {
                    account.setNoticeSetting(oldNoticeSetting);
                    account.updateToLoginAccount();

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
                }
            }
        });

        return controller;
    }

    /**
     * Returns only the address field of the response; a null response throws inside run.
     */
    public Controller getDeliveryAddress(final Account account, final Listener<DeliveryAddressBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<DeliveryAddressBean>() {

            @Override
            public DeliveryAddressBean run(Controller controller) {

                GetDeliveryAddressBean deliveryAddressBean = account.getHttpStoreManager().getStore(HttpUserStore.class).getDeliveryAddress(controller.getTag());

                return deliveryAddressBean.address;
            }
        });
    }

    /**
     * id picks the address to update; the returned IdBean is passed through unchanged.
     */
    public Controller updateDeliveryAddress(final Account account, final long id, final String userName, final String phone, final String areaName, final int cityId, final String address, final String post, final Listener<IdBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {

            @Override
            public IdBean run(Controller controller) {
                IdBean result = account.getHttpStoreManager().getStore(HttpUserStore.class).updateDeliveryAddress(controller.getTag(), id, userName, phone, areaName, cityId, address, post);

                return result;
            }
        }, R.string.pet_text_2384);
    }

    /**
     * Command with no local effect; the trailing resource id goes to runCommandController.
     */
    public Controller deleteDeliveryAddress(final Account account, final long id, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).deleteDeliveryAddress(controller.getTag(), id);
            }
        }, R.string.pet_text_2349);
    }

    /**
     * Only the server marks the default; cached address lists are not touched.
     */
    public Controller setDefaultDeliveryAddress(final Account account, final long id, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).setDefaultDeliveryAddress(controller.getTag(), id);
            }
        }, R.string.pet_text_2349);
    }

    /**
     * Cached under the fixed key "DeliveryAddressList"; the same isNeedCache value fills both
     * cache flags of ControllerCacheParams.
     */
    public Controller getDeliveryAddressList(final Account account, final boolean isNeedCache, final Listener<GetDeliveryAddressListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "DeliveryAddressList"), account, listener, new ControllerRunnable<GetDeliveryAddressListBean>() {
            @Override
            public GetDeliveryAddressListBean run(Controller controller) {

                GetDeliveryAddressListBean result = account.getHttpStoreManager().getStore(HttpUserStore.class).getDeliveryAddressList(controller.getTag());

                return result;
            }
        });
    }

    /**
     * Coordinates are sent as longs in millionths of a degree, truncated toward zero: lat
     * 39.904211 becomes 39904211, and -0.0000015 becomes -1. The runnable always returns true, so
     * a failure must surface as an exception from the store.
     */
    public Controller updateLocation(final Account account, final double lat, final double lng, final String addr, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {

                account.getHttpStoreManager().getStore(HttpUserStore.class).updateLocation(controller.getTag(), (long) (lat * 1E6), (long) (lng * 1E6), addr);

                return true;
            }
        }, R.string.pet_text_2280);
    }

    /**
     * Blocks a user. The events for losing attention and special attention are posted before the
     * request, but the UserBean flags are not changed here, so the rollback reads the same
     * isAttention and isSpecialAttention values and posts the opposite events. After success, the
     * chat entry is marked as not followed, the stored relation is updated, and the unfollow
     * notice is shown only if the user was followed.
     */
    public Controller setBlack(final Account account, final UserBean user, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                try {
                    // An effectively final local, so the DB runnable can read it after the
                    // request.
                    boolean isAttention = user.isAttention();
                    if (isAttention) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
                    }

                    boolean isSpecialAttention = user.isSpecialAttention();
                    if (isSpecialAttention) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
                    }

                    // Posted after the attention events and before the request, so listeners see
                    // the block straight away.
                    EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));

                    account.getHttpStoreManager().getStore(HttpUserStore.class).setBlack(controller.getTag(), user.uid);

                    callNext(controller, true);
                    callComplete(controller);

                    runToAsyncCommandQueueWithDB(new Runnable() {

                        @Override
                        public void run() {
                            ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, false);
                            // Stores user.relation exactly as it is on the bean; this method does
                            // not change it.
                            account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);

                            if (isAttention) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_1113), PetStringUtil.getString(R.string.pet_text_1113),
                                                PetStringUtil.getString(R.string.pet_text_1113)));

                            }

                            EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));

                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        }
                    });
                } catch (ClientException e) {
                    // The flags were never changed, so these reads return the same values as
                    // before the request and decide which events to post back.
                    boolean isAttention = user.isAttention();
                    if (isAttention) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
                    }
                    boolean isSpecialAttention = user.isSpecialAttention();
                    if (isSpecialAttention) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
                    }
                    EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserUnSetEvent(user));

                    callError(controller, e);
                } catch (Exception e) {
                    boolean isAttention = user.isAttention();
                    if (isAttention) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
                    }
                    boolean isSpecialAttention = user.isSpecialAttention();
                    if (isSpecialAttention) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
                    }
                    EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserUnSetEvent(user));
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2385)));
                }
            }
        });

        return controller;
    }

    /**
     * Optimistic unblock: BlackUserUnSetEvent is posted first and BlackUserSetEvent on failure. No
     * relation, DB row or chat entry is changed.
     */
    public Controller cancelBlack(final Account account, final UserBean user, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserUnSetEvent(user));

                    account.getHttpStoreManager().getStore(HttpUserStore.class).cancelBlack(controller.getTag(), user.uid);

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {

                    EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));

                    callError(controller, e);
                } catch (Exception e) {

                    EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2386)));
                }
            }
        });

        return controller;
    }

    /**
     * Cached per page through ControllerCacheParams, keyed by "BlackList", pageNo and pageSize.
     */
    public Controller getBlackList(Account account, boolean isNeedCache, final int pageNo, final int pageSize, final Listener<GetBlackUserList> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "BlackList", pageNo, pageSize), account, listener, new ControllerRunnable<GetBlackUserList>() {
            @Override
            public GetBlackUserList run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).getBlackList(controller.getTag(), pageNo, pageSize);
            }
        });
    }

    /**
     * Pages through the Sina bilateral friends API 20 at a time, uploads friends not yet recorded
     * as uploaded, and splits the result into invited and unInvite lists. Uploaded ids are kept in
     * SystemPreferencesStore between runs, so each friend is sent once. The loop ends on an empty
     * page, an API error, a failed upload or a cancel. The users then returned by
     * getUploadWeiboContactsUser move from the collected friends into invited.
     */
    public Controller syncSinaContacts(final Account account, final String sinaAccessToken, final String sinaUid, final Listener<InviteFriendsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {

                    // allWeiboContacts gathers every friend seen that is already uploaded;
                    // weiboContacts holds only the new friends on the current page.
                    LinkedList<String> uploadedWeiboContact = SystemPreferencesStore.getInstance().getUploadedWeiboContact(BaseApplication.app);

                    LinkedList<ContactUserBean> allWeiboContacts = new LinkedList<ContactUserBean>();

                    LinkedList<ContactUserBean> weiboContacts = new LinkedList<ContactUserBean>();

                    int page = 1;

                    loop: while (true) {
                        // The page size of 20 is fixed; page starts at 1 and moves on only after a
                        // page has been fully handled.
                        GetSinaFriendsBean friendsBean = account.getHttpStoreManager().getStore(HttpSinaStore.class).getBilateral(controller.getTag(), sinaAccessToken, sinaUid, page, 20);

                        // error_code 0 marks a good response. Any other code, or a null body, ends
                        // the loop without an error, and the method still goes on to the final
                        // lookup.
                        if (friendsBean != null && friendsBean.error_code == 0) {
                            List<SinaFriendBean> sinaFriends = friendsBean.users;
                            if (sinaFriends == null || sinaFriends.isEmpty()) {
                                break loop;
                            }
                            for (SinaFriendBean sinaFriendBean : sinaFriends) {
                                ContactUserBean weiboContactBean = new ContactUserBean();

                                // A non-empty remark wins over the friend's name. account is the
                                // numeric Sina id as text, and it is the key used both for upload
                                // tracking and for matching.
                                weiboContactBean.name = TextUtils.isEmpty(sinaFriendBean.remark) ? sinaFriendBean.name : sinaFriendBean.remark;
                                weiboContactBean.account = String.valueOf(sinaFriendBean.id);
                                weiboContactBean.icon = sinaFriendBean.profile_image_url;

                                if (uploadedWeiboContact.contains(weiboContactBean.account)) {
                                    allWeiboContacts.add(weiboContactBean);
                                } else {
                                    weiboContacts.add(weiboContactBean);
                                }
                            }

                            // No new friends on this page, so the upload is skipped and the next
                            // page is read.
                            if (weiboContacts.isEmpty()) {
                                page += 1;
                                continue;
                            }

                            UploadContactsBean uploadWeiboContactBeans = new UploadContactsBean();

                            uploadWeiboContactBeans.list = weiboContacts;

                            // Cancel is checked just before each upload; it stops further uploads,
                            // and the check after the loop then ends the method without calling
                            // the listener.
                            if (controller.isCancel()) {
                                break loop;
                            }

                            boolean success = account.getHttpStoreManager().getStore(HttpUserStore.class).weiboContactsUserUpload(controller.getTag(), uploadWeiboContactBeans);

                            // Ids are recorded and saved only after a successful upload, so a
                            // failed batch is retried on the next run. A failure ends the loop
                            // rather than retrying now.
                            if (success) {
                                for (ContactUserBean contactUserBean : weiboContacts) {
                                    uploadedWeiboContact.add(contactUserBean.account);
                                }

                                SystemPreferencesStore.getInstance().saveUploadedWeiboContact(BaseApplication.app, uploadedWeiboContact);

                                allWeiboContacts.addAll(weiboContacts);

                                // Cleared so that weiboContacts holds only the next page's new
                                // friends.
                                weiboContacts.clear();

                                page += 1;
                            } else {
                                break loop;
                            }
                        } else {
                            break loop;
                        }
                    }

                    if (controller.isCancel()) {
                        return;
                    }

                    GetContactUsersBean getPhoneContactUsersBean = account.getHttpStoreManager().getStore(HttpUserStore.class).getUploadWeiboContactsUser(controller.getTag());
                    // A null response or list reports a ClientException with no message.
                    if (getPhoneContactUsersBean == null || getPhoneContactUsersBean.users == null) {
                        callError(controller, new ClientException());
                        return;
                    }

                    // weiboContacts is reused to gather the matched users for the invited list.
                    weiboContacts.clear();

                    // For each returned user, the first collected friend with the same account is
                    // removed and the returned bean is put at the front. Example: returned [X,Y],
                    // both matched, gives invited [Y,X]; friends not returned stay in unInvite.
                    for (ContactUserBean contactUserBean : getPhoneContactUsersBean.users) {
                        Iterator<ContactUserBean> iterator = allWeiboContacts.iterator();
                        while (iterator.hasNext()) {
                            ContactUserBean weiboContact = iterator.next();
                            if (contactUserBean.account.equals(weiboContact.account)) {
                                iterator.remove();
                                weiboContacts.addFirst(contactUserBean);
                                break;
                            }
                        }
                    }

                    InviteFriendsBean inviteFriendsBean = new InviteFriendsBean();

                    inviteFriendsBean.invited = weiboContacts;
                    inviteFriendsBean.unInvite = allWeiboContacts;

                    callNext(controller, inviteFriendsBean);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);

                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2387)));
                }
            }
        });

        return controller;
    }

    /**
     * Reads every contact and its phone numbers from the contacts provider, uploads numbers not
     * yet recorded as uploaded in batches, then asks the server which uploaded numbers it returns
     * as users. Both cursors are closed in finally whatever happens. A missing contacts permission
     * surfaces as SecurityException and is reported with its own message.
     */
    public Controller syncPhoneContacts(final Account account, final Context context, final Listener<InviteFriendsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                LinkedList<ContactUserBean> allPhoneContacts = new LinkedList<ContactUserBean>();

                LinkedList<ContactUserBean> phoneContacts = new LinkedList<ContactUserBean>();

                Cursor cursor = null;
                Cursor phone = null;
                try {
                    // Numbers uploaded in earlier runs are loaded first, so this run sends only
                    // numbers it has not recorded yet.
                    LinkedList<String> uploadedPhoneContact = SystemPreferencesStore.getInstance().getUploadedPhoneContact(BaseApplication.app);

                    // A null cursor skips the loop and goes straight to the leftover upload and
                    // the lookup.
                    cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    boolean needBreak = false;
                    while (cursor != null && cursor.moveToNext()) {
                        // The previous contact's phone cursor is closed before a new one is
                        // opened, so at most two cursors are open at once.
                        if (phone != null) {
                            if (!phone.isClosed()) {
                                phone.close();
                            }
                            phone = null;
                        }
                        long contact_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        // The contact id is put into the selection directly as a number.
                        phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contact_id, null, null);
                        while (phone != null && phone.moveToNext()) {
                            String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                // Removes spaces, dashes and the text "+86" anywhere in the
                                // number, so "+86 123-4567" becomes "1234567" and matches an
                                // earlier upload of the same number written another way.
                                phoneNumber = phoneNumber.replace(" ", "");
                                phoneNumber = phoneNumber.replace("-", "");
                                phoneNumber = phoneNumber.replace("+86", "");

                                ContactUserBean contactBean = new ContactUserBean();
                                contactBean.name = name;
                                contactBean.account = phoneNumber;

                                // The same number under two contacts gives two beans. contains
                                // checks only numbers recorded by earlier runs or by batches
                                // already uploaded in this run.
                                if (uploadedPhoneContact.contains(phoneNumber)) {
                                    allPhoneContacts.add(contactBean);
                                } else {
                                    phoneContacts.add(contactBean);
                                }
                            }

                            // Upload contacts in batches of 100
                            if (phoneContacts.size() == 100) {
                                UploadContactsBean uploadContactsBean = new UploadContactsBean();

                                uploadContactsBean.list = phoneContacts;

                                if (controller.isCancel()) {
                                    // needBreak carries a cancel or a failed upload out of the
                                    // inner phone loop, so the outer contact loop stops as well.
                                    needBreak = true;
                                    break;
                                }

                                boolean success = account.getHttpStoreManager().getStore(HttpUserStore.class).contactsUserUpload(controller.getTag(), uploadContactsBean);

                                if (success) {
                                    for (ContactUserBean contactUserBean : phoneContacts) {
                                        uploadedPhoneContact.add(contactUserBean.account);
                                    }

                                    // Saved after every batch, so a crash later in the run does
                                    // not cause the batches already sent to be uploaded again.
                                    SystemPreferencesStore.getInstance().saveUploadedPhoneContact(BaseApplication.app, uploadedPhoneContact);

                                    allPhoneContacts.addAll(phoneContacts);

                                    phoneContacts.clear();
                                } else {
                                    needBreak = true;
                                    break;
                                }
                            }
                        }
                        if (needBreak) {
                            break;
                        }
                    }

                    // Sends the last partial batch of fewer than 100. If this upload fails, its
                    // numbers are neither recorded nor added to allPhoneContacts, so they appear
                    // in neither result list.
                    if (!phoneContacts.isEmpty()) {
                        UploadContactsBean uploadContactsBean = new UploadContactsBean();

                        uploadContactsBean.list = phoneContacts;

                        if (!controller.isCancel()) {
                            boolean success = account.getHttpStoreManager().getStore(HttpUserStore.class).contactsUserUpload(controller.getTag(), uploadContactsBean);

                            if (success) {
                                for (ContactUserBean contactUserBean : phoneContacts) {
                                    uploadedPhoneContact.add(contactUserBean.account);
                                }

                                SystemPreferencesStore.getInstance().saveUploadedPhoneContact(BaseApplication.app, uploadedPhoneContact);

                                allPhoneContacts.addAll(phoneContacts);

                                phoneContacts.clear();
                            }
                        }
                    }

                    // A cancel ends the method without calling the listener; the finally block
                    // still closes the cursors.
                    if (controller.isCancel()) {
                        return;
                    }

                    GetContactUsersBean getPhoneContactUsersBean = account.getHttpStoreManager().getStore(HttpUserStore.class).getUploadContactsUser(controller.getTag());
                    if (getPhoneContactUsersBean == null || getPhoneContactUsersBean.users == null) {
                        callError(controller, new ClientException());
                        return;
                    }

                    phoneContacts.clear();

                    // Same matching as syncSinaContacts, except addLast keeps the server's order
                    // in invited.
                    for (ContactUserBean contactUserBean : getPhoneContactUsersBean.users) {
                        Iterator<ContactUserBean> iterator = allPhoneContacts.iterator();
                        while (iterator.hasNext()) {
                            ContactUserBean phoneContact = iterator.next();
                            if (contactUserBean.account.equals(phoneContact.account)) {
                                iterator.remove();
                                phoneContacts.addLast(contactUserBean);
                                break;
                            }
                        }
                    }

                    InviteFriendsBean inviteFriendsBean = new InviteFriendsBean();

                    inviteFriendsBean.invited = phoneContacts;
                    inviteFriendsBean.unInvite = allPhoneContacts;

                    callNext(controller, inviteFriendsBean);
                    callComplete(controller);
                } catch (SecurityException e) {
                    // Raised by the contacts query when the permission is missing at run time;
                    // reported with its own resource message instead of the generic one.
                    e.printStackTrace();
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2601)));
                } catch (ClientException e) {
                    callError(controller, e);

                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2387)));
                } finally {
                    // Runs on every exit, including the early returns after a cancel or a failed
                    // lookup.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    if (phone != null && !phone.isClosed()) {
                        phone.close();
                    }
                }
            }
        });

        return controller;
    }

    /**
     * Binds another login method to the account. Any password is hashed with accountText as the
     * suffix, the same rule login uses. Only type 1 marks the account as phone-bound afterwards;
     * other types change nothing locally.
     */
    public Controller accountBind(final Account account, final int type, final String accountText, final String verifyCodeText, final String passWord, final String thirdNameText, final String token, final long expireTime, final String countryCode, final Listener<IdBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
            @Override
            public IdBean run(Controller controller) {
                String encryptedPassWord;
                if (TextUtils.isEmpty(passWord)) {
                    encryptedPassWord = "";
                } else {
                    encryptedPassWord = getPassword(passWord.toLowerCase() + accountText);
                }

                return account.getHttpStoreManager().getStore(HttpUserStore.class).accountBind(controller.getTag(), type, accountText, verifyCodeText, encryptedPassWord, thirdNameText, token, expireTime, countryCode);
            }

            @Override
            public void onPostRun(Controller controller, IdBean result) {
                super.onPostRun(controller, result);

                if (type == 1) {
                    account.setIsBindPhone(true);
                    account.updateToLoginAccount();
                }
            }
        }, R.string.pet_text_272);
    }

    /**
     * Cached per page under "getRecommendUsers", pageNo and pageSize.
     */
    public Controller getRecommendUsers(Account account, boolean isNeedCache, final int pageNo, final int pageSize, final Listener<GetRecommendUsersBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "getRecommendUsers", pageNo, pageSize), account, listener, new ControllerRunnable<GetRecommendUsersBean>() {
            @Override
            public GetRecommendUsersBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).getRecommendUsers(controller.getTag(), pageNo, pageSize);
            }
        });
    }

    /**
     * Follows several users in one request by uid list; a null or empty list sends an empty list.
     * Unlike addFriend, no local flags, DB rows or events change.
     */
    public Controller attentionUsers(final Account account, final List<UserBean> users, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                List<Long> userIds = new ArrayList<Long>();
                if (users != null && !users.isEmpty()) {
                    for (UserBean user : users) {
                        userIds.add(user.uid);
                    }
                }

                return account.getHttpStoreManager().getStore(HttpUserStore.class).attentionUsers(controller.getTag(), userIds);
            }
        }, R.string.pet_text_2349);
    }

    /**
     * Cached per uid, time and pageSize; time and pageSize go straight to the store, and there is
     * no page number.
     */
    public Controller getMyPosts(Account account, boolean isNeedCache, final long uId, final long time, final int pageSize, final Listener<GetMyPostsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MyPosts", uId, time, pageSize), account, listener, new ControllerRunnable<GetMyPostsBean>() {

            @Override
            public GetMyPostsBean run(Controller controller) {
                GetMyPostsBean myPostsBean = account.getHttpStoreManager().getStore(HttpUserStore.class).getMyPosts(controller.getTag(), uId, time, pageSize);

                return myPostsBean;
            }
        });
    }

    /**
     * Same shape as getMyPosts, with a separate "MyPhotos" cache key.
     */
    public Controller getMyPhotos(Account account, boolean isNeedCache, final long uId, final long time, final int pageSize, final Listener<GetMyPostsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MyPhotos", uId, time, pageSize), account, listener, new ControllerRunnable<GetMyPostsBean>() {

            @Override
            public GetMyPostsBean run(Controller controller) {
                GetMyPostsBean myPhotoesBean = account.getHttpStoreManager().getStore(HttpUserStore.class).getMyPhotos(controller.getTag(), uId, time, pageSize);

                return myPhotoesBean;
            }
        });
    }

    /**
     * Cached per time and pageSize under "MyCollectList"; no uid, so the list always belongs to
     * the account.
     */
    public Controller getMyCollectList(Account account, boolean isNeedCache, final long time, final int pageSize, final Listener<GetMyCollectsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MyCollectList", time, pageSize), account, listener, new ControllerRunnable<GetMyCollectsBean>() {

            @Override
            public GetMyCollectsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).getMyCollectList(controller.getTag(), time, pageSize);
            }
        });
    }

    /**
     * CollectAddEvent is posted in onPreRun, before the request, and is not withdrawn if the
     * request fails.
     */
    public Controller collect(Account account, final int type, final long targetId, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new CollectAddEvent());
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).collect(controller.getTag(), type, targetId);
            }
        }, R.string.pet_text_2349);
    }

    /**
     * CollectDeleteEvent, carrying type and targetId, is posted before the request and is not
     * withdrawn on failure.
     */
    public Controller cancelCollect(Account account, final int type, final long targetId, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new CollectDeleteEvent(type, targetId));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).cancelCollect(controller.getTag(), type, targetId);
            }
        }, R.string.pet_text_2349);
    }

    /**
     * Sends the ids of the given CollectBeans; a null or empty list sends an empty list. No events
     * are posted.
     */
    public Controller cancelCollects(Account account, final List<CollectBean> collects, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {

                List<Long> ids = new ArrayList<Long>();
                if (collects != null && !collects.isEmpty()) {
                    for (CollectBean collect : collects) {
                        ids.add(collect.id);
                    }
                }

                return account.getHttpStoreManager().getStore(HttpUserStore.class).cancelCollects(controller.getTag(), ids);
            }
        }, R.string.pet_text_2349);
    }

    /**
     * Searches the server first; any exception there is swallowed and treated as no result. If the
     * server gives no users, the local user DB is searched instead, and its users are delivered
     * through callCacheComplete and then callComplete, so the listener receives the local result
     * as cached data rather than as a network result.
     */
    public Controller searchUserByKeyword(final Account account, final String keyword, final int type, final int pageNo, final int pageSize, final Listener<UserListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                UserListBean searchUserResult = null;
                try {
                    searchUserResult = account.getHttpStoreManager().getStore(HttpUserStore.class).getUserByKeyword(controller.getTag(), keyword, type, pageNo, pageSize);
                } catch (Exception e) {

                }

                try {
                    // Both null cases are turned into empty values so the emptiness check below
                    // works on any server outcome.
                    if (searchUserResult == null) {
                        searchUserResult = new UserListBean();
                    }
                    if (searchUserResult.users == null) {
                        searchUserResult.users = new ArrayList<UserBean>();
                    }

                    // Nothing found remotely: fall back to the local user database
                    if (searchUserResult.users.isEmpty()) {
                        final UserListBean finalSearchUserResult = searchUserResult;
                        runToAsyncCommandQueueWithDB(new Runnable() {

                            @Override
                            public void run() {
                                // Types 2, 3 and 4 are passed to the DB as a relation filter; any
                                // other type searches with relation 0.
                                int relation = 0;
                                if (type == 2 || type == 3 || type == 4) {
                                    relation = type;
                                }

                                List<UserBean> localUsers = account.getDBStoreManager().getUserDBStore().findUsersToDB(keyword, relation);
                                finalSearchUserResult.users.addAll(localUsers);
                                // count becomes the number of local hits, replacing any count the
                                // server returned.
                                finalSearchUserResult.count = localUsers.size();

                                callCacheComplete(controller, finalSearchUserResult);
                                callComplete(controller);
                            }
                        });
                    } else {
                        // The local DB is consulted only when the server returned nothing, so
                        // local and remote hits are never combined.
                        callNext(controller, searchUserResult);
                        callComplete(controller);
                    }
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * Saves a note on another user at the server, copies the returned nickname and the note onto
     * the shared UserBean, posts UserNoteEvent, then updates the chat entry's display name and the
     * DB note from the DB queue. Not optimistic: nothing local changes before the server answers.
     */
    public Controller updateUserNote(final Account account, final UserBean user, final String note, final Listener<NoteBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    NoteBean noteBean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateUserNote(controller.getTag(), user.uid, note);

                    // The nickname comes from the server response, so the bean shows what the
                    // server decided, and both fields are set before the listener is told.
                    user.nickName = noteBean.nickName;
                    user.note = note;

                    callNext(controller, noteBean);
                    callComplete(controller);

                    if (!TextUtils.isEmpty(user.note)) {
                        user.note = note;
                    } else {
                        user.nickName = noteBean.nickName;
                        user.note = note;
                    }

                    // Posted before the DB work, so UserNoteEvent handlers may run before the
                    // stored note changes.
                    EventBusUtil.getInstance().getCommonEventBus().post(new UserNoteEvent(user));

                    runToAsyncCommandQueueWithDB(new Runnable() {

                        @Override
                        public void run() {
                            // getDisplayName is read after the note change, so the chat entry
                            // shows the name derived from the new note.
                            ChatController.getInstance().updatePrivateChatUserNoteSync(account, user.uid, user.getDisplayName());
                            account.getDBStoreManager().getUserDBStore().updateUserNoteNameToDB(user.uid, note);

                            EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));

                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                        }
                    });

                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2349)));
                }
            }
        });

        return controller;
    }

    /**
     * Cached per type, time and pageSize. After a successful load the comments are marked read
     * through MessagingController. For type 5, the reviewNum counter stored in preferences is set
     * to 0 and ProfessionalTaskNumReadedEvent is posted, even when no counter was stored.
     */
    public Controller getUserComments(Account account, boolean isNeedCache, final int type, final long time, final int pageSize, final Listener<GetUserCommentsBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserComments", type, time, pageSize), account, listener, new ControllerRunnable<GetUserCommentsBean>() {

            @Override
            public GetUserCommentsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).getUserComments(controller.getTag(), type, time, pageSize);
            }

            @Override
            public void onPostRun(Controller controller, GetUserCommentsBean result) {
                super.onPostRun(controller, result);

                // A null second argument is passed on every load, whatever type was requested.
                MessagingController.getInstance().setReadedComment(account, null);

                if (type == 5) {
                    ReceiveProfessionalTaskNumBody professionalTaskNumBody = SystemPreferencesStore.getInstance().getReceiveProfessionalTaskNumBody(BaseApplication.app, account);
                    if (professionalTaskNumBody != null) {
                        professionalTaskNumBody.reviewNum = 0;
                        SystemPreferencesStore.getInstance().saveReceiveProfessionalTaskNumBody(BaseApplication.app, account, professionalTaskNumBody);
                    }

                    EventBusUtil.getInstance().getCommonEventBus().post(new ProfessionalTaskNumReadedEvent());
                }
            }
        });
    }

    /**
     * No cache params, so the data is always fetched.
     */
    public Controller getAuthInfo(Account account, Listener<AuthInfoBean> listener) {

        return runDataController(null, account, listener, new ControllerRunnable<AuthInfoBean>() {

            @Override
            public AuthInfoBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).getAuthInfo(controller.getTag());
            }
        });
    }

    /**
     * Wraps the single image path in a one-element list; a null path becomes a list holding null.
     */
    public Controller updateAuthInfo(Account account, final String authName, final String authPhone, final String authCardId, final String authCompany, final String authOccupation, final String authExplain, final String authImagePath, Listener<ContentBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ContentBean>() {

            @Override
            public ContentBean run(Controller controller) {

                List<String> images = new ArrayList<String>();
                images.add(authImagePath);
                return account.getHttpStoreManager().getStore(HttpUserStore.class).updateAuthInfo(controller.getTag(), authName, authPhone, authCardId, authCompany, authOccupation, authExplain, images);
            }
        }, R.string.pet_text_2384);
    }

    // MD5 of the input, signed by the native library; empty string on failure
    private String getPassword(String data) {
        String password = "";
        try {
            Context appContext = BaseApplication.app.getApplicationContext();

            // Example: logging in with password "Secret" and user "user1" gives the data
            // "secretuser1". Its MD5 is passed to sign3 with the constants false and 1, and the
            // result is both the stored password and the one sent to the server.
            password = NativeLibUtil.getInstance().sign3(appContext, false, MD5.md5(data), 1);
        } catch (Exception e) {
        }

        return password;
    }

    /**
     * Cached under the fixed key "Condition".
     */
    public Controller getCondition(Account account, final boolean isNeedCache, final Listener<ConditionListBean> listener) {

        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "Condition"), account, listener, new ControllerRunnable<ConditionListBean>() {

            @Override
            public ConditionListBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).getCondition(controller.getTag());
            }
        });
    }

    /**
     * Marks special attention, which also sets attention. oldRelation is read first. Relations 2
     * and 4 skip the attention event and the chat and DB updates, and keep attention on rollback;
     * any other relation gets all three and loses attention on failure. Special attention is
     * always cleared on failure.
     */
    public Controller specialAdd(final Account account, final UserBean user, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                // Read before the setters run, so the checks below see the relation as it was when
                // the call started.
                final int oldRelation = user.relation;
                try {
                    user.setSpecialAttention(true);
                    user.setAttention(true);

                    if (oldRelation != 2 && oldRelation != 4) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
                    }

                    // Posted for every relation, after the attention event when one is posted.
                    EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));

                    account.getHttpStoreManager().getStore(HttpUserStore.class).specialAdd(controller.getTag(), user.uid);

                    callNext(controller, true);
                    callComplete(controller);

                    runToAsyncCommandQueueWithDB(new Runnable() {

                        @Override
                        public void run() {
                            // The notice is shown for every relation; only the chat and DB updates
                            // depend on oldRelation.
                            EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_602), PetStringUtil.getString(R.string.pet_text_602), PetStringUtil.getString(R.string.pet_text_602)));

                            if (oldRelation != 2 && oldRelation != 4) {
                                ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, true);

                                account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);

                                EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));

                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            }
                        }
                    });
                } catch (ClientException e) {
                    user.setSpecialAttention(false);
                    if (oldRelation != 2 && oldRelation != 4) {
                        user.setAttention(false);
                        EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
                    }

                    EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));

                    callError(controller, e);
                } catch (Exception e) {
                    user.setSpecialAttention(false);
                    if (oldRelation != 2 && oldRelation != 4) {
                        user.setAttention(false);
                        EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
                    }

                    EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_695)));
                }
            }
        });

        return controller;
    }

    /**
     * Only the special flag changes; attention stays as it is. Optimistic, with rollback on
     * failure.
     */
    public Controller specialDel(final Account account, final UserBean user, final Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {

                try {
                    user.setSpecialAttention(false);
                    EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));

                    account.getHttpStoreManager().getStore(HttpUserStore.class).specialDel(controller.getTag(), user.uid);

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    user.setSpecialAttention(true);
                    EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));

                    callError(controller, e);
                } catch (Exception e) {
                    user.setSpecialAttention(true);
                    EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));

                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_654)));
                }
            }
        });

        return controller;
    }

    /**
     * Overload with caching on.
     */
    public Controller getWalletInfo(Account account, final Listener<UserWalletInfo> listener) {
        return getWalletInfo(account, true, listener);
    }

    /**
     * Cached under the fixed key "UserWalletInfo" when isNeedCache is true.
     */
    public Controller getWalletInfo(Account account, final boolean isNeedCache, final Listener<UserWalletInfo> listener) {

        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserWalletInfo"), account, listener, new ControllerRunnable<UserWalletInfo>() {

            @Override
            public UserWalletInfo run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).walletInfo(controller.getTag());
            }
        });
    }

    /**
     * uId is the user the setting applies to; nothing local is stored.
     */
    public Controller updateChatPrivacy(final Account account, final long uId, final int privacy, Listener<Boolean> listener) {

        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).updateChatPrivacy(controller.getTag(), uId, privacy);
            }
        }, R.string.pet_text_2256);
    }

    /**
     * Not cached. The resource id is passed as the trailing argument to runDataController.
     */
    public Controller getChatPrivacy(final Account account, final long uId, Listener<ChatPrivacyBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<ChatPrivacyBean>() {

            @Override
            public ChatPrivacyBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).getChatPrivacy(controller.getTag(), uId);
            }
        }, R.string.pet_text_2257);
    }

    /**
     * Not cached, so every call requests a fresh code.
     */
    public Controller getVerifyCode(final Account account, final String accountName, Listener<VerifyCodeBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<VerifyCodeBean>() {

            @Override
            public VerifyCodeBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).getVerifyCode(controller.getTag(), accountName);
            }
        });
    }

    /**
     * Always cached under "bindList"; callers cannot turn caching off.
     */
    public Controller bindList(final Account account, final Listener<GetBindAccountsBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "bindList"), account, listener, new ControllerRunnable<GetBindAccountsBean>() {

            @Override
            public GetBindAccountsBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).bindList(controller.getTag());
            }
        });
    }

    /**
     * The password is hashed with the new mobile as the suffix. After success the account argument
     * is marked phone-bound and persisted.
     */
    public Controller updateBindPhone(final Account account, final String mobile, final String verifyCode, final String password, final String countryCode, final Listener<IdBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {

            @Override
            public IdBean run(Controller controller) {

                String encryptedPassWord;
                if (TextUtils.isEmpty(password)) {
                    encryptedPassWord = "";
                } else {
                    encryptedPassWord = getPassword(password.toLowerCase() + mobile);
                }
                return account.getHttpStoreManager().getStore(HttpUserStore.class).updateBindPhone(controller.getTag(), mobile, verifyCode, encryptedPassWord, countryCode);
            }

            @Override
            public void onPostRun(Controller controller, IdBean result) {
                super.onPostRun(controller, result);
                account.setIsBindPhone(true);
                account.updateToLoginAccount();
            }
        }, R.string.pet_text_272);
    }

    /**
     * Removes the binding named by accountId on the server only; the phone-bound flag is not
     * changed locally.
     */
    public Controller cancelBind(final Account account, final long accountId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).cancelBind(controller.getTag(), accountId);
            }
        }, R.string.pet_text_2388);
    }

    /**
     * Command with no cache, so each call asks the server for the current appeal state.
     */
    public Controller appealUpdateBindPhoneStatus(final Account account, final Listener<StateBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<StateBean>() {

            @Override
            public StateBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).appealUpdateBindPhoneStatus(controller.getTag());
            }
        });
    }

    /**
     * Uploads the selected images through uploadImages starting at index 0, collecting their URLs
     * into mImageUrls, and only then sends the appeal. The first runnable continues after the
     * upload and the second reports a fixed upload error. The password is hashed twice, once with
     * each mobile as the suffix, and the image URLs are joined with a trailing comma.
     */
    public Controller appealUpdateBindPhone(final Account account, final String countryCode, final String oldMobile, final String newMobile, final String password, final String newPassWord, final String realName,
                    final String userName, final String regAddress, final String regTime, final LinkedList<Uri> selectedImages, Listener<Boolean> listener) {
        final Controller appealController = new Controller(account, listener);
        callStart(appealController);

        final List<String> mImageUrls = new ArrayList<String>();
        uploadImages(account, 0, selectedImages, mImageUrls, new Runnable() {

            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A cancel during the upload skips the request and calls no listener
                            // method.
                            if (!appealController.isCancel()) {
                                String imageUrls = "";
                                for (String url : mImageUrls) {
                                    // Example: ["a","b"] becomes "a,b," and an empty list becomes
                                    // "".
                                    imageUrls += url + ",";
                                }
                                // password must be non-null, because toLowerCase is called without
                                // an empty check.
                                String oldPassWord = getPassword(password.toLowerCase() + oldMobile);
                                String rehashedPassWord = getPassword(password.toLowerCase() + newMobile);
                                boolean appealUpdateBindPhone = account.getHttpStoreManager().getStore(HttpUserStore.class).appealUpdateBindPhone(appealController.getTag(), countryCode, oldMobile, newMobile, oldPassWord, rehashedPassWord, realName, userName, regAddress, regTime, imageUrls);

                                callNext(appealController, appealUpdateBindPhone);
                                callComplete(appealController);
                            }
                        } catch (ClientException e) {
                            callError(appealController, e);
                        } catch (Exception e) {
                            callError(appealController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                        }
                    }
                });
            }
        }, new Runnable() {

            @Override
            public void run() {
                callError(appealController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });

        return appealController;
    }

    /**
     * Command with no cache, so the user center is fetched on every call.
     */
    public Controller userCenter(final Account account, final Listener<UserCenterBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<UserCenterBean>() {

            @Override
            public UserCenterBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).userCenter(controller.getTag());
            }
        });
    }

    /**
     * tids is passed through as one string. The result is cached under the fixed key "makeTools",
     * which does not include tids.
     */
    public Controller makeTools(final Account account, final String tids, final Listener<Boolean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "makeTools"), account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).makeTools(controller.getTag(), tids);
            }
        });
    }

    /**
     * Always cached under "getKnowledgeToolList".
     */
    public Controller getKnowledgeToolList(final Account account, final Listener<KnowledgeToolsGroupListBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "getKnowledgeToolList"), account, listener, new ControllerRunnable<KnowledgeToolsGroupListBean>() {

            @Override
            public KnowledgeToolsGroupListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).getKnowledgeToolList(controller.getTag());
            }
        });
    }

    /**
     * Takes the listener before the paging arguments, unlike the other list methods; cached per
     * page.
     */
    public Controller getUserCommunity(final Account account, final Listener<UserCommunityBean> listener, final int pageNo, final int pageSize) {
        return runDataController(new ControllerCacheParams(true, true, "getUserCommunity", pageNo, pageSize), account, listener, new ControllerRunnable<UserCommunityBean>() {

            @Override
            public UserCommunityBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).getUserCommunity(controller.getTag(), pageNo, pageSize);
            }
        });
    }

    /**
     * Cached under the key string as written plus uId, time and pageSize.
     */
    public Controller getLikeUsers(Account account, boolean isNeedCache, final long uId, final long time, final int pageSize, final Listener<GetLikeUsersBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "LikeUsers_3_8", uId, time, pageSize), account, listener, new ControllerRunnable<GetLikeUsersBean>() {

            @Override
            public GetLikeUsersBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).getLikeUsers(controller.getTag(), uId, time, pageSize);
            }
        });
    }

    /**
     * Cached per id, time and pageSize under "postArticles".
     */
    public Controller postArticles(Account account, boolean isNeedCache, final long id, final long time, final int pageSize, Listener<GetMomentsPostListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "postArticles", id, time, pageSize), account, listener, new ControllerRunnable<GetMomentsPostListBean>() {

            @Override
            public GetMomentsPostListBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpUserStore.class).postArticles(controller.getTag(), id, time, pageSize);
            }
        });
    }

    /**
     * Cached per page under "getAuthUserList", pageNo and pageSize.
     */
    public Controller getAuthUserList(Account account, boolean isNeedCache, final int pageNo, final int pageSize, final Listener<UserInfoListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "getAuthUserList", pageNo, pageSize), account, listener, new ControllerRunnable<UserInfoListBean>() {

            @Override
            public UserInfoListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpUserStore.class).getAuthUserList(controller.getTag(), pageNo, pageSize);
            }
        });
    }
}
