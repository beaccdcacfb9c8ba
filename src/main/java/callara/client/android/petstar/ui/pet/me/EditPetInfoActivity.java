/*
 * Shows one pet's profile for editing and sends each change to the server as soon as the user
 * picks it. The pet arrives either as a GetPetDetailBean in the launch intent or as a bare id, in
 * which case the detail is fetched through PetController behind a progress dialog. Each row opens
 * a picker window, a confirmation dialog or a child activity, and the chosen value goes out
 * through a PetController or UploadController call registered with the activity; many of these
 * calls pass no listener. Views are drawn from mPetDetailBean by refreshPetInfo and
 * refreshPetFoodInfo, either after loading or when account change events arrive on the main
 * thread. Birth, arrival and creation dates are cached as year, month and day ints that bound the
 * date pickers against each other.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetFoodChangeEvent;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.AccountPetWeightChangeEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.pet.PetFoodListActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.publicview.ChoiceWeightWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The event subscribers and most click handlers read mPetDetailBean.pet, which is set either from
 * the intent in onSafeCreate or when the detail request returns.
 */
public class EditPetInfoActivity extends PetstarActivity {
    /**
     * Intent extra keys: each launch overload sets one of them, and onSafeCreate reads both, with
     * the bean's pet id taking precedence over PET_ID.
     */
    private static final String PET_DETAIL = "petdetail";
    private static final String PET_ID = "petid";

