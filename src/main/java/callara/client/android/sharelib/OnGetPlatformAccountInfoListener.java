package callara.client.android.sharelib;

public interface OnGetPlatformAccountInfoListener {
    /**
     * sex arrives both as the platform's text and as an int value so callers can use whichever
     * form they need.
     */
    void onComplete(String openId, String name, String headIconUrl, long expiresIn, String sex, int sexValue, String location, String desc);
    void onCancel();
    void onFail(Throwable throwable);
}
