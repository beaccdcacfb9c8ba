/*
 * Collects an account appeal form and submits it through UserController.appealUpdateBindPhone to
 * change the bound mobile number. The form holds the old mobile number, password, real name,
 * country, registration date and places, and up to three images. onSafeCreate sizes and finds the
 * views, restores saved state or reads the new mobile extra, then routes every tap through one
 * listener to country picking, date picking, image slots or submission. The three image slots
 * share mChooseImageState, which records the slot last tapped so that the later picker result
 * (onPickerImage) or editor result (onSafeActivityResult) lands in the right slot. Country info
 * loads in onSafePostCreate and can be replaced by the country picker's result.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.ChoiceCountryCodeActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.LinkedList;

public class AccountAppealActivity extends PetstarActivity {
    /**
     * Intent extra key for the new mobile number; launch writes it and initArguments reads it on a
     * fresh start.
     */
    private static final String NEW_MOBILE = "newMobile";
    /**
     * Values stored in mChooseImageState to mark which image slot a pending picker or editor
     * result belongs to.
     */
    private static final int CHOOSE_IDENTITY_IMAGES = 0X1001;
    private static final int CHOOSE_SHARE_IMAGES = 0X1002;
    private static final int CHOOSE_MALL_IMAGES = 0X1003;
    /**
     * Request codes for the country picker and the image editor, matched in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_COUNTRY_CODE = 0X2001;
    private static final int REQUEST_CODE_EDIT_IMAGES = 0X4001;

    /**
     * Starts this screen with the new mobile number as an extra; a null activity is silently
     * ignored.
     */
    public static void launch(Activity activity, String newMobile) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AccountAppealActivity.class).putExtra(NEW_MOBILE, newMobile));
        }
    }

    /**
     * The appeal request in flight; submitInfo cancels the previous one before registering a new
     * one.
     */
    private Controller mController;
    private EditText mOldMobile;
    private EditText mLoginPwd;
    private EditText mUserName;
    private FixedTextView mCountryTv;
    private FixedTextView mRegisterTimeTv;
    private EditText mRegisterPlaceEt;
    private EditText mRegularLoginPlaceEt;
    private FrescoImageView mIdentityIv;
    private FrescoImageView mShareIv;
    private FrescoImageView mMalIv;
    /**
     * Each Uri is null while its slot shows the placeholder; a non-null value makes a tap on the
     * slot open the editor instead of the action sheet.
     */
    private Uri mIdentityImageUri;
    private Uri mShareImageUri;
    private Uri mMalImageUri;
    /**
     * Selected country; null until initCountryCodeInfo or the country picker supplies it, and next
     * refuses to submit while it is null.
     */
    private CountryCodeInfoBean mCountryCodeBean;
    private String mNewMobile;
    /**
     * Registration date as year-month-day without zero padding, so 2020, 3 and 5 give "2020-3-5";
     * it stays empty until a date is chosen.
     */
    private String mRegTime;
    /**
     * Thumbnail edge in pixels (48dp), used for both the placeholders and the picked images.
     */
    private int mImageSize;
    /**
     * Reused list that next refills before each submission with the non-null image Uris, in the
     * order identity, share, mall.
     */
    private LinkedList<Uri> mImageUris = new LinkedList<>();
    private ImageView mCancelView;
    /**
     * Slot the user last tapped; chooseImageView sets it and the result handlers read it.
     */
    private int mChooseImageState;
    /**
     * Right margins of the password field in pixels; the larger one applies while the clear button
     * shows, so the text stops before the button.
     */
    private int mVisibleMargin;
    private int mDefaultMargin;
    /**
     * Parts of the chosen registration date; all three at zero means nothing was chosen, so the
     * date window opens on today.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mNewMobile", mNewMobile);
        outState.putString("mRegTime", mRegTime);
        outState.putInt("mImageSize", mImageSize);
        outState.putInt("mChooseImageState", mChooseImageState);
        outState.putInt("mCurrentYear", mCurrentYear);
        outState.putInt("mCurrentMonth", mCurrentMonth);
        outState.putInt("mCurrentDay", mCurrentDay);
        outState.putParcelable("mIdentityImageUri", mIdentityImageUri);
        outState.putParcelable("mShareImageUri", mShareImageUri);
        outState.putParcelable("mMalImageUri", mMalImageUri);
        if (mCountryCodeBean != null) {
            outState.putSerializable("mCountryCodeBean", mCountryCodeBean);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        // The dp values are converted to pixels for the current screen density.
        mImageSize = ScreenUtils.dp2px(getContext(), 48);
        mDefaultMargin = ScreenUtils.dp2px(getContext(), 10);
        mVisibleMargin = ScreenUtils.dp2px(getContext(), 30);
        findViews();
        initArguments(savedInstanceState);
        initTitleBar();
        initView();
        setListener();
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_statement));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                AccountAppealActivity.this.finish();
            }
        });
    }

    private void findViews(){
        mOldMobile = (EditText) findViewById(R.id.appeal_old_mobile);
        mLoginPwd = (EditText) findViewById(R.id.appeal_login_pwd);
        mUserName = (EditText) findViewById(R.id.appeal_name);
        mIdentityIv = (FrescoImageView) findViewById(R.id.identity_imageview);
        mShareIv = (FrescoImageView) findViewById(R.id.share_imageview);
        mMalIv = (FrescoImageView) findViewById(R.id.petmal_imageview);
        mCountryTv = (FixedTextView) findViewById(R.id.appeal_country);
        mRegisterTimeTv = (FixedTextView) findViewById(R.id.appeal_register_time);
        mRegisterPlaceEt = (EditText) findViewById(R.id.appeal_register_place);
        mRegularLoginPlaceEt = (EditText) findViewById(R.id.appeal_regular);
        mCancelView = (ImageView) findViewById(R.id.input_cancle);
    }

    private void initView() {
        // All three hints share one format string, with a different label inserted into it.
        mRegisterTimeTv.setHint(String.format(PetStringUtil.getString(R.string.please_choose), PetStringUtil.getString(R.string.register_time)));
        mRegisterPlaceEt.setHint(String.format(PetStringUtil.getString(R.string.please_choose), PetStringUtil.getString(R.string.register_place)));
        mRegularLoginPlaceEt.setHint(String.format(PetStringUtil.getString(R.string.please_choose), PetStringUtil.getString(R.string.regular_login_place)));
        // Each image slot starts with the add placeholder at thumbnail size.
        mIdentityIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
        mShareIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
        mMalIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    private void setListener() {
        // One shared listener handles every tap and dispatches on the view id.
        findViewById(R.id.appeal_country_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.appeal_regular_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.bind_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.appeal_register_time_layout).setOnClickListener(mOnClickListener);
        mIdentityIv.setOnClickListener(mOnClickListener);
        mShareIv.setOnClickListener(mOnClickListener);
        mMalIv.setOnClickListener(mOnClickListener);
        mCancelView.setOnClickListener(mOnClickListener);
        ((CheckBox) findViewById(R.id.change_pwd_show_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type moves the cursor, so both branches put the selection
                // back at the end of the text.
                if (isChecked) {
                    mLoginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mLoginPwd.setSelection(mLoginPwd.getText().toString().length());
                } else {
                    mLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mLoginPwd.setSelection(mLoginPwd.getText().toString().length());
                }
            }
        });
        mLoginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button appears on focus only when the field holds non-whitespace text;
                // losing focus always hides it.
                if (hasFocus) {
                    String inputText = mLoginPwd.getText().toString().trim();
                    if (!TextUtils.isEmpty(inputText)) {
                        setCancelViewVisible(View.VISIBLE);
                    }
                } else {
                    setCancelViewVisible(View.GONE);
                }
            }
        });
        mLoginPwd.addTextChangedListener(new PasswordEditTextWatcher());
    }

    /**
     * Keeps the password field's right margin in step with the clear button. A visibility other
     * than GONE or VISIBLE, such as INVISIBLE, leaves the margin as it was but is still applied to
     * the button. The cast requires the field's parent to be a RelativeLayout.
     */
    private void setCancelViewVisible(int visibility) {
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mLoginPwd.getLayoutParams();
        if (visibility == View.GONE) {
            mLayoutParams.setMargins(0, 0, mDefaultMargin, 0);
        } else if (visibility == View.VISIBLE) {
            mLayoutParams.setMargins(0, 0, mVisibleMargin, 0);
        }
        mLoginPwd.setLayoutParams(mLayoutParams);
        mCancelView.setVisibility(visibility);
    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.appeal_country_layout:
                    ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_COUNTRY_CODE);
                    break;
                case R.id.bind_button:
                    next();
                    break;
                case R.id.appeal_register_time_layout:
                    showChoiceDayWindow();
                    break;
                case R.id.identity_imageview:
                    chooseImageView(CHOOSE_IDENTITY_IMAGES);
                    break;
                case R.id.share_imageview:
                    chooseImageView(CHOOSE_SHARE_IMAGES);
                    break;
                case R.id.petmal_imageview:
                    chooseImageView(CHOOSE_MALL_IMAGES);
                    break;
                // Clearing the text triggers PasswordEditTextWatcher, which then hides the clear
                // button.
                case R.id.input_cancle:
                    mLoginPwd.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records the tapped slot before anything else so that the later result is routed to it. An
     * empty slot opens the camera/gallery sheet; a filled slot opens the editor with that single
     * image at index 0.
     */
    private void chooseImageView(int chooseState) {
        mChooseImageState = chooseState;
        if (mChooseImageState == CHOOSE_IDENTITY_IMAGES) {
            if (mIdentityImageUri == null) {
                showChoiceImagesActionMenu();
            } else {
                String[] uris = {mIdentityImageUri.toString()};
                ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
            }
        } else if (mChooseImageState == CHOOSE_SHARE_IMAGES) {
            if (mShareImageUri == null) {
                showChoiceImagesActionMenu();
            } else {
                String[] uris = {mShareImageUri.toString()};
                ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
            }
        } else if (mChooseImageState == CHOOSE_MALL_IMAGES) {
            if (mMalImageUri == null) {
                showChoiceImagesActionMenu();
            } else {
                String[] uris = {mMalImageUri.toString()};
                ShowImagesActivity.launchToEdit(getActivity(), REQUEST_CODE_EDIT_IMAGES, uris, 0);
            }
        }
    }

    private void initArguments(Bundle savedInstanceState) {
        // On restore, mNewMobile comes from the saved bundle instead of the intent, and mImageSize
        // takes the saved value.
        if (savedInstanceState != null) {
            mImageSize = savedInstanceState.getInt("mImageSize", 0);
            mChooseImageState = savedInstanceState.getInt("mChooseImageState", 0);
            mCurrentYear = savedInstanceState.getInt("mCurrentYear", 0);
            mCurrentMonth = savedInstanceState.getInt("mCurrentMonth", 0);
            mCurrentDay = savedInstanceState.getInt("mCurrentDay", 0);
            mNewMobile = savedInstanceState.getString("mNewMobile");
            mRegTime = savedInstanceState.getString("mRegTime");
            mIdentityImageUri = savedInstanceState.getParcelable("mIdentityImageUri");
            mShareImageUri = savedInstanceState.getParcelable("mShareImageUri");
            mMalImageUri = savedInstanceState.getParcelable("mMalImageUri");
            mCountryCodeBean = (CountryCodeInfoBean) savedInstanceState.getSerializable("mCountryCodeBean");
            // Redraws the restored date and images; this depends on findViews having already run.
            refreshRegisterTime();
            refreshImageView();
        } else {
            // Fresh start: the new mobile number comes from the launching intent and is null if
            // launch was given null.
            mNewMobile = getIntent().getStringExtra(NEW_MOBILE);
        }
    }

    /**
     * Two-option sheet: index 0 opens the system camera and index 1 the gallery picker; either
     * result arrives in onPickerImage.
     */
    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36),
                        PetStringUtil.getString(R.string.pet_text_614))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

            // Dismissal needs no handling; mChooseImageState keeps its value until the next tap.
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    getPickerModule().launchSystemCameraToPictureForResult();
                } else if (index == 1) {
                    getPickerModule().launchPickerForResult();
                }

            }
        }).show();
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        if (photoUri != null) {
            if (mChooseImageState == CHOOSE_IDENTITY_IMAGES) {
                setIdentityImgView(photoUri);
            } else if (mChooseImageState == CHOOSE_SHARE_IMAGES) {
                setShareImgView(photoUri);
            } else if (mChooseImageState == CHOOSE_MALL_IMAGES) {
                setMallImgView(photoUri);
            }
        }
    }

    /**
     * The three setters keep each Uri field and its displayed image in step; chooseImageView and
     * next read the fields.
     */
    private void setIdentityImgView(Uri imageUri) {
        mIdentityImageUri = imageUri;
        mIdentityIv.setImageURI(mIdentityImageUri, mImageSize, mImageSize);
    }

    private void setShareImgView(Uri imageUri) {
        mShareImageUri = imageUri;
        mShareIv.setImageURI(mShareImageUri, mImageSize, mImageSize);
    }

    private void setMallImgView(Uri imageUri) {
        mMalImageUri = imageUri;
        mMalIv.setImageURI(mMalImageUri, mImageSize, mImageSize);
    }

    private void showChoiceDayWindow() {
        // The keyboard is hidden before the date window is shown.
        KeyBoardUtils.hideSoftInput(getActivity());
        ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
        choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {

            @Override
            public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                mCurrentYear = year;
                mCurrentMonth = month;
                mCurrentDay = day;
                mRegTime = mCurrentYear + "-" + mCurrentMonth + "-" + mCurrentDay;
                refreshRegisterTime();
            }
        });
        // When nothing has been chosen yet the window starts at today's date from the system
        // clock; later openings start at the last chosen date.
        if (mCurrentYear == 0 && mCurrentMonth == 0 && mCurrentDay == 0) {
            long time = System.currentTimeMillis();
            choiceDayWindow.show(findViewById(R.id.root_layout), TimeUtils.getYear(time), TimeUtils.getMonth(time), TimeUtils.getDay(time));
        } else {
            choiceDayWindow.show(findViewById(R.id.root_layout), mCurrentYear, mCurrentMonth, mCurrentDay);
        }
    }

    private void refreshRegisterTime() {
        // The day is not shown. A year or month of zero means no date was chosen, so the text view
        // keeps its hint.
        if (mCurrentYear != 0 && mCurrentMonth != 0) {
            mRegisterTimeTv.setText(String.format(PetStringUtil.getString(R.string.year_month_format), mCurrentYear, mCurrentMonth));
        }
    }

    /**
     * Only slots holding a Uri are redrawn; empty slots keep whatever they already show.
     */
    private void refreshImageView() {
        if (mIdentityImageUri != null) {
            mIdentityIv.setImageURI(mIdentityImageUri, mImageSize, mImageSize);
        }
        if (mShareImageUri != null) {
            mShareIv.setImageURI(mShareImageUri, mImageSize, mImageSize);
        }
        if (mMalImageUri != null) {
            mMalIv.setImageURI(mMalImageUri, mImageSize, mImageSize);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Runs after creation. The callback replaces mCountryCodeBean whatever it held, including
        // a value restored from saved state; a null result clears the field and leaves the label
        // unchanged.
        initCountryCodeInfo();
    }

    private void initCountryCodeInfo() {
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(), new Listener<CountryCodeInfoBean>() {

            @Override
            public void onNext(Controller controller, CountryCodeInfoBean result) {
                mCountryCodeBean = result;
                if (mCountryCodeBean != null) {
                    // The label is the country name for the login account's language, a space,
                    // then the dial code.
                    mCountryTv.setText(mCountryCodeBean.getNameByLanguage(getLoginAccount()) + " " + mCountryCodeBean.countryCode);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: mobile empty, mobile format, password empty, password rules.
     * Each failure shows its own toast and stops. Only after all four pass are the remaining
     * fields checked together under one shared toast.
     */
    private void next() {

        String mobile = mOldMobile.getText().toString();
        String pwd = mLoginPwd.getText().toString();
        String name = mUserName.getText().toString();
        String mRegisterLocation = mRegisterPlaceEt.getText().toString();
        String mRegularLocation = mRegularLoginPlaceEt.getText().toString();

        if (ValidationUtils.isEmpty(mobile)) {
            showToast(PetStringUtil.getString(R.string.pet_text_201));
        } else if (!phoneNumberValidation(mobile)) {
            showToast(PetStringUtil.getString(R.string.pet_text_526));
        } else if (ValidationUtils.isEmpty(pwd)) {
            showToast(PetStringUtil.getString(R.string.pet_text_124));
        } else if (!ValidationUtils.isPassword(pwd)) {
            showToast(PetStringUtil.getString(R.string.pet_text_441));
        } else {
            // The image list is rebuilt on every attempt so Uris from an earlier attempt don't
            // carry over; with identity and mall set and share empty, the list becomes [identity,
            // mall].
            mImageUris.clear();
            if (mIdentityImageUri != null) {
                mImageUris.add(mIdentityImageUri);
            }
            if (mShareImageUri != null) {
                mImageUris.add(mShareImageUri);
            }
            if (mMalImageUri != null) {
                mImageUris.add(mMalImageUri);
            }

            // The identity image is the only required image; the share and mall images may be
            // absent.
            if (TextUtils.isEmpty(name)
                    || TextUtils.isEmpty(mRegTime)
                    || TextUtils.isEmpty(mRegisterLocation)
                    || TextUtils.isEmpty(mRegularLocation)
                    || mCountryCodeBean == null
                    || mIdentityImageUri == null) {
                showToast(PetStringUtil.getString(R.string.infomation_not_all_fill_in));
                return;
            }
            // The dial code is sent without its plus sign, so "+86" becomes "86". The same
            // password is passed as both the password and the new password.
            submitInfo(
                    mCountryCodeBean.countryCode.replace("+", ""), mobile, mNewMobile, pwd, pwd, name, mRegisterLocation, mRegularLocation, mRegTime, mImageUris);
        }
    }

    /**
     * For +86 the number must be exactly 11 characters and pass the China mobile check. Any other
     * country, including no country loaded yet, goes through the overseas check. Empty input
     * fails.
     */
    private boolean phoneNumberValidation(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (getCurrentCodeIsCN()) {
                return (phoneNumber.length() == 11 && ValidationUtils.isChinaMobileNumberValidation(phoneNumber));
            } else {
                return PhoneNumberUtils.isOverseasMobileNumberValidation(phoneNumber);
            }
        }
        return false;
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

    /**
     * Compares the exact string "+86"; returns false while no country is known.
     */
    private boolean getCurrentCodeIsCN() {
        if (mCountryCodeBean != null) {
            return mCountryCodeBean.countryCode.equals("+86");
        }
        return false;
    }

    private void submitInfo(String countryCode, String oldMobile, String newMobile, String password, String newPassword, String realName, String regAddress,
            String commonAddress, String regTime, LinkedList<Uri> imageUris) {
        // Cancels any earlier request, then registers the new one with the activity. The progress
        // dialog shows on start and is dismissed on error, which toasts the error detail, or on
        // success, which opens the result screen while this screen stays open.
        cancelController(mController);
        registController(mController = UserController.getInstance().appealUpdateBindPhone(getLoginAccount(), countryCode, oldMobile, newMobile, password,
                newPassword, realName, regAddress, commonAddress, regTime, imageUris, new Listener<Boolean>() {

                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        // The Boolean result is not inspected; any onNext opens the result screen.
                        AccountAppealResultActivity.launch(getActivity());
                    }
                }));
    }

    /**
     * The three reset helpers undo the setters: clearing the Uri makes a tap on the slot open the
     * action sheet again.
     */
    private void setIdentityImgDefault() {
        mIdentityImageUri = null;
        mIdentityIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    private void setShareImgDefault() {
        mShareImageUri = null;
        mShareIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    private void setMallImgDefault() {
        mMalImageUri = null;
        mMalIv.setImageURI(R.drawable.help_public_add_pet, mImageSize, mImageSize);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A country result replaces the selection only when a bean comes back under the "result"
        // key; results other than RESULT_OK are ignored.
        if (requestCode == REQUEST_CODE_CHOICE_COUNTRY_CODE && resultCode == RESULT_OK) {
            CountryCodeInfoBean bean = (CountryCodeInfoBean) data.getSerializableExtra("result");
            if (bean != null) {
                mCountryCodeBean = bean;
                mCountryTv.setText(mCountryCodeBean.getNameByLanguage(getLoginAccount()) + " " + mCountryCodeBean.countryCode);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_IMAGES && resultCode == RESULT_OK) {
            // The slot to reset is taken from mChooseImageState, which still holds the value set
            // when the editor was opened; if images are still present, the slot is left unchanged.
            String[] uris = data.getStringArrayExtra("uris");
            // The edited image was removed, so reset its slot to the placeholder
            if (uris == null || uris.length == 0) {
                if (mChooseImageState == CHOOSE_IDENTITY_IMAGES) {
                    setIdentityImgDefault();
                } else if (mChooseImageState == CHOOSE_SHARE_IMAGES) {
                    setShareImgDefault();
                } else if (mChooseImageState == CHOOSE_MALL_IMAGES) {
                    setMallImgDefault();
                }
            }
        }
    }

    /**
     * Keeps the clear button in step with the text and removes Chinese characters from the
     * password as it is typed.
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
            // The clear button is toggled on every change, whether or not the field has focus.
            if (TextUtils.isEmpty(s)) {
                setCancelViewVisible(View.GONE);
            } else {
                setCancelViewVisible(View.VISIBLE);
            }

            // Strip Chinese characters from the password input
            StringBuilder sb = new StringBuilder();
            boolean isChinese = false;
            // Copies every character that AndroidUtils.isChinese rejects; for "ab中c" this builds
            // "abc" and sets isChinese.
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (AndroidUtils.isChinese(c)) {
                    isChinese = true;
                } else {
                    sb.append(c);
                }
            }

            // The text is reset only when something was removed. setText runs this watcher again,
            // but the second pass finds nothing to remove and stops, so there is no loop. The
            // cursor then goes to the end.
            if (isChinese) {
                mLoginPwd.setText(sb.toString());
                mLoginPwd.setSelection(sb.toString().length());
            }
        }
    }
}
