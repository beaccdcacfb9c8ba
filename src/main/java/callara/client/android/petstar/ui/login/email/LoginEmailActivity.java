/*
 * Runs the email-and-password login screen, plus third-party logins, and routes the user onward
 * once signed in. Text fields feed login(), which checks the input locally and then calls
 * UserController.login. Some server errors turn on a picture verify code, fetched by getVerifyCode
 * and then required by later attempts. Third-party buttons go through the share module's auth,
 * then UserController.login with a numeric type. If that account has no registration,
 * LoginListener fetches the platform profile, looks up the city and calls autoRegister. All
 * outcomes end with the same routing, chosen by isSsoLogin. Each resume also checks the app
 * version and records the soft keyboard height.
 */
package callara.client.android.petstar.ui.login.email;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.VerifyCodeBean;
import callara.client.android.library.statistics.LoginStatistics;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.BusinessPreferencesStore;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.download.SystemDownloadManager;
import callara.client.android.petstar.ui.login.LoginActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.sso.SsoActivity;
import callara.client.android.sso.SsoEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.RotationImageView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Activity built on PetstarActivity's onSafe* lifecycle hooks, which onSafeCreate,
 * onSafePostCreate, onSafePostResume, onSafeResume and onSafeRelease override in place of the
 * plain Android callbacks.
 */
public class LoginEmailActivity extends PetstarActivity {

    /**
     * Intent extra key for a username used to prefill the field; onSafePostResume falls back to
     * the last login email when the extra is absent or empty.
     */
    private static final String USER_NAME = "user_name";
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private ImageView mCancleView;
    private ImageView mCancleMobileView;
    /**
     * Holds whichever version-check dialog is showing. It is dismissed before a new one is built
     * and again in onSafeRelease, so at most one of these dialogs is on screen.
     */
    private MaterialDialog mLoginDialog;
    private View mActivityRoot;
    private TextView mMorePlatform;
    private ActionSheet mActionSheet;
    private EditText mVerifyEditText;
    private ImageView mVerifyImgView;
    private RotationImageView mRetryIcon;

    /**
     * Verify-code row. Its visibility is the switch that makes login() require a code and lets
     * getVerifyCode() run at all.
     */
    private View mVeryfyCodeLayout;
    /**
     * Email the current verify code was fetched for. When the user leaves the username field with
     * a different valid email, the code row is hidden again.
     */
    private String mLastGetVerifyCodeUserName;
    /**
     * Pending login request. It is cancelled before a new login starts and in onSafeRelease, so
     * only one login result can come back.
     */
    private Controller mLastController;
    /**
     * Pending verify-code request, cancelled before each new fetch so a slow earlier reply cannot
     * overwrite the newer image.
     */
    private Controller mLastVerifyCodeController;
    /**
     * Bitmap now shown in mVerifyImgView. It is kept so it can be recycled once a newer one
     * replaces it, or when the activity is released.
     */
    private Bitmap mLastVerifyCodeBitmap;
    //第三方登录
    private ImageView mWeiChatLoginButton;
    private ImageView mFacebookLoginButton;
    private ImageView mLineLoginButton;
    /**
     * True when this screen was opened as part of the SSO flow. It decides whether success returns
     * to the SsoActivity on the stack or opens MainActivity.
     */
    private boolean isSsoLogin;

