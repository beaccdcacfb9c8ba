/*
 * Shows a QR code card for either the logged-in account or another user, and lets the viewer share
 * it or save it to the gallery. onSafeCreate reads the launch extras and closes at once when it is
 * in other-user mode without a positive uid. User data comes from the account, from a preloaded
 * bean, or from a UserController request. refreshOtherInfo fills the header views, then
 * refreshQrcode encodes a share URL into a bitmap on a background thread, writes it to a cache
 * file and shows it on the UI thread. The title bar's right button opens an action sheet. Both of
 * its actions first screenshot qrcode_image_layout through PictureController, then either copy the
 * file to the system gallery or hand it to ThirdShareModule for the chosen platform.
 */
package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.qrcode.utils.QrcodeUtils;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;

public class QRcodeActivity extends PetstarActivity {

    /**
     * The pending user-info request. It is set in onStart and cleared before the dialog is
     * dismissed on success or on a handled error. While it is non-null, dismissing the progress
     * dialog cancels the request and closes the screen.
     */
    private Controller mLastController;
    /**
     * Filled from the "user" extra, built from the login account, or replaced by the fetched
     * result. Every view update reads its user field.
     */
    private UserInfoBean mUserInfo;
    private TextView mUidView;
    private UserAvatarView mIconView;
    private TextView mNickNameView;
    private ImageView mQrcodeView;
    /**
     * Target uid from the "uid" extra. It defaults to 0 when the own-account launch is used.
     */
    private long mUid;
    /**
     * True only for the launch overload that passes the "isMe" extra. It picks the account path,
     * the title text and the uid used when sharing.
     */
    private boolean isShowMe;
    /**
     * The share sheet currently on screen. It is cleared when an item is picked or the sheet is
     * cancelled.
     */
    private ActionShareView mActionShareView;

