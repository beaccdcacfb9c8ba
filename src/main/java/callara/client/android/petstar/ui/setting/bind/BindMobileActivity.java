/*
 * Lets a logged-in user attach a phone number, a password and an SMS code to the account, either
 * as a first binding (type 1) or as a change of number (type 2). Input listeners keep three flags
 * that gate the bind button, check the field that last lost focus and report problems in a sliding
 * top card. Sending a code starts a 60-second countdown on a Timer whose ticks run on the UI
 * thread, and hands the returned sender numbers to SMSUtils so an incoming message can fill the
 * code field. The bind request goes through UserController; on success a BindMobileEvent is
 * posted, some launch flags open a follow-up screen, and the activity finishes.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.BindMobileEvent;
import callara.client.android.petstar.ui.login.ChoiceCountryCodeActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpPublishActivity;
import callara.client.android.petstar.ui.services.mate.MatePetChoiceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relies on PetstarActivity for the onSafe* lifecycle hooks, registController/cancelController and
 * getDialogModule used below.
 */
public class BindMobileActivity extends PetstarActivity {
    /**
     * Request code for the country picker; onSafeActivityResult applies a returned country only
     * when both this code and RESULT_OK match.
     */
    private final static int REQUEST_CODE_CHOICE_COUNRTY_CODE = 0x2001;

    /**
     * mUserNameEditText holds the phone number; every reader of it trims it and removes all spaces
     * before using it.
     */
    private EditText mUserNameEditText, mPasswordEditText, mVerifyEditText;
    private Button mRegisterButton;
    private Button mSendVerifyButton;
    private ImageView mCancleView, mCancleMobileView;
    private TextView mCounrtyTextView, mCodeTextView;
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;
    
    /**
     * Each flag is true while its field is non-empty; setRegisterButtonEnabled and the bind click
     * handler need all three to be true.
     */
    private boolean isPasswordEnable = false;
    private boolean isUsernameEnable = false;
    private boolean isVerifyEnable = false;

    /**
     * Countdown timer for the send-code button; set to null after the last tick so a late UI
     * runnable can tell that the countdown is over.
     */
    private Timer mTimer;
    /**
     * Seconds left before another code may be requested; zero or below means the button is idle.
     * Error handlers set it to 0 so that the next tick ends the countdown.
     */
    private int mDownTime;
    /**
     * Current bind or rebind request, cancelled before a new one starts and in onSafeRelease.
     */
    private Controller mLastController;

    private SMSUtils mSMSUtils;

    /**
     * 1 selects accountBind and the first-binding title, 2 selects updateBindPhone; any other
     * value passes the checks but sends nothing.
     */
    private int mType;
    /**
     * Sent with the code request; stays 0 unless launch supplied it.
     */
    private long mAccountId;

    /**
     * Null until initCounrtyCodeInfo answers or the picker returns a country; sendVerifyCode does
     * nothing while it is null.
     */
    private CountryCodeInfoBean mCounrtyCodeBean;

    /**
     * Pending code request, cancelled when the user asks for another code so that only the latest
     * listener drives the countdown.
     */
    private Controller mGetVerifyObservableController;

    /**
     * Field that most recently lost focus; showCardToast checks that field when another field
     * gains focus.
     */
    private LostFocus mLostFocus;

    /**
     * The only launcher that sets accountId; it passes the caller's type through unchanged.
     */
    public static void launch(Activity activity, long accountId, int type) {

        if (activity != null) {
            activity.startActivity(new Intent(activity, BindMobileActivity.class).putExtra("accountId", accountId)
                    .putExtra("type", type));
        }
    }

    /**
     * No accountId extra is set, so mAccountId reads as 0; a result of RESULT_OK is set only on
     * accountBind's success path.
     */
    public static void launchForResult(Activity activity, int type, int requestCode) {
       
        if(activity != null){
            activity.startActivityForResult(new Intent(activity, BindMobileActivity.class).putExtra("type", type), requestCode);
        }
    }

