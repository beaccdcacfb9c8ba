/*
 * A process-wide set of contents, guarded by the instance lock. Entries leave only through clear,
 * so the set grows with each distinct content until then.
 */
package callara.client.android.library.push;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the push contents already shown since the user last opened a screen, so the same
 * content from two push channels is shown once.
 */
public class PushReceiverUtils {

    private final Set<String> mShowed = new HashSet<String>();

    private static class SingletonHolder {
        public static final PushReceiverUtils INSTANCE = new PushReceiverUtils();
    }

    public static PushReceiverUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PushReceiverUtils() {
    }

    public synchronized boolean isShowed(String content) {
        // null is never counted as shown, so null content is never deduplicated.
        return content != null && mShowed.contains(content);
    }

    public synchronized void showed(String content) {
        if (content != null) {
            mShowed.add(content);
        }
    }

    /** Called when a screen opens and all notifications are cleared. */
    public synchronized void clear() {
        mShowed.clear();
    }
}
