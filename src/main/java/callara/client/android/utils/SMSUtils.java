/*
 * register must be called first to attach a ContentObserver to the SMS provider, and startListen
 * then sets the sender list, the listener and the time window. Every provider change runs
 * readNewest, which queries the inbox for rows newer than both the listen start and the last
 * delivered message. It hands on at most one matching body per change. unregister detaches the
 * observer and drops the listener. The sender list, listener and both time marks are shared
 * between startListen and readNewest, which both run on the main thread when called from it.
 */
package callara.client.android.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the SMS inbox while a verification code is awaited and hands the body of a new
 * message from one of the expected senders to the listener (on the main thread).
 */
public class SMSUtils {

    private static final String TAG = "SMSUtils";

    /**
     * Observed with notifyForDescendants set to true, so a change under any sms sub-path, inbox or
     * not, calls onChange.
     */
    private static final Uri SMS_URI = Uri.parse("content://sms");

    /**
     * Queried for rows, which is narrower than the observed SMS_URI, so changes outside the inbox
     * find nothing new.
     */
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    public interface OnSmsChangeListener {
        void onSmsBody(String body);
    }

    /**
     * Trimmed, non-blank sender numbers; replaced on every startListen call.
     */
    private final List<String> mSenders = new ArrayList<>();

    private OnSmsChangeListener mListener;

    /**
     * Wall-clock millis at the last startListen; rows dated at or before it are ignored.
     */
    private long mListenSince;

    /**
     * Date of the last row handed to the listener, so a later notification for the same message
     * does not report it again; startListen does not reset it.
     */
    private long mLastDeliveredDate;

    private Context mContext;

    /**
     * The observer's Handler is on the main looper, so onChange, and with it the listener
     * callback, runs on the main thread.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            readNewest();
        }
    };

    public void register(Context context) {
        // The application context is stored, so the kept reference does not hold the caller's
        // activity.
        mContext = context.getApplicationContext();
        try {
            mContext.getContentResolver().registerContentObserver(SMS_URI, true, mObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "register", e);
        }
    }

    public void unregister(Context context) {
        try {
            context.getApplicationContext().getContentResolver().unregisterContentObserver(mObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "unregister", e);
        }
        // With the listener cleared, any later onChange returns early in readNewest.
        mListener = null;
    }

    /** Only messages that arrive from now on, from one of the senders, are reported. */
    public void startListen(List<String> senders, OnSmsChangeListener listener) {
        mSenders.clear();
        if (senders != null) {
            for (String sender : senders) {
                // Null and blank entries are skipped and the rest trimmed, so " 12345 " is stored
                // as "12345".
                if (sender != null && sender.trim().length() > 0) {
                    mSenders.add(sender.trim());
                }
            }
        }
        mListener = listener;
        mListenSince = System.currentTimeMillis();
    }

    private void readNewest() {
        if (mContext == null || mListener == null) {
            return;
        }
        Cursor cursor = null;
        try {
            // Strict greater-than on the later of the two marks: with a listen start of 1000 and a
            // delivered row dated 1500, only rows dated above 1500 are read. Sorting newest first
            // makes the loop report the most recent matching row.
            cursor = mContext.getContentResolver().query(INBOX_URI, new String[]{"address", "body", "date"},
                    "date > ?", new String[]{String.valueOf(Math.max(mListenSince, mLastDeliveredDate))}, "date desc");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String address = cursor.getString(0);
                if (isExpectedSender(address)) {
                    // The mark is moved before the callback, so it holds even if the listener
                    // throws into the catch below. Older matches in the same window fall below the
                    // new mark and are never reported.
                    mLastDeliveredDate = cursor.getLong(2);
                    mListener.onSmsBody(cursor.getString(1));
                    return;
                }
            }
        } catch (Exception e) {
            // no READ_SMS permission, or no SMS provider
            LogUtils.e(TAG, "readNewest", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Matches the sender's number, also when the inbox adds a country prefix. */
    private boolean isExpectedSender(String address) {
        if (address == null) {
            return false;
        }
        for (String sender : mSenders) {
            // endsWith lets a stored number match an address that carries a prefix, e.g. sender
            // "12345" matches "+8612345".
            if (address.equals(sender) || address.endsWith(sender)) {
                return true;
            }
        }
        return false;
    }
}