    /**
     * This launcher and the five below all force type 1 and set one boolean extra;
     * onSafePostCreate shows the must-bind card for any of the six, and accountBind's success path
     * reads three of them.
     */
    public static void launchFromExchangeCharm(Activity activity) {
       
        if(activity != null){
            activity.startActivity(new Intent(activity, BindMobileActivity.class).putExtra("type", 1) .putExtra("isExchangeCharm", true));
        }
        
    }
    
    public static void launchFromExpertHelp(Activity activity) {
        
        if(activity != null){
            activity.startActivity(new Intent(activity, BindMobileActivity.class).putExtra("type", 1) .putExtra("isExpertHelp", true));
        }
    
    }
    
    public static void launchFromAdopt(Activity activity) {
        
        if(activity != null){
            activity.startActivity(new Intent(activity, BindMobileActivity.class).putExtra("type", 1) .putExtra("isAdopt", true));
        }
    
    }
    
    public static void launchFromMate(Activity activity) {
        
        if(activity != null){
            activity.startActivity(new Intent(activity, BindMobileActivity.class).putExtra("type", 1) .putExtra("isMate", true));
        }
    
    }
    public static void launchFromMerchantsEnter(Activity activity) {
        
        if(activity != null){
            activity.startActivity(new Intent(activity, BindMobileActivity.class).putExtra("type", 1) .putExtra("isMerchantsEnter", true));
        }
    
    }
    public static void launchFromAuthentication(Activity activity) {
        
        if(activity != null){
            activity.startActivity(new Intent(activity, BindMobileActivity.class).putExtra("type", 1) .putExtra("isAuthentication", true));
        }
    
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        // Extras are read before initTitleBar because the title depends on mType; a missing
        // accountId becomes 0.
        mAccountId = getIntent().getLongExtra("accountId", 0);
        mType = getIntent().getIntExtra("type", 0);
        initTitleBar();
        initView();
        setListener();
        // Runs after initView so the button exists; with mDownTime at 0 and an empty number it
        // leaves the send button disabled and gray.
        setVerifyButton();
    }
    
    

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // SMSUtils is created and registered here; sendVerifyCode later calls startListen on it,
        // and onSafeRelease unregisters it only if it was created.
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());
        initCounrtyCodeInfo();
        // Any of the six flags set by the launchFrom* helpers shows the must-bind card; the
        // two-argument runOnUiThread overload comes from the base class and is passed 300.
        if(getIntent().getBooleanExtra("isExpertHelp", false)||getIntent().getBooleanExtra("isExchangeCharm",false)||getIntent().getBooleanExtra("isAdopt",false)||getIntent().getBooleanExtra("isMate",false)||getIntent().getBooleanExtra("isMerchantsEnter",false)||getIntent().getBooleanExtra("isAuthentication",false)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTopCard(PetStringUtil.getString(R.string.must_bind_mobile_take_the_next_step));
                }
            }, 300);
        }
       
    }

    /**
     * Binds all views, then calls setRegisterButtonEnabled so the bind button starts disabled,
     * because all three input flags start as false.
     */
    private void initView() {
        mRegisterButton = (Button) findViewById(R.id.bind_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mCounrtyTextView = (TextView) findViewById(R.id.counrty_tv);
        mCodeTextView = (TextView) findViewById(R.id.code_tv);
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        setRegisterButtonEnabled();
    }
    
    /**
     * Asynchronous lookup of the default country for the account's language; onNext fills both
     * labels, and the code label later decides which phone check applies.
     */
    private void initCounrtyCodeInfo() {
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(),
                new Listener<CountryCodeInfoBean>() {
                    @Override
                    public void onNext(Controller controller, CountryCodeInfoBean result) {
                        mCounrtyCodeBean = result;
                        mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                        mCodeTextView.setText(mCounrtyCodeBean.countryCode);
                    }
                });
    }
    
    /**
     * Makes the card visible and slides it from height_25 above its resting place down to 0; the
     * text is replaced even when the card is already showing.
     */
    private void showTopCard(String text) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(text);
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0f).start();
    }
    
    /**
     * Animates only when the card is visible, so the many calls from text changes do nothing while
     * it is hidden; the view becomes GONE only in onAnimationEnd, after the slide has finished.
     */
    private void hideTopCard() {
        if(mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0f, -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animator animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTopCardLayout.setVisibility(View.GONE);
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                    
                }
            });
            animator.start();
        }
    }

    /**
     * Wires all input listeners; the three text watchers keep the enable flags current and hide
     * the top card on any edit.
     */
    private void setListener() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // After the input type changes, the caret is put at the trimmed text length, which
                // never exceeds the real length, so setSelection gets a valid index.
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                }

            }
        });
        // Opens the country picker; the chosen country comes back through onSafeActivityResult
        // under REQUEST_CODE_CHOICE_COUNRTY_CODE.
        findViewById(R.id.counrty_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_COUNRTY_CODE);
            }
        });
        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });
       
        mRegisterButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // setRegisterButtonEnabled already disables the button, but the flags are checked
                // again here so that a click starts validation only when all three fields hold
                // text.
                if (isPasswordEnable && isUsernameEnable && isVerifyEnable) {
                    checkVerifyCode();
                }
            }
        });
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus first checks the field recorded in mLostFocus, then shows the
                // clear icon only if there is text to clear.
                if(hasFocus) {
                    showCardToast();
                    if(!TextUtils.isEmpty(mUserNameEditText.getText().toString()
                            .trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Recorded so that the next field to gain focus checks this number.
                    mLostFocus = LostFocus.UserName;
                    mCancleMobileView.setVisibility(View.GONE);
                }
            }
        });
        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    showCardToast();
                    if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.Password;
                    mCancleView.setVisibility(View.GONE);
                }
            }
        });
        mVerifyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    showCardToast();
                } else {
                    mLostFocus = LostFocus.Verify;
                }
            }
        });
        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty code, whatever its length, counts as filled; the digit and length
                // checks happen in checkVerifyCode.
                if (TextUtils.isEmpty(s)) {
                    isVerifyEnable = false;
                } else {
                    isVerifyEnable = true;
                }
                setRegisterButtonEnabled();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
            }
        });
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }
                setRegisterButtonEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
                // Drops every character that AndroidUtils.isChinese accepts. Example: typing such
                // a character after "abc1" leaves "abc1" with the caret at 4.
                StringBuilder newPassword = new StringBuilder();
                boolean isToast = false;
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (AndroidUtils.isChinese(c)) {
                        isToast = true;
                        
                    } else {
                        newPassword.append(c);
                    }
                }
                // The text is rewritten only when something was removed. Rewriting fires this
                // watcher again, but the new text has no such characters, so the second pass
                // leaves it alone and the cycle ends; setText also reruns onTextChanged, which
                // refreshes isPasswordEnable.
                if (isToast) {
                    mPasswordEditText.setText(newPassword.toString());
                    mPasswordEditText.setSelection(newPassword.toString().length());

                }
            }
        });
        // Phone field edits go through EditTextWatcher, which updates isUsernameEnable, the clear
        // icon and the send button.
        mUserNameEditText.addTextChangedListener(new EditTextWatcher(mUserNameEditText));
        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });
    }
    
    /**
     * Checks the field that last lost focus, and only if it has text. For the password, a length
     * outside 6 to 16 shows pet_text_441 (for example "abc12", 5 characters), and a space inside
     * the trimmed password shows pet_text_367.
     */
    private void showCardToast() {
        if(mLostFocus == LostFocus.UserName) { 
            String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(userName)) {
                phoneNumberValidation(userName);
            }
        } else if(mLostFocus == LostFocus.Password) {
            String password = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(password)) {
                if (password.length() < 6 || password.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                } else if (password.contains(" ")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                }
            }
        }
    }

    /**
     * Type 1 uses the title pet_text_1089; every other type uses update_bind_mobile_titlebar.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(mType == 1 ? R.string.pet_text_1089 : R.string.update_bind_mobile_titlebar));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void sendVerifyCode() {
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        phoneNumberValidation(userName);
        hideTopCard();
        // Without a loaded country there is no country code to send, so the tap ends here.
        if (mCounrtyCodeBean == null) {
            return;
        }
        // Any earlier code request is cancelled first so that its listener no longer updates the
        // countdown.
        cancelController(mGetVerifyObservableController);
        registController(mGetVerifyObservableController = BusinessControllers.getInstance()
                .getVerifyCode(getLoginAccount(), mCounrtyCodeBean.getCountryCode(), userName,
                        3, mAccountId, new Listener<GetVerifyCodeBean>() {
                            @Override
                            public void onStart(Controller controller) {
                                // The countdown starts in onStart, before any reply arrives:
                                // mDownTime 60 shows "60 S". The first tick after 100 ms shows "59
                                // S", and after 60 ticks the value reaches 0 and the idle button
                                // returns.
                                mDownTime = 60;
                                sendVerifyCodeButtonCountDown();
                                setVerifyButton();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                // An HTTP error other than SMS_VERIFY_ERROR sets mDownTime to 0;
                                // the next tick then decrements it to -1, which is <= 0, so the
                                // button returns to idle and the timer stops. SMS_VERIFY_ERROR and
                                // non-HTTP failures leave the countdown running.
                                if (e instanceof HttpException && HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                                    mDownTime = 0;
                                }
                                // HTTP errors show the server's detail text; any other failure
                                // shows pet_text_961.
                                if (e instanceof HttpException) {
                                    showToast(e.getDetail());
                                } else {
                                    showToast(PetStringUtil.getString(R.string.pet_text_961));
                                }
                            }

                            @Override
                            public void onNext(Controller controller, GetVerifyCodeBean result) {
                                // sendPhone is split on commas, so "a,b" yields two entries, and
                                // the list is handed to SMSUtils.startListen together with
                                // mOnSmsChangeListener.
                                if (!TextUtils.isEmpty(result.sendPhone)) {
                                    String[] sendPhones = result.sendPhone.split(",");
                                    List<String> phones = Arrays.asList(sendPhones);
                                    mSMSUtils.startListen(phones, mOnSmsChangeListener);
                                }
                                showToast(PetStringUtil.getString(R.string.pet_text_863));
                            }
                        }));
    }

    /**
     * The idle state (mDownTime <= 0) shows pet_text_601 and is enabled only when the number, with
     * spaces removed, is non-empty; during a countdown the button is disabled and shows the
     * seconds, such as "42 S".
     */
    private void setVerifyButton() {
        if(mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if(TextUtils.isEmpty(userName)) {
                mSendVerifyButton.setEnabled(false);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
            } else {
                mSendVerifyButton.setEnabled(true);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
            }
        } else {
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }
    
    /**
     * Any old timer is cancelled first to keep a single countdown; two live timers would each
     * decrement mDownTime, so it would fall by two each second.
     */
    private void sendVerifyCodeButtonCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view work is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check skips runnables that arrive after the countdown ended and
                        // cleared mTimer.
                        if (mTimer != null) {
                            mDownTime--;
                            if (mDownTime <= 0) {
                                setVerifyButton();
                                mTimer.cancel();
                                mTimer = null;
                            } else {
                                mSendVerifyButton.setText(mDownTime + " S");
                            }
                        }
                    }
                });
            }

        };
        // First tick after 100 ms, then one tick every 1000 ms.
        mTimer.schedule(timerTask, 100, 1000);
    }

    /**
     * Checks run in order and stop at the first failure: ValidationUtils.isPassword
     * (pet_text_441), a space in the password (pet_text_367), then the code must pass
     * ValidationUtils.isNumber and ValidationUtils.length with bounds 4 and 4; otherwise
     * pet_text_735. phoneNumberValidation runs first and may show its own card.
     */
    private void checkVerifyCode() {
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        String password = mPasswordEditText.getText().toString().trim();
        String verify = mVerifyEditText.getText().toString().trim();
        phoneNumberValidation(userName);
        if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
        } else if (password.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
        }
        else if (ValidationUtils.isNumber(verify) && ValidationUtils.length(verify, 4, 4)) {
            hideTopCard();
            // A valid form with a type other than 1 or 2 hides the card and sends nothing.
            if(mType == 1) {
                accountBind(userName, verify, password);
            } else if(mType == 2) {
                updateBindPhone(userName, verify, password);
            }
        } else {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
        }
    }

    /**
     * Changes the bound number; the listener shows a progress dialog on start and dismisses it on
     * both outcomes. On success it posts BindMobileEvent with the number and the returned id, then
     * finishes without setting a result.
     */
    private void updateBindPhone(final String userName, final String verifyCode, String password) {
        cancelController(mLastController);
        registController(mLastController = UserController.getInstance().updateBindPhone(getLoginAccount(), userName,
                verifyCode, password, mCounrtyCodeBean.getCountryCode(), new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), false);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        getDialogModule().dismissDialog();
                        showToast(PetStringUtil.getString(R.string.bind_success));
                        EventBusUtil.getInstance().getCommonEventBus().post(new BindMobileEvent(userName, result.id));
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        // Same countdown reset as in sendVerifyCode: mDownTime 0 lets a running
                        // timer end on its next tick.
                        if (e instanceof HttpException && HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                            mDownTime = 0;
                        }
                        if (e instanceof HttpException) {
                            showToast(e.getDetail());
                        } else {
                            showToast(PetStringUtil.getString(R.string.pet_text_272));
                        }
                    }

                }));
    }

    /**
     * First binding; the number is sent in two argument positions, together with the fixed values
     * 1, "" and 0, and the dialog and error handling match updateBindPhone.
     */
    private void accountBind(final String userName, final String verifyCode, String password) {
        cancelController(mLastController);
        registController(mLastController = UserController.getInstance().accountBind(getLoginAccount(), 1, userName,
                verifyCode, password, userName, "", 0, mCounrtyCodeBean.getCountryCode(), new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), false);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        getDialogModule().dismissDialog();
                        showToast(PetStringUtil.getString(R.string.bind_success));
                        EventBusUtil.getInstance().getCommonEventBus().post(new BindMobileEvent(userName, result.id));
                        // At most one follow-up screen opens, checked in the order expert help,
                        // mate, merchants; the mate path opens MatePetChoiceActivity when the
                        // account already has a pet, and AddPetActivity otherwise.
                        if (getIntent().getBooleanExtra("isExpertHelp", false)) {
                           ExpertHelpPublishActivity.launch(getActivity());
                        }else if(getIntent().getBooleanExtra("isMate", false)){
                            if(getLoginAccount().hasPet()){
                                MatePetChoiceActivity.launch(getActivity());
                            }else{
                                AddPetActivity.launchToPublicMate(getActivity());
                            }
                        }else if (getIntent().getBooleanExtra("isMerchantsEnter", false)) {
                            PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getShopMerchantsSettledUrl(),
                                    "");
                         }
                        // RESULT_OK reaches callers of launchForResult; any follow-up activity has
                        // already been started before this one finishes.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        if (e instanceof HttpException && HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                            mDownTime = 0;
                        }
                        if (e instanceof HttpException) {
                            showToast(e.getDetail());
                        } else {
                            showToast(PetStringUtil.getString(R.string.pet_text_272));
                        }
                    }

                }));
    }

    /**
     * Cancels the bind request and unregisters SMSUtils; the null check covers a release that
     * happens before onSafePostCreate ran.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        if(mSMSUtils != null){
            mSMSUtils.unregister(getContext());
        }
    }

    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {
        @Override
        public void onSmsBody(String smsBody) {
            // Fills the code only when the field is empty, the body is non-empty and app_name
            // occurs at an index above 0, so a body that begins with app_name is skipped; the code
            // used is the first 4-to-6-digit run that getNumber finds.
            if (TextUtils.isEmpty(mVerifyEditText.getText().toString()) && !TextUtils.isEmpty(smsBody)
                    && smsBody.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                String verify = getNumber(smsBody);
                if (!TextUtils.isEmpty(verify)) {
                    mVerifyEditText.setText(verify);
                }
            }
        }
    };

    /**
     * Adapts MobileTextWatcher's phoneNumAfterTextChanged hook to this screen's flags and buttons.
     */
    private class EditTextWatcher extends MobileTextWatcher {
        public EditTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void phoneNumAfterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            hideTopCard();
            // Only in the idle state does an empty or filled number change the send button, so the
            // button is refreshed only then.
            if(mDownTime <= 0) {
                setVerifyButton();
            }
            setRegisterButtonEnabled();
        }
    }

    /**
     * Enabled with the selector background only when all three fields hold text; otherwise
     * disabled with the pressed-style background.
     */
    private void setRegisterButtonEnabled() {
        if (isPasswordEnable && isVerifyEnable && isUsernameEnable ) {
            mRegisterButton.setEnabled(true);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mRegisterButton.setEnabled(false);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

    /**
     * Returns the first run of 4 to 6 digits, or null. Example: "code 123456, valid 5 min" gives
     * "123456"; in "12 and 98765432" the "12" is too short, and the greedy match takes "987654".
     */
    private String getNumber(String msg) {
        try {
            Pattern pattern = Pattern.compile("\\d{4,6}");
            Matcher m = pattern.matcher(msg);
            if (m.find()) {
                return m.group();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a non-null country from the picker replaces the current one; the new code label
        // also switches phoneNumberValidation between the "+86" rule and the overseas rule.
        if (requestCode == REQUEST_CODE_CHOICE_COUNRTY_CODE && resultCode == RESULT_OK) {
            CountryCodeInfoBean counrtyCodeBean = (CountryCodeInfoBean) data.getSerializableExtra("result");
            if (counrtyCodeBean != null) {
                mCounrtyCodeBean = counrtyCodeBean;
                mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCounrtyCodeBean.countryCode);
            }
        }
    }

    /**
     * Shows pet_text_526 on failure and returns nothing. With "+86" the number must be exactly 11
     * characters and pass ValidationUtils.isChinaMobileNumberValidation, so a 10-digit number
     * fails the length test; other codes use PhoneNumberUtils.isOverseasMobileNumberValidation.
     */
    private void phoneNumberValidation(String phoneNumber) {
        if (getCurrentCodeIsCN()) {
            if (phoneNumber.length() != 11) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_526));
            } else if (!ValidationUtils.isChinaMobileNumberValidation(phoneNumber)) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_526));
            }
        } else {
            if (!PhoneNumberUtils.isOverseasMobileNumberValidation(phoneNumber)) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_526));
            }
        }
    }
    /**
     * Reads the displayed code label, so the answer follows whatever the last country lookup or
     * picker result wrote there.
     */
    private boolean getCurrentCodeIsCN() {
        return mCodeTextView.getText().toString().equals("+86");
    }
    
    /**
     * Verify is recorded when the code field loses focus, but showCardToast has no branch for it,
     * so leaving that field shows no card.
     */
    private enum LostFocus {
        UserName,
        Password,
        Verify,
    }
}
