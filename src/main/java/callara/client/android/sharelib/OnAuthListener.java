package callara.client.android.sharelib;

public interface OnAuthListener {
    void onCancel();
    void onFail(Throwable throwable);
    /**
     * expireTime is passed through from the platform as a long; its unit depends on that platform.
     */
    void onComplete(String uid, String token, String unionId, long expireTime);
}
