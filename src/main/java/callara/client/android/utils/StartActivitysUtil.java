/*
 * Builder that gathers intents in call order and launches them with a single startActivities call.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects intents and starts them together as one back stack: the last one added shows, and
 * back goes through the others in reverse order.
 */
public class StartActivitysUtil {

    private final List<Intent> mIntents = new ArrayList<>();

    public StartActivitysUtil addIntent(Intent intent) {
        if (intent != null) {
            // Null intents are dropped, so the array passed to startActivities holds no nulls.
            mIntents.add(intent);
        }
        return this;
    }

    public void start(Activity activity) {
        if (activity == null || mIntents.isEmpty()) {
            return;
        }
        // Array order is stack order: the first intent ends up at the bottom, the last one is
        // shown. The list is never cleared, so calling start again launches the same intents.
        activity.startActivities(mIntents.toArray(new Intent[mIntents.size()]));
    }
}
