/*
 * Shows another user's profile details and lets the logged-in user change their relationship with
 * that user: note, follow, special attention, block, report and a QR code screen. The screen is
 * started for result through launch and rebuilt from saved state after recreation. The
 * UserInfoBean is the shared state: bindData and setUI read it, and each listener updates it when
 * the user acts or a request ends. Switches and labels are rolled back in error and cancel paths
 * so that they match the bean. On close, setResultData sends the possibly changed bean back to the
 * caller.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.EditAffectiveActivity;
import callara.client.android.petstar.ui.person.me.EditHoroscopeActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

/**
 * Every network action (follow, unfollow, block, unblock, special add and delete) is stored in the
 * single mController field. Starting any one of them first cancels whatever request is still
 * running, so only the latest action's callbacks can reach the views.
 */
public class UserInfoSettingActivity extends PetstarActivity {
    /**
     * Holds the profile being shown and edited. It is saved under "data" on recreation and
     * returned under "user" on close, so every change made on this screen must be written here to
     * reach the caller.
     */
    private UserInfoBean mUserInfoBean;

    /**
     * The target user's id, used only for the report screen. The id of the first launch must be
     * greater than zero, otherwise the screen closes at once.
     */
    private long mUserId;

    private SwitchButton mSetBlackCheckBox;
    private SwitchButton mSpecialAttentionCheckBox;
    /**
     * The one request in flight for this screen; see the class comment for why only one is kept.
     */
    private Controller mController;

    private TextView mUserNoteText;

