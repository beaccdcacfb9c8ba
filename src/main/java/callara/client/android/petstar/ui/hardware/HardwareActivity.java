/*
 * Shows the smart hardware product list under an ad banner header, and opens a product either in
 * its installed app or as a web page. initView builds the header before the adapter because the
 * adapter hands out that same header instance. onSafeCheckData or a pull-to-refresh calls
 * loadData, which asks HardwareController for the list and feeds both the cached and the network
 * results into the adapter. The resume and stop callbacks start and stop the header's banner
 * scrolling, and onSafeDestroy releases the adapter.
 */
package callara.client.android.petstar.ui.hardware;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.SmartProductBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.SmartProductListBean;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

/**
 * Description：智能硬件
 */

public class HardwareActivity extends PetstarActivity {
    /**
     * Does nothing when activity is null, so callers need not check first.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, HardwareActivity.class);
            activity.startActivity(intent);
        }
    }

    private RecyclerView mRecyclerView;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    /**
     * The adapter's onCreateHeadItem returns this same instance, so the onResume and onStop calls
     * below reach the banner actually shown in the list.
     */
    private SmartProductHeadItem mHeadItem;

    private CommonRcvAdapter<SmartProductBean> mSmartProductAdapter;

    /**
     * Keeps the in-flight list request so that the next loadData can cancel it before starting
     * another one.
     */
    private Controller mGetSmartProductListController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        View back = findViewById(R.id.img_back);
        back.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());

        // The anonymous subclass supplies getActivity, which the header needs to open web views
        // and run commands when an ad is tapped.
        mHeadItem = new SmartProductHeadItem(getActivity(), mRecyclerView) {
            @Override
            public Activity getActivity() {
                return HardwareActivity.this.getActivity();
            }
        };

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // The adapter starts without data; the first load comes from onSafeCheckData, which sees
        // it as empty.
        mSmartProductAdapter = new Adapter(null);
        mRecyclerView.setAdapter(mSmartProductAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        mHeadItem.onResume();
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        mHeadItem.onStop();
    }

    /**
     * Fetches only while the list is empty, so returning to a filled screen does not reload it;
     * pull-to-refresh is the other path that calls loadData.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mSmartProductAdapter.isDataEmpty()) {
            loadData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mSmartProductAdapter);
    }

    /**
     * Cancels any earlier request first, so two responses never race to overwrite the list.
     */
    private void loadData() {
        cancelController(mGetSmartProductListController);
        mGetSmartProductListController = HardwareController.getInstance().smartProductList(getLoginAccount(), true, new Listener<SmartProductListBean>() {
            @Override
            public void onCacheComplete(Controller controller, SmartProductListBean result) {
                super.onCacheComplete(controller, result);
                mLoadingView.setLoading(false);
                mSmartProductAdapter.setData(result.productList);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cache available, the spinner stays on until onNext or onError.
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, SmartProductListBean result) {
                super.onNext(controller, result);
                mPullToRefreshView.setRefreshComplete();
                mLoadingView.setLoading(false);
                mSmartProductAdapter.setData(result.productList);
            }

            // The failure detail is shown only when nothing is displayed; a list that is already
            // there stays up. For example, if the cache showed 5 products and the network then
            // fails, the 5 rows remain and only the spinner is hidden.
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mPullToRefreshView.setRefreshFail();
                if (mSmartProductAdapter.getData().isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                } else {
                    mLoadingView.setLoading(false);
                }
            }
        });
        // Registers the request with the activity as well as keeping it in the field.
        registController(mGetSmartProductListController);
    }

    /**
     * The header is always on, so position 0 of the RecyclerView is the banner row and the
     * products follow it.
     */
    private class Adapter extends CommonRcvAdapter<SmartProductBean> {
        protected Adapter(List<SmartProductBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mHeadItem;
        }

        @Override
        public AdapterItem<SmartProductBean> onCreateItem(int position) {
            // Each created row resolves its clicks here, where the activity's package manager and
            // web view launcher are available.
            return new SmartProductItem() {
                @Override
                public void onComeInOnclick(SmartProductBean product) {
                    // When InterceptUtils.interceptVistor() returns true, the tap does nothing
                    // further.
                    if (!InterceptUtils.interceptVistor()) {
                        PackageManager manager = getPackageManager();
                        // getLaunchIntentForPackage returns null when no app with that package and
                        // a launcher entry is installed, and that case falls back to the product's
                        // web page.
                        Intent intent = manager.getLaunchIntentForPackage(product.packageName);
                        if (intent != null) {
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                // The web page is also the fallback when starting the app's own
                                // activity throws.
                                PublicWebViewActivity.launch(getActivity(),product.url,null);
                            }
                        } else {
                            PublicWebViewActivity.launch(getActivity(),product.url,null);
                        }
                    }
                }

                // A row with urlType 1 opens its product as the Enter button does.
                @Override
                public void onClickItem(SmartProductBean product) {
                    onComeInOnclick(product);
                }
            };
        }
    }
}
