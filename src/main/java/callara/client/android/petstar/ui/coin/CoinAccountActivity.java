/*
 * Shows the login account's coin and diamond balances under an ad banner, with links to the shop,
 * tasks, recharge, records and help pages. Views are set up in onSafeCreate, and data is fetched
 * in onSafeCheckData and again on pull-to-refresh. The balance request is held in one controller
 * field that is cancelled before each new request and on release. The banner's auto-scrolling
 * follows resume and pause, and the banner is released on destroy.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.mall.MallActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;

public class CoinAccountActivity extends PetstarActivity {
    private AdsView mBannerView;
    private TextView mTvGold;
    private TextView mTvDiamond;
    private Controller mGetUserCoinController;
    private PullToRefreshView mPullToRefreshView;

    /**
     * Asks ActivitiesHelper to close any open CoinAccountActivity before starting a new one; a
     * null caller does nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            ActivitiesHelper.getInstance().closeTarget(CoinAccountActivity.class);
            Intent intent = new Intent(activity, CoinAccountActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_account);

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        loadUserInfo();
        if (mBannerView != null) {
            mBannerView.checkData();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mGetUserCoinController);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Banner auto-scrolling runs only between resume and pause: it starts here and stops in
        // onSafePause.
        startViewpagerScroll();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        stopViewpagerScroll();
    }

    private void stopViewpagerScroll() {
        if (mBannerView != null) {
            mBannerView.stopViewpagerScroll();
        }
    }

    private void startViewpagerScroll() {
        if (mBannerView != null) {
            mBannerView.startViewpagerScroll();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mBannerView != null) {
            mBannerView.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setRightView(PetStringUtil.getString(R.string.account_detailed));
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_403));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The right title item opens the balance records page and logs a statistics event first.
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_ACCOUNT_GOTO_RECORD);
                CoinRecordsActivity.launch(getActivity());
            }
        });
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh reloads the balance and the banner. The spinner is ended by the wallet
        // listener's onComplete or onError, not here.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadUserInfo();
                if (mBannerView != null) {
                    mBannerView.refreshData();
                }
            }
        });

        mBannerView = (AdsView) findViewById(R.id.banner);
        mBannerView.loadData(AdBean.ADS_TYPE_COIN_ACCOUNT, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean ad) {
                // openType picks the handler: 1 opens redirectUrl in the in-app web view titled
                // with ad.content, 2 runs it as an app command, and 3 opens it externally. Any
                // other value ignores the click.
                if (ad.openType == 1) {
                    PublicWebViewActivity.launch(getActivity(), ad.redirectUrl, ad.content);
                } else if (ad.openType == 2) {
                    new DraviDorCommandHandlers(getActivity()).executeCommand(ad.redirectUrl);
                } else if (ad.openType == 3) {
                    PublicWebViewActivity.launchExternal(getActivity(), ad.redirectUrl);
                }
            }
        });
        mTvGold = (TextView) findViewById(R.id.tv_gold);
        mTvDiamond = (TextView) findViewById(R.id.tv_diamond);

        // All four buttons share one listener, which dispatches on the clicked view's id.
        findViewById(R.id.tv_exchange).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_free_obtain).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_recharge).setOnClickListener(mOnClickListener);
        findViewById(R.id.help).setOnClickListener(mOnClickListener);
    }

    private OnNotFastCommonClickListener mOnClickListener = new OnNotFastCommonClickListener() {

        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.tv_exchange) {
                MallActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.MY_PET_GOLD_SHOP);
            } else if (v.getId() == R.id.tv_free_obtain) {
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_ACCOUNT_GOTO_TASK);
                CoinTasksActivity.launch(getActivity());
            } else if (v.getId() == R.id.tv_recharge) {
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_ACCOUNT_GOTO_PAY);
                DiamondChargeActivity.launch(getActivity());
            } else if (v.getId() == R.id.help) {
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_ACCOUNT_README);
                PublicWebViewActivity.launch(CoinAccountActivity.this, WebUrlConfig.getCoinShopHelperUrl(), PetStringUtil.getString(R.string.coin_rule_webpage_title));
            }
        }
    };

    private void loadUserInfo() {
        // Cancelling first keeps a single wallet request in the field. Otherwise the earlier
        // controller's reference would be overwritten and could no longer be cancelled on release.
        cancelController(mGetUserCoinController);
        registController(mGetUserCoinController = UserController.getInstance().getWalletInfo(getLoginAccount(), new Listener<UserWalletInfo>() {

            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo result) {
                if (result != null) {
                    refreshGodInfo(result.coin, result.diamond);
                }
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo result) {
                if (result != null) {
                    refreshGodInfo(result.coin, result.diamond);
                }
            }

            @Override
            public void onComplete(Controller controller) {
                mPullToRefreshView.setRefreshComplete();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Marks the refresh as failed and toasts the error detail; the displayed balance
                // keeps the last value set.
                mPullToRefreshView.setRefreshFail();
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    /**
     * The values are converted with String.valueOf because TextView.setText(int) would treat the
     * number as a string resource id. For example, 120 coins shows as "120".
     */
    private void refreshGodInfo(int gold, int diamond) {
        mTvGold.setText(String.valueOf(gold));
        mTvDiamond.setText(String.valueOf(diamond));
    }
}