    /**
     * Starts the screen without a prefilled username; a null activity is ignored. The "isSsoLogin"
     * key must match the one read in onSafeCreate.
     */
    public static void launch(Activity activity, boolean isSsoLogin) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginEmailActivity.class).putExtra("isSsoLogin", isSsoLogin));
        }
    }

    /**
     * Same as the other launch, but also passes a username under USER_NAME, which onSafePostResume
     * puts into the username field in place of the last login email.
     */
    public static void launch(Activity activity, String userName, boolean isSsoLogin) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginEmailActivity.class).putExtra(USER_NAME, userName).putExtra("isSsoLogin", isSsoLogin));
        }
    }

    /**
     * Sets window flags and layout, reads the SSO flag, then binds views. initTitleBar and
     * initView must run after setContentView, because both look views up by id.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and screen recording, and shows it blank
        // in the recent-apps list, because a password is typed here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login_email);
        // Read once at creation; every success path later branches on this value.
        isSsoLogin = getIntent().getBooleanExtra("isSsoLogin", false);
        initTitleBar();
        initView();
    }

    /**
     * Only looks up views. Listeners are attached later in onSafePostCreate, so every field used
     * there is already set.
     */
    private void initView() {
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mVerifyEditText = (EditText) findViewById(R.id.verifyCode_edit);
        mVerifyImgView = (ImageView) findViewById(R.id.verifyCode_img);
        mRetryIcon = (RotationImageView) findViewById(R.id.retry_icon);
        mVeryfyCodeLayout = findViewById(R.id.verifycode_layout);
        mMorePlatform = (TextView) findViewById(R.id.more);
        mWeiChatLoginButton = (ImageView) findViewById(R.id.weichat_login_button);
        mFacebookLoginButton = (ImageView) findViewById(R.id.facebook_login_button);
        mLineLoginButton = (ImageView) findViewById(R.id.line_login_button);
    }

    /**
     * Runs after creation: resets third-party auth state, then wires every click, focus and text
     * listener.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Resets the share module's auth for each of the five platforms it supports here. This
        // runs before any login button is wired, so each third-party attempt starts its own
        // authorization.
        getThirdShareModule().clearWeiboAuth();
        getThirdShareModule().clearWechatAuth();
        getThirdShareModule().clearQQAuth();
        getThirdShareModule().clearLineAuth();
        getThirdShareModule().clearFacebookAuth();
        setListener();
    }

    /**
     * Wires every control. The login, find-password, clear, more and third-party buttons use
     * OnNotFastClickListener, which screens out rapid repeat taps; the verify image and retry icon
     * use the plain OnClickListener.
     */
    private void setListener() {
        // Every tap on the login button runs the full validation chain in login() before any
        // request is sent.
        findViewById(R.id.login_button).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                login();
            }
        });
        findViewById(R.id.find_pwd_button).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                FindEmailPasswordActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.FIND_PASSWORD);
            }
        });
        ((CheckBox) findViewById(R.id.change_pwd_show_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches the password field between visible and masked input. Either branch then
                // moves the cursor to the end, so that changing the input type does not leave it
                // elsewhere.
                if (isChecked) {
                    //如果选中，显示密码
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Length of the current text, so the cursor lands after the last character.
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());

                } else {
                    //否则隐藏密码
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                }
            }
        });
        // Clear buttons empty their field. The text watchers then hide the button, because the
        // field is now empty.
        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });
        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });
        // On focus the clear button shows only if the username is not blank. On losing focus it
        // hides, and the code row may collapse as well.
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // trim() means a username of only spaces counts as empty, so no clear button
                    // appears.
                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCancleMobileView.setVisibility(View.GONE);
                    String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
                    // Hides the code row only if the new username is a valid email other than the
                    // one the code was fetched for. An invalid or unchanged email keeps the row
                    // and its code.
                    if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE
                            && ValidationUtils.isEmail(userName)
                            && !userName.equals(mLastGetVerifyCodeUserName)) {
                        mVeryfyCodeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Mirrors the username focus logic for the password clear button, but never touches the
        // verify-code row.
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCancleView.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the code image or the retry icon fetches a fresh code. getVerifyCode ignores the
        // tap unless the row is visible and the username is a valid email.
        mVerifyImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                getVerifyCode();
            }
        });
        mRetryIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                getVerifyCode();
            }
        });
        // Username watcher only toggles the clear button. Password watcher also strips characters
        // that AndroidUtils.isChinese matches.
        mUserNameEditText.addTextChangedListener(new LoginEditTextWatcher());
        // Attached after the focus listeners, so typing into the password field updates the clear
        // button at once.
        mPasswordEditText.addTextChangedListener(new PasswordEditTextWatcher());
        mMorePlatform.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showMorePlatformActionMenu();
            }
        });
        mWeiChatLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickWechat();
            }
        });
        mFacebookLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickFacebook();
            }
        });
        mLineLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickLine();
            }
        });
    }

    /**
     * Fetches a picture verify code for the current username. The server returns it as a base64
     * string, which PictureController decodes into a Bitmap before it is shown. The retry icon
     * spins from request start until decoding succeeds or either step fails.
     */
    private void getVerifyCode() {
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        // Fetches nothing unless the code row is visible and the username is a valid email. For
        // example, "abc" with the row visible returns at once.
        if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE
                && ValidationUtils.isEmail(userName)) {
            // Records the email before the request, so the focus listener can compare against it
            // even while the fetch is still running.
            mLastGetVerifyCodeUserName = userName;
            // Cancels any previous fetch first, then stores the new controller in the same
            // statement. That leaves exactly one fetch tracked for cancellation.
            cancelController(mLastVerifyCodeController);
            registController(mLastVerifyCodeController = UserController.getInstance().getVerifyCode(Account.newAccount(0L), userName, new Listener<VerifyCodeBean>() {
                @Override
                public void onStart(Controller controller) {
                    mRetryIcon.start();
                }

                @Override
                public void onNext(Controller controller, VerifyCodeBean result) {
                    // An empty verifyCode string counts as a failure and shows the same toast as a
                    // network error.
                    if (!TextUtils.isEmpty(result.verifyCode)) {
                        registController(PictureController.getInstance().base64ToBitmap(Account.newAccount(0L), result.verifyCode, new Listener<Bitmap>() {
                            @Override
                            public void onNext(Controller controller, Bitmap result) {
                                mRetryIcon.stop();
                                mVerifyImgView.setImageBitmap(result);
                                // The old bitmap is recycled only after the view holds the new
                                // one, so the view never draws a recycled bitmap.
                                recycleBitmap(mLastVerifyCodeBitmap);
                                mLastVerifyCodeBitmap = result;
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mRetryIcon.stop();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.verifycode_fail));
                            }
                        }));

                    } else {
                        // Stops the spinner on every failure path, otherwise it would keep
                        // rotating with no request running.
                        mRetryIcon.stop();
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.verifycode_fail));
                    }
                }

                // A failed request stops the spinner and shows a toast; the code row stays visible
                // so the user can tap retry.
                @Override
                public void onError(Controller controller, ClientException error) {
                    mRetryIcon.stop();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.verifycode_fail));
                }
            }));
        }
    }

    /**
     * On every resume this overwrites the username field: the intent's username if present,
     * otherwise AccountManager's last login email. It then measures the keyboard baseline and
     * checks the app version.
     */
    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Extra set only by the three-argument launch; a null or empty value falls back to the
        // stored last login email.
        String initUserName = getIntent().getStringExtra(USER_NAME);
        if (TextUtils.isEmpty(initUserName)) {
            mUserNameEditText.setText(AccountManager.getInstance().getLastLoginEmailAccountUserName());
        } else {
            mUserNameEditText.setText(initUserName);
        }
        // Puts the cursor after the prefilled text, so typing appends rather than inserts at the
        // start.
        mUserNameEditText.setSelection(mUserNameEditText.getText().toString().length());
        // Must run after layout exists, because it reads the root view's visible frame.
        checkInputKeyBoardHeight();

        // Run on each resume, so an upgrade prompt can appear whenever the user comes back to this
        // screen.
        checkVersion();
    }

    /**
     * Tears down everything this screen started: the version dialog, both pending requests, the
     * spinner, the keyboard listener and the verify-code bitmap.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Dismissed here so the version dialog does not outlive the activity window.
        dissmissDialog(mLoginDialog);
        cancelController(mLastController);
        cancelController(mLastVerifyCodeController);
        if (mRetryIcon != null) {
            mRetryIcon.stop();
        }

        KeyBoardUtils.clearKeyBoardListener(mUserNameEditText);
        // Detaches the bitmap from the view before recycling it, so a late redraw cannot touch
        // recycled pixels.
        if (mVerifyImgView != null) {
            mVerifyImgView.setImageBitmap(null);
        }
        recycleBitmap(mLastVerifyCodeBitmap);
    }

    /**
     * Closes any dialog the dialog module still has open when the screen comes back to the front,
     * such as the progress dialog opened just before a third-party authorization.
     */
    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        getDialogModule().dismissDialog();
    }

    /**
     * ---------------------------------版本检测相关---------------------------------------------
     */
    private void checkVersion() {
        // Checks the app version and acts on checkVersionBean.flag. Flag 1 clears the new-version
        // red dot. Flag 2 sets it and offers an optional update once. Flag 3 forces an update.
        // Other flags and any error do nothing.
        registController(BusinessControllers.getInstance().checkVersion(getLoginAccount(), true, new Listener<CheckVersionBean>() {

            @Override
            public void onComplete(Controller controller) {

            }

            @Override
            public void onNext(Controller controller, final CheckVersionBean checkVersionBean) {
                // Flag 1 saves false for the new-version red dot of the current login account.
                if (checkVersionBean.flag == 1) {
                    RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), false);
                } else if (checkVersionBean.flag == 2) {
                    // Flag 2 always saves true for the red dot. The dialog shows only while
                    // BusinessPreferencesStore says the version was not yet checked; the negative
                    // button just closes it.
                    RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), true);
                    // Nothing in this class writes isCheckedVersion, so whether the prompt repeats
                    // on each resume depends on that store.
                    if (!BusinessPreferencesStore.isCheckedVersion(getLoginAccount())) {
                        dissmissDialog(mLoginDialog);
                        mLoginDialog = new DraviDorDialogBuilder(getActivity())
                                .title(checkVersionBean.title)
                                .content(checkVersionBean.content)
                                .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                                .negativeText(PetStringUtil.getString(R.string.pet_text_783))
                                .callback(new MaterialDialog.ButtonCallback() {

                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        downloadAPK(checkVersionBean.url, checkVersionBean.openType);
                                    }
                                })
                                .show();
                    }
                } else if (checkVersionBean.flag == 3) {
                    //版本强制升级,不可取消
                    dissmissDialog(mLoginDialog);
                    // Flag 3 builds a dialog that back and outside touches cannot close. Its only
                    // button starts the update and closes this screen.
                    mLoginDialog = new DraviDorDialogBuilder(getActivity())
                            .title(checkVersionBean.title)
                            .content(checkVersionBean.content)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    downloadAPK(checkVersionBean.url, checkVersionBean.openType);
                                    // finish() runs after downloadAPK starts the download or web
                                    // page, so the user is not left on the login screen.
                                    finish();
                                }
                            })
                            .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                            .show();
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {

            }
        }));
    }

    // 0/1(下载安装包) 2(应用内Web页打开) 3(使用系统浏览器打开)
    private void downloadAPK(String downloadUrl, int type) {
        // The comment above downloadAPK lists the type codes. Types 0 and 1 start a download of
        // the update file through SystemDownloadManager with the application context, which does
        // not depend on this activity.
        if (type == 0 || type == 1) {
            //打开应用内下载
            SystemDownloadManager.downloadUpdateApkFile(getApplicationContext(), downloadUrl);
        } else if (type == 2) {
            // Type 2 opens the URL in the app's own web page with an empty title. Type 3 hands it
            // to an external browser. Any other type does nothing.
            PublicWebViewActivity.launch(getActivity(), downloadUrl, "");
        } else if (type == 3) {
            PublicWebViewActivity.launchExternal(getActivity(), downloadUrl);
        }
    }

    /**
     * Title bar with a back arrow that finishes this activity, a fixed title and no right-hand
     * view.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_34));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Validates input in a fixed order and shows one toast for the first failure: empty email, bad
     * email format, empty password, bad password format, then a missing code while the code row is
     * visible. Only then does it start the login request.
     */
    private void login() {
        // Spaces are removed from the username, but the password is only trimmed. A password of "
        // ab cd  " is sent as "ab cd".
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        // The password text here has already had the characters matched by AndroidUtils.isChinese
        // removed by PasswordEditTextWatcher.
        String password = mPasswordEditText.getText().toString().trim();
        String verify = mVerifyEditText.getText().toString().trim();
        // Because the checks are chained with else-if, an empty email never reaches the format
        // check, and the code field is ignored while its row is hidden.
        if (ValidationUtils.isEmpty(userName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.email_account_not_empty));
        } else if (!ValidationUtils.isEmail(userName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.email_account_format_error));
        } else if (ValidationUtils.isEmpty(password)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_124));
        } else if (!ValidationUtils.isPassword(password)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
        } else if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE && ValidationUtils.isEmpty(verify)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.input_verifycode));
        } else {
            // Cancels any earlier login, then stores the new controller, so a double-submit cannot
            // produce two success callbacks.
            cancelController(mLastController);
            // Email login passes type 7 with the email and password. It puts "" where third-party
            // calls pass their token, and 0 as expiry. The verify text is sent even when empty,
            // which is the case while the code row is hidden.
            registController(mLastController = UserController.getInstance().login(Account.newAccount(0L), 7,
                    "", userName, password, "", 0L, "86", verify, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), false);
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            getDialogModule().dismissDialog();
                            StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
                            UmengStatistics.addStatisticEvent(UmengStatistics.LOGIN_SUCCESS);
                            // SSO flow: return to the SsoActivity found on the stack, or just
                            // finish if none is found, then post SsoEvent so listeners learn that
                            // login completed. Otherwise open MainActivity and close every other
                            // activity.
                            if (isSsoLogin) {
                                // Looks up the topmost SsoActivity instance; null means the SSO
                                // screen is no longer on the stack.
                                Activity activity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                                if (activity != null) {
                                    ActivitiesHelper.getInstance().closeToTarget(activity);
                                } else {
                                    finish();
                                }
                                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
                            } else {
                                // MainActivity is launched before closeExcept, so the instance
                                // kept by closeExcept exists when the others are closed.
                                MainActivity.launch(getActivity());
                                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                            }
                        }

                        @Override
                        public void onError(Controller controller, final ClientException error) {
                            getDialogModule().dismissDialog();
                            UmengStatistics.addStatisticEvent(UmengStatistics.LOGIN_FAIL);
                            // A disabled account gets a two-button dialog instead of a toast. The
                            // appeal button opens a web page built from the error detail.
                            if (error.getCode() == HttpExceptionFilter.ACCOUNT_UNENABLE) {
                                getDialogModule().showTwoBtnDialog(
                                        PetStringUtil.getString(R.string.account_unenable_error_tip),
                                        PetStringUtil.getString(R.string.account_unenable_appeal),
                                        PetStringUtil.getString(R.string.account_unenable_cancel),
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // The error detail must be JSON with an int "uid"
                                                // and a string "code". If parsing fails, the stack
                                                // trace is printed and no page opens.
                                                try {
                                                    JSONObject jsonObject = new JSONObject(error.getDetail());
                                                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAccountAppealWebUrl(jsonObject.getInt("uid"), jsonObject.getString("code")), "账号申诉");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, null);
                            } else {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                            // After a wrong-code error or repeated password errors, the code row
                            // is made visible first. getVerifyCode returns early unless the row is
                            // visible, so this order matters.
                            if (error.getCode() == HttpExceptionFilter.ACCOUNT_VERIFYDODE_ERROR || error.getCode() == HttpExceptionFilter.ACCOUNT_PASSWORD_ERROR_MORE) {
                                // The row stays visible for later attempts, so each later login
                                // must carry a code until the focus listener hides it.
                                mVeryfyCodeLayout.setVisibility(View.VISIBLE);
                                getVerifyCode();
                            }
                        }
                    }));
        }
    }

    /**
     * Bottom edge of the visible window frame, measured 100 ms after each resume. Keyboard height
     * is taken as this value minus the current bottom; it stays 0 until the first measurement.
     */
    private int mRootBottom;

    /**
     * Records a baseline bottom after a short delay, then attaches a layout listener that derives
     * and stores the soft keyboard height whenever the visible area changes.
     */
    private void checkInputKeyBoardHeight() {
        // The first child of the content frame is the root of activity_login_email.
        mActivityRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        //延时获取Rect.bottom
        final long delayMillis = 100;
        // Deferred by 100 ms so the visible frame is read after layout; the isDestroyedActivity
        // check skips the read if the screen closed in the meantime.
        mActivityRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyedActivity()) {
                    Rect r = new Rect();
                    mActivityRoot.getWindowVisibleDisplayFrame(r);
                    mRootBottom = r.bottom;
                }
            }
        }, delayMillis);
        // A new listener object is created on each call. Each one keeps its own last-height state
        // but reads the shared mRootBottom.
        mActivityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new CustomOnGlobalLayoutListener(mActivityRoot));
    }

    /**
     * Derives the soft keyboard height from changes in the window's visible frame and saves it to
     * SystemPreferencesStore when it looks like a real keyboard.
     */
    public class CustomOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View mActivityRoot;
        /**
         * Last derived height: mRootBottom minus the current visible bottom. It is negative or
         * zero when no keyboard covers the window.
         */
        private int mSoftKeyBoardHeight = 0;
        /**
         * Zero means no layout has been seen yet, so the first callback only records the height
         * and computes nothing.
         */
        private int mLastVisibleHeight = 0;
        /**
         * Half the screen height. It is compared with the stored value to see whether the store
         * still holds what the code treats as the untouched default.
         */
        private int mDefaultKeyboardHeight;

        /**
         * The argument is the activity root view, used both for measuring the frame and as the
         * Context source.
         */
        public CustomOnGlobalLayoutListener(View focusView) {
            this.mActivityRoot = focusView;
            // Example: on a 1920-pixel-high screen this is 960.
            mDefaultKeyboardHeight = ScreenUtils.getScreenHeight(mActivityRoot.getContext()) / 2;
        }

        /**
         * Runs on every global layout pass but acts only when the visible height differs from the
         * previous pass.
         */
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            mActivityRoot.getWindowVisibleDisplayFrame(r);

            int visibleHeight = r.height();
            // First pass: store the height as the reference and return without measuring.
            if (mLastVisibleHeight == 0) {
                mLastVisibleHeight = visibleHeight;
            } else if (mLastVisibleHeight != visibleHeight) {
                mLastVisibleHeight = visibleHeight;
                // If mRootBottom is still 0, because the delayed read has not run yet, the result
                // is negative and the next check drops it.
                mSoftKeyBoardHeight = mRootBottom - r.bottom;
                // Accepts only heights over a quarter of the screen. Example: screen 1920,
                // mRootBottom 1920, visible bottom 1100 gives 820, which beats the threshold of
                // 480. Small resizes, such as a status-bar change, are filtered out.
                if (mSoftKeyBoardHeight > 0 && mSoftKeyBoardHeight > ScreenUtils.getScreenHeight(mActivityRoot.getContext()) / 4) {
                    int lastKeyboardHeight = SystemPreferencesStore.getInstance()
                            .getSoftKeyBoardHeight(mActivityRoot.getContext());
                    // Saves when the stored height still equals the half-screen default, or when
                    // the new height is larger. Continuing the example, a stored 960 is replaced
                    // by 820, after which only heights above 820 are saved.
                    if (lastKeyboardHeight == mDefaultKeyboardHeight || lastKeyboardHeight < mSoftKeyBoardHeight) {
                        SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(mActivityRoot.getContext(), mSoftKeyBoardHeight);
                    }
                }
            }
        }
    }

    /**
     * Keeps the clear button in step with the password text and strips characters that
     * AndroidUtils.isChinese matches.
     */
    private class PasswordEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field hides the clear button; any text shows it, even while the field is
            // not focused.
            if (TextUtils.isEmpty(s)) {
                mCancleView.setVisibility(View.GONE);
            } else {
                mCancleView.setVisibility(View.VISIBLE);
            }

            // Rebuilds the text without matched characters. Example: "ab中c" becomes "abc" and the
            // cursor goes to index 3.
            StringBuilder sb = new StringBuilder();
            boolean isChinese = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (AndroidUtils.isChinese(c)) {
                    isChinese = true;
                } else {
                    sb.append(c);
                }
            }
            // setText is called only when something was removed. The call re-enters this watcher,
            // but the second pass finds nothing to strip and stops, so there is no endless loop.
            if (isChinese) {
                mPasswordEditText.setText(sb.toString());
                mPasswordEditText.setSelection(sb.toString().length());
            }
        }
    }

    /**
     * Only toggles the username clear button on each edit; it does no filtering, unlike the
     * password watcher.
     */
    private class LoginEditTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the clear button and any other text shows it. Spaces count as text
            // here, unlike in the focus listener.
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Bottom sheet with three extra options. Index 0 and 1 start the clickWeibo and clickQQ
     * logins; index 2 leaves for LoginActivity. It is kept in mActionSheet so onBackPressed can
     * dismiss it first.
     */
    private void showMorePlatformActionMenu() {
        mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(
                        PetStringUtil.getString(R.string.weibo),
                        PetStringUtil.getString(R.string.QQ),
                        PetStringUtil.getString(R.string.mobile))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Indexes follow the order of setOtherButtonTitles; reordering the titles
                        // requires matching changes here.
                        if (index == 0) {
                            clickWeibo();
                        } else if (index == 1) {
                            clickQQ();
                        } else if (index == 2) {
                            // If LoginActivity sits directly below this screen, finishing is
                            // enough to return to it; otherwise it is launched first, with the
                            // same SSO flag, so the user does not fall back to an unrelated
                            // screen.
                            Activity secondActivity = ActivitiesHelper.getInstance().getSecondActivity();
                            if (secondActivity instanceof LoginActivity) {
                                finish();
                            } else {
                                LoginActivity.launch(getActivity(), isSsoLogin);
                                finish();
                            }
                        }
                    }
                }).show();
    }

    /**
     * ---------------------------------第三方登录相关---------------------------------------------
     */
    /**
     * 微信登录操作
     */
    private void clickWechat() {
        // Checks that the platform's client is valid before anything else. If not, it shows an
        // info dialog and starts no network check, progress dialog or auth.
        if (!getThirdShareModule().checkWechatClientValid()) {
            new DraviDorDialogBuilder(getActivity())
                    .title(PetStringUtil.getString(R.string.pet_text_1362))
                    .content(PetStringUtil.getString(R.string.pet_text_289))
                    .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                    .show();
            return;
        }

        // Every third-party login stops with a toast when no network is available, before any
        // dialog or statistics event.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        // The progress dialog is opened before authorization and passes true where email login
        // passes false. It stays up through LoginListener until login or auto-registration ends.
        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);

        //友盟统计
        UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_THIRD_LOGIN);

        // Auth result flow: onComplete logs in with the platform ids and token, onFail shows a
        // toast, and onCancel does nothing.
        getThirdShareModule().wechatAuth(new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime) {
                // Cancels the tracked login, but the new controller is not assigned here;
                // LoginListener.onStart stores it in mLastController.
                cancelController(mLastController);
                // Type 4 marks this platform. The same number goes into LoginListener, so an
                // unregistered account fetches the matching platform profile.
                registController(UserController.getInstance().login(Account.newAccount(0L),
                        4, unionId, uid, "", token, expireTime, "86", "", new LoginListener(4)));
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_185));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * QQ登录操作
     */
    private void clickQQ() {
        // Same sequence as clickWechat, minus the client check: network check, progress dialog,
        // statistics event, auth, then login as type 3.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);

        //友盟统计
        UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_THIRD_LOGIN);
        // Only onComplete continues the flow.
        getThirdShareModule().qqAuth(new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime) {
                // Type 3 links this path to the QQ branch in LoginListener.onError.
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L),
                        3, unionId, uid, "", token, expireTime, "86", "", new LoginListener(3)));
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_579));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 微博登录操作
     */
    private void clickWeibo() {
        // Same sequence for type 2. This login and clickQQ are reached only through the
        // more-platform action sheet, not through a button on the screen.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);

        //友盟统计
        UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_THIRD_LOGIN);
        // A failed auth shows its own toast text; the progress dialog opened above is dismissed
        // later in onSafeResume.
        getThirdShareModule().weiboAuth(new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L),
                        2, unionId, uid, "", token, expireTime, "86", "", new LoginListener(2)));
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1063));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Facebook登录操作.
     */
    private void clickFacebook() {
        // Same sequence for type 5, started by the Facebook button.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);

        //友盟统计
        UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_THIRD_LOGIN);
        // Type 5 maps to the Facebook branch of LoginListener.onError.
        getThirdShareModule().facebookAuth(new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 5,
                        unionId, uid, "", token, expireTime, "86", "",
                        new LoginListener(5)));
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.facebook_auth_fail));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Line登录操作.
     */
    private void clickLine() {
        // Same sequence for type 6, started by the Line button.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);

        //友盟统计
        UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_THIRD_LOGIN);
        // Type 6 maps to the Line branch of LoginListener.onError.
        getThirdShareModule().lineAuth(new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long expireTime) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 6,
                        unionId, uid, "", token, expireTime, "86", "",
                        new LoginListener(6)));
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.line_auth_fail));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shared result handler for third-party logins. Success routes like email login. An
     * unregistered account triggers a profile fetch and autoRegister for the platform in
     * mLoginType. Other errors show the disabled-account dialog or a toast.
     */
    private class LoginListener extends Listener<Boolean> {

        /**
         * Platform type passed to login (2 to 6); it selects the profile fetch in onError.
         */
        private int mLoginType;

        public LoginListener(int registerType) {
            super();
            this.mLoginType = registerType;
        }

        /**
         * Stores the running controller so dismissing the progress dialog cancels this login
         * request.
         */
        @Override
        public void onStart(Controller controller) {
            // This progress dialog replaces the one opened before authorization and carries a
            // dismiss listener, so closing it aborts the login.
            mLastController = controller;
            //显示登录进度框，关闭时取消登录请求
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelController(mLastController);
                }
            });
        }

        /**
         * mLastController is cleared before the dialog is dismissed, so the dismiss listener's
         * cancelController receives null.
         */
        @Override
        public void onNext(Controller controller, Boolean result) {
            // Cleared so onSafeRelease or a later login does not cancel a request that has already
            // finished.
            mLastController = null;
            getDialogModule().dismissDialog();
            StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
            // Same SSO or MainActivity routing as email login, but this path records no Umeng
            // success event.
            if (isSsoLogin) {
                Activity activity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                if (activity != null) {
                    ActivitiesHelper.getInstance().closeToTarget(activity);
                } else {
                    finish();
                }
                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
            } else {
                MainActivity.launch(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            }
        }

        /**
         * mLastController is cleared first, for the same reason as in onNext.
         */
        @Override
        public void onError(Controller controller, final ClientException error) {
            mLastController = null;
            // Only an HttpException with ACCOUNT_NO_REGISTER starts auto-registration; other error
            // types fall to the else branch.
            if (error instanceof HttpException && error.getCode() == HttpExceptionFilter.ACCOUNT_NO_REGISTER) {
                //友盟统计
                UmengStatistics.addStatisticEvent(UmengStatistics.THIRD_LOGIN_NO_REGISTER);
                // Each branch fetches the profile of the platform given by mLoginType, resolves
                // its city name, then calls autoRegister with the same type. The progress dialog
                // stays up throughout.
                if (mLoginType == 2) {
                    getThirdShareModule().getWeiboPlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(final String uid, final String token, final String unionId, final long expireTime, final String nickName, final int gender, final String icon, String cityName) {
                            // The city lookup uses getLoginAccount(), while login and register use
                            // Account.newAccount(0L).
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), cityName, new Listener<CityModel>() {
                                @Override
                                public void onNext(Controller controller, CityModel result) {
                                    // The city id is cast from the model's id to int, and the name
                                    // follows the current language.
                                    autoRegister(2, unionId, uid, token, expireTime, nickName, gender, icon, (int) result.getCityID(), result.getNameByLanguage());
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    // A failed city lookup still registers, with city id -1 and an
                                    // empty city name.
                                    autoRegister(2, unionId, uid, token, expireTime, nickName, gender, icon, -1, "");
                                }
                            }));
                        }

                        // If the profile fetch fails, the dialog is dismissed and a toast is
                        // shown; a cancel only dismisses the dialog.
                        @Override
                        public void onFail(Throwable throwable) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_298));
                        }

                        // Cancelling the profile fetch ends the flow silently, with no toast.
                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 3) {
                    getThirdShareModule().getQQPlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(final String uid, final String token, final String unionId, final long expireTime, final String nickName, final int gender, final String icon, String cityName) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), cityName, new Listener<CityModel>() {
                                @Override
                                public void onNext(Controller controller, CityModel result) {
                                    autoRegister(3, unionId, uid, token, expireTime, nickName, gender, icon, (int) result.getCityID(), result.getNameByLanguage());
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    autoRegister(3, unionId, uid, token, expireTime, nickName, gender, icon, -1, "");
                                }
                            }));
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_669));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 4) {
                    // Here the city name parameter is final, unlike in the other branches. It is
                    // read directly, not inside the inner listener, so final has no effect on
                    // behaviour.
                    getThirdShareModule().getWeChatPlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(final String uid, final String token, final String unionId, final long expireTime, final String nickName, final int gender, final String icon, final String cityName) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), cityName, new Listener<CityModel>() {
                                @Override
                                public void onNext(Controller controller, CityModel result) {
                                    autoRegister(4, unionId, uid, token, expireTime, nickName, gender, icon, (int) result.getCityID(), result.getNameByLanguage());

                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    autoRegister(4, unionId, uid, token, expireTime, nickName, gender, icon, -1, "");
                                }
                            }));
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1318));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 5) {
                    getThirdShareModule().getFacebookPlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(final String uid, final String token, final String unionId, final long expireTime, final String nickName, final int gender, final String icon, String cityName) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), cityName, new Listener<CityModel>() {
                                @Override
                                public void onNext(Controller controller, CityModel result) {
                                    autoRegister(5, unionId, uid, token, expireTime, nickName, gender, icon, (int) result.getCityID(), result.getNameByLanguage());
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    autoRegister(5, unionId, uid, token, expireTime, nickName, gender, icon, -1, "");
                                }
                            }));
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.facebook_get_platform_info_fail));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 6) {
                    getThirdShareModule().getLinePlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(final String uid, final String token, final String unionId, final long expireTime,  final String nickName, final int gender, final String icon, String cityName) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), cityName, new Listener<CityModel>() {
                                @Override
                                public void onNext(Controller controller, CityModel result) {
                                    autoRegister(6, unionId, uid, token, expireTime, nickName, gender, icon, (int) result.getCityID(), result.getNameByLanguage());
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    autoRegister(6, unionId, uid, token, expireTime, nickName, gender, icon, -1, "");
                                }
                            }));
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.line_get_platform_info_fail));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else {
                    // A type outside 2 to 6 cannot auto-register, so the dialog is dismissed with
                    // no message.
                    getDialogModule().dismissDialog();
                }
            } else {
                // Non-registration errors: the dialog is dismissed first, then the same
                // disabled-account dialog as email login is shown, or the error is logged and
                // shown in a toast.
                getDialogModule().dismissDialog();
                // Checked for any ClientException here, not only HttpException.
                if (error.getCode() == HttpExceptionFilter.ACCOUNT_UNENABLE) {
                    getDialogModule().showTwoBtnDialog(
                            PetStringUtil.getString(R.string.account_unenable_error_tip),
                            PetStringUtil.getString(R.string.account_unenable_appeal),
                            PetStringUtil.getString(R.string.account_unenable_cancel),
                            new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Same JSON contract as in email login: "uid" as int and "code" as
                            // string, read from the error detail.
                            try {
                                JSONObject jsonObject = new JSONObject(error.getDetail());
                                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAccountAppealWebUrl(jsonObject.getInt("uid"), jsonObject.getString("code")), "账号申诉");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                } else {
                    // Unlike the email path, this reports the error through ExceptionLogUtils
                    // before showing it.
                    ExceptionLogUtils.postCatchedException("Login", error.getDetail(), error.getException());
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }
    }

    /**
     * Registers a new account from third-party profile data. On success it may copy the platform
     * avatar and routes the user the same way as login, but with MainActivity.launchFromRegister.
     */
    private void autoRegister(int registerType, final String unionId, final String uid, final String token,
                              long expireTime, final String nickName, int gender,
                              final String icon, final int cityId, final String cityName) {
        // Any gender other than 1 becomes 2. For example, 0 gives 2, 1 stays 1 and 2 stays 2.
        if (gender != 1) {
            gender = 2;
        }

        // Passes the nickname in two places and "" where login passes the password. Also passes
        // "86", null, the normalized gender and the city id, which is -1 when the lookup failed.
        registController(UserController.getInstance().register(Account.newAccount(0L),
                registerType, unionId, uid, "", token, expireTime, nickName,
                "", "86", nickName, null, gender, cityId,
                new Listener<LoginBean>() {
                    @Override
                    public void onNext(Controller controller, LoginBean result) {
                        getDialogModule().dismissDialog();
                        StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
                        // The avatar copy runs in the background and does not hold up routing. An
                        // empty icon URL skips it.
                        if (!TextUtils.isEmpty(icon)) {
                            downloadThirdAppIcon(icon);
                        }
                        // The app-wide flag REGISTER_OPEN_SUBMIT_ACCOUNT_INFO decides whether an
                        // SSO registration also opens SubmitAccountInfoActivity.
                        if (BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO) {
                            if (isSsoLogin) {
                                Activity activity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                                if (activity != null) {
                                    ActivitiesHelper.getInstance().closeToTarget(activity);
                                } else {
                                    finish();
                                }
                                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
                                // Launched after the return to the SSO screen, so
                                // SubmitAccountInfoActivity opens on top of it.
                                SubmitAccountInfoActivity.launch(getActivity());
                            } else {
                                // Non-SSO: launchFromRegister is used, and the branch is identical
                                // whether the flag is on or off.
                                MainActivity.launchFromRegister(getActivity());
                                //关闭所有旧的Activity
                                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                            }
                        } else {
                            // Flag off with SSO: same as the SSO login path, with no extra screen.
                            if (isSsoLogin) {
                                Activity activity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                                if (activity != null) {
                                    ActivitiesHelper.getInstance().closeToTarget(activity);
                                } else {
                                    finish();
                                }
                                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
                            } else {
                                MainActivity.launchFromRegister(getActivity());
                                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                            }
                        }
                    }

                    // A failed registration logs the error, dismisses the progress dialog kept
                    // since login, and shows the server detail.
                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Uses the tag "Register", so these reports can be told apart from those
                        // tagged "Login".
                        ExceptionLogUtils.postCatchedException("Register", error.getDetail(), error.getException());
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                })
        );
    }

    /**
     * 下载第三方登录头像
     *
     * @param picUrl
     */
    private void downloadThirdAppIcon(String picUrl) {
        // Downloads the platform avatar to a file, then uploads it and sets it as the user's
        // avatar. Only onNext is overridden in each step.
        registController(PictureController.getInstance().downloadPic(getLoginAccount(), picUrl, new Listener<File>() {

            @Override
            public void onNext(Controller controller, File result) {
                // Uploads only if FileUtils.checkFile accepts the downloaded file.
                if (FileUtils.checkFile(result)) {
                    uploadIcon(result);
                }
            }
        }));
    }

    /**
     * 上传图片
     *
     * @param pic
     */
    private void uploadIcon(File pic) {
        // Uploads the local file by absolute path with the fixed arguments 1 and 0, under the
        // account that has just logged in.
        registController(UploadController.getInstance().uploadFile(getLoginAccount(),
                1, 0, pic.getAbsolutePath(),
                new Listener<UploadFileResultBean>() {
                    @Override
                    public void onNext(Controller controller, UploadFileResultBean result) {
                        // The uploaded file's URL becomes the new avatar. The null listener means
                        // no result is handled, and this call is not registered with
                        // registController.
                        UserController.getInstance().updateAvatar(getLoginAccount(), result.url, null);
                    }
                }));
    }

    /**
     * Back first closes an open action sheet and stops there. Only when none is showing does
     * normal back handling finish the screen.
     */
    @Override
    public void onBackPressed() {
        // isDismissed is checked so a back press after the sheet has closed goes straight to
        // default handling.
        if (mActionSheet != null && !mActionSheet.isDismissed()) {
            mActionSheet.dismiss();
            return;
        }
        super.onBackPressed();
    }
}
