/*
 * Keeps one row per task with a finish count and the time of its last change, in the account's
 * database. Reads and increments treat a row last changed before today's local midnight as a count
 * of 0, so the daily reset happens lazily, with no scheduled job. setTaskFinishCount overwrites
 * the count and stamps it as today's. All public methods are synchronized and turn database errors
 * into 0 or no change.
 */
package callara.client.android.library.store.local.db;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.TaskModel;
import callara.client.android.library.db.dao.TaskModelDao;

import java.util.Calendar;
import java.util.List;

/**
 * Counts, per coin task, how often it was finished today on this device. A count from an earlier
 * day starts again at 0.
 */
public class TaskDBStore {
    private Account mAccount;

    public TaskDBStore(Account account) {
        mAccount = account;
    }

    /** Midnight of today, local time. */
    static long todayStart(long now) {
        // The calendar uses the device's default time zone, so the day boundary moves when that
        // zone changes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * This returns the new count, or 0 if any database call throws.
     */
    public synchronized int incremenTaskFinishCount(int taskId) {
        try {
            long now = System.currentTimeMillis();
            TaskModel task = getTask(taskId);
            if (task == null) {
                // For a first finish the row starts at 1 with time now, and the null id lets the
                // database assign the key.
                task = new TaskModel(null, taskId, 1, now);
                getTaskDao().insert(task);
            } else {
                // Example: last changed yesterday at 23:50 and now 08:00 today, the time is before
                // todayStart, so the count resets to 1. Last changed today at 07:00 with a count
                // of 2, the count becomes 3.
                int count = task.getTime() >= todayStart(now) ? task.getFinishCount() + 1 : 1;
                task.setFinishCount(count);
                task.setTime(now);
                getTaskDao().update(task);
            }
            return task.getFinishCount();
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized int getTaskFinishCount(int taskId) {
        try {
            TaskModel task = getTask(taskId);
            // A row from an earlier day reads as 0 even though it still holds that day's count.
            if (task == null || task.getTime() < todayStart(System.currentTimeMillis())) {
                return 0;
            }
            return task.getFinishCount();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Sets today's count of a task, as the server reported it. */
    public synchronized void setTaskFinishCount(int taskId, int count) {
        try {
            long now = System.currentTimeMillis();
            TaskModel task = getTask(taskId);
            if (task == null) {
                getTaskDao().insert(new TaskModel(null, taskId, count, now));
            } else {
                // Stamping the time as now makes the given count count as today's for later reads
                // and increments.
                task.setFinishCount(count);
                task.setTime(now);
                getTaskDao().update(task);
            }
        } catch (Exception e) {
            // keeps the old count
        }
    }

    /**
     * This method is not synchronized itself; each caller already holds the store's lock.
     */
    private TaskModel getTask(int taskId) {
        List<TaskModel> tasks = getTaskDao().queryBuilder()
                .where(TaskModelDao.Properties.TaskId.eq(taskId))
                .limit(1)
                .list();
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    private synchronized TaskModelDao getTaskDao() {
        return LocalSqliteHelper.getInstance(mAccount.getUuid()).getTaskModelDao();
    }
}
