/*
 * Builds the settings screen. Each row opens another screen, a web page, the store listing, a
 * dialog or an action, and each tap records one statistics event with its own type number. Three
 * background requests fill the screen. calculateCacheSize fills the cache size text and sets the
 * flag that lets clearCache run. checkVersion stores the result the version row later acts on and
 * sets the new-version dot. bindList marks which of seven account kinds are bound. The bind icons
 * reload after creation and whenever the bind screen returns, and the social icons' visibility is
 * reset from the locale on each resume.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.NewVersionMsgChangeEvent;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.download.SystemDownloadManager;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.setting.bind.OAuthAccountBindActivity;
import callara.client.android.petstar.ui.users.MyBlackUserListActivity;
import callara.client.android.petstar.ui.webview.AuthConditionWebViewActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.SizeUtils;

import java.util.List;

public class SettingActivity extends PetstarActivity {
    private ImageView mBindWeibo;

    private ImageView mBindFacebook;

    private ImageView mBindWechat;

    private ImageView mBindQQ;

    private ImageView mBindMobile;

    private ImageView mBindEmail;

    private ImageView mBindLine;

    private TextView mCacheSizeTxt;

    /**
     * Null until checkVersion's request delivers a result, and replaced by every later result.
     * While it is null, a tap on the version row only records statistics.
     */
    private CheckVersionBean mCheckVersionBean;

    /**
     * Passed to the bind screen; onSafeActivityResult matches it to reload the bind icons.
     */
    private static final int REQUEST_CODE_BIND_ACCOUNT = 17;

    private ImageView mNewVersionView;

    /**
     * False until the cache size calculation ends, whether it succeeds or fails. While it is
     * false, clearCache shows a notice dialog instead of clearing. It starts false, so a tap
     * before the first calculation ends never clears.
     */
    private boolean isCacleSizeComplete = false;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SettingActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitleBar();
        View mAccountInfoLayout = findViewById(R.id.account_info_layout);
        View mOAuthBindLayout = findViewById(R.id.oauth_bind_layout);
        View mMessageNoticeLayout = findViewById(R.id.msg_notice_layout);
        View mVideoPlayLayout = findViewById(R.id.video_play_layout);
        View mBlackUserLayout = findViewById(R.id.black_user_layout);
        View mAboutLayout = findViewById(R.id.about_layout);
        View mLogoutLayout = findViewById(R.id.logout_layout);
        View mClearCacheLayout = findViewById(R.id.clear_cache_layout);
        View mCheckVersionLayout = findViewById(R.id.check_app_version_layout);
        View mCommSetting = findViewById(R.id.comm_setting_layout);
        mBindWeibo = (ImageView) findViewById(R.id.setting_bind_weibo);
        mBindWechat = (ImageView) findViewById(R.id.setting_bind_wechat);
        mBindQQ = (ImageView) findViewById(R.id.setting_bind_qq);
        mBindMobile = (ImageView) findViewById(R.id.setting_bind_mobile);
        mBindFacebook = (ImageView) findViewById(R.id.setting_bind_facebook);
        mBindLine = (ImageView) findViewById(R.id.setting_bind_line);
        mBindEmail = (ImageView) findViewById(R.id.setting_bind_email);
        mNewVersionView = (ImageView) findViewById(R.id.new_version_icon);
        // Restores the dot from the stored per-account flag so it shows before checkVersion
        // answers; checkVersion later overwrites both the flag and the view.
        mNewVersionView.setVisibility(RedDotMsgPreferencesStore.getNewVersionRedDotIsShowed(getLoginAccount()) ? View.VISIBLE : View.GONE);
        // Must run after the bind image views are found, since it sets their visibility.
        setThirdButton();
        mCacheSizeTxt = (TextView) findViewById(R.id.clear_size);
        TextView mVersionName = (TextView) findViewById(R.id.version_name);
        mVersionName.setText(String.format(PetStringUtil.getString(R.string.pet_text_27), "4.4.0"));
        // Every row below passes its own number to addStatistics, and the numbers 1 to 13 are each
        // used once, so the event type tells the rows apart.
        mAccountInfoLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AccountInfoActivity.launch(getActivity());
                addStatistics(1);
            }
        });
        mOAuthBindLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Started for a result so that onSafeActivityResult can reload the bind icons when
                // the bind screen closes.
                OAuthAccountBindActivity.launchForResult(getActivity(), REQUEST_CODE_BIND_ACCOUNT);
                addStatistics(2);
            }
        });
        mMessageNoticeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MessageNoticeSettingActivity.launch(getActivity());
                addStatistics(3);
            }
        });
        mVideoPlayLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                VideoPlaySettingActivity.launch(getActivity());
                addStatistics(4);
            }
        });
        mBlackUserLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MyBlackUserListActivity.launch(getActivity());
                addStatistics(5);
            }
        });
        mAboutLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AboutActivity.launch(getActivity());
                addStatistics(12);
            }
        });
        mLogoutLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showLogoutDialog();
                addStatistics(13);
            }
        });

        mCommSetting.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                SettingCommActivity.launch(getActivity());
                addStatistics(6);
            }
        });
        // Verification: the conditions for verified status, and from there the application
        findViewById(R.id.auth_condition_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AuthConditionWebViewActivity.launch(getActivity());
                addStatistics(7);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.tips_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(SettingActivity.this, WebUrlConfig.getTipsUrl(), PetStringUtil.getString(R.string.pet_text_1258));
                addStatistics(8);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.grade_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                gotoMarket();
                addStatistics(9);
            }
        });
        mClearCacheLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clearCache();
                addStatistics(11);
            }
        });


        mCheckVersionLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Statistics are recorded before the null check, so a tap counts even when no
                // version result has arrived yet.
                addStatistics(10);
                if (mCheckVersionBean != null) {
                    // Flag 1 only shows a toast.
                    if (mCheckVersionBean.flag == 1) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_273));
                    } else if (mCheckVersionBean.flag == 2) {
                        // Flag 2 clears the stored new-version dot and posts
                        // NewVersionMsgChangeEvent, then offers a two-button dialog. Only the
                        // positive button calls downloadAPK.
                        RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), false);
                        EventBusUtil.getInstance().getCommonEventBus().post(new NewVersionMsgChangeEvent());
                        new DraviDorDialogBuilder(getActivity())
                                .title(mCheckVersionBean.title)
                                .content(mCheckVersionBean.content)
                                .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                                .negativeText(PetStringUtil.getString(R.string.pet_text_783))
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        downloadAPK(mCheckVersionBean.url, mCheckVersionBean.openType);
                                    }
                                })
                                .show();
                    } else if (mCheckVersionBean.flag == 3) {
                        // Flag 3 shows a dialog that cannot be cancelled and has only a positive
                        // button; pressing it starts the download and closes this screen. Any
                        // other flag value does nothing.
                        new DraviDorDialogBuilder(getActivity()).title(mCheckVersionBean.title)
                                .content(mCheckVersionBean.content)
                                .cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        downloadAPK(mCheckVersionBean.url, mCheckVersionBean.openType);
                                        finish();
                                    }
                                }).positiveText(PetStringUtil.getString(R.string.pet_text_777)).show();
                    }
                }


            }
        });

        // Both requests start here and answer later through their listeners. Until they do, the
        // version row and the clear-cache row behave as described at their fields.
        refreshCacheSize();
        checkVersion();
    }

    /**
     * When LanguageUtil reports a Chinese country, Weibo and QQ are shown and Facebook and Line
     * are hidden; otherwise it is the reverse. The WeChat, mobile and email icons keep their
     * visibility in both cases.
     */
    private void setThirdButton() {
        boolean isCN = LanguageUtil.isCNWithCountry();
        mBindWeibo.setVisibility(isCN ? View.VISIBLE : View.GONE);
        mBindQQ.setVisibility(isCN ? View.VISIBLE : View.GONE);
        mBindFacebook.setVisibility(isCN ? View.GONE : View.VISIBLE);
        mBindLine.setVisibility(isCN ? View.GONE : View.VISIBLE);
    }

    /**
     * On confirm, records the logout event and registers the server logout with no listener. It
     * then calls the application's logout at once, without waiting for the server call to finish.
     * The negative button only closes the dialog.
     */
    private void showLogoutDialog() {
        new DraviDorDialogBuilder(getActivity()).content(PetStringUtil.getString(R.string.pet_text_1128))
                .positiveText(PetStringUtil.getString(R.string.pet_text_ok)).negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        UmengStatistics.addStatisticEvent(UmengStatistics.SETTING_LOGOUT);
                        registController(UserController.getInstance().logout(getLoginAccount(), null));
                        ProxyApplication.appLike.logout(null);
                    }
                }).show();
    }

    /**
     * Chooses how to open the update URL from type. 0 or 1 hands it to the system download manager
     * with the application context, 2 opens it in the in-app web view with an empty title, and 3
     * opens it externally; any other value does nothing. For example, type 2 shows the page inside
     * the app.
     */
    private void downloadAPK(String downloadUrl, int type) {
        if (type == 0 || type == 1) {
            SystemDownloadManager.downloadUpdateApkFile(getApplicationContext(), downloadUrl);
        } else if (type == 2) {
            PublicWebViewActivity.launch(getActivity(), downloadUrl, "");
        } else if (type == 3) {
            PublicWebViewActivity.launchExternal(getActivity(), downloadUrl);
        }
    }

    /**
     * Passes false as the second argument to checkVersion. Every result replaces
     * mCheckVersionBean, so a null result clears it but leaves the dot as it was. Flag 1 clears
     * the stored dot and hides the icon; any other flag sets and shows it, and both post
     * NewVersionMsgChangeEvent. An error changes nothing.
     */
    private void checkVersion() {
        registController(BusinessControllers.getInstance().checkVersion(getLoginAccount(), false, new Listener<CheckVersionBean>() {
            @Override
            public void onNext(Controller controller, CheckVersionBean result) {
                mCheckVersionBean = result;
                if (mCheckVersionBean != null) {
                    if (mCheckVersionBean.flag == 1) {
                        RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), false);
                        EventBusUtil.getInstance().getCommonEventBus().post(new NewVersionMsgChangeEvent());
                        mNewVersionView.setVisibility(View.GONE);
                    } else {
                        RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), true);
                        EventBusUtil.getInstance().getCommonEventBus().post(new NewVersionMsgChangeEvent());
                        mNewVersionView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                LogUtils.d(PetStringUtil.getString(R.string.pet_text_1326));
            }

            @Override
            public void onError(Controller controller, ClientException e) {
            }
        }));
    }

    /**
     * Clears only after the size calculation has ended. The progress dialog opens on start, and
     * onNext writes the returned string straight into the size text. Completion and error both
     * close the dialog and toast either the done message or the error detail.
     */
    private void clearCache() {
        if (!isCacleSizeComplete) {
            new DraviDorDialogBuilder(getActivity())
                    .content(PetStringUtil.getString(R.string.pet_text_634))
                    .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                    .show();
        } else {
            registController(BusinessControllers.getInstance().clearAllCache(getLoginAccount(), getActivity(), new Listener<String>() {
                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), true);
                }

                @Override
                public void onNext(Controller controller, String result) {
                    mCacheSizeTxt.setText(result);
                }

                @Override
                public void onComplete(Controller controller) {
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_101));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The bind list first loads here, after creation, and onSafeActivityResult reloads it
        // again.
        refreshBindAccountList();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Re-applied on each resume so the icon set follows the current LanguageUtil answer
        // whenever the screen comes back.
        setThirdButton();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Reloads whatever the resultCode is, so a cancelled bind screen also triggers a reload.
        if (requestCode == REQUEST_CODE_BIND_ACCOUNT) {
            refreshBindAccountList();
        }
    }

    /**
     * onStart sets the flag to false and shows placeholder text. onNext formats the Long result
     * through SizeUtils and wraps it in parentheses: if SizeUtils returns "2.5MB", the text reads
     * "(2.5MB)". Completion and error both set the flag to true, so clearing is allowed even when
     * the size could not be computed.
     */
    private void refreshCacheSize() {
        registController(BusinessControllers.getInstance().calculateCacheSize(getLoginAccount(), new Listener<Long>() {
            @Override
            public void onStart(Controller controller) {
                isCacleSizeComplete = false;
                mCacheSizeTxt.setText(PetStringUtil.getString(R.string.pet_text_572));
            }

            @Override
            public void onNext(Controller controller, Long result) {
                String size = SizeUtils.formetFileSize(result);
                mCacheSizeTxt.setText("(" + size + ")");
            }

            @Override
            public void onComplete(Controller controller) {
                isCacleSizeComplete = true;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                isCacleSizeComplete = true;
            }
        }));
    }

    private void refreshBindAccountList() {
        registController(UserController.getInstance().bindList(getLoginAccount(), new Listener<GetBindAccountsBean>() {
            @Override
            public void onNext(Controller controller, GetBindAccountsBean result) {
                // All seven icons are first reset to their unbound drawables, so an account that
                // has left the list loses its bound look. The loop then switches each listed type
                // to its bound drawable: 1 mobile, 2 Weibo, 3 QQ, 4 WeChat, 5 Facebook, 6 Line, 7
                // email. Unknown types are skipped, and a duplicate sets the same image again.
                List<BindAccount> bindAccounts = result.accounts;
                mBindMobile.setImageResource(R.drawable.setting_unbind_mobile);
                mBindEmail.setImageResource(R.drawable.setting_unbind_email);
                mBindWeibo.setImageResource(R.drawable.setting_unbind_weibo);
                mBindQQ.setImageResource(R.drawable.setting_unbind_qq);
                mBindWechat.setImageResource(R.drawable.setting_unbind_wechat);
                mBindFacebook.setImageResource(R.drawable.setting_unbind_facebook);
                mBindLine.setImageResource(R.drawable.setting_unbind_line);
                for (BindAccount bindAccount : bindAccounts) {
                    if (bindAccount.type == 1) {
                        mBindMobile.setImageResource(R.drawable.setting_bind_mobile);
                    } else if (bindAccount.type == 2) {
                        mBindWeibo.setImageResource(R.drawable.setting_bind_weibo);
                    } else if (bindAccount.type == 3) {
                        mBindQQ.setImageResource(R.drawable.setting_bind_qq);
                    } else if (bindAccount.type == 4) {
                        mBindWechat.setImageResource(R.drawable.setting_bind_wechat);
                    } else if (bindAccount.type == 5) {
                        mBindFacebook.setImageResource(R.drawable.setting_bind_facebook);
                    } else if (bindAccount.type == 6) {
                        mBindLine.setImageResource(R.drawable.setting_bind_line);
                    } else if (bindAccount.type == 7) {
                        mBindEmail.setImageResource(R.drawable.setting_bind_email);
                    }
                }
            }
        }));
    }

    /**
     * Opens this package's store page through a market URI. When no app can handle it,
     * ActivityNotFoundException shows a toast; any other exception is only printed.
     */
    private void gotoMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1152));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title bar gets a back-style left view that finishes this screen, a title, and a hidden
     * right view.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_588));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Every row tap sends the same SETTING_ENTRANCE event, and type tells the rows apart.
     */
    private void addStatistics(int type) {
        UmengStatistics.addStatisticEvent(UmengStatistics.SETTING_ENTRANCE, type);
    }
}
