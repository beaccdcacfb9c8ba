package callara.client.android.sharelib;

public interface OnGetPlatformAccountInfoListener {
    /**
     * gender is 0 when the platform does not give it.
     */
    void onComplete(String uid, String token, String unionId, long expireTime, String nickName, int gender, String icon, String city);
    void onCancel();
    void onFail(Throwable throwable);
}
