/*
 * Creates or edits one delivery address. It reads the launch extras and fills the form either from
 * a passed bean or from the account's address fetched from the server. The user picks province,
 * city and district in a popup. Saving checks the four fields and the phone format, then sends an
 * update through UserController. If the default switch is on, a second request marks the address
 * as default before EditAddressSuccessEvent is posted and the screen closes. The mInit* values
 * captured in refreshAddress are what isChange compares against to decide whether leaving needs
 * confirmation.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.events.EditAddressSuccessEvent;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.ChoiceCityWindow;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;

public class EditReceiveAddressActivity extends PetstarActivity {

    /**
     * Opens the screen to edit an existing address. No isAdd extra is put, so mIsAdd reads false
     * and onSafePostCreate fills the form from the passed bean. A null activity makes this do
     * nothing.
     */
    public static void launch(Activity activity,DeliveryAddressBean deliveryAddressBean,boolean lauchFromExchangeOrder){
        if (activity != null){
            activity.startActivity(new Intent(activity,EditReceiveAddressActivity.class)
                    .putExtra("address",deliveryAddressBean)
                    .putExtra("launchFromExchangeOrder",lauchFromExchangeOrder));
        }
    }
    /**
     * Opens the screen without a bean. With isAdd true the form starts empty. With isAdd false,
     * onSafePostCreate fetches the address from the server because the bean is null.
     */
    public static void launch(Activity activity,boolean isAdd,boolean isFirstAddress,boolean lauchFromExchangeOrder){
        if (activity != null){
            activity.startActivity(new Intent(activity,EditReceiveAddressActivity.class)
                    .putExtra("isAdd",isAdd)
                    .putExtra("isFirstAddress",isFirstAddress)
                    .putExtra("launchFromExchangeOrder",lauchFromExchangeOrder));
        }
    }

    private TitleBar mTitleBar;
    private EditText mNameEditView;
    private EditText mPhoneEditView;
    private EditText mAddrEditView;
    private TextView mCityView;
    private ScrollView mScrollView;
    private SwitchButton mSetDefaultAddressCheckBox;

    /**
     * Pending save request, kept so a second save or the release of the activity can cancel it.
     */
    private Controller mLastUpdateController;

    /**
     * Pending load request: set in onStart, cleared on result or error, and cancelled when its
     * progress dialog is dismissed.
     */
    private Controller mLastController;
    private DeliveryAddressBean mDeliveryAddressBean;
    /**
     * Stays zero in add mode because only refreshAddress sets it. On a successful save, a value
     * that is not positive makes the new bean take the id returned by the server.
     */
    private long mAddressId;
    private boolean mIsAdd;
    /**
     * These four stay null until refreshAddress runs. In add mode, isChange's equals checks are
     * therefore false for any non-empty field, so it reports a change.
     */
    private String mInitName;
    private String mInitMobile;
    private String mInitAddress;
    private String mInitArea;
    /**
     * Last choice from the city popup, handed back to the popup when it is reopened; null until
     * the first pick.
     */
    private ClientLocation mCurrentLocation;
    /**
     * City id sent with the save. It comes from the bean, from the lookup by area name, or from
     * the popup, and zero means none is known yet.
     */
    private int mCityId;
    private boolean mIsFirstAddress;
    private boolean mIsLaunchFromExchangeOrder;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_receive_address);
        mDeliveryAddressBean = (DeliveryAddressBean) getIntent().getSerializableExtra("address");
        mIsAdd = getIntent().getBooleanExtra("isAdd",false);
        mIsFirstAddress = getIntent().getBooleanExtra("isFirstAddress",false);
        mIsLaunchFromExchangeOrder = getIntent().getBooleanExtra("launchFromExchangeOrder",false);

        mNameEditView = (EditText) findViewById(R.id.name_edit);
        mPhoneEditView = (EditText) findViewById(R.id.mobile_edit);
        mAddrEditView = (EditText) findViewById(R.id.address_edit);
        mCityView = (TextView) findViewById(R.id.city_edit);
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        mSetDefaultAddressCheckBox = (SwitchButton) findViewById(R.id.set_default_address_cb);
        // A first address has to be the default, so the switch is forced on and locked.
        if (mIsFirstAddress){
            mSetDefaultAddressCheckBox.setChecked(true);
            mSetDefaultAddressCheckBox.setEnabled(false);
        }
        mCityView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Hides the keyboard before the popup is shown so it does not cover the list.
                KeyBoardUtils.hideSoftInput(getActivity());
                ChoiceCityWindow choiceCityWindow = new ChoiceCityWindow(EditReceiveAddressActivity.this);
                choiceCityWindow.setOnChoiceCityListener(new ChoiceCityWindow.OnChoiceCityListener() {
                    @Override
                    public void onChoice(ChoiceCityWindow window, ProvinceBean province, CityBean city, DistrictBean county) {
                        // A fresh location is built on each pick, and ids are set only for the
                        // parts that are not null. mCityId changes only when a city is given, so
                        // otherwise it keeps its earlier value. The label shows three names when a
                        // district is chosen and two otherwise.
                        mCurrentLocation = new ClientLocation();
                        if (province != null) {
                            mCurrentLocation.setProvinceId(province.getProvinceId());
                        }
                        if (city != null) {
                            mCurrentLocation.setCityId(city.getCityId());
                            mCityId = city.getCityId();
                        }
                        if (county != null) {
                            mCurrentLocation.setDistrictId(county.getDistrictId());
                            mCityView.setText(mCurrentLocation.getProvinceName() + " " + mCurrentLocation.getCityName() + " " + mCurrentLocation.getDistrictName());
                        } else {
                            mCityView.setText(mCurrentLocation.getProvinceName() + " " + mCurrentLocation.getCityName());
                        }
                    }
                });
                choiceCityWindow.show(mTitleBar, mCurrentLocation);
            }

        });
        // save and isChange both remove every space from this field, so spacing in the displayed
        // number never reaches the request or the comparison.
        mPhoneEditView.addTextChangedListener(new MobileTextWatcher(mPhoneEditView));
        initTitleBar();
        // Shrinks the scroll view so the fields stay reachable above the keyboard. For example, a
        // 1920 px screen with an 800 px keyboard and a title bar ending at 150 px gives 1920 - 800
        // - 150 = 970 px.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mScrollView.getLayoutParams();
                layoutParams.height = ScreenUtils.getScreenHeight(EditReceiveAddressActivity.this) - height - mTitleBar.getBottom();
                mScrollView.setLayoutParams(layoutParams);
            }

            @Override
            public void onKeyBoardHide() {
                // Looks up the same scroll view again and sets its height back to the full screen
                // height.
                ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
                layoutParams.height = ScreenUtils.getScreenHeight(EditReceiveAddressActivity.this);
                scrollView.setLayoutParams(layoutParams);
            }
        });

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // In add mode nothing is loaded. Otherwise a passed bean is shown directly, and without
        // one the address is fetched first.
        if (!mIsAdd){
            if (mDeliveryAddressBean == null){
                getAddress();
            }else {
                refreshAddress();
            }

        }
    }

    private void getAddress(){
        // Cancels any earlier load so only one request fills the form.
        cancelController(mLastController);
        registController(UserController.getInstance().getDeliveryAddress(getLoginAccount(), new Listener<DeliveryAddressBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                // Dismissing the progress dialog cancels the request that is still running.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_256), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, DeliveryAddressBean result) {
                mLastController = null;
                getDialogModule().dismissDialog();
                // A null result leaves the form empty; the dialog has already been closed.
                if (result != null){
                    mDeliveryAddressBean = result;
                    refreshAddress();
                }

            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                mLastController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(),clientException.getDetail());
            }
        }));
    }

    private void refreshAddress(){
        if (mDeliveryAddressBean != null){
            // When the address is already the default, its switch row is hidden so it cannot be
            // turned off. The switch is still set to checked, so a save will also call
            // setDefaultAddress.
            if (mDeliveryAddressBean.isDefaultAddress()){
                findViewById(R.id.set_default_address_cb_layout).setVisibility(View.GONE);
            }
            mSetDefaultAddressCheckBox.setChecked(mDeliveryAddressBean.isDefaultAddress());
            mAddressId = mDeliveryAddressBean.id ;
            mNameEditView.setText(mDeliveryAddressBean.name);
            // Puts the cursor at the end of the name.
            mNameEditView.setSelection(mNameEditView.getText().length());
            mPhoneEditView.setText(mDeliveryAddressBean.mobile);
            mAddrEditView.setText(mDeliveryAddressBean.address);
            mCityView.setText(mDeliveryAddressBean.area);
            // Captures the loaded values as the baseline that isChange compares against.
            mInitName = mDeliveryAddressBean.name;
            mInitMobile = mDeliveryAddressBean.mobile;
            mInitAddress = mDeliveryAddressBean.address;
            mInitArea = mDeliveryAddressBean.area;
            mCityId = mDeliveryAddressBean.cityId;
            // A city id of zero means it is unknown, so the city is looked up by the area text.
            // The callback checks mCityId again so that a city picked in the popup while the
            // lookup ran is not overwritten. It also writes the id back into the bean.
            if (mCityId == 0){
                registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), mDeliveryAddressBean.area, new Listener<CityModel>() {
                    @Override
                    public void onNext(Controller controller, CityModel result) {
                        if (mCityId == 0){
                            mDeliveryAddressBean.cityId = (int) result.getCityID();
                            mCityId = (int) result.getCityID();
                        }
                    }
                }));
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels both the load and the save so neither callback runs after release.
        cancelController(mLastController);
        cancelController(mLastUpdateController);
    }

    private void save(){
        // The four fields are checked in the order name, mobile, address, area. The first empty
        // one shows its own toast and stops the save.
        final String name = mNameEditView.getText().toString().trim();
        final String mobile = mPhoneEditView.getText().toString().trim().replaceAll(" ","");
        final String address = mAddrEditView.getText().toString().trim();
        final String area = mCityView.getText().toString().trim();
        if (ValidationUtils.isEmptyOrNull(name)) {
            ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_1305));
        } else if (ValidationUtils.isEmptyOrNull(mobile)) {
            ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_17));
        } else if (ValidationUtils.isEmptyOrNull(address)) {
            ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_68));
        } else if (ValidationUtils.isEmptyOrNull(area)) {
            ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_45));
        }else {
            // A failed format check shows a toast and the save does not go ahead.
            if (!PhoneNumberUtils.isOverseasMobileNumberValidation(mobile)){
                ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_526));
                return;
            }
            // The statistics event is recorded only after every check has passed, just before the
            // request is sent.
            UmengStatistics.addStatisticEvent(UmengStatistics.MY_SPACE_SAVE_ADDRESS);
            // Cancels any earlier save. The assignment inside registController then records the
            // new request so it can be cancelled later.
            cancelController(mLastUpdateController);
            registController(mLastUpdateController = UserController.getInstance().updateDeliveryAddress(getLoginAccount(), mAddressId, name, mobile, area, mCityId, address, "", new Listener<IdBean>() {
                @Override
                public void onStart(Controller controller) {
                    // This dialog has no dismiss listener, so dismissing it does not cancel the
                    // save.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480),false);
                }

                @Override
                public void onNext(Controller controller, IdBean result) {
                    // Builds the result from the submitted values, not from a server response. The
                    // id keeps an existing positive mAddressId; otherwise it uses the returned id.
                    // For example, when adding, mAddressId is 0 and result.id is 57, so the id is
                    // 57.
                    final DeliveryAddressBean addressBean = new DeliveryAddressBean();
                    addressBean.id = mAddressId > 0 ? mAddressId : result.id;
                    addressBean.address = address;
                    addressBean.area = area;
                    addressBean.mobile = mobile;
                    addressBean.name = name;
                    addressBean.cityId = mCityId;
                    addressBean.setDefaultAddress(mSetDefaultAddressCheckBox.isChecked());
                    // When the switch is on, the dialog stays open and setDefaultAddress finishes
                    // the flow; otherwise the flow ends here.
                    if (mSetDefaultAddressCheckBox.isChecked()){
                        setDefaultAddress(addressBean);
                    }else {
                        getDialogModule().dismissDialog();
                        EventBusUtil.getInstance().getCommonEventBus().post(new EditAddressSuccessEvent(addressBean,mIsAdd));
                        // When the screen came from an exchange order, the address list screen is
                        // closed and the saved address is posted as the chosen one.
                        if (mIsLaunchFromExchangeOrder){
                            ActivitiesHelper.getInstance().closeTarget(MyAddressListActivity.class);
                            EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(addressBean));
                        }
                        EditReceiveAddressActivity.this.finish();
                    }
                }

                @Override
                public void onError(Controller controller, ClientException clientException) {
                    // On failure the activity stays open with the entered values kept, so the user
                    // can try again.
                    getDialogModule().dismissDialog();
                    ToastUtils.show(EditReceiveAddressActivity.this,clientException.getDetail());
                }
            }));
        }
    }

    /**
     * Runs after a successful update to mark the saved address as default. On success it posts the
     * same events and closes the screen as the unchecked path in save. On failure it closes the
     * dialog, shows a toast and leaves the activity open, although the address update has already
     * gone through.
     */
    private void setDefaultAddress(final DeliveryAddressBean bean){
        registController(UserController.getInstance().setDefaultDeliveryAddress(getLoginAccount(), bean.id, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                getDialogModule().dismissDialog();
                EventBusUtil.getInstance().getCommonEventBus().post(new EditAddressSuccessEvent(bean,mIsAdd));
                if (mIsLaunchFromExchangeOrder){
                    ActivitiesHelper.getInstance().closeTarget(MyAddressListActivity.class);
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(bean));
                }
                EditReceiveAddressActivity.this.finish();
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                super.onError(controller, clientException);
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(),PetStringUtil.getString(R.string.me_my_address_set_default_fail));
            }
        }));
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1429));
        // The right title button runs save; the left one goes through the unsaved-changes check.
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isChange()){
                    showDialog();
                }else {
                    EditReceiveAddressActivity.this.finish();
                }
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }
    /**
     * Returns false when all four fields are empty, since there is nothing to lose. Otherwise it
     * compares each field with the loaded baseline. For example, in add mode typing the name "Li"
     * gives "Li".equals(null), which is false, so the method returns true.
     */
    private boolean isChange(){
        String name = mNameEditView.getText().toString().trim();
        String mobile = mPhoneEditView.getText().toString().trim().replaceAll(" ","");
        String address = mAddrEditView.getText().toString().trim();
        String area = mCityView.getText().toString().trim();
        if ((TextUtils.isEmpty(name))
                &&(TextUtils.isEmpty(mobile))
                &&(TextUtils.isEmpty(address))
                &&(TextUtils.isEmpty(area))){
            return false;
        }
        return (!name.equals(mInitName)
                || !mobile.equals(mInitMobile)
                || !address.equals(mInitAddress)
                || !area.equals(mInitArea));
    }
    /**
     * The confirm button closes the screen. The cancel button has a null callback, so it only
     * closes the dialog and leaves the form as it is.
     */
    private void showDialog(){
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EditReceiveAddressActivity.this.finish();
                    }
                }, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back with changes, the dialog is shown and the key is consumed. Without changes,
        // finish is called and the key still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (isChange()){
                showDialog();
                return true;
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
