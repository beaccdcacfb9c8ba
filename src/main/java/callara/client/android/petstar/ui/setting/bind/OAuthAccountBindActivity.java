/*
 * Shows which sign-in methods are attached to the logged-in account and lets the user attach or
 * detach them. The mobile and email rows open other screens, and five switches drive third-party
 * binding. After creation the bind list is fetched through UserController and copied into
 * mBindAccounts. refreshData then paints every row, and only after that does initListener attach
 * the switch listeners. Turning a switch on asks the share module for that platform's account
 * info; the callback validates it through bindXAccount and bindAccount and sends the accountBind
 * request, while turning a switch off sends cancelBind with the account id held in the switch tag.
 * Successful requests update mBindAccounts, which onSafeResume consults, and mobile-number changes
 * arrive as a BindMobileEvent over the common event bus.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.BindMobileEvent;
import callara.client.android.petstar.ui.login.EditPasswordActivity;
import callara.client.android.petstar.ui.login.email.BindEmailActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Integer type codes run through the whole class, as refreshData maps them to rows: 1 mobile, 2
 * Weibo, 3 QQ, 4 WeChat, 5 Facebook, 6 LINE, 7 email. The statistics calls use each platform's
 * code minus one.
 */
public class OAuthAccountBindActivity extends PetstarActivity {
    /**
     * Request codes checked in onSafeActivityResult. The bind and unbind codes act on the switch
     * selected by mLastBindType, and the email code acts on the email row.
     */
    public static final int REQUEST_CODE_FROM_BIND_THIRD_PARTY = 769;
    public static final int REQUEST_CODE_FROM_UNBIND_THIRD_PARTY = 770;
    public static final int REQUEST_CODE_FROM_BIND_EMAIL = 771;
    /**
     * Heading that names the current login method; refreshData fills it from the login type.
     */
    private TextView mTitleTextView;
    /**
     * One switch per third-party platform. Once a bind is known, the switch tag holds its server
     * account id, and the unbind path reads that tag back as a Long for cancelBind.
     */
    private SwitchButton mQQCheckBox;
    private SwitchButton mWeiboCheckBox;
    private SwitchButton mWeichatCheckBox;
    private SwitchButton mFbCheckBox;
    private SwitchButton mLineCheckBox;

    /**
     * Rows showing a bound platform's nickname. Each is shown alongside a checked switch and
     * hidden when a bind fails or is cancelled or an unbind starts.
     */
    private View mWeiboInfoLayout;

    private View mWeichatInfoLayout;

    private View mQQInfoLayout;

    private View mFbInfoLayout;

    private View mLineInfoLayout;

    /**
     * Nickname labels inside the info rows, set from thridName on load and from the returned
     * nickname after a successful bind.
     */
    private TextView mWeiboAccountTextView;
    private TextView mWeichatAccountTextView;
    private TextView mQQAccountTextView;
    private TextView mFbAccountTextView;
    private TextView mLineAccountTextView;
    /**
     * Clickable rows for password change, mobile bind or update, and email bind. The password row
     * is visible only for mobile or email login.
     */
    private View mPswUpdateView;
    private View mMobileUpdateView;
    private View mEmailUpdateView;
    private TextView mChangePassword;

    private TextView mBindEmailTextView;
    private TextView mBindMobileTextView;
    private TextView mMobileNumTextView;
    /**
     * Masked mobile number shown in the mobile row and handed to the old-number verification
     * screen together with mMobileAccountId. Both keep their defaults (null and 0) until the bind
     * list or a BindMobileEvent supplies them.
     */
    private String mMobileNum;
    private long mMobileAccountId;
    private TextView mEmailNumTextView;
    /**
     * Masked email shown once the email row is in its bound state.
     */
    private String mEmailNum;


    /**
     * Pending third-party bind data. It is saved in onSaveInstanceState, restored in
     * initArguments, and handed to bindAccount when the third-party bind request code returns
     * RESULT_OK.
     */
    private long mExpireTime;
    private String mUid;
    private String mNickName;
    private String mToken;

    /**
     * Type code of the pending platform, with 0 meaning none. While it is 0, both bindAccount and
     * setChecked(boolean) do nothing.
     */
    private int mLastBindType;

    /**
     * Local copy of the server's bind list. Each bindList result replaces it wholesale through
     * clear and addAll on this same final list, and single entries are added or removed after
     * binds and unbinds succeed.
     */
    private final List<BindAccount> mBindAccounts = new ArrayList<BindAccount>();

    /**
     * Bind-list request while it is loading. A non-null value tells the progress dialog's dismiss
     * listener that loading was cut short by the user.
     */
    private Controller mLastController;
    /**
     * Most recent accountBind request. Each new bind cancels it before sending, and onSafeRelease
     * cancels it as well.
     */
    private Controller mLastAccountBindController;

