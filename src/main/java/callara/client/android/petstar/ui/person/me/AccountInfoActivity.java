/*
 * Shows the logged-in user's profile on one screen and opens a separate edit screen for each
 * field, re-reading every value from the login account rather than caching it. onSafeCreate binds
 * views and attaches one shared click listener, or closes the screen at once for a visitor
 * account. onSafePostCreate then registers on the common event bus and fills the views;
 * onSafeRelease unregisters, so event handlers only redraw between those two calls. City choices
 * come back through onSafeActivityResult and picked avatar images through onPickerImage, and both
 * turn into server requests through the user and upload controllers. The screen is redrawn in full
 * on AccountInfoChangeEvent, and only the completeness bar is redrawn on
 * AccountInfoCompletenessEvent.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountInfoCompletenessEvent;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.WantPetBreedActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.LongToShortView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountInfoActivity extends PetstarActivity {
    /**
     * Request code for the city chooser; onSafeActivityResult matches on it to tell the city
     * result apart from any other result.
     */
    private static final int REQUEST_CODE_CHOICE_CITY = 0x3001;

    private TitleBar    mTitleBar;

    private TextView    mNickNameView;
    private TextView    mUidView;
    private LevelView   mLevelView;
    private TextView    mGenderView;
    private TextView    mSignView;
    private TextView    mLocationView;
    private FrescoImageView mIconImageView;
    private TextView    mAgeView;
    private TextView    mAffectiveView;
    private TextView    mOccupationView;
    private TextView    mHoroscopeView;
    private View        mProgressLayout;
    private ProgressBar mInfoCompleteProgress;
    private TextView    mInfoCompleteProgressText;
    private TextView    mInfoCompleteProgressGold;
    private TextView    mHauntText;
    private TextView    mInterestText;
    private TextView    mPetFeedYearsText;
    private TextView    mWantBreedsText;

    /**
     * Holds the request currently behind the avatar progress dialog, so that dismissing the dialog
     * cancels the right one. It is first the upload, then the avatar update, and it is set back to
     * null when either finishes.
     */
    private Controller mLastController;

    /**
     * Does nothing when the caller activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent i = new Intent(activity, AccountInfoActivity.class);
            activity.startActivity(i);
        }
    }

    /**
     * Same as launch, but adds a boolean "completeTask" extra set to true and starts for a result.
     * The caller's requestCode comes back with that result; a null activity does nothing.
     */
    public static void launchCompleteTask(Activity activity, int requestCode) {
        if (activity != null) {
            Intent i = new Intent(activity, AccountInfoActivity.class);
            i.putExtra("completeTask", true);
            activity.startActivityForResult(i, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A visitor account closes the screen before any layout is set, so none of the view fields
        // are assigned on that path.
        if (getLoginAccount().isVistor()) {
            finish();
        } else {
            setContentView(R.layout.activity_me_info);
            LongToShortView longToShortView = (LongToShortView) findViewById(R.id.long_to_short_layout);
            // The minimum width is given in dp and converted to pixels for the current screen
            // density.
            longToShortView.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 54));
            mProgressLayout = findViewById(R.id.progress_layout);
            mIconImageView = (FrescoImageView) findViewById(R.id.icon);
            mNickNameView = (TextView) findViewById(R.id.nickname);
            mUidView = (TextView) findViewById(R.id.uid);
            mLevelView = (LevelView) findViewById(R.id.level);
            mGenderView = (TextView) findViewById(R.id.gender);
            mLocationView = (TextView) findViewById(R.id.location);
            mSignView = (TextView) findViewById(R.id.sign);
            // Caps the sign line at the screen width minus 120dp. For example, on a 1080px-wide
            // screen where 120dp converts to 360px, the cap is 720px.
            mSignView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
            mAgeView = (TextView) findViewById(R.id.age);
            mAffectiveView = (TextView) findViewById(R.id.affective);
            mOccupationView = (TextView) findViewById(R.id.occupation);
            mHoroscopeView = (TextView) findViewById(R.id.horoscope);
            initTitleBar();
            View iconLayout = findViewById(R.id.icon_layout);
            View nicknameLayout = findViewById(R.id.name_layout);
            View genderLayout = findViewById(R.id.gender_layout);
            View signLayout = findViewById(R.id.sign_layout);
            View receiveAddressLayout = findViewById(R.id.address_layout);
            View locationLayout = findViewById(R.id.city_layout);
            View qrcodeLayout = findViewById(R.id.qrcode_layout);
            View hauntLayout = findViewById(R.id.haunt_layout);
            mInfoCompleteProgress = (ProgressBar) findViewById(R.id.info_complete_progress);
            mInfoCompleteProgressText = (TextView) findViewById(R.id.info_complete_progress_text);
            mInfoCompleteProgressGold = (TextView) findViewById(R.id.info_complete_progress_gold);
            mHauntText = (TextView) findViewById(R.id.haunt_text);
            mInterestText = (TextView) findViewById(R.id.my_interest_text);
            mPetFeedYearsText = (TextView) findViewById(R.id.pet_feed_year_text);
            mWantBreedsText = (TextView) findViewById(R.id.my_want_pet_text);

            View affectiveLayout = findViewById(R.id.affective_layout);
            View occupationLayout = findViewById(R.id.occupation_layout);
            View ageLayout = findViewById(R.id.age_layout);
            View horoscopeLayout = findViewById(R.id.horoscope_layout);
            View myInterestLayout = findViewById(R.id.my_interest_layout);
            View myWantBreedsLayout = findViewById(R.id.my_want_pet_layout);
            View petFeedYearsLayout = findViewById(R.id.pet_feed_year_layout);

            // The level row gets its listener through the UI module rather than a direct
            // setOnClickListener like the other rows.
            getUIModule().setViewInertOnClickListener(R.id.level_layout, mOnClickListener);
            iconLayout.setOnClickListener(mOnClickListener);
            nicknameLayout.setOnClickListener(mOnClickListener);
            genderLayout.setOnClickListener(mOnClickListener);
            signLayout.setOnClickListener(mOnClickListener);
            receiveAddressLayout.setOnClickListener(mOnClickListener);
            locationLayout.setOnClickListener(mOnClickListener);
            qrcodeLayout.setOnClickListener(mOnClickListener);
            mIconImageView.setOnClickListener(mOnClickListener);
            affectiveLayout.setOnClickListener(mOnClickListener);
            occupationLayout.setOnClickListener(mOnClickListener);
            ageLayout.setOnClickListener(mOnClickListener);
            horoscopeLayout.setOnClickListener(mOnClickListener);

            petFeedYearsLayout.setOnClickListener(mOnClickListener);
            myWantBreedsLayout.setOnClickListener(mOnClickListener);
            myInterestLayout.setOnClickListener(mOnClickListener);
            hauntLayout.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration happens here and not in onSafeCreate, so a visitor path that finishes early
        // never registers. It pairs with the unregister in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        refreshAccountInfo();
        // Runs after refreshAccountInfo and sets the city name unconditionally. On first show the
        // stored name appears even when the city id is not positive, although refreshAccountInfo
        // skips it in that case.
        refreshCityView();
    }

    /**
     * One listener serves every row and dispatches on the tapped view's id. Most branches also log
     * ACCOUNTINFO_SETTING with a number unique to that row; the avatar image and pet-feed-year
     * rows log nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.icon_layout:
                    // Offers two choices: index 0 launches the camera capture and index 1 launches
                    // the avatar picker. Cancelling or touching outside just closes the sheet,
                    // because onDismiss is empty.
                    ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                            .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                            .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_36), PetStringUtil.getString(R.string.pet_text_108))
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
                    // Logged right after show() returns, so the event counts the sheet being
                    // opened, whatever the user picks afterwards.
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 1L);
                    break;
                case R.id.name_layout:
                    EditNickNameActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 2L);
                    break;
                case R.id.gender_layout:
                    EditGenderActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 6L);
                    break;
                case R.id.sign_layout:
                    EditSignActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 9L);
                    break;
                case R.id.city_layout:
                    // Passes the current city id so the chooser can start from it. The request
                    // code routes the chosen location back to onSafeActivityResult.
                    EditAccountCityActivity.launch(getActivity(), getLoginAccount().getCityId(), REQUEST_CODE_CHOICE_CITY);
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 8L);
                    break;
                case R.id.qrcode_layout:
                    QRcodeActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 4L);
                    break;
                case R.id.level_layout:
                    Account account = getLoginAccount();
                    // The level page URL is built from the avatar's web URI, nickname, active-day
                    // count, today's activity and auth flag, all read fresh from the login
                    // account.
                    String levelUrl = WebUrlConfig.getLevelUrl(account.getWebIconUri().toString(), account.getNickName(), account.getActiveDay(), account.getTodayActive(), account.isAuthFlag());
                    PublicWebViewActivity.launch(getActivity(), levelUrl, PetStringUtil.getString(R.string.pet_text_747));
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 3L);
                    break;
                case R.id.icon:
                    // A tap on the avatar image itself opens a full-size viewer of the WebP form
                    // of the avatar URL instead of the change-avatar sheet.
                    ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(getLoginAccount().getAvatar()));
                    break;
                case R.id.affective_layout:
                    EditAffectiveActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 10L);
                    break;
                case R.id.occupation_layout:
                    EditOccupationActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 11L);
                    break;
                case R.id.age_layout:
                    EditAgeActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 7L);
                    break;
                case R.id.horoscope_layout:
                    EditHoroscopeActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 12L);
                    break;
                case R.id.address_layout:
                    // gotoEditAddress also logs MY_SPACE_ADDRESS, so this row records two
                    // statistic events per tap.
                    gotoEditAddress();
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 5L);
                    break;
                case R.id.haunt_layout:
                    EditHauntsActivity.launch(AccountInfoActivity.this);
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 13L);
                    break;
                case R.id.my_interest_layout:
                    EditInterestActivity.launch(AccountInfoActivity.this);
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 14L);
                    break;
                case R.id.my_want_pet_layout:
                    WantPetBreedActivity.launch(AccountInfoActivity.this);
                    UmengStatistics.addStatisticEvent(UmengStatistics.ACCOUNTINFO_SETTING, 15L);
                    break;
                case R.id.pet_feed_year_layout:
                    // The only editor row that logs no statistic.
                    RaiseAgeActivity.launch(getActivity());
                    break;
            }
        }

    };

    /**
     * Logs its own address event before opening the address list; the caller adds the
     * ACCOUNTINFO_SETTING event.
     */
    private void gotoEditAddress() {
        UmengStatistics.addStatisticEvent(UmengStatistics.MY_SPACE_ADDRESS);
        MyAddressListActivity.launch(getActivity());
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Pairs with the register in onSafePostCreate so the bus stops delivering events to this
        // released screen.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_481));
        mTitleBar.setRightViewIsGone();
        // The back view only finishes the screen and sets no result.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Rebuilds every profile view from the current login account. It runs once after creation and
     * again on every AccountInfoChangeEvent, so edits made on other screens show up here.
     */
    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mIconImageView.setImageURI(account.getBigIconUri());
        mNickNameView.setText(account.getNickName());
        mUidView.setText(String.valueOf(account.getUid()));
        mLevelView.setLevel(account.getLevel());
        mGenderView.setText((account.isBoy()) ? PetStringUtil.getString(R.string.pet_text_938) : PetStringUtil.getString(R.string.pet_text_225));
        // A null or empty sign shows a placeholder string; otherwise the text is passed through
        // Helper.trimSpaceBetweenWrap before display.
        if (TextUtils.isEmpty(account.getSignText())) {
            mSignView.setText(PetStringUtil.getString(R.string.pet_text_467));
        } else {
            mSignView.setText(Helper.trimSpaceBetweenWrap(account.getSignText()));
        }
        // The city is written only for a positive id. Otherwise the view keeps whatever text it
        // already had, such as the name set by refreshCityView.
        if (account.getCityId() > 0) {
            mLocationView.setText(account.getCityName());
        }

        // An age of zero or less, for example from a missing birthday, clears the field instead of
        // showing a number.
        final int age = PetTimeUtils.getUserAge(account.getBirthday());
        if (age > 0) {
            mAgeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
        } else {
            mAgeView.setText("");
        }

        // The stored value is 1-based: an affective value of 3 reads sAffectiveStr[2]. A value of
        // 0, a negative value, or one above the array length leaves the field empty.
        int affectiveIndex = account.getAffective() - 1;
        if (affectiveIndex >= 0 && affectiveIndex < EditAffectiveActivity.sAffectiveStr.length) {
            mAffectiveView.setText(EditAffectiveActivity.sAffectiveStr[affectiveIndex]);
        } else {
            mAffectiveView.setText("");
        }

        // Same 1-based mapping as affective. A value equal to the array length shows the last
        // entry, and one more than that clears the field.
        int horoscopeIndex = account.getHoroscope() - 1;
        if (horoscopeIndex >= 0 && horoscopeIndex < EditHoroscopeActivity.sHoroscopeStr.length) {
            mHoroscopeView.setText(EditHoroscopeActivity.sHoroscopeStr[horoscopeIndex]);
        } else {
            mHoroscopeView.setText("");
        }

        // The completeness bar is redrawn on every full refresh, not only on completeness events.
        refreshProgress();

        // The occupation name is resolved by id through a separate request, so it appears only
        // when the callback runs. An error clears the field, and each refresh starts a new lookup.
        registController(OccupationController.getInstance().getOccupationById(getLoginAccount(), getLoginAccount().getOccupation(), new Listener<OccupationBean>() {

            @Override
            public void onNext(Controller controller, OccupationBean result) {
                super.onNext(controller, result);
                mOccupationView.setText(result.getNameByLanguage());
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mOccupationView.setText("");
            }
        }));

        mInterestText.setText(account.getInterest());
        mHauntText.setText(account.getHaunts());

        // Joins the wanted breed names with "、" and adds no trailing separator; for example A, B,
        // C gives "A、B、C". A null list leaves the old text in place, while an empty list sets an
        // empty text.
        StringBuilder sb = new StringBuilder();
        if (account.getWantBreedIds() != null) {
            for (int i = 0 ; i < account.getWantBreedIds().size() ; i++){
                sb.append(account.getWantBreedIds().get(i).name);
                if (i < account.getWantBreedIds().size()-1){
                    sb.append("、");
                }
            }
            mWantBreedsText.setText(sb);
        }

        // The pet-feed-years field is always cleared here and never filled with a value.
        mPetFeedYearsText.setText("");
    }

    private void refreshCityView() {
        mLocationView.setText(getLoginAccount().getCityName());
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the view updates in
     * refreshAccountInfo require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoChangeEvent event) {
        refreshAccountInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountInfoCompletenessEvent event) {
        refreshProgress();
    }

        /**
         * A completeness of exactly 100 hides the whole section. Any other value shows it with the
         * formatted percentage, the coin reward and the bar position; for example 60 gives the
         * text formatted with 60 and a bar progress of 60.
         */
        private void refreshProgress() {
        Account account = getLoginAccount();
        if (account.getCompleteness() == 100) {
            mProgressLayout.setVisibility(View.GONE);
        } else {
            mProgressLayout.setVisibility(View.VISIBLE);
            mInfoCompleteProgressText.setText(String.format(PetStringUtil.getString(R.string.pet_text_274), account.getCompleteness()));
            mInfoCompleteProgressGold.setText(String.valueOf(account.getCompletenessCoin()));
            mInfoCompleteProgress.setProgress(account.getCompleteness());
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only the city request is handled here. The superclass call above has already seen every
        // result first.
        switch (requestCode) {
            case REQUEST_CODE_CHOICE_CITY:
                if (resultCode == Activity.RESULT_OK) {
                    // The chooser returns its selection as a serializable ClientLocation under the
                    // "clientLocation" key.
                    final ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("clientLocation");
                    // A positive province id labels the city as province and city joined by a
                    // space, so province "P" and city "C" give "P C". Otherwise the country name
                    // is used as the label. Only failures are handled here, by a toast with the
                    // error detail.
                    if (clientLocation.getProvinceId() > 0) {
                        registController(UserController.getInstance().updateCity(getLoginAccount(), clientLocation.getCityId(), clientLocation.getProvinceName() + " " + clientLocation.getCityName(), new Listener<Boolean>() {

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
                    } else {
                        registController(UserController.getInstance().updateCity(getLoginAccount(), clientLocation.getCityId(), clientLocation.getCountryName(), new Listener<Boolean>() {

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
                    }
                }
                break;
        }
    }

    @Override
    public void onPickerImage(Uri uri) {
        // A null Uri is ignored, so no dialog or request starts.
        if (uri != null) {
            registController(UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, uri.getPath(), new Listener<UploadFileResultBean>() {
                @Override
                public void onStart(Controller controller) {
                    // Recording the upload first means that dismissing the dialog during the
                    // upload cancels the upload.
                    mLastController = controller;
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1116), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelController(mLastController);
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean result) {
                    // Starts only after the upload succeeds, using the server URL from its result
                    // rather than the local path.
                    registController(UserController.getInstance().updateAvatar(getLoginAccount(), result.url, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // Takes over mLastController, so a dialog dismissal from here on
                            // cancels the avatar update instead of the finished upload.
                            mLastController = controller;
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            // Cleared before the dialog closes, so the dismiss listener, if it
                            // runs, no longer points at the completed request.
                            mLastController = null;
                            getDialogModule().dismissDialog();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            // An update failure shows the same message as an upload failure, so
                            // the user cannot tell which step failed.
                            mLastController = null;
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                        }
                    }));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // An upload failure skips the avatar update entirely. It clears the tracked
                    // request and closes the dialog in the same order as the update step.
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_375));
                }
            }));
        }
    }
}
