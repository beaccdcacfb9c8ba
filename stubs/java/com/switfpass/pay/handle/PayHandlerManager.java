// Stand-in for the SwiftPass payment SDK (com.switfpass.pay.handle.PayHandlerManager), not served by
// any registry: keeps the pay handlers registered under their keys.
package com.switfpass.pay.handle;

import android.util.SparseArray;

import com.switfpass.pay.lib.PayHandler;

public class PayHandlerManager {

    private static final SparseArray<PayHandler> sHandlers = new SparseArray<PayHandler>();

    private PayHandlerManager() {}

    public static void registerHandler(int key, PayHandler handler) {
        synchronized (sHandlers) {
            sHandlers.put(key, handler);
        }
    }
}