    /**
     * Own-account launch: no uid or bean is passed, so user data is later built from the login
     * account.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, QRcodeActivity.class).putExtra("isMe", true));
        }
    }

    /**
     * Other-user launch: uid must be positive or onSafeCreate finishes. user may be null, in which
     * case it is fetched over the network.
     */
    public static void launch(Activity activity, long uid, UserInfoBean user) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, QRcodeActivity.class).putExtra("uid", uid).putExtra("user", user));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        isShowMe = getIntent().getBooleanExtra("isMe", false);
        mUserInfo = (UserInfoBean) getIntent().getSerializableExtra("user");
        mUid = getIntent().getLongExtra("uid", 0);
        // In other-user mode a uid of 0 or below means there is nothing to show, so the activity
        // finishes before the layout is inflated.
        if (!isShowMe && mUid <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_user_qrcode);
            mNickNameView = (TextView) findViewById(R.id.nickname);
            mUidView = (TextView) findViewById(R.id.uid);
            mIconView = (UserAvatarView) findViewById(R.id.icon);
            mQrcodeView = (ImageView) findViewById(R.id.qrcode);
            initTitleBar();
        }
    }

    /**
     * With a preloaded bean that carries a user, the card is drawn at once and no request is made.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (mUserInfo != null && mUserInfo.user != null) {
            refreshUserInfo();
        }
    }

    /**
     * The condition is the opposite of the one in onSafePostCreate: this branch handles a missing
     * bean. In own-account mode that means building it from the account, and in other-user mode
     * fetching it.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mUserInfo == null || mUserInfo.user == null) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
    }

    /**
     * Cancels the pending user-info request and recycles the QR bitmap to release its pixel
     * memory. The isRecycled check avoids a second recycle.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        if (mQrcodeBitmap != null && !mQrcodeBitmap.isRecycled()) {
            mQrcodeBitmap.recycle();
            mQrcodeBitmap = null;
        }
    }

    /**
     * Two paths lead to refreshOtherInfo. Own-account data is built synchronously. Other-user data
     * arrives through the listener below, with a progress dialog shown while it loads.
     */
    private void refreshUserInfo() {
        if (isShowMe) {
            Account account = AccountManager.getInstance().getLoginAccount();
            mUserInfo = account.makeUserInfoBean();
            refreshOtherInfo();
        } else {
            // Cancelling the earlier request first keeps a single request in flight, so
            // mLastController always refers to the current one.
            cancelController(mLastController);
            registController(UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {

                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    // onNext and the cached-data branch of onError clear mLastController before
                    // dismissing, so their dismiss does not close the screen. A user dismissal
                    // while loading, or the no-data error branch, still finds the controller set,
                    // so it cancels the request and finishes.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_50), new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mLastController != null) {
                                mLastController.cancelController();
                                mLastController = null;
                                finish();
                            }
                        }
                    });
                }

                // A cached result is only stored here, not drawn. onError falls back to it if the
                // network call fails.
                @Override
                public void onCacheComplete(Controller controller, callara.client.android.library.http.bean.UserInfoBean result) {
                    mUserInfo = result;
                }

                @Override
                public void onNext(Controller controller, callara.client.android.library.http.bean.UserInfoBean result) {
                    mUserInfo = result;
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    refreshOtherInfo();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // If usable data exists, from the cache or the intent, the card is drawn from
                    // it and the error is ignored. Otherwise the dismiss below closes the screen,
                    // because mLastController is still set, and the error detail is toasted.
                    if (mUserInfo != null && mUserInfo.user != null) {
                        mLastController = null;
                        getDialogModule().dismissDialog();
                        refreshOtherInfo();
                    } else {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }));
        }
    }

    /**
     * Needs mUserInfo.user to be non-null. It fills the avatar, the name with a boy or girl
     * drawable on its right, and the uid text. It then builds the QR content from the user's uid,
     * the bean's code and source value 1.
     */
    private void refreshOtherInfo() {
        mIconView.showUser(mUserInfo.user);
        mNickNameView.setText(mUserInfo.user.getDisplayName());
        ViewUtils.setRightDrawable(mNickNameView, mUserInfo.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        mUidView.setText(String.valueOf(mUserInfo.user.uid));
        refreshQrcode(WebUrlConfig.getShareQrcodeUrl(mUserInfo.user.uid, mUserInfo.code, 1));
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        if (isShowMe) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_451));
        } else {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_348));
        }
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The menu is blocked until some user data has arrived; until then a toast is shown
        // instead.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (mUserInfo == null) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                } else {
                    showActionMenu();
                }
            }
        });
    }

    /**
     * Written on the background thread in refreshQrcode and read on the UI thread to display it.
     * It is recycled and nulled in onSafeRelease.
     */
    private Bitmap mQrcodeBitmap;

    /**
     * Any exception while encoding or writing the file leads to a failure toast, and the image
     * view keeps its previous content.
     */
    private void refreshQrcode(final String content) {
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mQrcodeBitmap = QrcodeUtils.createQrcode(content);
                    // The file name is fixed, so each refresh overwrites the same qrcode.jpg in
                    // the account's image cache directory.
                    File imageFile = new File(getLoginAccount().getFileStoreManager().getImageProcessCacheDir(), "qrcode.jpg");
                    // Deleting and recreating gives an empty file before the JPEG, written at
                    // quality 100, is streamed into it.
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }

                    imageFile.createNewFile();

                    FileOutputStream fos = new FileOutputStream(imageFile);
                    mQrcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    IoUtils.safeClose(fos);
                    // The ImageView may only be touched on the UI thread, so the bitmap is posted
                    // back to it.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mQrcodeView.setImageBitmap(mQrcodeBitmap);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_237));
                        }
                    });
                }
            }
        });

    }

    /**
     * The sheet shows two options after the cancel title: index 0 shares and index 1 saves to the
     * gallery. Statistic values 1, 2 and 3 under ME_QRCODE_MENU record share, save and cancel.
     */
    private void showActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802)).setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1335), PetStringUtil.getString(R.string.pet_text_362))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            // Sharing needs network, so the check runs before the share sheet is
                            // opened. Saving is not gated.
                            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                            } else {
                                UmengStatistics.addStatisticEvent(UmengStatistics.ME_QRCODE_MENU, 1L);
                                showShareView();
                            }
                        } else if (index == 1) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.ME_QRCODE_MENU, 2L);
                            // The nanoTime stamp gives each save its own name, for example
                            // 123456789012.jpg, so earlier saves are not overwritten.
                            String fileName = System.nanoTime() + ".jpg";
                            // This is a two-step chain, each step with its own failure message.
                            // The first renders qrcode_image_layout to a file, and only on success
                            // does the second copy that file into the system gallery.
                            registController(PictureController.getInstance().saveViewShotToFile(getLoginAccount(), fileName, findViewById(R.id.qrcode_image_layout), new Listener<File>() {

                                @Override
                                public void onNext(Controller controller, File imageFile) {
                                    registController(PictureController.getInstance().savePicToSystem(getLoginAccount(), imageFile, new Listener<Uri>() {

                                        @Override
                                        public void onNext(Controller controller, Uri result) {
                                            // A null Uri counts as failure. On success the toast
                                            // shows the saved path and stays up longer.
                                            if (result != null) {
                                                ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_739), result.getPath()), Toast.LENGTH_LONG);
                                            } else {
                                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                            }
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                        }
                                    }));
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_878));
                                }
                            }));
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        // Only an explicit cancel is counted; picking an option also dismisses the
                        // sheet, but that is not recorded here.
                        if (isCancel) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.ME_QRCODE_MENU, 3L);
                        }
                    }

                }).show();
    }

    /**
     * Opens the platform picker. The chosen position goes to downloadPicAndShare, which renders a
     * fresh screenshot before sharing.
     */
    private void showShareView() {
        mActionShareView = ActionShareView.createBuilder(getActivity(), getSupportFragmentManager()).setCancelableOnTouchOutside(true).show();
        mActionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {

            @Override
            public void onItemClick(int position) {
                // The reference is dropped on both outcomes, since the sheet is gone either way.
                mActionShareView = null;
                downloadPicAndShare(position);
            }

            @Override
            public void onCancle() {
                mActionShareView = null;
            }
        });
    }

    private void downloadPicAndShare(final int position) {
        String fileName = System.nanoTime() + ".jpg";
        // The screenshot covers the whole qrcode_image_layout, so the shared image includes the
        // header views as well as the code.
        registController(PictureController.getInstance().saveViewShotToFile(getLoginAccount(), fileName, findViewById(R.id.qrcode_image_layout), new Listener<File>() {

            @Override
            public void onNext(Controller controller, File result) {
                share(result, position);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_878));
            }
        }));
        // This statistic is recorded as soon as the request is registered, before the screenshot
        // result is known. It is recorded only in other-user mode.
        if (!isShowMe) {
            UmengStatistics.addStatisticEvent(UmengStatistics.USER_QRCODE_SAVE);
        }
    }

    /**
     * Positions 1 to 6 select Weibo, QQ, QZone, WeChat, WeChat Moments and Facebook; any other
     * value does nothing. Each branch builds a URL from the target uid, the login account's code
     * and that platform's source constant. On completion it reports the share to
     * BusinessControllers with type 4, the target uid and that URL.
     */
    private void share(File pictureFile, int position) {
        UmengStatistics.addStatisticEvent(UmengStatistics.SETTING_SHARE_QRCODE);
        long uid;
        // In own-account mode the uid comes from the login account, because mUid is 0 there.
        if (isShowMe) {
            uid = getLoginAccount().getUid();
        } else {
            uid = mUid;
        }
        // The title names the login account in own-account mode and the shown user otherwise.
        String title = String.format(PetStringUtil.getString(R.string.pet_text_657), isShowMe ? getLoginAccount().getDisplayName() : mUserInfo.user.getDisplayName());
        if (position == 1) {
            // Final copies so the anonymous listener can use the uid and URL in onComplete.
            final long targetUid = uid;
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_WEIBO);
            // For Weibo, the title, URL and ThirdShareModule's Weibo name are joined into one text
            // and sent with the image path.
            getThirdShareModule().shareToWeibo(title + url + ThirdShareModule.getWeiBoName(), pictureFile.getAbsolutePath(), new ShareUtils.PlatformShareListener() {
                @Override
                public void onError(String platform, Throwable t) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                            4, targetUid, url, WebUrlConfig.SHARE_FROM_WEIBO, null);
                }

                @Override
                public void onCancel(String platform) {

                }
            });
        } else if (position == 2) {
            final long targetUid = uid;
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_QQ);
            // The QQ share sends only the image path, with empty strings and null for the other
            // values. The built URL is used only in the completion report.
            getThirdShareModule().shareToQQ("", "", pictureFile.getAbsolutePath(), null, true, new ShareUtils.PlatformShareListener() {
                @Override
                public void onError(String platform, Throwable t) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onComplete(String platform) {
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                            4, targetUid, url, WebUrlConfig.SHARE_FROM_QQ, null);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onCancel(String platform) {

                }
            });
        } else if (position == 3) {
            final long targetUid = uid;
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_QZONE);
            // QZone gets a single space, the title, the image path and the URL in that order.
            getThirdShareModule().shareToQZone(" ", title, pictureFile.getAbsolutePath(), url, true, new ShareUtils.PlatformShareListener() {
                @Override
                public void onError(String platform, Throwable t) {
                    // A missing QQ client gets its own message; every other failure gets the
                    // generic share-failed toast.
                    if (t != null && t instanceof QQClientNotExistException) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }

                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                            4, targetUid, url, WebUrlConfig.SHARE_FROM_QZONE, null);
                }

                @Override
                public void onCancel(String platform) {

                }
            });
        } else if (position == 4) {
            final long targetUid = uid;
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_WECHAT);
            // WeChat receives only the image path plus the value 2. As with QQ, the URL appears
            // only in the report.
            getThirdShareModule().shareToWechat("", "", pictureFile.getAbsolutePath(), null, 2, new ShareUtils.PlatformShareListener() {
                @Override
                public void onError(String platform, Throwable t) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onComplete(String platform) {
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                            4, targetUid, url, WebUrlConfig.SHARE_FROM_WECHAT, null);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onCancel(String platform) {

                }
            });
        } else if (position == 5) {
            final long targetUid = uid;
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
            // Same call shape as WeChat, sent to Moments with its own source constant.
            getThirdShareModule().shareToWechatMoments("", "", pictureFile.getAbsolutePath(), null, 2, new ShareUtils.PlatformShareListener() {
                @Override
                public void onError(String platform, Throwable t) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onComplete(String platform) {
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                            4, targetUid, url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onCancel(String platform) {

                }
            });
        } else if (position == 6) {
            final long targetUid = uid;
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_FACEBOOK);
            // Facebook receives the title, the URL and the image path.
            getThirdShareModule().shareToFacebook(title, url, pictureFile.getAbsolutePath(), new ShareUtils.PlatformShareListener() {
                @Override
                public void onError(String platform, Throwable t) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onComplete(String platform) {
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                            4, targetUid, url, WebUrlConfig.SHARE_FROM_FACEBOOK, null);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                // A cancelled share shows nothing and is not reported, the same as on every other
                // platform.
                @Override
                public void onCancel(String platform) {

                }
            });
        }
    }
}