    /**
     * Launches with a full detail bean, so the screen can draw at once without a network fetch; a
     * null activity makes this do nothing.
     */
    public static void launch(Activity activity, GetPetDetailBean petDetailBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditPetInfoActivity.class);
            intent.putExtra(PET_DETAIL, petDetailBean);
            activity.startActivity(intent);
        }
    }

    /**
     * Launches with only an id; the detail is then loaded in onSafeCheckData, and an id of zero or
     * less makes the new activity finish right away.
     */
    public static void launch(Activity activity, long petId) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditPetInfoActivity.class);
            intent.putExtra(PET_ID, petId);
            activity.startActivity(intent);
        }
    }

    /**
     * Request codes for activity results; the breed and food codes are this base plus 1 and plus
     * 2, and onSafeActivityResult tells the results apart by them.
     */
    private final static int REQUEST_CODE_PHOTO = 24576;
    private final static int REQUEST_CODE_CHOICE_BREED = REQUEST_CODE_PHOTO + 1;
    private final static int REQUEST_CODE_CHOICE_FOOD = REQUEST_CODE_PHOTO + 2;

    private TitleBar mTitleBar;
    private FrescoImageView mPetIcon;
    private TextView mNameTextView;
    private TextView mGenderTextView;
    private TextView mBreedTextView;
    private TextView mBirthdayTextView;
    private View mArriveDayLayout;
    private TextView mArriveDayTextView;
    private TextView mFoodTextView;
    private TextView mWeightTextView;
    private TextView mCreateTimeTextView;
    private TextView mSterilizationTextView;
    private View mDeletePetButton;
    /**
     * Id used for the detail fetch and for deletion; it is overwritten by the bean's pet id
     * whenever a bean with a pet is passed.
     */
    private long mPetId;
    /**
     * Controller of the running avatar upload or icon update step, kept so that closing the upload
     * progress dialog cancels whichever step is in flight.
     */
    private Controller mLastController;
    /**
     * Controller of the detail fetch, set in onStart and cleared in onNext; the dismiss callback
     * of the progress dialog treats a non-null value as a fetch still running.
     */
    private Controller mLastGetPetDetailController;

    /**
     * Creation date parts from pet.createTime; they are the latest date allowed in both the
     * birthday and the arrival pickers.
     */
    private int mCreateYear;
    private int mCreateMonth;
    private int mCreateDay;

    /**
     * Arrival date parts; when the pet has no arrival time they default to today, so the picker
     * opens on the current date.
     */
    private int mGoHomeYear;
    private int mGoHomeMonth;
    private int mGoHomeDay;

    /**
     * Birth date parts; they default to today when unset and serve as the earliest date in the
     * arrival picker.
     */
    private int mBirthYear;
    private int mBirthMonth;
    private int mBirthDay;

    private View mSterilizationLayout;
    private View mIconLayout;
    private View mNameLayout;
    private View mGenderLayout;
    private View mBreedLayout;
    private View mBirthdayLayout;
    private View mFoodLayout;
    private View mWeightLayout;

    private GetPetDetailBean mPetDetailBean;

    /**
     * True when the intent action is setWeight; onBackPressed then reports RESULT_OK once a weight
     * is known.
     */
    private boolean mSetWeightAction;
    private View mPetArriveTimeTipView;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Falls back to 0 when the extra is absent, which together with a null bean triggers the
        // finish check below.
        mPetId = getIntent().getLongExtra(PET_ID, 0);
        mPetDetailBean = (GetPetDetailBean) getIntent().getSerializableExtra(PET_DETAIL);
        mSetWeightAction = "setWeight".equals(getIntent().getAction());
        if (mPetDetailBean != null && mPetDetailBean.pet != null) {
            mPetId = mPetDetailBean.pet.id;
        }
        // Without a bean or a positive id there is nothing to show, so the activity closes before
        // inflating any views.
        if (mPetDetailBean == null && mPetId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_pet);
        initTitleBar();
        mPetIcon = (FrescoImageView) findViewById(R.id.icon);
        mNameTextView = (TextView) findViewById(R.id.name);
        // Leaves 120dp of the screen width for the rest of the row; at density 3, 120dp is 360px,
        // so a 1080px wide screen allows a 720px name.
        mNameTextView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
        mGenderTextView = (TextView) findViewById(R.id.gender);
        mBreedTextView = (TextView) findViewById(R.id.breed);
        mBirthdayTextView = (TextView) findViewById(R.id.birthday);
        mArriveDayTextView = (TextView) findViewById(R.id.arrive);
        mFoodTextView = (TextView) findViewById(R.id.food);
        mWeightTextView = (TextView) findViewById(R.id.weight);
        mCreateTimeTextView = (TextView) findViewById(R.id.create_time);
        mSterilizationTextView = (TextView) findViewById(R.id.sterilization);

        mDeletePetButton = findViewById(R.id.delete_pet);

        mIconLayout = findViewById(R.id.icon_layout);
        mNameLayout = findViewById(R.id.name_layout);
        mGenderLayout = findViewById(R.id.gender_layout);
        mBreedLayout = findViewById(R.id.breed_layout);
        mBirthdayLayout = findViewById(R.id.birthday_layout);
        mFoodLayout = findViewById(R.id.food_layout);
        mArriveDayLayout = findViewById(R.id.arrive_layout);
        mWeightLayout = findViewById(R.id.weight_layout);
        mSterilizationLayout = findViewById(R.id.sterilization_layout);
        mPetArriveTimeTipView = findViewById(R.id.pet_arrive_time_tip);
        // Listeners are attached before any data exists; each handler reads mPetDetailBean when
        // clicked, not at this point.
        initListener();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers for the three account change events handled below; onSafeRelease unregisters.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        // A bean from the intent is drawn at once; otherwise onSafeCheckData starts the fetch and
        // initAll runs from the listener's onNext.
        if (mPetDetailBean != null) {
            initAll();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Only the id was given, so the detail has to come from PetController.
        if (mPetDetailBean == null) {
            loadPetDetailData();
        }
    }

    /**
     * Requires a non-null mPetDetailBean; pet and food are drawn separately, and a null food shows
     * fallback text.
     */
    private void initAll() {
        refreshPetInfo(mPetDetailBean.pet);
        refreshPetFoodInfo(mPetDetailBean.food);
    }

    public void loadPetDetailData() {
        // Cancels any earlier fetch so two responses cannot both overwrite mPetDetailBean.
        cancelController(mLastGetPetDetailController);
        registController(PetController.getInstance().getPetDetail(getLoginAccount(), true, mPetId,
                mGetPetDetailListener));
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Unregisters from the event bus and cancels both tracked requests.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastGetPetDetailController);
        cancelController(mLastController);
    }

    private Listener<GetPetDetailBean> mGetPetDetailListener = new Listener<GetPetDetailBean>() {

        @Override
        public void onStart(Controller controller) {
            // Recorded so the dismiss callback can cancel it and a later loadPetDetailData can
            // replace it.
            mLastGetPetDetailController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480),
                    new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A non-null controller means the dialog closed before onNext ran, so
                            // the fetch is cancelled and the screen closes, since it has no pet to
                            // show.
                            if (mLastGetPetDetailController != null) {
                                cancelController(mLastGetPetDetailController);
                                finish();
                            }
                        }
                    });
        }

        @Override
        public void onNext(Controller controller, GetPetDetailBean result) {
            // Cleared before dismissing so the dismiss callback above sees a finished load and
            // keeps the screen open.
            mLastGetPetDetailController = null;
            getDialogModule().dismissDialog();
            // The fetched bean replaces any earlier one; initAll then draws pet and food.
            mPetDetailBean = result;
            initAll();
        }

        @Override
        public void onError(Controller controller, ClientException error) {

            ToastUtils.show(getApplicationContext(), error.getDetail());
            getDialogModule().dismissDialog();
        }
    };

    private void initListener() {
        mIconLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Offers two choices: index 0 takes a photo and index 1 picks an existing one;
                // either result arrives in onPickerImage.
                ActionSheet.createBuilder(getActivity(), getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802)).setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    getPickerModule().launchTakePictureForResult();
                                } else if (index == 1) {
                                    getPickerModule().launchPickerToAvatarForResult();
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }
                        }).show();
            }

        });
        mPetIcon.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the current icon full screen, using the WebP URL form produced by
                // ImageDisplayer from getIcon.
                ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(mPetDetailBean.pet.getIcon()));
            }
        });
        mNameLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                EditPetNameActivity.launch(getActivity(), mPetDetailBean.pet);
            }
        });
        mGenderLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                showGenderWindow();
            }
        });
        mSterilizationLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                showSterilizationWindow();
            }
        });
        mBreedLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // A confirmation dialog runs first; only its confirm callback opens the breed
                // picker, whose result returns in onSafeActivityResult under
                // REQUEST_CODE_CHOICE_BREED.
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_214),
                        PetStringUtil.getString(R.string.pet_text_802), PetStringUtil.getString(R.string.go_on), null,
                        new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
                            }
                        });
            }
        });
        mBirthdayLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1328),
                        PetStringUtil.getString(R.string.pet_text_802), PetStringUtil.getString(R.string.go_on), null,
                        new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(EditPetInfoActivity.this,
                                        PetStringUtil.getString(R.string.pet_text_873));
                                // The birthday may not be later than the pet's creation date; a
                                // message string is passed with the limit.
                                choiceDayWindow.setMaxDate(mCreateYear, mCreateMonth, mCreateDay,
                                        PetStringUtil.getString(R.string.pet_text_1235));
                                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {

                                    @Override
                                    public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                                        updateBirthDay(year, month, day);
                                    }
                                });
                                // Opens on the stored birth date, which is today when none was
                                // set.
                                choiceDayWindow.show(mTitleBar, mBirthYear, mBirthMonth, mBirthDay);
                            }
                        });
            }
        });
        mArriveDayLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {

                // Confirmation is asked only when an arrival date already exists; a first-time
                // entry opens the picker directly.
                if (mPetDetailBean.pet.goHomeTime > 0) {
                    getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1252),
                            PetStringUtil.getString(R.string.pet_text_802), PetStringUtil.getString(R.string.go_on),
                            null, new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    showChoiceGoHomeTimeWindow();
                                }
                            });
                } else {
                    showChoiceGoHomeTimeWindow();
                }
            }
        });

        mWeightLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // A new window is built on every click and preselected on mCurrentWeight.
                ChoiceWeightWindow mChoiceWeightWindow = new ChoiceWeightWindow(EditPetInfoActivity.this);
                mChoiceWeightWindow.setChoiceWeightListener(new ChoiceWeightWindow.OnChoiceWeightListener() {

                    @Override
                    public void onChoiceWeight(ChoiceWeightWindow choiceWeightWindow, int Weight) {
                        // The text changes right away, before the server call, and the call sends
                        // the previous mPetDetailBean.weight alongside the new value; the bean's
                        // weight itself changes only when a weight event arrives. Going from 4 to
                        // 5, the row shows 5kg and the call gets 4 and 5.
                        mCurrentWeight = Weight;
                        mWeightTextView.setText(mCurrentWeight + "kg");
                        registController(PetController.getInstance().updatePetWeight(getLoginAccount(), mPetDetailBean.pet.id,
                                mPetDetailBean.weight, mCurrentWeight, null));
                    }
                });
                mChoiceWeightWindow.show(mTitleBar, mCurrentWeight);
            }
        });

        mFoodLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // The food list receives the breed's raceId; the choice returns in
                // onSafeActivityResult under REQUEST_CODE_CHOICE_FOOD.
                PetFoodListActivity.launchForChoice(getActivity(), mPetDetailBean.pet.breed.raceId, REQUEST_CODE_CHOICE_FOOD);
            }
        });
        mDeletePetButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_46), PetStringUtil.getString(R.string.pet_text_596),
                        PetStringUtil.getString(R.string.pet_text_48), null, new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Deletion uses mPetId, which equals the bean's pet id whenever a
                                // bean with a pet was passed.
                                registController(PetController.getInstance().delPet(getLoginAccount(), mPetId,
                                        new Listener<Boolean>() {

                                            @Override
                                            public void onStart(Controller controller) {
                                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                                            }

                                            @Override
                                            public void onNext(Controller controller, Boolean result) {
                                                getDialogModule().dismissDialog();
                                                // Read before this activity finishes; after a
                                                // successful delete both this screen and the
                                                // activity ActivitiesHelper returns are closed, when
                                                // one is returned.
                                                Activity activity = ActivitiesHelper.getInstance().getSecondActivity();
                                                finish();
                                                if (activity != null) {
                                                    activity.finish();
                                                }
                                            }

                                            @Override
                                            public void onError(Controller controller2, ClientException error) {
                                                getDialogModule().dismissDialog();
                                                ToastUtils.show(getContext(), error.getDetail());
                                            }
                                        }));
                            }
                        });
            }
        });
    }

    private void showGenderWindow() {
        if (mPetDetailBean != null && mPetDetailBean.pet != null) {
            // Position 0 maps to gender 1 and position 1 to gender 2, matching refreshPetInfo,
            // which shows the first label only for gender 1.
            String[] mGenderWindow = {"GG", "MM"};
            ChoiceCommentStringWindow brandWindow = new ChoiceCommentStringWindow(getContext(), mGenderWindow);
            brandWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                @Override
                public void onChoice(ChoiceCommentStringWindow choicePetWeightWindow, int position, String name) {
                    // The bean is updated in place before the request, which has no listener; the
                    // gender label itself changes only when refreshPetInfo runs again.
                    mPetDetailBean.pet.gender = position + 1;
                    registController(PetController.getInstance().updatePetGender(getLoginAccount(), mPetDetailBean.pet.id,
                            mPetDetailBean.pet.gender, null));
                }
            });
            brandWindow.show(mTitleBar, mPetDetailBean.pet.isBoy() ? 0 : 1);
        }
    }

    private void showSterilizationWindow() {
        if (mPetDetailBean != null && mPetDetailBean.pet != null) {
            // Positions 0, 1 and 2 map to sterilization values 1, 2 and 3, the same order
            // refreshPetInfo uses for its labels.
            String[] mSterilizationArray = {PetStringUtil.getString(R.string.pet_text_618), PetStringUtil.getString(R.string.pet_text_1399), PetStringUtil.getString(R.string.unknown)};
            ChoiceCommentStringWindow brandWindow = new ChoiceCommentStringWindow(getContext(), mSterilizationArray);
            brandWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                @Override
                public void onChoice(ChoiceCommentStringWindow choicePetWeightWindow, int position, String name) {
                    mPetDetailBean.pet.sterilization = position + 1;
                    registController(PetController.getInstance().updatePetSterilization(getLoginAccount(), mPetDetailBean.pet.id,
                            mPetDetailBean.pet.sterilization, null));
                }
            });
            // An unset value of 0 would give -1, so it is clamped to the first entry; a stored
            // value of 3 preselects position 2.
            brandWindow.show(mTitleBar, Math.max(mPetDetailBean.pet.sterilization - 1, 0));
        }
    }

    /**
     * Default for the weight picker until refreshPetInfo copies mPetDetailBean.weight, which may
     * be 0.
     */
    private int mCurrentWeight = 1;

    /**
     * The arrival date must lie between the cached birth date and creation date; a pick goes to
     * updateGoHomeTime.
     */
    public void showChoiceGoHomeTimeWindow() {
        ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(this, PetStringUtil.getString(R.string.pet_text_873));
        choiceDayWindow.setMinDate(mBirthYear, mBirthMonth, mBirthDay, PetStringUtil.getString(R.string.pet_text_76));
        choiceDayWindow.setMaxDate(mCreateYear, mCreateMonth, mCreateDay, PetStringUtil.getString(R.string.pet_text_164));
        choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {

            @Override
            public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                updateGoHomeTime(year, month, day);
            }
        });
        choiceDayWindow.show(mTitleBar, mGoHomeYear, mGoHomeMonth, mGoHomeDay);
    }

    /**
     * Saves the new birthday as a year-month-day string without zero padding, such as 2020-5-3,
     * and shows the same text. If the birthday now falls after the stored arrival date, the
     * arrival date is moved to the birthday so arrival never precedes birth.
     */
    private void updateBirthDay(int year, int month, int day) {
        mBirthYear = year;
        mBirthMonth = month;
        mBirthDay = day;
        registController(PetController.getInstance().updatePetBirthday(getLoginAccount(), mPetDetailBean.pet.id,
                mBirthYear + "-" + mBirthMonth + "-" + mBirthDay, null));
        mBirthdayTextView.setText(mBirthYear + "-" + mBirthMonth + "-" + mBirthDay);
        // With birthday 2021-6-10 and arrival 2021-6-1, compareDate returns true, so arrival
        // becomes 2021-6-10 and a toast tells the user.
        if (compareDate(mBirthYear, mBirthMonth, mBirthDay, mGoHomeYear, mGoHomeMonth, mGoHomeDay)) {
            updateGoHomeTime(year, month, day);
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1222));
        }
    }

    /**
     * Stores the date, sends it as an unpadded year-month-day string and switches the arrival row
     * to its filled-in form.
     */
    private void updateGoHomeTime(int year, int month, int day) {
        mGoHomeYear = year;
        mGoHomeMonth = month;
        mGoHomeDay = day;
        registController(PetController.getInstance().updateGoHomeTime(getLoginAccount(), mPetDetailBean.pet.id,
                mGoHomeYear + "-" + mGoHomeMonth + "-" + mGoHomeDay, null));


        setArriveDayView();
    }

    private void setArriveDayView() {
        // The arrival row is 48dp when a date is set and 60dp with the tip showing when none is;
        // this sets the short form, hides the tip and shows the date.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mArriveDayLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.dp2px(getContext(), 48);
        mArriveDayLayout.setLayoutParams(layoutParams);
        mPetArriveTimeTipView.setVisibility(View.GONE);
        mArriveDayTextView.setText(mGoHomeYear + "-" + mGoHomeMonth + "-" + mGoHomeDay);
    }

    // True if the start date is strictly after the end date
    private boolean compareDate(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        // Compares field by field, year first: 2020-12-1 against 2021-1-1 returns false at the
        // year step, and equal dates fall through to false.
        if (startYear > endYear) {
            return true;
        } else if (startYear == endYear) {
            if (startMonth > endMonth) {
                return true;
            } else if (startMonth == endMonth) {
                if (startDay > endDay) {
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    private void refreshPetInfo(PetBean pet) {

        if (pet != null) {
            // The header uses the big icon URI, while the full-screen viewer opened by tapping it
            // uses getIcon.
            mPetIcon.setImageURI(pet.getBigIconUri());
            mNameTextView.setText(pet.name);
            // Any gender other than 1, including 0, shows the second label.
            if (pet.gender == 1) {
                mGenderTextView.setText("GG");
            } else {
                mGenderTextView.setText("MM");
            }

            // With no breed, the breed text and the sterilization row keep whatever they showed
            // before.
            if (pet.breed != null) {
                mBreedTextView.setText(pet.breed.name);
                // The sterilization row appears only for breeds whose hasSterilization is true;
                // values outside 1 to 3 show an empty label.
                if(pet.breed.hasSterilization()){
                    mSterilizationLayout.setVisibility(View.VISIBLE);
                    if(pet.sterilization == 1){
                        mSterilizationTextView.setText(PetStringUtil.getString(R.string.pet_text_618));
                    }else if(pet.sterilization == 2){
                        mSterilizationTextView.setText(PetStringUtil.getString(R.string.pet_text_1399));
                    }else if(pet.sterilization == 3){
                        mSterilizationTextView.setText(PetStringUtil.getString(R.string.unknown));
                    }else{
                        mSterilizationTextView.setText("");
                    }
                }else{
                    mSterilizationLayout.setVisibility(View.GONE);
                }
            }


            // An unset birthday of 0 seeds the picker with today but leaves the birthday text
            // untouched.
            long birthday = pet.birthday != 0 ? pet.birthday : System.currentTimeMillis();
            mBirthYear = TimeUtils.getYear(birthday);
            mBirthMonth = TimeUtils.getMonth(birthday);
            mBirthDay = TimeUtils.getDay(birthday);

            if (pet.birthday != 0) {
                mBirthdayTextView.setText(mBirthYear + "-" + mBirthMonth + "-" + mBirthDay);
            }

            long goHomeTime = pet.goHomeTime != 0 ? pet.goHomeTime : System.currentTimeMillis();
            mGoHomeYear = TimeUtils.getYear(goHomeTime);
            mGoHomeMonth = TimeUtils.getMonth(goHomeTime);
            mGoHomeDay = TimeUtils.getDay(goHomeTime);

            // A set arrival date gets the compact row; an unset one gets the taller row with the
            // tip view visible.
            if (pet.goHomeTime != 0) {
                setArriveDayView();
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mArriveDayLayout.getLayoutParams();
                layoutParams.height = ScreenUtils.dp2px(getContext(), 60);
                mArriveDayLayout.setLayoutParams(layoutParams);

                mPetArriveTimeTipView.setVisibility(View.VISIBLE);
            }

            // Creation time is used as is, with no fallback, and bounds both date pickers.
            long createTime = pet.createTime;
            mCreateYear = TimeUtils.getYear(createTime);
            mCreateMonth = TimeUtils.getMonth(createTime);
            mCreateDay = TimeUtils.getDay(createTime);

            mCreateTimeTextView.setText(mCreateYear + "-" + mCreateMonth + "-" + mCreateDay);

            // Weight comes from the detail bean, not from the PetBean argument; a zero weight
            // leaves the row's text unchanged.
            mCurrentWeight = mPetDetailBean.weight;
            if (mCurrentWeight != 0) {
                mWeightTextView.setText(mCurrentWeight + "kg");
            }
        }
    }

    private void refreshPetFoodInfo(PetFoodBean food) {
        // A null food shows a fallback string instead of a name.
        if (food == null) {
            mFoodTextView.setText(PetStringUtil.getString(R.string.pet_text_1400));
        } else {
            mFoodTextView.setText(food.name);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_448));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Goes through onBackPressed so the title bar's back arrow also sets the setWeight
                // result.
                onBackPressed();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        // The event carries no pet, so the current copy is looked up by id in the login account's
        // pets; if none matches, nothing changes.
        List<PetBean> pets = getLoginAccount().getPets();

        for (PetBean pet : pets) {
            if (pet.id == mPetDetailBean.pet.id) {
                mPetDetailBean.pet = pet;
                refreshPetInfo(mPetDetailBean.pet);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetFoodChangeEvent event) {
        // Only events for this pet apply; the food is replaced and the food row redrawn.
        if (event.petId == mPetDetailBean.pet.id) {
            this.mPetDetailBean.food = event.food;
            refreshPetFoodInfo(mPetDetailBean.food);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetWeightChangeEvent event) {
        // Stores the new weight in the bean, which later weight calls send as the old value and
        // onBackPressed checks; the weight text is set in the weight picker callback, not here.
        if (event.petId == mPetDetailBean.pet.id) {
            this.mPetDetailBean.weight = event.weight;
            refreshPetFoodInfo(mPetDetailBean.food);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled, and the chosen bean comes back in the result extra.
        // Both updates pass the current food with the new choice and no listener, so nothing here
        // updates the views; the event subscribers above are the shown path that refreshes them.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK) {
            PetBreedBean breedBean = (PetBreedBean) data.getSerializableExtra("result");
            registController(PetController.getInstance().updatePetBreed(getLoginAccount(), mPetDetailBean.pet.id,
                    mPetDetailBean.food, breedBean, null));
        } else if (requestCode == REQUEST_CODE_CHOICE_FOOD && resultCode == RESULT_OK) {
            PetFoodBean foodBean = (PetFoodBean) data.getSerializableExtra("result");
            registController(PetController.getInstance().updatePetFood(getLoginAccount(), mPetDetailBean.pet.id,
                    mPetDetailBean.food, foodBean, null));
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // A null URI does nothing.
        if (photoUri != null) {
            // Two steps share one progress dialog: upload the file, then set its returned URL as
            // the pet's icon. Dismissing the dialog cancels whichever step mLastController holds
            // at that moment.
            registController(UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0,
                    photoUri.getPath(), new Listener<UploadFileResultBean>() {

                        @Override
                        public void onStart(Controller controller) {
                            mLastController = controller;
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1116),
                                    new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            cancelController(mLastController);
                                        }
                                    });
                        }

                        @Override
                        public void onNext(Controller controller, UploadFileResultBean result) {
                            // This request's onStart replaces mLastController, so a dismiss now
                            // cancels the icon update rather than the finished upload.
                            registController(PetController.getInstance().updatePetIcon(getLoginAccount(),
                                    mPetDetailBean.pet.id, result.url, new Listener<Boolean>() {

                                        @Override
                                        public void onStart(Controller controller) {
                                            mLastController = controller;
                                        }

                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            // Cleared so the dismiss callback no longer refers to
                                            // a finished request.
                                            mLastController = null;
                                            getDialogModule().dismissDialog();
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            mLastController = null;
                                            getDialogModule().dismissDialog();
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                                        }
                                    }));
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            mLastController = null;
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                        }
                    }));
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only for a setWeight launch and only once the bean's weight is
        // non-zero; otherwise the caller gets the default result.
        if (mSetWeightAction && mPetDetailBean.weight != 0) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
