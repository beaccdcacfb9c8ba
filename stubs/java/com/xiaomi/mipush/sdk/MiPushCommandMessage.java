// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushCommandMessage): a command result;
// the stand-in delivers none.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {

    private String mCommand;
    private long mResultCode;

    public MiPushCommandMessage(String command, long resultCode) {
        mCommand = command;
        mResultCode = resultCode;
    }

    public String getCommand() {
        return mCommand;
    }

    public long getResultCode() {
        return mResultCode;
    }
}