    /**
     * The caller is started for result with request code UserSpaceActivity.REQUEST_SET_USER_INFO
     * and receives the updated bean when this screen closes; a null activity does nothing.
     */
    public static void launch(Activity activity, long userId, UserInfoBean data) {
        // If data is null, no "user" extra is added, and onSafeCreate will then finish the screen
        // immediately.
        if (activity != null) {
            Intent intent = new Intent(activity, UserInfoSettingActivity.class)
                .putExtra("userId", userId);
            if (data != null) {
                intent.putExtra("user", data);
            }
            activity.startActivityForResult(intent, UserSpaceActivity.REQUEST_SET_USER_INFO);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A restored bundle skips the id and bean checks below, because onSaveInstanceState writes
        // whatever state the screen already had.
        if (savedInstanceState != null) {
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
            mUserId = savedInstanceState.getLong("userId");
        } else {
            mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra("user");
            mUserId = getIntent().getLongExtra("userId", -1);
            // Fresh starts need a positive id and a bean with a user object. bindData, setUI and
            // every listener dereference mUserInfoBean.user, so returning here before
            // setContentView keeps them from running.
            if (mUserId <= 0 || mUserInfoBean == null || mUserInfoBean.user == null) {
                finish();
                return;
            }
        }
        // The order matters here. Views must exist before initViews looks them up. setUI and
        // bindData both write into the fields that initViews fills, and the switch listeners are
        // already attached when setUI sets the starting states.
        setContentView(R.layout.activity_user_info_setting);
        initViews();
        setUI();
        bindData();
    }

    private void initViews() {
        /** *************title***** */
        initTitleBar();

        /** *************选择框***** */
        View mUserNoteSettingView = findViewById(R.id.set_user_note);

        // Tapping this row follows or unfollows the user, and its label is rewritten by
        // refreshAttention.
        View mCancleAttentionView = findViewById(R.id.attention);
        View mReportView = findViewById(R.id.report);
        mUserNoteText = (TextView) findViewById(R.id.user_note);
        mSetBlackCheckBox = (SwitchButton) findViewById(R.id.set_black_contact_checkbox);
        mSpecialAttentionCheckBox = (SwitchButton) findViewById(R.id.special_checkbox);

        mUserNoteSettingView.setOnClickListener(mNoteListener);
        mReportView.setOnClickListener(mReportViewClickListener);
        mCancleAttentionView.setOnClickListener(mAttentionViewClickListener);
        // Both switch listeners are attached before setUI sets the starting checked states. Every
        // programmatic setChecked in this class passes false as the second argument.
        mSpecialAttentionCheckBox.setOnCheckedChangeListener(mSpecialAttentionOnCheckedChangeListener);
        mSetBlackCheckBox.setOnCheckedChangeListener(mblackOnCheckedChangeListener);

        authenticationLayout = findViewById(R.id.authentication_layout);
        ageLayout = findViewById(R.id.age_layout);
        affectiveLayout = findViewById(R.id.affective_layout);
        occupationLayout = findViewById(R.id.occupation_layout);

        horoscopeLayout = findViewById(R.id.horoscope_layout);
        generalLocationLayout = findViewById(R.id.general_location_layout);
        interestLayout = findViewById(R.id.interest_layout);
        likePetsLayout = findViewById(R.id.like_pets_layout);
        feedPetYearLayout = findViewById(R.id.pet_feed_year_layout);

        moreLineView = findViewById(R.id.more_line);
        moreSpaceView = findViewById(R.id.more_space);
        cityLayout = findViewById(R.id.city_layout);

        authenticationTitleView = (TextView) findViewById(R.id.authentication_title);
        authenticationView = (TextView) findViewById(R.id.authentication);
        // Caps the value width at screen width minus 120dp so the title and icon stay visible; for
        // example a 1080px wide screen at density 3 gives 1080 - 360 = 720px.
        authenticationView
            .setMaxWidth(ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dp2px(getActivity(), 120));
        petNum = (TextView) findViewById(R.id.pet_number);
        nickName = (TextView) findViewById(R.id.nickname);
        gender = (TextView) findViewById(R.id.gender);
        ageView = (TextView) findViewById(R.id.age);
        city = (TextView) findViewById(R.id.location);
        affectiveView = (TextView) findViewById(R.id.affective);
        occupationView = (TextView) findViewById(R.id.occupation);
        horoscopeView = (TextView) findViewById(R.id.horoscope);
        generalLocation = (TextView) findViewById(R.id.general_location);
        interest = (TextView) findViewById(R.id.interest);
        likePets = (TextView) findViewById(R.id.like_pets);
        feedPetYear = (TextView) findViewById(R.id.pet_feed_year);
        giftLayout = findViewById(R.id.gift_layout);

        // Same idea with an 80dp margin for the nickname; at density 3 on a 1080px screen the cap
        // is 840px.
        nickName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 80));
    }

    public View giftLayout;

    public TextView petNum;

    public View authenticationLayout;
    public TextView authenticationTitleView;
    public TextView authenticationView;
    public TextView nickName;
    public TextView gender;
    public View ageLayout;
    public TextView ageView;
    public View affectiveLayout;
    public TextView affectiveView;
    public View occupationLayout;
    public TextView occupationView;
    public View horoscopeLayout;
    public TextView horoscopeView;
    public View generalLocationLayout;
    public TextView generalLocation;
    public View interestLayout;
    public TextView interest;
    public View likePetsLayout;
    public TextView likePets;
    public View feedPetYearLayout;
    public TextView feedPetYear;
    public View moreLineView;
    public View moreSpaceView;

    public View cityLayout;
    public TextView city;

    public static final int REQUEST_EDIT_NOTE = 0;

    /**
     * Set to true by bindData when haunts, interest or liked breeds are shown, and then used to
     * show either moreSpaceView or moreLineView. It is never reset to false, so calling bindData
     * again keeps an earlier true.
     */
    public boolean hasMoreInfo = false;

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.user_info));
        // The title bar's back button follows the same path as onBackPressed: it stores the result
        // first and then finishes, so the caller gets the bean either way.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                setResultData();
                finish();
            }
        });
    }

    public void bindData() {
        if (mUserInfoBean != null && mUserInfoBean.user != null) {
            String vipName = getVipName(mUserInfoBean);
            int vipIcon = getVipIconResId(mUserInfoBean);
            // The authentication row needs both an icon and a name. Level 2 returns an icon but a
            // null name, so it stays hidden. Levels 1 and 5 show only when authExplain is
            // non-empty.
            if (vipIcon <= 0 || TextUtils.isEmpty(vipName)) {
                authenticationLayout.setVisibility(View.GONE);
            } else {
                ViewUtils.setRightDrawable(authenticationTitleView, vipIcon);
                authenticationView.setText(vipName);
                authenticationLayout.setVisibility(View.VISIBLE);
            }
            petNum.setText(String.valueOf(mUserInfoBean.user.uid));
            nickName.setText(mUserInfoBean.user.getDisplayName());
            gender.setText(mUserInfoBean.user.isBoy() ? PetStringUtil.getString(R.string.pet_text_938)
                    : PetStringUtil.getString(R.string.pet_text_225));
            // A result of zero or less (for example an unset birthday) hides the age row rather
            // than showing "0".
            int age = PetTimeUtils.getUserAge(mUserInfoBean.user.birthday);
            if (age <= 0) {
                ageLayout.setVisibility(View.GONE);
            } else {
                ageView.setText(String.format(PetStringUtil.getString(R.string.pet_text_812), age));
                ageLayout.setVisibility(View.VISIBLE);
            }
            // A city row needs both a name and a positive id. The id is used for two synchronous
            // lookups in ProvinceController: first the city, then its country. When both succeed
            // the text is the country name, a space and the stored cityName. If either lookup
            // gives null, only cityName is shown.
            if (!TextUtils.isEmpty(mUserInfoBean.user.cityName) && mUserInfoBean.user.cityId > 0) {
                Account account = AccountManager.getInstance().getLoginAccount();
                CityModel cityModel = ProvinceController.getInstance().getCityByIdSync(account, mUserInfoBean.user.cityId);
                if (cityModel == null) {
                    city.setText(mUserInfoBean.user.cityName);
                } else {
                    CountryModel countryModel = ProvinceController.getInstance().getCountryByCityIdSync(account, (int) cityModel.getCityID());
                    if (countryModel != null) {
                        city.setText(countryModel.getNameByLanguage() + " " + mUserInfoBean.user.cityName);
                    } else {
                        city.setText(mUserInfoBean.user.cityName);
                    }
                }
                cityLayout.setVisibility(View.VISIBLE);
            } else {
                cityLayout.setVisibility(View.GONE);
            }
            // Affective values are stored 1-based, so value 1 maps to sAffectiveStr[0]. Zero or
            // negative values, values past the array, and the value 7 (index 6) all hide the row.
            int affectiveIndex = mUserInfoBean.affective - 1;
            if (affectiveIndex < 0 || affectiveIndex >= EditAffectiveActivity.sAffectiveStr.length || affectiveIndex == 6) {
                affectiveLayout.setVisibility(View.GONE);
            } else {
                affectiveView.setText(EditAffectiveActivity.sAffectiveStr[affectiveIndex]);
                affectiveLayout.setVisibility(View.VISIBLE);
            }
            // Horoscope uses the same 1-based mapping, for example horoscope 12 reads
            // sHoroscopeStr[11]. Anything outside 1..length hides the row.
            int horoscopeIndex = mUserInfoBean.horoscope - 1;
            if (horoscopeIndex < 0 || horoscopeIndex >= EditHoroscopeActivity.sHoroscopeStr.length) {
                horoscopeLayout.setVisibility(View.GONE);
            } else {
                horoscopeView.setText(EditHoroscopeActivity.sHoroscopeStr[horoscopeIndex]);
                horoscopeLayout.setVisibility(View.VISIBLE);
            }
            // The occupation name is fetched asynchronously, so its row's visibility is decided
            // only in the callbacks. Registering the controller ties the request to this screen's
            // lifecycle helpers in PetstarActivity.
            long occupationId = mUserInfoBean.occupation;
            registController(OccupationController.getInstance().getOccupationById(AccountManager.getInstance().getLoginAccount(), occupationId,
                    new Listener<OccupationBean>() {
                        @Override
                        public void onNext(Controller controller, OccupationBean occupationBean) {
                            super.onNext(controller, occupationBean);
                            // The success path calls getNameByLanguage on the bean delivered here,
                            // so the row shows the name in the current language.
                            occupationView.setText(occupationBean.getNameByLanguage());
                            occupationLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            super.onError(controller, exception);
                            occupationLayout.setVisibility(View.GONE);
                        }
                    })
            );
            if (TextUtils.isEmpty(mUserInfoBean.haunts)) {
                generalLocationLayout.setVisibility(View.GONE);
            } else {
                hasMoreInfo = true;
                generalLocation.setText(mUserInfoBean.haunts);
                generalLocationLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(mUserInfoBean.interest)) {
                interestLayout.setVisibility(View.GONE);
            } else {
                hasMoreInfo = true;
                interest.setText(mUserInfoBean.interest);
                interestLayout.setVisibility(View.VISIBLE);
            }
            // Breed names are joined with "、" and no separator at the end. For example three
            // breeds A, B and C become "A、B、C", and a single breed gives just its name.
            if (mUserInfoBean.wantBreeds == null || mUserInfoBean.wantBreeds.isEmpty()) {
                likePetsLayout.setVisibility(View.GONE);
            } else {
                hasMoreInfo = true;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < mUserInfoBean.wantBreeds.size(); i++) {
                    builder.append(mUserInfoBean.wantBreeds.get(i).name);
                    if (i < mUserInfoBean.wantBreeds.size() - 1) {
                        builder.append("、");
                    }
                }
                likePets.setText(builder);
                likePetsLayout.setVisibility(View.VISIBLE);
            }
            // The feeding-years row is hidden whatever the data holds.
            feedPetYearLayout.setVisibility(View.GONE);
            // Exactly one of these two views is visible. The spacer shows when any extra section
            // is filled, and the divider line shows otherwise.
            moreSpaceView.setVisibility(hasMoreInfo ? View.VISIBLE : View.GONE);
            moreLineView.setVisibility(hasMoreInfo ? View.GONE : View.VISIBLE);
        }
    }

    private int getVipIconResId(UserInfoBean infoBean) {
        int vipIcon;
        // A null bean or a null user counts as level 0, which falls to default and gives 0.
        // bindData reads 0 as "no authentication badge".
        int vipLevel = infoBean != null && infoBean.user != null ? infoBean.user.getVipLevel() : 0;
        // Five levels (1, 3, 4, 6 and 7) share one icon, level 2 and level 5 each have their own,
        // and every other level gets no icon.
        switch (vipLevel) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
                vipIcon = R.drawable.user_vip_icon;
                break;
            case 2:
                vipIcon = R.drawable.expert_vip_icon;
                break;
            case 5:
                vipIcon = R.drawable.user_hot_icon;
                break;
            default:
                vipIcon = 0;
                break;
        }
        return vipIcon;
    }

    private String getVipName(UserInfoBean infoBean) {
        // Unlike the icon mapping, this one gives no name for level 2. Levels 1 and 5 use the
        // server-provided authExplain text, and any level not listed returns null.
        int vipLevel = infoBean != null && infoBean.user != null ? infoBean.user.getVipLevel() : 0;
        switch (vipLevel) {
            case 1:
            case 5:
                return infoBean.authExplain;
            case 3:
            case 4:
                return PetStringUtil.getString(R.string.vip_title_name_3);
            case 6:
                return PetStringUtil.getString(R.string.vip_title_name_6);
            case 7:
                return PetStringUtil.getString(R.string.vip_title_name_7);
        }
        return null;
    }

    /**
     * 设置更新UI
     */
    private void setUI() {
        // Reads the bean directly, so on the restore path setUI relies on the saved bean still
        // holding its user.
        refreshAttention();
        mSetBlackCheckBox.setChecked(mUserInfoBean.isBlack(), false);
        mSpecialAttentionCheckBox.setChecked(mUserInfoBean.user.isSpecialAttention(), false);
        // An empty note leaves the layout's default text in place, so nothing from an earlier bean
        // can show.
        if (!TextUtils.isEmpty(mUserInfoBean.user.note)) {
            mUserNoteText.setText(mUserInfoBean.user.note);
        }

        // The QR screen gets the user's uid along with the whole bean.
        getUIModule().setViewInertOnClickListener(R.id.qrcode_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                QRcodeActivity.launch(getActivity(), mUserInfoBean.user.uid, mUserInfoBean);
                UmengStatistics.addStatisticEvent(UmengStatistics.OTHER_SPACE_SETTING, 1);
            }
        });
    }

    /**
     * 显示添加特别关心对话框
     */
    private void showSpecialAttentionDialog() {
        // The dialog is created with the two SingleButtonCallback handlers below, one for confirm
        // and one for cancel. The switch is already checked when this runs, so both the cancel
        // path and the error path must uncheck it.
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223), PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancels any earlier request, such as a pending block or unfollow, before
                        // replacing mController.
                        cancelController(mController);
                        mController = UserController.getInstance().specialAdd(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean data) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_602));
                                // Special attention on the server also implies follow and no
                                // block. The bean and both the block switch and the follow label
                                // are updated to match, so the result sent back to the caller
                                // agrees with the server.
                                mUserInfoBean.user.setSpecialAttention(true);
                                mUserInfoBean.setBlack(false);
                                mSetBlackCheckBox.setChecked(false, false);
                                mUserInfoBean.user.setAttention(true);
                                refreshAttention();
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_695));
                                // Rolls back the optimistic check so the switch and the bean again
                                // show "not special".
                                mSpecialAttentionCheckBox.setChecked(false, false);
                                mUserInfoBean.user.setSpecialAttention(false);
                            }
                        });
                        registController(mController);
                    }

                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining the confirmation undoes the check that opened this dialog.
                        mSpecialAttentionCheckBox.setChecked(false, false);
                        mUserInfoBean.user.setSpecialAttention(false);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mUserInfoBean != null) {
            // Saved under "data", not the "user" key used by the intent and the result;
            // onSafeCreate reads the same key back.
            outState.putSerializable("data", mUserInfoBean);
        }
        outState.putLong("userId", mUserId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Any result code of 1 counts as a note update, whatever the request code. The new note
        // goes into the bean so that setResultData also returns it to this screen's caller.
        if (resultCode == 1) {
            String note = data.getStringExtra("note");
            mUserInfoBean.user.note = note;
            mUserNoteText.setText(note);
        }
    }

    private CompoundButton.OnCheckedChangeListener mblackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the switch's current state, which matches isChecked. Checking asks for
            // confirmation through addBlack. Unchecking first dismisses any open dialog, for
            // example the block confirmation still showing, and then unblocks at once without a
            // prompt.
            if (mSetBlackCheckBox.isChecked()) {
                addBlack();
                UmengStatistics.addStatisticEvent(UmengStatistics.OTHER_SPACE_SETTING, 4, 1);
            } else {
                getDialogModule().dismissDialog();
                removeBlack();
                UmengStatistics.addStatisticEvent(UmengStatistics.OTHER_SPACE_SETTING, 4, 2);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mSpecialAttentionOnCheckedChangeListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning it on may be stopped by InterceptUtils.interceptAvatar. In that case the
            // switch and the bean are reverted and no dialog or statistics event is sent.
            // Otherwise the user must confirm in showSpecialAttentionDialog.
            if (mSpecialAttentionCheckBox.isChecked()) {
                if (InterceptUtils.interceptAvatar()) {
                    mSpecialAttentionCheckBox.setChecked(false, false);
                    mUserInfoBean.user.setSpecialAttention(false);
                    return;
                }
                showSpecialAttentionDialog();
                UmengStatistics.addStatisticEvent(UmengStatistics.OTHER_SPACE_SETTING, 3, 1);
            } else {
                // Turning it off dismisses any open dialog and sends the delete at once. On error
                // the switch and the bean are set back to "special", so a failed request leaves
                // the UI unchanged.
                getDialogModule().dismissDialog();
                UmengStatistics.addStatisticEvent(UmengStatistics.OTHER_SPACE_SETTING, 3, 2);
                cancelController(mController);
                mController = UserController.getInstance().specialDel(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean data) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_557));
                        mUserInfoBean.user.setSpecialAttention(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_654));
                        mSpecialAttentionCheckBox.setChecked(true, false);
                        mUserInfoBean.user.setSpecialAttention(true);
                    }
                });
                registController(mController);
            }
        }
    };

    private void addBlack() {
        // A null bean shows a toast and no dialog. The switch stays checked in that case.
        if (mUserInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
            return;
        }
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1419), PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802), false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelController(mController);
                        // On success the bean is marked blocked and the special switch is
                        // unchecked, then refreshAttention updates the follow label from the bean.
                        // The bean's special flag itself is not changed on this path.
                        mController = UserController.getInstance().setBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean aBoolean) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_110));
                                mUserInfoBean.setBlack(true);
                                mSpecialAttentionCheckBox.setChecked(false, false);
                                refreshAttention();
                            }

                            @Override
                            public void onError(Controller controller, ClientException exception) {
                                // Both the error and the cancel paths undo the optimistic check so
                                // the switch and the bean agree on "not blocked".
                                mUserInfoBean.setBlack(false);
                                mSetBlackCheckBox.setChecked(false, false);
                            }
                        });
                        registController(mController);
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mSetBlackCheckBox.setChecked(false, false);
                        mUserInfoBean.setBlack(false);
                    }
                });
    }

    /**
     * Called only from the block switch listener when it is unchecked. On failure the switch is
     * set back to checked and the bean is marked blocked again.
     */
    private void removeBlack() {
        cancelController(mController);
        mController = UserController.getInstance().cancelBlack(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean aBoolean) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_771));
                mUserInfoBean.setBlack(false);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                mUserInfoBean.setBlack(true);
                mSetBlackCheckBox.setChecked(true, false);
            }
        });
        registController(mController);
    }

    /**
     * 刷新关注状态
     */
    private void refreshAttention() {
        ((TextView) findViewById(R.id.attention_text)).setText(mUserInfoBean.isAttention() ? PetStringUtil.getString(R.string.pet_text_1113)
                : PetStringUtil.getString(R.string.pet_text_300));
    }

    private View.OnClickListener mReportViewClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Reports by mUserId from the intent or saved state, not by the bean's uid.
            ReportActivity.launch(getActivity(), mUserId, ReportActivity.REPORT_USER);
            UmengStatistics.addStatisticEvent(UmengStatistics.OTHER_SPACE_SETTING, 6);
        }
    };

    private View.OnClickListener mAttentionViewClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Toggles the follow state from the bean's current value. The label and the bean
            // change only after the server answers, and the errors shown in the two branches
            // differ: unfollow shows a fixed string, follow shows the exception's detail.
            if (mUserInfoBean.isAttention()) {
                cancelController(mController);
                mController = UserController.getInstance().delFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean aBoolean) {
                        // 取消特殊关注
                        mUserInfoBean.user.setAttention(false);
                        refreshAttention();
                        // Unfollowing also unchecks the special-attention switch, since special
                        // attention is built on follow.
                        mSpecialAttentionCheckBox.setChecked(false, false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        mUserInfoBean.user.setAttention(true);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_616));
                        refreshAttention();
                    }
                });
                registController(mController);
                UmengStatistics.addStatisticEvent(UmengStatistics.OTHER_SPACE_SETTING, 5, 2);
            } else {
                //添加关注
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                cancelController(mController);
                mController = UserController.getInstance().addFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean aBoolean) {
                        mUserInfoBean.user.setAttention(true);
                        refreshAttention();
                        // Following clears the block on both the switch and the bean, the same
                        // rule applied when special attention is added.
                        mSetBlackCheckBox.setChecked(false, false);
                        mUserInfoBean.setBlack(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        mUserInfoBean.user.setAttention(false);
                        ToastUtils.show(getContext(), exception.getDetail());
                        refreshAttention();
                    }
                });
                registController(mController);
                UmengStatistics.addStatisticEvent(UmengStatistics.OTHER_SPACE_SETTING, 5, 1);
            }
        }
    };

    private OnNotFastClickListener mNoteListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // Starts the note editor with this activity as caller, so its result arrives in
            // onSafeActivityResult.
            UserNoteSettingActivity.launch(UserInfoSettingActivity.this, mUserInfoBean.user.uid, mUserInfoBean.user);

            UmengStatistics.addStatisticEvent(UmengStatistics.OTHER_SPACE_SETTING, 2);
        }
    };

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, otherwise the caller would
        // not receive the updated bean.
        setResultData();
        super.onBackPressed();
    }

    private void setResultData() {
        // With a null bean no result is set, so the caller gets the default cancelled result.
        // Otherwise the bean goes back under "user", the same key launch uses for input.
        if (mUserInfoBean != null) {
            Intent intent = new Intent();
            intent.putExtra("user", mUserInfoBean);
            setResult(RESULT_OK, intent);
        }
    }
}
