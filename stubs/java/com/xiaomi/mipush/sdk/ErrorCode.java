// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.ErrorCode), not served by any registry.
package com.xiaomi.mipush.sdk;

public class ErrorCode {

    public static final int SUCCESS = 0;

    private ErrorCode() {}
}
