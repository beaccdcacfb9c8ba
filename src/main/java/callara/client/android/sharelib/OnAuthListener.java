package callara.client.android.sharelib;

public interface OnAuthListener {
    void onCancel();
    void onFail(Throwable throwable);
    /**
     * expiresIn is passed through from the platform as a long; its unit depends on that platform.
     */
    void onComplete(String tokenKey, String token, String openId, long expiresIn);
}
