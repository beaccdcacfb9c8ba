// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushRegisterResult).
// The stand-in registers nothing, so no result ever carries a token.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private String mToken;

    public XGPushRegisterResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
