// Stand-in for the SwiftPass payment SDK (com.switfpass.pay.lib.PayHandler), not served by any registry.
// There is no payment service here: every pay() answers unpaid (payError with STATUS_UNPAID) on the
// main thread. Only a test's own call, setTestPaid(true), makes the next pay() report paySuccess.
package com.switfpass.pay.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayHandler {

    /** Status reported when the order was not paid. */
    public static final int STATUS_UNPAID = -1;

    private PayHandlerCallback mCallback;
    private boolean mTestPaid;

    private PayHandler() {}

    private static class SingletonHolder {
        private static final PayHandler INSTANCE = new PayHandler();
    }

    public static PayHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setPayHandlerCallback(PayHandlerCallback callback) {
        mCallback = callback;
    }

    /**
     * Starts paying the order behind tokenId; the result reaches the callback under payKey.
     */
    public void pay(Activity activity, final long payKey, String tokenId, String type, String payType, String appId) {
        final boolean paid = mTestPaid;
        mTestPaid = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayHandlerCallback callback = mCallback;
                if (callback == null) {
                    return;
                }
                if (paid) {
                    callback.paySuccess(payKey);
                } else {
                    callback.payError(payKey, STATUS_UNPAID);
                }
            }
        });
    }

    /**
     * For tests only: when set, the next pay() reports success once.
     */
    public void setTestPaid(boolean paid) {
        mTestPaid = paid;
    }

    public interface PayHandlerCallback {
        void paySuccess(long payKey);

        void payError(long payKey, int status);
    }
}
