/*
 * Identifies one request by a random tag and holds the account it runs for and the listeners that
 * receive its callbacks. Callback code reads getListener and getProgressListener each time it
 * delivers something, so clearing them stops further callbacks. cancelController also sets the
 * flag that the work can poll with isCancel, and cancels the HTTP calls filed under the tag.
 */
package callara.client.android.library.controller.core;

import callara.client.android.library.account.Account;
import callara.client.android.library.http.HttpProtocolFactory;

import java.util.UUID;

/**
 * Handle of one request: its tag names the HTTP calls made for it, and cancelling drops the
 * listeners and cancels those calls.
 */
public class Controller {

    private final Account mAccount;
    private final String mTag;
    /**
     * Volatile so that a clear made on one thread is seen by the thread delivering callbacks. The
     * raw type lets a caller pass any result to it.
     */
    private volatile Listener mListener;
    private volatile ProgressListener mProgressListener;
    private volatile boolean isCancel = false;

    public Controller(Account account, Listener<?> listener) {
        this(account, listener, null);
    }

    public Controller(Account account, Listener<?> listener, ProgressListener progressListener) {
        mAccount = account;
        mListener = listener;
        mProgressListener = progressListener;
        // Each controller gets a fresh random UUID, so in practice no two requests share a tag,
        // and cancelling one leaves the calls of the others running.
        mTag = UUID.randomUUID().toString();
    }

    public String getTag() {
        return mTag;
    }

    public Account getAccount() {
        return mAccount;
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * Marks the request cancelled, stops further callbacks and cancels its running HTTP calls.
     */
    public void cancelController() {
        // The flag and the listeners are cleared first, so nothing is delivered through them even
        // if cancelling the calls below throws.
        isCancel = true;
        clearListener();
        try {
            HttpProtocolFactory.getInstance().cancelRequest(mTag);
        } catch (Exception e) {
            // nothing running for this tag
        }
    }

    /**
     * Drops the listeners only; the request itself goes on (its result may still be cached).
     */
    void clearListener() {
        mListener = null;
        mProgressListener = null;
    }

    Listener getListener() {
        return mListener;
    }

    ProgressListener getProgressListener() {
        return mProgressListener;
    }
}
