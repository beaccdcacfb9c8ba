/*
 * Maps TaskModel objects to and from the tasks table for the greenDAO base class. Properties names
 * the columns by index, and createTable and dropTable manage the schema. bindValues fills insert
 * and update statements, while readKey and the two readEntity methods turn a cursor row back into
 * an entity. Statement parameter n always matches cursor column offset + n - 1.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps TaskModel to the "tasks" table. The column order in Properties, createTable, bindValues and
 * readEntity must stay the same.
 */
public class TaskModelDao extends AbstractDao<TaskModel, Long> {

    public static final String TABLENAME = "tasks";

    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property TaskId = new Property(1, int.class, "taskId", false, "taskId");
        public final static Property FinishCount = new Property(2, int.class, "finishCount", false, "finishCount");
        public final static Property Time = new Property(3, long.class, "time", false, "time");
    }

    public TaskModelDao(DaoConfig config) {
        super(config);
    }

    public TaskModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, an existing table is left as it is; without it, execSQL throws
        // when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"tasks\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"taskId\" INTEGER NOT NULL ," + //
                "\"finishCount\" INTEGER NOT NULL ," + //
                "\"time\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tasks\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TaskModel entity) {
        // Clearing first drops values bound for a previous entity, so a null _id stays NULL and
        // SQLite assigns a new row id for the INTEGER PRIMARY KEY.
        stmt.clearBindings();
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Bind indices are 1-based while the cursor offsets below are 0-based, so parameter 2
        // pairs with offset + 1.
        stmt.bindLong(2, entity.getTaskId());
        stmt.bindLong(3, entity.getFinishCount());
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every read, so this code works wherever the entity's columns start in the
        // row; a NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TaskModel readEntity(Cursor cursor, int offset) {
        // The non-key columns are NOT NULL in the schema, so they are read without isNull checks.
        return new TaskModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getLong(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, TaskModel entity, int offset) {
        // Fills an existing instance instead of allocating one, overwriting all four fields from
        // the row.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskId(cursor.getInt(offset + 1));
        entity.setFinishCount(cursor.getInt(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(TaskModel entity, long rowId) {
        // The generated row id becomes the entity's key, so later updates or deletes of the same
        // object address that row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TaskModel entity) {
        // Yields null both for a null entity and for one that was never inserted.
        return entity == null ? null : entity.get_id();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
