/*
 * Bridges app screens to a third-party login and sharing library, and keeps two bundled logo
 * images saved on disk for shares to use. When the activity is created it writes each logo to a
 * file if its static path is empty or the file check fails, and it records the new path in a save
 * callback. Most other calls go to the ShareUtils instance for the manager's current activity.
 * Their callbacks are wrapped so that failures are logged and a null listener is tolerated.
 * Sharing to another app user instead goes through MessagingController as the logged-in account,
 * and release cancels a pending logo save.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.IShareInterface;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

/**
 * Implements the share interface by delegation, so it adds nothing beyond logging, null-listener
 * guards and a client check before WeChat shares. The ModuleManager passed in supplies the
 * activity for every library call and, for WeChat Moments, the dialog module.
 */
public class ThirdShareModule extends BaseModule implements IShareInterface {
    /**
     * Static, so it is shared by every instance and outlives any one activity in the process. It
     * stays null until the first logo save reports success. Readers must therefore handle null, or
     * a path that was set earlier whose file has since gone.
     */
    public static String LOGO_IMAGE_PATH;

    /**
     * Same caching rule as LOGO_IMAGE_PATH, but for the Weibo icon, which is saved under its own
     * file name so the two images never overwrite each other.
     */
    public static String LOGO_IMAGE_PATH_WEIBO;

    /**
     * Integer codes for share targets. The values are not contiguous (5 is followed by 8), so code
     * that uses them as array indexes or loop bounds must not assume a dense range.
     */
    public final static int SHARE_TYPE_QQ = 1;
    public final static int SHARE_TYPE_QZONE = 2;
    public final static int SHARE_TYPE_SINA = 3;
    public final static int SHARE_TYPE_WECHAT = 4;
    public final static int SHARE_TYPE_WECHAT_MOMECTS = 5;
    public final static int SHARE_TYPE_DRAVIDOR_FRIEND = 8;

    /**
     * Holds a string resource id, not the text. Use getWeiBoName when the displayed name is
     * needed.
     */
    public final static int WEIBO_NAME = R.string.pet_text_1137;

    public final static String DRAVIDOR_LOGO_URL = "http://res.petapp.example/app/images/icon-x300.png";

    /**
     * Resolves the same resource as WEIBO_NAME each time it is called, so nothing is cached in
     * this class.
     */
    public static String getWeiBoName() {
        return PetStringUtil.getString(R.string.pet_text_1137);
    }

    /**
     * Source of the activity passed to ShareUtils on every call. The activity is fetched again at
     * each call rather than stored, so calls use whatever activity the manager holds at that
     * moment.
     */
    private ModuleManager mModuleManager;

    /**
     * Only stores the manager. No file or library work starts until the lifecycle callbacks run.
     */
    public ThirdShareModule(ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    /**
     * Runs both logo checks independently, so on a fresh install two asynchronous saves can be in
     * flight at once. When both paths are already set and both files pass the check, nothing is
     * started.
     */
    @Override
    public void onActivityCreate() {
        // Save the bundled share logos to local files when they are missing
        if (TextUtils.isEmpty(LOGO_IMAGE_PATH) || !FileUtils.checkFile(new File(LOGO_IMAGE_PATH))) {
            // The logged-in account is handed to the picture controller with the save request.
            Account account = AccountManager.getInstance().getLoginAccount();
            // Copies the drawable into a file named by the given string. The returned controller
            // is kept so that onActivityRelease can cancel the request.
            mController = PictureController.getInstance().savePicToFile(account, "440share_logo.jpg",
                    R.drawable.share_local_img, new Listener<File>() {
                        @Override
                        public void onNext(Controller controller, File result) {
                            // The path is only written on success. If the save fails the field
                            // stays empty, and the next onActivityCreate tries again.
                            LOGO_IMAGE_PATH = result.getPath();
                        }
                    });
        }

        // Checked separately from the share logo, so a missing Weibo icon is re-saved even when
        // the share logo is fine.
        if (TextUtils.isEmpty(LOGO_IMAGE_PATH_WEIBO) || !FileUtils.checkFile(new File(LOGO_IMAGE_PATH_WEIBO))) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // Assigns the same field as the first save, so when both saves start, mController ends
            // up holding this second controller.
            mController = PictureController.getInstance().savePicToFile(account, "440third_share_weibo_icon.jpg",
                    R.drawable.third_share_weibo_icon, new Listener<File>() {
                        @Override
                        public void onNext(Controller controller, File result) {
                            LOGO_IMAGE_PATH_WEIBO = result.getPath();
                        }
                    });
        }
    }

