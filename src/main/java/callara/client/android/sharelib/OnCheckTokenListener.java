package callara.client.android.sharelib;

/**
 * Answer of a platform token check: the saved token when it is still valid, or a failure.
 */
public interface OnCheckTokenListener {
    void onComplete(String uid, String token, long expireTime);

    void onFail();
}
