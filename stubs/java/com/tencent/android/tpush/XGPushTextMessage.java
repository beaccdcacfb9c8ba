// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushTextMessage): a pass-through
// message; the stand-in delivers none.
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private String mTitle;
    private String mContent;
    private String mCustomContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        mTitle = title;
        mContent = content;
        mCustomContent = customContent;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getCustomContent() {
        return mCustomContent;
    }
}
