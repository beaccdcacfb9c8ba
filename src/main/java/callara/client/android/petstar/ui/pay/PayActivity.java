/*
 * Lets the user pick one of three payment channels for the goods id passed through launch. Each
 * channel click cancels any pending order request, asks PayController for a new order and shows a
 * progress dialog whose dismissal cancels that request. On success the Alipay and WeChat paths
 * pass the returned token to PayHandler, while the Unicom path opens the returned HTML in a web
 * view. Outcomes arrive as events on the common EventBus, registered in onSafePostCreate and
 * unregistered in onSafeRelease. Success and fail events are matched against sLastPayKey, and a
 * matching success sets RESULT_OK for the caller.
 */
package callara.client.android.petstar.ui.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.switfpass.pay.lib.PayHandler;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PrepaymentBean;
import callara.client.android.library.bean.UnicomPayBean;
import callara.client.android.library.controller.PayController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.pay.event.PayCloseEvent;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付选择页
 */
public class PayActivity extends PetstarActivity {
    /**
     * Static, so it is shared by every PayActivity instance and the most recently started payment
     * is the only one whose events match. It is set from System.nanoTime() just before each
     * payment starts.
     */
    private static long sLastPayKey;

    private String mGoodsId;
    /**
     * The order request in flight: set in onStart, cleared in onNext, and cancelled when a new
     * order starts or the progress dialog is dismissed.
     */
    private Controller mOrderController;

    /**
     * A null activity makes this a no-op. The caller receives RESULT_OK for requestCode only after
     * a matching success event.
     */
    public static void launch(Activity activity, String goodsId, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("goodsId", goodsId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mGoodsId = getIntent().getStringExtra("goodsId");
        // Without a goods id there is nothing to order, so the activity closes before any layout
        // or listeners are set up.
        if (TextUtils.isEmpty(mGoodsId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_pay);
        initTitleBar();

        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Enables the @Subscribe handlers below and must stay paired with the unregister in
        // onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pay_method_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // Each channel click starts its order and then logs a different value (1, 2 or 3) under
        // PAY_CHOICE_CHANNEL.
        findViewById(R.id.alipay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                createAlipayOrder();
                UmengStatistics.addStatisticEvent(UmengStatistics.PAY_CHOICE_CHANNEL, 1L);
            }
        });
        findViewById(R.id.wechatpay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                createWechatPayOrder();
                UmengStatistics.addStatisticEvent(UmengStatistics.PAY_CHOICE_CHANNEL, 2L);
            }
        });
        findViewById(R.id.unicompay_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                createUnicomPayOrder();
                UmengStatistics.addStatisticEvent(UmengStatistics.PAY_CHOICE_CHANNEL, 3L);
            }
        });
    }

    private void createAlipayOrder() {
        // Cancelling first means switching channel mid-request leaves only one order request
        // running.
        cancelController(mOrderController);
        registController(PayController.getInstance().createAliPayOrder(getLoginAccount(), mGoodsId, new Listener<PrepaymentBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                // Dismissing the dialog, whether by the user or by dismissDialog in onNext or
                // onError, cancels mOrderController. onNext nulls the field before dismissing, so
                // a finished request is not cancelled on success.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, PrepaymentBean bean) {
                mOrderController = null;
                getDialogModule().dismissDialog();
                // A fresh key for each payment. The same key goes to PayHandler, and the event
                // handlers compare event.payKey against it, so events from an older payment are
                // ignored.
                sLastPayKey = System.nanoTime();
                PayHandler.getInstance().pay(PayActivity.this, sLastPayKey, bean.tokenId, bean.type, bean.type, "YOUR_WECHAT_APP_ID");
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On failure the error is shown and logged but the activity stays open, so another
                // channel can be tried.
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
                ExceptionLogUtils.postCatchedException("Pay", "alipay order fail:" + error.getDetail(), error.getException());
            }
        }));
    }

    private void createWechatPayOrder() {
        cancelController(mOrderController);
        // Same flow as createAlipayOrder; only the controller call and the log label differ.
        registController(PayController.getInstance().createWechatPayOrder(getLoginAccount(), mGoodsId, new Listener<PrepaymentBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, PrepaymentBean bean) {
                mOrderController = null;
                getDialogModule().dismissDialog();
                sLastPayKey = System.nanoTime();
                PayHandler.getInstance().pay(PayActivity.this, sLastPayKey, bean.tokenId, bean.type, bean.type, "YOUR_WECHAT_APP_ID");
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
                ExceptionLogUtils.postCatchedException("Pay", "wechat order fail:" + error.getDetail(), error.getException());
            }
        }));
    }

    private void createUnicomPayOrder() {
        cancelController(mOrderController);
        // Unlike the other two channels, the result here is HTML shown in PublicWebViewActivity
        // rather than a PayHandler call.
        registController(PayController.getInstance().createUnicomPayOrder(getLoginAccount(), mGoodsId, new Listener<UnicomPayBean>() {
            @Override
            public void onStart(Controller controller) {
                mOrderController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_2164), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mOrderController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, UnicomPayBean bean) {
                mOrderController = null;
                getDialogModule().dismissDialog();
                // The key is still renewed, so late events from an earlier PayHandler payment no
                // longer match after a Unicom order.
                sLastPayKey = System.nanoTime();
                PublicWebViewActivity.launchHtml(getActivity(), bean.htmlStr, PetStringUtil.getString(R.string.pay_unicom_title));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
                ExceptionLogUtils.postCatchedException("Pay", "unicom order fail:" + error.getDetail(), error.getException());
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaySuccessEvent event) {
        // Only a success carrying the current key shows the toast, sets RESULT_OK and closes the
        // activity.
        if (sLastPayKey == event.payKey) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2165));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayFailEvent event) {
        // A matching failure closes without calling setResult, so the caller gets the default
        // RESULT_CANCELED.
        if (sLastPayKey == event.payKey) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2166));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PayCloseEvent event) {
        // A close event finishes the activity whatever payment it came from, because no key is
        // checked here.
        finish();
    }
}
