/*
 * Tracks open activities in one process-wide list, ordered from bottom to top, and finishes groups
 * of them. Lookups and list changes lock on the instance. The close methods first take a copy of
 * the list, then finish each activity without holding the lock. Finishing also removes the
 * activity from the list at once, so later lookups see the new top before its onDestroy runs.
 * Classes are matched exactly, so subclasses of the given class do not count.
 */
package callara.client.android.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own activity stack: activities add themselves when created and remove themselves
 * when destroyed. The last one added is the top.
 */
public class ActivitiesHelper {

    /**
     * Bottom of the stack first; each activity appears at most once.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivitiesHelper() {
    }

    private static class SingletonHolder {
        /**
         * The holder class creates the instance on the first getInstance call, and class
         * initialisation makes that creation thread-safe.
         */
        private static final ActivitiesHelper INSTANCE = new ActivitiesHelper();
    }

    public static ActivitiesHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null) {
            // Removing first keeps one entry per activity and moves an activity that is added
            // again to the top.
            mActivities.remove(activity);
            mActivities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /** The activity just below the top one, or null. */
    public synchronized Activity getSecondActivity() {
        return mActivities.size() < 2 ? null : mActivities.get(mActivities.size() - 2);
    }

    /** Every open activity of the class, bottom first. */
    public synchronized List<Activity> getTargetActivity(Class<? extends Activity> clazz) {
        List<Activity> result = new ArrayList<>();
        for (Activity activity : mActivities) {
            if (activity.getClass() == clazz) {
                result.add(activity);
            }
        }
        return result;
    }

    /** The top-most open activity of the class, or null. */
    public synchronized Activity getTopTargetActivity(Class<? extends Activity> clazz) {
        return clazz == null ? null : getTopTargetActivity(clazz.getName());
    }

    public synchronized Activity getTopTargetActivity(String className) {
        // Searched from the top, so the newest match wins.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public synchronized boolean hasActivity(Class<? extends Activity> clazz) {
        return getTopTargetActivity(clazz) != null;
    }

    /** Finishes every activity. */
    public void closeAll() {
        // Iterates a copy because finish removes entries from the list.
        for (Activity activity : snapshot()) {
            finish(activity);
        }
    }

    /** Finishes every activity that is not of the class. */
    public void closeExcept(Class<? extends Activity> clazz) {
        for (Activity activity : snapshot()) {
            if (activity.getClass() != clazz) {
                finish(activity);
            }
        }
    }

    /** Finishes every activity of the class. */
    public void closeTarget(Class<? extends Activity> clazz) {
        for (Activity activity : snapshot()) {
            if (activity.getClass() == clazz) {
                finish(activity);
            }
        }
    }

    /**
     * Finishes every activity above the target, so the target comes back to the top. Does
     * nothing when the target is not in the stack.
     */
    public void closeToTarget(Activity target) {
        // Example: with the stack A, B, C, D and target B at index 1, D and then C are finished,
        // top first.
        List<Activity> activities = snapshot();
        int index = activities.indexOf(target);
        if (index < 0) {
            return;
        }
        for (int i = activities.size() - 1; i > index; i--) {
            finish(activities.get(i));
        }
    }

    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(mActivities);
    }

    /** Finishing also takes it off the stack at once, so later calls see the new top. */
    private void finish(Activity activity) {
        removeActivity(activity);
        // An activity that is already finishing is not asked to finish a second time.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
