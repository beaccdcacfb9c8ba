/*
 * Collects a new pet's profile (photo, name, gender, breed, birthday, optional home day and
 * sterilization status) on one screen and submits it in two steps: the photo is uploaded first,
 * and the URL it returns is then sent with the other fields to create the pet. Static launchers
 * pick a mode through boolean extras (isRegister, isMate, isWalkPet, completeTask), and these are
 * read again in many places to change the visible controls, the validation, the statistics and
 * what happens after success. Form state lives in fields that survive recreation through
 * onSaveInstanceState and onSafeCreate, and onSafePostResume writes that state back into the
 * views. Each picker (action sheet, breed screen, date windows, sterilization list) fills one
 * field, and addPet checks those fields in a fixed order before any network call.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.services.mate.MatePublishActivity;
import callara.client.android.petstar.ui.walk.WalkingPetActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.UriUtils;

public class AddPetActivity extends PetstarActivity {
    /**
     * Extra key under which the created pet is returned to the caller on success. In completeTask
     * mode only a completeTask flag is returned instead.
     */
    public static final String RESULT_NAME = "result";

    /**
     * Request code for the breed screen; onSafeActivityResult reacts only to this code.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x3001;

    /**
     * Holds only the pet-creation request, so onSafeRelease and a repeated submit can cancel it.
     * The upload request is registered but not stored here.
     */
    private Controller mLastController;

    /**
     * Path taken from the picked image Uri. When it is empty or null, addPet refuses to submit,
     * and on resume it is used to rebuild the preview.
     */
    private String mPhotoFilePath;
    // 1 = boy, 2 = girl
    private int mGender = 1;
    /**
     * 0 means not chosen; otherwise it is the position plus one in the three-entry sterilization
     * list, so 1 to 3.
     */
    private int mSterilization;
    /**
     * Set from the breed screen's result. Its id is sent with the pet, and its hasSterilization
     * decides whether sterilization is shown and required.
     */
    private PetBreedBean mPetBreedBean;

    /**
     * Birthday parts. A year of 0 means not picked, and submission needs all three parts above 0.
     */
    private int mCurrentBirthdayYear;
    private int mCurrentBirthdayMonth;
    private int mCurrentBirthdayDay;
    /**
     * Home-day parts. They are optional and are sent only when all three are above 0.
     */
    private int mCurrentHomedayYear;
    private int mCurrentHomedayMonth;
    private int mCurrentHomedayDay;

    private TitleBar mTitleBar;
    private FrescoImageView mProfileImageView;
    private EditText mPetNameEditText;
    private TextView mChoiceBreedTextView;
    private TextView mChoiceBirthDayTextView;
    private TextView mChoiceHomeDayTextView;
    private TextView mSterilizationTextView;
    private Button mCancelButton;
    private Button mDoneButton;
    private ImageView mBoyView;
    private ImageView mGirlView;
    private View mSterilizationLayout;

    /**
     * Plain entry with no mode extras, so the sterilization row starts visible and no result is
     * awaited.
     */
    public static void launch(Activity activity){
        if(activity != null){
            activity.startActivity(new Intent(activity,AddPetActivity.class));
        }
    }

    /**
     * Same screen, started so that the caller receives the RESULT_OK intent carrying the new pet
     * under RESULT_NAME.
     */
    public static void launchForResult(Activity activity,int requestCode){
        if(activity != null){
            activity.startActivityForResult(new Intent(activity,AddPetActivity.class),requestCode);
        }
    }

    /**
     * Fragment variant; the intent is built from the fragment's activity but started through the
     * fragment, so the result goes to that fragment.
     */
    public static void launchForResult(Fragment fragment,int requestCode){
        if(fragment != null){
            fragment.startActivityForResult(new Intent(fragment.getActivity(),AddPetActivity.class),requestCode);
        }
    }

    /**
     * Returns null when activity is null, and the caller starts the intent. The isRegister extra
     * hides sterilization, swaps the back arrow for a cancel button and shows a tip.
     */
    public static Intent getLaunchToRegisterIntent(Activity activity){
        return activity != null ? new Intent(activity,AddPetActivity.class).putExtra("isRegister", true) : null;
    }

    /**
     * With isMate, a successful add opens the mate publishing screen for the new pet's id.
     */
    public static void launchToPublicMate(Activity activity) {
        if(activity != null){
            activity.startActivity(new Intent(activity,AddPetActivity.class).putExtra("isMate", true));
        }
    }

    /**
     * With isWalkPet, a successful add opens the walking screen with all of the account's pets.
     */
    public static void launchToWalkPet(Activity activity) {
        if(activity != null){
            activity.startActivity(new Intent(activity,AddPetActivity.class).putExtra("isWalkPet", true));
        }
    }

    /**
     * With completeTask, the success result becomes a bare completeTask flag instead of the pet.
     */
    public static void launchCompleteTask(Activity activity,int requestCode){
        if(activity != null){
            activity.startActivityForResult(new Intent(activity,AddPetActivity.class).putExtra("completeTask", true),requestCode);
        }
    }

    /**
     * Restores the form fields before any view is bound, so initView and the later resume see the
     * restored values. Each key matches its field name, and a missing key falls back to the
     * field's current default.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pet_info);

        if(savedInstanceState != null){
            mPhotoFilePath = savedInstanceState.getString("mPhotoFilePath", mPhotoFilePath);
            mGender = savedInstanceState.getInt("mGender", mGender);
            mSterilization = savedInstanceState.getInt("mSterilization", mSterilization);
            // This key has no fallback: when it is missing the result is null, which means no
            // breed has been chosen.
            mPetBreedBean = (PetBreedBean) savedInstanceState.getSerializable("mPetBreedBean");
            mCurrentBirthdayYear = savedInstanceState.getInt("mCurrentBirthdayYear", mCurrentBirthdayYear);
            mCurrentBirthdayMonth = savedInstanceState.getInt("mCurrentBirthdayMonth", mCurrentBirthdayMonth);
            mCurrentBirthdayDay = savedInstanceState.getInt("mCurrentBirthdayDay", mCurrentBirthdayDay);
            mCurrentHomedayYear = savedInstanceState.getInt("mCurrentHomedayYear", mCurrentHomedayYear);
            mCurrentHomedayMonth = savedInstanceState.getInt("mCurrentHomedayMonth", mCurrentHomedayMonth);
            mCurrentHomedayDay = savedInstanceState.getInt("mCurrentHomedayDay", mCurrentHomedayDay);
        }

        initView();
        initTitleBar();
    }

    /**
     * Listeners are attached only after creation, once setContentView, initView and initTitleBar
     * have bound the views that setListener touches.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        setListener();

        // The open event is counted only in register mode, while the enter event below is counted
        // on every visit.
        if(getIntent().getBooleanExtra("isRegister", false)){
            UmengStatistics.addStatisticEvent(UmengStatistics.OPEN_ADD_PET_ACTIVITY);
        }

        UmengStatistics.addStatisticEvent(UmengStatistics.ENTER_ADD_PET_ACTIVITY);
    }

    /**
     * Runs on every resume, including after recreation, so the views always reflect the fields. A
     * saved photo path is parsed back into a Uri and passed through onPickerImage to rebuild the
     * preview.
     */
    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Registers the keyboard listener that records the soft keyboard height.
        getKeyBordHeight();

        if(!TextUtils.isEmpty(mPhotoFilePath)){
            Uri uri = UriUtils.parseUri(mPhotoFilePath);
            if (uri != null) {
                onPickerImage(uri);
            }
        }

        // A gender value other than 1 or 2 leaves both icons as the layout has them.
        if(mGender == 1) {
            mBoyView.setBackgroundResource(R.drawable.icon_pet_boy_light);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
        } else if(mGender == 2){
            mBoyView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_girl_light);
        }

        if(mPetBreedBean != null) {
            mChoiceBreedTextView.setText(mPetBreedBean.name);
        }

        // Dates are shown unpadded as year-month-day, so the 7th of March 2021 reads 2021-3-7.
        if(mCurrentBirthdayYear > 0){
            mChoiceBirthDayTextView.setText(mCurrentBirthdayYear + "-" + mCurrentBirthdayMonth + "-" + mCurrentBirthdayDay);
        }

        if(mCurrentHomedayYear > 0) {
            mChoiceHomeDayTextView.setText(mCurrentHomedayYear + "-" + mCurrentHomedayMonth + "-" + mCurrentHomedayDay);
        }
    }

    /**
     * Writes the same keys that onSafeCreate reads; the breed bean is stored as a Serializable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mPhotoFilePath", mPhotoFilePath);
        outState.putInt("mGender", mGender);
        outState.putInt("mSterilization", mSterilization);
        outState.putSerializable("mPetBreedBean", mPetBreedBean);
        outState.putInt("mCurrentBirthdayYear", mCurrentBirthdayYear);
        outState.putInt("mCurrentBirthdayMonth", mCurrentBirthdayMonth);
        outState.putInt("mCurrentBirthdayDay", mCurrentBirthdayDay);
        outState.putInt("mCurrentHomedayYear", mCurrentHomedayYear);
        outState.putInt("mCurrentHomedayMonth", mCurrentHomedayMonth);
        outState.putInt("mCurrentHomedayDay", mCurrentHomedayDay);

    }

    /**
     * Binds the form views. initTitleBar uses the buttons bound here, so this method must run
     * first.
     */
    private void initView() {
        mProfileImageView = (FrescoImageView)findViewById(R.id.profile_image);
        mPetNameEditText = (EditText)findViewById(R.id.petname_edit);
        mChoiceBreedTextView = (TextView)findViewById(R.id.choice_breed);
        mChoiceBirthDayTextView = (TextView) findViewById(R.id.choice_birthday);
        mChoiceHomeDayTextView = (TextView) findViewById(R.id.choice_homeday);
        mSterilizationTextView = (TextView) findViewById(R.id.choice_sterilization);

        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mDoneButton = (Button) findViewById(R.id.done_button);
        mGirlView = (ImageView) findViewById(R.id.girl_icon);
        mBoyView = (ImageView) findViewById(R.id.boy_icon);

        mSterilizationLayout = findViewById(R.id.sterilization_layout);

        // Register mode hides sterilization for good. Other modes start with it visible, and
        // onSafeActivityResult later narrows it by breed.
        if(getIntent().getBooleanExtra("isRegister", false)){
            mSterilizationLayout.setVisibility(View.GONE);
        } else {
            mSterilizationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires each control to the picker that fills its field. The date listeners read the other
     * date's fields at click time, so each bound uses the latest pick.
     */
    private void setListener() {

        getUIModule().setViewInertOnClickListener(R.id.girl_layout,new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setGenderOnClick(false);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.boy_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                setGenderOnClick(true);
            }
        });

        // The sheet offers two actions besides cancel: index 0 takes a new picture and index 1
        // opens the image picker. Dismissing the sheet does nothing.
        findViewById(R.id.profile_image_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36),PetStringUtil.getString(R.string.pet_text_108))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean b) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if(index == 0){
                            getPickerModule().launchTakePictureForResult();
                        } else if(index == 1){
                            getPickerModule().launchPickerToAvatarForResult();
                        }
                    }
                }).show();
            }
        });

        // The chosen breed comes back through onSafeActivityResult under
        // REQUEST_CODE_CHOICE_BREED.
        getUIModule().setViewInertOnClickListener(R.id.breed_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PetBreedChoiceOneActivity.launch(getActivity(),REQUEST_CODE_CHOICE_BREED);
            }
        });

        // Dates start unset here unless restored. Any later use treats 0 as "not picked".
        if(mCurrentBirthdayYear <= 0){
            mCurrentBirthdayYear = 0;
            mCurrentBirthdayMonth = 0;
            mCurrentBirthdayDay = 0;
        }
        getUIModule().setViewInertOnClickListener(R.id.birthday_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(AddPetActivity.this,PetStringUtil.getString(R.string.pet_text_873));
                // The home day, when picked, is set as the latest allowed birthday, so a birthday
                // cannot fall after the day the pet came home. The string is passed along with
                // that bound.
                choiceDayWindow.setMaxDate(mCurrentHomedayYear,mCurrentHomedayMonth,mCurrentHomedayDay,PetStringUtil.getString(R.string.pet_text_125));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                        mCurrentBirthdayYear = year;
                        mCurrentBirthdayMonth = month;
                        mCurrentBirthdayDay = day;
                        mChoiceBirthDayTextView.setText(mCurrentBirthdayYear + "-" + mCurrentBirthdayMonth + "-" + mCurrentBirthdayDay);
                    }
                });

                // With no birthday yet, the window opens at today's date; otherwise it opens at
                // the saved birthday.
                if(mCurrentBirthdayYear == 0 && mCurrentBirthdayMonth == 0 && mCurrentBirthdayDay == 0){
                    long currentTimeMillis = System.currentTimeMillis();
                    choiceDayWindow.show(mTitleBar,TimeUtils.getYear(currentTimeMillis),TimeUtils.getMonth(currentTimeMillis),TimeUtils.getDay(currentTimeMillis));

                } else {
                    choiceDayWindow.show(mTitleBar,mCurrentBirthdayYear,mCurrentBirthdayMonth,mCurrentBirthdayDay);

                }
            }
        });

        if(mCurrentHomedayYear <= 0){
            mCurrentHomedayYear = 0;
            mCurrentHomedayMonth = 0;
            mCurrentHomedayDay = 0;
        }
        getUIModule().setViewInertOnClickListener(R.id.homeday_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(AddPetActivity.this,PetStringUtil.getString(R.string.pet_text_873));
                // Mirrors the birthday bound: the birthday is set as the earliest allowed home
                // day.
                choiceDayWindow.setMinDate(mCurrentBirthdayYear,mCurrentBirthdayMonth,mCurrentBirthdayDay,PetStringUtil.getString(R.string.pet_text_76));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                        mCurrentHomedayYear = year;
                        mCurrentHomedayMonth = month;
                        mCurrentHomedayDay = day;
                        // The text is left-aligned once it holds a date.
                        mChoiceHomeDayTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        mChoiceHomeDayTextView.setText(mCurrentHomedayYear + "-" + mCurrentHomedayMonth + "-" + mCurrentHomedayDay);
                    }
                });
                // With no home day yet, the window opens at today's date; otherwise it opens at
                // the saved one.
                if(mCurrentHomedayYear == 0 && mCurrentHomedayMonth == 0 && mCurrentHomedayDay == 0){
                    long currentTimeMillis = System.currentTimeMillis();
                    choiceDayWindow.show(mTitleBar,TimeUtils.getYear(currentTimeMillis),TimeUtils.getMonth(currentTimeMillis),TimeUtils.getDay(currentTimeMillis));
                } else {
                    choiceDayWindow.show(mTitleBar, mCurrentHomedayYear, mCurrentHomedayMonth, mCurrentHomedayDay);
                }
            }
        });

        mSterilizationLayout.setOnClickListener(new OnNotFastClickListener() {
            // Three options in a fixed order; an option's index plus one becomes mSterilization.
            String[] mSterilizationArray = new String[]{PetStringUtil.getString(R.string.pet_text_618),PetStringUtil.getString(R.string.pet_text_1399), PetStringUtil.getString(R.string.unknown)};

            @Override
            public void onSafeClickNotFast(View view) {
                ChoiceCommentStringWindow brandWindow = new ChoiceCommentStringWindow(getContext(),mSterilizationArray);
                brandWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow choicePetWeightWindow, int position, String name) {
                        // Position 0 stores 1 and position 2 stores 3, which keeps 0 free for not
                        // chosen.
                        mSterilization = position + 1;
                        mSterilizationTextView.setText(name);
                    }
                });
                // Preselects the current choice and clamps the unset value to the first row: 0 and
                // 1 both open at index 0, and 3 opens at index 2.
                brandWindow.show(mTitleBar,Math.max(mSterilization - 1,0));
            }
        });

        // Matches the limit of 32 that addPet checks again with EditTextUtil.calculateLength.
        EditTextUtil.autoLimitLength(mPetNameEditText, 32);
    }

    /**
     * Saves the keyboard height only when it is positive and differs from the stored value. With
     * 600 stored, a show at 600 writes nothing and a show at 720 stores 720. Hiding the keyboard
     * is ignored.
     */
    private void getKeyBordHeight() {
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow( int height) {
                if(SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(getContext()) != height && height > 0){
                    SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(getContext(), height);
                }
            }

            @Override
            public void onKeyBoardHide() {}
        });
    }

    /**
     * Updates mGender and both icons in one step so they cannot disagree; onSafePostResume applies
     * the same icon pairs for restored values.
     */
    private void setGenderOnClick(boolean gender){
        if(gender){
            mGender = 1;
            mBoyView.setBackgroundResource(R.drawable.icon_pet_boy_light);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
        } else {
            mGender = 2;
            mBoyView.setBackgroundResource(R.drawable.icon_pet_sex_grey);
            mGirlView.setBackgroundResource(R.drawable.icon_pet_girl_light);
        }
    }

    /**
     * Cancels the pending pet-creation request, then hides the keyboard and removes its listener
     * before the screen goes away.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        cancelController(mLastController);

        if(mPetNameEditText != null){
            KeyBoardUtils.hideSoftInput(getActivity(),mPetNameEditText);
            KeyBoardUtils.clearKeyBoardListener(mPetNameEditText);
        }
    }

    /**
     * Chooses the exit control by mode. Register mode hides the back arrow and shows a cancel
     * button and the tip; other modes use the back arrow. Both exits log the same skip event and
     * finish without a result.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_491));
        mTitleBar.setRightViewIsGone();

        if(getIntent().getBooleanExtra("isRegister", false)){
            mCancelButton.setVisibility(View.VISIBLE);
            mCancelButton.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_ADD_PET_ACTIVITY_JUMP);
                    finish();
                }
            });

            mTitleBar.setLeftViewIsGone();
            mTitleBar.setLeftViewOnClickListener(null);
            findViewById(R.id.add_pet_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.add_pet_tip).setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            mCancelButton.setOnClickListener(null);
            mTitleBar.setLeftViewIsBack();
            mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener(){
                @Override
                public void onSafeClickNotFast(View v) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_ADD_PET_ACTIVITY_JUMP);
                    finish();
                }
            });
        }

        // The done button is the only caller of addPet.
        mDoneButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                addPet();
            }
        });
    }

    /**
     * Checks in a fixed order and stops at the first failure with a toast: photo, then a non-empty
     * name, a name length from 1 to 32, breed, a full birthday and sterilization. Only when every
     * check passes does it upload and create.
     */
    private void addPet() {
        if(TextUtils.isEmpty(mPhotoFilePath)){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_409));
        } else {
            final String petName = mPetNameEditText.getText().toString().trim();
            int petNameLength = EditTextUtil.calculateLength(petName, true);
            if(ValidationUtils.isEmpty(petName)){
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1428));
            }else if(petNameLength > 32 || petNameLength <= 0){
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
            } else if( mPetBreedBean == null){
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_641));
            }  else if( mCurrentBirthdayYear <= 0 || mCurrentBirthdayMonth <= 0|| mCurrentBirthdayDay <= 0){
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1333));
            }  else if(!getIntent().getBooleanExtra("isRegister", false) && mSterilization <= 0 && mPetBreedBean.hasSterilization()){
                ToastUtils.show(getContext(),PetStringUtil.getString(R.string.write_sterilization_status));
            } else{
                if(getIntent().getBooleanExtra("isRegister", false)){
                    UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_ADD_PET_ACTIVITY_DONE);
                }

                // Sent in the same unpadded year-month-day form that the views show.
                final String brithDay = mCurrentBirthdayYear + "-" + mCurrentBirthdayMonth + "-" + mCurrentBirthdayDay;
                String gohomeTime = null;
                // A home day that is partial or unset is sent as null.
                if( mCurrentHomedayYear > 0 && mCurrentHomedayMonth > 0 && mCurrentHomedayDay > 0 ){
                    gohomeTime = mCurrentHomedayYear + "-" + mCurrentHomedayMonth + "-" + mCurrentHomedayDay;
                }
                // The progress dialog is shown before the upload, and every success or error
                // callback below dismisses it.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                // A final copy so the anonymous listeners can capture it.
                final String goHomeTime = gohomeTime;
                // Step one uploads the photo. The result.url it returns becomes the pet's image in
                // step two.
                registController(UploadController.getInstance().uploadFile(getLoginAccount(),1,0,mPhotoFilePath,new Listener<UploadFileResultBean>() {
                    @Override
                    public void onNext(Controller controller, UploadFileResultBean result) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.ADDPET_SUCCESS);
                        // Cancels any earlier creation request before starting a new one, and
                        // stores the new one in mLastController for onSafeRelease.
                        cancelController(mLastController);
                        registController(mLastController = PetController.getInstance().addPet(getLoginAccount(),petName,result.url,mGender,mPetBreedBean.id,brithDay,goHomeTime,mSterilization,new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                getDialogModule().dismissDialog();
                                // completeTask mode returns only that flag. Other modes return the
                                // account's last pet and may open a follow-up screen chosen by
                                // isMate first, then isWalkPet.
                                if(getIntent().getBooleanExtra("completeTask", false)){
                                    Intent intent = new Intent();
                                    intent.putExtra("completeTask", true);
                                    setResult(Activity.RESULT_OK, intent);
                                } else {
                                    PetBean pet = getLoginAccount().getLastPet();
                                    setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_NAME, pet));
                                    if(getIntent().getBooleanExtra("isMate",false)){
                                        MatePublishActivity.launchToPublish(getActivity(),pet.id);
                                    }else if(getIntent().getBooleanExtra("isWalkPet", false)){
                                        WalkingPetActivity.launch(getActivity(), getLoginAccount().getPets());
                                    }
                                }
                                // Every successful creation closes this screen, after any
                                // follow-up screen has been started.
                                finish();
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                // Creation errors show the server's detail text, while upload
                                // errors show a fixed message.
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_150));
                    }
                }));
            }
        }
    }

    /**
     * A null Uri clears both the stored path and the preview, so addPet will ask for a photo
     * again. Otherwise the path and a 64 dp preview are set. Nothing changes before
     * mProfileImageView is bound.
     */
    @Override
    public void onPickerImage(Uri photoUri) {
        if(mProfileImageView != null){
            if (photoUri != null) {
                mPhotoFilePath = photoUri.getPath();
                mProfileImageView.setImageURI(photoUri, ScreenUtils.dp2px(getContext(), 64.0F), ScreenUtils.dp2px(getContext(), 64.0F));
            } else {
                mPhotoFilePath = null;
                mProfileImageView.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Reacts only to a successful breed choice. It reads the breed from the "result" extra, shows
     * its name and updates the visibility of the sterilization row.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == Activity.RESULT_OK) {
            mPetBreedBean = (PetBreedBean) data.getSerializableExtra("result");
            mChoiceBreedTextView.setText(mPetBreedBean.name);
            // Register mode keeps the row hidden whatever breed is chosen.
            if(getIntent().getBooleanExtra("isRegister", false)){
                mSterilizationLayout.setVisibility(View.GONE);
            } else {
                mSterilizationLayout.setVisibility(mPetBreedBean.hasSterilization() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * In register mode, back logs the skip event and finishes directly, like the cancel button;
     * other modes use the default back behavior.
     */
    @Override
    public void onBackPressed() {
        if (getIntent() != null && getIntent().getBooleanExtra("isRegister", false)) {
            UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_ADD_PET_ACTIVITY_JUMP);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
