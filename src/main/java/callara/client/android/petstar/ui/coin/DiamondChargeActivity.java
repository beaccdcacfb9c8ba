/*
 * Shows a pull-to-refresh list of diamond packages and lets the user start a purchase. Loading
 * starts in onSafeCheckData only while no result is cached. getDiamondList then sends a
 * PayController request, and its listener moves the adapter through the loading, data, completion
 * and error states. The inner adapter holds a header showing one value from the result, one row
 * per package, and a help footer. Tapping a row opens PayActivity for a result, and a RESULT_OK
 * return reloads the list so the header and rows show fresh data.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DiamondChargeBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetDiamondListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.adaptermodel.DiamondChargeFooterModel;
import callara.client.android.petstar.ui.coin.adaptermodel.DiamondChargeHeaderModel;
import callara.client.android.petstar.ui.coin.adaptermodel.DiamondChargeModel;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.pay.PayActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 钻石充值页面
 */
public class DiamondChargeActivity extends PetstarActivity {

    /**
     * Starts this screen with no extras, since everything it shows is fetched after creation.
     */
    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity, DiamondChargeActivity.class));
    }

    /**
     * Passed to PayActivity.launch by every package row; onSafeActivityResult reloads only when
     * this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_PAY = 0x0101;

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mDiamondChargeListView;
    private DiamondChargeAdapter mDiamondChargeAdapter;
    /**
     * Last result from onNext; null means nothing has loaded yet, which both onSafeCheckData and
     * the onStart callback test.
     */
    private GetDiamondListBean mGetDiamondListBean;
    /**
     * Handle of the latest request, given to cancelController before each new fetch and to
     * registController after it, so a refresh or retry first cancels the previous request.
     */
    private Controller mPayController;

    @Override
    protected void onSafeCreate(final Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_diamond_charge);
        initTitleBar();
        // initView must run before any getDiamondList call, because the request callbacks use the
        // adapter and refresh view it creates.
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Fetches only while nothing is cached, so coming back to the screen does not reload;
        // pull-to-refresh, retry and a paid result call getDiamondList directly and bypass this
        // check.
        if(mGetDiamondListBean == null){
            getDiamondList();
        }
    }

    private void getDiamondList(){
        cancelController(mPayController);
        mPayController = PayController.getInstance().getDiamondList(getLoginAccount(),
                new Listener<GetDiamondListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                        // The loading row appears only when no packages are known yet; a refresh
                        // over a filled list keeps the rows visible and relies on the pull
                        // indicator instead.
                        if(mGetDiamondListBean == null
                                || mGetDiamondListBean.diamonds == null
                                || mGetDiamondListBean.diamonds.isEmpty()) {
                            mDiamondChargeAdapter.setupLoading(PetStringUtil.getString(R.string.loading));
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetDiamondListBean result) {
                        // Caching here stops later onSafeCheckData calls from fetching again; an
                        // empty result is cached as well, even though the adapter ignores it.
                        mGetDiamondListBean = result;
                        mDiamondChargeAdapter.setDiamondChargeList(result);
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        // Clears both the pull indicator and the loading row whether or not onNext
                        // carried any packages.
                        mPullToRefreshView.setRefreshComplete();
                        mDiamondChargeAdapter.hideLoading();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mPullToRefreshView.setRefreshFail();
                        // With no package rows yet, the error becomes a failure row whose tap
                        // retries; if rows are already shown they stay, and the error is only
                        // toasted.
                        if(!mDiamondChargeAdapter.hasItemModel()) {
                            mDiamondChargeAdapter.setupLoadFailure(error.getDetail());
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }
                });
        registController(mPayController);
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.coin_recharge_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.coin_helper_title));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                long uid = 10001;
                UserMessageActivity.launch(getActivity(), uid);
            }
        });
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mDiamondChargeListView = (FixedRecyclerView) findViewById(R.id.diamond_charge_list);
        mDiamondChargeListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDiamondChargeListView.addItemDecoration(YCDecoration.divider());
        // Item animations are off, so notifyModel on the header or the loading row redraws in
        // place without change animations.
        mDiamondChargeListView.setItemAnimator(null);

        // A tap on the failure row and the pull gesture both call getDiamondList. The header
        // starts at 0 until the first result arrives, and the footer opens the help web page.
        mDiamondChargeAdapter = new DiamondChargeAdapter(new LoadingModel() {
            @Override
            protected void onClickLoadFailItem() {
                super.onClickLoadFailItem();
                getDiamondList();
            }
        }, new LoadMoreModel(), new DiamondChargeHeaderModel(0), new DiamondChargeFooterModel() {
            @Override
            public void onDiamondClick() {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getDiamondChargeHelperUrl(), "");
            }
        });
        mDiamondChargeListView.setAdapter(mDiamondChargeAdapter);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDiamondList();
            }
        });
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A successful return from PayActivity reloads the list so the header value and packages
        // update; a cancel or any other request code does nothing.
        if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
            getDiamondList();
        }
    }

    /**
     * Adapter that keeps a fixed header, replaceable package rows and a footer added after data
     * arrives; the loading and load-more models go to the base class, whose setupLoading and
     * setupLoadFailure drive the status row.
     */
    private class DiamondChargeAdapter extends YCEpoxyAdapter {
        private LoadingModel loadingModel;
        private LoadMoreModel loadMoreModel;
        private DiamondChargeHeaderModel diamondChargeHeaderModel;
        private DiamondChargeFooterModel diamondChargeFooterModel;

        public DiamondChargeAdapter(LoadingModel loadingModel,
                                    LoadMoreModel loadMoreModel,
                                    DiamondChargeHeaderModel diamondChargeHeaderModel,
                                    DiamondChargeFooterModel diamondChargeFooterModel) {
            super(loadingModel, loadMoreModel);
            this.loadingModel = loadingModel;
            this.loadMoreModel = loadMoreModel;
            this.diamondChargeHeaderModel = diamondChargeHeaderModel;
            this.diamondChargeFooterModel = diamondChargeFooterModel;
            // The header is added once here, so it shows 0 even before the first result arrives.
            addHeaderModel(diamondChargeHeaderModel);
        }

        /**
         * Hides the status row and notifies it so the list redraws; called from onComplete after a
         * request.
         */
        public void hideLoading() {
            if(loadingModel != null){
                hideModel(loadingModel);
                notifyModel(loadingModel);
            }
        }

        public void setDiamondChargeList(final GetDiamondListBean listBean){
            // A null or empty list returns before anything changes, so the header, rows and footer
            // keep whatever the previous load set.
            if(listBean == null || listBean.diamonds == null
                    || listBean.diamonds.isEmpty()){
                return;
            }

            if(diamondChargeHeaderModel != null){
                // listBean.diamond is the single header value, separate from the diamonds list
                // used for rows; setup only stores it, so notifyModel is needed to rebind.
                diamondChargeHeaderModel.setup(listBean.diamond);
                notifyModel(diamondChargeHeaderModel);
            }

            List<EpoxyModel<?>> modelList = new ArrayList<>();

            for(DiamondChargeBean chargeBean : listBean.diamonds){
                // Each row is an anonymous subclass so its tap can reach the activity: it records
                // the price as a Umeng event and opens PayActivity with the goodsId for a result.
                DiamondChargeModel model = new DiamondChargeModel(chargeBean) {
                    @Override
                    public void onItemClick(DiamondChargeBean diamondChargeBean) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_GIFTS_CLICK_PAY,
                                diamondChargeBean.price);
                        PayActivity.launch(getActivity(), diamondChargeBean.goodsId, REQUEST_CODE_PAY);
                    }
                };
                modelList.add(model);
            }

            // After the first load the rows are swapped, not appended, so refreshing a list of 3
            // packages shows 3 rows rather than 6.
            if(hasItemModel()) {
                replaceItemModels(modelList);
            } else {
                addItemModels(modelList);
            }

            if(diamondChargeFooterModel != null){
                // Clearing before adding keeps a single footer across repeated successful loads.
                clearAllFooterModel();
                addFooterModel(diamondChargeFooterModel);
            }
        }
    }
}
