/*
 * Collects the account's avatar, nickname and gender, then submits them. The done button runs
 * uploadAvatar, which validates the nickname and shows a progress dialog. If a picked photo file
 * exists, it uploads that first and passes the returned URL to updateAccountInfo; otherwise it
 * passes null. A successful update finishes the activity. mPhotoFilePath, mGender and
 * isNickNameComplete are saved in onSaveInstanceState and read back in onSafeCreate, and the photo
 * is reapplied on each resume.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;

public class SubmitAccountInfoActivity extends PetstarActivity {

    private FrescoImageView mProfileImageView;
    private EditText mNickNameEditText;
    private ImageView mSexBoyRadioButton;
    private ImageView mSexGirlRadioButton;
    private Button mDoneButton;
    /**
     * Set by the nickname length listener and read only by setCompleteButtonBg.
     */
    private boolean isNickNameComplete;
    private Controller mLastController;
    /**
     * Filesystem path of the picked image; null means no photo, which makes the submit skip the
     * upload.
     */
    private String mPhotoFilePath = null;
    /**
     * 1 lights the boy icon and 2 the girl icon, as set by setGenderOnClick; it is sent as the
     * gender in updateAccountInfo.
     */
    private int mGender;
    /**
     * Returns null for a null activity, which launch checks before starting anything.
     */
    public static Intent getLaunchIntent(Activity activity) {
        if (activity == null) {
            return null;
        }
        return new Intent(activity, SubmitAccountInfoActivity.class);
    }

    public static void launch(Activity activity) {
        Intent intent = getLaunchIntent(activity);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_person_info);
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; missing keys fall back to the field
            // defaults.
            mPhotoFilePath = savedInstanceState.getString("mPhotoFilePath", mPhotoFilePath);
            mGender = savedInstanceState.getInt("mGender", mGender);
            isNickNameComplete = savedInstanceState.getBoolean("isNickNameComplete", isNickNameComplete);
        }
        initTitleBar();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mPhotoFilePath", mPhotoFilePath);
        outState.putInt("mGender", mGender);
        outState.putBoolean("isNickNameComplete", isNickNameComplete);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        setListener();
        UmengStatistics.addStatisticEvent(UmengStatistics.OPEN_SUBMIT_ACCOUNT_INFO_ACTIVITY);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Runs on every resume, so prefilled nickname and gender are rewritten from the account
        // each time.
        initData();
        getKeyBordHeight();
        // Reapplied after initData because initData may set the account's own icon. This keeps a
        // picked photo on screen after resume or recreation.
        if (!TextUtils.isEmpty(mPhotoFilePath)) {
            Uri uri = UriUtils.parseUri(mPhotoFilePath);
            if (uri != null) {
                onPickerImage(uri);
            }
        }
        setCompleteButtonBg();
    }

    private void initData() {
        // Login type 1 only selects gender 2 and leaves the image and nickname empty; any other
        // type prefills all three from the account.
        if (getLoginAccount().getLoginType() == 1) {
            setGenderOnClick(2);
        } else {
            mProfileImageView.setImageURI(getLoginAccount().getBigIconUri());
            mNickNameEditText.setText(getLoginAccount().getNickName());
            if (getLoginAccount().isBoy()) {
                setGenderOnClick(1);
            } else {
                setGenderOnClick(2);
            }
        }
    }

    private void initView() {
        mProfileImageView = (FrescoImageView) findViewById(R.id.profile_image);
        mNickNameEditText = (EditText) findViewById(R.id.nickname_edit);
        mSexGirlRadioButton = (ImageView) findViewById(R.id.sex_girl);
        mSexBoyRadioButton = (ImageView) findViewById(R.id.sex_boy);
        mDoneButton = (Button) findViewById(R.id.done_button);
    }

    /**
     * Stores any value, but only 1 and 2 change the icons; other values keep the current icon
     * state.
     */
    private void setGenderOnClick(int gender) {
        mGender = gender;
        if (gender == 1) {
            mSexBoyRadioButton.setBackgroundResource(R.drawable.icon_boy_light);
            mSexGirlRadioButton.setBackgroundResource(R.drawable.icon_girl_grey);
        } else  if (gender == 2) {
            mSexBoyRadioButton.setBackgroundResource(R.drawable.icon_boy_grey);
            mSexGirlRadioButton.setBackgroundResource(R.drawable.icon_girl_light);
        }
    }

    private void setListener() {
        findViewById(R.id.profile_image_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setOtherButtonTitles(
                            PetStringUtil.getString(R.string.pet_text_36),
                            PetStringUtil.getString(R.string.pet_text_108))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // Index 0 is the first extra button (take picture) and 1 the second
                            // (pick avatar); the cancel button is not routed here.
                            if (index == 0) {
                                getPickerModule().launchTakePictureForResult();
                            } else if (index == 1) {
                                getPickerModule().launchPickerToAvatarForResult();
                            }
                        }
                    }).show();
            }
        });

        mDoneButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                uploadAvatar();
            }
        });

        EditTextUtil.autoLimitLength(mNickNameEditText, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limitCount, long overCount) {
                // True only when overCount lies in (0, limitCount]. With limitCount 32, overCount
                // 10 gives true, while 0 or 40 gives false.
                isNickNameComplete = overCount <= limitCount && overCount > 0;
                setCompleteButtonBg();
            }
        });
        mSexBoyRadioButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setGenderOnClick(1);
            }
        });
        mSexGirlRadioButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setGenderOnClick(2);
            }
        });
    }

    private void getKeyBordHeight() {
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int keyboardHeight) {
                // Writes the height only when it is positive and differs from the stored one, to
                // avoid redundant preference writes; a new listener is attached on each resume.
                if (SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext()) != keyboardHeight && keyboardHeight > 0) {
                    SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), keyboardHeight);
                }
            }

            @Override
            public void onKeyBoardHide() {

            }
        });
    }

    // Back is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels a pending account update so its callbacks do not touch a destroyed screen; the
        // keyboard cleanup needs the edit text, hence the null check.
        cancelController(mLastController);
        if (mNickNameEditText != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mNickNameEditText);
            KeyBoardUtils.clearKeyBoardListener(mNickNameEditText);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsGone();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_39));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Trims the nickname, then checks it twice. Empty text shows one message; a computed length
     * above 32 or at most 0 shows another. Returns true only when both pass, so a 40-unit nickname
     * is rejected with the second message.
     */
    private boolean checkBeforRegister() {
        String nickname = mNickNameEditText.getText().toString().trim();
        int nickNameLength = EditTextUtil.calculateLength(nickname, true);
        boolean flag = false;
        if (ValidationUtils.isEmpty(nickname)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1339));
        } else if (nickNameLength > 32 || nickNameLength <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
        } else {
            flag = true;
        }
        return flag;
    }


    private void uploadAvatar() {
        if(checkBeforRegister()) {
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1036), false);
            // Uploads only when a path exists and FileUtils.checkFile accepts it; otherwise the
            // account is updated with a null icon URL.
            if(mPhotoFilePath != null && FileUtils.checkFile(new File(mPhotoFilePath))) {
                registController(UploadController.getInstance().uploadFile(Account.newAccount(0L), 1, 0, mPhotoFilePath, new Listener<UploadFileResultBean>() {
                    @Override
                    public void onNext(Controller controller, UploadFileResultBean url) {
                        // The progress dialog stays open through the account update; only an
                        // upload error dismisses it here.
                        updateAccountInfo(url.url);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_150));
                    }
                }));
            } else {
                updateAccountInfo(null);
            }
        }
    }

    private void updateAccountInfo(final String iconUrl) {
        UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_SUBMIT_ACCOUNT_INFO_ACTIVITY_DONE);
        String nickname = mNickNameEditText.getText().toString().trim();
        // Cancels an earlier update so only the latest submit's callbacks act on the dialog and
        // the finish.
        cancelController(mLastController);
        mLastController = UserController.getInstance().updateAccountInfo(getLoginAccount(), nickname, iconUrl, mGender, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                // Success dismisses the dialog and closes the screen; an error keeps the form open
                // with the server's message.
                getDialogModule().dismissDialog();
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
            }
        });
        registController(mLastController);
    }

    @Override
    public void onPickerImage(Uri uri) {
        if (uri != null) {
            mPhotoFilePath = uri.getPath();
            mProfileImageView.setImageURI(uri, ScreenUtils.dp2px(getContext(),64),ScreenUtils.dp2px(getContext(),64));
        } else {
            mPhotoFilePath = null;
            mProfileImageView.setImageURI(Uri.EMPTY);
        }
    }

    private void setCompleteButtonBg() {
        if (isNickNameComplete) {
            mDoneButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mDoneButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        }
    }
}
