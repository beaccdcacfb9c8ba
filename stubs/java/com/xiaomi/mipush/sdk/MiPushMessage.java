// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushMessage): a push message; the
// stand-in delivers none.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private String mTitle;
    private String mDescription;
    private String mContent;

    public MiPushMessage(String title, String description, String content) {
        mTitle = title;
        mDescription = description;
        mContent = content;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getContent() {
        return mContent;
    }
}