    @Override
    public void onActivityCreateView(View rootView) {

    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }

    /**
     * Cancels the controller currently stored in mController. Nulling it afterwards means a
     * repeated release call does nothing.
     */
    @Override
    public void onActivityRelease() {
        if (mController != null) {
            mController.cancelController();
            mController = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getModuleName() {
        return "ThirdShareModule";
    }

    /**
     * Handle to the latest logo save started in onActivityCreate. It is null before any save
     * starts and after release.
     */
    private Controller mController;

    /**
     * Each client check asks ShareUtils whether the matching app is usable on this device and
     * returns that boolean unchanged.
     */
    @Override
    public boolean checkWeiboClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWeiboClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQQClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQQClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkWechatClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQzoneClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQzoneClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkFacebookClientValid() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkFacebookClientValid(mModuleManager.getActivity());
    }

    /**
     * The token checks in this group return at once, unlike the *TokenExpired methods, which
     * answer later through a listener.
     */
    @Override
    public boolean checkWeiboToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWeiboToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQZoneToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQZoneToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQQToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkQQToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkWechatToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkFacebookToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkFacebookToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkLineToken() {
        return ShareUtils.getInstance(mModuleManager.getActivity()).checkLineToken(mModuleManager.getActivity());
    }

    /**
     * The Weibo variants call ShareUtils methods named with "sina" (checkSinaTokenExpired,
     * sinaAuth, getSinaPlatformInfo). Keep that mapping when adding Weibo calls.
     */
    @Override
    public void checkWeiboTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).checkSinaTokenExpired(mModuleManager.getActivity(), listener);
    }

    @Override
    public void checkQQTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).checkQQTokenExpired(mModuleManager.getActivity(), listener);
    }

    @Override
    public void checkWechatTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatTokenExpired(mModuleManager.getActivity(), listener);
    }

    @Override
    public void checkFacebookTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).checkFacebookTokenExpired(mModuleManager.getActivity(), listener);
    }

    @Override
    public void checkLineTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).checkLineTokenExpired(mModuleManager.getActivity(), listener);
    }

    /**
     * Forwards all three outcomes to the caller's listener as they are, and also reports failures
     * to ExceptionLogUtils under the "ThirdShare" tag.
     */
    @Override
    public void weiboAuth(final OnAuthListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).sinaAuth(mModuleManager.getActivity(),
                new OnAuthListener() {
                    @Override
                    public void onComplete(String uid, String token, String unionId, long expireTime) {
                        if (listener != null) {
                            listener.onComplete(uid, token, unionId, expireTime);
                        }
                    }

                    @Override
                    public void onFail(Throwable t) {
                        // Logging sits inside the null check, so a failure on a call made with a
                        // null listener is neither reported nor logged.
                        if (listener != null) {
                            ExceptionLogUtils.postCatchedException("ThirdShare", "oauth weibo fail", t);
                            listener.onFail(t);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
    }

    /**
     * Same wrapping as weiboAuth, with the failure logged as the QQ login.
     */
    @Override
    public void qqAuth(final OnAuthListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).qqAuth(mModuleManager.getActivity(), new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime) {
                if (listener != null) {
                    listener.onComplete(uid, token, unionId, expireTime);
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "oauth qq fail", t);
                    listener.onFail(t);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same wrapping as weiboAuth, but it calls the library's qZoneAuth and logs under the QZone
     * message.
     */
    @Override
    public void qZoneAuth(final OnAuthListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).qZoneAuth(mModuleManager.getActivity(), new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime) {
                if (listener != null) {
                    listener.onComplete(uid, token, unionId, expireTime);
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "oauth qzone fail", t);
                    listener.onFail(t);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same wrapping as weiboAuth for WeChat login.
     */
    @Override
    public void wechatAuth(final OnAuthListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).wechatAuth(mModuleManager.getActivity(), new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime) {
                if (listener != null) {
                    listener.onComplete(uid, token, unionId, expireTime);
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "oauth wechat fail", t);
                    listener.onFail(t);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same wrapping as weiboAuth for Facebook login.
     */
    @Override
    public void facebookAuth(final OnAuthListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).facebookAuth(mModuleManager.getActivity(), new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime) {
                if (listener != null) {
                    listener.onComplete(uid, token, unionId, expireTime);
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "oauth facebook fail", t);
                    listener.onFail(t);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same wrapping as weiboAuth for LINE login.
     */
    @Override
    public void lineAuth(final OnAuthListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).lineAuth(mModuleManager.getActivity(), new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime) {
                if (listener != null) {
                    listener.onComplete(uid, token, unionId, expireTime);
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "oauth line fail", t);
                    listener.onFail(t);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Like the auth calls, but on success it also forwards the profile fields from the platform:
     * nickname, gender code, icon and city. Those values are passed through untouched.
     */
    @Override
    public void getWeiboPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).getSinaPlatformInfo(mModuleManager.getActivity(), new OnGetPlatformAccountInfoListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city) {
                if (listener != null) {
                    listener.onComplete(uid, token, unionId, expireTime, nickName, gender, icon, city);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "get weibo platform info fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same profile-fetch wrapping as getWeiboPlatformInfo, for QQ.
     */
    @Override
    public void getQQPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).getQQPlatformInfo(mModuleManager.getActivity(), new OnGetPlatformAccountInfoListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city) {
                if (listener != null) {
                    listener.onComplete(uid, token, unionId, expireTime, nickName, gender, icon, city);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "get qq platform info fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same profile-fetch wrapping as getWeiboPlatformInfo, for WeChat.
     */
    @Override
    public void getWeChatPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).getWeChatPlatformInfo(mModuleManager.getActivity(),
                new OnGetPlatformAccountInfoListener() {
                    @Override
                    public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city) {
                        if (listener != null) {
                            listener.onComplete(uid, token, unionId, expireTime, nickName, gender, icon, city);
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        if (listener != null) {
                            ExceptionLogUtils.postCatchedException("ThirdShare", "get wechat platform info fail", throwable);
                            listener.onFail(throwable);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
    }

    /**
     * Same profile-fetch wrapping as getWeiboPlatformInfo, for Facebook.
     */
    @Override
    public void getFacebookPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).getFacebookPlatformInfo(mModuleManager.getActivity(), new OnGetPlatformAccountInfoListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city) {
                if (listener != null) {
                    listener.onComplete(uid, token, unionId, expireTime, nickName, gender, icon, city);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "get facebook platform info fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same profile-fetch wrapping as getWeiboPlatformInfo, for LINE.
     */
    @Override
    public void getLinePlatformInfo(final OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).getLinePlatformInfo(mModuleManager.getActivity(), new OnGetPlatformAccountInfoListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city) {
                if (listener != null) {
                    listener.onComplete(uid, token, unionId, expireTime, nickName, gender, icon, city);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                if (listener != null) {
                    ExceptionLogUtils.postCatchedException("ThirdShare", "get Line platform info fail", throwable);
                    listener.onFail(throwable);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Sends an image-and-text message to another app user, from the logged-in account, through
     * MessagingController rather than ShareUtils. Unlike the other share methods, listener must
     * not be null, because both callbacks call it with no check.
     */
    public void shareToDravidorUser(UserBean user, String title, String content, String image,
                                   String url, String petLink, String additionalMsg, final ShareUtils.PlatformShareListener listener) {
        MessagingController.getInstance().sendImageTextMessageToUser(AccountManager.getInstance().getLoginAccount(),
                user, title, content, image, url, petLink, additionalMsg, new Listener<Object>() {
                    @Override
                    public void onNext(Controller controller, Object object) {
                        // Calls the base Listener handling before notifying the caller.
                        super.onNext(controller, object);
                        // Reports a fixed platform label, because no platform name comes back from
                        // the messaging call.
                        listener.onComplete("Dravidor inside share");
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        // The ClientException is unwrapped with getException, so the log and the
                        // caller both receive the inner throwable.
                        ExceptionLogUtils.postCatchedException("ThirdShare", "Dravidor inside share fail", e.getException());
                        listener.onError("Dravidor inside share", e.getException());
                    }
                });
    }

    /**
     * Forwards the text and a local image path to the library's Weibo share, and wraps the
     * callbacks with the same null guards and failure logging used for auth.
     */
    @Override
    public void shareToWeibo(String content, String imagePath, final ShareUtils.PlatformShareListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToWeibo(mModuleManager.getActivity(), content,
                imagePath, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        if (listener != null) {
                            listener.onComplete(platformName);
                        }
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        if (listener != null) {
                            ExceptionLogUtils.postCatchedException("ThirdShare", "share to weibo fail", throwable);
                            listener.onError(platformName, throwable);
                        }
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (listener != null) {
                            listener.onCancel(platformName);
                        }
                    }
                });
    }

    /**
     * isImageLocal is passed through so the library can tell whether image is a file path or a
     * remote address.
     */
    @Override
    public void shareToQQ(String title, String content, String image, String url, boolean isImageLocal,
                          final ShareUtils.PlatformShareListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToQQ(mModuleManager.getActivity(), title,
                content, image, url, isImageLocal, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        if (listener != null) {
                            listener.onComplete(platformName);
                        }
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        if (listener != null) {
                            ExceptionLogUtils.postCatchedException("ThirdShare", "share to qq fail", throwable);
                            listener.onError(platformName, throwable);
                        }
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (listener != null) {
                            listener.onCancel(platformName);
                        }
                    }
                });
    }

    /**
     * Same shape as shareToQQ but targets QZone, and failures are logged under their own message.
     */
    @Override
    public void shareToQZone(String title, String content, String image, String url, boolean isImageLocal,
                             final ShareUtils.PlatformShareListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToQZone(mModuleManager.getActivity(), title,
                content, image, url, isImageLocal, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        if (listener != null) {
                            listener.onComplete(platformName);
                        }
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        if (listener != null) {
                            ExceptionLogUtils.postCatchedException("ThirdShare", "share to qzone fail", throwable);
                            listener.onError(platformName, throwable);
                        }
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (listener != null) {
                            listener.onCancel(platformName);
                        }
                    }
                });
    }

    /**
     * Checks for a usable WeChat client before sharing. When the check fails it only shows a
     * message dialog, and the listener gets no callback in that branch.
     */
    @Override
    public void shareToWechat(String title, String content, String imagePath, String url,
                              int shareType, final ShareUtils.PlatformShareListener listener) {
        // The same check backs checkWechatClientValid, so each call goes to ShareUtils again and
        // nothing is cached.
        if (!checkWechatClientValid()) {
            (new DraviDorDialogBuilder(mModuleManager.getActivity()))
                    .title(PetStringUtil.getString(R.string.pet_text_1362))
                    .content(PetStringUtil.getString(R.string.pet_text_289))
                    .positiveText(PetStringUtil.getString(R.string.pet_text_ok)).show();
        } else {
            // shareType is passed to the library unchanged. This method does not compare it with
            // the SHARE_TYPE constants.
            ShareUtils.getInstance(mModuleManager.getActivity()).shareToWechat(mModuleManager.getActivity(), title,
                    content, imagePath, url, shareType, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            if (listener != null) {
                                listener.onComplete(platformName);
                            }
                        }

                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            if (listener != null) {
                                ExceptionLogUtils.postCatchedException("ThirdShare", "share to wechat fail", throwable);
                                listener.onError(platformName, throwable);
                            }
                        }

                        @Override
                        public void onCancel(String platformName) {
                            if (listener != null) {
                                listener.onCancel(platformName);
                            }
                        }
                    });
        }
    }

    /**
     * Uses the same guard as shareToWechat, with the same strings, but shows the dialog through
     * the manager's dialog module with a null button callback instead of building it here. Here
     * too the listener is not called when the client check fails.
     */
    @Override
    public void shareToWechatMoments(String title, String content, String imagePath, String url,
                                     int shareType, final ShareUtils.PlatformShareListener listener) {
        if (!checkWechatClientValid()) {
            mModuleManager.getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_1362),
                    PetStringUtil.getString(R.string.pet_text_289), PetStringUtil.getString(R.string.pet_text_ok), null);
        } else {
            ShareUtils.getInstance(mModuleManager.getActivity()).shareToWechatMoments(mModuleManager.getActivity(), title,
                    content, imagePath, url, shareType, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onComplete(String platformName) {
                            if (listener != null) {
                                listener.onComplete(platformName);
                            }
                        }

                        @Override
                        public void onError(String platformName, Throwable throwable) {
                            if (listener != null) {
                                ExceptionLogUtils.postCatchedException("ThirdShare", "share to wechatmoments fail", throwable);
                                listener.onError(platformName, throwable);
                            }
                        }

                        @Override
                        public void onCancel(String platformName) {
                            if (listener != null) {
                                listener.onCancel(platformName);
                            }
                        }
                    });
        }
    }

    /**
     * Forwards content, the link to open and a local image path to the library's Facebook share,
     * with the usual wrapped callbacks.
     */
    @Override
    public void shareToFacebook(String content, String jumpUrl, String imagePath,
                                final ShareUtils.PlatformShareListener listener) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToFacebook(mModuleManager.getActivity(), content,
                jumpUrl, imagePath, new ShareUtils.PlatformShareListener() {
                    @Override
                    public void onComplete(String platformName) {
                        if (listener != null) {
                            listener.onComplete(platformName);
                        }
                    }

                    @Override
                    public void onError(String platformName, Throwable throwable) {
                        if (listener != null) {
                            ExceptionLogUtils.postCatchedException("ThirdShare", "share to facebook fail", throwable);
                            listener.onError(platformName, throwable);
                        }
                    }

                    @Override
                    public void onCancel(String platformName) {
                        if (listener != null) {
                            listener.onCancel(platformName);
                        }
                    }
                });
    }

    /**
     * Has no listener, so the caller gets no success or failure signal from this module.
     */
    @Override
    public void shareToShortMessage(String mobile, String content) {
        ShareUtils.getInstance(mModuleManager.getActivity()).shareToShortMessage(mModuleManager.getActivity(), mobile, content);
    }

    /**
     * The clear methods only delegate. Any stored tokens are dropped by ShareUtils, not by this
     * class.
     */
    @Override
    public void clearQQAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearQQAuth(mModuleManager.getActivity());
    }

    /**
     * Calls clearWeiBoAuth, spelled with a capital B, on the library side.
     */
    @Override
    public void clearWeiboAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearWeiBoAuth(mModuleManager.getActivity());
    }

    @Override
    public void clearWechatAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearWechatAuth(mModuleManager.getActivity());
    }

    @Override
    public void clearFacebookAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearFacebookAuth(mModuleManager.getActivity());
    }

    @Override
    public void clearLineAuth() {
        ShareUtils.getInstance(mModuleManager.getActivity()).clearLineAuth(mModuleManager.getActivity());
    }
}
