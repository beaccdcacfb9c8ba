/*
 * Shows the logged-in user's delivery addresses in a RecyclerView and lets them add, edit, delete
 * and mark a default address. The list loads through UserController, cache first and then network,
 * whenever the adapter is empty at data-check time. Changes saved in EditReceiveAddressActivity
 * come back as EditAddressSuccessEvent on the common event bus and are merged into the adapter's
 * list in place. When opened from an exchange order, the screen also tracks a chosen address id
 * and reports a changed choice with ChoiceAddressFromExchangeOrderEvent on leaving. The bus is
 * registered in onSafePostCreate and unregistered in onSafeRelease, which also cancels any pending
 * load and delete requests.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.EditAddressSuccessEvent;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChoiceAddressFromExchangeOrderEvent;
import callara.client.android.petstar.ui.person.me.adapteritem.MyAddressListItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAddressListActivity extends PetstarActivity {

    private LoadingView mLoadingView;
    private AddressAdapter mRecyclerAdapter;
    /**
     * Handle of the most recent list request, kept so that getData and onSafeRelease can cancel it
     * before starting over or tearing down.
     */
    private Controller mLastController;
    /**
     * Handle of the most recent delete request; the progress dialog's dismiss listener and
     * onSafeRelease cancel it through this field.
     */
    private Controller mLastDeleteController;

    /**
     * True only when started through launchFromExchangeOrder; it turns on row selection and the
     * posting of choice events.
     */
    private boolean mIsLaunchFromExchangeOrder;
    /**
     * Address currently chosen for the exchange order; a value of 0 or less means none, which lets
     * initChoiceAddressId fall back to the default address.
     */
    private long mChoiceAddressId;
    /**
     * Id given at launch, kept unchanged so that onBack and onClickItem post a choice event only
     * when the selection really differs from it.
     */
    private long mInitChoiceAddressId;


    /**
     * Opens the plain management mode; a null activity is ignored.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, MyAddressListActivity.class));
        }
    }

    /**
     * The two extras set here are read back in onSafeCreate under the same keys.
     */
    public static void launchFromExchangeOrder(Activity activity,long addressId) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, MyAddressListActivity.class)
                    .putExtra("launchFromExchangeOrder", true)
                    .putExtra("addressId",addressId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address_list);
        // Missing extras default to false and 0, so a plain launch has no choice and no selection
        // mode.
        mIsLaunchFromExchangeOrder = getIntent().getBooleanExtra("launchFromExchangeOrder",false);
        mChoiceAddressId = getIntent().getLongExtra("addressId",0);
        // Snapshot taken before any row can be tapped, so it always holds the launch value.
        mInitChoiceAddressId = mChoiceAddressId;
        initTitleBar();
        initView();
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the unregister in onSafeRelease; EditAddressSuccessEvent is only received
        // between the two.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Acts only in exchange-order mode when nothing is chosen yet, and picks the first bean
     * flagged as default. Example: launched with id 0 and the list [A, B(default)], the choice
     * becomes B.id; if no bean is default, it stays 0.
     */
    private void initChoiceAddressId(List<DeliveryAddressBean> list){
        if (list != null && mIsLaunchFromExchangeOrder && mChoiceAddressId <= 0){
            for (DeliveryAddressBean bean : list) {
                if (bean.isDefaultAddress()){
                    mChoiceAddressId = bean.id;
                    break;
                }
            }
        }
    }

    /**
     * Cancels the previous load first. needCache is passed through to the controller; a cached
     * result arrives in onCacheComplete, a cache miss shows the loading text, and the network
     * result arrives in onNext.
     */
    private void getData(boolean needCache) {
        cancelController(mLastController);
        mLastController = UserController.getInstance().getDeliveryAddressList(getLoginAccount(), needCache,
                new Listener<GetDeliveryAddressListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, GetDeliveryAddressListBean result) {
                        super.onCacheComplete(controller, result);
                        initChoiceAddressId(result.list);
                        mRecyclerAdapter.setData(result.list);
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                    }

                    @Override
                    public void onNext(Controller controller, GetDeliveryAddressListBean result) {
                        super.onNext(controller, result);
                        // The network result hides the loading indicator, and an empty list then
                        // replaces it with the no-data tip.
                        mLoadingView.setLoading(false);
                        initChoiceAddressId(result.list);
                        mRecyclerAdapter.setData(result.list);

                        if (result.list.isEmpty()){
                            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.me_my_address_nodata_tip));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        // With no rows on screen, a failure shows the full-page error with a retry
                        // that reloads with cache; with rows already shown, they are kept and only
                        // a toast appears.
                        if (mRecyclerAdapter.isDataEmpty()) {
                            mLoadingView.setLoadFailVisible(error.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    getData(true);
                                }
                            });
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }
                });
        registController(mLastController);
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Row spacing is 11dp, converted to pixels for the current screen.
        recyclerView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 11)));
        // With no item animator, notifyDataSetChanged and the inserts redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        // Starts with no data; getData fills it later, and isDataEmpty on this adapter decides
        // whether to load.
        mRecyclerAdapter = new AddressAdapter(null);
        recyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels both outstanding requests and stops event delivery, so no callback or event
        // touches the views after release.
        cancelController(mLastController);
        cancelController(mLastDeleteController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released only at destroy, after the release step has already cut off
        // requests and events.
        releaseCommonAdapter(mRecyclerAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while the adapter is empty, so returning to a screen that already has rows
        // does not refetch.
        if (mRecyclerAdapter.isDataEmpty()) {
            getData(true);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.me_my_address_title));
        titleBar.setRightView(PetStringUtil.getString(R.string.me_my_address_add));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBack();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the editor in add mode and passes whether the list is empty along with the
                // launch mode; the saved address returns here as EditAddressSuccessEvent.
                EditReceiveAddressActivity.launch(getActivity(),true,
                        mRecyclerAdapter.isDataEmpty(),mIsLaunchFromExchangeOrder);
            }
        });
    }

    /**
     * Deletes one address by id. Any earlier delete is cancelled first, and the progress dialog's
     * dismiss listener cancels this one, so closing the dialog abandons the request.
     */
    private void delete(final DeliveryAddressBean bean, final int position) {
        cancelController(mLastDeleteController);
        mLastDeleteController = UserController.getInstance().deleteDeliveryAddress(
                getLoginAccount(), bean.id, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        cancelController(mLastDeleteController);
                                    }
                                });
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        getDialogModule().dismissDialog();
                        // Removes the row only if its position is still inside the current list.
                        if (mRecyclerAdapter.getData().size() > position) {
                            mRecyclerAdapter.removeData(position);
                        }
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_48));

                        if (!mRecyclerAdapter.getData().isEmpty()) {
                            // If the chosen address was deleted, the choice moves to whatever row
                            // is now first.
                            if (mIsLaunchFromExchangeOrder && bean.id == mChoiceAddressId){
                                mChoiceAddressId = mRecyclerAdapter.getData().get(0).id;
                            }
                            // Deleting the default promotes row 0 locally, then reloads without
                            // cache. Example: [D(default), X, Y] with D deleted at position 0
                            // becomes [X, Y] with X shown as default until the reload arrives.
                            if (bean.isDefaultAddress()) {
                                mRecyclerAdapter.getData().get(0).setDefaultAddress(true);
                                getData(false);
                            }
                            mRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            // The last address is gone, so the choice resets to 0 and the no-data
                            // tip is shown.
                            mChoiceAddressId = 0;
                            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.me_my_address_nodata_tip));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1256));
                    }
                });
        registController(mLastDeleteController);
    }

    /**
     * On success exactly one bean ends up flagged as default, the one whose id matches, and the
     * list order is left as it is.
     */
    private void setDefaultAddress(final long id) {
        registController(UserController.getInstance().setDefaultDeliveryAddress(
                getLoginAccount(), id, new Listener<Boolean>() {

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        List<DeliveryAddressBean> list = mRecyclerAdapter.getData();
                        for (int i = 0; i < list.size(); i++) {
                            DeliveryAddressBean bean = list.get(i);
                            if (bean.id == id) {
                                bean.setDefaultAddress(true);
                            } else {
                                bean.setDefaultAddress(false);
                            }
                        }
                        mRecyclerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        // On failure the flags are left untouched and the server's error detail is
                        // shown.
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the same exit path as the title bar's back button, so a changed choice is reported
        // either way.
        onBack();
    }

    private void onBack(){
        // Posts only in exchange-order mode and only when the choice differs from the launch id.
        // Example: launched with 5, address 5 deleted and the list now [7]: the choice becomes 7
        // and bean 7 is posted. If the chosen id is not found in the list, nothing is posted.
        if (mIsLaunchFromExchangeOrder && mInitChoiceAddressId != mChoiceAddressId){
            List<DeliveryAddressBean> list = mRecyclerAdapter.getData();
            if (!list.isEmpty()){
                for (int i = 0; i < list.size(); i++) {
                    DeliveryAddressBean deliveryAddressBean = list.get(i);
                    if (deliveryAddressBean != null && deliveryAddressBean.id == mChoiceAddressId){
                        EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(deliveryAddressBean));
                        break;
                    }
                }
            } else {
                // An empty list posts a freshly constructed bean, reporting that no address is
                // left to choose.
                EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(new DeliveryAddressBean()));
            }
        }
        finish();
    }

    /**
     * Delivered on the main thread, so the adapter can be changed directly. The event's isAdd flag
     * picks between inserting a new address and replacing an edited one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditAddressSuccessEvent editAddressSuccessEvent) {
        List<DeliveryAddressBean> addressList = mRecyclerAdapter.getData();
        if (editAddressSuccessEvent.isAdd) {
            // A new default goes to the front, and the old front row loses its flag; this assumes
            // the default is always kept at index 0.
            if (editAddressSuccessEvent.bean.isDefaultAddress()) {
                if (!addressList.isEmpty()) {
                    addressList.get(0).setDefaultAddress(false);
                }
                addressList.add(0, editAddressSuccessEvent.bean);
                mRecyclerAdapter.setData(addressList);
            } else if (!addressList.isEmpty() && addressList.get(0).isDefaultAddress()) {
                mRecyclerAdapter.insertData(1, editAddressSuccessEvent.bean);
            } else {
                mRecyclerAdapter.insertData(mRecyclerAdapter.getDataCount(), editAddressSuccessEvent.bean);
            }
            // Clears the loading view, for example the no-data tip shown before the first address
            // was added.
            mLoadingView.setLoading(false);
        } else {
            // For an edit, the loop clears every default flag when the edited address became
            // default, then swaps the matching row for the event's bean, moving it to the front if
            // it is now default and keeping its position if not.
            for (int i = 0; i < addressList.size(); i++) {
                DeliveryAddressBean deliveryAddressBean = addressList.get(i);
                if (editAddressSuccessEvent.bean.isDefaultAddress()) {
                    deliveryAddressBean.setDefaultAddress(false);
                }
                if (deliveryAddressBean.id == editAddressSuccessEvent.bean.id) {
                    if (editAddressSuccessEvent.bean.isDefaultAddress()) {
                        addressList.remove(i);
                        addressList.add(0, editAddressSuccessEvent.bean);
                    } else {
                        addressList.remove(i);
                        addressList.add(i, editAddressSuccessEvent.bean);
                    }
                }
            }
            // Resetting the same list object pushes all of the in-place changes to the rows at
            // once.
            mRecyclerAdapter.setData(addressList);
        }
    }

    /**
     * Adapter over DeliveryAddressBean whose rows call back into the activity for delete, edit,
     * default and selection actions.
     */
    private class AddressAdapter extends CommonRcvAdapter<DeliveryAddressBean> {

        protected AddressAdapter(List<DeliveryAddressBean> data) {
            super(data);
        }

        @Override
        public AdapterItem onCreateItem(int viewType) {
            // Each row reads mChoiceAddressId live through getChoiceAddressId, so a
            // notifyDataSetChanged is enough to move the selection mark.
            return new MyAddressListItem() {
                @Override
                public long getChoiceAddressId() {
                    return mChoiceAddressId;
                }

                @Override
                public void onClickDelete(final DeliveryAddressBean bean, final int position) {
                    getDialogModule().showTwoButtonDialog(
                            PetStringUtil.getString(R.string.me_my_address_delete_dialog_title),
                            PetStringUtil.getString(R.string.pet_text_ok),
                            PetStringUtil.getString(R.string.pet_text_802),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    delete(bean, position);
                                }
                            }, null);
                }

                @Override
                public void onClickEdit(DeliveryAddressBean bean, int position) {
                    // Editing passes the launch mode along; the result returns as an edit event
                    // handled above.
                    EditReceiveAddressActivity.launch(getActivity(), bean,mIsLaunchFromExchangeOrder);
                }

                @Override
                public void onClickSetDefalt(DeliveryAddressBean bean, int position) {
                    // Skips the request when the row is already the default.
                    if (!bean.isDefaultAddress()) {
                        setDefaultAddress(bean.id);
                    }
                }

                @Override
                public void onClickItem(DeliveryAddressBean model, int position) {
                    super.onClickItem(model, position);
                    if (mIsLaunchFromExchangeOrder){
                        mChoiceAddressId = model.id;
                        AddressAdapter.this.notifyDataSetChanged();
                        if (mInitChoiceAddressId != mChoiceAddressId){
                            EventBusUtil.getInstance().getCommonEventBus().post(new ChoiceAddressFromExchangeOrderEvent(model));
                        }
                        finish();
                    }
                }

                @Override
                public boolean hasOnClickItemListener() {
                    return mIsLaunchFromExchangeOrder;
                }

                @Override
                public boolean hasOnLongClickItemListener() {
                    return mIsLaunchFromExchangeOrder;
                }
            };
        }
    }
}