    /**
     * Does nothing when activity is null. The result comes back to the caller under requestCode.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, OAuthAccountBindActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public OAuthAccountBindActivity() {
        // Starts with no pending bind type.
        mLastBindType = 0;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before the view lookups in initView. Restored bind state is read
        // before any view code runs.
        setContentView(R.layout.activity_setting_oauth_account_bind);
        initArguments(savedInstanceState);
        initTitleBar();
        initView();
    }

    /**
     * Reads back the keys written by onSaveInstanceState, so the key strings must match there. On
     * a fresh start nothing is read, and the fields keep their defaults: null strings, 0 expiry
     * and type 0.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mUid = savedInstanceState.getString("uid");
            mToken = savedInstanceState.getString("token");
            mNickName = savedInstanceState.getString("nickName");
            mExpireTime = savedInstanceState.getLong("expireTime", 0);

            mLastBindType = savedInstanceState.getInt("lastBindType", 0);
        }
    }

    /**
     * Looks up every view that later methods use without null checks, so this must run before
     * refreshData or any listener touches those fields.
     */
    private void initView() {
        mTitleTextView = (TextView) findViewById(R.id.title);

        mWeiboCheckBox = (SwitchButton) findViewById(R.id.bind_sina);
        mWeichatCheckBox = (SwitchButton) findViewById(R.id.bind_weixin);
        mQQCheckBox = (SwitchButton) findViewById(R.id.bind_qq);
        mFbCheckBox = (SwitchButton) findViewById(R.id.bind_fb);
        mLineCheckBox = (SwitchButton) findViewById(R.id.bind_line);

        mWeiboInfoLayout = findViewById(R.id.bind_sina_account_layout);
        mWeichatInfoLayout = findViewById(R.id.bind_weixin_account_layout);
        mQQInfoLayout = findViewById(R.id.bind_qq_account_layout);
        mFbInfoLayout = findViewById(R.id.bind_fb_account_layout);
        mLineInfoLayout = findViewById(R.id.bind_line_account_layout);

        mWeiboAccountTextView = (TextView) findViewById(R.id.bind_sina_account_txt);
        mWeichatAccountTextView = (TextView) findViewById(R.id.bind_weixin_account_txt);
        mQQAccountTextView = (TextView) findViewById(R.id.bind_qq_account_txt);
        mFbAccountTextView = (TextView) findViewById(R.id.bind_fb_account_txt);
        mLineAccountTextView = (TextView) findViewById(R.id.bind_line_account_txt);
        mPswUpdateView = findViewById(R.id.psw_update);

        mMobileUpdateView = findViewById(R.id.mobile_update);

        mEmailUpdateView = findViewById(R.id.email_update);

        mChangePassword = (TextView) findViewById(R.id.change_password);
        mBindEmailTextView = (TextView) findViewById(R.id.bind_email);
        mBindMobileTextView = (TextView) findViewById(R.id.bind_moblile);
        mMobileNumTextView = (TextView) findViewById(R.id.mobile_num);
        mEmailNumTextView = (TextView) findViewById(R.id.email_num);

        // Builds the tip text with one underlined clickable span. The span has its own press
        // background and text color, and tapping it opens UserMessageActivity with the fixed id
        // shown.
        TextView mTipView = (TextView) findViewById(R.id.tip);
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(
                PetStringUtil.getString(R.string.account_bind_tip),
                new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_1549)).setClickableUnit(new SpecialClickableUnit(mTipView, new OnClickableSpanListener() {
                    @Override
                    public void onClick(TextView textView, String s) {
                        UserMessageActivity.launch(getActivity(), 10001L);
                    }
                }).showUnderline()
                        .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))
                ).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666))
        );

        mTipView.setText(simplifySpanBuild.build());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers this activity for BindMobileEvent; the matching unregister is in
        // onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(getActivity());
        // Paints both rows as unbound, with their click targets, before the list arrives.
        // refreshData switches them to the bound layout if the list holds a type 1 or type 7
        // entry.
        setMobileBind(false);
        setEmailBind(false);
        // bindList reports through cache and network callbacks. Each success path replaces
        // mBindAccounts, repaints the rows and attaches the switch listeners.
        registController(UserController.getInstance().bindList(getLoginAccount(), new Listener<GetBindAccountsBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cached list, a progress dialog covers the network load. The controller
                // is kept so the dismiss listener can tell a user dismissal apart from the
                // dismissDialog calls made below.
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_196), false, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // This is non-null only while loading, because every completion path
                        // clears mLastController before dismissing. A user dismissal therefore
                        // cancels the request and closes the screen, while a normal dismissal does
                        // nothing.
                        if (mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onCacheComplete(Controller controller, GetBindAccountsBean result) {
                super.onCacheComplete(controller, result);
                // Cleared before dismissDialog so the dismiss listener does not finish the
                // activity.
                mLastController = null;
                getDialogModule().dismissDialog();
                mBindAccounts.clear();
                // result.accounts must be non-null, because addAll throws on a null collection.
                mBindAccounts.addAll(result.accounts);
                refreshData();
                // Listeners are attached only after refreshData, so the checks refreshData makes
                // on the first paint do not reach the bind and unbind listeners.
                initListener();
            }

            @Override
            public void onNext(Controller controller, GetBindAccountsBean result) {
                // The network result gets the same handling as the cached one, including clearing
                // mLastController ahead of dismissDialog.
                mLastController = null;
                getDialogModule().dismissDialog();
                mBindAccounts.clear();
                mBindAccounts.addAll(result.accounts);
                refreshData();
                initListener();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure only a toast with the error detail is shown. initListener is reached
                // only from the success paths, so the switches stay without listeners here.
                mLastController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // A switch that is on while mBindAccounts has no entry of its type marks a bind that was
        // started but not completed. If that platform's token check also fails, the switch is
        // turned off and re-enabled and its row hidden. Types present in the list are never
        // touched here.
        if (!isBind(6) && mLineCheckBox.isChecked() && !getThirdShareModule().checkLineToken()) {
            setChecked(mLineCheckBox, false);
            mLineInfoLayout.setVisibility(View.GONE);
        }
        if (!isBind(5) && mFbCheckBox.isChecked() && !getThirdShareModule().checkFacebookToken()) {
            setChecked(mFbCheckBox, false);
            mFbInfoLayout.setVisibility(View.GONE);
        }
        if (!isBind(4) && mWeichatCheckBox.isChecked() && !getThirdShareModule().checkWechatToken()) {
            setChecked(mWeichatCheckBox, false);
            mWeichatInfoLayout.setVisibility(View.GONE);
        }
        if (!isBind(3) && mQQCheckBox.isChecked() && !getThirdShareModule().checkQQToken()) {
            setChecked(mQQCheckBox, false);
            mQQInfoLayout.setVisibility(View.GONE);
        }
        if (!isBind(2) && mWeiboCheckBox.isChecked() && !getThirdShareModule().checkWeiboToken()) {
            setChecked(mWeiboCheckBox, false);
            mWeiboInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan of mBindAccounts: true if any entry has the type, and false for an empty list.
     */
    private boolean isBind(int type) {
        for (BindAccount bindAccount:mBindAccounts) {
            if (bindAccount.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every entry of the given type through the iterator, which allows deletion during the
     * loop. Duplicate entries are all removed, and a missing type changes nothing.
     */
    private void removeBind(int type) {
        Iterator<BindAccount> bindAccountIterator = mBindAccounts.iterator();
        while (bindAccountIterator.hasNext()) {
            BindAccount bindAccount = bindAccountIterator.next();
            if (bindAccount.type == type) {
                bindAccountIterator.remove();
            }
        }
    }

    /**
     * Records a bind made on this screen so isBind sees it. Only type, name and isRegAccount 0 are
     * set; the account id is kept in the switch tag instead.
     */
    private void addBind(int type, String thridName) {
        BindAccount bindAccount = new BindAccount();
        bindAccount.type = type;
        bindAccount.thridName = thridName;
        bindAccount.isRegAccount = 0;
        mBindAccounts.add(bindAccount);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Either controller may be null here if nothing is pending. The event-bus unregister pairs
        // with the register in onSafePostCreate.
        cancelController(mLastController);
        cancelController(mLastAccountBindController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(getActivity());
    }

    private void refreshData() {
        // Picks the heading from the login type. A type outside 1 to 7 leaves the title unchanged.
        if (getLoginAccount().getLoginType() == 1) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_1420));
        } else if (getLoginAccount().getLoginType() == 2) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_82));
        } else if (getLoginAccount().getLoginType() == 3) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_1148));
        } else if (getLoginAccount().getLoginType() == 4) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_734));
        } else if (getLoginAccount().getLoginType() == 5) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.user_facebook_login));
        } else if (getLoginAccount().getLoginType() == 6) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.user_line_login));
        } else if (getLoginAccount().getLoginType() == 7) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.user_email_login));
        }
        // Hides the switch of the platform used to log in, so that account cannot be toggled from
        // this screen.
        setCheckBoxVisibility(getLoginAccount().getLoginType());
        // The password row appears only for mobile (1) or email (7) login, with a label matching
        // that method.
        if (getLoginAccount().getLoginType() == 1) {
            mPswUpdateView.setVisibility(View.VISIBLE);
            mChangePassword.setText(PetStringUtil.getString(R.string.bind_mobile_psw_update));
        } else if (getLoginAccount().getLoginType() == 7) {
            mPswUpdateView.setVisibility(View.VISIBLE);
            mChangePassword.setText(PetStringUtil.getString(R.string.bind_email_psw_update));
        } else {
            mPswUpdateView.setVisibility(View.GONE);
        }
        // Each entry only turns its row on. Mobile and email entries store their values and flip
        // to the bound layout. Platform entries show the row, nickname and checked switch, and
        // store accountId in the tag for a later cancelBind. Rows for types absent from the list
        // keep whatever state they already had.
        for (BindAccount bindAccount:mBindAccounts) {
            if (bindAccount.type == 1) {
                mMobileAccountId = bindAccount.accountId;
                mMobileNum = bindAccount.thridName;
                setMobileBind(true);
            } else if (bindAccount.type == 2) {
                mWeiboInfoLayout.setVisibility(View.VISIBLE);
                mWeiboAccountTextView.setText(bindAccount.thridName);
                mWeiboCheckBox.setChecked(true, false);
                mWeiboCheckBox.setTag(bindAccount.accountId);
            } else if (bindAccount.type == 3) {
                mQQInfoLayout.setVisibility(View.VISIBLE);
                mQQAccountTextView.setText(bindAccount.thridName);
                mQQCheckBox.setChecked(true, false);
                mQQCheckBox.setTag(bindAccount.accountId);
            } else if (bindAccount.type == 4) {
                mWeichatInfoLayout.setVisibility(View.VISIBLE);
                mWeichatAccountTextView.setText(bindAccount.thridName);
                mWeichatCheckBox.setChecked(true, false);
                mWeichatCheckBox.setTag(bindAccount.accountId);
            } else if (bindAccount.type == 5) {
                mFbInfoLayout.setVisibility(View.VISIBLE);
                mFbAccountTextView.setText(bindAccount.thridName);
                mFbCheckBox.setChecked(true, false);
                mFbCheckBox.setTag(bindAccount.accountId);
            } else if (bindAccount.type == 6) {
                mLineInfoLayout.setVisibility(View.VISIBLE);
                mLineAccountTextView.setText(bindAccount.thridName);
                mLineCheckBox.setChecked(true, false);
                mLineCheckBox.setTag(bindAccount.accountId);
            } else if (bindAccount.type == 7) {
                mEmailNum = bindAccount.thridName;
                setEmailBind(true);
            }
        }
    }

    /**
     * Sets the state through the two-argument setChecked used throughout this class. It also
     * re-enables the switch, undoing the setEnabled(false) done when a bind starts.
     */
    private void setChecked(SwitchButton checkBox, boolean checked) {
        checkBox.setChecked(checked, false);
        checkBox.setEnabled(true);
    }

    /**
     * Hides only the switch whose code equals the login type. Login types 1 and 7 leave all five
     * switches visible.
     */
    private void setCheckBoxVisibility(int type) {
        mWeiboCheckBox.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        mQQCheckBox.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
        mWeichatCheckBox.setVisibility(type == 4 ? View.GONE : View.VISIBLE);
        mFbCheckBox.setVisibility(type == 5 ? View.GONE : View.VISIBLE);
        mLineCheckBox.setVisibility(type == 6 ? View.GONE : View.VISIBLE);
    }

    /**
     * Receives the Weibo authorization result, using only uid, token, expireTime and nickName.
     * Failure and cancellation post the reset through runOnUiThread, so the view changes run on
     * the main thread whichever thread delivers the callback.
     */
    private OnGetPlatformAccountInfoListener mOnGetWeiboPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {
        @Override
        public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city) {
            bindWeiboAccount(uid, nickName, token, expireTime);
        }

        @Override
        public void onFail(Throwable throwable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    setChecked(mWeiboCheckBox, false);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    setChecked(mWeiboCheckBox, false);
                }
            });
        }
    };

    /**
     * uid, nickname and token must all be non-empty to proceed. Otherwise the stored Weibo
     * authorization is cleared and the switch and row are reset on the main thread.
     */
    private void bindWeiboAccount(final String uid, final String nickName, final String token, final long expireTime) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(token)) {
            bindAccount(2, uid, nickName, token, expireTime);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearWeiboAuth();
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    setChecked(mWeiboCheckBox, false);
                }
            });
        }
    }

    private void bindWeibo(String uid, String nickName, String token, long expireTime) {
        // Cancels any earlier bind request before sending this one with type 2 and the fixed
        // arguments shown.
        cancelController(mLastAccountBindController);
        registController(mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(), 2, uid, "0", "", nickName, token, expireTime, "86", new Listener<IdBean>() {
            @Override
            public void onStart(Controller controller) {
                // The progress dialog is shown without a dismiss listener, so dismissing it does
                // not cancel the request.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
            }

            @Override
            public void onNext(Controller controller, IdBean idBean) {
                getDialogModule().dismissDialog();
                // On success, the list entry, label and tag are updated. The returned id placed in
                // the tag is what a later unbind sends, and statistic code 1 stands for Weibo.
                addBind(2, nickName);
                mWeiboAccountTextView.setText(nickName);
                mWeiboCheckBox.setTag(idBean.id);
                setChecked(mWeiboCheckBox, true);
                mWeiboInfoLayout.setVisibility(View.VISIBLE);
                addBindStatistics(1);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Failure clears the stored Weibo authorization and resets the switch. A message
                // appears only for an HttpException; other errors are silent.
                getDialogModule().dismissDialog();
                getThirdShareModule().clearWeiboAuth();
                setChecked(mWeiboCheckBox, false);
                mWeiboInfoLayout.setVisibility(View.GONE);
                if (e != null && e instanceof HttpException) {
                    ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                }
            }
        }));
    }

    /**
     * QQ counterpart of the Weibo info listener, with the same reset on failure or cancellation.
     */
    private OnGetPlatformAccountInfoListener mOnGetQQPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {
        @Override
        public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city) {
            bindQQAccount(uid, nickName, token, expireTime);
        }

        @Override
        public void onFail(Throwable throwable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChecked(mQQCheckBox, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChecked(mQQCheckBox, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Same validation as bindWeiboAccount. An empty field clears the stored QQ authorization
     * instead of binding.
     */
    private void bindQQAccount(final String uid, final String nickName, final String token, final long expireTime) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(token)) {
            bindAccount(3, uid, nickName, token, expireTime);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearQQAuth();
                    setChecked(mQQCheckBox, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void bindQQ(String uid, String nickName, String token, long expireTime) {
        // QQ bind request with type 3, cancelling any earlier bind request first.
        cancelController(mLastAccountBindController);
        registController(mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(), 3, uid, "0", "", nickName, token, expireTime, "86", new Listener<IdBean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
            }

            @Override
            public void onNext(Controller controller, IdBean idBean) {
                getDialogModule().dismissDialog();
                // Success records type 3 locally and stores the returned id for unbinding;
                // statistic code 2 stands for QQ.
                addBind(3, nickName);
                mQQAccountTextView.setText(nickName);
                mQQCheckBox.setTag(idBean.id);
                setChecked(mQQCheckBox, true);
                mQQInfoLayout.setVisibility(View.VISIBLE);
                addBindStatistics(2);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Resets the QQ switch and authorization; only an HttpException produces a toast.
                getDialogModule().dismissDialog();
                getThirdShareModule().clearQQAuth();
                setChecked(mQQCheckBox, false);
                mQQInfoLayout.setVisibility(View.GONE);
                if (e != null && e instanceof HttpException) {
                    ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                }
            }
        }));
    }

    /**
     * WeChat counterpart of the Weibo info listener.
     */
    private OnGetPlatformAccountInfoListener mOnGetWeChatPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {
        @Override
        public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city) {
            bindWeChatAccount(uid, nickName, token, expireTime);
        }

        @Override
        public void onFail(Throwable throwable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChecked(mWeichatCheckBox, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChecked(mWeichatCheckBox, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Same validation as bindWeiboAccount. An empty field clears the stored WeChat authorization.
     */
    private void bindWeChatAccount(final String uid, final String nickName, final String token, final long expireTime) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(token)) {
            bindAccount(4, uid, nickName, token, expireTime);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearWechatAuth();
                    setChecked(mWeichatCheckBox, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void bindWeChat(String uid, String nickName, String token, long expireTime) {
        // WeChat bind request with type 4, cancelling any earlier bind request first.
        cancelController(mLastAccountBindController);
        registController(mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(), 4, uid, "0", "", nickName, token, expireTime, "86", new Listener<IdBean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
            }

            @Override
            public void onNext(Controller controller, IdBean idBean) {
                getDialogModule().dismissDialog();
                // Success records type 4 locally; statistic code 3 stands for WeChat.
                addBind(4, nickName);
                mWeichatAccountTextView.setText(nickName);
                mWeichatCheckBox.setTag(idBean.id);
                setChecked(mWeichatCheckBox, true);
                mWeichatInfoLayout.setVisibility(View.VISIBLE);
                addBindStatistics(3);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Same reset as the other platforms: authorization cleared, switch off, row
                // hidden, toast only for an HttpException.
                getThirdShareModule().clearWechatAuth();
                getDialogModule().dismissDialog();
                setChecked(mWeichatCheckBox, false);
                mWeichatInfoLayout.setVisibility(View.GONE);
                if (e != null && e instanceof HttpException) {
                    ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                }
            }
        }));
    }

    /**
     * Facebook counterpart of the Weibo info listener.
     */
    private OnGetPlatformAccountInfoListener mOnGetFacebookPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {
        @Override
        public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city) {
            bindFacebookAccount(uid, nickName, token, expireTime);
        }

        @Override
        public void onFail(Throwable throwable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFbInfoLayout.setVisibility(View.GONE);
                    setChecked(mFbCheckBox, false);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFbInfoLayout.setVisibility(View.GONE);
                    setChecked(mFbCheckBox, false);
                }
            });
        }
    };

    /**
     * Same validation as bindWeiboAccount. An empty field clears the stored Facebook
     * authorization.
     */
    private void bindFacebookAccount(final String uid, final String nickName, final String token, final long expireTime) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(token)) {
            bindAccount(5, uid, nickName, token, expireTime);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearFacebookAuth();
                    mFbInfoLayout.setVisibility(View.GONE);
                    setChecked(mFbCheckBox, false);
                }
            });
        }
    }

    private void bindFacebook(String uid, String nickName, String token, long expireTime) {
        // Facebook bind request with type 5, cancelling any earlier bind request first.
        cancelController(mLastAccountBindController);
        registController(mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(), 5, uid, "0", "", nickName, token, expireTime, "86", new Listener<IdBean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
            }

            @Override
            public void onNext(Controller controller, IdBean idBean) {
                getDialogModule().dismissDialog();
                // Success records type 5 locally; statistic code 4 stands for Facebook.
                addBind(5, nickName);
                mFbAccountTextView.setText(nickName);
                mFbCheckBox.setTag(idBean.id);
                setChecked(mFbCheckBox, true);
                mFbInfoLayout.setVisibility(View.VISIBLE);
                addBindStatistics(4);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                getThirdShareModule().clearFacebookAuth();
                setChecked(mFbCheckBox, false);
                mFbInfoLayout.setVisibility(View.GONE);
                if (e != null && e instanceof HttpException) {
                    ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                }
            }
        }));
    }

    /**
     * LINE counterpart of the Weibo info listener.
     */
    private OnGetPlatformAccountInfoListener mOnGetLinePlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {
        @Override
        public void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city) {
            bindLineAccount(uid, nickName, token, expireTime);
        }

        @Override
        public void onFail(Throwable throwable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLineInfoLayout.setVisibility(View.GONE);
                    setChecked(mLineCheckBox, false);
                }
            });
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLineInfoLayout.setVisibility(View.GONE);
                    setChecked(mLineCheckBox, false);
                }
            });
        }
    };

    /**
     * Same validation as bindWeiboAccount. An empty field clears the stored LINE authorization.
     */
    private void bindLineAccount(final String uid, final String nickName, final String token, final long expireTime) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(token)) {
            bindAccount(6, uid, nickName, token, expireTime);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearLineAuth();
                    mLineInfoLayout.setVisibility(View.GONE);
                    setChecked(mLineCheckBox, false);
                }
            });
        }
    }

    private void bindLine(String uid, String nickName, String token, long expireTime) {
        // LINE bind request with type 6, cancelling any earlier bind request first.
        cancelController(mLastAccountBindController);
        registController(mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(), 6, uid, "0", "", nickName, token, expireTime, "86", new Listener<IdBean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
            }

            @Override
            public void onNext(Controller controller, IdBean idBean) {
                getDialogModule().dismissDialog();
                // Success records type 6 locally; statistic code 5 stands for LINE.
                addBind(6, nickName);
                mLineAccountTextView.setText(nickName);
                mLineCheckBox.setTag(idBean.id);
                setChecked(mLineCheckBox, true);
                mLineInfoLayout.setVisibility(View.VISIBLE);
                addBindStatistics(5);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                getThirdShareModule().clearLineAuth();
                setChecked(mLineCheckBox, false);
                mLineInfoLayout.setVisibility(View.GONE);
                if (e != null && e instanceof HttpException) {
                    ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                }
            }
        }));
    }

    /**
     * Attaches the five switch listeners and the password-row click. Both list success paths call
     * it, and each call replaces the previous listeners.
     */
    private void initListener() {
        mWeiboCheckBox.setOnCheckedChangeListener(mSinaCheckBoxListener);
        mQQCheckBox.setOnCheckedChangeListener(mQQCheckBoxListener);
        mWeichatCheckBox.setOnCheckedChangeListener(mWechatCheckBoxListener);
        mFbCheckBox.setOnCheckedChangeListener(mFacebookCheckBoxListener);
        mLineCheckBox.setOnCheckedChangeListener(mLineCheckBoxListener);
        mPswUpdateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                EditPasswordActivity.launch(getActivity());
            }
        });
    }

    /**
     * The left view acts as back and finishes the activity, and the right view is hidden.
     */
    private void initTitleBar() {
        TitleBar mTitleBar;
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_924));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Switching on disables the switch and requests QQ account info, whose callback leads to
     * bindQQ. Switching off has three outcomes. With no id in the tag there is nothing to unbind,
     * so the switch is forced back on. If QQ is the login method, the unbind is refused. Otherwise
     * cancelBind is sent with the tag id.
     */
    private CompoundButton.OnCheckedChangeListener mQQCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                mQQCheckBox.setEnabled(false);
                getThirdShareModule().getQQPlatformInfo(mOnGetQQPlatformAccountInfoListener);
            } else {
                if (compoundButton.getTag() == null) {
                    mQQCheckBox.setChecked(true, false);
                    mQQInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isCurrentLoginAccount(3)) {
                        regAccountCannotUnbind(3, mQQCheckBox, mQQInfoLayout);
                        return;
                    }
                    registController(UserController.getInstance().cancelBind(getLoginAccount(), (Long) compoundButton.getTag(), new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // The row is hidden as soon as the request starts and restored in
                            // onError.
                            mQQInfoLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            // On success the local authorization, switch state and list entry are
                            // all cleared, so isBind and onSafeResume agree with the server
                            // afterwards.
                            getThirdShareModule().clearQQAuth();
                            mQQCheckBox.setChecked(false, false);
                            removeBind(3);
                            addUnBindStatistics(2);
                            toastUnbindSuccess();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            mQQCheckBox.setChecked(true, false);
                            mQQInfoLayout.setVisibility(View.VISIBLE);
                            if (e != null && e instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                            }
                        }
                    }));
                }
            }
        }
    };

    /**
     * Same flow as the QQ listener, using type 2, the Weibo views and statistic code 1.
     */
    private CompoundButton.OnCheckedChangeListener mSinaCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                mWeiboCheckBox.setEnabled(false);
                getThirdShareModule().getWeiboPlatformInfo(mOnGetWeiboPlatformAccountInfoListener);
            } else {
                if (compoundButton.getTag() == null) {
                    mWeiboCheckBox.setChecked(true, false);
                    mWeiboInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isCurrentLoginAccount(2)) {
                        regAccountCannotUnbind(2, mWeiboCheckBox, mWeiboInfoLayout);
                        return;
                    }
                    registController(UserController.getInstance().cancelBind(getLoginAccount(), (Long) compoundButton.getTag(), new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            mWeiboInfoLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            getThirdShareModule().clearWeiboAuth();
                            mWeiboCheckBox.setChecked(false, false);
                            removeBind(2);
                            addUnBindStatistics(1);
                            toastUnbindSuccess();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            mWeiboCheckBox.setChecked(true, false);
                            mWeiboInfoLayout.setVisibility(View.VISIBLE);
                            if (e != null && e instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                            }
                        }
                    }));
                }
            }
        }
    };

    /**
     * Same flow as the QQ listener with type 4 and statistic code 3, plus a client check before
     * authorizing.
     */
    private CompoundButton.OnCheckedChangeListener mWechatCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                mWeichatCheckBox.setEnabled(false);
                // If the WeChat client check fails, a dialog is shown and the switch and row are
                // reset instead of requesting account info.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    DraviDorDialogBuilder dialogBuilder = new DraviDorDialogBuilder(getActivity());
                    dialogBuilder.title(PetStringUtil.getString(R.string.pet_text_1362)).content(PetStringUtil.getString(R.string.pet_text_289)).positiveText(PetStringUtil.getString(R.string.pet_text_ok)).show();
                    setChecked(mWeichatCheckBox, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                } else {
                    getThirdShareModule().getWeChatPlatformInfo(mOnGetWeChatPlatformAccountInfoListener);
                }
            } else {
                if (compoundButton.getTag() == null) {
                    mWeichatCheckBox.setChecked(true, false);
                    mWeichatInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isCurrentLoginAccount(4)) {
                        regAccountCannotUnbind(4, mWeichatCheckBox, mWeichatInfoLayout);
                        return;
                    }
                    registController(UserController.getInstance().cancelBind(getLoginAccount(), (Long) compoundButton.getTag(), new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            mWeichatInfoLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            getThirdShareModule().clearWechatAuth();
                            mWeichatCheckBox.setChecked(false, false);
                            removeBind(4);
                            addUnBindStatistics(3);
                            toastUnbindSuccess();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            mWeichatCheckBox.setChecked(true, false);
                            mWeichatInfoLayout.setVisibility(View.VISIBLE);
                            if (e != null && e instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                            }
                        }
                    }));
                }
            }
        }
    };

    /**
     * Same flow as the QQ listener, using type 5, the Facebook views and statistic code 4.
     */
    private CompoundButton.OnCheckedChangeListener mFacebookCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                mFbCheckBox.setEnabled(false);
                getThirdShareModule().getFacebookPlatformInfo(mOnGetFacebookPlatformAccountInfoListener);
            } else {
                if (compoundButton.getTag() == null) {
                    mFbCheckBox.setChecked(true, false);
                    mFbInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isCurrentLoginAccount(5)) {
                        regAccountCannotUnbind(5, mFbCheckBox, mFbInfoLayout);
                        return;
                    }
                    registController(UserController.getInstance().cancelBind(getLoginAccount(), (Long) compoundButton.getTag(), new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            mFbInfoLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            getThirdShareModule().clearFacebookAuth();
                            mFbCheckBox.setChecked(false, false);
                            removeBind(5);
                            addUnBindStatistics(4);
                            toastUnbindSuccess();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            mFbCheckBox.setChecked(true, false);
                            mFbInfoLayout.setVisibility(View.VISIBLE);
                            if (e != null && e instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                            }
                        }
                    }));
                }
            }
        }
    };

    /**
     * Same flow as the QQ listener, using type 6, the LINE views and statistic code 5.
     */
    private CompoundButton.OnCheckedChangeListener mLineCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                mLineCheckBox.setEnabled(false);
                getThirdShareModule().getLinePlatformInfo(mOnGetLinePlatformAccountInfoListener);
            } else {
                if (compoundButton.getTag() == null) {
                    mLineCheckBox.setChecked(true, false);
                    mLineInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    if (isCurrentLoginAccount(6)) {
                        regAccountCannotUnbind(6, mLineCheckBox, mLineInfoLayout);
                        return;
                    }
                    registController(UserController.getInstance().cancelBind(getLoginAccount(), (Long) compoundButton.getTag(), new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            mLineInfoLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            getThirdShareModule().clearLineAuth();
                            mLineCheckBox.setChecked(false, false);
                            removeBind(6);
                            addUnBindStatistics(5);
                            toastUnbindSuccess();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            mLineCheckBox.setChecked(true, false);
                            mLineInfoLayout.setVisibility(View.VISIBLE);
                            if (e != null && e instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                            }
                        }
                    }));
                }
            }
        }
    };

    /**
     * In the bound state, the row gets the update label, the masked number in grey, and a click
     * that opens OldMobileSmsVerificationCodeActivity with the number and account id. In the
     * unbound state, it gets the bind label, the placeholder text in blue, and a click to
     * BindMobileActivity with mMobileAccountId (0 until one is known) and 1. The click handlers
     * read the fields when tapped, so later field updates are picked up.
     */
    private void setMobileBind(boolean isBind) {
        if (isBind) {
            mBindMobileTextView.setText(PetStringUtil.getString(R.string.account_update_mobile));
            mMobileNumTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c999999));
            mMobileNumTextView.setText(mMobileNum);
            mMobileUpdateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    OldMobileSmsVerificationCodeActivity.launch(getActivity(), mMobileNum, mMobileAccountId);
                }
            });
        } else {
            mBindMobileTextView.setText(PetStringUtil.getString(R.string.account_bind_mobile));
            mMobileNumTextView.setText(PetStringUtil.getString(R.string.pet_text_318));
            mMobileNumTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c507daf));
            mMobileUpdateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    BindMobileActivity.launch(getActivity(), mMobileAccountId, 1);
                }
            });
        }
    }

    /**
     * A bound email cannot be changed here: the row is disabled and the arrow drawable removed. In
     * the unbound state, the row shows placeholder text in blue with the arrow, and a click starts
     * BindEmailActivity for REQUEST_CODE_FROM_BIND_EMAIL.
     */
    private void setEmailBind(boolean isBind) {
        if (isBind) {
            mBindEmailTextView.setText(PetStringUtil.getString(R.string.email));
            mEmailNumTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c999999));
            mEmailNumTextView.setText(mEmailNum);
            mEmailUpdateView.setEnabled(false);
            mEmailNumTextView.setCompoundDrawables(null, null, null, null);
        } else {
            mBindEmailTextView.setText(PetStringUtil.getString(R.string.account_bind_email));
            mEmailNumTextView.setText(PetStringUtil.getString(R.string.pet_text_318));
            mEmailNumTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c507daf));
            Drawable drawable = getContext().getResources().getDrawable(
                    R.drawable.icon_point_newpaget);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // 在文字右边添加一个图标
            mEmailNumTextView.setCompoundDrawables(null, null, drawable, null);
            mEmailUpdateView.setEnabled(true);
            mEmailUpdateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    BindEmailActivity.launchForResult(getActivity(), REQUEST_CODE_FROM_BIND_EMAIL);
                }
            });
        }
    }

    /**
     * True when the given platform code is the method used to log in, whose bind this screen
     * refuses to remove.
     */
    private boolean isCurrentLoginAccount(int type) {
        return getLoginAccount().getLoginType() == type;
    }

    /**
     * Undoes the user's switch-off by rechecking the switch and showing the row again. A toast
     * then explains that the login account cannot be unbound.
     */
    private void regAccountCannotUnbind(int accountType, SwitchButton checkBox, View infoLayout) {
        checkBox.setChecked(true, false);
        infoLayout.setVisibility(View.VISIBLE);
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.register_account_cannot_unbind));
    }

    /**
     * Routes a validated platform result, or the saved pending fields, to the per-platform
     * request. The type must be positive and uid, nickname and token non-empty. Any type other
     * than 2 to 6, such as 0, 1 or 7, is ignored.
     */
    private void bindAccount(int bindType, String uid, String nickname, String token, long expireTime) {
        if (bindType > 0 && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(token)) {
            if (bindType == 2) {
                bindWeibo(uid, nickname, token, expireTime);
            } else if (bindType == 3) {
                bindQQ(uid, nickname, token, expireTime);
            } else if (bindType == 4) {
                bindWeChat(uid, nickname, token, expireTime);
            } else if (bindType == 5) {
                bindFacebook(uid, nickname, token, expireTime);
            } else if (bindType == 6) {
                bindLine(uid, nickname, token, expireTime);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in initArguments.
        outState.putString("uid", mUid);
        outState.putString("nickName", mNickName);
        outState.putString("token", mToken);
        outState.putLong("expireTime", mExpireTime);

        outState.putInt("lastBindType", mLastBindType);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // For the third-party bind result, RESULT_OK replays the pending bind from the saved
        // fields, and any other result turns off the switch chosen by mLastBindType. With
        // mLastBindType at 0, both branches do nothing.
        if (requestCode == REQUEST_CODE_FROM_BIND_THIRD_PARTY) {
            if (resultCode == RESULT_OK) {
                bindAccount(mLastBindType, mUid, mNickName, mToken, mExpireTime);
            } else {
                setChecked(false);
            }
        } else if (requestCode == REQUEST_CODE_FROM_UNBIND_THIRD_PARTY) {
            // For the unbind result, RESULT_OK leaves the switch off; any other result turns it
            // back on.
            if (resultCode == RESULT_OK) {
                setChecked(false);
            } else {
                setChecked(true);
            }
        } else if (requestCode == REQUEST_CODE_FROM_BIND_EMAIL) {
            if (resultCode == RESULT_OK) {
                // Masks the returned email before display. The local part keeps all but its last
                // four characters, which become ****; for example, local part abcdefg gives
                // abc****, followed by @ and the domain. A local part of four characters or fewer
                // becomes just ****. The value must contain @, because strings[1] is read.
                String emailNum = data.getStringExtra("userName");
                if (StringUtils.isEmpty(emailNum))
                    return;
                String[] strings = emailNum.split("@");
                String start = "";
                if (strings[0].length() > 4)
                    start = strings[0].substring(0, strings[0].length() - 4);
                mEmailNum = start + "****" + "@" + strings[1];
                setEmailBind(true);
            } else {
                // A cancelled or failed email bind puts the row back in its unbound state.
                setEmailBind(false);
            }
        }
    }

    /**
     * Applies the state to the switch chosen by mLastBindType. A value of 0 or any unknown type
     * changes nothing.
     */
    private void setChecked(boolean checked) {
        if (mLastBindType == 2) {
            setChecked(mWeiboCheckBox, checked);
        } else if (mLastBindType == 3) {
            setChecked(mQQCheckBox, checked);
        } else if (mLastBindType == 4) {
            setChecked(mWeichatCheckBox, checked);
        } else if (mLastBindType == 5) {
            setChecked(mFbCheckBox, checked);
        } else if (mLastBindType == 6) {
            setChecked(mLineCheckBox, checked);
        }
    }

    private void addBindStatistics(int type){
        UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNT_THIRD_PLATFORM_BIND, type);
    }


    /**
     * Reports an unbind, using the same code scheme as addBindStatistics.
     */
    private void addUnBindStatistics(int type){
        UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNT_THIRD_PLATFORM_UNBIND, type);
    }

    /**
     * EventBus delivers this on the main thread. The event is ignored once the activity is
     * destroyed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindMobileEvent event) {
        if (isDestroyedActivity())
            return;
        // Masks the new number. Under seven characters, the first three are kept and ****
        // appended, so 12345 gives 123****. Otherwise characters 3 to 6 are replaced, so
        // 12345678901 gives 123****8901. substring(0, 3) needs at least three characters.
        if (event.mobile != null) {
            if (event.mobile.length() < 7) {
                mMobileNum = event.mobile.substring(0, 3)
                        + "****";
            } else {
                mMobileNum = event.mobile.substring(0, 3)
                        + "****"
                        + event.mobile.substring(7,
                        event.mobile.length());
            }
            mMobileAccountId = event.accountId;
            setMobileBind(true);
        } else {
            // A null mobile in the event returns the row to its unbound state.
            setMobileBind(false);
        }
    }

    /**
     * Shared success toast for all five unbind paths.
     */
    private void toastUnbindSuccess() {
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.unbind_success));
    }
}
